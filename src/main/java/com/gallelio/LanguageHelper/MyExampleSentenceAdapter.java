/*
 * Feeds a list of sentence strings to a RecyclerView, one TextView row each, colouring the chosen
 * word red when one is set. Each row's click hands the full, unformatted sentence to the
 * OnClickCallback. The highlight word is read when a row binds and the callback when a row is
 * clicked.
 */
package com.gallelio.LanguageHelper;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallelio.R;

import java.util.List;

public class MyExampleSentenceAdapter extends RecyclerView.Adapter<MyExampleSentenceAdapter.MyViewHolder> {
    /**
     * Backs both getItemCount and onBindViewHolder, so rows follow its order.
     */
    private List<String> mDataset;
    private String highlightWord;

    private OnClickCallback onClickCallback;

    /**
     * Caches the row's text view and container so binding doesn't search the layout again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LinearLayout container;

        public MyViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.itemTitleView);
            container = v.findViewById(R.id.list_item_container);
        }
    }

    public MyExampleSentenceAdapter(List<String> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_example_sentence_item, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Kept final so the click listener below captures this row's sentence.
        final String text = mDataset.get(position);

        if (highlightWord != null) {
            // Stored back normalised, so later binds reuse the trimmed, lower-case form. The
            // replace below is case-sensitive, so with word "run" a sentence containing only "
            // Run" is left plain.
            highlightWord = highlightWord.trim().toLowerCase();
            // The match needs a leading space, so a word at the very start of a sentence is never
            // highlighted. A prefix also matches: " run" colours "run" inside " running".
            // The plain sentence and word are escaped, so only the font tag is read as markup.
            String word = Html.escapeHtml(highlightWord);
            String replaceWord = " " + word;
            String replaceWith = " <font color=\"#CD201F\">" + word + "</font>";
            // Example: "We run daily" becomes "We <font color="#CD201F">run</font> daily" before
            // Html.fromHtml renders it.
            String html = Html.escapeHtml(text).replace(replaceWord, replaceWith);
            holder.textView.setText(Html.fromHtml(html));
        } else {
            // Without a highlight word, the sentence is set as plain text with no HTML parsing.
            holder.textView.setText(text);
        }



        // A listener is set on every bind, replacing the one from the row's previous position when
        // views are recycled.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickCallback != null)
                    onClickCallback.onClicked(text);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setOnClickCallback(OnClickCallback onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    public void setHightlightWord(String highlightWord) {
        this.highlightWord = highlightWord;
    }

    public interface OnClickCallback {
        void onClicked(String text);
    }
}
