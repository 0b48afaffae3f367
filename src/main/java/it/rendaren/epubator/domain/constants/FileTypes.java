/*
 * MIME type strings for PDF, EPUB and any image, the last being a wildcard.
 */
package it.rendaren.epubator.domain.constants;

public class FileTypes {
    public static final String PDF = "application/pdf";
    public static final String EPUB = "application/epub+zip";
    public static final String ANY_IMAGE = "image/*";
}
