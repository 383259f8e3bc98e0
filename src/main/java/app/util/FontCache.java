/*
 * Loads Typeface objects from app assets once per file name and reuses them from a static
 * process-wide map.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import java.util.Hashtable;

public class FontCache {

    private static final Hashtable<String, Typeface> typefaces = new Hashtable<>();

    public static Typeface loadTypeface(Context context, String filename) {
        if(Build.VERSION.SDK_INT < 8) return null;

        // Holding the lock across the check and the put keeps two threads from creating the same
        // font twice.
        synchronized (typefaces) {


            if (!typefaces.containsKey(filename)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), filename);
                    typefaces.put(filename, typeface);
                } catch (Exception e) {
                    Log.e("FontManager", "No se encontro la fuente '" + filename + "' debido a " + e.getMessage());
                    // A failed load is not cached, so a later call for the same file tries again.
                    return null;
                }



            }
            return typefaces.get(filename);

        }

    }

}
