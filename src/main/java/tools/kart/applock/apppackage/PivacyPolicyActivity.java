package tools.kart.applock.apppackage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tools.kart.applock.R;
import tools.kart.applock.apppackage.startup.AppConfig;

/**
 * Shows the privacy policy page that the splash service names (AppConfig.privacyLink).
 */
public class PivacyPolicyActivity extends AppCompatActivity
{
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        this.webView = (WebView) findViewById(R.id.webview);
        this.webView.setWebViewClient(new WebViewClient());
        this.webView.loadUrl(AppConfig.privacyLink);
    }
}
