/*
 * Holds the current user ID as a mutable static read across the library.
 */
package com.obtalor.certification.api;

public class CertifiactionAPI {
    /**
     * 游戏传入的当前用户ID，本地实名状态、生日、年龄按它分开保存
     */
    public static String muserId = "";
}
