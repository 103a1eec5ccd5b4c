package com.patternlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.cytenia.utils.Settings2;
import com.patternlock.PatternGridView;

import java.io.FileOutputStream;
import java.io.IOException;

import tools.kart.applock.ChangePasswordDoneActivity;
import tools.kart.applock.R;

/**
 * Sets a new unlock pattern: drawn once, then again to confirm. The confirmed pattern goes to a
 * private file named under "file_name_temp", which ChangePasswordDoneActivity (type "1") makes
 * the active "file_name" with login type 1.
 */
public class SavePatternLockActivty extends Activity
{
    TextView messageText;
    PatternGridView patternGrid;
    String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_pattern);
        this.messageText = (TextView) findViewById(R.id.txt_pattern_message);
        this.patternGrid = (PatternGridView) findViewById(R.id.pattern_grid);
        this.messageText.setText("Draw an unlock pattern");
        this.patternGrid.setOnPatternListener(new PatternGridView.OnPatternListener()
        {
            @Override
            public void onPatternDrawn(String pattern)
            {
                SavePatternLockActivty.this.patternGrid.clear();
                if (pattern.length() < 4)
                {
                    Toast.makeText(SavePatternLockActivty.this, "Connect at least 4 dots", Toast.LENGTH_SHORT).show();
                }
                else if (SavePatternLockActivty.this.firstPattern == null)
                {
                    SavePatternLockActivty.this.firstPattern = pattern;
                    SavePatternLockActivty.this.messageText.setText("Draw the pattern again to confirm");
                }
                else if (!pattern.equals(SavePatternLockActivty.this.firstPattern))
                {
                    Toast.makeText(SavePatternLockActivty.this, "Patterns do not match, try again", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    savePattern(pattern);
                }
            }
        });
    }

    private void savePattern(String pattern)
    {
        // A new file each time, so the pattern in use stays until ChangePasswordDoneActivity
        // switches "file_name" over.
        String fileName = "pattern_" + System.currentTimeMillis();
        try
        {
            FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
            out.write(pattern.getBytes());
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Toast.makeText(this, "Could not save the pattern", Toast.LENGTH_SHORT).show();
            return;
        }
        Settings2.putString(getApplicationContext(), "file_name_temp", fileName);
        Intent intent = new Intent(this, ChangePasswordDoneActivity.class);
        intent.putExtra("type", "1");
        intent.putExtra("pin", Settings2.getString(getApplicationContext(), "pin"));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }
}
