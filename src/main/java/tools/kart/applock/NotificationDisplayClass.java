/*
 * Shows a grid of promoted themes read from a bundled JSON file. Tapping a tile opens that app's
 * store page, and tapping the background image closes the screen. MainActivity opens this screen
 * when it is launched with extras.
 */
package tools.kart.applock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.cytenia.adapter.ThemeAdapter;
import com.cytenia.model.AppList;
import com.cytenia.utils.SettingsHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;

public class NotificationDisplayClass extends Activity {
    AppList themeData;
    com.cytenia.utils.ThemeHelper themeHelper;
    ImageView backgroundImage;
    SettingsHelper settingsHelper;
    ThemeAdapter themeAdapter;
    GridView themeGrid;
    Boolean themeEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificationdisplay);
        setupViews();
    }

    public void setupViews() {
        this.settingsHelper = new SettingsHelper(this);
        this.themeHelper = new com.cytenia.utils.ThemeHelper(this);
        this.themeEnabled = this.themeHelper.isThemeEnabled();
        this.themeGrid = (GridView) findViewById(R.id.themegrid);
        this.backgroundImage = (ImageView) findViewById(R.id.imgback);
        this.themeAdapter = new ThemeAdapter(this);
        this.themeGrid.setAdapter(this.themeAdapter);
        // The promoted themes ship with the app as assets/themes.json.
        try {
            // Gson maps the JSON onto AppList, and its apps list feeds the adapter. If the asset
            // cannot be opened, setThemes is skipped and themeData stays null.
            this.themeData = new Gson().fromJson(new InputStreamReader(getAssets().open("themes.json")), AppList.class);
            this.themeAdapter.setThemes(this.themeData.apps);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // The grid position indexes the same apps list that was given to the adapter. That
                // entry's packageName completes the store URL.
                final String link = NotificationDisplayClass.this.themeData.apps.get(i).packageName;
                NotificationDisplayClass.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + link)));
            }
        });
        this.backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationDisplayClass.this.finish();
            }
        });
    }
}
