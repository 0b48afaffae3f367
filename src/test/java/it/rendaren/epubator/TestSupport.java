package it.rendaren.epubator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

class TestSupport {

    /**
     * Runs the main looper until the condition holds, for work that ends on other threads.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Counted, not timed: Robolectric's clock stands still while the looper idles.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
