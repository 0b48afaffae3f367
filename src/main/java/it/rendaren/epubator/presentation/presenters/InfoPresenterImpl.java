package it.rendaren.epubator.presentation.presenters;

import android.util.Log;

import it.rendaren.epubator.infrastructure.providers.FileProviderImpl;

import java.io.IOException;
import java.io.InputStream;

public class InfoPresenterImpl implements InfoPresenter {
    private FileProviderImpl fileProvider;

    public InfoPresenterImpl(FileProviderImpl fileProvider) {
        this.fileProvider = fileProvider;
    }

    /**
     * An unreadable stream gives an empty text.
     */
    @Override
    public String getInfo(InputStream inputStream) {
        try {
            return fileProvider.readText(inputStream);
        } catch (IOException e) {
            Log.e("InfoPresenter", "getInfo", e);
            return "";
        }
    }
}
