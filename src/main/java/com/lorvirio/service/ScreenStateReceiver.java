/*
 * Stops the lock monitor when the screen turns off and starts it again when the screen turns on,
 * unless valid_edapplock is 1. On API 22 it uses lollipopservice and passes action START. Other
 * versions use AppService1.
 */
package com.lorvirio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cytenia.utils.Settings2;

public class ScreenStateReceiver extends BroadcastReceiver {
	Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			if (Build.VERSION.SDK_INT == 22) {
				context.stopService(
						new Intent(context,
								lollipopservice.class));
			} else {
				context.stopService(new Intent(context, AppService1.class));

			}

		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			if(Settings2.getInt(context,
					"valid_edapplock")!=1){
			if (Build.VERSION.SDK_INT == 22) {
				context.startService(
						new Intent(context,
								lollipopservice.class).putExtra("action", "START"));
			} else {
				context.startService(new Intent(context, AppService1.class));

			}}
		}

	}

}
