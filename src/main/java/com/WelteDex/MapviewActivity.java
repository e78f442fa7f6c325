/*
 * Shows one address on a map and can add the user's own position beside it. onCreate places a red
 * pin at the lat and lng extras, centres on it and asks whether to show the user's location. A yes
 * runs MyLocation, which adds a green pin from the last known fix, frames both points through
 * zoomCloset and registers GeoUpdateHandler for GPS updates. The first update moves the green pin
 * and unregisters the listener. The code relies on overlay order: index 0 is the address overlay
 * and index 1 the user overlay. DrawPath, given a destination, opens a directions URL from the
 * user's position, or warns when there is none.
 */
package com.WelteDex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class MapviewActivity extends MapActivity {
	MapView mapView;
	List<Overlay> mapOverlays;
	Drawable drawable;
	MapviewItemizedOverlay itemizedoverlay;
	LocationManager locationManager;
	LocationListener locationListener;
	/**
	 * The user's position, null until MyLocation or the listener finds one; zoomCloset reads it,
	 * DrawPath checks it, and the listener treats non-null as "a green pin is already shown".
	 */
	private GeoPoint src;
	LinearLayout linearLayout;

	private String lat;
	private String lng;
	private String adress;
	private String button_name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mapview);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			button_name = (extras.getString("button_name") != null)
					? extras.getString("button_name") : "";
			lng = (extras.getString("lng") != null) ? extras
					.getString("lng") : "";
			lat = (extras.getString("lat") != null) ? extras
					.getString("lat") : "";
			adress = (extras.getString("address") != null) ? extras
					.getString("address") : "";
		}

		// An intent without extras leaves the title null.
		this.setTitle(button_name);

		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);

		mapOverlays = mapView.getOverlays();

		drawable = this.getResources().getDrawable(R.drawable.redpin);

		itemizedoverlay = new MapviewItemizedOverlay(drawable, this);

		// Degrees to microdegrees, rounded: "40.1234" gives 40123400. An empty extra throws
		// NumberFormatException; ContactActivity opens the map only with both values.
		GeoPoint point = new GeoPoint(
				(int) Math.round(Double.parseDouble(lat) * 1E6),
				(int) Math.round(Double.parseDouble(lng) * 1E6));

		// The title comes from a string resource; the snippet is the address text.
		OverlayItem overlayitem = new OverlayItem(point, getString(R.string.address), adress);
		
		itemizedoverlay.addOverlay(overlayitem);

		// Added first, so zoomCloset can read it back as overlay 0.
		mapOverlays.add(itemizedoverlay);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		
		// Not cancelable: the user must answer yes or no.
		builder.setMessage(getString(R.string.showmylocation))
			.setCancelable(false)
			.setTitle(getString(R.string.alert))
			.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {						
					dialog.cancel();
				}
			})
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					MyLocation();
					dialog.cancel();						
				}
			});
		final AlertDialog alert = builder.create();							
		alert.show();
		
		// Runs right after show, so the map centres on the address while the question is on
		// screen.
		mapView.getController().animateTo(point);

	}
	
	private void zoomCloset()
	{
		int llatitude=0;
		int llongitude=0;
		
		// Assumes overlay 0 is the address overlay added in onCreate.
		MapviewItemizedOverlay list = (MapviewItemizedOverlay)mapOverlays.get(0);
		for (int i = 0; i < list.size(); i++) { 
			GeoPoint l = list.getItem(i).getPoint();
			if (llongitude == 0)
			{
				llatitude = l.getLatitudeE6();
				llongitude = l.getLongitudeE6();
			}
			else
			{
				// distance from the user to this item and to the closest item so far
				double distanceToItem = Math.sqrt(
						Math.pow(l.getLatitudeE6() - src.getLatitudeE6(), 2) +
						Math.pow(l.getLongitudeE6() - src.getLongitudeE6(), 2));
				
				double distanceToClosest = Math.sqrt(
						Math.pow(llatitude - src.getLatitudeE6(), 2) +
						Math.pow(llongitude - src.getLongitudeE6(), 2));
					
				if (distanceToItem < distanceToClosest)
				{
					llatitude = l.getLatitudeE6();
					llongitude = l.getLongitudeE6();
				}
			}
						
		}
		//calcular el centro
		int latitudeDelta = Math.abs(src.getLatitudeE6()-llatitude);
		// Each delta is the gap between the user and the closest item along one axis, so
		// zoomToSpan can fit both points.
		int longitudeDelta = Math.abs(src.getLongitudeE6()-llongitude);
		
		// Midpoint of the two: user (40000000, -3000000) and item (40010000, -3020000) give deltas
		// 10000 and 20000 and centre (40005000, -3010000).
		llatitude = (src.getLatitudeE6() + llatitude) / 2; 
		llongitude = (src.getLongitudeE6() + llongitude) / 2;
		
 		mapView.getController().animateTo(new GeoPoint(llatitude, llongitude));
 		
 		mapView.getController().zoomToSpan(latitudeDelta,longitudeDelta);
	}
	
	
	private void MyLocation() {
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Tries the last GPS fix first and falls back to the network fix; if both are null, no pin
        // is drawn until an update arrives.
        Location mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (mLocation == null) {
                    mLocation=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (mLocation != null){
                // The cast truncates: 40.12345678 gives 40123456.
                int lat = (int) (mLocation.getLatitude() * 1E6);
    			int lng = (int) (mLocation.getLongitude() * 1E6);
		
    			src = new GeoPoint(lat, lng);
    			
    			OverlayItem overlayitem2 = new OverlayItem(src, getString(R.string.address), getString(R.string.mylocation));
    			
    			Drawable drawable2 = getResources().getDrawable(R.drawable.greenpin);

    			MapviewItemizedOverlay itemizedoverlay2 = new MapviewItemizedOverlay(
    				drawable2, this);
    			itemizedoverlay2.addOverlay(overlayitem2);
    			// Added after the address overlay, so it sits at index 1 where the listener later
    			// removes it.
    			mapView.getOverlays().add(itemizedoverlay2);
                
    			zoomCloset();
			}  
            
		locationListener = new GeoUpdateHandler();
		// Registered even when a last known fix was found, with no minimum time or distance, so
		// the first GPS update replaces that pin.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);		
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; no route is shown.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stops the location updates when the screen closes before the first fix.
		if (locationListener != null)
			locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	public class GeoUpdateHandler implements LocationListener{

		public void onLocationChanged(Location location) {
			int lat = (int) (location.getLatitude() * 1E6);
			int lng = (int) (location.getLongitude() * 1E6);
			if (src != null)
			{
				// Removes the earlier green pin, which is at index 1 behind the address overlay.
				mapOverlays.remove(1);
			}
			
			src = new GeoPoint(lat, lng);
			
			OverlayItem overlayitem2 = new OverlayItem(src, getString(R.string.address), getString(R.string.mylocation));
			
			Drawable drawable2 = getResources().getDrawable(R.drawable.greenpin);

			MapviewItemizedOverlay itemizedoverlay2 = new MapviewItemizedOverlay(
				drawable2, MapviewActivity.this);
			itemizedoverlay2.addOverlay(overlayitem2);
			mapView.getOverlays().add(itemizedoverlay2);
            
			zoomCloset();
            // Unregisters after handling one fix, so the pin is placed once per MyLocation call.
            locationManager.removeUpdates(locationListener);
			
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	
	public void DrawPath(GeoPoint dest, int color) {
		if( src != null){
			// Microdegrees back to degrees: 40123400 gives "40.1234".
			String iLat = Double.toString((double)src.getLatitudeE6()/1.0E6);
			String iLong = Double.toString((double)src.getLongitudeE6()/1.0E6);
			String fLat = Double.toString((double)dest.getLatitudeE6()/1.0E6);
			String fLong = Double.toString((double)dest.getLongitudeE6()/1.0E6);
			// Handed to ACTION_VIEW, so the system picks the app that opens the directions URL.
			Intent mainIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&hl=en&saddr="+iLat+","+iLong+"&daddr="+fLat+","+fLong+"&ie=UTF8&0&om=0&output=kml"));
			startActivity(mainIntent2);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			// Without a known position there is no start point, so the user only gets a notice.
			builder.setMessage(getString(R.string.nolocation))
				.setCancelable(true)
				.setTitle(getString(R.string.alert))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {						
						dialog.cancel();
					}
				});
			final AlertDialog alert = builder.create();							
			alert.show();
		}
	}	

}
