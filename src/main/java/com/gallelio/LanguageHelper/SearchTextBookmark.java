/*
 * Keeps a history of searched texts in SharedPreferences as one JSON map from id to bookmark, with
 * a static in-memory copy of that map shared by all the static methods. list reads the stored JSON
 * into the map and returns its entries newest first. save, delete and deleteAll change the map and
 * write the whole of it back. Only list fills the map, so list must run before save, delete or
 * deleteAll, and isBookmarked answers false until it has.
 */
package com.gallelio.LanguageHelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchTextBookmark {
    public String id; //trimmed, lower-cased text
    public String text;
    public String mean;
    /**
     * Starts at 0 for a new text and grows by one on each later save of the same id.
     */
    public int searchCount;
    /**
     * Milliseconds since the epoch at the last save, used to order list.
     */
    public long searchedDate;

    private static final String SEARCHED_TEXT_BOOKMARK_PREF = "SEARCHED_TEXT_BOOKMARK_PREF";
    private static final String SEARCHED_TEXT_BOOKMARK = "SEARCHED_TEXT_BOOKMARK";

    /**
     * Keyed by id, so texts that differ only in case or surrounding spaces share one entry.
     */
    private static Map<String, SearchTextBookmark> data;

    public SearchTextBookmark(String text) {
        this.text = text;
        this.id = this.text.trim().toLowerCase();
    }

    public SearchTextBookmark(String text, String mean) {
        this.text = text;
        this.mean = mean;
        this.id = this.text.trim().toLowerCase();
    }

    public String getText() {
        return text;
    }

    /**
     * Replaces the in-memory map with what is stored, falling back to an empty map when nothing
     * has been saved yet.
     */
    public static List<SearchTextBookmark> list(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SEARCHED_TEXT_BOOKMARK_PREF, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(SEARCHED_TEXT_BOOKMARK, null);
        Type type = new TypeToken<Map<String, SearchTextBookmark>>() {
        }.getType();

        data = new Gson().fromJson(json, type);
        // initiate if null
        if (data == null) {
            data = new HashMap<>();
        }

        ArrayList<SearchTextBookmark> list = new ArrayList<>(data.values());

        // sort
        Collections.sort(list, new Comparator<SearchTextBookmark>() {
            @Override
            public int compare(SearchTextBookmark left, SearchTextBookmark right) {
                // Entries with the later searchedDate sort first.
                return left.searchedDate > right.searchedDate ? -1 : 1;
            }
        });

        return list;
    }

    /**
     * A null bookmark or empty id is ignored. Example: saving "Hello " after an earlier "hello"
     * with count 2 stores the new object under "hello" with count 3, and with the earlier meaning
     * if it has none.
     */
    public static void save(SearchTextBookmark searchTextBookmark, Activity activity) {
        if (searchTextBookmark == null || searchTextBookmark.id == null || searchTextBookmark.id.isEmpty())
            return;

        if (data.keySet().contains(searchTextBookmark.id)) {
            // The stored entry's count goes on, and its meaning stays when this one has none.
            SearchTextBookmark stored = data.get(searchTextBookmark.id);
            searchTextBookmark.searchCount = stored.searchCount + 1;
            if (searchTextBookmark.mean == null) searchTextBookmark.mean = stored.mean;
        }

        // The timestamp is set on every save, which moves the entry to the front of list.
        searchTextBookmark.searchedDate = new Date().getTime();

        data.put(searchTextBookmark.id, searchTextBookmark);

        String json = new Gson().toJson(data);
        saveJson(json, activity);
    }

    public static void save(String searchText, Activity activity) {
        save(new SearchTextBookmark(searchText), activity);
    }

    public static void delete(String searchText, Activity activity) {
        // The text is normalised the same way as ids, so "  HELLO" removes "hello".
        data.remove(toId(searchText));
        String json = new Gson().toJson(data);
        saveJson(json, activity);
    }

    public static void deleteAll(Activity activity) {
        data.clear();
        String json = new Gson().toJson(data);
        saveJson(json, activity);
    }

    /**
     * Writes nothing when activity is null, so only the in-memory map changes.
     */
    private static void saveJson(String json, Activity activity) {
        if (activity == null) return;

        SharedPreferences.Editor editor = activity.getSharedPreferences(SEARCHED_TEXT_BOOKMARK_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(SEARCHED_TEXT_BOOKMARK, json);
        // On commit the editor applies clear before the put, so the preferences file ends up
        // holding just this key. commit writes synchronously.
        editor.clear();
        editor.commit();
    }

    public static boolean isBookmarked(String text) {
        if (data != null)
            return data.keySet().contains(toId(text));
        return false;
    }

    private static String toId(String text) {
        // Null and empty text both give an empty id, which save never stores.
        return (text == null || text.isEmpty()) ? "" : text.trim().toLowerCase();
    }
}
