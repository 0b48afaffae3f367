/*
 * Int codes for handling a failed item: keep it, ask, or discard it.
 */
package it.rendaren.epubator.domain.constants;

public class DecisionOnConversionError {
    public static final int KEEP_ITEM = 0;
    public static final int ASK = 1;
    public static final int DISCARD_ITEM = 2;
}
