// Stand-in for Play services' OnCompleteListener: called with the task once it has finished, well or not.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
