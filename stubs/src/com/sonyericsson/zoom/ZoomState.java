// Stand-in for Sony Ericsson's zoom sample's ZoomState: pan (the bitmap point, as fractions 0..1
// of its width and height, shown at the view's centre) and zoom (1: the whole bitmap fits the
// view); observers are told on notifyObservers() after a change.
package com.sonyericsson.zoom;

import java.util.Observable;

@SuppressWarnings("deprecation")
public class ZoomState extends Observable {
	private float panX;
	private float panY;
	private float zoom = 1f;

	public float getPanX() {
		return panX;
	}

	public void setPanX(float panX) {
		this.panX = panX;
		setChanged();
	}

	public float getPanY() {
		return panY;
	}

	public void setPanY(float panY) {
		this.panY = panY;
		setChanged();
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		setChanged();
	}

	// Shown bitmap width as a multiple of the view's width.
	public float getZoomX(float aspectQuotient) {
		return zoom * Math.min(aspectQuotient, 1f);
	}

	// Shown bitmap height as a multiple of the view's height.
	public float getZoomY(float aspectQuotient) {
		return zoom * Math.min(1f / aspectQuotient, 1f);
	}
}
