/*
 * Builds a settings screen whose rows flip integer flags kept through Settings2, open other
 * screens or store listings, or start flows that report back. onCreateView binds the views in
 * setupViews, wires taps in setupClickListeners, then paints each toggle's icon from the stored
 * ints. The listeners later write the same keys and repaint the same icons, so both places must
 * agree on which stored value goes with which drawable. The lock-change dialog starts one of three
 * setup screens for a result. The device-admin request returns through onActivityResult, which on
 * success posts the stored email to an address held in a string resource.
 */
package tools.kart.applock;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cytenia.utils.Settings2;
import com.loopj.android.http.RequestParams;
import com.gesture.lock.SaveGesturePatternLock;
import com.patternlock.activity.SavePatternLockActivty;

import tools.kart.applock.apppackage.startup.AppConfig;

/**
 * The activity comes in through this constructor instead of fragment arguments, and the lint check
 * for that is suppressed; a restored fragment takes it when its view is made. Every settings read
 * and write below goes through this stored activity.
 */
@SuppressLint("ValidFragment")
public class SettingsFragment extends Fragment {
    /**
     * Context for every Settings2 call, intent and toast here. It is replaced by getActivity() on
     * each onCreateView, so a fragment rebuilt through the no-argument constructor has it set
     * before setupViews runs.
     */
    Activity activity;
    /**
     * Rows found by setupViews. setupViews must run before setupClickListeners, because every
     * listener is attached by dereferencing one of these fields.
     */
    RelativeLayout adFreeLayout, lockScreenLayout, secretChatLayout, edAppLockLayout, soundLayout, rateLayout, moreLayout, changeEmailLayout,
            hideAppLayout, preventUninstallLayout, newAppReminderLayout, installAlertLayout, cleanupLayout;
    /**
     * Icons whose drawable mirrors a stored flag; both onCreateView and the row listeners set
     * them.
     */
    ImageView lockIcon, soundIcon, hideAppButton, preventIcon, newAppReminderIcon, installAlertIcon, cleanupIcon;
    private LinearLayout nativeAdContainer;
    private FrameLayout frameLayout;
    /**
     * Row that opens the lock-type dialog in showChangePasswordDialog.
     */
    private RelativeLayout cpswdLayout;

    @SuppressLint("ValidFragment")
    public SettingsFragment(Activity activity) {
        this.activity = activity;
    }

    // The system makes the fragment again with this one when it restores the screen.
    public SettingsFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // attachToRoot is false, so the container adds the returned view itself.
        View root = inflater.inflate(R.layout.fragment_setting, container, false);
        setupViews(root);
        setupClickListeners();

