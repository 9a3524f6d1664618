/*
 * Callback pair through which AdManager reports whether a purchase succeeded or failed.
 */
package com.valtaNo;

/**
 * 支付回调接口
 * 
 */
public interface AdListener {
	public void AdSucceed();

	public void AdFailed();
}
