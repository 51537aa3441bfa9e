/*
 * Stand-in for afinal's AjaxCallBack (afinal is served by no registry here): the two callbacks
 * that this app overrides, called by the stand-in FinalHttp on the main thread.
 */
package com.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
