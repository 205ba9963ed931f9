/*
 * Stand-in for the mdid OAID SDK (a device service that can't be had here): the ids it supplies.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
