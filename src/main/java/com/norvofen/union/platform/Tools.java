/*
 * Small helpers for channel code: showText routes text to NorvofenAdapter.ShowLog under the tag
 * Tools, and CallBackF is a no-argument callback.
 */
package com.norvofen.union.platform;

/**
 * 渠道接入的小工具
 */
public class Tools {

    /** 调试文本，输出到日志 */
    public static void showText(String text) {
        NorvofenAdapter.ShowLog("Tools", text);
    }

    /** 无参数回调 */
    public interface CallBackF {
        void F();
    }
}
