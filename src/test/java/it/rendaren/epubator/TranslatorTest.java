/*
 * Drives the translator bottom sheet on a bare AppCompatActivity and acts as the translation page
 * itself. TrackingShadowWebView records each WebView the app creates. page() finishes loading the
 * newest one and feeds a result through its HtmlViewer script interface, then returns the loaded
 * URL so tests can check its tl and text query. The recorded list is static and shared, so setUp
 * clears it, and tests read it by position: the last entry is the newest page. Tests cover the
 * texts shown, bookmarks, speakers, the language chooser, error toasts, the helpers' callbacks and
 * word links.
 */
package it.rendaren.epubator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelio.LanguageHelper.ExampleSentenceActivity;
import com.gallelio.LanguageHelper.GoogleTranslateHelper;
import com.gallelio.LanguageHelper.LanguageHelper;
import com.gallelio.LanguageHelper.MakeLinkHelper;
import com.gallelio.LanguageHelper.SearchTextBookmark;
import com.gallelio.LanguageHelper.TranslatorBottomDialogFragment;
import com.gallelio.LanguageHelper.TranslatorHelper;
import com.gallelio.LanguageHelper.WebviewHelper;
import com.gallelio.R;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Registering the tracking shadow is what makes the app's WebViews reachable, since the app keeps
 * them only in local variables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrackingShadowWebView.class)
public class TranslatorTest {
    private AppCompatActivity activity;
    /**
     * Root view of the open bottom sheet; reset by every open() so lookups hit the newest sheet.
     */
    private View sheet;

    @Before
    public void setUp() {
        // Without this, WebViews from earlier tests would stay in the static list and page() could
        // play the wrong one.
        TrackingShadowWebView.webViews.clear();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Plays the newest translation page: it finishes loading and its script reports result. */
    private String page(String result) throws Exception {
        WebView webView = TrackingShadowWebView.webViews.get(TrackingShadowWebView.webViews.size() - 1);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Fires the client's onPageFinished as a browser would, with the URL the app loaded.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        Object htmlViewer = shadowOf(webView).getJavascriptInterface("HtmlViewer");
        // The interface object is found by its registered name and called reflectively;
        // setAccessible lets the call through when its class is not public.
        Method showHtml = htmlViewer.getClass().getMethod("showHTML", String.class);
        showHtml.setAccessible(true);
        showHtml.invoke(htmlViewer, result);
        // Runs anything the result handler posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return url;
    }

    private void open(String text) {
        TranslatorBottomDialogFragment.getInstance().showTranslateDialog(text, activity.getSupportFragmentManager(), activity);
        // Idling commits the fragment transaction, so the sheet's view exists before it is looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        sheet = activity.getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet").getView();
    }

    private String shown(int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    private void openSentenceAndClickFirstWord() throws Exception {
        open("Hello, world");
        assertTrue(page("Xin chào, thế giới").endsWith("tl=en&text=Hello%2C%20world"));
        // The first clickable span is the word "Hello"; clicking it loads a second page for that
        // word alone. Encoding example: "Hello, world" goes out as Hello%2C%20world, with the
        // comma as %2C and the space as %20.
        TextView origin = sheet.findViewById(R.id.originTextView);
        ((Spanned) origin.getText()).getSpans(0, origin.length(), ClickableSpan.class)[0].onClick(origin);
        assertTrue(page("Xin chào").endsWith("tl=en&text=Hello"));
    }

    @Test
    public void oneWordIsShownTranslatedAndBookmarked() throws Exception {
        open("hello");
        assertTrue(page("xin chào").endsWith("tl=en&text=hello"));
        assertEquals("hello", shown(R.id.wordTextView));
        assertEquals("xin chào", shown(R.id.wordTextViewTranslated));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.translateWordContainer).getVisibility());
        // Translating a single word saves it, with its meaning, at the head of the bookmark list.
        assertEquals("xin chào", SearchTextBookmark.list(activity).get(0).mean);
    }

