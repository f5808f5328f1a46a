package com.zaldefen.livewall.client.graphics;

/**
 * Common interface that updates a value.
 *
 */
public interface ValueUpdater<V> {
    /**
     * Called with the value to apply; nullability is left to implementers.
     */
    void updateValue(V value);
}
