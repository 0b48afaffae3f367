/*
 * String key constants, each equal to its own name in lower case, used for looking values up by
 * key.
 */
package it.rendaren.epubator.domain.constants;

public class BundleKeys {
    public static final String CONVERSION_SETTINGS = "conversion_settings";
    public static final String CONVERSION_TEXT = "conversion_text";
    public static final String START_CONVERSION = "start_conversion";
    public static final String FILENAME = "filename";
    public static final String COVER = "cover";
}
