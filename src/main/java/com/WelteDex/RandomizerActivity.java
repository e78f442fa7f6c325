/*
 * Shows one fetched row at a time for the button id passed in the launch extras, and lets the user
 * step to the next row by tapping a button or shaking the device. onCreate copies the extras into
 * static fields, opens the database, fetches the rows and fills the title and detail views from
 * the current cursor row. The click and shake handlers share that cursor and move it the same way.
 * The accelerometer listener is registered in onCreate and onResume and unregistered in onStop.
 */
package com.WelteDex;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

public class RandomizerActivity extends Activity {
	
	private TextView txtTitle;
	private TextView txtDetail;
	private ShakeEventListener mSensorListener;
	private SensorManager mSensorManager;
	/**
	 * The cursor's position is the record on screen, and both handlers move it.
	 */
	private Cursor items; 
	
	public static File oFiles;
	public static swebappsDbHelper Db = null;
	/**
	 * Static, so these values outlive this activity instance and are overwritten on each launch
	 * that carries extras.
	 */
	public static String app_id = "", button_id = "", button_name = "", catid = "", type = "", sColor = "";
	public static String sPhoto = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.randomizer);
        
        Bundle extras = getIntent().getExtras();
		if (extras != null){
			button_id = (extras.getString("id_button")!=null)?extras.getString("id_button"):"";
			app_id = (extras.getString("app_id")!=null)?extras.getString("app_id"):"";
			button_name = (extras.getString("button_name")!=null)?extras.getString("button_name"):"";
			// A missing catid becomes "0", while every other missing extra becomes an empty
			// string.
			catid = (extras.getString("catid")!=null)?extras.getString("catid"):"0";
			type = (extras.getString("type")!=null)?extras.getString("type"):"";
			sColor = (extras.getString("color")!=null)?extras.getString("color"):"";
			sPhoto = (extras.getString("photo")!=null)?extras.getString("photo"):"";
		
			oFiles = this.getFilesDir();
			
			setTitle(button_name);
					
	       	
	        // With no button id, no handlers or sensor are set up, so mSensorManager stays null.
	        if (!button_id.equals("")) 
			{
				swebappsDbHelper Db = new swebappsDbHelper(); //Database instance to work with the current DB
				Db.OpenDataBase();
				items = Db.fetchAllRowsItemRandomized(button_id); 
				// Without items there is nothing to show or to move through.
				if (!items.moveToFirst()) return;
				
				txtTitle = (TextView) findViewById(R.id.titleR);
		        // Column 2 feeds the title and column 3 the detail.
		        txtTitle.setText(items.getString(2));
		        txtDetail = (TextView) findViewById(R.id.detailR);
		        txtDetail.setText(items.getString(3));
	        
		        Button refreshButton = (Button) findViewById(R.id.refreshButtonR);
		        refreshButton.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	
		            	//Change record for other
		            	if(items.isLast()) items.moveToFirst();
		                else items.moveToNext();
		            	// Wraps around: with three rows, a tap on row three goes back to row one.
		            	txtTitle.setText(items.getString(2));
		                txtDetail.setText(items.getString(3));
		            }
		        });
	
		       	//Shaking
		        mSensorListener = new ShakeEventListener();               
		        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_UI);
		        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
		        	public void onShake() {
						// Same stepping as the button.
						if(items.isLast()) items.moveToFirst();
			            else items.moveToNext();
						txtTitle.setText(items.getString(2));
			            txtDetail.setText(items.getString(3));
		        	}
				});
	        }
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Null when no button id was given, so the sensor is skipped.
		if (mSensorManager != null)
			mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_UI);
	}
	
	@Override
	protected void onStop() {
		// Stops shake events while the activity is not visible.
		if (mSensorManager != null)
			mSensorManager.unregisterListener(mSensorListener);
		super.onStop();
	}

}
