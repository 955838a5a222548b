/*
 * A WebView subclass that setup configures with a ZalverelWebViewClient and fixed settings. Plain
 * URL loads also send authorization headers. HTML given to loadDataWithBaseURL is rewritten so its
 * html tag carries a text direction taken from Config. An optional touch listener follows each
 * gesture from down to up, and a tap or long press on an image hands the image URL to an
 * ImageClickListener, which opens or saves it. Call setup first, because several methods use the
 * client it stores.
 */
package com.zalverel.webview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalverel.config.Config;
import com.zalverel.config.PostSettings;
import com.zalverel.listener.ImageClickListener;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.utils.LinkUtil;

import java.util.Locale;
import java.util.Map;

public class MLWebView extends WebView {

    /**
     * Set only by setup. The forwarding setters skip their work while it is null, but
     * handleUrlLoad and the image tap path call it directly.
     */
    private ZalverelWebViewClient webViewClient;

    private ImageClickListener imageListener = null;

    /**
     * Time of the last finger-down in milliseconds, written by the touch listener. A value of 0
     * means no press is pending; it is reset to 0 after a long-press save.
     */
    private long lastDown = 0;
    private static final int LONG_PRESS_TO_SAVE_IMAGE_MILLIS = 1000;
    public boolean canHandleOwnLinks;
    private boolean isRtlCheckDisabled = false;

    public MLWebView(Context context) {
        super(context);
    }

    public MLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MLWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * A null client argument is replaced by a default client built for this view, so webViewClient
     * is never null after this method returns.
     */
    public void setup(Activity parent, ZalverelWebViewClient zalverelWebViewClient) {

        if(zalverelWebViewClient == null) {
            webViewClient = new ZalverelWebViewClient(parent,this,null,null,null);
        } else {
            webViewClient = zalverelWebViewClient;
        }
        this.setWebViewClient(webViewClient);

        WebSettings webSettings = getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setUseWideViewPort(false);


        // LOAD_NO_CACHE makes each load fetch from the network instead of reusing cached
        // responses.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);

        // The platform user agent is kept and the device language code is appended, so an English
        // locale ends the string with "Language/en".
        String lang = Locale.getDefault().getLanguage();
        getSettings().setUserAgentString(getSettings().getUserAgentString() + " Zalverel Language/" + lang);


    }

    public void setAllowOpenBrowserActivity(boolean allowOpenBrowserActivity) {
        if(webViewClient != null) {
            webViewClient.setAllowOpenBrowserActivity(allowOpenBrowserActivity);
        }
    }

    public void setIgnoreFirstUrl(boolean ignoreFirstUrl) {
        if(webViewClient != null) {
            webViewClient.setIgnoreFirstUrl(ignoreFirstUrl);
        }
    }

