/*
 * Shows every contact row of one button as red pins, then fits the map to the bounding box of
 * those pins. It then asks whether to show the user's position. On yes, MyLocation places a green
 * pin from the last known fix and asks for GPS updates. GeoUpdateHandler replaces that pin with
 * the next fix and stops updates. Each time a pin is placed, zoomCloset frames the user and the
 * nearest contact. The shared field src holds the user's position: DrawPath opens a route from it,
 * or shows an alert while it is null.
 */
package com.WelteDex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

public class MapviewMultipleActivity extends MapActivity
{
	MapView mapView;
	List<Overlay> mapOverlays;
	/**
	 * User position in microdegrees; null until a fix arrives. DrawPath and zoomCloset read it.
	 */
	private GeoPoint src; 

	private String button_name;
	private String id_button;

	LinearLayout linearLayout;

	LocationManager locationManager;
	LocationListener locationListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);

		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			// Missing keys become empty strings. With no extras at all, both fields stay null.
			button_name = (extras.getString("button_name") != null) ? extras.getString("button_name") : "";
			id_button = (extras.getString("id_button")!= null) ? extras.getString("id_button") : "";
		}

		setTitle(button_name);

		mapView = (MapView) findViewById(R.id.mapview);
		mapOverlays = mapView.getOverlays();

		swebappsDbHelper Db = new swebappsDbHelper();
		Db.OpenDataBase();
		Cursor oCursor = Db.CursorAllRowsContact(id_button);

		oCursor.moveToFirst();

		boolean bNext = true;

		Drawable drawable = getResources().getDrawable(R.drawable.redpin);

		MapviewItemizedOverlay itemizedoverlay = new MapviewItemizedOverlay(drawable, this);

		// Bounding box in microdegrees. longitudemax == 0 means "not yet set", so the first row
		// seeds all four values. For example, rows at latitudes 45.0 and 46.0 give latitudemin
		// 45000000 and latitudemax 46000000.
		int longitudemax = 0, longitudemin = 0, latitudemin = 0, latitudemax = 0;

		// With an empty cursor no contact overlay is added and the map is not moved.
		if (oCursor.getCount() > 0)
		{
			while (bNext)
			{
				if (longitudemax == 0)
				{
					// Column 5 is latitude and 6 longitude, as decimal degrees; "45.1234" gives
					// 45123400 microdegrees.
					latitudemin = (int) Math.round(Double.parseDouble(oCursor.getString(5)) * 1E6);
					longitudemin = (int) Math.round(Double.parseDouble(oCursor.getString(6)) * 1E6);

					latitudemax = (int) Math.round(Double.parseDouble(oCursor.getString(5)) * 1E6);
					longitudemax = (int) Math.round(Double.parseDouble(oCursor.getString(6)) * 1E6);
				}
				else
				{
					if ((int) Math.round(Double.parseDouble(oCursor.getString(5)) * 1E6) < latitudemin)
						latitudemin = (int) Math.round(Double.parseDouble(oCursor.getString(5)) * 1E6);

					if ((int) Math.round(Double.parseDouble(oCursor.getString(5)) * 1E6) > latitudemax)
						latitudemax = (int) Math.round(Double.parseDouble(oCursor.getString(5)) * 1E6);

					if ((int) Math.round(Double.parseDouble(oCursor.getString(6)) * 1E6) < longitudemin)
						longitudemin = (int) Math.round(Double.parseDouble(oCursor.getString(6)) * 1E6);

					if ((int) Math.round(Double.parseDouble(oCursor.getString(6)) * 1E6) > longitudemax)
						longitudemax = (int) Math.round(Double.parseDouble(oCursor.getString(6)) * 1E6);
				}

				GeoPoint point = new GeoPoint((int) Math.round(Double.parseDouble(oCursor.getString(5)) * 1E6),
						(int) Math.round(Double.parseDouble(oCursor.getString(6)) * 1E6));

				// Columns 7 to 11 are joined with single spaces into the address, which becomes
				// the pin's snippet. Column 12 is the pin's title.
				String sAdress = oCursor.getString(7) + " " + oCursor.getString(8)+ " " + oCursor.getString(9)+ " " + oCursor.getString(10) + " " + oCursor.getString(11);

				OverlayItem overlayitem = new OverlayItem(point, oCursor.getString(12), sAdress);

				itemizedoverlay.addOverlay(overlayitem);

				// The contact overlay is added once, after the last row: zoomCloset reads index 0,
				// so it must be the first overlay.
				if(oCursor.isLast())
				{
					mapOverlays.add(itemizedoverlay);

					// Centre of the box: with latitudemin 45000000 and latitudemax 46000000,
					// 46000000 - 1000000/2 gives 45500000.
					mapView.getController().animateTo(new GeoPoint(
					        latitudemax-(latitudemax - latitudemin)/2, 
					        longitudemax -(longitudemax - longitudemin)/2));

					int latitudeSpanInMicroDegrees = Math.abs(latitudemin - latitudemax);
					int longitudeSpanInMicroDegrees = Math.abs(longitudemin -longitudemax);

					// With a single row both spans are 0.
					mapView.getController().zoomToSpan(latitudeSpanInMicroDegrees, longitudeSpanInMicroDegrees);

					bNext = false;
				}
				else
					oCursor.moveToNext();
			}
		}

		oCursor.close();
		Db.CloseDatabase();

		// setCancelable(false) means the user must answer yes or no.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getString(R.string.showmylocation))
		.setCancelable(false)
		.setTitle(getString(R.string.alert))	
		.setNegativeButton(getString(R.string.no), 
				new DialogInterface.OnClickListener() 
		{
			public void onClick(final DialogInterface dialog,final int id) 
			{
				dialog.cancel();
			}
		}
				)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() 
				{
					public void onClick(final DialogInterface dialog, final int id) 
					{
						MyLocation();

						dialog.cancel();
					}
				}
						);

		final AlertDialog myLocationAlert = builder.create();

		myLocationAlert.show();

		mapView.setBuiltInZoomControls(true);
	}

	@Override
	protected boolean isRouteDisplayed()
	{
		// No route is drawn on this map; DrawPath hands the route to an external viewer.
		return false;
	}

	@Override
	protected void onDestroy()
	{
		// Stops the location updates when the screen closes before the first fix.
		if (locationListener != null)
			locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	public class GeoUpdateHandler implements LocationListener
	{
		@Override
		public void onLocationChanged(Location location) 
		{
			// The cast truncates toward zero, unlike the Math.round used for contact rows.
			int lat = (int) (location.getLatitude()*1E6);
			int lng = (int) (location.getLongitude()*1E6);

			// A non-null src means a location pin already sits last, after the contact overlay
			// when there is one; it is removed before the new one is added.
			if(src != null)
				mapOverlays.remove(mapOverlays.size() - 1);

			src = new GeoPoint(lat, lng);

			OverlayItem overlayitem2 = new OverlayItem(src, getString(R.string.address), getString(R.string.mylocation));	

			Drawable drawable2 = getResources().getDrawable(R.drawable.greenpin);
			MapviewItemizedOverlay itemizedoverlay2 = new MapviewItemizedOverlay(drawable2, MapviewMultipleActivity.this);
			itemizedoverlay2.addOverlay(overlayitem2);
			mapView.getOverlays().add(itemizedoverlay2);

			// zoomCloset reads src, so it must run after src is set.
			zoomCloset();

			// Updates stop after this callback, so at most one fix is taken from the listener.
			locationManager.removeUpdates(locationListener);
		}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

	}

	public void DrawPath(GeoPoint dest, int color) 
	{
		if(src != null)
		{
			// Converts microdegrees back to decimal degrees, e.g. 45123400 / 1E6 gives "45.1234".
			String ssrc = Double.toString(src.getLatitudeE6()/1E6)+","+Double.toString(src.getLongitudeE6()/1E6);
			String sdest = Double.toString(dest.getLatitudeE6()/1E6)+","+Double.toString(dest.getLongitudeE6()/1E6);

			// open the route between both points in the maps viewer
			Intent getMapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" +
					"f=d&hl=en&saddr="+ssrc+"&daddr="+sdest+"&ie=UTF8&0&om=0&output=kml"));
			startActivity(getMapIntent);
		}
		else
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(getString(R.string.nolocation))
			.setCancelable(true)
			.setTitle(getString(R.string.alert))	
			.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() 
			{
				public void onClick(final DialogInterface dialog, final int id) 
				{
					dialog.cancel();
				}
			}
					);

			final AlertDialog myLocationAlert = builder.create();

			myLocationAlert.show();
		}
	}

	/**
	 * Finds the contact in overlay 0 that lies nearest to src, then centres and zooms on the pair.
	 * It needs src to be non-null and overlay 0 to be a MapviewItemizedOverlay. longitude == 0
	 * marks the first item. For example, with src at (0,0) and contacts at (3,4) then (1,1), the
	 * first is taken, and the second wins because 1.41 < 5.
	 */
	private void zoomCloset() 
	{
		int longitude = 0, latitude = 0;

		MapviewItemizedOverlay list = (MapviewItemizedOverlay) mapOverlays.get(0);

		for(int i = 0; i < list.size(); i++)
		{
			GeoPoint l = list.getItem(i).getPoint();

			if(longitude == 0)
			{
				latitude = l.getLatitudeE6();
				longitude = l.getLongitudeE6();
			}
			else
			{
				// Straight-line distance on raw microdegree values, not a distance on the globe.
				double s1 =  Math.sqrt( Math.pow(l.getLatitudeE6() - src.getLatitudeE6(), 2) + 
						Math.pow(l.getLongitudeE6() - src.getLongitudeE6(), 2) );

				double s2 =  Math.sqrt( Math.pow(latitude - src.getLatitudeE6(), 2) + 
						Math.pow(longitude - src.getLongitudeE6(), 2) );

				if(s1 < s2)
				{
					latitude = l.getLatitudeE6();
					longitude = l.getLongitudeE6();
				}
			}
		}

		// For example, src latitude 45000000 and nearest contact 45200000 give a span of 200000
		// and a midpoint of 45100000.
		int latitudeSpanInMicroDegrees = Math.abs(src.getLatitudeE6() - latitude);
		int longitudeSpanInMicroDegrees = Math.abs(src.getLongitudeE6() - longitude);

		int midlat = (src.getLatitudeE6() + latitude)/2;
		int midlong = (src.getLongitudeE6() + longitude)/2;

		mapView.getController().animateTo(new GeoPoint(midlat,midlong));

		mapView.getController().zoomToSpan(latitudeSpanInMicroDegrees, longitudeSpanInMicroDegrees);
	}

	private void MyLocation()
	{
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// The GPS last fix is preferred; the network fix is the fallback when GPS has none.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (location == null)
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (location != null)
		{
			int lat = (int) (location.getLatitude()*1E6);
			int lng = (int) (location.getLongitude()*1E6);

			src = new GeoPoint(lat, lng);

			OverlayItem overlayitem2 = new OverlayItem(src, getString(R.string.address), getString(R.string.mylocation));	

			Drawable drawable2 = getResources().getDrawable(R.drawable.greenpin);
			MapviewItemizedOverlay itemizedoverlay2 = new MapviewItemizedOverlay(drawable2, MapviewMultipleActivity.this);
			itemizedoverlay2.addOverlay(overlayitem2);
			mapView.getOverlays().add(itemizedoverlay2);

			zoomCloset();
		}

		// Updates are requested even when a last known fix was found, so the handler later
		// replaces that pin. A minimum time and distance of 0 accept the first update as it comes.
		locationListener = new GeoUpdateHandler();
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	}
}
