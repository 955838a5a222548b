package com.zalverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.zalverel.ui.article.ArticleActivity;
import com.zalverel.ui.article.ArticleOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        AppHost.reset();
    }

    private Activity home() {
        AppHost.server();
        host.launchApp(null);
        return host.runUntil(a -> a.getClass().getSimpleName().equals("HomepageActivity"), 30000);
    }

    static List<WebView> webViews(View v, List<WebView> out) {
        if (v instanceof WebView) out.add((WebView) v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) webViews(((android.view.ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void probe() {
        Activity home = home();
        ArticleActivity.startActivity(home, new ArticleOptions(101, ""));
        Activity a = host.runUntil(ArticleActivity.class);
        host.settle(3000);
        for (WebView w : webViews(a.getWindow().getDecorView(), new ArrayList<>())) {
            ShadowWebView s = shadowOf(w);
            System.out.println("WV " + w + " data=" + (s.getLastLoadDataWithBaseURL() == null ? null : s.getLastLoadDataWithBaseURL().baseUrl + " :: " + s.getLastLoadDataWithBaseURL().data.substring(0, Math.min(600, s.getLastLoadDataWithBaseURL().data.length()))));
        }
        System.out.println("TEXTS " + AppHost.texts(a.getWindow().getDecorView()));
        System.out.println("REQS " + AppHost.server().requests());
    }
}
