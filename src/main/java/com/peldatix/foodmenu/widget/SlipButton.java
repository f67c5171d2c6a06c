/*
 * Toggle switch drawn as a rounded track with a white knob. Touch handling separates a drag,
 * detected once movement passes the touch slop, from a tap. A drag sets the state from where the
 * finger is released, and a tap goes through performClick and flips it. Both paths end in
 * changeTo, which notifies the listener only when the state actually changes.
 */
package com.peldatix.foodmenu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滑动开关：开为绿色，关为灰色，白色滑块在右边表示开。点击或滑动切换并通知监听；setCheck 不通知
 */
public class SlipButton extends View {

	private boolean nowChoose = false;
	private boolean onSlip = false;
	private float downX, nowX;
	private OnChangedListener chgLsn;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF track = new RectF();

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Default size is 52 by 28 dp, adjusted to the parent's measure specs through resolveSize.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = getHeight() / 2f;
		track.set(0, 0, getWidth(), getHeight());
		paint.setColor(nowChoose ? 0xFF4CAF50 : 0xFF9E9E9E);
		canvas.drawRoundRect(track, r, r, paint);
		float x;
		if (onSlip) {
			// While dragging, the knob follows the finger, but its centre is clamped between r and
			// width minus r so it stays inside the track; e.g. width 104 and r 14: x 5 draws at
			// 14, x 100 at 90.
			x = Math.max(r, Math.min(getWidth() - r, nowX));
		} else {
			x = nowChoose ? getWidth() - r : r;
		}
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(x, r, r * 0.8f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			onSlip = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// nowX updates on every move, but the knob only follows it once onSlip is set.
			if (Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				onSlip = true;
			}
			nowX = event.getX();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (onSlip) {
				onSlip = false;
				// Release in the right half means on; e.g. with width 104, release at x 60 turns
				// it on and at x 40 turns it off.
				changeTo(event.getX() >= getWidth() / 2f);
			} else {
				// No drag: treated as a click, which also runs any OnClickListener before
				// toggling.
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			onSlip = false;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		changeTo(!nowChoose);
		return true;
	}

	private void changeTo(boolean checkState) {
		// The comparison happens before assignment, so a drag that ends on the current side
		// redraws without notifying.
		boolean changed = nowChoose != checkState;
		nowChoose = checkState;
		invalidate();
		if (changed && chgLsn != null) {
			chgLsn.OnChanged(nowChoose);
		}
	}

	/**
	 * Does not call the listener, so code can set the initial state without triggering a callback.
	 */
	public void setCheck(boolean isChecked) {
		nowChoose = isChecked;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener l) {
		chgLsn = l;
	}

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}
}
