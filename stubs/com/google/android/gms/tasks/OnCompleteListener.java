// Stand-in for Google Play services (com.google.android.gms), which is not served: the members
// the SDK calls only.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
