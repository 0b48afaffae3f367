/*
 * Like the info presenter, passes the stream to the file provider, which reads it whole as UTF-8,
 * closes it, and yields empty text on failure.
 */
package it.rendaren.epubator.presentation.presenters;

import it.rendaren.epubator.infrastructure.providers.FileProviderImpl;

import java.io.InputStream;

public class LicensePresenterImpl implements LicensePresenter {
    private FileProviderImpl fileProvider;

    public LicensePresenterImpl(FileProviderImpl fileProvider) {
        this.fileProvider = fileProvider;
    }

    @Override
    public String getLicenseInfo(InputStream inputStream) {
        return fileProvider.readText(inputStream);
    }
}
