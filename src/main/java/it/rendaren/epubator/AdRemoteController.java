/*
 * Reads ad unit ids for a given id from a Firebase Realtime Database node and uses them to show
 * Facebook Audience Network banners or interstitials, and also keeps two values in
 * SharedPreferences: the last time an interstitial was shown and how many times the app has
 * opened. The showXFromFirebase methods call readData, which reads the node once, maps it to a
 * MyAd and hands it to a MyAdCallback whose onSuccess calls the matching showFacebook method. An
 * interstitial is loaded first; once it loads, a dialog that cannot be cancelled appears, and the
 * ad is shown only after the user presses OK. Every interstitial call writes the one static
 * facebookInterstitialAd field, and the dialog reads that field when OK is pressed.
 */
package it.rendaren.epubator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;


public class AdRemoteController {
    /**
     * readData appends the id with each "." replaced by "_", because Realtime Database keys may
     * not contain dots; for example "com.app" becomes "/ADS/com_app".
     */
    private static String FIREBASE_PATH_PREFIX = "/ADS/";

    //SharepreferencesKeys
    private static String MY_CONFIGS = "MY_CONFIGS";
    /**
     * Stored in the MY_CONFIGS preferences file, not in MY_ADS.
     */
    private static String NUMBER_TIME_APP_OPENED = "NUMBER_TIME_APP_OPENED";

    /**
     * A separate preferences file that holds only the last-interstitial timestamp.
     */
    private static String MY_ADS = "MY_ADS";
    private static String LAST_TIME_SHOW_INTERSTITIAL_ADS = "LAST_TIME_SHOW_INTERSTITIAL_ADS";

    /**
     * Stores the current wall-clock time in milliseconds, which is what
     * isLastTimeShowInterstitialMoreThan later compares against.
     */
    public static void saveLastTimeShowInterstitial(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_ADS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(LAST_TIME_SHOW_INTERSTITIAL_ADS, System.currentTimeMillis());

        //apply changes
        editor.apply();
        editor.commit();
    }

