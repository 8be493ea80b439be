package orderitem;

/** The row that says there is no working order. */
public class EmptyOrderItem {
}
