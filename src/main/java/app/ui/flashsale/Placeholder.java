package app.ui.flashsale;

/**
 * Flash sale button strategy; has no members.
 */
public class Placeholder {
}
