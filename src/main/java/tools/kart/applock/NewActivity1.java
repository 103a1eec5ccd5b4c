/*
 * Shows a four-digit PIN pad that guards another app, or this app itself, and decides whether to
 * let the user through. onCreate finds the views, then applyTheme and applyBackground skin the
 * keypad from built-in resources or from drawables stored through Settings2, and setClickListeners
 * hooks up each key. Every digit key appends to enteredPin and calls updateDots, which redraws the
 * indicator dots and, once four digits are in, compares them with the stored "pin". A mismatch
 * shakes the pad, may vibrate and triggers an intruder picture; a match unlocks by one of three
 * routes. The "Lock" preference, written on unlock and by onStop, is the state shared with the
 * rest of the app, and a security-question dialog offers a second way out through a child activity
 * whose return finishes this screen.
 */
package tools.kart.applock;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirio.service.AdvancePrefs;
import com.cytenia.utils.Settings2;

/**
 * Callers may pass the extras "Packagename" and "from_app"; except on the from_app route, the
 * screen finishes with RESULT_OK once the PIN or security answer is accepted.
 */
public class NewActivity1 extends Activity {


    TextView passwordText;

    ImageView popupButton;
    ImageView digit1Button;
    ImageView digit2Button;
    ImageView digit3Button;
    ImageView digit4Button;
    ImageView digit5Button;
    ImageView digit6Button;
    ImageView digit7Button;
    ImageView digit8Button;
    ImageView digit9Button;
    ImageView digit0Button;
    ImageView clearButton;
    TextView forgotPasswordText;
    RelativeLayout passcodeLayout;
    /**
     * dot0Image shows the locked app's icon and is never used as a PIN dot; only dot1Image to
     * dot4Image track entered digits.
     */
    ImageView dot0Image;
    ImageView dot1Image;
    ImageView dot2Image;
    ImageView dot3Image;
    ImageView dot4Image;

    TextView enterPasswordText;

    /**
     * capturePicture is called on it after each wrong four-digit entry, with lockedPackageName; it
     * is null-checked before use.
     */
    private com.cytenia.utils.IntruderCapturer intruderCapturer;
    private android.view.SurfaceView picSurfaceView;
    /**
     * Counts Back presses for the whole life of the activity and is never lowered, so after the
     * first press every press goes home.
     */
    int backPressCount = 0;
    /**
     * Set true only on the plain unlock route, just before finish, so the following onStop leaves
     * "Lock" as "True"; onStart clears it each time the screen becomes visible.
     */
    Boolean unlockedFlag = false;
    Boolean featureEnabled = false;
    /**
     * Digits typed so far, kept to at most four characters by the length <= 3 guard in every digit
     * listener, and reset to empty after each wrong PIN.
     */
    String enteredPin = "";
    /**
     * Wrong-PIN counter; updateDots sets it back to 0 straight after each increment, so it is 0
     * between attempts.
     */
    int wrongAttempts = 0;
    /**
     * True when the starter passed "from_app"; a correct PIN then opens MainActivity instead of
     * finishing at once.
     */
    boolean fromApp;
    /**
     * Package whose icon is shown and which is handed to the intruder capture; it falls back to
     * this app's own package only when the intent carries no extras at all.
     */
    String lockedPackageName;
    /**
     * Keypad drawables filled only by the custom-theme branch of applyTheme; the built-in branch
     * leaves the digit and clear fields null and sets resources straight on the buttons.
     */
    Drawable openDotDrawable, feelDotDrawable, digit0Drawable, digit1Drawable, digit2Drawable, digit3Drawable, digit4Drawable, digit5Drawable, digit6Drawable, digit7Drawable, digit8Drawable, digit9Drawable, clearDrawable, digit0PressedDrawable, digit1PressedDrawable, digit2PressedDrawable, digit3PressedDrawable, digit4PressedDrawable, digit5PressedDrawable, digit6PressedDrawable, digit7PressedDrawable, digit8PressedDrawable, digit9PressedDrawable, clearPressedDrawable;


