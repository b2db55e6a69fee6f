package app.common;

/**
 * Action run when the user confirms, for example the positive button of a dialog.
 */
public interface ClickListener {
    void onClick();
}
