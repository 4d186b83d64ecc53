/*
 * Callback that receives an ad view's loaded content as an HTML string.
 */
package com.velvozo.ad;

public interface AdViewLinstener {
	public void setOnAdViewLoadedResult(String html);
}
