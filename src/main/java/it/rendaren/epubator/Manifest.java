/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package it.rendaren.epubator;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "pdf.to.epub.pdf.convertor.epub.convertor.permission.C2D_MESSAGE";
    }
}
