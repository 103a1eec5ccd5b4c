package tools.kart.applock;

import cz.msebera.android.httpclient.Header;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytenia.utils.ActivityAction;
import com.cytenia.utils.Settings2;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * Screen that hides or restores this app's launcher icon. The "ishide" flag in the "pref" file
 * records which state was chosen last.
 */
public class AppIconHideActivity extends android.support.v7.app.AppCompatActivity
{
  ImageView switchView;
  Toolbar toolbar;
  TextView tvcode;
  TextView tvtitle;
  TextView tvtitle1;
  TextView tvurl;

  private void saveFlag(String key, Boolean value)
  {
    SharedPreferences settings = getSharedPreferences("pref", 0);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(key, value);
    // commit() writes synchronously, so the flag is stored before the component state changes that
    // follow it.
    editor.commit();
  }

  private Boolean loadFlag(String key)
  {
    SharedPreferences settings = getSharedPreferences("pref", 0);
    // A missing key reads as false, so a fresh install starts with the icon shown.
    return settings.getBoolean(key, false);
  }

  private void sendHideCode(String code)
  {
    RequestParams params = new RequestParams();
    params.put("email", Settings2.getString(getApplicationContext(), "valid_email"));
    params.put("code", code);
    Log.e("app hide response", "" + params);
    com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
    // The timeout is in milliseconds, so 60000 gives 60 seconds.
    client.setTimeout(60000);
    // Only the success callback shows a message. A failed request ends without any notice.
    client.post(getString(R.string.app_hide), params, new EmailHideCallback());
  }

  public void onBackPressed()
  {
    super.onBackPressed();
  }

  protected void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
    setContentView(R.layout.activity_hideapp);
    initViews();
  }

  protected void onStart()
  {
    super.onStart();
  }

  public boolean checkPhonePermission()
  {
    // Runtime permission checks exist only from API 23. On older versions this always returns
    // true.
    if (Build.VERSION.SDK_INT >= 23)
      if (checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED)
      {
        Log.v("sdcard", "Permission is revoked");
        // Returns false before the user has answered. The request code is 1.
        ActivityCompat.requestPermissions(this, new String[] { "android.permission.READ_PHONE_STATE" }, 1);
        return false;
      }
    Log.v("sdcard", "Permission is granted");
    return true;
  }

  public void initViews()
  {
    this.toolbar = ((Toolbar)findViewById(R.id.toolbar));
    setSupportActionBar(this.toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setTitle("Hide " + getResources().getString(R.string.app_name));
    this.toolbar.setNavigationOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
          AppIconHideActivity.this.finish();
      }
    });
    this.tvtitle = ((TextView)findViewById(R.id.tvTitle));
    this.tvtitle1 = ((TextView)findViewById(R.id.tvTitle1));
    this.tvurl = ((TextView)findViewById(R.id.tvUrlText));
    this.tvcode = ((TextView)findViewById(R.id.tvCodeText));
    this.switchView = ((ImageView)findViewById(R.id.ivSwitch));

    this.tvtitle.setText(getResources().getString(R.string.app_name));
    this.tvtitle1.setText(getResources().getString(R.string.app_name) + " icon hide from home");
    this.tvurl.setText("Visit this url in your browser to open " + getResources().getString(R.string.app_name));
    this.tvcode.setText("Enter the pincode in your dialpad then tap call button to open " + getResources().getString(R.string.app_name));
    checkPhonePermission();
    // Selected means the icon is visible and a tap offers to hide it. Not selected means it is
    // hidden and a tap restores it.
    if (loadFlag("ishide"))
    {
      this.switchView.setSelected(false);
      this.switchView.setImageResource(R.drawable.sound_on);
    }
    else
    {
      this.switchView.setSelected(true);
      this.switchView.setImageResource(R.drawable.sound_off);
    }
    this.switchView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        if (AppIconHideActivity.this.switchView.isSelected())
        {
          DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              switch (which)
              {
              // Any button other than "Yes" and "No" does nothing.
              case DialogInterface.BUTTON_POSITIVE:
                new ActivityAction(AppIconHideActivity.this).perform();
                AppIconHideActivity.this.switchView.setSelected(false);
                AppIconHideActivity.this.sendHideCode("*#*#12345#*#*");
                AppIconHideActivity.this.switchView.setImageResource(R.drawable.sound_on);
                AppIconHideActivity.this.saveFlag("ishide", true);
                // disable the launcher entry activity
                PackageManager pm = AppIconHideActivity.this.getPackageManager();
                // DONT_KILL_APP keeps this process running while the icon is removed.
                pm.setComponentEnabledSetting(new ComponentName(AppIconHideActivity.this.getPackageName(), AppIconHideActivity.this.getPackageName() + ".FirstActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                pm.clearPackagePreferredActivities(AppIconHideActivity.this
                        .getPackageName());
                ActivityManager activityManager = (ActivityManager) AppIconHideActivity.this.
                        getSystemService(ACTIVITY_SERVICE);

                Intent i = new Intent("android.intent.action.MAIN", null);
                i.addCategory("android.intent.category.HOME");

                // restart every installed home-screen app
                List<ResolveInfo> homeApps = pm.queryIntentActivities(i, 0);
                // Restarting each home app makes the launchers reload their icon lists. The first
                // exception stops the loop, so any later launchers are not restarted.
                for (int i1 = 0; i1 < homeApps.size(); i1++)
                {
                  try
                  {
                    String packageName = homeApps.get(i1).activityInfo.packageName;
                    activityManager.restartPackage(packageName);
                  }
                  catch (Exception e) {
                      e.printStackTrace();
                    break;
                  }
                }
                break;
              case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
              }
            }
          };
          AlertDialog.Builder builder = new AlertDialog.Builder(AppIconHideActivity.this);
          builder.setMessage("This will hide " + AppIconHideActivity.this.getResources().getString(R.string.app_name) + " icon from launcher screen. And you can start app by dialing *#*#12345#*#*  from dial pad. Are you sure you want to hide app icon?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
        }
        else
        {
          AppIconHideActivity.this.switchView.setSelected(true);
          AppIconHideActivity.this.switchView.setImageResource(R.drawable.sound_off);
          AppIconHideActivity.this.saveFlag("ishide", false);
          // Showing the icon again asks for no confirmation and sends no request.
          AppIconHideActivity.this.getPackageManager().setComponentEnabledSetting(new ComponentName(AppIconHideActivity.this.getPackageName(), AppIconHideActivity.this.getPackageName() + ".FirstActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
      }
    });
  }

  class EmailHideCallback extends com.loopj.android.http.AsyncHttpResponseHandler
  {
    EmailHideCallback()
    {
    }

    public void onStart()
    {
      super.onStart();
    }

    public void onFinish()
    {
      super.onFinish();
    }

    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
    {
      Toast.makeText(AppIconHideActivity.this, "Please check your email. we sent notification to your email!", Toast.LENGTH_SHORT).show();
    }

    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
    {
    }
  }
}