        // Icons and the two rows' selected states are refreshed from stored values each time the
        // view is created. A valid_edapplock of 0 shows lock_unlock and any other value shows
        // edapplock. The sound icon shows sound_on only for exactly 1.
        if (Settings2.getInt(activity, "valid_edapplock") == 0) {
            lockIcon.setImageResource(R.drawable.lock_unlock);
        } else {
            lockIcon.setImageResource(R.drawable.edapplock);
        }
        edAppLockLayout.setSelected(Settings2.getInt(activity, "valid_edapplock") != 0);
        if (Settings2.getInt(activity, "param_valid_sound") == 1) {
            soundIcon.setImageResource(R.drawable.sound_on);
        } else {
            soundIcon.setImageResource(R.drawable.sound_off);
        }
        soundLayout.setSelected(Settings2.getInt(activity, "param_valid_sound") == 1);
        // The pairing here is the opposite of the sound row: a stored 0 shows sound_on and any
        // other value shows sound_off. The row's listener writes values that keep this pairing.
        if (Settings2.getInt(activity, "new_app_reminder") == 0) {
            newAppReminderIcon.setImageResource(R.drawable.sound_on);
        } else {
            newAppReminderIcon.setImageResource(R.drawable.sound_off);
        }
        // This flag pairs the usual way: 0 shows sound_off and nonzero shows sound_on, matching
        // its listener.
        if (Settings2.getInt(activity, "app_install_alert") == 0) {
            installAlertIcon.setImageResource(R.drawable.sound_off);
        } else {
            installAlertIcon.setImageResource(R.drawable.sound_on);
        }
        // Same pairing as new_app_reminder: 0 shows sound_on, anything else shows sound_off.
        if (Settings2.getInt(activity, "cleanup_reminder") == 0) {
            cleanupIcon.setImageResource(R.drawable.sound_on);
        } else {
            cleanupIcon.setImageResource(R.drawable.sound_off);
        }
        return root;
    }

    /**
     * Casts the stored activity to AppCompatActivity to set the title, so the host must be one and
     * must have a support action bar.
     */
    public void setupViews(View view) {
        nativeAdContainer = (LinearLayout) view.findViewById(R.id.native_ad_container);
        frameLayout = (FrameLayout) view.findViewById(R.id.frm);
        ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().setTitle("Settings");
        secretChatLayout = (RelativeLayout) view.findViewById(R.id.lout_ssecret_chat);
        lockScreenLayout = (RelativeLayout) view.findViewById(R.id.lout_slockscreen);
        adFreeLayout = (RelativeLayout) view.findViewById(R.id.iv_adfree);

        edAppLockLayout = (RelativeLayout) view.findViewById(R.id.lout_edapplock);
        soundLayout = (RelativeLayout) view.findViewById(R.id.lout_sound);
        cpswdLayout = (RelativeLayout) view.findViewById(R.id.lout_cpswd);
        rateLayout = (RelativeLayout) view.findViewById(R.id.lout_rate);
        moreLayout = (RelativeLayout) view.findViewById(R.id.lout_more);
        newAppReminderLayout = (RelativeLayout) view.findViewById(R.id.lout_AppRminder);
        installAlertLayout = (RelativeLayout) view.findViewById(R.id.lout_installalert);
        cleanupLayout = (RelativeLayout) view.findViewById(R.id.lout_cleanup);
        hideAppLayout = (RelativeLayout) view.findViewById(R.id.hideapp);
        preventUninstallLayout = (RelativeLayout) view.findViewById(R.id.preventuninstall);
        changeEmailLayout = (RelativeLayout) view.findViewById(R.id.lout_changeemail);

        lockIcon = (ImageView) view.findViewById(R.id.ivlockunlock);
        soundIcon = (ImageView) view.findViewById(R.id.sound);
        hideAppButton = (ImageView) view.findViewById(R.id.hideappbtn);
        preventIcon = (ImageView) view.findViewById(R.id.preventBtn);
        newAppReminderIcon = (ImageView) view.findViewById(R.id.ivappRminder);
        installAlertIcon = (ImageView) view.findViewById(R.id.ivInstallAlert);
        cleanupIcon = (ImageView) view.findViewById(R.id.ivCleanup);

        // contains is case-sensitive, so only a lowercase "samsung" in the manufacturer or model
        // string hides the row. For example, "samsung X" hides it, but "Samsung X" does not.
        String model = Build.MANUFACTURER
                + " " + Build.MODEL;
        Log.e("model no", "" + model);
        // The app icon hiding option is not offered on Samsung devices
        if (model.contains("samsung")) {
            hideAppLayout.setVisibility(View.GONE);
        } else {
            hideAppLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Every listener reads the fields and activity when tapped, not when attached, so later
     * changes to them are seen.
     */
    public void setupClickListeners() {
        changeEmailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, ChangeEmailActivity.class);
                startActivity(i);
            }
        });
        cleanupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any stored value other than 1, including an unset key, counts as off and becomes
                // 1. For example, a stored 0 is changed to 1 and shows sound_off, the same pairing
                // onCreateView uses.
                if (Settings2.getInt(activity, "cleanup_reminder") == 1) {
                    Settings2.putInt(activity, "cleanup_reminder", 0);
                    cleanupIcon.setImageResource(R.drawable.sound_on);
                } else {
                    Settings2.putInt(activity, "cleanup_reminder", 1);
                    cleanupIcon.setImageResource(R.drawable.sound_off);
                }

            }
        });
        installAlertLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the cleanup and reminder rows, here 1 goes with sound_on.
                if (Settings2.getInt(activity, "app_install_alert") == 1) {
                    Settings2.putInt(activity, "app_install_alert", 0);
                    installAlertIcon.setImageResource(R.drawable.sound_off);
                } else {
                    Settings2.putInt(activity, "app_install_alert", 1);
                    installAlertIcon.setImageResource(R.drawable.sound_on);
                }

            }
        });
        newAppReminderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same scheme as the cleanup row: writing 0 shows sound_on and writing 1 shows
                // sound_off.
                if (Settings2.getInt(activity, "new_app_reminder") == 1) {
                    Settings2.putInt(activity, "new_app_reminder", 0);
                    newAppReminderIcon.setImageResource(R.drawable.sound_on);
                } else {
                    Settings2.putInt(activity, "new_app_reminder", 1);
                    newAppReminderIcon.setImageResource(R.drawable.sound_off);
                }

            }
        });
        edAppLockLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These two toggles branch on the layout's selected state, not on the stored int.
                // onCreateView sets that state from the stored value, so the first tap flips it.
                if (edAppLockLayout.isSelected()) {
                    edAppLockLayout.setSelected(false);
                    lockIcon.setImageResource(R.drawable.lock_unlock);
                    Settings2.putInt(activity, "valid_edapplock", 0);
                } else {
                    edAppLockLayout.setSelected(true);
                    lockIcon.setImageResource(R.drawable.edapplock);
                    Settings2.putInt(activity, "valid_edapplock", 1);

                }
            }
        });

        soundLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected state came from param_valid_sound == 1 in onCreateView. A stored 2
                // therefore starts unselected, and the first tap writes 1. For the lock row, which
                // used != 0, a stored 2 starts selected and the first tap writes 0.
                if (soundLayout.isSelected()) {
                    soundLayout.setSelected(false);
                    soundIcon.setImageResource(R.drawable.sound_off);
                    Settings2.putInt(activity, "param_valid_sound", 0);
                } else {
                    soundLayout.setSelected(true);
                    soundIcon.setImageResource(R.drawable.sound_on);
                    Settings2.putInt(activity, "param_valid_sound", 1);
                }
            }
        });
        cpswdLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showChangePasswordDialog();
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listing is built from the running package name, so it follows whatever
                // package this app is installed as.
                String url = "https://play.google.com/store/apps/details?id="
                        + activity.getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same as MainActivity's "More App" item.
                if (AppConfig.isNetworkAvailable(activity) && AppConfig.acLink != null) {
                    // If no installed app can open the link, startActivity throws
                    // ActivityNotFoundException, and the toast is shown instead of the screen
                    // closing.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.acLink)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        hideAppLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Started through the activity without a request code, so no result comes back to
                // this fragment.
                activity.startActivity(new Intent(
                        activity, AppIconHideActivity.class));
            }
        });
        preventUninstallLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An active device admin cannot be uninstalled; onActivityResult takes request 17.
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(activity, AdminReceiver.class));
                // Called on the fragment rather than the activity, so the result is routed to this
                // fragment's onActivityResult.
                startActivityForResult(intent, 17);
            }
        });

        lockScreenLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The market: scheme is handled by an installed store app. This row and the two
                // below each open another package's listing.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=com.example.companion.display"));
                startActivity(i);
            }
        });

        secretChatLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=com.example.companion.messenger"));
                startActivity(i);
            }
        });
        adFreeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=com.example.companion.premium"));
                startActivity(i);
            }
        });

    }

    /**
     * Shows a dialog with three lock types. Each choice starts its setup screen for a result with
     * its own request code: 2 for pattern, 1 for PIN and 4 for gesture, then dismisses the dialog.
     * onActivityResult acts only on code 17, so these three results stop there.
     */
    private void showChangePasswordDialog() {
        // No parent is passed because the dialog, not a view group, holds this layout.
        View promptView= getLayoutInflater().inflate(R.layout.dialogue_changepass, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(promptView);
        dialogBuilder.setCancelable(true);
        LinearLayout loutPattern = (LinearLayout)promptView.findViewById(R.id.lout_pattern);
        LinearLayout loutpin = (LinearLayout)promptView.findViewById(R.id.lout_pin);
        LinearLayout loutGesture = (LinearLayout)promptView.findViewById(R.id.lout_gesture);

        // The dialog is created before the listeners so they can capture it as a final local and
        // dismiss it after starting their screen.
        final AlertDialog dialog = dialogBuilder.create();
        loutPattern.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivityForResult(
                        new Intent(getActivity(),
                                SavePatternLockActivty.class), 2);
                dialog.dismiss();

            }
        });
        loutpin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FirstActivity.class);
                // Sets the boolean extra "from_main" to true on the PIN screen's intent; the code
                // here does not read it.
                intent.putExtra("from_main", true);
                startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });
        loutGesture.setOnClickListener(new View.OnClickListener()
        {

            @Override

            public void onClick(View view) {

                startActivityForResult(new Intent(getActivity(), SaveGesturePatternLock.class), 4);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the email stored under "valid_email" as a form parameter in an asynchronous POST. The
     * outcome is handled by EmailResponseCallback.
     */
    private void sendPreventUninstallRequest() {
        RequestParams params = new RequestParams();
        params.put("email", Settings2.getString(activity, "valid_email"));

        Log.e("app hide response", "" + params);

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        // The timeout is in milliseconds: 60 * 1000 = 60000, or one minute.
        client.setTimeout(60 * 1000);

        // The target address comes from the string resource uninstall_prevent.
        client.post(getString(R.string.uninstall_prevent), params,
                new EmailResponseCallback());


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on. If the user declines the admin prompt, another
        // result code comes back and no request is sent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 17:
                    sendPreventUninstallRequest();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Callback for sendPreventUninstallRequest. onStart() and onFinish() only pass through to the
     * parent class.
     */
    class EmailResponseCallback extends com.loopj.android.http.AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * The response body and headers are ignored; a success status only shows this toast
         * through the fragment's activity.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Toast.makeText(activity,
                    "Please check your email. We sent notification to your email.",
                    Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                      byte[] responseBody, Throwable error) {
        }
    }
}
