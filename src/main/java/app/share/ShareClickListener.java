/*
 * Receives the share panel's outcome: a cancel, or the tapped ShareItem button.
 */
package app.share;

public interface ShareClickListener {
    void onCancel();

    void onItemClick(ShareItem item);
}
