/*
 * Launches the info and license screens under Robolectric and checks that the text view holds the
 * matching raw resource file, read straight from disk, character for character.
 */
package it.rendaren.epubator;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import it.rendaren.epubator.presentation.views.activities.InfoActivity;
import it.rendaren.epubator.presentation.views.activities.LicenseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Both screens put their text in the view with id tv_infoview, so one lookup serves both
     * tests.
     */
    private static String shown(AppCompatActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_infoview)).getText().toString();
    }

    /**
     * The path is relative to the working directory, so the tests must run from the module root;
     * UTF-8 decoding keeps any non-ASCII text comparable.
     */
    private static String raw(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/main/res/raw", name)), "UTF-8");
    }

    @Test
    public void infoShowsTheWholeInfoTextUnderItsTitle() throws Exception {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The title is compared with a literal string, not a resource, so changing the title
        // string means changing this test.
        assertEquals("Information", activity.getSupportActionBar().getTitle());
        assertEquals(raw("info.txt"), shown(activity));
    }

    @Test
    public void licenseShowsTheWholeLicenseText() throws Exception {
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        assertEquals(raw("license.txt"), shown(activity));
    }
}
