/*
 * Shows a comments widget inside a WebView: onCreate reads the fb.html asset template, fills in
 * the page URL and the screen width, and loads it with the page's scheme and host as base URL. The
 * nested CommentsWebViewClient keeps the vendor and Facebook hosts inside the view and hands other
 * links to external apps. After the login-widget and close-popup pages finish it loads the first
 * "reload" query value, which splitQuery and getRedirectURL extract. The toolbar's up button
 * closes the screen.
 */
package com.zalverel.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ml.MassisPost.R;
import com.zalverel.tools.Crashlytics;
import com.zalverel.utils.ToolbarUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FacebookCommentsActivity extends BaseFragmentActivity {

	/**
	 * Intent extra key for the page URL; it must parse as a URL, or the catch in onCreate logs the
	 * error and nothing is loaded.
	 */
	public static String EXTRA_URL = "EXTRA_URL";

	private WebView mWebView;

	/**
	 * Popup child view; shouldOverrideUrlLoading hides it and detaches it from mWebView when the
	 * vendor host loads.
	 */
	private WebView childView = null;

	/**
	 * Reads the stream as UTF-8 in 2048-character chunks until read returns -1; the finally block
	 * closes the input stream even when a read throws.
	 */
	private static String convertStreamToString(InputStream is) throws IOException {
		Writer writer = new StringWriter();

		char[] buffer = new char[2048];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		return writer.toString();
	}

	public class CommentsWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps navigation inside this WebView, true means it was handled
			// here. The vendor host also removes any popup child view first. A link without a host
			// (mail, app schemes) opens externally.
			Uri uri = Uri.parse(url);
			String host = uri.getHost();

			if ("www.app-vendor.example".equals(host)) {
				if (childView != null) {
					childView.setVisibility(View.GONE);
					mWebView.removeView(childView);
					childView = null;
				}
				return false;
			}
			if ("m.facebook.com".equals(host) || "www.facebook.com".equals(host)) {
				return false;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No installed app handles the link: it is left unopened.
			}
			return true;
		}

		private Map<String, List<String>> splitQuery(URL url) throws UnsupportedEncodingException {
			// A LinkedHashMap keeps keys in query order and each key collects all of its values,
			// so "a=1&a=2&b" gives a to [1, 2] and b to [null].
			final Map<String, List<String>> query_pairs = new LinkedHashMap<String, List<String>>();
			if (url.getQuery() == null) {
				return query_pairs;
			}
			final String[] pairs = url.getQuery().split("&");
			for (String pair : pairs) {
				int idx = pair.indexOf("=");
				// A pair without "=" or starting with "=" is used whole and undecoded as the key,
				// so "=x" becomes key "=x" with a null value.
				String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
				if (!query_pairs.containsKey(key)) {
					query_pairs.put(key, new LinkedList<String>());
				}
				// A pair ending right after "=", such as "k=", gets a null value.
				String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8")
						: null;
				query_pairs.get(key).add(value);
			}
			return query_pairs;
		}

		/**
		 * Returns the reload parameter at the given index, or "" when the URL can't be parsed or
		 * decoded or has no reload parameter.
		 */
		private String getRedirectURL(String url, int index) {
			URL u;
			try {
				u = new URL(url);
				Map<String, List<String>> map = splitQuery(u);
				List<String> reloadList = map.get("reload");
				// Both callers pass index 0, so the first reload value is used.
				return reloadList == null ? "" : reloadList.get(index);

			} catch (MalformedURLException | UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return "";
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Once the logged-in widget page finishes, the same view moves on to the URL in its
			// reload parameter.
			if (url.startsWith("https://www.facebook.com/connect/connect_to_external_page_widget_loggedin.php")) {
				view.loadUrl(getRedirectURL(url, 0));
			} else if (url.startsWith("https://www.facebook.com/plugins/close_popup.php")) {
				String redirectUrl = getRedirectURL(url, 0);
				// Popup views are removed first so the main view shows the redirect target.
				mWebView.removeAllViews();
				mWebView.loadUrl(redirectUrl);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_web_comments);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		Intent intent = getIntent();
		String url = intent.getStringExtra(EXTRA_URL);

		// The display width in pixels is what the template receives in place of its width token.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		mWebView = findViewById(R.id.txt_descr_art);
		mWebView.setWebViewClient(new CommentsWebViewClient());

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setDomStorageEnabled(true);

		try {

			InputStream stream = getResources().getAssets().open("fb.html");
			String fbHtml = convertStreamToString(stream);
			// replace swaps every "xxxx" token for the page URL and replaceAll swaps every "XXXX"
			// for the width.
			fbHtml = fbHtml.replace("xxxx", url);
			fbHtml = fbHtml.replaceAll("XXXX", width + "");
			URL urlObj = new URL(url);
			mWebView.loadDataWithBaseURL(urlObj.getProtocol() + "://" + urlObj.getHost(), fbHtml, "text/html", null, null);
		} catch (Exception e) {
			// A missing asset, an absent or unparsable URL, or a read failure all end here,
			// leaving an empty WebView.
			Crashlytics.logException(e);
			e.printStackTrace();
		}

		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar !=null) {
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setDisplayShowTitleEnabled(false);
		}
		ToolbarUtils.setBackgroundColor(this, toolbar);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home: {
				finish();
				return true;
			}
		}

		// Every item is reported as handled; only home has an effect.
		return true;
	}
}
