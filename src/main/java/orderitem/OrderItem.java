package orderitem;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One order row of the order lists: the texts it shows, and the cancel and modify actions of a
 * working order. A flagged row is a working order.
 */
public class OrderItem {
    public final long id;
    public final Object bean;
    public final String name;
    public final String side;
    public final String priceQty;
    public final String state;
    private final boolean flagged;
    private Function0<Unit> cancelAction;
    private Function0<Unit> modifyAction;
    private Function0<Unit> itemClick;
    private String dateLabel;
    private boolean titleBar;

    public OrderItem(long id, Object bean, String name, String side, String priceQty, String state, boolean flagged) {
        this.id = id;
        this.bean = bean;
        this.name = name;
        this.side = side;
        this.priceQty = priceQty;
        this.state = state;
        this.flagged = flagged;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public Function0<Unit> getCancelAction() {
        return cancelAction;
    }

    public void setCancelAction(Function0<Unit> cancelAction) {
        this.cancelAction = cancelAction;
    }

    public Function0<Unit> getModifyAction() {
        return modifyAction;
    }

    public void setModifyAction(Function0<Unit> modifyAction) {
        this.modifyAction = modifyAction;
    }

    public Function0<Unit> getItemClick() {
        return itemClick;
    }

    public void setItemClick(Function0<Unit> itemClick) {
        this.itemClick = itemClick;
    }

    public void setDateLabel(String dateLabel) {
        this.dateLabel = dateLabel;
    }

    /** The date label shown above a row that starts a day. */
    public String getHeaderText() {
        return dateLabel;
    }

    public boolean isTitleBar() {
        return titleBar;
    }

    public void setTitleBar(boolean titleBar) {
        this.titleBar = titleBar;
    }
}
