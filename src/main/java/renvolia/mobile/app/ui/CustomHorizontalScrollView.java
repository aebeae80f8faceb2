package renvolia.mobile.app.ui;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view of the date header that reports where a scroll came to rest: after
 * startScrollerTask it checks the scroll position every 100 ms and calls the listener once the
 * position stops changing.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	public interface OnScrollStopListener {
		void onScrollStopped(int currentScrollPosition);
	}

	private static final int CHECK_DELAY = 100;

	private OnScrollStopListener onScrollStopListener;
	private int initialPosition;

	/**
	 * Compares the position with the one taken 100 ms earlier. If they are equal the scroll is at
	 * rest and the listener gets it; otherwise the new position is kept and the check runs again.
	 */
	private final Runnable scrollerTask = new Runnable() {
		public void run() {
			int newPosition = getScrollX();
			if (initialPosition == newPosition) {
				if (onScrollStopListener != null)
					onScrollStopListener.onScrollStopped(newPosition);
			} else {
				initialPosition = newPosition;
				postDelayed(scrollerTask, CHECK_DELAY);
			}
		}
	};

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public void setOnScrollStopListener(OnScrollStopListener listener) {
		onScrollStopListener = listener;
	}

	public void startScrollerTask() {
		// Called on every touch move: one pending check at a time.
		removeCallbacks(scrollerTask);
		// Taking the position now makes the first check compare against where this touch move left
		// it.
		initialPosition = getScrollX();
		postDelayed(scrollerTask, CHECK_DELAY);
	}
}
