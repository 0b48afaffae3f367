/*
 * Receives each rendered image by its name along with its raw bytes.
 */
package it.rendaren.epubator.domain.callbacks;

public interface ImageRenderedCallback {
    void imageRendered(String name, byte[] data);
}
