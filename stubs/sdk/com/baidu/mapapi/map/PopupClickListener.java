/*
 * Stand-in for the Baidu map SDK's PopupClickListener (the SDK is not served by any registry).
 */
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup();
}
