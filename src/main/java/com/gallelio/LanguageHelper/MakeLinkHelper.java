/*
 * Turns a string into clickable words in a TextView, with one ClickableSpan per listed piece of
 * text, each calling its own listener. Span positions come from the order of the list, not from
 * searching the string.
 */
package com.gallelio.LanguageHelper;

import android.support.annotation.NonNull;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class MakeLinkHelper {

    /**
     * Span offsets assume value starts with the link texts joined by single spaces. For "Hi," and
     * "there", the spans are 0–3 and 4–9 of "Hi, there". setSpan throws when an end runs past the
     * string.
     */
    public static void makeLinks(List<Pair<String, View.OnClickListener>> links, TextView textView, String value) {
        SpannableString spannableString = new SpannableString(value);

        String allSplit = "";
        for (final Pair<String, View.OnClickListener> link : links) {

            final String splitedText = link.first;
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(@NonNull View view) {
                    // Resets the selection to the start so the tapped word is not left selected.
                    Selection.setSelection((Spannable) ((TextView) view).getText(), 0);
                    view.invalidate();

                    // The tag is the link text trimmed and stripped of punctuation, so "(there)."
                    // tags the view with "there" before the listener reads it.
                    view.setTag(splitedText.trim().replace(",", "").replace(")", "").replace("(", "").replace("]", "").replace("[", "").replace("?", "").replace("!", "").replace(":", "").replace(";", "").replace(".", ""));
                    link.second.onClick(view);
                }
            };

            int start = allSplit.length();
            spannableString.setSpan(clickableSpan, start, start + splitedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            allSplit += splitedText + " ";
        }

        // LinkMovementMethod is what routes taps on the text to the spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }
}
