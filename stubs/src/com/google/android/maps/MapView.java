// Stand-in for the Google Maps add-on's MapView: a plain View (usable in a layout) that draws no
// map tiles, only a plain background and its overlays, with the centre point at the middle and one
// scale for both axes; a tap is offered to the overlays, topmost first.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(0, 0);
	int latSpanE6 = 1000000;
	int lonSpanE6 = 1000000;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	// This stand-in shows no zoom buttons.
	public void setBuiltInZoomControls(boolean on) {
	}

	// Pixels per microdegree: the span fills at most 80% of the view, so markers at its edges stay
	// visible; a span under 1000 microdegrees counts as 1000.
	private double scale() {
		return 0.8 * Math.min(getWidth() / (double) Math.max(lonSpanE6, 1000),
				getHeight() / (double) Math.max(latSpanE6, 1000));
	}

	Point toPixels(GeoPoint p) {
		double s = scale();
		return new Point(
				(int) Math.round(getWidth() / 2.0 + (p.getLongitudeE6() - center.getLongitudeE6()) * s),
				(int) Math.round(getHeight() / 2.0 - (p.getLatitudeE6() - center.getLatitudeE6()) * s));
	}

	GeoPoint fromPixels(float x, float y) {
		double s = scale();
		return new GeoPoint(
				(int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2.0) / s),
				(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) / s));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a lifted finger is handled, as a tap, so a drag never moves the map, unlike the
		// add-on's clickable MapView, which pans as the finger drags.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels(event.getX(), event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(p, this))
					break;
		}
		return true;
	}
}
