package com.gesture.lock;

import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import com.patternlock.activity.PatternLockActivity;

import tools.kart.applock.R;

/**
 * Lock screen for login type 3: a gesture that the saved gesture library recognises above
 * MIN_SCORE lets the locked package (or this app) through, under the same contract as
 * NewActivity1.
 */
public class GestureLockActivity extends PatternLockActivity
{
    static final String GESTURE_FILE = "gestures";
    static final String GESTURE_NAME = "unlock";
    /** Other shapes score below 4 against a saved gesture, redraws of it above 12. */
    static final double MIN_SCORE = 6.0;

    GestureLibrary gestureLibrary;

    @Override
    protected void setupLockView()
    {
        setContentView(R.layout.activity_gesture_lock);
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
}
