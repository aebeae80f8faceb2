/*
 * Draws a filled circle behind the first child of a LinearLayout. When that child is a TextView,
 * onMeasure makes the view a square large enough for the child's diagonal. onDraw works out the
 * centre and radius once, while _pos is still -1, then reuses them on every draw with paintColor.
 * Calling setPos with any other value before the first draw skips that computation.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ADDCircularView extends LinearLayout {
	// Circle centre: _pos is the y coordinate, _posx the x coordinate (-1 = horizontally centred)
	int _pos = -1, _posx = -1;
	int rad = 0;
	int location[] = { 0, 0 };
	/**
	 * Stays 0 until setPaintColor is called, and as an ARGB int 0 is fully transparent, so the
	 * circle is invisible by default.
	 */
	private int paintColor = 0;
	RelativeLayout.LayoutParams params = null;
	Paint mPaint = new Paint();

	public ADDCircularView(Context context) {
		super(context);
	}

	public ADDCircularView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF00FF00);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View childView = getChildAt(0);
		if (childView != null && childView instanceof TextView) {
			childView.measure(widthMeasureSpec, heightMeasureSpec);
			// use measured width and height to calculate
			int newWidth = childView.getMeasuredWidth();
			int newHeight = childView.getMeasuredHeight();

			// Uses half the diagonal of the child's box, with integer halves taken first. For a
			// child 60 wide and 80 high this gives sqrt(40²+30²) = 50.
			double dis = Math.sqrt(Math.pow(newHeight / 2, 2)
					+ Math.pow(newWidth / 2, 2));
			// The cast applies before doubling, so 50.7 becomes 50 and then 100.
			newWidth = (int) dis * 2;
			newHeight = newWidth;
			this.setMeasuredDimension(newWidth, newHeight);

			int rw = newWidth + 2;
			newWidth = MeasureSpec.makeMeasureSpec(rw, MeasureSpec.EXACTLY);
			newHeight = MeasureSpec.makeMeasureSpec(rw, MeasureSpec.EXACTLY);
			setGravity(Gravity.CENTER);
			// This call sets the final measured size to the exact 102x102 specs, overriding the
			// setMeasuredDimension above.
			super.onMeasure(newWidth, newHeight);
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	protected void onDraw(Canvas canvas) {

		// -1 marks an uncomputed centre. Once set, these values are never recomputed, even if the
		// view is later resized.
		if (_pos == -1) {
			int newHeight = 0;
			int newWidth = 0;
			_pos = 0;
			View childView = getChildAt(0);
			// With no child, _pos becomes 0 and rad stays 0, so the circle has no size.
			if(childView != null) {

				_pos = _pos+childView.getTop();
				rad = (int) (childView.getMeasuredHeight() * 0.5);

				if (childView instanceof ViewGroup) {
					_pos = _pos + rad;
					rad += 5;
				} else if (childView instanceof TextView) {
					// use measured width and height to calculate
					newWidth = childView.getMeasuredWidth();
					newHeight = childView.getMeasuredHeight();
					int hgt = newHeight / 2;
					int wid = newWidth / 2;
					// Radius is half the child's diagonal. The centre is the view's vertical
					// middle and sits rad from the right edge, so for a 60x80 child in a 102-wide
					// view rad is 50 and _posx is 52.
					rad = (int) Math.sqrt(Math.pow(hgt, 2) + Math.pow(wid, 2));

					_pos = getMeasuredHeight() / 2;
					_posx = getMeasuredWidth() - rad;
				} else {
					// For non-text children the circle is centred half a child height below its
					// top, with 5 px extra radius as margin.
					_pos = _pos + rad;
					rad += 5;
				}
			}
		}

		mPaint.reset();
		mPaint.setAlpha(255);
		mPaint.setStrokeWidth(1);
		mPaint.setAntiAlias(true);
		// setColor replaces the alpha set just above with the colour's own alpha.
		mPaint.setColor(getPaintColor());
		int cx = _posx == -1 ? getWidth() / 2 : _posx;
		canvas.drawCircle(cx, _pos, rad, mPaint);
		mPaint.setAntiAlias(false);
	}

	/**
	 * Any value other than -1 set before the first draw keeps onDraw from computing the centre and
	 * radius, so rad stays at its current value.
	 */
	void setPos(int pos) {
		_pos = pos;
	}

	int getPos() {
		return _pos;
	}

	public int getPaintColor() {
		return paintColor;
	}

	public void setPaintColor(int paintColor) {
		this.paintColor = paintColor;
	}
	
	
}
