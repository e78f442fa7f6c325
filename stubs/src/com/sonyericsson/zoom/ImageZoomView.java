// Stand-in for Sony Ericsson's zoom sample's ImageZoomView: draws its bitmap placed by a ZoomState
// (see ZoomState for pan and zoom) and redraws whenever that state notifies.
package com.sonyericsson.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

@SuppressWarnings("deprecation")
public class ImageZoomView extends View implements Observer {
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final AspectQuotient aspectQuotient = new AspectQuotient();
	private Bitmap bitmap;
	private ZoomState state;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		updateAspectQuotient();
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		if (this.state != null)
			this.state.deleteObserver(this);
		this.state = state;
		state.addObserver(this);
		invalidate();
	}

	public AspectQuotient getAspectQuotient() {
		return aspectQuotient;
	}

	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateAspectQuotient();
	}

	private void updateAspectQuotient() {
		if (bitmap != null)
			aspectQuotient.update(getWidth(), getHeight(), bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || state == null)
			return;
		float q = aspectQuotient.get();
		float width = getWidth() * state.getZoomX(q);
		float height = getHeight() * state.getZoomY(q);
		float left = getWidth() / 2f - state.getPanX() * width;
		float top = getHeight() / 2f - state.getPanY() * height;
		canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), paint);
	}
}
