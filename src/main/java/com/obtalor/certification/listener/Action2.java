/*
 * A callback with two result values, such as the login and real-name dialog results.
 */
package com.obtalor.certification.listener;

public interface Action2<A, B> {
    void onResult(A value1, B value2);
}
