/*
 * Abstract base for the login screen: onCreate inflates the layout, reads the can-back flag from
 * the intent and styles the status bar, background, logo, optional close button, intro text and
 * login button from the LoginSettings singleton. showTerms and showRegistration take a View and
 * open links or start child activities; showRegistration starts them with request code 503.
 * onActivityResult turns an OK result for request 503 or 500 into a successful close. Every exit
 * goes through closeWithPositiveResult, which returns a "status" extra of "OK" or "CANCELED",
 * except a back press without the can-back flag, which ends the whole task and the process.
 */
package com.zalverel.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ml.MassisPost.R;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.type.LoginType;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.PianoClient;
import com.zalverel.utils.LinkUtil;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;

public abstract class BaseLoginActivity extends AppCompatActivity {
    /**
     * Intent extra key for a boolean; only when it is present and true does the screen show a
     * close button and let back return a canceled result instead of exiting the app.
     */
    public static String EXTRA_CAN_BACK = "CAN_BACK";
    /**
     * Package-private so code in the same package can reach whichever of the two button views
     * setupLoginButton picked.
     */
    Button loginButton;
    private boolean isCanBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // When the extra is absent the default false stays, so the screen cannot be dismissed
        // without logging in.
        if (getIntent().hasExtra(EXTRA_CAN_BACK)){
            isCanBack = getIntent().getBooleanExtra(EXTRA_CAN_BACK, false);
        }

        // The raw color string from settings is passed here, while setupBackgroundColor parses the
        // same string with a white fallback.
        ToolbarUtils.changeStatusBarColor(this, LoginSettings.instance().backgroundColor);
        setupBackgroundColor();
        setupLogo();

        if (isCanBack){
            setupCloseButton();
        }

