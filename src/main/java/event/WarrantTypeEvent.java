package event;

/** A warrant type (1 call, 2 put, 3 bull, 4 bear) picked for the warrant list to filter by. */
public class WarrantTypeEvent {
    private final int typeIndex;

    public WarrantTypeEvent(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    public int getTypeIndex() {
        return typeIndex;
    }
}
