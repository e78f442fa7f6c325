/*
 * Builds the saved file's name from the link's last path segment, decodes that file from the app's
 * files folder and hands it to an ImageZoomView driven by a long-press zoom listener. The control
 * and the view hold the same zoom state, which is set to the centred whole image before its
 * observers are told.
 */
package com.WelteDex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sonyericsson.zoom.BasicZoomControl;
import com.sonyericsson.zoom.ImageZoomView;
import com.sonyericsson.zoom.LongPressZoomListener;

/**
 * Shows the saved image of the "link" extra (img_NAME.png, as the lists and BookmarkActivity save
 * it) zoomable, as SwebAppsUtility.ZoomImageBig does in a dialog. The "itemid" extra is not needed.
 */
public class ZoomActivity extends Activity {

	private String sLink = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom);
		setTitle(getString(R.string.zoomimage));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sLink = (extras.getString("link") != null) ? extras.getString("link") : "";
		}

		BasicZoomControl mZoomControl = new BasicZoomControl();

		String[] pathUrl = sLink.split("/");
		// Example: a link ending in pics/cake.jpg gives img_cake.jpg.png; split drops trailing
		// empty pieces, so a link ending in a slash uses the segment before it.
		String sNombre = "img_" + pathUrl[pathUrl.length - 1] + ".png";
		// decodeFile returns null when the file is missing or is not an image.
		Bitmap mBitmap = BitmapFactory.decodeFile("/data/data/com.WelteDex/files/" + sNombre);

		LongPressZoomListener mZoomListener = new LongPressZoomListener(getApplicationContext());
		mZoomListener.setZoomControl(mZoomControl);

		ImageZoomView mZoomView = (ImageZoomView) findViewById(R.id.zoomview);
		mZoomView.setZoomState(mZoomControl.getZoomState());
		mZoomView.setImage(mBitmap);
		mZoomView.setOnTouchListener(mZoomListener);

		mZoomControl.setAspectQuotient(mZoomView.getAspectQuotient());
		mZoomControl.getZoomState().setPanX(0.5f);
		mZoomControl.getZoomState().setPanY(0.5f);
		mZoomControl.getZoomState().setZoom(1f);
		mZoomControl.getZoomState().notifyObservers();
	}
}
