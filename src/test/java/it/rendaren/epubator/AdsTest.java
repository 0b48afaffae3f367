/*
 * Robolectric tests of the ad controller's static calls. Banners and interstitials take their
 * placement ids from a JSON database file named by a system property. Other tests cover the guards
 * that add nothing when an id, node or database is missing, a repeating interstitial that must
 * stop with its activity, and two preference counters. Each test gets a fresh database file and a
 * plain activity, with a detached layout as the banner container. The property is cleared
 * afterwards, so later tests start without it.
 */
package it.rendaren.epubator;

import static it.rendaren.epubator.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;
    private LinearLayout container;

    @Before
    public void setUp() throws Exception {
        // As on a phone without Play Services, which the ad network's SDK asks for an advertising id.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        File database = folder.newFile("database.json");
        // The tests expect a package's dots to become underscores in its database key.
        // com.example.app reads a node with both ids, and com.half.app reads a node with only an
        // interstitial id.
        Files.write(database.toPath(), "{\"ADS\": {\"com_example_app\": {\"banner\": \"BANNER_1\", \"interstitial\": \"INTER_1\"}, \"com_half_app\": {\"interstitial\": \"INTER_2\"}}}".getBytes("UTF-8"));
        System.setProperty("firebase.database.file", database.getPath());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new LinearLayout(activity);
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.database.file");
    }

    @Test
    public void bannerFromTheDatabaseIsAddedThenHiddenOnTheAdNetworksError() throws Exception {
        AdRemoteController.showAdBannerFromFirebase("com.example.app", activity, container);
        // The banner only appears after an asynchronous read, so the test waits for the view. It
        // then waits again until the ad network's error hides the container.
        idleUntil(() -> container.getChildCount() == 1);
        assertEquals("BANNER_1", ((AdView) container.getChildAt(0)).getPlacementId());
        idleUntil(() -> container.getVisibility() == View.GONE);
    }

    @Test
    public void interstitialFromTheDatabaseIsLoadedWithItsId() throws Exception {
        AdRemoteController.showAdInterstitialFromFirebase("com.example.app", activity);
        // The load ends with the ad network's error, which the controller only logs.
        idleUntil(() -> ShadowLog.getLogsForTag("").stream().anyMatch(log -> log.msg.startsWith("Interstitial ad failed to load")));
        InterstitialAd ad = ReflectionHelpers.getStaticField(AdRemoteController.class, "facebookInterstitialAd");
        assertEquals("INTER_1", ad.getPlacementId());
    }

    @Test
    public void noBannerWithoutAnIdANodeOrADatabase() {
        AdRemoteController.showFacebookAdBanner("", activity, container);
        // Each call lacks one piece: an empty placement id, a node without a banner id, a package
        // absent from the database, and finally no database at all once the property is cleared.
        // None of them may add a view.
        AdRemoteController.showAdBannerFromFirebase("com.half.app", activity, container);
        AdRemoteController.showAdBannerFromFirebase("com.missing.app", activity, container);
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("firebase.database.file");
        AdRemoteController.showAdBannerFromFirebase("com.example.app", activity, container);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void repeatingInterstitialStopsOnceTheActivityFinishes() throws Exception {
        ReflectionHelpers.setStaticField(AdRemoteController.class, "facebookInterstitialAd", null);
        AdRemoteController.showFacebookIntertitialAdRepeat("INTER_1", activity, 1);
        idleUntil(() -> ReflectionHelpers.getStaticField(AdRemoteController.class, "facebookInterstitialAd") != null);
        Object first = ReflectionHelpers.getStaticField(AdRemoteController.class, "facebookInterstitialAd");
        activity.finish();
        // The sleep gives the repeat time to fire again. A different ad in the static field would
        // mean loading kept going after finish.
        Thread.sleep(2500);
        assertSame(first, ReflectionHelpers.getStaticField(AdRemoteController.class, "facebookInterstitialAd"));
    }

    @Test
    public void countersKeptInPreferences() {
        // With empty preferences the open counter reads 1, and each increase adds one.
        assertEquals(1, AdRemoteController.getNumberTimeAppOpened(activity));
        AdRemoteController.increaseNumberTimeAppOpened(activity);
        assertEquals(2, AdRemoteController.getNumberTimeAppOpened(activity));
        AdRemoteController.increaseNumberTimeAppOpened(activity);
        assertEquals(3, AdRemoteController.getNumberTimeAppOpened(activity));

        // With no saved time the interstitial counts as overdue. Just after saving, zero whole
        // minutes have passed.
        assertTrue(AdRemoteController.isLastTimeShowInterstitialMoreThan(activity, 5));
        AdRemoteController.saveLastTimeShowInterstitial(activity);
        assertFalse(AdRemoteController.isLastTimeShowInterstitialMoreThan(activity, 5));
        // Whole minutes, truncated, and strictly more: 5 min 59 s is not more than 5.
        shownAgo(Duration.ofSeconds(5 * 60 + 59));
        assertFalse(AdRemoteController.isLastTimeShowInterstitialMoreThan(activity, 5));
        shownAgo(Duration.ofSeconds(6 * 60 + 1));
        assertTrue(AdRemoteController.isLastTimeShowInterstitialMoreThan(activity, 5));
    }

    /**
     * Backdates the saved interstitial time by writing the preference the controller is expected
     * to read. commit is synchronous, so the next check sees the new value.
     */
    private void shownAgo(Duration duration) {
        activity.getSharedPreferences("MY_ADS", 0).edit()
                .putLong("LAST_TIME_SHOW_INTERSTITIAL_ADS", System.currentTimeMillis() - duration.toMillis()).commit();
    }
}
