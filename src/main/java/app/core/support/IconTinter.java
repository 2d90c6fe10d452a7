/*
 * Recolours a menu item's icon with a colour resource in SRC_IN mode, keeping the icon's shape.
 */
package app.core.support;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

public final class IconTinter {
	public static void tint(Context context, MenuItem item, int colorRes) {
		// mutate keeps the filter off other drawables that share this icon's state.
		Drawable icon = item.getIcon().mutate();
		icon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN));
		item.setIcon(icon);
	}
}
