/*
 * Handles image taps inside a WebView: it offers to download an image, and it opens tapped images
 * either in an in-app viewer or in the device browser. The viewer path runs a script in the page.
 * The script gathers image sources and their link targets and passes them, with the tapped URL, to
 * the page's jsInterface bridge. toJsStringContent escapes that URL so it can sit inside the
 * script's double-quoted string. A resource flag decides whether saving is offered, and
 * PostSettings decides whether image links stay clickable.
 */
package com.zalverel.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.ml.MassisPost.R;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.PostSettings;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.ZalverelDownloadManager;
import com.zalverel.utils.LinkUtil;

public class ImageSaveListener implements ImageClickListener {

    private final Context mContext;
    private final WebView mWebView;
    /**
     * Read once at construction; when false, saveImage does nothing.
     */
    private final Boolean saveToGallery;

    public ImageSaveListener(Context context, WebView webView) {
        this.mContext = context;
        this.mWebView = webView;

        saveToGallery = AppResources.getBoolean(R.bool.save_to_gallery);
    }

    public void saveImage(final String url) {
        if(saveToGallery) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
            String alertTitle = AppResources.getString( R.string.image_menu);
            String message = AppResources.getString( R.string.save_image);
            builder.setTitle(alertTitle);
            builder.setMessage(message);
            builder.setPositiveButton(AppResources.getString( R.string.btn_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Without a connection only an error toast appears and nothing is
                            // queued.
                            if (!CommonFunctions.hasInternet())
                                Toast.makeText(mContext, AppResources.getString( R.string.image_not_saved),
                                    Toast.LENGTH_LONG).show();
                            else {
                                Toast.makeText(mContext, AppResources.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                                downloadImage(url);
                            }
                        }
                    });
            builder.setNegativeButton(AppResources.getString( R.string.btn_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }
    }

    public void launchImages(String imageUrl) {
        // URLs with an image suffix go to the viewer. Others open in the external browser, except
        // data:image URIs, which are ignored.
        if(CommonFunctions.hasImageSuffix(imageUrl)) {

            launchImageViewer(imageUrl);

        } else if(!imageUrl.contains("data:image")) {

            LinkUtil.openInNativeBrowser(BaseApplication.getContext(), imageUrl, "");
        }
    }

    public void launchImageViewer(String imageUrl) {
        // When followImageLinks is off, the script removes href from each enclosing link so
        // tapping the image no longer navigates. When it is on, the inserted text is empty.
        String removeHrefScript = PostSettings.instance().followImageLinks ? "" : " parent.removeAttribute('href'); ";
        String jsImageUrl = toJsStringContent(imageUrl);
        // The scan runs only if names is undefined. Since var names becomes a page global, later
        // calls on the same page reuse the first lists. For each image, the href of the nearest
        // enclosing A goes into names, and its src or srcset goes into matches. Images outside
        // links push dataset.src, or src when that is absent, into both arrays. An anchor with
        // class ml_followlinks whose href contains /adserve keeps its href either way. Both arrays
        // reach fillImageArray as comma-joined strings.
        String code = String.format(" if(typeof names === 'undefined') { var names = []; var matches = []; for (var i = 0, len = document.images.length; i < len; i++) { var parent = document.images[i].parentNode; var found = false; while(parent != null && parent != undefined && parent != document) { if(parent.tagName.toUpperCase() == 'A') { var attr = parent.getAttribute('class'); \tif(attr == null || attr.split(' ').indexOf('ml_followlinks') == -1 || parent.getAttribute('href').indexOf('/adserve') == -1 ) { var copy = { href: parent.getAttribute('href') }; console.log('Copy: ' + copy.href); console.log('Href: ' + parent.getAttribute('href')); names.push(copy.href); %1$s\t\t\t\tconsole.log('Removed attribute: ' + parent.getAttribute('href')); \t\t\t\t} else { \t\t\t\t\tnames.push(parent.getAttribute('href')); \t\t\t\t} \t\t\t\tif(document.images[i].src) matches.push(document.images[i].src);                else if(document.images[i].srcset) matches.push(document.images[i].srcset);  \t\t\t\tfound = true; \t\t\t\tbreak; \t\t\t} \t\t\tparent = parent.parentNode; \t\t} \t\tif(found == false) {          let imageSrc;         if (document.images[i].dataset.src === undefined) {             imageSrc = document.images[i].src;         } else {             imageSrc = document.images[i].dataset.src;         }         names.push(imageSrc);         matches.push(imageSrc);\t\t}  }\t} jsInterface.fillImageArray(String(names), String(matches), \"%2$s\")", removeHrefScript, jsImageUrl);
        this.mWebView.evaluateJavascript(code, null);
    }

    private static String toJsStringContent(String value) {
        if (value == null) {
            return String.valueOf(value);
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void downloadImage(final String imageUrl) {
        // Only the URL is handed to the shared download manager; this class keeps no record of the
        // download.
        ZalverelDownloadManager.getDownloadManager().downloadImage(imageUrl);
    }

}
