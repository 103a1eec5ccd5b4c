package tools.kart.applock.apppackage;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.UUID;

import tools.kart.applock.R;
import tools.kart.applock.apppackage.model.AppItem;
import tools.kart.applock.apppackage.startup.AppConfig;
import tools.kart.applock.apppackage.startup.LockReceiver;
import tools.kart.applock.apppackage.startup.Prefs;
import tools.kart.applock.apppackage.startup.SplashLoader;

/**
 * Splash screen: the promo list from the splash service and a start button that finishes with
 * RESULT_OK. The screen going off while it is shown finishes it.
 */
public class EnterActivity extends AppCompatActivity implements SplashLoader.SplashCallback
{
    AppItemAdapter adapter;
    LockReceiver lockReceiver;

    /**
     * The id is made once and kept by the startup Prefs.
     */
    static String getDeviceId(Context context)
    {
        Prefs prefs = Prefs.getInstance(context);
        if (prefs.getString(AppConfig.deviceIdKey).equals(""))
        {
            prefs.putString(AppConfig.deviceIdKey, UUID.randomUUID().toString());
        }
        return prefs.getString(AppConfig.deviceIdKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter);
        this.adapter = new AppItemAdapter(this, AppConfig.splashItems);
        ListView listView = (ListView) findViewById(R.id.list_promo);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this.adapter);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EnterActivity.this.setResult(RESULT_OK);
                EnterActivity.this.finish();
            }
        });
        if (AppConfig.isNetworkAvailable(this))
        {
            new SplashLoader().loadSplash(this, getDeviceId(this), false);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.lockReceiver = new LockReceiver(this);
        registerReceiver(this.lockReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    protected void onPause()
    {
        unregisterReceiver(this.lockReceiver);
        super.onPause();
    }

    @Override
    public void onResult(ArrayList<AppItem> items, boolean isExit)
    {
        this.adapter.setItems(items);
    }

    public void onBroadcastReceived()
    {
        finish();
    }
}
