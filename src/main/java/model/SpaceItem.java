package model;

/**
 * A gap between two sections of the search results.
 */
public class SpaceItem {
}
