// Stand-in for Sony Ericsson's zoom sample's AspectQuotient: the bitmap's aspect ratio divided by
// the view's (above 1: the bitmap is wider than the view, relatively).
package com.sonyericsson.zoom;

public class AspectQuotient {
	private float quotient = 1f;

	public float get() {
		return quotient;
	}

	void update(int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {
		if (viewWidth > 0 && viewHeight > 0 && bitmapWidth > 0 && bitmapHeight > 0)
			quotient = ((float) bitmapWidth / bitmapHeight) / ((float) viewWidth / viewHeight);
	}
}
