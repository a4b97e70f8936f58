// Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout): a FrameLayout that watches for a downward pull on its pullable views, shows a header on top of them and starts a refresh.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

	private Options mOptions;
	private OnRefreshListener mListener;
	private DefaultHeaderTransformer mHeaderTransformer;
	private View mHeaderView;
	private boolean mAllChildrenPullable;
	private int[] mPullableIds;

	private final int mTouchSlop;
	private View mPulledView;
	private float mInitialY;
	private boolean mIsBeingDragged;
	private boolean mRefreshing;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Called by ActionBarPullToRefresh.SetupWizard.setup. */
	void setUp(Activity activity, Options options, OnRefreshListener listener, boolean allChildrenPullable, int[] pullableIds) {
		mOptions = options;
		mListener = listener;
		mAllChildrenPullable = allChildrenPullable;
		mPullableIds = pullableIds;
		mHeaderTransformer = options.headerTransformer != null ? options.headerTransformer : new DefaultHeaderTransformer();

		if (mHeaderView != null) {
			removeView(mHeaderView);
		}
		// Here the header is a child view at the top of this layout and covers the pulled view,
		// whereas the library shows it over the activity's action bar.
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.ptr_stub_header, this, false);
		mHeaderView.setVisibility(View.GONE);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHeaderView.getLayoutParams();
		lp.gravity = Gravity.TOP;
		addView(mHeaderView, lp);
		mHeaderTransformer.onViewCreated(activity, mHeaderView);
	}

	public DefaultHeaderTransformer getHeaderTransformer() {
		return mHeaderTransformer;
	}

	/** Ends a refresh: the header goes away and is ready for the next pull. */
	public void setRefreshComplete() {
		mRefreshing = false;
		if (mHeaderTransformer != null) {
			mHeaderTransformer.onReset();
			mHeaderTransformer.hideHeaderView();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mHeaderView == null || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				checkForPull(ev);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPulledView = null;
				mIsBeingDragged = false;
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderView == null || mRefreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Reached when no child took the touch down.
				startTouch(ev);
				return mPulledView != null;
			case MotionEvent.ACTION_MOVE:
				if (mIsBeingDragged) {
					onPull(ev.getY());
				} else {
					checkForPull(ev);
				}
				return mPulledView != null;
			case MotionEvent.ACTION_UP:
				if (mIsBeingDragged) {
					if (ev.getY() - mInitialY >= refreshThreshold()) {
						startRefresh(mPulledView);
					} else {
						mHeaderTransformer.onReset();
						mHeaderTransformer.hideHeaderView();
					}
				}
				mPulledView = null;
				mIsBeingDragged = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mHeaderTransformer.onReset();
					mHeaderTransformer.hideHeaderView();
				}
				mPulledView = null;
				mIsBeingDragged = false;
				return true;
		}
		return super.onTouchEvent(ev);
	}

	private void startTouch(MotionEvent ev) {
		mIsBeingDragged = false;
		mInitialY = ev.getY();
		mPulledView = findPullableViewAt(ev.getX(), ev.getY());
	}

	/** A move past the touch slop downwards starts the pull, upwards gives the gesture up. */
	private void checkForPull(MotionEvent ev) {
		if (mPulledView == null || mIsBeingDragged) {
			return;
		}
		float dy = ev.getY() - mInitialY;
		if (dy > mTouchSlop) {
			mIsBeingDragged = true;
			mHeaderTransformer.onReset();
			mHeaderTransformer.showHeaderView();
			onPull(ev.getY());
		} else if (dy < -mTouchSlop) {
			mPulledView = null;
		}
	}

	private void onPull(float y) {
		mHeaderTransformer.onPulled((y - mInitialY) / refreshThreshold());
	}

	private float refreshThreshold() {
		int height = mPulledView.getHeight() > 0 ? mPulledView.getHeight() : getHeight();
		return Math.max(1f, height * mOptions.refreshScrollDistance);
	}

	private void startRefresh(View view) {
		mRefreshing = true;
		mHeaderTransformer.onRefreshStarted();
		mHeaderTransformer.showHeaderView();
		if (mListener != null) {
			mListener.onRefreshStarted(view);
		}
	}

	/**
	 * The pullable view under (x, y) if it is scrolled to its top, else null.
	 */
	private View findPullableViewAt(float x, float y) {
		if (mAllChildrenPullable) {
			for (int i = getChildCount() - 1; i >= 0; i--) {
				View child = getChildAt(i);
				if (child != mHeaderView && isPullableAt(child, x, y)) {
					return child;
				}
			}
		} else if (mPullableIds != null) {
			for (int id : mPullableIds) {
				View view = findViewById(id);
				if (view != null && isPullableAt(view, x, y)) {
					return view;
				}
			}
		}
		return null;
	}

	private boolean isPullableAt(View view, float x, float y) {
		if (!view.isShown()) {
			return false;
		}
		Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
		offsetDescendantRectToMyCoords(view, rect);
		return rect.contains((int) x, (int) y) && !view.canScrollVertically(-1);
	}
}
