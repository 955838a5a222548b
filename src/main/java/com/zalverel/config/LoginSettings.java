/*
 * Holds the login screen's settings, which Gson fills from the JSON and validateFields then
 * normalises. Every field is public and gets reassigned during validation. Callers should
 * therefore read the fields only after validateFields has run on the instance that Config holds.
 */
package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.LoginType;

/**
 * The start gate (login type) and the login screen's texts, links and colours (hex strings), read
 * from the config JSON's "login_settings" object. Without a type no login is asked for.
 */
public class LoginSettings extends ConfigBase {

    /**
     * Returns the loginSettings field of the object that Config.instance() gives. Every caller
     * reaches the same object through it, so a change to a public field here is visible
     * everywhere.
     */
    public static LoginSettings instance() {
        return Config.instance().loginSettings;
    }

    @SerializedName("type")
    public LoginType type;
    @SerializedName("background_color")
    public String backgroundColor;
    @SerializedName("button_text")
    public String buttonText;
    @SerializedName("forgotten_password_text")
    public String forgottenPasswordText;
    @SerializedName("forgotten_password_url")
    public String forgottenPasswordUrl;
    @SerializedName("input_border_color")
    public String inputBorderColor;
    /**
     * As a primitive it is false when the key is absent. For that reason validateFields leaves it
     * alone, since it can never be null.
     */
    @SerializedName("input_border_enabled")
    public boolean inputBorderEnabled;
    @SerializedName("intro")
    public String intro;
    @SerializedName("links_color")
    public String linksColor;
    @SerializedName("logo_image")
    public String logoImage;
    @SerializedName("registration_intro")
    public String registrationIntro;
    @SerializedName("registration_text")
    public String registrationText;
    @SerializedName("registration_url")
    public String registrationUrl;
    @SerializedName("spinner_color")
    public String spinnerColor;
    @SerializedName("submit_button_background_color")
    public String submitButtonBackgroundColor;
    @SerializedName("submit_button_text_color")
    public String submitButtonTextColor;
    @SerializedName("terms_text")
    public String termsText;
    @SerializedName("terms_url")
    public String termsUrl;

    /**
     * Reassigns each reference field from checkAndConfigure. Only type and backgroundColor pass an
     * explicit default; every other field uses the one-argument form.
     */
    @Override
    public void validateFields() {
        type = checkAndConfigure(type, LoginType.DISABLED);
        // Also parsed with Color.parseColor, which rejects an empty string.
        backgroundColor = checkAndConfigure(backgroundColor, "#FFFFFF");
        // The texts, URLs and remaining colours from here on get no default in this class.
        // Whatever the one-argument checkAndConfigure returns is what the login screen receives.
        buttonText = checkAndConfigure(buttonText);
        forgottenPasswordText = checkAndConfigure(forgottenPasswordText);
        forgottenPasswordUrl = checkAndConfigure(forgottenPasswordUrl);
        inputBorderColor = checkAndConfigure(inputBorderColor);
        intro = checkAndConfigure(intro);
        linksColor = checkAndConfigure(linksColor);
        logoImage = checkAndConfigure(logoImage);
        registrationIntro = checkAndConfigure(registrationIntro);
        registrationText = checkAndConfigure(registrationText);
        registrationUrl = checkAndConfigure(registrationUrl);
        spinnerColor = checkAndConfigure(spinnerColor);
        submitButtonBackgroundColor = checkAndConfigure(submitButtonBackgroundColor);
        submitButtonTextColor = checkAndConfigure(submitButtonTextColor);
        termsText = checkAndConfigure(termsText);
        termsUrl = checkAndConfigure(termsUrl);
    }
}
