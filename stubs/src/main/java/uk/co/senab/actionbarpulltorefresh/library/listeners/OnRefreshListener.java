// Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener): told when a pull gesture starts a refresh.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
	/**
	 * Called when a pull on view went past the refresh threshold and was released.
	 */
	void onRefreshStarted(View view);
}
