// Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer): fills the header view with the pull/refreshing text and a progress bar.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DefaultHeaderTransformer {

	private View mHeaderView;
	private TextView mHeaderTextView;
	private ProgressBar mHeaderProgressBar;

	private CharSequence mPullRefreshLabel = "Pull to refresh";
	private CharSequence mRefreshingLabel = "Loading...";
	private boolean mRefreshing;

	/**
	 * Called once the header view has been inflated into the PullToRefreshLayout.
	 */
	public void onViewCreated(Activity activity, View headerView) {
		mHeaderView = headerView;
		mHeaderTextView = (TextView) headerView.findViewById(R.id.ptr_text);
		mHeaderProgressBar = (ProgressBar) headerView.findViewById(R.id.ptr_progress);
		onReset();
	}

	public void setPullText(CharSequence pullText) {
		mPullRefreshLabel = pullText;
		if (mHeaderTextView != null && !mRefreshing) {
			mHeaderTextView.setText(pullText);
		}
	}

	public void setRefreshingText(CharSequence refreshingText) {
		mRefreshingLabel = refreshingText;
		if (mHeaderTextView != null && mRefreshing) {
			mHeaderTextView.setText(refreshingText);
		}
	}

	public void setProgressBarColor(int color) {
		if (mHeaderProgressBar != null) {
			ColorStateList tint = ColorStateList.valueOf(color);
			mHeaderProgressBar.setProgressTintList(tint);
			mHeaderProgressBar.setIndeterminateTintList(tint);
		}
	}

	/** Back to the idle state: pull text, empty progress. */
	void onReset() {
		mRefreshing = false;
		if (mHeaderTextView != null) {
			mHeaderTextView.setText(mPullRefreshLabel);
		}
		if (mHeaderProgressBar != null) {
			mHeaderProgressBar.setIndeterminate(false);
			mHeaderProgressBar.setProgress(0);
		}
	}

	/** The pull went on; percentage is 0..1 of the refresh threshold. */
	void onPulled(float percentage) {
		if (mHeaderProgressBar != null) {
			mHeaderProgressBar.setProgress(Math.round(mHeaderProgressBar.getMax() * Math.min(1f, percentage)));
		}
	}

	/** The refresh started: refreshing text, running progress. */
	void onRefreshStarted() {
		mRefreshing = true;
		if (mHeaderTextView != null) {
			mHeaderTextView.setText(mRefreshingLabel);
		}
		if (mHeaderProgressBar != null) {
			mHeaderProgressBar.setIndeterminate(true);
		}
	}

	void showHeaderView() {
		if (mHeaderView != null) {
			mHeaderView.setVisibility(View.VISIBLE);
		}
	}

	void hideHeaderView() {
		if (mHeaderView != null) {
			mHeaderView.setVisibility(View.GONE);
		}
	}
}
