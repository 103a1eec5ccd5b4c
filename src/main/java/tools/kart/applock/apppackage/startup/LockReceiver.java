/*
 * Passes any broadcast it receives to the activity it was built with, if that activity is an
 * EnterActivity or an ExitActivity. The intent's content is ignored.
 */
package tools.kart.applock.apppackage.startup;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import tools.kart.applock.apppackage.EnterActivity;
import tools.kart.applock.apppackage.ExitActivity;

public class LockReceiver extends WakefulBroadcastReceiver {
    Context owner;

    /**
     * Leaves owner null, so onReceive does nothing: both instanceof checks fail on null.
     */
    public LockReceiver() {

    }

    public LockReceiver(Context context) {
        owner = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (owner instanceof EnterActivity) {
            ((EnterActivity) owner).onBroadcastReceived();
        }

        if (owner instanceof ExitActivity) {
            ((ExitActivity) owner).onBroadcastReceived();
        }
    }
}
