/*
 * Refresh state lives in mRefreshing and the header's layout height, not in the scroll position.
 * The header grows with the finger's drag, and releasing the touch is the trigger. Load-more state
 * lives in mLoading, set by startLoadMore from either a footer tap or an idle scroll that ends at
 * the last row. Touch handling only reads the header height and flags; onRefresh and onLoadMore
 * fire only when a listener is set.
 */
package com.evleno.yunlifeandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with one header row (so item positions start at 1) and a footer. Pulling the top of
 * the list down past the header's height and letting go calls onRefresh; tapping the footer or
 * scrolling to it calls onLoadMore. Each stays busy until stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderContent, mFooterContent;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	/**
	 * Pixel threshold of 60dp, used both as the trigger depth and as the height held while
	 * refreshing. For example, at density 2.0 it is 120 pixels.
	 */
	private int mRefreshHeight;
	/**
	 * -1 means no gesture in progress; a move with no preceding down then counts as zero distance.
	 */
	private float mLastY = -1;
	private boolean mPullRefresh = true, mPullLoad = true, mRefreshing, mLoading;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// Starts collapsed, so the list looks plain until it is pulled.
		setHeaderHeight(0);
		// Header and footer are not selectable, but they still count in positions and in getCount.
		addHeaderView(header, null, false);

		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = mHeaderContent.getLayoutParams();
		// Heights from an upward drag are clamped at zero.
		params.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(params);
		if (!mRefreshing) {
			// The hint compares the requested height with the threshold. It is left alone while
			// refreshing, so the loading text stays.
			mHeaderHint.setText(height > mRefreshHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private void startLoadMore() {
		// A footer tap and an idle scroll can both land here; mLoading allows only one onLoadMore
		// until stopLoadMore.
		if (mPullLoad && !mLoading && mListener != null) {
			mLoading = true;
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates are used; the previous position is updated on every move, so
			// each step adds only the distance since the last event.
			float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header resizes only when the first row is visible and the header is either
			// already open or the finger moves down; once open, an upward move shrinks it.
			if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// The drag is damped: a 90-pixel move changes the header by 90 / 1.8 = 50 pixels.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / 1.8f));
			}
			break;
		default:
			// UP, CANCEL and every other action end the gesture.
			mLastY = -1;
			// Releasing past the threshold starts a refresh and holds the header at exactly
			// mRefreshHeight. Releasing short of it, when not already refreshing, collapses the
			// header.
			if (!mRefreshing && getHeaderHeight() > mRefreshHeight && mListener != null) {
				mRefreshing = true;
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				// mRefreshing is already true here, so setHeaderHeight keeps the loading hint
				// instead of resetting it.
				setHeaderHeight(mRefreshHeight);
				mListener.onRefresh();
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		// Always passes the event on, so normal list scrolling continues alongside the pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this fires when the footer row is the last
		// one visible; startLoadMore still refuses if loading is disabled.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
