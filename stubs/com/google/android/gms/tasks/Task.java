// Stand-in for Google Play services (com.google.android.gms), which is not served: the members
// the SDK calls only.
package com.google.android.gms.tasks;

/**
 * A task of the stand-ins is complete when it is made; its listeners run on the main thread.
 */
public abstract class Task<T> {
    public abstract boolean isSuccessful();

    public abstract T getResult();

    public abstract <X extends Throwable> T getResult(Class<X> exceptionType) throws X;

    public abstract Exception getException();

    public abstract Task<T> addOnCompleteListener(OnCompleteListener<T> listener);
}
