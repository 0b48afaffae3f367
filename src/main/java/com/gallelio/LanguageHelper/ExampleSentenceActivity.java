/*
 * Shows example sentences for a word passed in the launching intent: onCreate titles the toolbar
 * and shows a spinner, queryData fetches on a background thread, and renderListView fills the list
 * once the fetch returns. getData downloads a web page with Jsoup and keeps the list-item texts
 * that contain the word. Tapping a sentence opens the translation dialog for that sentence. The
 * progress bar stays visible from onCreate until onPostExecute hides it, whether or not any
 * sentences were found.
 */
package com.gallelio.LanguageHelper;

import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.gallelio.R;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ExampleSentenceActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_example_sentence);

        // The keyword comes from the extra that TranslatorBottomDialogFragment uses as its title
        // key. It is shown upper-cased in the toolbar but passed unchanged to the fetch and to the
        // highlighter.
        final String keyword = getIntent().getStringExtra(TranslatorBottomDialogFragment.KEY_TITLE);

        progressBar = findViewById(R.id.loading_progress_bar);
        recyclerView = findViewById(R.id.items_list);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(keyword.toUpperCase());
        toolbar.setTitleTextColor(Color.WHITE);

        showProgressBar();
        queryData(keyword);
    }

    private void showProgressBar() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    /**
     * doInBackground runs getData off the main thread. Any exception leaves the result as the
     * empty list made first, so onPostExecute always receives a non-null list. onPostExecute runs
     * on the main thread, which is why the view changes happen there.
     */
    private void queryData(final String keyword) {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... voids) {
                List<String> data = new ArrayList<>();
                try {
                    data = getData(keyword);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(List<String> data) {
                super.onPostExecute(data);
                hideProgressBar();
                renderListView(data, keyword);
            }
        }.execute();
    }

    /**
     * Returns at most 50 sentences. A null keyword, a failed connection or a parse error yields an
     * empty list, and an error partway through keeps the sentences already collected.
     */
    private List<String> getData(String keyword) {
        List<String> data = new ArrayList<>();
        if (keyword != null) {
            // The keyword is normalised before matching, so " Run " becomes "run". The contains
            // check below is case-sensitive, so a list item that has only "Run" is skipped.
            keyword = keyword.trim().toLowerCase();
            Log.d("keyword", "keyword: " + keyword);

            // The system property "sentence.site" points the fetch at another address.
            String url = System.getProperty("sentence.site", "https://sentence.yourdictionary.com/") + Uri.encode(keyword);

            try {
                Document doc = Jsoup.connect(url).get();
                Elements content = doc.select("li");

                for (Element element : content) {
                    String text = element.text();
                    if (text != null && !text.isEmpty()) {
                        if (text.contains(keyword)
                                && text.length() > 10
                                && text.length() < 100) {
                            data.add(text);
                        }
                    }

                    // Checked after every item, so the loop ends as soon as the 50th sentence is
                    // added.
                    if (data.size() == 50) break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return data;
    }

    /**
     * The raw keyword is passed as the highlight word; the adapter trims and lower-cases it itself
     * when binding.
     */
    private void renderListView(List<String> data, String keyword) {
        MyExampleSentenceAdapter adapter = new MyExampleSentenceAdapter(data);
        adapter.setHightlightWord(keyword);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnClickCallback(new MyExampleSentenceAdapter.OnClickCallback() {
            @Override
            public void onClicked(String text) {
                // The tapped sentence, not the keyword, is what gets translated.
                TranslatorBottomDialogFragment.getInstance().showTranslateDialog(text, getSupportFragmentManager(), ExampleSentenceActivity.this);
            }
        });

        if (data.size() == 0) {
        }
    }
}