    /**
     * Returns 0 when nothing has been saved, so the elapsed time is measured from the epoch and
     * any sensible minute limit is exceeded.
     */
    public static long getLastTimeShowInterstitial(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_ADS, Context.MODE_PRIVATE);
        return sp.getLong(LAST_TIME_SHOW_INTERSTITIAL_ADS, 0);
    }

    /**
     * Counts whole minutes, truncated by integer division, and requires strictly more than the
     * limit; with minutes=10, a gap of 600000 ms gives 10 and returns false, while 660000 ms gives
     * 11 and returns true. If the clock has moved back, the offset is negative and the result is
     * false.
     */
    public static boolean isLastTimeShowInterstitialMoreThan(Context context, int minutes) {
        long lastTime = getLastTimeShowInterstitial(context);
        long currentTime = System.currentTimeMillis();

        Log.d("lastTime", "lastTime: " + lastTime);
        Log.d("currentTime: ", "currentTime: " + currentTime);

        //Offset time in mili seconds
        long offset = currentTime - lastTime;

        //Offset time in minutes
        offset = offset / 1000 / 60;
        Log.d("offset: ", "offset: " + offset);
        if (offset > minutes)
            return true;
        return false;
    }

    /**
     * Reads the current count and writes count + 1; starting from the default of 1, the first call
     * stores 2.
     */
    public static void increaseNumberTimeAppOpened(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_CONFIGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(NUMBER_TIME_APP_OPENED, getNumberTimeAppOpened(context) + 1);

        //apply changes
        editor.apply();
        editor.commit();
    }

    /**
     * Defaults to 1 when no value is stored, so the count includes the current open before any
     * increase.
     */
    public static int getNumberTimeAppOpened(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_CONFIGS, Context.MODE_PRIVATE);
        return sp.getInt(NUMBER_TIME_APP_OPENED, 1);
    }

    /**
     * Firebase maps the node onto these public fields by name; a field that is missing from the
     * node keeps its default here.
     */
    public static class MyAd {
        public boolean isGoogle = true;
        public boolean isFacebook = false;
        public String banner = "";
        public String interstitial = "";
        public String video = "";
    }

    /**
     * Reads once and reports through the callback; if FirebaseDatabase.getInstance throws, the
     * method returns and neither callback method is ever called. The id must be non-null, because
     * replace is called on it outside any try.
     */
    private static void readData(String adUdiaryId, MyAdCallback myAdCallback) {
        String path = FIREBASE_PATH_PREFIX + adUdiaryId.replace(".", "_");
        Log.d("readData_path:", path);

        FirebaseDatabase mFirebaseInstance = null;

        try {
            mFirebaseInstance = FirebaseDatabase.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mFirebaseInstance == null) {
            return;
        }

        DatabaseReference mFirebaseDatabase = mFirebaseInstance.getReference(path);

        // Attach a listener to read the data once
        mFirebaseDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d("readData_success:", dataSnapshot.toString());
                // The empty anonymous subclass keeps the generic type at runtime, so Firebase can
                // map the snapshot to MyAd.
                MyAd adData = dataSnapshot.getValue(new GenericTypeIndicator<MyAd>() {
                });
                // A missing node maps to null; it then keeps all the defaults, as missing fields do.
                if (adData == null) adData = new MyAd();

                // Both ids are read again as text and written over the mapped fields, where the
                // node has them.
                Object interstitial = dataSnapshot.child("interstitial").getValue();
                Object banner = dataSnapshot.child("banner").getValue();

                Log.d("readData_success:", "interstitial:" + interstitial);
                Log.d("readData_success:", "banner:" + banner);

                // toString also turns a number stored in the node into text, for example 123
                // becomes "123".
                if (interstitial != null) adData.interstitial = interstitial.toString();
                if (banner != null) adData.banner = banner.toString();

                // Called even when the node is absent; the ids are then "", and the show methods
                // return at their empty checks.
                myAdCallback.onSuccess(adData);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                String err = error.getDetails();
                Log.d("readData_onCancelled:", err);

                // The details string from the DatabaseError is passed on as the error text.
                myAdCallback.onError(err);
            }
        });
    }

    /**
     * The banner is added only after the read succeeds; a read error is only logged and leaves the
     * container untouched.
     */
    public static void showAdBannerFromFirebase(String adUdiaryId, Activity activity, ViewGroup adBannerContainer) {
        readData(adUdiaryId, new MyAdCallback() {
            @Override
            public void onSuccess(MyAd adData) {
                AdRemoteController.showFacebookAdBanner(adData.banner, activity, adBannerContainer);
            }

            @Override
            public void onError(String err) {
                Log.d("readData error:", err);
            }
        });
    }

    public static void showAdInterstitialFromFirebase(String pkgName, Context activity) {
        readData(pkgName, new MyAdCallback() {
            @Override
            public void onSuccess(MyAd adData) {
                // The interstitial id goes through the same load, dialog and OK path as a direct
                // call.
                AdRemoteController.showFacebookIntertitialAd(adData.interstitial, activity);
            }

            @Override
            public void onError(String err) {
                Log.d("readData error:", err);
            }
        });
    }

    /**
     * The repeat timer starts only after the Firebase read has succeeded, so a failed read
     * schedules nothing.
     */
    public static void showAdInterstitialRepeatFromFirebase(String adUdiaryId, Activity activity, int delayInSec) {
        readData(adUdiaryId, new MyAdCallback() {
            @Override
            public void onSuccess(MyAd adData) {
                AdRemoteController.showFacebookIntertitialAdRepeat(adData.interstitial, activity, delayInSec);
            }

            @Override
            public void onError(String err) {
                Log.d("readData error:", err);
            }
        });
    }

    // Initialize Facebook Audience Network
    private static void initFacebookAd(Context context) {
        // Runs on every show call, not once per process.
        AudienceNetworkAds.initialize(context);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
    }

    /**
     * Returns before creating a view when the id is null or empty, leaving the container's
     * visibility as it was. Each successful call adds another AdView to the container, so repeated
     * calls stack banners.
     */
    public static void showFacebookAdBanner(String adUnitId, Activity activity, ViewGroup adBannerContainer) {
        try {
            initFacebookAd(activity);

            if (adUnitId == null || adUnitId.isEmpty()) {
                Log.d("readData error:", "showFacebookAdBanner error");
                return;
            }
            final AdView adView = new AdView(activity, adUnitId, AdSize.BANNER_HEIGHT_50);
            adBannerContainer.addView(adView);

            // Request an ad
            adView.loadAd();

            LinearLayout.LayoutParams layoutAdBanner = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutAdBanner.gravity = Gravity.CENTER;

            adView.setLayoutParams(layoutAdBanner);

            // The container is made visible only when the ad loads and is hidden when it fails.
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.d("AdError", "adError: " + adError.getErrorMessage());

                    // Hides the whole container, along with anything else inside it.
                    adBannerContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    adBannerContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });

        } catch (Exception e) {
            // Catches any failure while building the view, including a null container, so the
            // caller never sees the exception.
            e.printStackTrace();
        }
    }


    /**
     * Runs once immediately, then every delayInSec seconds on the Timer's own thread, until the
     * activity finishes. A period of zero or less makes scheduleAtFixedRate throw, and that is caught
     * below. delayInSec * 1000 is int arithmetic, so values above 2147483 seconds overflow.
     */
    public static void showFacebookIntertitialAdRepeat(final String adId, final Activity activity, final int delayInSec) {
        try {
            final Timer myTimer = new Timer();
            myTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Log.d("FB ads", "showFacebookIntertitialAdRepeat");
                    // Checked on every tick; cancel stops all later runs of this timer, so it runs
                    // no further once the activity is finishing.
                    if (activity.isFinishing()) {
                        myTimer.cancel();
                        return;
                    }

                    // Each tick creates and loads a new interstitial, which replaces the shared
                    // static field.
                    showFacebookIntertitialAd(adId, activity);
                }
            }, 0, delayInSec * 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Shared by all interstitial calls; each call replaces it, and the OK handler reads whatever
     * it holds at click time.
     */
    private static InterstitialAd facebookInterstitialAd;

    /**
     * The sequence is init, create, set listener, loadAd; the listener's onAdLoaded opens the
     * dialog, and the ad is shown only from the dialog's OK button.
     */
    public static void showFacebookIntertitialAd(final String adId, final Context activity) {
        try {
            //fb ads
            Log.d("fbAds", "showFacebookIntertitialAd: adId=" + adId);
            initFacebookAd(activity);

            // initFacebookAd has already run by this point, even when the id turns out to be
            // empty.
            if (adId == null || adId.isEmpty()) {
                Log.d("readData error:", "showFacebookIntertitialAd error");
                return;
            }

            facebookInterstitialAd = new InterstitialAd(
                    activity,
                    adId);


            facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    Log.e("Facebook_Ad", "Interstitial ad displayed.");

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.e("Facebook_Ad", "Interstitial ad dismissed.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e("", "Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d("Facebook_Ad", "Interstitial ad is loaded and ready to be displayed!");

                    //dialog show ads
                    showDialog(activity, new Runnable() {
                        @Override
                        public void run() {
                            // Reads the static field when OK is pressed, so if another call
                            // replaced it in the meantime, the newer ad is the one checked and
                            // shown.
                            if (facebookInterstitialAd.isAdLoaded()) {
                                facebookInterstitialAd.show();
                            }
                        }
                    });
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d("Facebook_Ad", "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d("Facebook_Ad", "Interstitial ad impression logged!");
                }
            });

            // Loading happens asynchronously, and the result arrives through the listener set
            // above.
            facebookInterstitialAd.loadAd();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps a Callable: exceptions from it and from showing the dialog are caught and logged, not
     * thrown.
     */
    private static void showDialog(Context context, final Callable<Void> onOk) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle("GET READY!");
        alert.setMessage("Time for a short sponsored session");
        alert.setCancelable(false);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    onOk.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            alert.show();
        } catch (Exception ex) {
            Log.d("showAdDialog error", ex.getMessage());
        }
    }

    /**
     * The dialog cannot be cancelled, so pressing OK is the only way to close it and run the
     * callback.
     */
    private static void showDialog(Context context, final Runnable callback) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        final AlertDialog dialog = alert.create();

        dialog.setTitle("GET READY!");
        dialog.setMessage("Time for a short sponsored session");
        dialog.setCancelable(false);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                // Dismissing first ensures the dialog is gone before the interstitial opens over
                // the screen.
                di.dismiss();
                callback.run();
            }
        });

        dialog.show();
    }

    /**
     * For each readData call, at most one of these methods is invoked, and at most once.
     */
    public interface MyAdCallback {
        void onSuccess(MyAd adData);

        void onError(String err);
    }
}
