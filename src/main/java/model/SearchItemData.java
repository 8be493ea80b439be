package model;

/**
 * A row of the search results that the result listener is told about.
 */
public interface SearchItemData {
}
