/*
 * Collects a security question, an answer and an email address after a PIN has been chosen, then
 * opens MainActivity for a result. The click handler on the next icon picks the path. An empty
 * answer stops with a toast. On API 21 and later, the usage-stats app op must be allowed, except
 * on LG devices that are not Nexus, before the PIN is stored and MainActivity opens; otherwise a
 * dialog points the user to the usage access settings. When MainActivity returns RESULT_OK for
 * request code 1, this screen passes RESULT_OK back and closes. Interstitial ads are loaded in
 * onResume, shown after MainActivity is launched, and released in onDestroy.
 */
package tools.kart.applock;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cytenia.utils.AdHelper;
import com.cytenia.utils.Settings2;
import tools.kart.applock.apppackage.startup.AdConfig;

public class ConfirmEmailActivity extends Activity {
    EditText answerEditText;
    EditText emailEditText;
    Spinner questionSpinner;
    ImageView nextIcon;
    AdHelper adHelper;
    /**
     * Asks AppOpsManager whether this app's uid may read usage stats. checkOpNoThrow returns a
     * mode instead of throwing, and only MODE_ALLOWED counts, so MODE_DEFAULT or MODE_IGNORED both
     * give false. Its only caller runs on API 21 or later.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps;
        appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmemail);
        adHelper = new AdHelper(this);
        nextIcon = (ImageView) findViewById(R.id.ivNext);
        questionSpinner = (Spinner) findViewById(R.id.spinner_question);
        answerEditText = (EditText) findViewById(R.id.etAnswer);
        emailEditText = (EditText) findViewById(R.id.etEmail);

        // The spinner items come from the question string array, and getSelectedItem later
        // supplies the question text that gets stored.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.array_question));

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        questionSpinner.setAdapter(adapter);

        // The selection listener does nothing, because the click handler reads the selected
        // question directly.
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        nextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the answer is required. An empty email is still saved, and an answer made
                // only of spaces passes this check because it is not equal to "".
                if (answerEditText.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter security question answer..", Toast.LENGTH_SHORT).show();
                } else if (Build.VERSION.SDK_INT >= 21) {
                    // Both checks below lowercase the title and the keyword, so the match ignores
                    // case. For example, manufacturer "LGE" and model "Nexus 5" give "LGE Nexus
                    // 5", which contains both "lg" and "nexus", so that device takes the
                    // permission-check branch.
                    String title = Build.MANUFACTURER + " " + Build.MODEL;
                    // The question, answer and email are saved before the usage-access check, so
                    // they stay stored even when the dialog stops the flow.
                    Settings2.putString(getApplicationContext(), "security_answer", answerEditText.getText().toString());
                    Settings2.putString(getApplicationContext(), "valid_email", emailEditText.getText().toString());
                    Settings2.putString(getApplicationContext(), "security_question",questionSpinner.getSelectedItem().toString());

                    if (title.toLowerCase().contains("LG".toLowerCase())) {

                        // LG devices other than Nexus skip the usage access check
                        if (!title.toLowerCase().contains("Nexus".toLowerCase())) {
                            // The launching intent must carry extras. The string under key "Pin"
                            // is stored as the PIN, and login_type is set to 0 alongside it.
                            Settings2.putString(ConfirmEmailActivity.this, "pin", getIntent().getExtras().getString("Pin"));
                            Settings2.putInt(ConfirmEmailActivity.this, "login_type", 0);
                            // Request code 1 is the one onActivityResult waits for. No
                            // interstitial is shown on this branch.
                            startActivityForResult(new Intent(ConfirmEmailActivity.this, MainActivity.class), 1);
                        } else {
                            if (hasUsageStatsPermission(getApplicationContext())) {

                                Settings2.putString(ConfirmEmailActivity.this, "pin", getIntent().getExtras().getString("Pin"));
                                Settings2.putInt(ConfirmEmailActivity.this, "login_type", 0);
                                startActivityForResult(new Intent(ConfirmEmailActivity.this, MainActivity.class), 1);
                                // The first interstitial takes priority. The second is used only
                                // when the first one's id is null or empty.
                                if (AdConfig.interstitialAdId != null && !AdConfig.interstitialAdId.equals("")){
                                    AdConfig.showInterstitialAd();
                                } else if( AdConfig.secondInterstitialAdId!= null && !AdConfig.secondInterstitialAdId.equals("")){
                                    AdConfig.showSecondInterstitialAd();
                                }
                            } else {
                                // Without usage access, no PIN is stored and MainActivity is not
                                // started, so the user has to grant access and tap next again.
                                showUsageAccessDialog();
                            }
                        }
                    } else {
                        // Every non-LG device on API 21 or later must pass the usage-access check
                        // before moving on.
                        if (hasUsageStatsPermission(getApplicationContext())) {

                            Settings2.putString(ConfirmEmailActivity.this, "pin", getIntent().getExtras().getString("Pin"));
                            Settings2.putInt(ConfirmEmailActivity.this, "login_type", 0);
                            startActivityForResult(new Intent(ConfirmEmailActivity.this, MainActivity.class), 1);
                            if (AdConfig.interstitialAdId != null && !AdConfig.interstitialAdId.equals("")){
                                AdConfig.showInterstitialAd();
                            } else if( AdConfig.secondInterstitialAdId!= null && !AdConfig.secondInterstitialAdId.equals("")){
                                AdConfig.showSecondInterstitialAd();
                            }
                        } else {
                            showUsageAccessDialog();
                        }
                    }
                } else {
                    // Below API 21 the usage-access check is skipped, and in this branch the
                    // question, answer and email are not written. Only the PIN and login type are.
                    Settings2.putString(ConfirmEmailActivity.this, "pin", getIntent().getExtras().getString("Pin"));
                    Settings2.putInt(ConfirmEmailActivity.this, "login_type", 0);
                    startActivityForResult(new Intent(ConfirmEmailActivity.this, MainActivity.class), 1);
                    if (AdConfig.interstitialAdId != null && !AdConfig.interstitialAdId.equals("")){
                        AdConfig.showInterstitialAd();
                    } else if( AdConfig.secondInterstitialAdId!= null && !AdConfig.secondInterstitialAdId.equals("")){
                        AdConfig.showSecondInterstitialAd();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as a cancel from MainActivity, leaves this screen open so the
        // user can try again.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {

            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 124 is handled by doing nothing. Every other code goes to the superclass.
        switch (requestCode) {
            case 124:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void showUsageAccessDialog() {

        // The layout is inflated with no parent because the AlertDialog gives it its container
        // through setView.
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.lout_permission, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        TextView turnOnTextView = (TextView) dialogView.findViewById(R.id.ivTurnOn);
        TextView cancelTextView = (TextView) dialogView.findViewById(R.id.tvcancel);
        turnOnTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system usage access screen, then closes the dialog. Coming back
                // triggers onResume, which reloads an ad but does not recheck the permission. That
                // only happens on the next tap.
                startActivity(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));
                alertDialog.dismiss();
            }
        });
        // Cancel only closes the dialog, so nothing is stored and the screen stays as it was.
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }


    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK to the caller just like a completed flow, even when nothing has
        // been saved yet.
        setResult(Activity.RESULT_OK);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same first-over-second priority as the show calls, so the ad that gets
        // loaded is the one that gets shown.
        if (AdConfig.interstitialAdId != null && !AdConfig.interstitialAdId.equals("")){
            // onResume runs again each time the activity returns to the foreground, so an ad load
            // is requested on every return.
            AdConfig.loadInterstitialAd(this);
        } else if( AdConfig.secondInterstitialAdId!= null && !AdConfig.secondInterstitialAdId.equals("")){
            AdConfig.loadSecondInterstitialAd(this);

        }
    }

    @Override
    protected void onDestroy() {
        // The ads are released before the superclass teardown, while this activity is still in a
        // valid state.
        AdConfig.destroyAds();
        super.onDestroy();
    }

}
