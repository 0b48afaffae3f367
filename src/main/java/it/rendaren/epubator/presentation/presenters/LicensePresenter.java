/*
 * Reads license information out of a given input stream.
 */
package it.rendaren.epubator.presentation.presenters;

import java.io.InputStream;

public interface LicensePresenter {
    String getLicenseInfo(InputStream inputStream);
}
