package com.zalverel;

import android.app.Activity;
import android.content.Intent;
import androidx.viewpager2.widget.ViewPager2;
import com.zalverel.ui.article.ArticleActivity;
import com.zalverel.ui.article.ArticleOptions;
import com.zalverel.ui.web.WebActivity;
import com.zalverel.ui.web.WebOptions;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TEMPORARY scratch run by 'ui', deleted after use. */
@RunWith(RobolectricTestRunner.class)
public class UiScratchTest {
    @AfterClass public static void stop() { AppHost.stopServer(); AppHost.reset(); }

    @Test public void run() throws Exception {
        AppHost.server();
        AppHost host = new AppHost();
        host.launchApp(null);
        try { host.runUntil(a -> a.getClass().getSimpleName().equals("HomepageActivity"), 30000); System.out.println("UI> home up"); }
        catch (Throwable t) { System.out.println("UI> home failed: " + t); }
        Intent i = ArticleActivity.newIntent(RuntimeEnvironment.getApplication(), new ArticleOptions(105, ""));
        Activity art = host.launch(i);
        host.runUntil(a -> a instanceof ArticleActivity && ((ViewPager2) a.findViewById(com.ml.MassisPost.R.id.viewPager)).getAdapter().getItemCount() >= 3, 20000);
        ViewPager2 vp = art.findViewById(com.ml.MassisPost.R.id.viewPager);
        System.out.println("UI> pager count=" + vp.getAdapter().getItemCount() + " current=" + vp.getCurrentItem());
        host.settle(3000);
        System.out.println("UI> pager count after settle=" + vp.getAdapter().getItemCount() + " current=" + vp.getCurrentItem());
        vp.setCurrentItem(vp.getAdapter().getItemCount() - 1, false);
        host.settle(4000);
        System.out.println("UI> pager count after swipe=" + vp.getAdapter().getItemCount() + " current=" + vp.getCurrentItem());
        Activity web = host.launch(WebActivity.newIntent(RuntimeEnvironment.getApplication(), new WebOptions("Hello page", "https://localhost:8443/about/")));
        host.settle(1000);
        System.out.println("UI> web texts=" + AppHost.texts(web.getWindow().getDecorView()));
        com.zalverel.utils.ThemeUtils.Companion.changeCurrentTheme(com.ml.MassisPost.R.id.dark_mode_enabled);
        host.settle(1000);
        System.out.println("UI> theme changed ok; top=" + host.top().getClass().getSimpleName());
    }
}
