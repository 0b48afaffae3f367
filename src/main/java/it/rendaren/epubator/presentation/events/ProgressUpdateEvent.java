/*
 * Carries a status message text, which is an empty string when built with no argument.
 */
package it.rendaren.epubator.presentation.events;

public class ProgressUpdateEvent {

    private final String message;

    public ProgressUpdateEvent(String message) {
        this.message = message;
    }

    public ProgressUpdateEvent() {
        this.message = "";
    }

    public String getMessage() {
        return message;
    }

}
