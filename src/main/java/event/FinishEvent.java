package event;

/**
 * Asks the open screens of one class, named by targetName, to finish.
 */
public class FinishEvent {
    private final String targetName;

    public FinishEvent(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetName() {
        return targetName;
    }
}
