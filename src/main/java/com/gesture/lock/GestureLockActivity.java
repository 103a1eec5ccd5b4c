package com.gesture.lock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvirio.service.AdvancePrefs;

import java.io.File;
import java.util.ArrayList;

import tools.kart.applock.MainActivity;
import tools.kart.applock.R;

/**
 * Lock screen for login type 3: a gesture that the saved gesture library recognises above
 * MIN_SCORE lets the locked package (or this app) through, under the same contract as
 * NewActivity1.
 */
public class GestureLockActivity extends Activity
{
    static final String GESTURE_FILE = "gestures";
    static final String GESTURE_NAME = "unlock";
    static final double MIN_SCORE = 2.0;

    GestureLibrary gestureLibrary;
    String lockedPackageName;
    boolean fromApp;
    boolean unlockedFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock);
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
        this.gestureLibrary = GestureLibraries.fromFile(new File(getFilesDir(), GESTURE_FILE));
        this.gestureLibrary.load();
        GestureOverlayView gestureOverlay = (GestureOverlayView) findViewById(R.id.gesture_overlay);
        gestureOverlay.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener()
        {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture)
            {
                ArrayList<Prediction> predictions = GestureLockActivity.this.gestureLibrary.recognize(gesture);
                if (predictions.size() > 0 && predictions.get(0).score > MIN_SCORE)
                {
                    unlock();
                }
                else
                {
                    Toast.makeText(GestureLockActivity.this, "Wrong gesture", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void unlock()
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
