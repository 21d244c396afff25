/*
 * Renders an app's activity icon into a fixed 48x48 ARGB bitmap and passes it to setResult, or
 * passes null when the package manager cannot find the component.
 */
package org.quarenix.cuiframework.cache;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import org.quarenix.cuiframework.CuiCore;
import org.quarenix.cuiframework.cache2.AppIconItem;
import org.quarenix.cuiframework.cache2.CacheItem;

public class AppIconHandler extends BitmapTask {

	public AppIconHandler() {
	}

	@Override
	public void reset() {

	}

	@Override
	public void load(CacheItem aItem) {
		// The cast assumes this handler is only given AppIconItems; any other CacheItem
		// throws ClassCastException.
		AppIconItem appIcon = (AppIconItem) aItem;

		PackageManager pm = CuiCore.getInstance().getContext().getPackageManager();
		Drawable drawable = null;
		try {
			drawable = pm.getActivityIcon(appIcon.getAppInfo().getComponent());
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.e("Brightpath", "Unable to find name", e);
		}

		if(drawable != null) {
			// The icon's bounds are forced to the full 48x48 box whatever its own size, so a
			// non-square icon is stretched to fit.
			Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, 48, 48);
			drawable.draw(canvas);
			setResult(bitmap);
		}
		else {
			// Null is still reported, so a failed lookup completes the load with no bitmap.
			setResult(null);
		}
	}
}
