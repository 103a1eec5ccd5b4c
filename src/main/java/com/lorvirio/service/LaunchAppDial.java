/*
 * Opens MainActivity when the user enters a dial code while the app is hidden. The code arrives
 * either as the secret-code broadcast or as an outgoing call to *#*#12345#*#*. Both paths require
 * the ishide flag in the "pref" file to be true.
 */
package com.lorvirio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import tools.kart.applock.MainActivity;

public class LaunchAppDial extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if ("android.provider.Telephony.SECRET_CODE"
				.equalsIgnoreCase(intent.getAction())) {
			if (getPrefBoolean("ishide", context)) {
				Intent i = new Intent(context, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} else if ((Intent.ACTION_NEW_OUTGOING_CALL)
				.equalsIgnoreCase(intent.getAction())) {
			String phoneNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			if (phoneNumber.equalsIgnoreCase("*#*#12345#*#*")) {
				if (getPrefBoolean("ishide", context)) {
					Intent i = new Intent(context, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					// Clearing the result data cancels the outgoing call, so dialling the code
					// only opens the app.
					setResultData(null);

				}
			}
		}
	}

	private Boolean getPrefBoolean(String name, Context context) {
		SharedPreferences prefs = context.getSharedPreferences("pref",
				Context.MODE_PRIVATE);
		return prefs.getBoolean(name, false);
	}
}
