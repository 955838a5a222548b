/*
 * Runs a username/password login screen. onCreate styles the fields, spinner and link texts from
 * LoginSettings and wires the login button, which starts an AuthAsyncTask against the auth URL. On
 * success, the response cookies are written to the WebView CookieManager for the root URL. When
 * callbacks for all of them have arrived, the token becomes the authorization header, loaded pages
 * are refreshed and the activity closes with a positive result. On failure the message is shown
 * and the button is re-enabled.
 */
package com.zalverel.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ml.MassisPost.R;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.LoginSettings;
import com.zalverel.tasks.AuthAsyncTask;
import com.zalverel.tasks.AuthTaskResultCallback;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.utils.LinkUtil;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseLoginActivity {

	/**
	 * Collects one result per setCookie callback. Its size, not the true or false values, decides
	 * when authorize runs.
	 */
	private final List<Boolean> cookiesSuccess = new ArrayList<>();
	private EditText loginField;
	private EditText passwordField;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.login_classic).setVisibility(View.VISIBLE);
		loginField = findViewById(R.id.login);
		passwordField = findViewById(R.id.password);
		progressBar = findViewById(R.id.loginProgressBar);
		// An incoming "message" extra is shown as an error; otherwise the button is put in its
		// idle state.
		if (getIntent().hasExtra("message"))
			showErrorMessage(getIntent().getStringExtra("message"));
		else
			disableLoginButton(false);

		// mutate() keeps the color filter from changing the drawable shared by other views that
		// load the same resource.
		Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
		drawable.setColorFilter(Utils.safeParseColor(LoginSettings.instance().spinnerColor, Color.WHITE),
				PorterDuff.Mode.SRC_IN);
		progressBar.setProgressDrawable(drawable);

		// An 8dp radius is converted to pixels and repeated eight times, as x and y radii for the
		// four corners. Both fields share this one drawable.
		float rad = Utils.pxFromDp(getApplicationContext(), 8);
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadii(new float[] { rad, rad, rad, rad, rad, rad, rad, rad });
		gd.setColor(getResources().getColor(R.color.white));
		if (LoginSettings.instance().inputBorderEnabled)
			gd.setStroke(3, Utils.safeParseColor(LoginSettings.instance().inputBorderColor, Color.WHITE));
		
		loginField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Enter or the IME Done action only drops focus. Returning false lets the default
				// editor handling continue.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
					loginField.clearFocus();
				}
				return false;
			}
		});
		loginField.setBackground(gd);
		loginField.clearFocus();

		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
					passwordField.clearFocus();
					loginField.clearFocus();
					Utils.hideSoftKeyboard(getCurrentFocus());
				}
				return false;
			}
		});
		passwordField.setBackground(gd);
		passwordField.clearFocus();
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(getCurrentFocus());
				// The error shows only when both fields have at most one character. For example,
				// login "ab" with an empty password still calls login().
				if(loginField.getText().length() <= 1 && passwordField.getText().length() <= 1)
					showErrorMessage("Please fill out Username and Password fields");
				else
					login();
			}
		});

		TextView forgottenPasswordText = findViewById(R.id.forgotten_password_text);
		forgottenPasswordText.setText(LoginSettings.instance().forgottenPasswordText);
		forgottenPasswordText.setTextColor(Utils.safeParseColor(LoginSettings.instance().linksColor, Color.BLACK));

		TextView termsText = findViewById(R.id.terms_text);
		termsText.setText(LoginSettings.instance().termsText);
		termsText.setTextColor(Utils.safeParseColor(LoginSettings.instance().linksColor, Color.BLACK));

		TextView regText = findViewById(R.id.registration_text);
		// %1$2s and %2$2s pad each value to at least two characters; the registration text is
		// bolded through HTML.
		regText.setText(Html.fromHtml(String.format("%1$2s <b>%2$2s</b>", LoginSettings.instance().registrationIntro, LoginSettings.instance().registrationText)));
		regText.setTextColor(Utils.safeParseColor(LoginSettings.instance().linksColor, Color.BLACK));

	}

	private void login() {
		String login = loginField.getText().toString();
		String password = passwordField.getText().toString();
		AuthTaskResultCallback callback = new AuthTaskResultCallback() {
			@Override
			public void onAuthSuccessful(final AuthAsyncTask.ServerResponse response) {
				String rootUrl = AppResources.getString(R.string.root_url);
				// Without cookies no callback would fire, so authorize at once.
				if (response.cookies == null || response.cookies.isEmpty()) {
					authorize(response.token);
					return;
				}
				for(String cookie : response.cookies){
					// setCookie reports asynchronously whether each cookie was stored.
					CookieManager.getInstance().setCookie(rootUrl, cookie, new ValueCallback<Boolean>() {
						@Override
						public void onReceiveValue(Boolean value) {
							cookiesSuccess.add(value);
							// Authorize once every cookie has been stored
							if (cookiesSuccess.size() == response.cookies.size()) {
								authorize(response.token);
							}
						}
					});
				}
			}

			@Override
			public void onAuthFailed(String message) {
				showErrorMessage(message);
				disableLoginButton(false);
			}
		};

		new AuthAsyncTask(login, password, callback).execute(SettingsUtils.getAuthUrl());
		// The button is disabled after the task starts; only onAuthFailed re-enables it.
		disableLoginButton(true);
	}

	private void authorize(String token) {
		AuthorizeFunctions.setAuthorizationHeader(token);
		CommonFunctions.updatingLoadedPages();
		closeWithPositiveResult(true);
	}

	/**
	 * busy=true replaces the button label with the spinner and disables the button. busy=false
	 * restores the LoginSettings label. Both cases clear focus and hide the keyboard.
	 */
	private void disableLoginButton(boolean busy) {
		if (busy) {
			loginButton.setText("");
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
			progressBar.invalidate();
			loginButton.setEnabled(false);
		} else {
			loginButton.setText(LoginSettings.instance().buttonText);
			progressBar.setVisibility(View.GONE);
			loginButton.setEnabled(true);
		}
		loginField.clearFocus();
		passwordField.clearFocus();
		Utils.hideSoftKeyboard(getCurrentFocus());
	}

	public void showForgotPassword(View view){
		String title = LoginSettings.instance().forgottenPasswordText;
		String url = LoginSettings.instance().forgottenPasswordUrl;
		// Internal URIs open in the native browser with the link title; all other URLs open in a
		// Custom Tab.
		if ( LinkUtil.isInternalUri(url)){
			LinkUtil.openInNativeBrowser(BaseApplication.getContext(), url, title);
		}else {
			LinkUtil.openInCustomTab(getApplicationContext(), url);
		}
	}
}
