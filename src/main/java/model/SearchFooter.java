package model;

/**
 * The row that ends the search results.
 */
public class SearchFooter {
}
