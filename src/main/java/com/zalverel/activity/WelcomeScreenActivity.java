package com.zalverel.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ml.MassisPost.R;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SdkInitializer;

/**
 * Shows the configured welcome page ("welcome_screen_url" extra) until the user confirms it.
 * Confirming is remembered, starts the SDKs that wait for it and returns RESULT_OK to the splash
 * screen; leaving without confirming closes the app.
 */
public class WelcomeScreenActivity extends BaseFragmentActivity {

    public static final String EXTRA_WELCOME_SCREEN_URL = "welcome_screen_url";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_screen_activity);

        webView = findViewById(R.id.welcome_screen_activity_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(EXTRA_WELCOME_SCREEN_URL);
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }

        findViewById(R.id.welcome_screen_activity_confirm).setOnClickListener(v -> confirm());
    }

    private void confirm() {
        MySharedPreferences preferences = new MySharedPreferences(getApplicationContext());
        preferences.setPreferenceWelcomeScreenPressed();
        SdkInitializer.init(getApplicationContext(), preferences.getPreferencesPush());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishAffinity();
        }
    }
}
