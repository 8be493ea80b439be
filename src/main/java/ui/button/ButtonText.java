package ui.button;

/**
 * The text of a button model; ButtonModel compares and hashes it.
 */
public class ButtonText {
}
