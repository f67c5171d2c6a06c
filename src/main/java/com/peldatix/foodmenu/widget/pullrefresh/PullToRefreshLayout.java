/*
 * Pull-to-refresh container that intercepts touches in dispatchTouchEvent before the list sees
 * them. A move starts a pull only when the list can't scroll further that way and the finger has
 * passed the touch slop. The list then gets a cancel, and the list and the header or footer bar
 * follow the finger at half its distance. Releasing beyond one bar height parks the bar on screen,
 * sets the refreshing or loading state and calls the listener, and the matching finish method
 * returns everything to rest. Outside the initial state, moves go straight to the children, so no
 * new pull begins.
 */
package com.peldatix.foodmenu.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器，里面只放一个 ListView 或 GridView。
 * 列表在顶部时下拉、在底部时上拉，拉过提示条的高度后松手就调用 onRefresh / onLoadMore，
 * 直到 refreshFinish / loadmoreFinish 才收回。
 */
public class PullToRefreshLayout extends RelativeLayout {

	/**
	 * INIT is idle, REFRESHING has the header parked, LOADING has the footer parked; only the
	 * matching finish method resets it.
	 */
	private static final int INIT = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;

	private int state = INIT;
	private OnRefreshListener mListener;
	private View pullableView;
	private TextView headView;
	private TextView footView;
	private int barHeight;
	private int touchSlop;
	private float downY;
	/**
	 * Current offset in pixels: positive when pulled down, negative when pulled up.
	 */
	private float pullDistance;
	private boolean pulling;
	private boolean pullDown;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50 dp, e.g. 100 px at density 2; this is also the distance a pull must reach to trigger.
		barHeight = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first inflated child is taken as the list; the bars are added after it, so they are
		// drawn over it.
		pullableView = getChildAt(0);
		headView = addBar(ALIGN_PARENT_TOP);
		footView = addBar(ALIGN_PARENT_BOTTOM);
		// Runs after both bars exist, because setPull moves all three views.
		setPull(0);
	}

	private TextView addBar(int rule) {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		lp.addRule(rule);
		addView(bar, lp);
		return bar;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	// 列表随拉动距离移动，提示条紧贴在它的上方或下方（未拉动时在布局外看不见）
	private void setPull(float distance) {
		pullDistance = distance;
		pullableView.setTranslationY(distance);
		headView.setTranslationY(distance - barHeight);
		footView.setTranslationY(distance + barHeight);
		headView.setText(state == REFRESHING ? "正在刷新..." : "下拉刷新");
		footView.setText(state == LOADING ? "正在加载..." : "上拉加载更多");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state != INIT) {
				break;
			}
			float dy = ev.getY() - downY;
			if (!pulling) {
				// The direction decides which end matters: a downward move needs the list at its
				// top, an upward one at its bottom.
				if (dy > 0 ? pullableView.canScrollVertically(-1) : pullableView.canScrollVertically(1)) {
					// 列表还能往这个方向滚，交给列表
					downY = ev.getY();
					break;
				}
				if (Math.abs(dy) <= touchSlop) {
					break;
				}
				// From here the children get a copy of the event as a cancel, and they receive no
				// further moves for this pull because later moves return early.
				pulling = true;
				pullDown = dy > 0;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			// Half the finger distance, only in the starting direction; e.g. dragging down 250 px
			// gives 125, and moving back above the start clamps to 0.
			setPull(pullDown ? Math.max(dy, 0) / 2 : Math.min(dy, 0) / 2);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				break;
			}
			pulling = false;
			// A listener is required; e.g. with 100 px bars a 250 px drag reaches 125 and
			// refreshes, while a 150 px drag reaches 75 and springs back.
			if (mListener != null && pullDistance >= barHeight) {
				state = REFRESHING;
				setPull(barHeight);
				mListener.onRefresh(this);
			} else if (mListener != null && pullDistance <= -barHeight) {
				state = LOADING;
				setPull(-barHeight);
				mListener.onLoadMore(this);
			} else {
				setPull(0);
			}
			return true;
		}
		// Down events and moves outside a pull reach the children normally.
		return super.dispatchTouchEvent(ev);
	}

	// 结束下拉刷新，没有在刷新时什么也不做
	public void refreshFinish(int refreshResult) {
		finish(REFRESHING);
	}

	// 结束上拉加载
	public void loadmoreFinish(int refreshResult) {
		finish(LOADING);
	}

	/**
	 * Ignored unless the matching action is running, so a late or mismatched finish call changes
	 * nothing.
	 */
	private void finish(int running) {
		if (state == running) {
			state = INIT;
			setPull(0);
		}
	}

	public static interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
