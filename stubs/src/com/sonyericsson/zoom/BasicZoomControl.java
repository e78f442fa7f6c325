// Stand-in for Sony Ericsson's zoom sample's BasicZoomControl: changes its ZoomState by pans and
// zooms given in fractions of the view's size, keeping zoom in 1..16 and pan in 0..1.
package com.sonyericsson.zoom;

@SuppressWarnings("deprecation")
public class BasicZoomControl {
	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 16f;

	private final ZoomState state = new ZoomState();
	private AspectQuotient aspectQuotient = new AspectQuotient();

	public ZoomState getZoomState() {
		return state;
	}

	public void setAspectQuotient(AspectQuotient aspectQuotient) {
		this.aspectQuotient = aspectQuotient;
	}

	// Moves the view over the bitmap by dx view widths and dy view heights.
	public void pan(float dx, float dy) {
		float q = aspectQuotient.get();
		state.setPanX(clamp(state.getPanX() + dx / state.getZoomX(q), 0f, 1f));
		state.setPanY(clamp(state.getPanY() + dy / state.getZoomY(q), 0f, 1f));
		state.notifyObservers();
	}

	// Multiplies the zoom by f, keeping the bitmap point under (x, y) (fractions of the view) still.
	public void zoom(float f, float x, float y) {
		float q = aspectQuotient.get();
		float oldZoomX = state.getZoomX(q);
		float oldZoomY = state.getZoomY(q);
		state.setZoom(clamp(state.getZoom() * f, MIN_ZOOM, MAX_ZOOM));
		float newZoomX = state.getZoomX(q);
		float newZoomY = state.getZoomY(q);
		state.setPanX(clamp(state.getPanX() + (x - 0.5f) * (1f / oldZoomX - 1f / newZoomX), 0f, 1f));
		state.setPanY(clamp(state.getPanY() + (y - 0.5f) * (1f / oldZoomY - 1f / newZoomY), 0f, 1f));
		state.notifyObservers();
	}

	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}
}
