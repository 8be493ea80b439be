package orderitem;

/** The row between the working orders and the finished ones. */
public class DividerItem {
}