    @Test
    public void sentenceIsShownWithEachWordALinkThatTranslatesAndBookmarksIt() throws Exception {
        openSentenceAndClickFirstWord();
        assertEquals("Hello, world", shown(R.id.originTextView));
        assertEquals("Xin chào, thế giới", shown(R.id.translatedTextView));
        assertEquals("Hello", shown(R.id.wordTextView));
        assertEquals("Xin chào", shown(R.id.wordTextViewTranslated));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.dividerView).getVisibility());
        // The clicked "Hello" is found as "hello", so lookup ignores case. Translating the
        // sentence alone does not bookmark it.
        assertTrue(SearchTextBookmark.isBookmarked("hello"));
        assertFalse(SearchTextBookmark.isBookmarked("Hello, world"));
    }

    private int colour(int drawable) {
        // Reads one pixel, at (24, 24), of the drawable's bitmap. The star checks rely on the full
        // and empty icons differing at that pixel.
        return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(24, 24);
    }

    @Test
    public void starTogglesTheSentencesBookmark() throws Exception {
        open("Hello, world");
        page("Xin chào, thế giới");
        ImageButton star = sheet.findViewById(R.id.bookmarkWord);
        star.performClick();
        assertTrue(SearchTextBookmark.isBookmarked("Hello, world"));
        // After the first click the button shows the full star; the second click clears the
        // bookmark and shows the empty one.
        assertEquals(colour(R.drawable.ic_star), ((BitmapDrawable) star.getDrawable()).getBitmap().getPixel(24, 24));
        star.performClick();
        assertFalse(SearchTextBookmark.isBookmarked("Hello, world"));
        assertEquals(colour(R.drawable.ic_star_empty), ((BitmapDrawable) star.getDrawable()).getBitmap().getPixel(24, 24));
    }

    @Test
    public void speakersSpeakTheShownTextsEachOnItsOwnEngineUntilTheSheetCloses() throws Exception {
        openSentenceAndClickFirstWord();
        // Makes US English available to the shadow engines before they initialise.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        int[][] buttons = {{R.id.textToSpeechButton, R.id.originTextView}, {R.id.specker, R.id.wordTextView}};
        List<TextToSpeech> engines = new ArrayList<>();
        for (int[] button : buttons) {
            sheet.findViewById(button[0]).performClick();
            // Each click creates its own engine, so it must be taken right after that click,
            // before the next click replaces the last instance.
            engines.add(ShadowTextToSpeech.getLastTextToSpeechInstance());
        }
        for (int i = 0; i < buttons.length; i++) {
            // Speaking waits for initialisation: each engine is told it succeeded, then its last
            // spoken text must equal what its paired view shows.
            shadowOf(engines.get(i)).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            assertEquals(shown(buttons[i][1]), shadowOf(engines.get(i)).getLastSpokenText());
        }
        ((TranslatorBottomDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet")).dismiss();
        // Dismissing runs through the main looper; both engines are shut down only after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(engines.get(0)).isShutdown() && shadowOf(engines.get(1)).isShutdown());
    }

    /**
     * Depth-first search that returns the first ListView under view, or null when there is none.
     */
    private static ListView listOf(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listOf(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the open chooser, which must then list only name, and picks it. */
    private void choose(String typed, String name) {
        SimpleSearchDialogCompat<?> chooser = (SimpleSearchDialogCompat<?>) ShadowDialog.getLatestDialog();
        // Setting the text fires the box's watcher, which refilters the list. For example "VIET"
        // is lowercased to "viet" and keeps only titles containing it, such as "Vietnamese".
        chooser.getSearchBox().setText(typed);
        ListView list = listOf(chooser.getWindow().getDecorView());
        assertEquals(1, list.getCount());
        assertEquals(name, list.getItemAtPosition(0));
        // A tap on row 0 hands that item to the listener, and the chooser must then be closed.
        list.performItemClick(null, 0, 0);
        assertFalse(chooser.isShowing());
    }

    @Test
    public void languageRowPicksALanguageAndTranslatesTheShownTextsAgain() throws Exception {
        openSentenceAndClickFirstWord();
        sheet.findViewById(R.id.languageChooserContainer).performClick();
        // Picking a language saves its code and translates the shown texts again.
        choose("VIET", "Vietnamese");
        assertEquals("vi", TranslatorHelper.getNativeLanguage(activity));
        assertEquals("Vietnamese", shown(R.id.languageNameTextView));
        List<WebView> pages = TrackingShadowWebView.webViews;
        // The sentence is re-translated first and the word second, so their pages are the
        // second-last and last recorded.
        assertTrue(shadowOf(pages.get(pages.size() - 2)).getLastLoadedUrl().endsWith("tl=vi&text=Hello%2C%20world"));
        assertTrue(shadowOf(pages.get(pages.size() - 1)).getLastLoadedUrl().endsWith("tl=vi&text=Hello"));
    }

    @Test
    public void examplesButtonOpensExampleSentencesForTheWord() throws Exception {
        open("hello");
        page("xin chào");
        sheet.findViewById(R.id.example_sentences).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExampleSentenceActivity.class.getName(), intent.getComponent().getClassName());
        // The word, not its translation, goes to the example screen as KEY_TITLE.
        assertEquals("hello", intent.getStringExtra("KEY_TITLE"));
    }

    @Test
    public void pageWithoutResultShowsTheErrorAndNoTranslation() throws Exception {
        open("Hello, world");
        // A sentence page answering "ERROR" shows a toast and hides the body.
        page("ERROR");
        assertEquals(activity.getString(R.string.error_goToPage), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sheet.findViewById(R.id.body).getVisibility());
        open("hello");
        // A single word that fails shows a different toast string and leaves the translated word
        // empty.
        page("ERROR");
        assertEquals(activity.getString(R.string.error_CannotChangeStyle), ShadowToast.getTextOfLatestToast());
        assertEquals("", shown(R.id.wordTextViewTranslated));
    }

    @Test
    public void noTextFromThePagesThreadShowsTheError() throws Exception {
        for (String text : new String[] {"Hello, world", "hello"}) {
            open(text);
            WebView webView = TrackingShadowWebView.webViews.get(TrackingShadowWebView.webViews.size() - 1);
            // this$0 is the reference the interface object holds to its enclosing WebviewHelper,
            // whose callback is then taken directly.
            Object helper = ReflectionHelpers.getField(shadowOf(webView).getJavascriptInterface("HtmlViewer"), "this$0");
            WebviewHelper.Callback callback = ReflectionHelpers.getField(helper, "callback");
            // onSuccess(null) runs on another thread, and get() waits for it to finish. The
            // following idle then runs whatever it posted to the main thread.
            Executors.newSingleThreadExecutor().submit(() -> callback.onSuccess(null)).get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.error_goToPage), ShadowToast.getTextOfLatestToast());
            // Both for a sentence and for a single word, the spinner is hidden as well as the
            // error being shown.
            assertEquals(View.GONE, sheet.findViewById(R.id.progress_bar).getVisibility());
        }
    }

    @Test
    public void languageChooserHandsBackThePickedLanguage() {
        List<LanguageHelper.LanguageCode> picked = new ArrayList<>();
        LanguageHelper.showLanguageChooser(activity, picked::add);
        // Typing "germ" leaves only German; the listener gets its LanguageCode with code "de".
        choose("germ", "German");
        assertEquals("German", picked.get(0).name);
        assertEquals("de", picked.get(0).code);
    }

    @Test
    public void webTranslationHelpersHandBackThePagesResultOrError() throws Exception {
        List<String> results = new ArrayList<>();
        WebviewHelper.Callback webviewCallback = new WebviewHelper.Callback() {
            public void onSuccess(String text) { results.add("ok " + text); }
            public void onFailed(String text) { results.add("failed " + text); }
        };
        GoogleTranslateHelper.Callback googleCallback = new GoogleTranslateHelper.Callback() {
            public void onSuccess(String text) { results.add("ok " + text); }
            public void onFailed(String text) { results.add("failed " + text); }
        };
        new WebviewHelper().translate(activity, "sel & poivre", "en", webviewCallback);
        // "&" is encoded as %26, so "sel & poivre" goes out as sel%20%26%20poivre, and the result
        // reaches onSuccess as the page gave it.
        assertTrue(page("salt & pepper").endsWith("tl=en&text=sel%20%26%20poivre"));
        new WebviewHelper().translate(activity, "bonjour", "en", webviewCallback);
        // A result of "ERROR" goes to onFailed with "ERROR" as its text, for both helpers alike.
        page("ERROR");
        new GoogleTranslateHelper().translate(activity, "Salz & Pfeffer", "fr", googleCallback);
        assertTrue(page("sel & poivre").endsWith("tl=fr&text=Salz%20%26%20Pfeffer"));
        new GoogleTranslateHelper().translate(activity, "hallo", "fr", googleCallback);
        page("ERROR");
        // Each call appends exactly one entry, in call order: two successes and two failures.
        assertEquals(Arrays.asList("ok salt & pepper", "failed ERROR", "ok sel & poivre", "failed ERROR"), results);
    }

    @Test
    public void bookmarksReadBackNewestFirst() throws Exception {
        SearchTextBookmark.list(activity);
        SearchTextBookmark.save(new SearchTextBookmark("first", "premier"), activity);
        // Keeps the two saves apart in time, so the newest-first order between them is
        // unambiguous.
        Thread.sleep(5);
        SearchTextBookmark.save(new SearchTextBookmark(" Second ", "deuxième"), activity);
        List<SearchTextBookmark> saved = SearchTextBookmark.list(activity);
        // " Second " is stored with id "second": trimmed and lowercased. It comes first as the
        // newer save.
        assertEquals("second", saved.get(0).id);
        assertEquals("first", saved.get(1).id);
        assertTrue(SearchTextBookmark.isBookmarked("SECOND"));
        // Saved again by text alone: the count goes on and the meaning stays.
        SearchTextBookmark.save("First", activity);
        SearchTextBookmark.save("first", activity);
        // Saving by text moved "first" back to the head of the list.
        assertEquals(2, SearchTextBookmark.list(activity).get(0).searchCount);
        assertEquals("premier", SearchTextBookmark.list(activity).get(0).mean);

        // "First " with a capital and a trailing space still deletes "first", leaving only
        // "second".
        SearchTextBookmark.delete("First ", activity);
        assertEquals(1, SearchTextBookmark.list(activity).size());
        SearchTextBookmark.deleteAll(activity);
        assertTrue(SearchTextBookmark.list(activity).isEmpty());
    }

    @Test
    public void eachWordIsALinkHandingOnTheWordWithoutPunctuation() {
        TextView textView = new TextView(activity);
        List<String> clicked = new ArrayList<>();
        View.OnClickListener listener = view -> clicked.add((String) view.getTag());
        // Each pair is a word as it appears in the text and the listener for its link.
        MakeLinkHelper.makeLinks(Arrays.asList(new Pair<>("(Hi!", listener), new Pair<>("there.", listener)), textView, "(Hi! there.");
        Spanned text = (Spanned) textView.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // The second span covers "there." with its full stop: in "(Hi! there." it starts at index
        // 5 and ends at 11.
        assertEquals(5, text.getSpanStart(spans[1]));
        assertEquals(11, text.getSpanEnd(spans[1]));
        spans[0].onClick(textView);
        spans[1].onClick(textView);
        // Each listener gets its word from the view's tag, with the punctuation stripped: "(Hi!"
        // gives "Hi" and "there." gives "there".
        assertEquals(Arrays.asList("Hi", "there"), clicked);
    }
}
