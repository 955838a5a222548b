/*
 * Classifies URL strings by substring and regex checks, and opens URLs through chains of
 * fallbacks. Every check returns false for null or empty input, and every opener returns early on
 * it. openInCustomTab falls back to openInBrowser, which falls back to the in-app WebActivity via
 * openInNativeBrowser. openInSystemApp may hand off to openInSpotify, which falls back to
 * installSpotify, and that tries the market scheme and then the https store page.
 */
package com.zalverel.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.net.toUri

import com.ml.MassisPost.R
import com.zalverel.application.AppPreferences
import com.zalverel.application.AppResources
import com.zalverel.tools.Crashlytics
import com.zalverel.ui.web.WebActivity
import com.zalverel.ui.web.WebOptions

import java.util.Locale

object LinkUtil {

    @JvmStatic
    fun isGoogleMapsUrl(url: String?): Boolean {
        return if (url.isNullOrEmpty()) {
            false
        } else {
            url.let {
                // This is a plain substring test on the whole string: "maps" and "google" must
                // both occur somewhere, in any order.
                it.contains("maps") && it.contains("google")
            }
        }
    }

    @JvmStatic
    fun isTwitterImageUrl(url: String?): Boolean {
        return if (url.isNullOrEmpty()) {
            false
        } else {
            arrayOf(
                    "twimg.com",
                    "twitter.com"
            ).any {
                url.contains(it)
            }
        }
    }

    @JvmStatic
    fun isAdsUrl(url: String?): Boolean {
        return if (url.isNullOrEmpty()) {
            false
        } else {
            arrayOf(
                    "doubleclick.net",
                    "googlesyndication.com",
                    "googleadservices.com"
            ).any {
                url.contains(it)
            }
        }
    }

    @JvmStatic
    fun isTinyUrl(url: String?): Boolean {
        return if (url.isNullOrEmpty()) {
            false
        } else {
            arrayOf(
                    "bit.ly"
            ).any {
                url.contains(it)
            }
        }
    }

    @JvmStatic
    fun isPdfUrl(url: String?): Boolean {
        return if (url.isNullOrEmpty()) {
            false
        } else {
            with(url) {
                // The test is case-sensitive, and a query after the extension, as in
                // "file.pdf?x=1", does not match.
                endsWith(".pdf") || endsWith(".pdf/")
            }
        }
    }

    @JvmStatic
    fun isPost(url: String?): Boolean = if (url.isNullOrEmpty()) {
        false
    } else {
        // Lowercasing with Locale.ROOT keeps matching independent of the device language. "?p=12"
        // at the very end matches, while "?p=12&a=b" does not.
        Regex("(.*)p=[0-9]+$(.*)").containsMatchIn(url.lowercase(Locale.ROOT))
    }

    @JvmStatic
    fun isClearCart(url: String?): Boolean {
        return if (url.isNullOrEmpty()) {
            false
        } else {
            url.contains("clear-cart=true")
        }
    }

    @JvmStatic
    fun isPage(url: String?): Boolean {
        // For example, "?page_id=42" at the end matches, while "?page_id=42&lang=en" does not.
        return if (url.isNullOrEmpty()) {
            false
        } else {
            // Like isPost, the digits must end the URL, so getID can read them.
            Regex("(.*)page_id=([0-9]+)$").containsMatchIn(url.lowercase(Locale.ROOT))
        }
    }

    fun isAnchor(url: String?): Boolean {
        return if (url.isNullOrEmpty()) {
            false
        } else {
            // Any "#" counts, wherever it appears in the string.
            url.contains("#")
        }
    }

    @JvmStatic
    fun isTag(url: String?): Boolean {
        return if (url.isNullOrEmpty()) {
            false
        } else {
            Regex("(.*)/tag/(.*)").containsMatchIn(url.lowercase(Locale.ROOT))
        }
    }

