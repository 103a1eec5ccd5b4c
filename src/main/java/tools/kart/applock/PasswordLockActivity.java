/*
 * Takes a text password twice and saves it under valid_password when both fields are non-empty and
 * equal. When started with isFromTab=true, it also sets login_type to 2 and closes; otherwise the
 * screen stays open after saving. The back button closes the screen without saving.
 */
package tools.kart.applock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cytenia.utils.Settings2;

public class PasswordLockActivity extends Activity {
    TextView backButton;
    EditText confirmPassword;
    TextView doneButton;
    EditText enterPassword;
    private boolean fromTab = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwordlock);
        initViews();
        setListeners();
    }

    public void initViews() {
        // Defaults to false when the extra is absent, so saving does not close the screen.
        this.fromTab = getIntent().getBooleanExtra("isFromTab", false);
        this.enterPassword = (EditText) findViewById(R.id.enterpass);
        this.confirmPassword = (EditText) findViewById(R.id.confirmpass);
        this.backButton = (TextView) findViewById(R.id.backbtn);
        this.doneButton = (TextView) findViewById(R.id.donebtn);
    }

    public void setListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordLockActivity.this.finish();
            }
        });
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: empty password, empty confirmation, then an exact
                // string comparison, and only the first failing check shows a toast. Example:
                // "1234" and "1243" pass both empty checks and reach the "not matched" toast.
                if (PasswordLockActivity.this.enterPassword.getText().toString().equals("")) {
                    Toast.makeText(PasswordLockActivity.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                } else if (PasswordLockActivity.this.confirmPassword.getText().toString().equals("")) {
                    Toast.makeText(PasswordLockActivity.this, "Please Enter Confirm Password", Toast.LENGTH_SHORT).show();
                } else if (PasswordLockActivity.this.enterPassword.getText().toString().equals(PasswordLockActivity.this.confirmPassword.getText().toString())) {
                    Settings2.putString(PasswordLockActivity.this, "valid_password", PasswordLockActivity.this.enterPassword.getText().toString());
                    if (PasswordLockActivity.this.fromTab) {
                        Settings2.putInt(PasswordLockActivity.this, "login_type", 2);
                        PasswordLockActivity.this.finish();
                    }
                } else {
                    Toast.makeText(PasswordLockActivity.this, "Confirm Password Not Matched", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
