/*
 * Receives the outcome of SDK initialization; AdManager calls at most one method on each
 * registered listener.
 */
package com.ixmebex.sdk;

/**
 * 广告sdk初始化回调
 * 
 *
 */
public interface AdManagerListener {
	
	public void initSuccess();
	
	public void initFailed();

}
