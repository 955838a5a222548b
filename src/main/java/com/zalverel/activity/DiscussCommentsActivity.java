/*
 * Builds a toolbar screen around a WebView that opens the URL passed in EXTRA_URL. It enables
 * JavaScript, DOM storage, script-opened windows and third-party cookies. The first request
 * carries AuthorizeFunctions' HTTP headers. A progress view is shown for that load and hidden when
 * a page finishes. The Back key walks back through the WebView's history before closing the
 * screen, while the toolbar's up arrow closes it at once.
 */
package com.zalverel.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ml.MassisPost.R;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.utils.LinkUtil;
import com.zalverel.utils.ToolbarUtils;

/**
 * Disqus comments page of a post (EXTRA_URL). Disqus pages, including its login, stay in the
 * WebView; any other link opens in the browser.
 */
public class DiscussCommentsActivity extends BaseFragmentActivity {

	public static String EXTRA_URL = "EXTRA_URL";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_web_comments);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setDisplayShowTitleEnabled(false);
		}
		ToolbarUtils.setTitle(toolbar, R.string.title_comments);
		ToolbarUtils.setBackgroundColor(this, toolbar);

		String url = getIntent().getStringExtra(EXTRA_URL);
		// The host is taken once from the starting URL, so links on that same host stay in the
		// WebView; with no URL it is null, and host.equals(null) never matches.
		final String pageHost = url != null ? Uri.parse(url).getHost() : null;
		webView = findViewById(R.id.txt_descr_art);
		final View progress = findViewById(R.id.progress_for_component);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Lets the WebView keep cookies set by hosts other than the page's own, such as those of
		// frames embedded in the page.
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				String host = Uri.parse(link).getHost();
				if (host == null || host.equals(pageHost)
						|| host.endsWith("disqus.com") || host.endsWith("disq.us")) {
					// Returning false lets the WebView load the link itself.
					return false;
				}
				LinkUtil.openInBrowser(DiscussCommentsActivity.this, link);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String link) {
				// Runs after every page, but the progress view is only made visible before the
				// first load, so later navigations show no progress.
				progress.setVisibility(View.GONE);
			}
		});
		if (url != null) {
			progress.setVisibility(View.VISIBLE);
			// The extra headers go only with this request; links followed inside the WebView are
			// loaded without them.
			webView.loadUrl(url, AuthorizeFunctions.getHttpHeaders());
		}
	}

	@Override
	public void onBackPressed() {
		// Without this history step, Back would close the screen even after the user has moved to
		// the login or other comment pages.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
