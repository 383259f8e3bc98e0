/*
 * Hides the main screen's migration layout when a Timer fires, posting the change to the
 * activity's UI thread and reporting any exception instead of throwing it.
 */
package com.valtetor.hangman2.common.gui;

import android.view.View;

import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;

import java.util.TimerTask;

class MigrationHideTask extends TimerTask {
    final MainActivity activity;

    MigrationHideTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Timer tasks run on the Timer's background thread, but views may only be changed on the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.findViewById(R.id.Main_layMigration).setVisibility(View.GONE);
                } catch (Exception e) {
                    SoodexApp.reportError(e);
                }
            }
        });
    }
}
