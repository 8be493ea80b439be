package app.share;

/**
 * Extra content under the share buttons; the panels show none.
 */
public interface ShareFooter {
}
