package tools.kart.applock;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that SettingsFragment's "prevent uninstall" row asks to activate; while it is
 * active the app cannot be uninstalled.
 */
public class AdminReceiver extends DeviceAdminReceiver
{
}
