// Stand-in for DataFixerUpper's DataResult: the value of a codec operation, or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * Takes the message as a string here and turns null into "unknown error"; DataFixerUpper's
     * error takes a Supplier<String> instead.
     */
    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message == null ? "unknown error" : message);
    }

    public Optional<R> result() {
        return Optional.ofNullable(value);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
        if (error != null) throw exceptionSupplier.apply(error);
        return value;
    }

    @Override
    public String toString() {
        return error == null ? "DataResult[" + value + "]" : "DataResult.Error[" + error + "]";
    }
}
