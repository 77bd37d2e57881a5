/*
 * Follows MainActivity's welcome sequence. It covers the law layer with its law and privacy pages,
 * agreeing or disagreeing, and the countdown that leads to the home page, plus a page load
 * delivered as an EventBus message. With showLaw at its default the law layer comes first, and
 * with it off the counter shows at once. Agreement is remembered, so a second activity in the same
 * test skips the law layer.
 */
package app.web.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.webview.BrowserClient;
import common.AppConfig;
import eventbus.EventBus;
import support.EventMessage;
import webshell.res.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends ShellTest {

    @Test
    public void lawPagesThenAgreementThenCountDownShowHomePage() {
        MainActivity main = start();
        assertEquals(View.VISIBLE, main.lawLayer.getVisibility());
        assertEquals(View.GONE, main.counterText.getVisibility());

        // Both links load into welcomeWebView inside websiteLayer, whose client is a BrowserClient
        // of kind 1; the close button hides the layer again.
        main.findViewById(R.id.linkLaws).performClick();
        assertEquals(View.VISIBLE, main.websiteLayer.getVisibility());
        assertEquals(AppConfig.lawUrl, loaded(main.welcomeWebView));
        assertEquals(1, ((BrowserClient) shadowOf(main.welcomeWebView).getWebViewClient()).kind);
        main.findViewById(R.id.linkPrivate).performClick();
        assertEquals(AppConfig.privacyUrl, loaded(main.welcomeWebView));
        main.findViewById(R.id.btnCloseWeb).performClick();
        assertEquals(View.GONE, main.websiteLayer.getVisibility());

        // Agreeing hides the law layer and shows the welcome screen; 1600 ms of looper time is
        // enough for it to end and load currentUrl.
        main.findViewById(R.id.tv_agree).performClick();
        assertEquals(View.GONE, main.lawLayer.getVisibility());
        assertEquals(View.VISIBLE, main.welcomeDiv.getVisibility());
        idle(1600);
        assertEquals(View.GONE, main.welcomeDiv.getVisibility());
        assertEquals(main.currentUrl, loaded(main.systemBrowser));

        MainActivity again = start();
        assertEquals(View.GONE, again.lawLayer.getVisibility());
        assertFalse(again.isFinishing());
    }

    @Test
    public void disagreeingLeaves() {
        MainActivity main = start();
        main.findViewById(R.id.tv_disagree).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutLawCounterCountsDownAndTapShowsWebsiteAtOnce() {
        // Without the law layer the counter shows from launch, and one second of idle time changes
        // its text.
        AppConfig.showLaw = false;
        MainActivity main = start();
        assertEquals(View.VISIBLE, main.counterText.getVisibility());
        CharSequence first = main.counterText.getText().toString();
        idle(1000);
        assertNotEquals(first, main.counterText.getText().toString());

        // A tap on the counter ends the wait at once and loads currentUrl.
        main.counterText.performClick();
        assertEquals(View.GONE, main.welcomeDiv.getVisibility());
        assertEquals(main.currentUrl, loaded(main.systemBrowser));
    }

    @Test
    public void eventMessageLoadsItsUrl() {
        MainActivity main = start();
        // A message with code 33221 loads its URL with no looper run in between, so delivery to
        // the subscribed activity happens during post.
        EventBus.getDefault().post(new EventMessage(33221, "http://localhost:8080/news"));
        assertEquals("http://localhost:8080/news", loaded(main.systemBrowser));

        // After destroy, the activity must no longer appear among the default EventBus
        // subscribers.
        MainActivity gone = Robolectric.buildActivity(MainActivity.class).setup().destroy().get(); // e.g. on rotation
        assertFalse(EventBus.getDefault().typesBySubscriber.containsKey(gone));
    }
}