    /**
     * Empty and filled dot images taken from openDotDrawable and feelDotDrawable in applyTheme;
     * updateDots reads only these, so applyTheme must run before any key press.
     */
    Bitmap openDotBitmap, feelDotBitmap;

    Drawable appIcon;

    com.cytenia.utils.SettingsHelper settingsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // setContentView must come before every findViewById below, or those lookups return null.
        setContentView(tools.kart.applock.R.layout.activity_new);
        settingsHelper = new com.cytenia.utils.SettingsHelper(this);
        featureEnabled = settingsHelper.isEnabled();
        picSurfaceView = (android.view.SurfaceView) findViewById(R.id.picSurfaceView);
        // Created once per activity instance with the layout's surface view; updateDots uses it on
        // wrong PINs.
        intruderCapturer = new com.cytenia.utils.IntruderCapturer(getApplicationContext(), picSurfaceView);
        popupButton = (ImageView) findViewById(tools.kart.applock.R.id.ivpopup);
        digit1Button = (ImageView) findViewById(tools.kart.applock.R.id.lout_num1);
        digit2Button = (ImageView) findViewById(tools.kart.applock.R.id.lout_num2);
        digit3Button = (ImageView) findViewById(tools.kart.applock.R.id.lout_num3);
        digit4Button = (ImageView) findViewById(tools.kart.applock.R.id.lout_num4);
        digit5Button = (ImageView) findViewById(tools.kart.applock.R.id.lout_num5);
        digit6Button = (ImageView) findViewById(tools.kart.applock.R.id.lout_num6);
        digit7Button = (ImageView) findViewById(tools.kart.applock.R.id.lout_num7);
        digit8Button = (ImageView) findViewById(tools.kart.applock.R.id.lout_num8);
        digit9Button = (ImageView) findViewById(tools.kart.applock.R.id.lout_num9);
        digit0Button = (ImageView) findViewById(tools.kart.applock.R.id.lout_num0);
        clearButton = (ImageView) findViewById(tools.kart.applock.R.id.lout_clear);
        forgotPasswordText = (TextView) findViewById(tools.kart.applock.R.id.tvForgotPass);
        passcodeLayout = (RelativeLayout) findViewById(tools.kart.applock.R.id.lout_main_passcode);
        dot0Image = (ImageView) findViewById(tools.kart.applock.R.id.img_dot);
        dot1Image = (ImageView) findViewById(tools.kart.applock.R.id.img_dot1);
        dot2Image = (ImageView) findViewById(tools.kart.applock.R.id.img_dot2);
        dot3Image = (ImageView) findViewById(tools.kart.applock.R.id.img_dot3);
        dot4Image = (ImageView) findViewById(tools.kart.applock.R.id.img_dot4);

        enterPasswordText = (TextView) findViewById(tools.kart.applock.R.id.txt_enter_password);
        passwordText = (TextView) findViewById(tools.kart.applock.R.id.txt_password);
        enterPasswordText.setText("Enter PIN code");

        // Both theme calls need the buttons and passcodeLayout found above, and applyTheme also
        // loads the dot bitmaps that updateDots depends on.
        applyTheme();
        applyBackground();

