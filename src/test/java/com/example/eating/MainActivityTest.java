/*
 * Checks which screen MainActivity opens after fetching its config: launch points the static
 * configUrl at a local server, builds the activity, waits until it finishes and returns the intent
 * it started.
 */
package com.example.eating;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Intent launch(String configUrl) throws InterruptedException {
        MainActivity.configUrl = configUrl;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void anyOtherReplyOpensTheGame() throws Exception {
        // A reply whose first field is not 1 opens the game, after one request.
        try (TestSupport.Server config = new TestSupport.Server("0,https://page.example/")) {
            assertEquals(GameView.class.getName(), launch(config.url()).getComponent().getClassName());
            assertEquals(1, config.bodies.size());
        }
    }

    @Test
    public void failedFetchOpensTheGame() throws Exception {
        // A server closed before launch makes the fetch fail, and the game opens then too.
        TestSupport.Server closed = new TestSupport.Server("");
        closed.close();
        assertEquals(GameView.class.getName(), launch(closed.url()).getComponent().getClassName());
    }

    @Test
    public void replyOneOpensTheWebPageOnItsAddress() throws Exception {
        // Reply 1 with an address opens CommunityBrowser, passing the address as its webViewUrl
        // extra.
        try (TestSupport.Server config = new TestSupport.Server("1,http://127.0.0.1:1/page")) {
            Intent next = launch(config.url());
            assertEquals(CommunityBrowser.class.getName(), next.getComponent().getClassName());
            assertEquals("http://127.0.0.1:1/page", next.getStringExtra(Keys.webViewUrl));
        }
    }
}
