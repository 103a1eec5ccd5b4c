package com.patternlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cytenia.utils.Settings2;
import com.gesture.lock.GestureLockActivity;
import com.gesture.lock.SaveGesturePatternLock;
import com.patternlock.activity.PatternLockActivity;
import com.patternlock.activity.SavePatternLockActivty;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tools.kart.applock.ChangePasswordDoneActivity;
import tools.kart.applock.R;

@RunWith(RobolectricTestRunner.class)
public class LockScreensTest
{
    private static final float[] Z = {0, 0, 100, 0, 200, 0, 300, 0, 200, 100, 100, 200, 0, 300, 100, 300, 200, 300, 300, 300};
    private static final float[] Z_AGAIN = {5, 0, 100, 8, 195, 0, 300, 6, 210, 100, 100, 190, 0, 300, 95, 305, 200, 300, 310, 300};
    private static final float[] L = {0, 0, 0, 100, 0, 200, 0, 300, 100, 300, 200, 300, 300, 300};
    private static final float[] V = {0, 0, 150, 300, 300, 0};
    private static final float[] V_AGAIN = {20, 10, 160, 280, 310, 20};
    private static final float[] L_CORNERS = {0, 0, 0, 300, 300, 300};

    private final Context context = RuntimeEnvironment.getApplication();

    /** Drags a finger over the given dots (0..8, row by row) of the grid and lifts it. */
    private static void drag(View grid, int... dots)
    {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++)
        {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = grid.getWidth() * (dots[i] % 3 * 2 + 1) / 6f;
            float y = grid.getHeight() * (dots[i] / 3 * 2 + 1) / 6f;
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, x, y, 0));
            if (i == dots.length - 1)
            {
                grid.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** Confirms the change on the screen SavePatternLockActivty opened, as the user would. */
    private Intent confirmChange(Activity saver)
    {
        Intent done = shadowOf(saver).getNextStartedActivityForResult().intent;
        assertEquals(ChangePasswordDoneActivity.class.getName(), done.getComponent().getClassName());
        Robolectric.buildActivity(ChangePasswordDoneActivity.class, done).setup().get().findViewById(R.id.ivDone).performClick();
        shadowOf(saver).receiveResult(done, Activity.RESULT_OK, null);
        return done;
    }

    private String lockSetting()
    {
        return this.context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("Lock", "");
    }

    private static Gesture gesture(float... xy)
    {
        ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
        for (int i = 0; i < xy.length; i += 2)
        {
            points.add(new GesturePoint(xy[i], xy[i + 1], i * 10L));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    /** Hands a finished gesture to the overlay's listeners, as the overlay does when a drawing ends. */
    private static void perform(Activity activity, Gesture gesture)
    {
        GestureOverlayView overlay = (GestureOverlayView) activity.findViewById(R.id.gesture_overlay);
        List<GestureOverlayView.OnGesturePerformedListener> listeners = ReflectionHelpers.getField(overlay, "mOnGesturePerformedListeners");
        assertEquals(1, listeners.size());
        for (GestureOverlayView.OnGesturePerformedListener listener : new ArrayList<GestureOverlayView.OnGesturePerformedListener>(listeners))
        {
            listener.onGesturePerformed(overlay, gesture);
        }
    }

    /** Draws a finger along the corners xy on the gesture overlay, lifts it and lets the trace fade. */
    private static void draw(Activity activity, float... xy)
    {
        View overlay = activity.findViewById(R.id.gesture_overlay);
        long down = SystemClock.uptimeMillis(), t = down;
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2)
        {
            for (int step = 1; step <= 10; step++)
            {
                t += 16;
                overlay.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE,
                        xy[i - 2] + (xy[i] - xy[i - 2]) * step / 10, xy[i - 1] + (xy[i + 1] - xy[i - 1]) * step / 10, 0));
            }
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, t + 16, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void setPatternRefusesShortAndDifferingDrawingsThenStoresLoginType1()
    {
        SavePatternLockActivty saver = Robolectric.buildActivity(SavePatternLockActivty.class).setup().get();
        View grid = saver.findViewById(R.id.pattern_grid);
        drag(grid, 0, 1, 2);
        assertEquals("Connect at least 4 dots", ShadowToast.getTextOfLatestToast());
        drag(grid, 0, 1, 2, 5, 8);
        drag(grid, 0, 3, 6, 7, 8);
        assertEquals("Patterns do not match, try again", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(saver).getNextStartedActivity());

        drag(grid, 0, 1, 2, 5, 8);
        Intent done = confirmChange(saver);
        assertEquals("1", done.getStringExtra("type"));
        assertEquals(1, Settings2.getInt(this.context, "login_type"));
        assertEquals(Settings2.getString(this.context, "file_name_temp"), Settings2.getString(this.context, "file_name"));
        assertTrue(saver.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(saver).getResultCode());
    }

    @Test
    public void patternUnlocksLockedAppOnlyWhenItMatches()
    {
        SavePatternLockActivty saver = Robolectric.buildActivity(SavePatternLockActivty.class).setup().get();
        drag(saver.findViewById(R.id.pattern_grid), 4, 1, 2, 5);
        drag(saver.findViewById(R.id.pattern_grid), 4, 1, 2, 5);
        confirmChange(saver);

        Intent intent = new Intent(this.context, PatternLockActivity.class).putExtra("Packagename", "com.example.locked");
        ActivityController<PatternLockActivity> controller = Robolectric.buildActivity(PatternLockActivity.class, intent).setup();
        PatternLockActivity lock = controller.get();
        View grid = lock.findViewById(R.id.pattern_grid);
        drag(grid, 5, 2, 1, 4);
        assertEquals("Wrong pattern", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        // Leaving the screen unsolved records the app as not unlocked.
        controller.pause().stop();
        assertEquals("False", lockSetting());

        controller.restart().resume();
        drag(grid, 4, 1, 2, 5);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        controller.pause().stop();
        assertEquals("True", lockSetting());
    }

    @Test
    public void setGestureRefusesEmptyAndDifferingDrawingsThenStoresLoginType3()
    {
        SaveGesturePatternLock saver = Robolectric.buildActivity(SaveGesturePatternLock.class).setup().get();
        perform(saver, new Gesture());
        assertEquals("Draw a gesture", ShadowToast.getTextOfLatestToast());
        perform(saver, gesture(Z));
        perform(saver, gesture(L));
        assertEquals("Gestures do not match, try again", ShadowToast.getTextOfLatestToast());
        assertFalse(saver.isFinishing());

        perform(saver, gesture(Z_AGAIN));
        assertTrue(saver.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(saver).getResultCode());
        assertEquals(3, Settings2.getInt(this.context, "login_type"));
    }

    @Test
    public void drawnGestureUnlocksOnlyWhenItIsTheSavedShape()
    {
        SaveGesturePatternLock saver = Robolectric.buildActivity(SaveGesturePatternLock.class).setup().get();
        draw(saver, V);
        draw(saver, L_CORNERS);
        assertEquals("Gestures do not match, try again", ShadowToast.getTextOfLatestToast());
        draw(saver, V_AGAIN);
        assertTrue(saver.isFinishing());

        Intent intent = new Intent(this.context, GestureLockActivity.class).putExtra("Packagename", "com.example.locked");
        ActivityController<GestureLockActivity> controller = Robolectric.buildActivity(GestureLockActivity.class, intent).setup();
        GestureLockActivity lock = controller.get();
        draw(lock, L_CORNERS);
        assertEquals("Wrong gesture", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());

        draw(lock, V_AGAIN);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        controller.pause().stop();
        assertEquals("True", lockSetting());
    }
}
