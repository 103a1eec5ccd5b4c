package tools.kart.applock;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.cytenia.utils.ActivityHelper;
import com.cytenia.utils.Settings2;

import java.util.Calendar;
import java.util.Random;

/**
 * Screen for the security question, answer and email. The done button stores them under the keys
 * ConfirmEmailActivity writes and closes the screen.
 */
public class ChangeEmailActivity extends android.support.v7.app.AppCompatActivity
{
  EditText answerField;
  EditText emailField;
  ImageView backButton;
  ActivityHelper helper;
  ImageView doneButton;
  Spinner questionSpinner;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_changeemail);
    initViews();
  }

  public void initViews()
  {
    this.helper = new ActivityHelper(this);
    this.doneButton = ((ImageView)findViewById(R.id.ivDone));
    this.backButton = ((ImageView)findViewById(R.id.imgBack));
    this.questionSpinner = ((Spinner)findViewById(R.id.spinner_question));
    this.answerField = ((EditText)findViewById(R.id.etAnswer));
    this.emailField = ((EditText)findViewById(R.id.etEmail));
    ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.array_question));
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    this.questionSpinner.setAdapter(spinnerArrayAdapter);
    // Preselects the stored security question. getPosition returns -1 when the stored text is not
    // in the array.
    this.questionSpinner.setSelection(((ArrayAdapter)this.questionSpinner.getAdapter()).getPosition(Settings2.getString(getApplicationContext(), "security_question")));
    this.questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {  } 
      public void onNothingSelected(AdapterView<?> adapterView) {  }  } );
    this.backButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        ChangeEmailActivity.this.finish();
      }
    });
    this.doneButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        ChangeEmailActivity.this.logDateInfo();
        if (ChangeEmailActivity.this.answerField.getText().toString().equals(""))
        {
          Toast.makeText(ChangeEmailActivity.this.getApplicationContext(), "Please enter security question answer..", Toast.LENGTH_SHORT).show();
          return;
        }
        Settings2.putString(ChangeEmailActivity.this.getApplicationContext(), "security_answer", ChangeEmailActivity.this.answerField.getText().toString());
        Settings2.putString(ChangeEmailActivity.this.getApplicationContext(), "valid_email", ChangeEmailActivity.this.emailField.getText().toString());
        Settings2.putString(ChangeEmailActivity.this.getApplicationContext(), "security_question", ChangeEmailActivity.this.questionSpinner.getSelectedItem().toString());
        ChangeEmailActivity.this.finish();
      }
    });
  }

  /**
   * Splits the stored "rate_time" and the current time into day, month and year strings. Calendar
   * months are zero-based, so March yields "2".
   */
  public void logDateInfo()
  {
    // nextInt(2) gives 0 or 1, so the logged value is 1 or 2.
    Log.e("random number", "" + (1 + new Random().nextInt(2)));
    Calendar mCalendar = Calendar.getInstance();
    mCalendar.setTimeInMillis(Settings2.getLong(getApplicationContext(), "rate_time"));
    int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
    int mMonth = mCalendar.get(Calendar.MONTH);
    int mYear = mCalendar.get(Calendar.YEAR);
    String mdays = String.valueOf(mDay);
    String mmonths = String.valueOf(mMonth);
    String myears = String.valueOf(mYear);
    Calendar mCalendar1 = Calendar.getInstance();
    mCalendar1.setTimeInMillis(System.currentTimeMillis());
    int CurrentDay = mCalendar1.get(Calendar.DAY_OF_MONTH);
    int CurrentMonth = mCalendar1.get(Calendar.MONTH);
    int CurrentYear = mCalendar1.get(Calendar.YEAR);
    String days = String.valueOf(CurrentDay);
    String months = String.valueOf(CurrentMonth);
    String years = String.valueOf(CurrentYear);
  }
}
