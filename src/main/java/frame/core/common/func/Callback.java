package frame.core.common.func;

/**
 * A callback that takes a value and a context object and hands back a value: the per-item
 * processor of the list parsers, and the deferred action passed from the menu to the main activity
 * and the drawer, or from the video page to the ad view.
 */
public interface Callback<T> {
    /**
     * What is returned, and what context holds, is set by each caller.
     */
    T call(T data, Object context);
}
