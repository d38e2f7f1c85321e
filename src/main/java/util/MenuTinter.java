/*
 * Tints each menu item's icon with one colour and sets it back on the item; items without an icon
 * are skipped.
 */
package util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints the icons of a toolbar menu.
 */
public final class MenuTinter {

    private MenuTinter() {
    }

    public static void tint(Context context, Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // Mutating keeps the tint off other drawables loaded from the same resource.
                icon = DrawableCompat.wrap(icon).mutate();
                DrawableCompat.setTint(icon, color);
                menu.getItem(i).setIcon(icon);
            }
        }
    }
}
