/*
 * Stand-in for the search-dialog library (ir.mirrajabi.searchdialog), which no registry here
 * serves: only the members that the app calls, written from those calls.
 */
package ir.mirrajabi.searchdialog.core;

/**
 * Told which item the user tapped, and where it stood in the filtered list.
 */
public interface SearchResultListener<T extends Searchable> {
    void onSelected(BaseSearchDialogCompat dialog, T item, int position);
}
