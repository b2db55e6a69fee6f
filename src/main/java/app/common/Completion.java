/*
 * Declares a single callback method that takes no arguments and returns nothing.
 */
package app.common;

public interface Completion {
    void onComplete();
}
