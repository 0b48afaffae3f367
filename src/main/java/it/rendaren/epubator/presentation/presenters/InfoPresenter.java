/*
 * Reads an info text out of a given input stream.
 */
package it.rendaren.epubator.presentation.presenters;

import java.io.InputStream;

public interface InfoPresenter {
    String getInfo(InputStream inputStream);
}