    @Override
    public void loadUrl(String url) {
    	// Plain loads always carry the headers from AuthorizeFunctions. The two-argument overload
    	// below sends only the headers the caller passes.
    	super.loadUrl(url, AuthorizeFunctions.getHttpHeaders());
    }
    
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
    	super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void setImageTouchListener(ImageClickListener listener) {
        imageListener = listener;
        this.setOnTouchListener(new OnTouchListener() {
            static final int FINGER_RELEASED = 0;
            static final int FINGER_TOUCHED = 1;
            static final int FINGER_DRAGGING = 2;
            static final int FINGER_UNDEFINED = 3;

            // Gesture state kept across callbacks of this listener instance. It moves from TOUCHED
            // to DRAGGING once the finger travels far enough, and on up anything other than
            // DRAGGING is treated as a tap.
            private int fingerState = FINGER_RELEASED;

            private float oldX;
            private float oldY;
            private float newX;
            private float newY;
            private boolean isHorizontalScroll = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        fingerState = FINGER_TOUCHED;
                        oldX = event.getX();
                        oldY = event.getY();

                        lastDown = System.currentTimeMillis();

                        // Returning false leaves the event to the WebView, so normal scrolling and
                        // link handling still run.
                        return false;

                    case MotionEvent.ACTION_MOVE:

                        newX = event.getX();
                        newY = event.getY();
                        float lengthX = Math.abs(newX - oldX);
                        float lengthY = Math.abs(newY - oldY);
                        // The move counts as horizontal when the x offset from the down point
                        // exceeds the y offset. The parent is then asked not to intercept, so the
                        // page can scroll sideways inside a scrolling container.
                        isHorizontalScroll = lengthX > lengthY;
                        v.getParent().requestDisallowInterceptTouchEvent(isHorizontalScroll);

                        if (fingerState == FINGER_TOUCHED) {
                            // If finger tries to move but it is not perceptible, don't instantly
                            // change the state

                            float length = (float) Math.sqrt((newX - oldX)*(newX - oldX) + (newY - oldY)*(newY - oldY));

                            // The distance from the down point must exceed 10 px. A move of (6, 8)
                            // gives exactly 10 and stays TOUCHED, while (9, 8) gives about 12 and
                            // becomes DRAGGING.
                            if (length > 10)
                                fingerState = FINGER_DRAGGING;

                        }
                        else if (fingerState != FINGER_DRAGGING)
                            fingerState = FINGER_UNDEFINED;
                        return false;

                    case MotionEvent.ACTION_UP:

                        if (fingerState == FINGER_DRAGGING) {
                            fingerState = FINGER_RELEASED;
                            return false;
                        }
                        else {

                            fingerState = FINGER_RELEASED;

                            // The hit test reports what element lies under the last touch. Only
                            // image types with a non-null URL that passes the substring and
                            // LinkUtil filters reach the listener.
                            HitTestResult result = getHitTestResult();

                            if (result == null) return false;

                            int type = result.getType();

                            if ((type == HitTestResult.IMAGE_TYPE ||
                                    type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {

                                if (result.getExtra() != null &&
                                        !result.getExtra().contains("zoomradar_weather_map") &&
                                        !result.getExtra().contains("data:image") &&
                                        !LinkUtil.isGoogleMapsUrl(result.getExtra()) &&// google maps
                                        !LinkUtil.isTwitterImageUrl(result.getExtra()) &&// twit pic
                                        !LinkUtil.isAdsUrl(result.getExtra()))

                                {
                                    // a long press saves the image instead of opening the gallery
                                    if (lastDown != 0 && (System.currentTimeMillis() - lastDown) >= LONG_PRESS_TO_SAVE_IMAGE_MILLIS) {
                                        // Reached when the press lasted at least
                                        // LONG_PRESS_TO_SAVE_IMAGE_MILLIS, for example 1200 ms.
                                        // The pending press is cleared, and returning true
                                        // consumes the event so the WebView does not also act on
                                        // it.
                                        lastDown = 0;
                                        imageListener.saveImage(result.getExtra());
                                        return true;
                                    } else if (!PostSettings.instance().followImageLinks && !isHorizontalScroll) {
                                        imageListener.launchImages(result.getExtra());
                                        webViewClient.setFromImagePager(true);
                                    }
                                    // When followImageLinks is off, the tap is consumed so the
                                    // WebView does not follow the image link. The gallery opens
                                    // only if the gesture was not a horizontal scroll, and the
                                    // client is told the navigation came from the image pager.
                                    return !PostSettings.instance().followImageLinks;
                                }
                            }
                            return false;
                        }
                }

                // Any other action, such as cancel, sets the state to UNDEFINED. A later up then
                // takes the tap path, since only DRAGGING skips it.
                fingerState = FINGER_UNDEFINED;
                return false;
            }

        });
    }

    public boolean handleUrlLoad(String url) {
        return webViewClient.handleUrlLoad(url);
    }

    @Override
    public void loadDataWithBaseURL(String baseurl, String data, String mimeType, String encoding, String failurl) {

        // The first dir attribute inside the html tag is removed, then one is inserted right after
        // "<html". For example, <html dir="ltr" lang="en"> becomes <html  lang="en">, and with
        // rtlEnabled it becomes <html dir="rtl"  lang="en">.
        String res = data.replaceFirst("(<html[^>]*)dir=\"[^\"]*\"", "$1");
        int index = res.indexOf("<html") + 5;
        String result = res;

        // indexOf returns -1 when there is no html tag, which makes index 4. Such documents are
        // then loaded as they stand after the strip.
        if (index >= 5) {

            boolean isRTL = Config.instance().rtlEnabled;
            String dirValue = "";
            // With the check disabled, dirValue stays empty, so the existing dir attribute is
            // removed and none is added.
            if( !isRtlCheckDisabled){
            if (isRTL)
                dirValue = " dir=\"rtl\"";
            else
                dirValue = " dir=\"ltr\"";
            }

            StringBuilder sb = new StringBuilder(res);
            sb.insert(index, dirValue);
            result = sb.toString();
        }


        super.loadDataWithBaseURL(baseurl, result, mimeType, encoding, failurl);

    }

    public void loadDataWithBaseURL( String baseurl,String data,String mimeType,String encoding,String failUrl,boolean isDisable){
        // The flag applies only to this one nested call and is reset to false afterwards.
        isRtlCheckDisabled = isDisable;
        loadDataWithBaseURL(baseurl,data,mimeType,encoding,failUrl);
        isRtlCheckDisabled = false;
    }

    /**
     * Reporting itself as a text editor lets the input method connect to this view, so a soft
     * keyboard can be shown for input fields in the page.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }
}
