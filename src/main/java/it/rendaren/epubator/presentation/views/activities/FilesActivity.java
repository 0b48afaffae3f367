/*
 * Lists documents with state remembered between launches. onCreate shows a progress dialog and
 * starts ScanDocumentOperation. Its background step fetches the current items, copies the
 * last-opened time and favorite flag from cached items with the same url, and saves the merged
 * list back to the cache. Back on the main thread, renderDataToListView sorts the list and binds
 * it to recyclerView, then the dialog is dismissed.
 */
package it.rendaren.epubator.presentation.views.activities;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.gallelio.util.ProgressDialog;
import com.google.gson.Gson;

import it.rendaren.epubator.R;
import it.rendaren.epubator.presentation.adapters.DocumentItemAdapter;
import it.rendaren.epubator.presentation.models.DocumentItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilesActivity extends AppCompatActivity {
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);
        getSupportActionBar().setTitle("Documents");
        // recyclerView must be assigned before scanData starts, because renderDataToListView
        // dereferences it when the task finishes.
        recyclerView = findViewById(R.id.recyclerView);
        scanData();
    }

    private void scanData() {
        // Declared final so the anonymous Runnable can capture it; onPostExecute dismisses it only
        // after rendering.
        final Dialog progressDialog = ProgressDialog.show(this, "");
        // The empty string passed to execute reaches doInBackground as params but is never read
        // there.
        new ScanDocumentOperation(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        }).execute("");
    }

    private void renderDataToListView(List<DocumentItem> documentModels) {
        // With a null result nothing is bound, but onPostExecute still runs onDone, so the dialog
        // is dismissed.
        if (documentModels == null) {
            return;
        }

        // Sorts the list in place, after it has already been cached, so the cache keeps the
        // unsorted order; for example "beta", "Alpha", "apple" become Alpha, apple, beta.
        Collections.sort(documentModels, new Comparator<DocumentItem>() {
            @Override
            public int compare(DocumentItem o1, DocumentItem o2) {
                return o1.name.compareToIgnoreCase(o2.name);
            }
        });

        DocumentItemAdapter documentItemAdapter = new DocumentItemAdapter(documentModels, this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Each call adds another divider decoration; this is called once per scan.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(documentItemAdapter);
        documentItemAdapter.notifyDataSetChanged();
    }

    private class ScanDocumentOperation extends AsyncTask<String, Void, List<DocumentItem>> {
        private Runnable onDone;

        public ScanDocumentOperation(Runnable onDone) {
            this.onDone = onDone;
        }

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected void onProgressUpdate(Void... values) {

        }


        @Override
        protected List<DocumentItem> doInBackground(String... params) {
            List<DocumentItem> documentItems = DocumentItem.getItems();
            List<DocumentItem> cachedDocumentItems = DocumentItem.loadFromCache(getApplicationContext());

            // Carry over cached state for documents that are still present
            for (DocumentItem documentItem : documentItems) {
                // The nested scan costs items times cached entries; break keeps the first cached
                // match. Items with no match keep their defaults, and cached entries whose url is
                // gone are dropped by the save below.
                for (DocumentItem cachedItem : cachedDocumentItems) {
                    if (documentItem.url.equals(cachedItem.url)) {
                        documentItem.setLastOpened(cachedItem.getLastOpened());
                        documentItem.setIsFavorite(cachedItem.isFavorite());
                        break;
                    }
                }
            }

            // Saving here, off the main thread, stores the merged flags so they survive the next
            // scan.
            DocumentItem.saveToCache(getApplicationContext(), documentItems);

            Log.d("documentItems", "documentItems:" + new Gson().toJson(documentItems));

            return documentItems;
        }


        @Override
        protected void onPostExecute(List<DocumentItem> result) {
            // onPostExecute runs on the main thread, so touching the views here is allowed.
            renderDataToListView(result);
            if (onDone != null) {
                onDone.run();
            }
        }

    }
}
