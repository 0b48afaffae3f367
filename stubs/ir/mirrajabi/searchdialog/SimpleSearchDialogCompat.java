/*
 * Stand-in for the search-dialog library (ir.mirrajabi.searchdialog), which no registry here
 * serves: only the members that the app calls, written from those calls.
 */
package ir.mirrajabi.searchdialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A dialog with a title, a search box and the items' titles; the typed text keeps the titles that
 * hold it, ignoring case, and a tap on one hands that item to the listener. The app passes no
 * filter of its own, and this stand-in always filters as just said.
 */
public class SimpleSearchDialogCompat<T extends Searchable> extends BaseSearchDialogCompat {
    private final TextView titleTextView;
    private final EditText searchBox;
    private final List<T> shownItems = new ArrayList<>();

    public SimpleSearchDialogCompat(Context context, String title, String searchHint, Filter filter,
                                    final ArrayList<T> items, final SearchResultListener<T> searchResultListener) {
        super(context);

        titleTextView = new TextView(context);
        titleTextView.setText(title);
        searchBox = new EditText(context);
        searchBox.setHint(searchHint);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(titleTextView);
        layout.addView(searchBox);
        layout.addView(listView);
        setContentView(layout);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showMatching(items, s.toString(), adapter);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchResultListener.onSelected(SimpleSearchDialogCompat.this, shownItems.get(position), position);
            }
        });
        showMatching(items, "", adapter);
    }

    private void showMatching(List<T> items, String query, ArrayAdapter<String> adapter) {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        shownItems.clear();
        adapter.clear();
        for (T item : items) {
            if (item.getTitle().toLowerCase(Locale.ROOT).contains(needle)) {
                shownItems.add(item);
                adapter.add(item.getTitle());
            }
        }
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public EditText getSearchBox() {
        return searchBox;
    }
}
