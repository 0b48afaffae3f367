package it.rendaren.epubator;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Records every WebView that gets a WebViewClient, so a test can play the page of a WebView that
 * the app keeps only in a local variable.
 */
@Implements(WebView.class)
public class TrackingShadowWebView extends ShadowWebView {
    public static final List<WebView> webViews = new ArrayList<>();

    @Implementation
    @Override
    protected void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        webViews.add((WebView) realView);
    }
}
