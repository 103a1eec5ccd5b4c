package com.patternlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.cytenia.utils.Settings2;
import com.lorvirio.service.AdvancePrefs;
import com.patternlock.PatternGridView;

import java.io.FileInputStream;
import java.io.IOException;

import tools.kart.applock.MainActivity;
import tools.kart.applock.R;

/**
 * Lock screen for login type 1: the pattern kept in the file named by "file_name" lets the locked
 * package (or this app) through, under the same contract as NewActivity1.
 */
public class PatternLockActivity extends Activity
{
    PatternGridView patternGrid;
    String storedPattern;
    String lockedPackageName;
    boolean fromApp;
    boolean unlockedFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupLockView();
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            this.lockedPackageName = extras.getString("Packagename");
            this.fromApp = getIntent().getBooleanExtra("from_app", false);
        }
        else
        {
            this.lockedPackageName = getPackageName();
        }
        try
        {
            ((ImageView) findViewById(R.id.img_app_icon)).setImageDrawable(getPackageManager().getApplicationIcon(this.lockedPackageName));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows this screen's own way in; GestureLockActivity puts its gesture here instead.
     */
    protected void setupLockView()
    {
        setContentView(R.layout.activity_pattern_lock);
        Drawable background = Settings2.getDrawable(getApplicationContext(), "pattern_bg");
        if (background != null)
        {
            findViewById(R.id.lout_pattern_lock).setBackgroundDrawable(background);
        }
        this.storedPattern = readPattern();
        this.patternGrid = (PatternGridView) findViewById(R.id.pattern_grid);
        this.patternGrid.setOnPatternListener(new PatternGridView.OnPatternListener()
        {
            @Override
            public void onPatternDrawn(String pattern)
            {
                if (pattern.equals(PatternLockActivity.this.storedPattern))
                {
                    unlock();
                }
                else
                {
                    PatternLockActivity.this.patternGrid.clear();
                    Toast.makeText(PatternLockActivity.this, "Wrong pattern", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private String readPattern()
    {
        try
        {
            FileInputStream in = openFileInput(Settings2.getString(getApplicationContext(), "file_name"));
            byte[] data = new byte[in.available()];
            in.read(data);
            in.close();
            return new String(data);
        }
        catch (IOException e)
        {
            return "";
        }
    }

    protected void unlock()
    {
        if (this.fromApp)
        {
            startActivityForResult(new Intent(this, MainActivity.class), 58);
        }
        else if (Build.VERSION.SDK_INT == 22)
        {
            new AdvancePrefs(getApplicationContext()).setUnlockFlag(true);
            setResult(RESULT_OK);
            finish();
        }
        else
        {
            saveSetting("Lock", "True");
            this.unlockedFlag = true;
            setResult(RESULT_OK);
            finish();
        }
    }

    private void saveSetting(String prefKey, String prefValue)
    {
        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
        editor.putString(prefKey, prefValue);
        editor.commit();
    }

    @Override
    public void onBackPressed()
    {
        // Back goes to the home screen rather than back into the locked app.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        this.unlockedFlag = false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (!this.unlockedFlag)
        {
            saveSetting("Lock", "False");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_OK);
        finish();
    }
}
