package tools.kart.applock;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.cytenia.utils.ActivityAction;
import com.cytenia.utils.Settings2;

import tools.kart.applock.apppackage.startup.AdConfig;

/**
 * Confirms a credential change. Back, the toolbar arrow and the done button all finish with
 * RESULT_OK.
 */
public class ChangePasswordDoneActivity extends android.support.v7.app.AppCompatActivity
{
  ImageView doneButton;
  Toolbar toolbar;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_changepassword);
    initViews();
  }

  public void onBackPressed()
  {
      setResult(RESULT_OK);
      finish();
  }

  private void initViews()
  {
    this.toolbar = ((Toolbar)findViewById(R.id.toolbar));
    setSupportActionBar(this.toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setTitle("Applock");
    this.toolbar.setNavigationOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
          ChangePasswordDoneActivity.this.setResult(RESULT_OK);
          ChangePasswordDoneActivity.this.finish();
      }
    });
    new ActivityAction(this).perform();
    this.doneButton = ((ImageView)findViewById(R.id.ivDone));
    this.doneButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Needs a "type" extra. "0" stores login type 0 and the PIN. "1" also copies
        // "file_name_temp" into "file_name" and stores type 1. Any other value saves nothing but
        // still finishes.
        if (ChangePasswordDoneActivity.this.getIntent().getStringExtra("type").equals("0"))
        {
          Settings2.putInt(ChangePasswordDoneActivity.this.getApplicationContext(), "login_type", 0);
          Settings2.putString(ChangePasswordDoneActivity.this.getApplicationContext(), "pin", ChangePasswordDoneActivity.this.getIntent().getStringExtra("pin"));
        }
        else if (ChangePasswordDoneActivity.this.getIntent().getStringExtra("type").equals("1"))
        {
          Settings2.putString(ChangePasswordDoneActivity.this.getApplicationContext(), "file_name", Settings2.getString(ChangePasswordDoneActivity.this.getApplicationContext(), "file_name_temp"));
          Settings2.putInt(ChangePasswordDoneActivity.this.getApplicationContext(), "login_type", 1);
          Settings2.putString(ChangePasswordDoneActivity.this.getApplicationContext(), "pin", ChangePasswordDoneActivity.this.getIntent().getStringExtra("pin"));
        }
          // finish() only schedules closing, so the show calls below still run afterwards.
          ChangePasswordDoneActivity.this.setResult(RESULT_OK);
          ChangePasswordDoneActivity.this.finish();
        // The primary id wins, and the secondary is used only when the primary is null or empty.
        // This is the same order as onResume, so the one loaded there is the one shown here.
        if (AdConfig.firstAdId != null && !AdConfig.firstAdId.equals(""))
        {
          AdConfig.showFirstAd();
        }
        else if (AdConfig.secondAdId != null && !AdConfig.secondAdId.equals(""))
        {
          AdConfig.showSecondAd();
        }
      }
    });
  }

  protected void onResume()
  {
    super.onResume();
    if (AdConfig.firstAdId != null && !AdConfig.firstAdId.equals(""))
    {
      AdConfig.loadFirstAd(this);
    }
    else if (AdConfig.secondAdId != null && !AdConfig.secondAdId.equals(""))
    {
      AdConfig.loadSecondAd(this);
    }
  }

  protected void onDestroy()
  {
    // Release runs on every destroy, matching the load done in onResume.
    AdConfig.destroyAds();
    super.onDestroy();
  }
}
