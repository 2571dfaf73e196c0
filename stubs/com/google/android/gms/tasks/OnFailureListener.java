// Stand-in for Play services' OnFailureListener: called with a task's error.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
