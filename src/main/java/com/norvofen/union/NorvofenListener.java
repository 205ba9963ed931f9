/*
 * One-method callback that receives each result as a JSON string.
 */
package com.norvofen.union;

/**
 * 结果监听器，收到 {"code":..,"info":..,"data":..} 格式的JSON
 */
public interface NorvofenListener {
	void onCallBack(String result);
}
