/*
 * Receives progress events while pages are built: cover, table of contents, images and each page's
 * success or failure, and supplies a locale language.
 */
package it.rendaren.epubator.domain.callbacks;

public interface PageBuildEvents {
    void coverWithImageCreated();
    void coverWithTitleCreated();
    void tocExtractedFromPdfFile();
    void noTocFoundInThePdfFile();
    void dummyTocCreated();
    void imageAdded(String imageName);
    void pageAdded(int pageNumber);
    void pageFailure(int pageNumber);

    String getLocaleLanguage();
}
