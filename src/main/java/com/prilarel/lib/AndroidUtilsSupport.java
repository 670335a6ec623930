/*
 * Callbacks for toggling all views and running work on the GL thread.
 */
package com.prilarel.lib;

public interface AndroidUtilsSupport {
	void showAllViews();
	void hideAllViews();
	void runOnGLThread(Runnable runnable);
}