    @JvmStatic
    fun isInternalUri(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        // Only hosts are compared, so scheme, port and path are ignored.
        val host = Uri.parse(url).host
        // The same host under http and https matches, while a www-prefixed subdomain of the root
        // host does not. A URL with no host yields null and returns false.
        val rootUrlHost = Uri.parse(SettingsUtils.getRootUrl()).host
        return host != null && host == rootUrlHost
    }

    @JvmStatic
    fun openInCustomTab(context: Context, url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        val backgroundColor = ToolbarUtils.getBackgroundColor()
        val defaultDrawable = AppResources.getDrawable(R.drawable.ic_arrow_back)
        // The back arrow is tinted white only on a dark toolbar. It is then turned into a bitmap
        // because the close-button icon takes a bitmap.
        if (SettingsUtils.isColorDark(backgroundColor)) {
            DrawableCompat.setTint(defaultDrawable, Color.WHITE)
        }
        // Tinting and bitmap conversion sit outside the try, so the fallback covers only building
        // and launching the tab.
        val bm = Utils.getBitmapFromDrawable(defaultDrawable)
        try {
            val builder = CustomTabsIntent.Builder()
            builder.setToolbarColor(backgroundColor)
            builder.setCloseButtonIcon(bm)
            val cti = builder.build()
            // NEW_TASK lets the launch work from a non-Activity context; if no handler exists, the
            // URL goes to openInBrowser.
            cti.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            cti.launchUrl(context, Uri.parse(url))
        } catch (ignored: ActivityNotFoundException) {
            openInBrowser(context, url)
        }
    }

    @JvmStatic
    fun openInNativeBrowser(context: Context, url: String?, title: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        // A null title becomes an empty string.
        val webOptions = WebOptions(title ?: "", url)
        WebActivity.startActivity(context, webOptions)
    }

    @JvmStatic
    fun openInBrowser(context: Context, url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        try {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(i)
        } catch (e: Exception) {
            // Any exception, not only a missing handler, falls back to the in-app WebActivity with
            // an empty title.
            openInNativeBrowser(context, url, "")
        }
    }

    @JvmStatic
    fun openInSystemApp(context: Context, url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        try {
            // Only ActivityNotFoundException is caught. After logging, only URLs containing the
            // checked substring get a second attempt; all others end here.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Crashlytics.logException(e)
            if (url.contains("spotify")) {
                openInSpotify(context, url)
            }
        }
    }

    @JvmStatic
    fun openInSpotify(context: Context, url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        try {
            val urlPath = url.replace("//", "")
                    .replace("/", ":")
                    .split("?")
                    .first()
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(urlPath)
                // EXTRA_REFERRER names this app's own package as the sender.
                putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://${context.packageName}"))
            }
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Crashlytics.logException(e)
            installSpotify(context)
        }
    }

    @JvmStatic
    fun installSpotify(context: Context) {
        try {
            // Tries the market scheme first; if nothing handles it, the catch below opens the same
            // listing with the same query parameters over https.
            val marketURI = "market://details".toUri().buildUpon()
                    .appendQueryParameter("id", "com.spotify.music")
                    .appendQueryParameter("referrer", "adjust_campaign=PACKAGE_NAME&adjust_tracker=ndjczk&utm_source=adjust_preinstall")
                    .build()
            context.startActivity(Intent(Intent.ACTION_VIEW, marketURI))
        } catch (ignored: ActivityNotFoundException) {
            val marketURI = "https://play.google.com/store/apps/details".toUri().buildUpon()
                    .appendQueryParameter("id", "com.spotify.music")
                    .appendQueryParameter("referrer", "adjust_campaign=PACKAGE_NAME&adjust_tracker=ndjczk&utm_source=adjust_preinstall")
                    .build()
            context.startActivity(Intent(Intent.ACTION_VIEW, marketURI))
        } catch (e: Exception) {
            // Other failures from the first launch are only logged.
            Crashlytics.logException(e)
        }
    }
}
