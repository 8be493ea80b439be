/*
 * Builds a job whose cancelled status is fixed at construction: it attaches to the given parent,
 * then walks the parent handles upward and records whether any ancestor job was already cancelled.
 * Later cancellation of an ancestor does not change the stored answer, and the scope always
 * reports itself active.
 */
package app.coroutine;

public class ParentCancelChecker extends BaseJob implements CompletableTask {
    private final boolean cancelled;

    public ParentCancelChecker(ParentJob parent) {
        super(true);
        attachParent(parent);
        // This runs after attachParent because the walk begins from getParentHandle.
        this.cancelled = checkCancelledParent();
    }

    // Walks up the chain of parent jobs until one reports true or the chain ends.
    private final boolean checkCancelledParent() {
        ParentHandle parent = getParentHandle();
        HandleNode parentNode = parent instanceof ChildNode ? (ChildNode) parent : null;
        if (parentNode == null) return false;
        BaseJob cur = parentNode.getJob();
        while (true) {
            if (cur == null) return false;
            if (cur.isCancelled()) return true;
            ParentHandle up = cur.getParentHandle();
            HandleNode upNode = up instanceof ChildNode ? (ChildNode) up : null;
            if (upNode == null) return false;
            cur = upNode.getJob();
        }
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public boolean isScopeActive() {
        return true;
    }
}
