package it.rendaren.epubator.presentation.presenters;

import android.util.Log;

import it.rendaren.epubator.infrastructure.providers.FileProviderImpl;

import java.io.IOException;
import java.io.InputStream;

public class LicensePresenterImpl implements LicensePresenter {
    private FileProviderImpl fileProvider;

    public LicensePresenterImpl(FileProviderImpl fileProvider) {
        this.fileProvider = fileProvider;
    }

    /**
     * An unreadable stream gives an empty text.
     */
    @Override
    public String getLicenseInfo(InputStream inputStream) {
        try {
            return fileProvider.readText(inputStream);
        } catch (IOException e) {
            Log.e("LicensePresenter", "getLicenseInfo", e);
            return "";
        }
    }
}
