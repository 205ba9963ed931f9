/*
 * A callback with one result value, used by dialogs to report a choice.
 */
package com.obtalor.certification.listener;

public interface Action<T> {
    void onResult(T value);
}
