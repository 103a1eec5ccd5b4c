package tools.kart.applock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cytenia.utils.Settings2;
import com.lorvirio.service.CleanNotificationREceiver;
import com.lorvirio.service.onNotificationReceiver;
import com.gesture.lock.GestureLockActivity;
import com.patternlock.activity.PatternLockActivity;

import tools.kart.applock.apppackage.EnterActivity;

/**
 * The launcher. With no PIN stored, or with "from_main" set, it asks for a new four-digit PIN
 * twice. With a PIN stored it shows the splash, then the lock screen of "login_type", then
 * MainActivity with this screen's own extras.
 */
public class FirstActivity extends Activity
{
    EditText pinField;
    EditText confirmField;
    Button doneButton;
    boolean fromMain;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cleanup and theme reminders come a day from the start, then every day.
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(this, 0, new Intent(this, CleanNotificationREceiver.class), 0));
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(this, 0, new Intent(this, onNotificationReceiver.class), 0));
        this.fromMain = getIntent().getBooleanExtra("from_main", false);
        if (Settings2.getString(this, "pin").equals(""))
        {
            // The default theme, as AppInstallNotifyReceiver's ThemeSetupTask puts it in place;
            // NewActivity1 cannot draw without it.
            Settings2.putString(this, "theme_type", getPackageName());
            Settings2.putString(this, "wallpapaer_name", getResources().getResourceEntryName(R.drawable.applock_0));
            Settings2.putBitmap(this, "digit_bg", BitmapFactory.decodeResource(getResources(), R.drawable.applock_0));
            Settings2.putBitmap(this, "pattern_bg", BitmapFactory.decodeResource(getResources(), R.drawable.applock_0));
        } else if (!this.fromMain)
        {
            startActivityForResult(new Intent(this, EnterActivity.class), 10);
            return;
        }
        setContentView(R.layout.activity_first);
        this.pinField = (EditText) findViewById(R.id.etPin);
        this.confirmField = (EditText) findViewById(R.id.etConfirmPin);
        this.doneButton = (Button) findViewById(R.id.btnDone);
        this.doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FirstActivity.this.savePin();
            }
        });
    }

    /**
     * Refuses an empty, short or unmatched PIN; a new PIN is stored by the next screen.
     */
    public void savePin()
    {
        String pin = this.pinField.getText().toString();
        if (pin.equals(""))
        {
            Toast.makeText(this, "Please Enter PIN", Toast.LENGTH_SHORT).show();
        } else if (pin.length() != 4)
        {
            Toast.makeText(this, "PIN must have 4 digits", Toast.LENGTH_SHORT).show();
        } else if (!pin.equals(this.confirmField.getText().toString()))
        {
            Toast.makeText(this, "Confirm PIN Not Matched", Toast.LENGTH_SHORT).show();
        } else if (this.fromMain)
        {
            Intent intent = new Intent(this, ChangePasswordDoneActivity.class);
            intent.putExtra("type", "0");
            intent.putExtra("pin", pin);
            startActivityForResult(intent, 13);
        } else
        {
            startActivityForResult(new Intent(this, ConfirmEmailActivity.class).putExtra("Pin", pin), 12);
        }
    }

    /**
     * Request 10 is the splash, 11 the lock screen, 12 ConfirmEmailActivity and 13
     * ChangePasswordDoneActivity. Anything but going on to the lock screen ends this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 10)
        {
            Class lockScreen = NewActivity1.class;
            if (Settings2.getInt(this, "login_type") == 1)
            {
                lockScreen = PatternLockActivity.class;
            } else if (Settings2.getInt(this, "login_type") == 3)
            {
                lockScreen = GestureLockActivity.class;
            }
            // No extras: the lock screen locks this app itself.
            startActivityForResult(new Intent(this, lockScreen), 11);
            return;
        }
        if (resultCode == RESULT_OK && requestCode == 11)
        {
            startActivity(new Intent(this, MainActivity.class).putExtras(getIntent()));
        }
        if (resultCode == RESULT_OK && requestCode == 13)
        {
            setResult(RESULT_OK);
        }
        finish();
    }
}
