/*
 * Stand-in for the search-dialog library (ir.mirrajabi.searchdialog), which no registry here
 * serves: only the members that the app calls, written from those calls.
 */
package ir.mirrajabi.searchdialog.core;

/**
 * An item of the search dialog: its title is what the list shows and what the typed text filters.
 */
public interface Searchable {
    String getTitle();
}
