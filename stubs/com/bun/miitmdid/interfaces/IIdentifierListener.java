/*
 * Stand-in for the mdid OAID SDK (a device service that can't be had here): its result listener.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