        // With extras present, "Packagename" and "from_app" are read from them; with no extras,
        // fromApp stays false and the screen locks this app itself.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lockedPackageName = extras.getString("Packagename");
            fromApp = getIntent().getBooleanExtra("from_app", false);
        } else {
            lockedPackageName = getPackageName();
        }

        // For an unknown package the exception is only printed and appIcon stays null, so
        // dot0Image is cleared rather than showing an icon.
        try {
            appIcon = getPackageManager().getApplicationIcon(lockedPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        dot0Image.setImageDrawable(appIcon);
        setClickListeners();
        // PopupMenu exists from API 11, so newer devices reach the forgot-PIN dialog through the
        // popup button and older ones through the visible text link; both end in
        // showForgotPasswordDialog.
        if (Build.VERSION.SDK_INT >= 11) {
            popupButton.setVisibility(View.VISIBLE);
            forgotPasswordText.setVisibility(View.GONE);
        } else {

            popupButton.setVisibility(View.GONE);
            forgotPasswordText.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Picks the skin by comparing "theme_type" with this app's package name: equal means built-in
     * resources, anything else means drawables stored under fixed keys in Settings2. In both
     * branches the dot drawables are cast to BitmapDrawable, so each must be a bitmap drawable or
     * the cast throws and onCreate fails.
     */
    public void applyTheme() {
        if (Settings2.getString(this.getApplicationContext(), "theme_type").equals(this.getPackageName())) {

            openDotDrawable = getResources().getDrawable(tools.kart.applock.R.drawable.open_dot);
            openDotBitmap = ((BitmapDrawable) openDotDrawable).getBitmap();
            feelDotDrawable = getResources().getDrawable(tools.kart.applock.R.drawable.feel_dot);
            feelDotBitmap = ((BitmapDrawable) feelDotDrawable).getBitmap();
            // Built-in num and clear resources are set directly as backgrounds, so any pressed
            // look comes from those resources themselves.
            digit1Button.setBackgroundResource(tools.kart.applock.R.drawable.num1);
            digit2Button.setBackgroundResource(tools.kart.applock.R.drawable.num2);
            digit3Button.setBackgroundResource(tools.kart.applock.R.drawable.num3);
            digit4Button.setBackgroundResource(tools.kart.applock.R.drawable.num4);
            digit5Button.setBackgroundResource(tools.kart.applock.R.drawable.num5);
            digit6Button.setBackgroundResource(tools.kart.applock.R.drawable.num6);
            digit7Button.setBackgroundResource(tools.kart.applock.R.drawable.num7);
            digit8Button.setBackgroundResource(tools.kart.applock.R.drawable.num8);
            digit9Button.setBackgroundResource(tools.kart.applock.R.drawable.num9);
            digit0Button.setBackgroundResource(tools.kart.applock.R.drawable.num0);
            clearButton.setBackgroundResource(tools.kart.applock.R.drawable.clear);


        } else {

            // Custom theme: each key has a normal and a pressed image looked up by name, for
            // example "image_5" and "image_5_press"; the clear key uses "clear" and
            // "clear_selected".
            openDotDrawable = Settings2.getDrawable(this.getApplicationContext(), "open_dot");
            openDotBitmap = ((BitmapDrawable) openDotDrawable).getBitmap();

            feelDotDrawable = Settings2.getDrawable(this.getApplicationContext(), "feel_dot");
            feelDotBitmap = ((BitmapDrawable) feelDotDrawable).getBitmap();
            digit0Drawable = Settings2.getDrawable(getApplicationContext(), "image_0");
            digit0PressedDrawable = Settings2.getDrawable(getApplicationContext(), "image_0_press");
            digit1Drawable = Settings2.getDrawable(getApplicationContext(), "image_1");
            digit1PressedDrawable = Settings2.getDrawable(getApplicationContext(), "image_1_press");
            digit2Drawable = Settings2.getDrawable(getApplicationContext(), "image_2");
            digit2PressedDrawable = Settings2.getDrawable(getApplicationContext(), "image_2_press");
            digit3Drawable = Settings2.getDrawable(getApplicationContext(), "image_3");
            digit3PressedDrawable = Settings2.getDrawable(getApplicationContext(), "image_3_press");
            digit4Drawable = Settings2.getDrawable(getApplicationContext(), "image_4");
            digit4PressedDrawable = Settings2.getDrawable(getApplicationContext(), "image_4_press");
            digit5Drawable = Settings2.getDrawable(getApplicationContext(), "image_5");
            digit5PressedDrawable = Settings2.getDrawable(getApplicationContext(), "image_5_press");
            digit6Drawable = Settings2.getDrawable(getApplicationContext(), "image_6");
            digit6PressedDrawable = Settings2.getDrawable(getApplicationContext(), "image_6_press");
            digit7Drawable = Settings2.getDrawable(getApplicationContext(), "image_7");
            digit7PressedDrawable = Settings2.getDrawable(getApplicationContext(), "image_7_press");
            digit8Drawable = Settings2.getDrawable(getApplicationContext(), "image_8");
            digit8PressedDrawable = Settings2.getDrawable(getApplicationContext(), "image_8_press");
            digit9Drawable = Settings2.getDrawable(getApplicationContext(), "image_9");
            digit9PressedDrawable = Settings2.getDrawable(getApplicationContext(), "image_9_press");
            clearDrawable = Settings2.getDrawable(getApplicationContext(), "clear");
            clearPressedDrawable = Settings2.getDrawable(getApplicationContext(), "clear_selected");


            // A StateListDrawable uses the first entry whose states match, so pressed and focused
            // are added before the empty state set, which matches every state; if the empty entry
            // came first, the pressed image would never show. The same order repeats for every key
            // below.
            StateListDrawable sld1 = new StateListDrawable();
            sld1.addState(new int[]{android.R.attr.state_pressed}, digit1PressedDrawable);
            sld1.addState(new int[]{android.R.attr.state_focused}, digit1PressedDrawable);
            sld1.addState(new int[]{}, digit1Drawable);
            digit1Button.setBackgroundDrawable(sld1);

            StateListDrawable sld2 = new StateListDrawable();
            sld2.addState(new int[]{android.R.attr.state_pressed}, digit2PressedDrawable);
            sld2.addState(new int[]{android.R.attr.state_focused}, digit2PressedDrawable);
            sld2.addState(new int[]{}, digit2Drawable);
            digit2Button.setBackgroundDrawable(sld2);

            StateListDrawable sld3 = new StateListDrawable();
            sld3.addState(new int[]{android.R.attr.state_pressed}, digit3PressedDrawable);
            sld3.addState(new int[]{android.R.attr.state_focused}, digit3PressedDrawable);
            sld3.addState(new int[]{}, digit3Drawable);
            digit3Button.setBackgroundDrawable(sld3);

            StateListDrawable sld4 = new StateListDrawable();
            sld4.addState(new int[]{android.R.attr.state_pressed}, digit4PressedDrawable);
            sld4.addState(new int[]{android.R.attr.state_focused}, digit4PressedDrawable);
            sld4.addState(new int[]{}, digit4Drawable);
            digit4Button.setBackgroundDrawable(sld4);

            StateListDrawable sld5 = new StateListDrawable();
            sld5.addState(new int[]{android.R.attr.state_pressed}, digit5PressedDrawable);
            sld5.addState(new int[]{android.R.attr.state_focused}, digit5PressedDrawable);
            sld5.addState(new int[]{}, digit5Drawable);
            digit5Button.setBackgroundDrawable(sld5);

            StateListDrawable sld6 = new StateListDrawable();
            sld6.addState(new int[]{android.R.attr.state_pressed}, digit6PressedDrawable);
            sld6.addState(new int[]{android.R.attr.state_focused}, digit6PressedDrawable);
            sld6.addState(new int[]{}, digit6Drawable);
            digit6Button.setBackgroundDrawable(sld6);

            StateListDrawable sld7 = new StateListDrawable();
            sld7.addState(new int[]{android.R.attr.state_pressed}, digit7PressedDrawable);
            sld7.addState(new int[]{android.R.attr.state_focused}, digit7PressedDrawable);
            sld7.addState(new int[]{}, digit7Drawable);
            digit7Button.setBackgroundDrawable(sld7);

            StateListDrawable sld8 = new StateListDrawable();
            sld8.addState(new int[]{android.R.attr.state_pressed}, digit8PressedDrawable);
            sld8.addState(new int[]{android.R.attr.state_focused}, digit8PressedDrawable);
            sld8.addState(new int[]{}, digit8Drawable);
            digit8Button.setBackgroundDrawable(sld8);

            StateListDrawable sld9 = new StateListDrawable();
            sld9.addState(new int[]{android.R.attr.state_pressed}, digit9PressedDrawable);
            sld9.addState(new int[]{android.R.attr.state_focused}, digit9PressedDrawable);
            sld9.addState(new int[]{}, digit9Drawable);
            digit9Button.setBackgroundDrawable(sld9);

            StateListDrawable sld0 = new StateListDrawable();
            sld0.addState(new int[]{android.R.attr.state_pressed}, digit0PressedDrawable);
            sld0.addState(new int[]{android.R.attr.state_focused}, digit0PressedDrawable);
            sld0.addState(new int[]{}, digit0Drawable);
            digit0Button.setBackgroundDrawable(sld0);

            // The clear key gets the same pressed, focused and default layering as the digit keys.
            StateListDrawable sldclear = new StateListDrawable();
            sldclear.addState(new int[]{android.R.attr.state_pressed}, clearPressedDrawable);
            sldclear.addState(new int[]{android.R.attr.state_focused}, clearPressedDrawable);
            sldclear.addState(new int[]{}, clearDrawable);
            clearButton.setBackgroundDrawable(sldclear);


        }


    }
    /**
     * With the built-in theme, a stored "digit_bg" replaces the bundled applock_0 and is looked up
     * a second time to apply it. With a custom theme, the stored drawable is applied as returned,
     * with no fallback to a bundled image.
     */
    public void applyBackground(){

        if(Settings2.getString(this.getApplicationContext(),"theme_type").equals(this.getPackageName())) {

            if(Settings2.getDrawable(this.getApplicationContext(), "digit_bg") == null) {

                passcodeLayout.setBackgroundResource(R.drawable.applock_0);
            } else {
                passcodeLayout.setBackgroundDrawable(Settings2.getDrawable(this.getApplicationContext(), "digit_bg"));
            }
        } else {
            passcodeLayout.setBackgroundDrawable(Settings2.getDrawable(this.getApplicationContext(), "digit_bg"));}
    }

    /**
     * Every digit listener follows the same steps: release the previous click sound, play a new
     * one only when "param_valid_sound" is 1, then append its digit while fewer than four are
     * entered. Example: with "123" entered, pressing 4 gives "1234" and updateDots checks the PIN;
     * at length 4 a further press adds nothing.
     */
    private void setClickListeners() {

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPasswordDialog();
            }
        });
        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        digit1Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Releasing before creating keeps at most one click MediaPlayer alive across
                // presses.
                if (clickSound != null) {
                    clickSound.release();
                }

                if (Settings2.getInt(NewActivity1.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(NewActivity1.this,
                            R.raw.click);
                    NewActivity1.this.clickSound.start();
                }
                // The <= 3 test caps the PIN at four digits, since appending happens only at
                // lengths 0 to 3.
                if (enteredPin.length() <= 3) {
                    enteredPin += "1";
                    updateDots(enteredPin);
                }
            }
        });

        digit2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickSound != null) {
                    clickSound.release();
                }

                if (Settings2.getInt(NewActivity1.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(NewActivity1.this,
                            R.raw.click);
                    NewActivity1.this.clickSound.start();
                }
                if (enteredPin.length() <= 3) {
                    enteredPin += "2";
                    updateDots(enteredPin);
                }
            }
        });
        digit3Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (clickSound != null) {
                    clickSound.release();
                }

                if (Settings2.getInt(NewActivity1.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(NewActivity1.this,
                            R.raw.click);
                    NewActivity1.this.clickSound.start();
                }
                if (enteredPin.length() <= 3) {
                    enteredPin += "3";
                    updateDots(enteredPin);
                }
            }
        });
        digit4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickSound != null) {
                    clickSound.release();
                }

                if (Settings2.getInt(NewActivity1.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(NewActivity1.this,
                            R.raw.click);
                    NewActivity1.this.clickSound.start();
                }
                if (enteredPin.length() <= 3) {
                    enteredPin += "4";
                    updateDots(enteredPin);
                }
            }
        });
        digit5Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (clickSound != null) {
                    clickSound.release();
                }

                if (Settings2.getInt(NewActivity1.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(NewActivity1.this,
                            R.raw.click);
                    NewActivity1.this.clickSound.start();
                }
                if (enteredPin.length() <= 3) {
                    enteredPin += "5";
                    updateDots(enteredPin);
                }
            }
        });
        digit6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickSound != null) {
                    clickSound.release();
                }

                if (Settings2.getInt(NewActivity1.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(NewActivity1.this,
                            R.raw.click);
                    NewActivity1.this.clickSound.start();
                }
                if (enteredPin.length() <= 3) {
                    enteredPin += "6";
                    updateDots(enteredPin);
                }
            }
        });
        digit7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickSound != null) {
                    clickSound.release();
                }

                if (Settings2.getInt(NewActivity1.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(NewActivity1.this,
                            R.raw.click);
                    NewActivity1.this.clickSound.start();
                }
                if (enteredPin.length() <= 3) {
                    enteredPin += "7";
                    updateDots(enteredPin);
                }
            }
        });
        digit8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickSound != null) {
                    clickSound.release();
                }

                if (Settings2.getInt(NewActivity1.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(NewActivity1.this,
                            R.raw.click);
                    NewActivity1.this.clickSound.start();
                }
                if (enteredPin.length() <= 3) {
                    enteredPin += "8";
                    updateDots(enteredPin);
                }
            }
        });
        digit9Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (clickSound != null) {
                    clickSound.release();
                }

                if (Settings2.getInt(NewActivity1.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(NewActivity1.this,
                            R.raw.click);
                    NewActivity1.this.clickSound.start();
                }
                if (enteredPin.length() <= 3) {
                    enteredPin += "9";
                    updateDots(enteredPin);
                }
            }
        });
        digit0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickSound != null) {
                    clickSound.release();
                }

                if (Settings2.getInt(NewActivity1.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(NewActivity1.this,
                            R.raw.click);
                    NewActivity1.this.clickSound.start();
                }
                if (enteredPin.length() <= 3) {
                    enteredPin += "0";
                    updateDots(enteredPin);
                }
            }
        });
        // Clear plays the same sound but never appends; deleteLastDigit removes one digit from the
        // current enteredPin.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickSound != null) {
                    clickSound.release();
                }

                if (Settings2.getInt(NewActivity1.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(NewActivity1.this,
                            R.raw.click);
                    NewActivity1.this.clickSound.start();
                }
                deleteLastDigit(enteredPin);
            }


        });


    }

    /**
     * Drops the last character of the given string, stores the rest in enteredPin and redraws the
     * dots; for example "472" becomes "47" and two dots stay filled. An empty string is left
     * unchanged, and only lengths one to four are handled, which is all the digit guard allows.
     */
    private void deleteLastDigit(String string) {

        Log.e("clear", "" + string.length());

        if (string.length() != 0) {
            if (string.length() == 1) {
                enteredPin = string.substring(0, string.length() - 1);
                updateDots(enteredPin);
            }
            else if (string.length() == 2) {
                enteredPin = string.substring(0, string.length() - 1);
                updateDots(enteredPin);
            }
            else if (string.length() == 3) {
                enteredPin = string.substring(0, string.length() - 1);
                updateDots(enteredPin);
            }
            else if (string.length() == 4) {
                enteredPin = string.substring(0, string.length() - 1);
                updateDots(enteredPin);
            }

        }
    }



    /**
     * Fills one dot per entered character, left to right, from the cached bitmaps, and goes on to
     * judge the PIN only at length four. Lengths 0 to 3 each match just their own if block and
     * then return at the length != 4 test. Each catch resets enteredPin to empty and redraws.
     */
    private void updateDots(String string) {
        Log.i("String Lenght", "" + string.length());

        if (string.length() == 0) {
            try {
                dot1Image.setImageBitmap(this.openDotBitmap);
                dot2Image.setImageBitmap(this.openDotBitmap);
                dot3Image.setImageBitmap(this.openDotBitmap);
                dot4Image.setImageBitmap(this.openDotBitmap);
            } catch (Exception e) {
                enteredPin = "";
                updateDots(enteredPin);
            }
        }
        if (string.length() == 1) {
            try {
                dot1Image.setImageBitmap(this.feelDotBitmap);
                dot2Image.setImageBitmap(this.openDotBitmap);
                dot3Image.setImageBitmap(this.openDotBitmap);
                dot4Image.setImageBitmap(this.openDotBitmap);
            } catch (Exception e) {
                enteredPin = "";
                updateDots(enteredPin);
            }
        }
        if (string.length() == 2) {
            try {
                dot1Image.setImageBitmap(this.feelDotBitmap);
                dot2Image.setImageBitmap(this.feelDotBitmap);
                dot3Image.setImageBitmap(this.openDotBitmap);
                dot4Image.setImageBitmap(this.openDotBitmap);
            } catch (Exception e) {
                enteredPin = "";
                updateDots(enteredPin);
            }
        }
        if (string.length() == 3) {
            try {
                dot1Image.setImageBitmap(this.feelDotBitmap);
                dot2Image.setImageBitmap(this.feelDotBitmap);
                dot3Image.setImageBitmap(this.feelDotBitmap);
                dot4Image.setImageBitmap(this.openDotBitmap);
            } catch (Exception e) {
                enteredPin = "";
                updateDots(enteredPin);
            }
        }
        // With fewer than four digits nothing more happens; the PIN is judged only once all four
        // dots are filled.
        if (string.length() != 4) {
            return;
        }
        try {
            dot1Image.setImageBitmap(this.feelDotBitmap);
            dot2Image.setImageBitmap(this.feelDotBitmap);
            dot3Image.setImageBitmap(this.feelDotBitmap);
            dot4Image.setImageBitmap(this.feelDotBitmap);
        } catch (Exception e) {
            enteredPin = "";
            updateDots(enteredPin);
        }
        // Compared with the stored "pin" ignoring case; for a PIN made only of digits this behaves
        // as an exact match.
        if (!enteredPin.equalsIgnoreCase(Settings2.getString(this, "pin"))) {
            try {
                // The shake plays on both the app icon and shakelayout to show the entry was
                // wrong.
                Animation shake = AnimationUtils.loadAnimation(this, tools.kart.applock.R.anim.shake);
                dot0Image.startAnimation(shake);
                findViewById(
                        tools.kart.applock.R.id.shakelayout).startAnimation(shake);
                // getSetting returns "0" for a missing key, so vibration runs only when "Vibrate"
                // was saved as "Yes" in any letter case.
                String vibrate = getSetting("Vibrate");
                if (vibrate.equalsIgnoreCase("Yes")) {
                    Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService
                            (Context
                            .VIBRATOR_SERVICE);
                    vibrator.vibrate(200);
                }

                // Clearing the entry here means the user starts over with empty dots right after a
                // miss.
                enteredPin = "";
                updateDots(enteredPin);
                // The counter reaches 1 on the first miss, so the capture branch runs, and the
                // counter goes back to 0, on every wrong PIN.
                wrongAttempts += 1;
                if (wrongAttempts >= 1) {
                    wrongAttempts = 0;
                    if (this.intruderCapturer != null) {
                        this.intruderCapturer.capturePicture(this.lockedPackageName);
                    }
                }
                return;
            } catch (Exception e) {
                enteredPin = "";
                updateDots(enteredPin);
                return;
            }
        }
        // Correct PIN: the from_app route opens MainActivity with request code 58 and leaves
        // finishing to onActivityResult; on API level 22 exactly, the unlock is recorded through
        // AdvancePrefs; on any other level, "Lock" is saved as "True".
        if (fromApp) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivityForResult(intent, 58);
        } else if (Build.VERSION.SDK_INT == 22) {
            AdvancePrefs preference = new AdvancePrefs(getApplicationContext());
            preference.setUnlockFlag(true);
            setResult(RESULT_OK);
            finish();
        } else {
            // unlockedFlag is set before finish so the onStop that follows keeps "Lock" at "True"
            // instead of writing "False".
            saveSetting("Lock", "True");
            unlockedFlag = true;
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // The first press only shows a toast; from the second press on, each press opens the home
        // screen, because backPressCount is never lowered.
        this.backPressCount += 1;
        if (this.backPressCount >= 2) {
            // Launches the home screen. The lock activity stays under it and is not finished.
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            return;
        }
        Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
    }


    /**
     * Current click player, replaced on every key press and released in onDestroy; it stays null
     * until the first sound plays.
     */
    MediaPlayer clickSound;


    /**
     * Writes one string to the private "pref" file with commit, which writes synchronously, so the
     * value is stored before the activity goes on to finish.
     */
    private void saveSetting(String prefKey, String prefValue) {
        SharedPreferences preferences = getSharedPreferences(
                "pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(prefKey, prefValue);
        editor.commit();
    }

    /**
     * Reads a string from the same "pref" file, returning "0" when the key is missing.
     */
    private String getSetting(String prefName) {
        SharedPreferences preferences = getSharedPreferences(
                "pref", MODE_PRIVATE);
        String prefValue = preferences.getString(prefName, "0");
        return prefValue;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.e("onpause", "true");
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Each time the screen becomes visible it starts out locked; only a correct PIN on the
        // plain route sets the flag again.
        super.onStart();
        unlockedFlag = false;
    }

    @Override
    protected void onStop() {
        // Leaving the screen by any other path stores "Lock" as "False". That includes going home
        // with Back, the API 22 route and the from_app route, since none of them sets
        // unlockedFlag.
        super.onStop();
        if (!unlockedFlag) {
            saveSetting("Lock", "False");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the last click player; earlier ones were released as each new press replaced them.
        if (clickSound != null) {
            clickSound.release();
        }
    }

    /* Popup Menu */
    private void showPopupMenu(View v) {
        // The popup is styled with YourActionBarWidget through a ContextThemeWrapper over the
        // application context, and is anchored to the tapped view.
        android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(
                new ContextThemeWrapper(getApplicationContext(),
                        tools.kart.applock.R.style.YourActionBarWidget),
                v);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(tools.kart.applock.R.menu.menu_popup, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only menu_keyword is handled, and it opens the security-question dialog;
                // returning false for other items leaves them to default handling.
                switch (item.getItemId()) {
                    case tools.kart.applock.R.id.menu_keyword:
                        showForgotPasswordDialog();
                        return true;
                    default:
                        return false;

                }
            }
        });
        popupMenu.show();
    }

    /* End Popup Menu*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever child activity returns, with whatever request code or result, this screen
        // finishes with RESULT_OK. Both the MainActivity route (code 58) and the security-answer
        // route into FirstActivity (code 1) end here.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onactivity result", "true");
        setResult(RESULT_OK);
        finish();

    }


    /**
     * Shows the stored "security_question" with an answer field in a dialog that cannot be
     * cancelled. The typed answer must equal "security_answer" exactly, case included, unlike the
     * PIN check. A match opens FirstActivity with "from_main" set, and its return finishes this
     * screen through onActivityResult.
     */
    public void showForgotPasswordDialog() {
        LayoutInflater li = LayoutInflater.from(NewActivity1.this);
        // Inflated with a null parent because the dialog supplies its own container through
        // setView.
        View promptsView = li
                .inflate(tools.kart.applock.R.layout.edittext_forgotpassword_layout, null);

        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(NewActivity1.this);

        alertDialogBuilder.setView(promptsView);

        final EditText editAnswer = (EditText) promptsView.findViewById(tools.kart.applock.R
                .id.editAnswer);
        TextView textQuestion = (TextView) promptsView.findViewById(tools.kart.applock.R.id
                .textQuestion);
        textQuestion.setText(Settings2.getString(getApplicationContext(), "security_question"));
        // The font is loaded from assets each time the dialog opens and applies only to the
        // question text.
        Typeface myfont = Typeface.createFromAsset(getAssets(), "helvetica_normal.ttf");
        textQuestion.setTypeface(myfont);
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Buttons added with setPositiveButton close the dialog after the
                                // listener returns, so after a wrong answer the toast appears with
                                // the dialog already gone and the user must open it again.
                                if (editAnswer.getText().toString().equals(Settings2.getString(NewActivity1.this.getApplicationContext(), "security_answer"))) {
                                    Intent intent = new Intent(
                                            NewActivity1.this.getBaseContext(),
                                            FirstActivity.class);
                                    intent.putExtra("from_main", true);
                                    startActivityForResult(intent, 1);
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "Answer miss matched...",
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        }

                )
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Because setCancelable(false) blocks Back and taps outside the
                                // dialog, this button is the only way to leave without answering.
                                dialog.cancel();
                            }
                        }

                );

        // create alert dialog
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }
}
