/*
 * Generic one-method callback, used for both the granted and the refused outcome.
 */
package com.norvofen.union.extend.permission.base;

/**
 * 权限结果回调
 */
public interface PermissionAction<T> {
    void onAction(T t);
}
