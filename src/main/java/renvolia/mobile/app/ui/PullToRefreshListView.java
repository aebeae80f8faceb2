package renvolia.mobile.app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import renvolia.mobile.framework.composite.IDevTableView;

/**
 * List that refreshes when pulled down from its top: a header row says "Pull to refresh" while the
 * list is pulled, "Release to refresh" once pulled far enough, and releasing then calls the
 * listener's refresh(), which ends with onRefreshComplete().
 */
public class PullToRefreshListView extends ListView {

	private static final int IDLE = 0;
	private static final int PULLING = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/** How far (in dp) the list must be pulled before a release refreshes it. */
	private static final int REFRESH_DISTANCE_DP = 60;

	private IDevTableView onRefreshListener;
	private final LinearLayout header;
	private final TextView headerText;
	private final int refreshDistance;
	private int state = IDLE;
	private float startY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		// The pull threshold in pixels is 60 dp times the density, e.g. 60 × 2.0 = 120 px; the
		// cast drops any fraction.
		refreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setVisibility(View.GONE);
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The header is added without data and as not selectable, so a tap on it is not treated as
		// an item.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(IDevTableView listener) {
		onRefreshListener = listener;
	}

	/** The refresh row is not counted: ADDList.resolvePosition takes it off a tapped position itself. */
	@Override
	public int getHeaderViewsCount() {
		return super.getHeaderViewsCount() - 1;
	}

	public void onRefreshComplete() {
		resetHeader();
	}

	private boolean atTop() {
		// At the top when the first item shows and its top is not above the top padding; an empty
		// list counts as at the top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void resetHeader() {
		state = IDLE;
		startY = -1;
		headerText.setVisibility(View.GONE);
		header.setPadding(0, 0, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a refresh runs, pulls are ignored until onRefreshComplete resets the state; the
		// list handles touches as usual.
		if (state == REFRESHING)
			return super.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A startY of -1 means no pull is tracked; a pull can only start while the list is
				// at its top.
				startY = atTop() ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0) {
					if (atTop())
						startY = event.getY();
					break;
				}
				// The header moves half the finger distance. A 240 px drag pulls 120 px, which
				// reaches the threshold at density 2.0.
				float pulled = (event.getY() - startY) / 2;
				// Moving back above the start point ends the pull and restarts tracking from here
				// if the list is still at the top.
				if (pulled <= 0) {
					if (state != IDLE)
						resetHeader();
					startY = atTop() ? event.getY() : -1;
					break;
				}
				if (state == IDLE) {
					// The pull takes the gesture over: the list drops its pending tap or scroll.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				state = pulled >= refreshDistance ? RELEASE_TO_REFRESH : PULLING;
				headerText.setText(state == RELEASE_TO_REFRESH ? "Release to refresh" : "Pull to refresh");
				headerText.setVisibility(View.VISIBLE);
				header.setPadding(0, (int) pulled, 0, 0);
				// Consuming the move keeps the list from scrolling while it is pulled.
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a lift past the threshold refreshes; a cancel resets instead.
				if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
					state = REFRESHING;
					headerText.setText("Loading...");
					header.setPadding(0, 0, 0, 0);
					// With no listener the header resets at once, since nothing would call
					// onRefreshComplete.
					if (onRefreshListener != null)
						onRefreshListener.refresh();
					else
						resetHeader();
					return true;
				}
				if (state != IDLE) {
					resetHeader();
					return true;
				}
				startY = -1;
				break;
		}
		return super.onTouchEvent(event);
	}
}
