/*
 * Bridges page script to a native image gallery. Script calls fillImageArray with two comma-joined
 * lists whose entries pair up by index, plus the tapped URL, and the work runs on the UI thread.
 * The pairs either send the WebView to a non-image target or build a deduplicated image list,
 * featured images first when enabled, that opens ImagePagerActivity without SVGs at the tapped
 * image's position. indexOfUrl is the duplicate test.
 */
package com.zalverel.webview.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zalverel.activity.ImagePagerActivity;
import com.zalverel.config.PostSettings;
import com.zalverel.data.database.model.Picture;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.Crashlytics;
import com.zalverel.webview.MLWebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ArticleJavascriptInterface {

	public static final String INTERFACE_NAME = "jsInterface";

	private final Activity activity;
	private final List<Picture> imagesList;
	private final MLWebView webView;

	public ArticleJavascriptInterface(Activity activity, List<Picture> imagesList, MLWebView webView) {
		this.activity = activity;
		this.imagesList = imagesList;
		this.webView = webView;
	}

	private static int indexOfUrl(ArrayList<String> list, String url) {
		if (list == null) {
			return -1;
		}
		try {
			URL parsedUrl = new URL(url);
			url = url.replace(parsedUrl.getHost(), "");
			if (parsedUrl.getQuery() != null) {
				url = url.replace("?" + parsedUrl.getQuery(), "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < list.size(); i++) {
			String currentUrl = list.get(i);
			//Saving only different files
			try {
				URL parsedUrl = new URL(currentUrl);
				String tmpUrl = currentUrl.replace(parsedUrl.getHost(), "");
				if (parsedUrl.getQuery() != null) {
					tmpUrl = tmpUrl.replace("?" + parsedUrl.getQuery(), "");
				}
				if (tmpUrl.contains(url)) {
					return i;
				}
			} catch (MalformedURLException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		return -1;
	}

	@SuppressWarnings("UnusedDeclaration")
	@JavascriptInterface
	public void fillImageArray(final String names, final String matches, final String urlF) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<String> imageList = new ArrayList<String>();
					String urlFeat = urlF;
					if (PostSettings.instance().showFeaturedImages) {
						if (imagesList != null) {
							for (int i = 0; i < imagesList.size(); i++) {
								String imageURL = imagesList.get(i).getUrl();
								if (imageURL.length() > 0 && indexOfUrl(imageList, imageURL) == -1) {
									imageList.add(imageURL);
								}
							}
						}
					}
					// A comma separates entries only before http, so a list a.jpg,http1,2.jpg
					// splits into a.jpg and http1,2.jpg.
					String namesString = names.replace(",http", ",xxxhttp");
					String matchesString = matches.replace(",http", ",xxxhttp");
					String[] parts = namesString.split(",xxx");
					String[] matchesParts = matchesString.split(",xxx");
					int forceImage = -1;
					// Finds the first pair whose matches entry equals the tapped URL, skipping
					// stats and adserve entries.
					for (int index = 0; index < parts.length; index++) {
						if (!parts[index].contains("/stats.") && !parts[index].contains("/adserve")) {
							if (matchesParts[index].equals(urlFeat)) {
								forceImage = index;
								break;
							}
						}
					}
					
					// With followImageLinks on, a tap matching no pair does nothing.
					if (forceImage == -1 && PostSettings.instance().followImageLinks) {
						return;
					}
					// The matched names entry is followed when it is not the tapped URL, not an
					// attachment_id link and not an image file: handleUrlLoad gets it first,
					// loadUrl only if that declines and followImageLinks is on. forceImage is
					// cleared so the later loop recomputes it as an index into imageList.
					if (forceImage >= 0) {
						if (forceImage < parts.length) {
							String imageUrl = parts[forceImage];
							forceImage = -1;
							if (!imageUrl.equals(urlFeat) 
									&& !imageUrl.contains("attachment_id") 
									&& !CommonFunctions.hasImageSuffix(imageUrl)) {
								if (webView != null) {
									if (!webView.handleUrlLoad(imageUrl)){
										if (PostSettings.instance().followImageLinks) {
											webView.loadUrl(imageUrl);
										}
									}
								}
								if (PostSettings.instance().followImageLinks) {
									return;
								}
							}
						}
					}
					// Drops a size suffix so the tapped URL equals the full-size entry:
					// photo-300x200.jpg becomes photo.jpg, while photo-large.jpg stays, as its cut
					// part has no x.
					if (urlFeat != null && urlFeat.length() > 0) {
						int dashIndex = urlFeat.lastIndexOf("-");
						int dotIndex = urlFeat.lastIndexOf(".");
						if (dashIndex >= 0 && dotIndex > dashIndex) {
							String cutPart = urlFeat.substring(dashIndex, dotIndex);
							if (cutPart.contains("x") || cutPart.contains("X")) {
								urlFeat = urlFeat.replace(cutPart, "");
							}
						}
					}
					for (int i = 0; i < matchesParts.length; i++) {
						if (parts.length <= i || parts[i].contains("data:image/png;base64") || parts[i].contains("/stats.") || parts[i].contains("/adserve")) {
							continue;
						}
						String croppedPart = matchesParts[i];
						if (!croppedPart.isEmpty()) {
							int dashIndex = croppedPart.lastIndexOf("-");
							int dotIndex = croppedPart.lastIndexOf(".");
							// Same size strip, but only when the last dash lies in the second half
							// of the string.
							if (dashIndex > croppedPart.length() / 2) {
								if (dotIndex > dashIndex) {
									String cutPart = croppedPart.substring(dashIndex, dotIndex);
									if (cutPart.contains("x") || cutPart.contains("X")) {
										croppedPart = croppedPart.replace(cutPart, "");
										matchesParts[i] = croppedPart;
									}
								}
							}
						}
						// A names entry equal to its stripped match or itself an image file is
						// collected; otherwise the match is collected only if it is an image file.
						// forceImage keeps the first collected index whose pair equals the tapped
						// URL.
						if (parts[i].equals(matchesParts[i]) || CommonFunctions.hasImageSuffix(parts[i])) {
							int index = indexOfUrl(imageList, parts[i]);
							if (index == -1) {
								imageList.add(parts[i]);
								index = imageList.size() - 1;
							}
							if (forceImage == -1 && (matchesParts[i].equals(urlFeat) || parts[i].equals(urlFeat))) {
								forceImage = index;
							}
						} else {
							if (CommonFunctions.hasImageSuffix(matchesParts[i])) {
								int index = indexOfUrl(imageList, matchesParts[i]);
								if (index == -1) {
									imageList.add(matchesParts[i]);
									index = imageList.size() - 1;
								}
								if (forceImage == -1 && (matchesParts[i].equals(urlFeat) || parts[i].equals(urlFeat))) {
									forceImage = index;
								}
							}
						}
					}
					if (imageList.size() == 0) {
						return;
					}

					ArrayList<String> data = new ArrayList<String>();
					for (String sImg : imageList) {
						if (!sImg.contains(".svg")) {
							data.add(sImg);
						}
					}

					// The pager gets the list without SVGs, so the position is taken in that list.
					if (forceImage >= 0) {
						forceImage = data.indexOf(imageList.get(forceImage));
					}
					Intent intent = new Intent(activity, ImagePagerActivity.class); 
					intent.putExtra(ImagePagerActivity.EXTRA_IMAGES, data);
					// A position of 0 is also rechecked: the last entry equal to the tapped URL,
					// ignoring http/https and case, wins; with no match the earlier 0 or -1 is
					// passed.
					if (forceImage <= 0 && urlFeat != null) {
						for (int ind = 0; ind < data.size(); ind++) {
							String image = data.get(ind);
							String toCompare = urlFeat.replace("http://", "").replace("https://", "");
							String compareWith = image.replace("http://", "").replace("https://", "");
							if (toCompare.equalsIgnoreCase(compareWith)) {
								forceImage = ind;
							}
						}
					}
					intent.putExtra(ImagePagerActivity.EXTRA_POSITION, forceImage);

					activity.startActivity(intent);
				} catch (ArrayIndexOutOfBoundsException e) {
					// Reached when matches has fewer entries than names; the gallery then does not
					// open.
					e.printStackTrace();
				}
			}
		});
	}
}
