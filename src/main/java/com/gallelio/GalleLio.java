package com.gallelio;

import android.app.Application;
import android.content.Intent;

/**
 * The application: named in the manifest, so Android creates the one instance before any screen.
 */
public class GalleLio extends Application {
    private static GalleLio instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static GalleLio get() {
        return instance;
    }

    /**
     * Opens the EPUB file at path in the reader.
     */
    public void openBook(String path) {
        Intent intent = new Intent(this, EpubReaderActivity.class);
        intent.putExtra(EpubReaderActivity.KEY_BOOK_PATH, path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
