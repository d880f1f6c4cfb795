/*
 * Stand-in for the Android support library's drawable loader (ResourcesCompat.getDrawable), which
 * the app calls under this name. No jar of the support library can go on a Maven class path, so
 * this hands on to the platform's Resources.getDrawable(int, Theme), which does that work.
 */
package android.support.a.a.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class a_2 {

    private a_2() {
    }

    public static Drawable a(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
