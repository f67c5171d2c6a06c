/*
 * Nine-dot gesture pad. onSizeChanged places the dots on a centred 3 by 3 grid. onTouchEvent adds
 * each dot the finger comes within radius of, in order and at most once. onDraw paints the joining
 * lines, a line to the finger and the dots. On release the dot indices are joined into a string
 * for OnCompleteListener, and the caller can then mark the path with markError and clear it at
 * once or after a delay.
 */
package com.peldatix.foodmenu.widget.drawpassword;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 九宫格手势密码：划过的点按顺序组成密码（点序号 0-8，如 "0124"），抬手时交给 OnCompleteListener。
 * markError() 把划出的路径标成红色，下次按下时清除
 */
public class LocusPassWordView extends View {

	private static final int COLOR_NORMAL = 0xFF9E9E9E;
	private static final int COLOR_SELECTED = 0xFF2196F3;
	private static final int COLOR_ERROR = 0xFFF44336;

	/**
	 * Centres of dots 0 to 8, row by row; filled in onSizeChanged and zero until the view has a
	 * size.
	 */
	private float[] pointX = new float[9];
	private float[] pointY = new float[9];
	private float radius;
	/**
	 * Selected dot indices in the order they were crossed; no index appears twice.
	 */
	private List<Integer> sPoints = new ArrayList<Integer>();
	private boolean isTouch = false;
	private boolean isError = false;
	private float moveX, moveY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener mCompleteListener;

	private Runnable clearTask = new Runnable() {
		public void run() {
			clearPassword();
		}
	};

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The grid is a square on the shorter side, centred; e.g. w 600, h 900: cell 200, left 0,
		// top 150, dot 4 at (300, 450), radius 60.
		float cell = Math.min(w, h) / 3f;
		float left = (w - cell * 3) / 2;
		float top = (h - cell * 3) / 2;
		for (int i = 0; i < 9; i++) {
			pointX[i] = left + cell * (i % 3 + 0.5f);
			pointY[i] = top + cell * (i / 3 + 0.5f);
		}
		radius = cell * 0.3f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Lines and selected dots share one colour: the error colour after markError, the selected
		// colour otherwise.
		int color = isError ? COLOR_ERROR : COLOR_SELECTED;
		paint.setStrokeWidth(radius / 5);
		paint.setColor(color);
		for (int i = 1; i < sPoints.size(); i++) {
			int a = sPoints.get(i - 1), b = sPoints.get(i);
			canvas.drawLine(pointX[a], pointY[a], pointX[b], pointY[b], paint);
		}
		// The line from the last dot to the finger is drawn only while a stroke is in progress.
		if (isTouch && sPoints.size() > 0) {
			int last = sPoints.get(sPoints.size() - 1);
			canvas.drawLine(pointX[last], pointY[last], moveX, moveY, paint);
		}
		for (int i = 0; i < 9; i++) {
			boolean selected = sPoints.contains(i);
			paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(selected ? color : COLOR_NORMAL);
			canvas.drawCircle(pointX[i], pointY[i], radius, paint);
		}
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		moveX = event.getX();
		moveY = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 新的一次划动：取消等待中的清除，清掉上次的路径和错误状态
			removeCallbacks(clearTask);
			sPoints.clear();
			isError = false;
			isTouch = true;
		}
		if (isTouch) {
			for (int i = 0; i < 9; i++) {
				// Checked on every event, including the release, so a dot reached on the final
				// event still counts; dots within reach at the same moment are added in index
				// order.
				if (!sPoints.contains(i) && Math.hypot(moveX - pointX[i], moveY - pointY[i]) < radius) {
					sPoints.add(i);
				}
			}
		}
		invalidate();
		// A cancel ends the stroke without calling the listener, and an empty stroke is never
		// reported.
		if (isTouch && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
			isTouch = false;
			if (event.getAction() == MotionEvent.ACTION_UP && sPoints.size() > 0 && mCompleteListener != null) {
				StringBuilder password = new StringBuilder();
				// E.g. top-left, centre, bottom-right gives "048".
				for (int i : sPoints) {
					password.append(i);
				}
				mCompleteListener.onComplete(password.toString());
			}
		}
		return true;
	}

	/**
	 * Stays in the error colour until clearPassword runs or the next touch down.
	 */
	public void markError() {
		isError = true;
		invalidate();
	}

	public void clearPassword() {
		removeCallbacks(clearTask);
		sPoints.clear();
		isError = false;
		invalidate();
	}

	/**
	 * Replaces any pending delayed clear, so only the latest delay counts; a touch down before it
	 * fires cancels it.
	 */
	public void clearPassword(long time) {
		removeCallbacks(clearTask);
		postDelayed(clearTask, time);
	}

	public void setOnCompleteListener(OnCompleteListener mCompleteListener) {
		this.mCompleteListener = mCompleteListener;
	}

	public interface OnCompleteListener {
		void onComplete(String password);
	}
}
