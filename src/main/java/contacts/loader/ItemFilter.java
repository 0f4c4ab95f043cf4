package contacts.loader;

public interface ItemFilter {
    /**
     * Returns whether the item at this position is handled, given the layout direction.
     */
    boolean shouldHandle(int position, boolean isRTL);
}
