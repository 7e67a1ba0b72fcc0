package com.pspdfkit.utils;

import android.support.annotation.Nullable;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): a value that may be absent; get() gives null then. */
public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    @Nullable private final T value;

    private Optional(@Nullable T value) {
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    @Nullable
    public T get() {
        return value;
    }
}