        setupLoginInfoText();
        setupLoginButton();
    }
    @Override
    public void onBackPressed() {
        // With can-back the result is canceled; otherwise finishAffinity closes every activity in
        // the task and System.exit ends the process.
        if (isCanBack){
            closeWithPositiveResult(false);
        } else {
            finishAffinity();
            System.exit(0);
        }

        // Runs after either branch, replacing the default exit animation.
        overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the login screen open.
        switch (resultCode) {
            case RESULT_OK:
                // 503 is the request code showRegistration uses for both the subscription and the
                // paywall activity, so a successful purchase also counts as a successful login.
                if (requestCode == 503) {
                    closeWithPositiveResult(true);
                }
                if (requestCode == 500) {
                    closeWithPositiveResult(true);
                }
        }
    }
    private void setupBackgroundColor() {
        int backgroundColor = Utils.safeParseColor(LoginSettings.instance().backgroundColor, Color.WHITE);
        findViewById(R.id.login_form).setBackgroundColor(backgroundColor);
        // The navigation bar gets the same color so the screen reads as one surface.
        getWindow().setNavigationBarColor(backgroundColor);
    }

    private void setupLogo() {
        ImageView logo = findViewById(R.id.logo);

        Glide.with(this)
                .load(LoginSettings.instance().logoImage)
                .into(logo);
    }

    private void setupCloseButton() {
        ImageView closeBtn = findViewById(R.id.close_button);
        closeBtn.setVisibility(View.VISIBLE);
        Drawable closeIcon = AppResources.getDrawable(R.drawable.ic_close);
        // The icon is tinted white unless action bar text is dark, in which case it is gray;
        // SRC_IN keeps the icon's shape and replaces its color.
        if (!SettingsUtils.isActionBarTextDark()) {
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            closeIcon.setColorFilter(colorFilter);
        } else {
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            closeIcon.setColorFilter(colorFilter);
        }
        closeBtn.setImageDrawable(closeIcon);

        closeBtn.setOnClickListener(v -> closeWithPositiveResult(false));
    }

    private void setupLoginInfoText() {
        TextView infoText = findViewById(R.id.login_info);
        String infoStr = LoginSettings.instance().intro;
        // With an empty intro the view keeps the visibility it has in the layout.
        if (!infoStr.isEmpty()){
            infoText.setText(infoStr);
            infoText.setTextColor(Utils.safeParseColor(LoginSettings.instance().linksColor, Color.BLACK));
            infoText.setVisibility(View.VISIBLE);
        }
    }

    private void setupLoginButton() {
        // 8 dp in pixels; on a density of 2.0 this gives 16 px for every corner.
        float radius = Utils.pxFromDp(this, 8.0F);
        // Two different buttons exist in the layout; the Piano flag picks which one is styled and
        // held in loginButton.
        if (PianoClient.isEnabled()) {
            loginButton = findViewById(R.id.btn_oauth);
        } else {
            loginButton = findViewById(R.id.btn_sign_in);
        }
        loginButton.setText(LoginSettings.instance().buttonText);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Eight values are an x/y radius pair for each of the four corners, so all corners share
        // the same rounding.
        gradientDrawable.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });

        gradientDrawable.setColor(Utils.safeParseColor(LoginSettings.instance().submitButtonBackgroundColor, Color.WHITE));

        // The page background color and the rounded fill are both passed to
        // Utils.getBackgroundDrawable, which builds the final button background.
        loginButton.setBackground(
                Utils.getBackgroundDrawable(Utils.safeParseColor(LoginSettings.instance().backgroundColor, Color.WHITE),
                gradientDrawable)
        );

        loginButton.setTextColor(Utils.safeParseColor(LoginSettings.instance().submitButtonTextColor, Color.WHITE));

    }

    /**
     * An empty terms URL makes the call do nothing; internal URIs open in the in-app browser with
     * the terms text, all others in a custom tab.
     */
    public void showTerms(View v) {
        final String text = LoginSettings.instance().termsText;
        String url = LoginSettings.instance().termsUrl;
        if (!url.isEmpty()) {
            if(LinkUtil.isInternalUri(url)){
                LinkUtil.openInNativeBrowser(BaseApplication.getContext(), url, text);
            }else{
                LinkUtil.openInCustomTab(getApplicationContext(), url);
            }
        }
    }

    void closeWithPositiveResult(boolean isSuccessAuth) {
        Intent intent = new Intent();
        // Only a successful login shows the toast; both branches attach a "status" extra so the
        // caller can tell the outcome from the intent alone.
        if(isSuccessAuth){
            Toast.makeText(getBaseContext(), R.string.success_logged_in, Toast.LENGTH_LONG).show();

            intent.putExtra("status", "OK");
            setResult(RESULT_OK, intent);
        } else {
            intent.putExtra("status","CANCELED");
            setResult(RESULT_CANCELED,intent);
        }
        finish();
        // Zero animations make the screen disappear without a transition.
        overridePendingTransition(0, 0);
    }

    public void showRegistration(View v) {

        // The tap is tracked before the branch, so it is recorded whichever screen then opens.
        EventsTracker.getTracker().trackSubscribeClickAction("subscription_button");

        LoginType type = LoginSettings.instance().type;
        boolean isRegistrationUrlExist = !LoginSettings.instance().registrationUrl.isEmpty();

        // The OAuth subscription type wins even when a registration URL is configured; the next
        // branch covers the LOGIN type or any non-empty registration URL.
        if (type == LoginType.OAUTH_SUBSCRIPTION) {
            //oauth subscription: open native subscription
            Intent subscriptionIntent = new Intent(this, SubscriptionActivity.class);
            startActivityForResult(subscriptionIntent, 503);
        } else if (type == LoginType.LOGIN || isRegistrationUrlExist){
            //old login: if RegistrationUrl - open in browser

            String registrationUrl = LoginSettings.instance().registrationUrl;
            String text = LoginSettings.instance().registrationText;
            if(LinkUtil.isInternalUri(registrationUrl)){
                LinkUtil.openInNativeBrowser(BaseApplication.getContext(), registrationUrl, text);
            }else{
                LinkUtil.openInCustomTab(getApplicationContext(), registrationUrl);
            }
        } else {
            //payWall activity: register button click on login screen
            String url = SettingsUtils.getSubscriptionUrl();
            // The paywall is loaded with the subscription URL from settings and shares request
            // code 503, so its OK result also closes the login screen as a success.
            Intent subscriptionIntent = new Intent(this, PayWallActivity.class);
            subscriptionIntent.putExtra(PayWallActivity.URL_EXTRA, url);
            startActivityForResult(subscriptionIntent, 503);
        }

        // Applied in all three branches, including the ones that open a browser or custom tab.
        overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
    }

    void showErrorMessage(final String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(R.string.btn_ok, null);
        AlertDialog alertDialog = builder.create();
        // The dialog is built every time but shown only for a non-null, non-empty message.
        if (errorMessage != null && !errorMessage.isEmpty()) {
            alertDialog.show();
        }
    }
}
