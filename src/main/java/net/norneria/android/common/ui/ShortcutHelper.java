package net.norneria.android.common.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

import net.norneria.android.EcomBrowser;
import net.norneria.android.image.IconFactory;
import net.norneria.android.image.ImageDecoder;

/** Puts the shopping browser on the home screen. */
public class ShortcutHelper {

	public static void addShortcut(Context context) {
		// opened without a target, the browser goes to the mall's home page
		Intent launch = new Intent(context, EcomBrowser.class).setAction(Intent.ACTION_MAIN);
		String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		Bitmap icon = ImageDecoder.decodeBitmap(IconFactory.getFloatIcon());
		if (Build.VERSION.SDK_INT >= 26) {
			// launchers since Android 8 ignore the broadcast below
			context.getSystemService(ShortcutManager.class).requestPinShortcut(
					new ShortcutInfo.Builder(context, "ecom").setShortLabel(name)
							.setIcon(Icon.createWithBitmap(icon)).setIntent(launch).build(), null);
			return;
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		context.sendBroadcast(shortcut);
	}
}
