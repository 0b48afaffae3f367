/*
 * Translates text by loading the translate web page in an off-screen WebView. Once the page
 * finishes, script runs in it and hands the translated text back through a JavaScript bridge. The
 * result arrives asynchronously in showHTML, which reports it to the Callback stored by the latest
 * translate call.
 */
package com.gallelio.LanguageHelper;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class GoogleTranslateHelper {
    private Callback callback;

    public void translate(Activity activity, String text, String to, Callback callback) {
        Log.d("Translated_Start", "GGTranslate");

        this.callback = callback;

        final WebView webView = new WebView(activity);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The bridge is exposed to page script as window.HtmlViewer, the name the injected script
        // calls.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "HtmlViewer");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Sends showHTML the text of the first element with the translation classes, or
                // the string ERROR when no such element exists.
                webView.loadUrl("javascript:window.HtmlViewer.showHTML" + "(document.getElementsByClassName('tlid-translation translation')[0] ? document.getElementsByClassName('tlid-translation translation')[0].textContent : 'ERROR');");
            }
        });

        // The source language is left as auto; only the target code and the encoded text vary.
        String query = "https://translate.google.com/#view=home&op=translate&sl=auto&tl=" + to + "&text=" + Uri.encode(text);

        Log.d("query", "translate_query: " + query);

        webView.loadUrl(query);

    }

    public interface Callback {
        void onSuccess(String text);

        void onFailed(String text);
    }

    private class MyJavaScriptInterface {
        @JavascriptInterface
        public void showHTML(String html) {
            Log.d("Translated_Result", "GGTranslate:" + html);

            if (callback != null) {
                // An ERROR value goes to onFailed and anything else to onSuccess.
                // JavascriptInterface methods are called on a WebView background thread, not on
                // the main thread.
                if (html.equals("ERROR"))
                    callback.onFailed(html);
                else callback.onSuccess(html);
            }
        }
    }
}
