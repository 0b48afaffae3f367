/*
 * Shows a bottom sheet that translates text into the user's stored native language and lets the
 * user hear it, bookmark it and open example sentences. A caller uses showTranslateDialog, which
 * shows the sheet and sends the text down the word path or the sentence path by its word count.
 * Both paths start a WebviewHelper request and update the views from its callback on the UI
 * thread. Tapping a word inside a translated sentence runs the word path, so the sentence and word
 * panels can show together. Picking a new language stores it and translates the visible text
 * again.
 */
package com.gallelio.LanguageHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallelio.R;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TranslatorBottomDialogFragment extends BottomSheetDialogFragment {
    private TextView originTextView;
    private TextView wordTextView;
    private TextView wordTranslatedTextView;
    private TextView translatedTextView;
    private LinearLayout body;
    private ImageButton speaker;
    private ImageButton textToSpeechButton;
    private TextView languageNameTextView;
    private ImageButton arrowLanguage;
    private LinearLayout progressBar;
    /**
     * Static, so it is loaded once by the first onCreate and shared by every later instance; it
     * feeds the chooser list and the native language label.
     */
    private static List<LanguageHelper.LanguageCode> languageCodes;
    private LinearLayout languageChooserContainer;
    private LinearLayout translateWordContainer;
    private ImageButton bookmarkWord;
    private ImageButton exampleSentences;
    /**
     * Every engine that tts() builds, shut down in onDestroy.
     */
    private final List<TextToSpeech> tts = new ArrayList<>();
    private View dividerView;
    /**
     * Optional; onDismiss calls it only when it has been set.
     */
    private OnDismissCallback onDismissCallback;

    /**
     * Intent extra key under which openExampleSentences passes the word.
     */
    public static final String KEY_TITLE = "KEY_TITLE";

    public static TranslatorBottomDialogFragment getInstance() {
       return new TranslatorBottomDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (languageCodes == null) {
            languageCodes = LanguageHelper.getLanguages(getActivity());
        }
        // Loads the stored bookmarks that save, delete and isBookmarked work on.
        SearchTextBookmark.list(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //This will inflate the layout into the ModalBottomSheet:
        View view = inflater.inflate(R.layout.translator_bottom_sheet, container, false);

        //This will allow to retrieve the information from the TextViews:
        originTextView = view.findViewById(R.id.originTextView);
        translatedTextView = view.findViewById(R.id.translatedTextView);
        wordTextView = view.findViewById(R.id.wordTextView);
        wordTranslatedTextView = view.findViewById(R.id.wordTextViewTranslated);
        body = view.findViewById(R.id.body);
        textToSpeechButton = view.findViewById(R.id.textToSpeechButton);
        languageNameTextView = view.findViewById(R.id.languageNameTextView);
        arrowLanguage = view.findViewById(R.id.arrowLanguage);
        progressBar = view.findViewById(R.id.progress_bar);
        translateWordContainer = view.findViewById(R.id.translateWordContainer);
        languageChooserContainer = view.findViewById(R.id.languageChooserContainer);
        bookmarkWord = view.findViewById(R.id.bookmarkWord);
        speaker = view.findViewById(R.id.specker);
        exampleSentences = view.findViewById(R.id.example_sentences);
        dividerView = view.findViewById(R.id.dividerView);

        // renderNativeLanguage reads languageCodes, which onCreate has already filled by the time
        // the view is created.
        bind();
        renderNativeLanguage();
        return view;
    }

    /**
     * Wires every control: the arrow and its container both open the language chooser, the three
     * speech controls speak the sentence or the word, and the star toggles a bookmark.
     */
    private void bind() {
        arrowLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageChooser();
            }
        });

        languageChooserContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageChooser();
            }
        });

        textToSpeechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tts(originTextView.getText().toString());
            }
        });

        wordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = wordTextView.getText().toString();
                tts(text);
            }
        });

        speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tts(wordTextView.getText().toString());
            }
        });

        exampleSentences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("exampleSentences", "exampleSentences");
                // The word is trimmed, so surrounding spaces do not reach the example screen.
                openExampleSentences(getActivity(), wordTextView.getText().toString().trim());
            }
        });

        bookmarkWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bookmark is keyed by the original sentence and stores the translation as its
                // reference; tapping a sentence that is already bookmarked deletes it instead.
                String bookmarkText, bookmarkReferenceText;
                bookmarkText = originTextView.getText().toString();
                bookmarkReferenceText = translatedTextView.getText().toString();

                if(SearchTextBookmark.isBookmarked(bookmarkText)) {
                    SearchTextBookmark.delete(bookmarkText, getActivity());
                }
                else {
                    SearchTextBookmark bookmark = new SearchTextBookmark(bookmarkText, bookmarkReferenceText);
                    SearchTextBookmark.save(bookmark, getActivity());
                }
                // check bookmark state
                renderBookmarkState(bookmarkText);
            }
        });
    }

    /**
     * Static, so code outside the sheet can open the example screen with only a context.
     */
    public static void openExampleSentences(Context context, String word) {
        Intent intent = new Intent(context, ExampleSentenceActivity.class);
        intent.putExtra(KEY_TITLE, word);
        context.startActivity(intent);
    }

    /**
     * Picks the filled or the empty star from the stored bookmarks, then makes the button visible;
     * only a sentence result or a bookmark tap reaches here.
     */
    private void renderBookmarkState(String bookmarkText) {
        if(SearchTextBookmark.isBookmarked(bookmarkText)) {
            bookmarkWord.setImageResource(R.drawable.ic_star);
        }
        else {
            bookmarkWord.setImageResource(R.drawable.ic_star_empty);
        }

        bookmarkWord.setVisibility(View.VISIBLE);
    }

    private void renderNativeLanguage() {
        String nativeLanguage = TranslatorHelper.getNativeLanguage(getActivity());
        // Used when the stored code matches no entry in languageCodes; otherwise the first entry
        // with an equal code gives the name.
        String nativeLanguageName = "English";
        for(LanguageHelper.LanguageCode languageCode : languageCodes) {
            if(languageCode.code.equals(nativeLanguage)) {
                nativeLanguageName = languageCode.name;
                break;
            }
        }

        languageNameTextView.setText(nativeLanguageName);
    }

    /**
     * Lists every language by name, with its code as the value. On selection the code is stored
     * before anything is re-translated, so the new requests already target the new language.
     */
    private void showLanguageChooser() {
        ArrayList<SampleSearchModel> items = new ArrayList<>();

        for(LanguageHelper.LanguageCode languageCode : languageCodes) {
            items.add(new SampleSearchModel(languageCode.name, languageCode.code));
        }

        SimpleSearchDialogCompat simpleSearchDialogCompat = new SimpleSearchDialogCompat(getActivity(), "", "Enter Your Native Language", null, items,
                new SearchResultListener<SampleSearchModel>() {
                    @Override
                    public void onSelected(BaseSearchDialogCompat dialog, SampleSearchModel item, int position) {
                        String languageCode = item.getValue();

                        Log.d("languageCode", "languageCode: " + languageCode);
                        TranslatorHelper.setNativeLanguage(getActivity(), languageCode);
                        languageNameTextView.setText(item.getTitle());

                        // Only text that is showing is translated again; empty views are skipped,
                        // so no blank request is sent.
                        if(originTextView != null) {
                            if (!originTextView.getText().toString().isEmpty()) {
                                translateSentence(originTextView.getText().toString(), getActivity());
                            }
                        }
                        if(wordTextView != null) {
                            if (!wordTextView.getText().toString().isEmpty()) {
                                translateWord(wordTextView.getText().toString(), getActivity());
                            }
                        }

                        dialog.dismiss();
                    }
                });
        simpleSearchDialogCompat.show();
        simpleSearchDialogCompat.getTitleTextView().setTextColor(Color.GRAY);
        simpleSearchDialogCompat.getSearchBox().setHintTextColor(Color.GRAY);
        simpleSearchDialogCompat.getSearchBox().setTextColor(Color.GRAY);
    }

    private void tts(final String text) {
        Log.d("TTS", "TTS");
        // Each call builds a new engine. Speech starts only in onInit, on that engine, after the
        // asynchronous engine setup, and is always in US English whatever the native language is.
        final TextToSpeech[] engine = new TextToSpeech[1];
        engine[0] = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {

                    int result = engine[0].setLanguage(Locale.US);

                    // A missing or unsupported locale is only logged, and nothing is spoken.
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("error", "This Language is not supported");
                    } else {
                        engine[0].setLanguage(Locale.US);
                        // Speaks only when the sheet's views exist.
                        if(originTextView != null) {
                            engine[0].speak(text, TextToSpeech.QUEUE_ADD, null);
                        }
                    }
                } else
                    Log.e("error", "Initilization Failed!");
            }
        });
        // Recorded so that onDestroy can release it; the list gains one engine per playback tap.
        tts.add(engine[0]);
    }

    @Override
    public void onDestroy() {
        // Shuts down every engine made while the sheet lived, including any still starting up or
        // speaking.
        for (TextToSpeech engine : tts) {
            engine.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Unlike the word setters this has no null check, so it must run after onCreateView has set
     * the views.
     */
    public void setOriginText(String text) {
        originTextView.setText(text);
        originTextView.setVisibility(View.VISIBLE);
    }

    public void setTranslatedText(String text) {
        translatedTextView.setText(text);
        translatedTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns quietly before onCreateView, because translateWord can run right after show(), whose
     * fragment transaction is committed asynchronously.
     */
    public void setWordText(String text) {
        if(wordTextView == null) return;

        wordTextView.setText(text);
    }

    public void setWordTextTranslated(String text) {
        if(wordTranslatedTextView == null) return;

        wordTranslatedTextView.setText(text);
    }

    public TextView getOriginTextView() {
        return originTextView;
    }

    public TextView getTranslatedTextView() {
        return translatedTextView;
    }

    public TextView getWordTextView() {
        return wordTextView;
    }

    /**
     * Null-safe for the same reason, since translate calls it straight after show().
     */
    public void hideProgress() {
        if(progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    public void showProgress() {
        if(progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    public LinearLayout getBody() {
        return body;
    }

    /**
     * Needs the view, because getBody returns null before onCreateView has run.
     */
    public void hideBody() {
        getBody().setVisibility(View.GONE);
    }

    /**
     * show() only schedules the sheet, so the translation starts before its views may exist; the
     * null-safe setters and showProgress absorb that.
     */
    public void showTranslateDialog(final String text, FragmentManager fragmentManager,final Activity activity){
        show(fragmentManager, "Custom Bottom Sheet");
        translate(text, activity);
    }

    private void translate(final String text, final Activity activity) {
        showProgress();

        // Counts the space-separated parts after trimming. For example, hello gives 1 and takes
        // the word path, and good morning gives 2. An empty text gives one empty part and also
        // counts as a word, while a double space adds an empty part, so a  b gives 3.
        boolean isOneWord = text.trim().split(" ").length == 1;

        if(isOneWord) {
            translateWord(text, activity);
        }
        else {
            translateSentence(text, activity);
        }
    }

    /**
     * Pairs each space-separated word with a click listener for MakeLinkHelper; a repeated word
     * gets its own pair each time. A click reads the word from the clicked view's tag, not from
     * the loop variable, then translates it and saves it through the String overload of save.
     */
    private List<Pair<String, View.OnClickListener>>  setupLinks(String text, final Activity activity) {
        String[] words = text.split(" ");

        List<Pair<String, View.OnClickListener>> links = new ArrayList<>();
        for(String word : words) {
            links.add(new Pair<String, View.OnClickListener>(word, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String clicked = view.getTag().toString();

                    Log.d("clicked", "v_clicked:"+ clicked);
                    translateWord(clicked, activity);

                    SearchTextBookmark.save(clicked, activity);
                }
            }));
        }

        return links;
    }

    /**
     * On success this fills both sentence views and shows the body only when the sentence is not
     * empty. It then refreshes the star and turns each word into a link. A null result and
     * onFailed both hide the progress bar and show the same toast.
     */
    private void translateSentence(final String sentence, final Activity activity) {
        showProgress();
        new WebviewHelper().translate(activity, sentence, TranslatorHelper.getNativeLanguage(activity), new WebviewHelper.Callback() {
            @Override
            public void onSuccess(final String translatedSentence) {
                if(translatedSentence != null) {

                    Log.d("subtitle", "subtitle_translated: " + translatedSentence);

                    // WebviewHelper answers from its JavaScript bridge, which runs on a WebView
                    // thread rather than the main thread, so every view change is posted to the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setOriginText(sentence);
                            setTranslatedText(translatedSentence);
                            hideProgress();

                            if (sentence != null && !sentence.isEmpty()) {
                                body.setVisibility(View.VISIBLE);
                            } else {
                                body.setVisibility(View.GONE);
                            }

                            // render bookmark state
                            renderBookmarkState(sentence);

                            // make transform text to link & action
                            MakeLinkHelper.makeLinks(setupLinks(sentence, activity), getOriginTextView(), sentence);
                        }
                    });
                }
                else { //got trouble
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            Toast.makeText(activity, R.string.error_goToPage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFailed(String sentence) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        Toast.makeText(activity, R.string.error_goToPage, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void translateWord(final String text, final Activity activity) {
        // just set word
        setWordText(text);
        // Clears the previous word's translation while the new request runs.
        setWordTextTranslated("");

        showProgress();
        // On success the word panel and the body are shown only for non-empty text, and each
        // translated word is saved as a bookmark with its translation. A null result shows one
        // error message, while onFailed shows a different one.
        new WebviewHelper().translate(activity, text, TranslatorHelper.getNativeLanguage(activity), new WebviewHelper.Callback() {
            @Override
            public void onSuccess(final String translatedWord) {
                if(translatedWord != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (translatedWord != null) {
                                setWordText(text);
                                setWordTextTranslated(translatedWord);
                                hideProgress();

                                if (text != null && !text.isEmpty()) {
                                    translateWordContainer.setVisibility(View.VISIBLE);
                                } else {
                                    translateWordContainer.setVisibility(View.GONE);
                                }

                                // make body visible
                                if (text != null && !text.isEmpty()) {
                                    body.setVisibility(View.VISIBLE);
                                } else {
                                    body.setVisibility(View.GONE);
                                }

                                // For example, a word tapped inside a translated sentence leaves
                                // both views filled, so the divider separates the two panels;
                                // while originTextView is empty the divider stays hidden.
                                if (!originTextView.getText().toString().isEmpty() && !wordTextView.getText().toString().isEmpty()) {
                                    dividerView.setVisibility(View.VISIBLE);
                                } else {
                                    dividerView.setVisibility(View.GONE);
                                }

                                SearchTextBookmark searchTextBookmark = new SearchTextBookmark(text, translatedWord);
                                SearchTextBookmark.save(searchTextBookmark, getActivity());
                            } else { //got trouble
                                hideProgress();
                                Toast.makeText(activity, R.string.error_CannotChangeStyle, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                else { //got trouble
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            Toast.makeText(activity, R.string.error_goToPage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFailed(String s) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        Toast.makeText(activity, R.string.error_CannotChangeStyle, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void setOnDismissCallback(OnDismissCallback onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

    /**
     * Tells the optional callback only after the base class has handled the dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        if(onDismissCallback != null) {
            onDismissCallback.onDismiss();
        }
    }

    /**
     * Adapts a language for the search dialog: the title is the name shown in the list, and the
     * value is the code that the chooser stores.
     */
    public class SampleSearchModel implements Searchable {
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

    public interface OnDismissCallback {
        void onDismiss();
    }
}
