/*
 * Handles package broadcasts. On a package-added event it takes the package name from the intent's
 * data, normalizes it, stores it in an intent through IntentHelper and starts DownloadService2.
 * Any Throwable is swallowed, so a failure drops only that broadcast.
 */
package net.elririx.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.elririx.android.task.install.IntentHelper;
import net.elririx.android.common.util.SchemeUtil;

/**
 * 监听系统安装包 add/delete 事件.
 */
public class PackageReceiver extends BroadcastReceiver {
	
	private static int instanceCounter = 0;
	
	private int instanceId;
	
	public PackageReceiver() {
		instanceId = ++instanceCounter;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if ( Intent.ACTION_PACKAGE_ADDED.equals ( action ) ) {// 安装成功事件
				// A package broadcast's data URI has the form package:name, so its scheme-specific
				// part is the bare package name.
				String packageName = SchemeUtil.normalize(intent.getData().getSchemeSpecificPart());
				if (packageName != null) { // 取出安装的 package name
					IntentHelper helper = new IntentHelper(packageName);
					Intent dlIntent = new Intent ( context, DownloadService2.class ); // 定义 intent
					helper.writeTo(dlIntent); // 将包名数据写入 intent
					context.startService(dlIntent); // 启动服务
				}
			} else if ( Intent.ACTION_PACKAGE_REMOVED.equals( action ) ) { // 删除安装包事件
				
			}
		} catch (Throwable t) { }
	}
}
