// Stand-in for com.facebook.login.widget.ProfilePictureView (Facebook Android SDK), which cannot be had here: a plain
// ImageView that keeps the profile id it was given and shows a plain grey-blue square in place of the picture, or a
// light grey one, the default picture, when the id is null. No picture is fetched (there is no Facebook service here).
package com.facebook.login.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The SDK class extends FrameLayout; ImageView methods used on this one have no SDK counterpart.
 */
public class ProfilePictureView extends ImageView {
    private String profileId;

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
        setImageDrawable(new ColorDrawable(profileId == null ? 0xFFCFD8DC : 0xFF90A4AE));
    }
}
