/*
 * Robolectric tests of the example-sentence screen against a local HTTP server that serves
 * sentences from a stub file. Each test starts the server on a free port and points the
 * sentence.site property at it, then stops the server and clears the property afterwards.
 * TrackingShadowWebView records the web views built during a test, so the translation page's URL
 * can be checked.
 */
package it.rendaren.epubator;

import static it.rendaren.epubator.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gallelio.LanguageHelper.ExampleSentenceActivity;
import com.gallelio.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sentencesite.SentenceSiteServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrackingShadowWebView.class)
public class ExampleSentenceTest {
    private HttpServer site;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from the server's
        // address.
        site = SentenceSiteServer.start(0, Paths.get("stubs/sentencesite/sentences.txt"));
        System.setProperty("sentence.site", "http://localhost:" + site.getAddress().getPort() + "/");
        TrackingShadowWebView.webViews.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("sentence.site");
        site.stop(0);
    }

    /**
     * Starts the screen with the word as its KEY_TITLE extra. It then waits until the loading
     * spinner is gone, meaning the sentences have arrived.
     */
    private ExampleSentenceActivity start(String word) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleSentenceActivity.class).putExtra("KEY_TITLE", word);
        ExampleSentenceActivity activity = Robolectric.buildActivity(ExampleSentenceActivity.class, intent).setup().get();
        idleUntil(() -> activity.findViewById(R.id.loading_progress_bar).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void listsTheSentencesHoldingTheWordHighlightedAndTranslatesATappedOne() throws Exception {
        ExampleSentenceActivity activity = start("Run");
        // The screen's own toolbar is its only bar: dark, with the word in white.
        assertNull(activity.getSupportActionBar());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The title is the word upper-cased, so Run becomes RUN.
        assertEquals("RUN", toolbar.getTitle());
        assertEquals(Color.WHITE, ((TextView) toolbar.getChildAt(0)).getCurrentTextColor());
        // A luminance below 0.2 stands for a dark background.
        assertTrue(Color.luminance(((ColorDrawable) toolbar.getBackground()).getColor()) < 0.2f);

        RecyclerView list = activity.findViewById(R.id.items_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView sentence = list.getChildAt(i).findViewById(R.id.itemTitleView);
            shown.add(sentence.getText().toString());
            Spanned text = (Spanned) sentence.getText();
            // Each row's first colour span must cover exactly the text run.
            ForegroundColorSpan colour = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
            assertEquals("run", text.subSequence(text.getSpanStart(colour), text.getSpanEnd(colour)).toString());
        }
        // Kept: holding "run" as written, 11 to 99 characters long.
        assertEquals(Arrays.asList(
                "I run every morning before work.",
                "We watched the river run down to the sea.",
                "They run a small bakery on the corner of the old market square.",
                "The machine will run all night without a break."), shown);

        // Tapping the second row must open the bottom sheet. It must also load a translation page
        // whose text parameter is that sentence, with spaces encoded as %20.
        list.getChildAt(1).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet") != null);
        WebView page = TrackingShadowWebView.webViews.get(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&text=We%20watched%20the%20river%20run%20down%20to%20the%20sea."));
    }

    @Test
    public void wordThatNoSentenceHoldsGivesAnEmptyList() throws Exception {
        ExampleSentenceActivity activity = start("zebra");
        // An unmatched word still finishes loading, but its adapter holds no items.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.items_list)).getAdapter().getItemCount());
    }
}
