package hq;

/**
 * A view that reloads its colours when the skin changes.
 */
public interface Skinnable {
    void applySkin();
}
