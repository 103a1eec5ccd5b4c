package com.gesture.lock;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureStore;
import android.gesture.Prediction;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.cytenia.utils.Settings2;

import java.io.File;
import java.util.ArrayList;

import tools.kart.applock.R;

/**
 * Sets a new unlock gesture: drawn once, then again to confirm. A second drawing that the first
 * one recognises above GestureLockActivity.MIN_SCORE saves the first to the gesture library file
 * and switches to login type 3.
 */
public class SaveGesturePatternLock extends Activity
{
    TextView messageText;
    GestureOverlayView gestureOverlay;
    Gesture firstGesture;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_gesture);
        this.messageText = (TextView) findViewById(R.id.txt_gesture_message);
        this.gestureOverlay = (GestureOverlayView) findViewById(R.id.gesture_overlay);
        this.messageText.setText("Draw an unlock gesture");
        this.gestureOverlay.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener()
        {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture)
            {
                if (gesture.getStrokesCount() == 0)
                {
                    Toast.makeText(SaveGesturePatternLock.this, "Draw a gesture", Toast.LENGTH_SHORT).show();
                }
                else if (SaveGesturePatternLock.this.firstGesture == null)
                {
                    SaveGesturePatternLock.this.firstGesture = gesture;
                    SaveGesturePatternLock.this.messageText.setText("Draw the gesture again to confirm");
                }
                else if (!matchesFirst(gesture))
                {
                    Toast.makeText(SaveGesturePatternLock.this, "Gestures do not match, try again", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    GestureLibrary library = GestureLibraries.fromFile(new File(getFilesDir(), GestureLockActivity.GESTURE_FILE));
                    library.addGesture(GestureLockActivity.GESTURE_NAME, SaveGesturePatternLock.this.firstGesture);
                    if (!library.save())
                    {
                        Toast.makeText(SaveGesturePatternLock.this, "Could not save the gesture", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Settings2.putInt(getApplicationContext(), "login_type", 3);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private boolean matchesFirst(Gesture gesture)
    {
        GestureStore store = new GestureStore();
        store.addGesture(GestureLockActivity.GESTURE_NAME, this.firstGesture);
        ArrayList<Prediction> predictions = store.recognize(gesture);
        return predictions.size() > 0 && predictions.get(0).score > GestureLockActivity.MIN_SCORE;
    }
}
