/*
 * Hands the stream to the file provider, which reads it whole as UTF-8, closes it, and gives an
 * empty string on a read error.
 */
package it.rendaren.epubator.presentation.presenters;

import it.rendaren.epubator.infrastructure.providers.FileProviderImpl;

import java.io.InputStream;

public class InfoPresenterImpl implements InfoPresenter {
    private FileProviderImpl fileProvider;

    public InfoPresenterImpl(FileProviderImpl fileProvider) {
        this.fileProvider = fileProvider;
    }

    @Override
    public String getInfo(InputStream inputStream) {
        return fileProvider.readText(inputStream);
    }
}
