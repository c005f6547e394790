/* Stand-in for the Play services Task (part of the sign-in stand-ins): a finished result. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
