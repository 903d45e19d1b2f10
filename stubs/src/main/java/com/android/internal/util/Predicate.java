package com.android.internal.util;

/**
 * Replacement for the platform-internal interface that Fresco 0.12 (ImagePipelineFactory) uses and that
 * newer Android versions no longer ship.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
