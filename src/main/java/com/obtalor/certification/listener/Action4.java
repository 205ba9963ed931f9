/*
 * A callback with four result values. LoginResultCallback sends (false, true, "", 0) for guests.
 */
package com.obtalor.certification.listener;

public interface Action4<A, B, C, D> {
    void onResult(A value1, B value2, C value3, D value4);
}
