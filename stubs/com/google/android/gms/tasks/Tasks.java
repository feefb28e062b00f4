// Stand-in for Google Play services (com.google.android.gms), which is not served: the members
// the SDK calls only.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Done<>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Done<>(null, e);
    }

    private static final class Done<T> extends Task<T> {
        private final T result;
        private final Exception exception;

        Done(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public T getResult() {
            // A failed task throws IllegalStateException here, unlike Play services, which throws
            // RuntimeExecutionException with the cause.
            if (exception != null) {
                throw new IllegalStateException(exception);
            }
            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
            if (exceptionType.isInstance(exception)) {
                throw (X) exception;
            }
            return getResult();
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
            return this;
        }
    }
}
