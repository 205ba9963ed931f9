/*
 * Maps the age-check reply after quick registration onto the Action4 result for the user id. The
 * result is certified only when the check succeeded and the age is at least 18, and false
 * otherwise. The reported age goes through in both cases.
 */
package com.obtalor.certification.utils;

import com.obtalor.certification.listener.Action2;
import com.obtalor.certification.listener.Action4;

class QuickRegAgeCheckCallback implements Action2<Boolean, Integer> {
    final QuickRegResultCallback owner;
private final Action4 callback;
private final String userId;

    QuickRegAgeCheckCallback(QuickRegResultCallback owner, Action4 callback, String userId) {
        this.owner = owner;
        this.callback = callback;
        this.userId = userId;
    }


    @Override
    public void onResult(Boolean value1, Integer value2) {

        if (!value1 || value2 < 18) {
            if (callback != null) {
                callback.onResult(false, false, userId, value2);
            }
        } else {
            if (callback != null) {
                callback.onResult(true, false, userId, value2);
            }
        }
    }
}
