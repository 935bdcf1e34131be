/*
 * Callback that receives a scroll view's new left and top offsets along with their previous
 * values.
 */
package com.quavifen.mobile.example;

 	public interface OnScrollChangedListener {
		public void onScrollChanged(ObservableScrollView who, int l, int t, int oldl, int oldt);
	}
