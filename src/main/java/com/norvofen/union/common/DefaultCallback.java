/*
 * Callback through which each channel step reports a result code, a message and optional data.
 */
package com.norvofen.union.common;

/**
 * 渠道各步骤的回调
 */
public interface DefaultCallback {
	void onCallback(int resultCode, String msg, Object data);
}
