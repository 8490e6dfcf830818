package com.velberia.airpurifier.activity;

import static com.velberia.airpurifier.WeatherAreaSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.galbemex.R;
import com.velberia.airpurifier.WeatherAreaSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** About's two pages open in the app's web view, whose Back walks the page history before leaving. */
@RunWith(RobolectricTestRunner.class)
public class AboutWebViewTest {

    private ActivityAbout about;

    @Before
    public void setUp() throws Exception {
        WeatherAreaSupport.launched();
        about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
    }

    @Test
    public void aboutLinksOpenTheirPagesInTheWebView() {
        ActivityWebView page = openFromAbout(R.id.lyt_about_us);
        assertEquals(about.getString(R.string.btn_about_us), text(page, R.id.textViewNavigationTitle));
        assertEquals("http://www.airapp.example/about/?f=bmapp", shadow(page).getLastLoadedUrl());

        page = openFromAbout(R.id.lyt_about_policy);
        assertEquals(about.getString(R.string.btn_policy), text(page, R.id.textViewNavigationTitle));
        assertEquals("http://www.airapp.example/privacy/?f=bmapp", shadow(page).getLastLoadedUrl());
    }

    @Test
    public void webViewBackWalksThePagesFirstThenLeaves() {
        ActivityWebView page = openFromAbout(R.id.lyt_about_us);
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The page engine's history after a link on the page was followed.
        shadow(page).pushEntryToHistory("http://www.airapp.example/about/?f=bmapp");
        shadow(page).pushEntryToHistory("http://www.airapp.example/about/team");

        press(page, KeyEvent.KEYCODE_BACK);
        assertEquals(1, shadow(page).getGoBackInvocations());
        assertEquals("http://www.airapp.example/about/?f=bmapp", web.copyBackForwardList().getCurrentItem().getUrl());
        assertFalse(page.isFinishing());

        press(page, KeyEvent.KEYCODE_MENU);
        assertFalse(page.isFinishing());
        press(page, KeyEvent.KEYCODE_BACK);
        assertTrue(page.isFinishing());
        // Opened from a screen of the app (manual), so leaving starts no other screen.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    private ActivityWebView openFromAbout(int row) {
        about.findViewById(row).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();
    }

    private static ShadowWebView shadow(ActivityWebView page) {
        return shadowOf((WebView) page.findViewById(R.id.webview));
    }

    private static void press(ActivityWebView page, int key) {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }
}
