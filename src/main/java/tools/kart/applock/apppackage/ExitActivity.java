package tools.kart.applock.apppackage;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import tools.kart.applock.R;
import tools.kart.applock.apppackage.model.AppItem;
import tools.kart.applock.apppackage.startup.AppConfig;
import tools.kart.applock.apppackage.startup.LockReceiver;
import tools.kart.applock.apppackage.startup.SplashLoader;

/**
 * Asks whether to exit, above the exit promo list: yes finishes with RESULT_OK, no just finishes.
 * The screen going off while it is shown finishes it.
 */
public class ExitActivity extends AppCompatActivity implements SplashLoader.SplashCallback
{
    AppItemAdapter adapter;
    LockReceiver lockReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        this.adapter = new AppItemAdapter(this, AppConfig.exitItems);
        ListView listView = (ListView) findViewById(R.id.list_promo);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this.adapter);
        findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ExitActivity.this.setResult(RESULT_OK);
                ExitActivity.this.finish();
            }
        });
        findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ExitActivity.this.finish();
            }
        });
        if (AppConfig.isNetworkAvailable(this))
        {
            new SplashLoader().loadSplash(this, EnterActivity.getDeviceId(this), true);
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
