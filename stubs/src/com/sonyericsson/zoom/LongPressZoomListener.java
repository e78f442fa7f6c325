// Stand-in for Sony Ericsson's zoom sample's LongPressZoomListener: a drag pans the image; a long
// press, then dragging up or down, zooms in or out around the pressed point.
package com.sonyericsson.zoom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class LongPressZoomListener implements View.OnTouchListener {
	private static final int UNDECIDED = 0;
	private static final int PAN = 1;
	private static final int ZOOM = 2;

	private final int touchSlop;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BasicZoomControl zoomControl;
	private int mode = UNDECIDED;
	private float downX, downY, lastX, lastY;

	private final Runnable longPress = new Runnable() {
		public void run() {
			mode = ZOOM;
		}
	};

	public LongPressZoomListener(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setZoomControl(BasicZoomControl zoomControl) {
		this.zoomControl = zoomControl;
	}

	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mode = UNDECIDED;
			downX = lastX = x;
			downY = lastY = y;
			handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = (x - lastX) / v.getWidth();
			float dy = (y - lastY) / v.getHeight();
			if (mode == UNDECIDED && Math.hypot(x - downX, y - downY) > touchSlop) {
				handler.removeCallbacks(longPress);
				mode = PAN;
			}
			if (mode == PAN) {
				zoomControl.pan(-dx, -dy);
			} else if (mode == ZOOM) {
				// Dragging up one view height zooms in 20 times.
				zoomControl.zoom((float) Math.pow(20, -dy), downX / v.getWidth(), downY / v.getHeight());
			}
			if (mode != UNDECIDED) {
				lastX = x;
				lastY = y;
			}
			break;
		default:
			handler.removeCallbacks(longPress);
			mode = UNDECIDED;
			break;
		}
		return true;
	}
}
