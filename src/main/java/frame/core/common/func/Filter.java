package frame.core.common.func;

/**
 * A predicate over items (list filters, matches to remove or pick).
 */
public interface Filter<T> {
    /**
     * True when the item matches, however the caller applies that.
     */
    boolean isOk(T item);
}
