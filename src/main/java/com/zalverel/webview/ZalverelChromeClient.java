/*
 * A WebChromeClient that exposes a FileChooserInterface to the page scripts of the given WebView,
 * under that interface's own name. It also builds a chooser intent for picking or capturing images
 * and video, and a timestamped file path in the public pictures directory.
 */
package com.zalverel.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalverel.webview.interfaces.FileChooserInterface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZalverelChromeClient extends WebChromeClient {

	private final Activity activity;

	public ZalverelChromeClient(Activity activity, WebView webView) {
		super();
		this.activity = activity;

		webView.addJavascriptInterface(new FileChooserInterface(activity),
				FileChooserInterface.INTERFACE_NAME);

	}

	/**
	 * The name embeds the current time as yyyyMMdd_HHmmss, so two calls within the same second
	 * return the same file.
	 */
	private static File createImageFile() {
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMdd_HHmmss");
		String timeStamp = timeStampFormat.format(new Date());
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return new File(path, String.format("JPEG_%s_.jpg", timeStamp));
	}

	protected static Intent fileChooserIntent() {
		Intent imageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Intent videoCapture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		String[] filesTypes = { "image/*", "video/*" };
		Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
		fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
		fileIntent.setType("*/*");
		fileIntent.putExtra(Intent.EXTRA_MIME_TYPES, filesTypes);
		Intent[] intentArray = { imageCapture, videoCapture };
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image and Video Chooser");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
		return chooserIntent;
	}

}
