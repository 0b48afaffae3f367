/*
 * Loads the list of languages from the bundled languages.json asset and offers it in a searchable
 * dialog. getLanguages parses the asset with Gson into LanguageCode name/code pairs, and
 * showLanguageChooser wraps each pair as a SampleSearchModel for the search dialog. The user's
 * pick is turned back into a LanguageCode and handed to a SelectedLanguageCallback.
 */
package com.gallelio.LanguageHelper;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LanguageHelper {

    /**
     * Returns an empty list, never null, when the asset can't be read or parses to null. The JSON
     * is expected to be an array of objects with name and code fields.
     */
    public static List<LanguageCode> getLanguages(Activity activity) {
        List<LanguageCode> list = new ArrayList<>();

        String data = loadJSONFromAsset("languages.json", activity);
        if (data != null) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // LanguageCode objects instead of maps.
            Type type = new TypeToken<ArrayList<LanguageCode>>() {
            }.getType();

            list = new Gson().fromJson(data, type);
            if (list == null) list = new ArrayList<>();
        }

        return list;
    }

    /**
     * Sizes the buffer from available(), fills it with one read and decodes it as UTF-8. An
     * IOException is logged and turns into a null result, which getLanguages treats as no
     * languages.
     */
    private static String loadJSONFromAsset(String filename, Activity activity) {
        String json = null;
        try {
            InputStream is = activity.getAssets().open(filename);
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public static void showLanguageChooser(Activity activity, final SelectedLanguageCallback selectedLanguageCallback) {
        ArrayList<SampleSearchModel> arrayList = new ArrayList<>();
        for (LanguageCode languageCode : getLanguages(activity)) {
            // The display name becomes the searchable title, and the language code is carried as
            // the value.
            arrayList.add(new SampleSearchModel(languageCode.name, languageCode.code));
        }

        SimpleSearchDialogCompat<SampleSearchModel> d = new SimpleSearchDialogCompat<>(activity, "", "Enter Your Native Language", null,
                arrayList, new SearchResultListener<SampleSearchModel>() {
                    @Override
                    public void onSelected(BaseSearchDialogCompat dialog, SampleSearchModel item, int position) {
                        Log.d("Selected", "Selected: " + item.getTitle());

                        if (selectedLanguageCallback != null) {
                            LanguageCode languageCode = new LanguageCode(item.getTitle(), item.getValue());
                            selectedLanguageCallback.onSelectedLanguage(languageCode);

                            dialog.dismiss();
                        }
                    }
                });

        d.show();

        // These colours are applied to the dialog's views after show().
        d.getTitleTextView().setTextColor(Color.GRAY);
        d.getSearchBox().setHintTextColor(Color.GRAY);
        d.getSearchBox().setTextColor(Color.GRAY);
    }

    /**
     * Adapts a title and a hidden value to the Searchable type the dialog filters on. setTitle
     * returns this, so calls can be chained.
     */
    public static class SampleSearchModel implements Searchable {
        private String mTitle;
        private String value;

        public SampleSearchModel(String title, String value) {
            this.mTitle = title;
            this.value = value;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        public SampleSearchModel setTitle(String title) {
            mTitle = title;
            return this;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public interface SelectedLanguageCallback {
        void onSelectedLanguage(LanguageCode languageCode);
    }

    /**
     * A plain holder whose public field names match the keys Gson reads from languages.json.
     */
    public static class LanguageCode {
        public String name;
        public String code;

        public LanguageCode(String name, String code) {
            this.name = name;
            this.code = code;
        }
    }
}
