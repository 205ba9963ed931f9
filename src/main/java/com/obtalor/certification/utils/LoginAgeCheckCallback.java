/*
 * Turns the age-check reply after login into the Action4 result for the phone, passing the
 * reported age on in either case.
 */
package com.obtalor.certification.utils;

import com.obtalor.certification.listener.Action2;
import com.obtalor.certification.listener.Action4;

class LoginAgeCheckCallback implements Action2<Boolean, Integer> {
    final LoginResultCallback owner;
private final Action4 callback;
private final String phone;

    LoginAgeCheckCallback(LoginResultCallback owner, Action4 callback, String phone) {
        this.owner = owner;
        this.callback = callback;
        this.phone = phone;
    }

    @Override
    public void onResult(Boolean value1, Integer value2) {

        // Certified only when the check succeeded and the age is at least 18; value2 is unboxed
        // here, so a null age throws NullPointerException.
        if (!value1 || value2 < 18) {
            if (callback != null) {
                callback.onResult(false, false, phone, value2);
            }
        } else {
            if (callback != null) {
                callback.onResult(true, false, phone, value2);
            }
        }
    }
}
