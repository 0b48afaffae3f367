/*
 * Runs one translation by loading a web translation page in an off-screen WebView with JavaScript
 * on, an auto-detected source and the given target code. When the page finishes, injected script
 * reads the first element that carries both translation classes and passes its text to the bridge
 * registered as HtmlViewer. The bridge forwards the text to the callback that translate stored, so
 * each request uses its own helper.
 */
package com.gallelio.LanguageHelper;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebviewHelper {
    private Callback callback;
    public void translate(Activity activity, String text, String lang_language, Callback callback) {
        Log.d("Translated_Start", "GGTranslate");
        // Stored before loading, so the bridge can reach it when the page answers.
        this.callback = callback;

        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "HtmlViewer");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This call inject JavaScript into the page which just finished loading.

                // https://translate.google.com/#en/vi/You%20are%20amazing
                webView.loadUrl("javascript:window.HtmlViewer.showHTML" +
                        "(document.getElementsByClassName('tlid-translation translation')[0] ? document.getElementsByClassName('tlid-translation translation')[0].textContent : 'ERROR');");
            }
        });
        // Only the text is percent-encoded, for example You are becomes You%20are; the language
        // code is inserted as given.
        String query = "https://translate.google.com/#view=home&op=translate&sl=auto&tl="+ lang_language +"&text=" + Uri.encode(text);
        Log.d("query", "translate_query: " + query);
        webView.loadUrl(query);
    }

    private class MyJavaScriptInterface {
        @JavascriptInterface
        public void showHTML(String html) {
            Log.d("Translated_Result", "GGTranslate:" + html);
            if(callback != null) {
                // ERROR is the value the injected script returns when no translation element
                // exists.
                if (html.equals("ERROR")) {
                    callback.onFailed(html);
                } else {
                    callback.onSuccess(html);
                }
            }
        }
    }

    public interface Callback {
        void onSuccess(String translate_word);

        void onFailed(String s);
    }
}
