package quoteutil;

import java.util.Stack;

/**
 * The ids of the stocks a detail page went through, newest on top.
 */
public class BackStack {
    private final Stack<String> stack;

    public BackStack(Stack<String> stack) {
        this.stack = stack;
    }
}
