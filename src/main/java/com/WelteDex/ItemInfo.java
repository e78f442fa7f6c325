/*
 * Shows one stored item and lets the user open its full image or act on its price. onCreate copies
 * the intent extras into static fields, loads the item row by item id, and fills the thumbnail,
 * title, event date, description and price toggle. Tapping the thumbnail calls showFullImage,
 * which either opens the local file at once or starts SaveImageTask to download it first. The task
 * calls showProgressDialog from its worker thread, which is why both dialog helpers post through
 * the handler. onPostExecute then dismisses the dialog and calls launchImage, which reads the
 * picStore set by showFullImage.
 */
package com.WelteDex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;

public class ItemInfo extends Activity {

	/**
	 * Static, so every instance shares them and each onCreate with extras overwrites them; the
	 * price listener reads type and button_id when clicked, not when it was built.
	 */
	public static String button_id = "";
	public static String app_id = "";
	public static String type = "";
	public static String catid = "";
	public static String itemid = "";

	static final String TAG = ItemInfo.class.getSimpleName();
	
	/**
	 * Set by showFullImage and read by launchImage, so launchImage must only run after
	 * showFullImage has chosen the file.
	 */
	File picStore;
	
	/**
	 * Built while the activity is constructed on the main thread, so runnables posted here run on
	 * the UI thread even when posted from doInBackground.
	 */
	Handler handler = new Handler();
	
	ProgressDialog progressDialog;
	
	SaveImageTask saveImageTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iteminfo);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// Missing id_button or app_id become "nothing passed in"; the other three become
			// empty. type must hold an integer, because the date check below parses it whatever
			// the link is.
			button_id = (extras.getString("id_button") != null)
					? extras.getString("id_button") : "nothing passed in";
			app_id = (extras.getString("app_id") != null)
					? extras.getString("app_id") : "nothing passed in";
			catid = (extras.getString("catid") != null) ? extras
					.getString("catid") : "";
			itemid = (extras.getString("itemid") != null) ? extras
					.getString("itemid") : "";
			type = (extras.getString("type") != null) ? extras
					.getString("type") : "";

			swebappsDbHelper Db = new swebappsDbHelper();

			Db.OpenDataBase();

			LinearLayout bckitem = (LinearLayout) findViewById(R.id.bckitem);
			// Looks up the row whose itemid column matches the extra.
			swebappsDbHelper.RowItem oItem = Db.fetchRowItem("itemid", itemid);
			
			
			ImageView img = (ImageView) findViewById(R.id.imagebutton);				
			final String sLink = oItem.link;
			// The && short-circuits, so type is parsed here only when the link is non-empty; types
			// 8 and 9 never get a thumbnail and switch to the full comment background.
			if (!sLink.equals("") && ((Integer.valueOf(type) != 8) && Integer.valueOf(type) != 9 )){
				String[] pathParts = sLink.split("\\.");
				final String picExtension = pathParts[pathParts.length -1];
				
				String[] pathUrl = sLink.split("/");
				String sNombre = "img_" + pathUrl[pathUrl.length - 1] + "_th." + picExtension;
				Drawable d = Drawable.createFromPath("/data/data/com.WelteDex/files/"+sNombre); 			
				img.setImageDrawable(d);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showFullImage(sLink);
					}
				});			
			}else{
				img.setVisibility(View.GONE);
				bckitem.setBackgroundResource(R.drawable.bckg_commentfull);	
			}		

			TextView txtTitle = (TextView) findViewById(R.id.textTitle);
			
			final String sTitle = oItem.title;
			final String sEmailPaypal = oItem.email;
			txtTitle.setText(sTitle);
			
			TextView txtDate = (TextView) findViewById(R.id.textDate);
			// The date shows only for type 20 with a non-empty event date.
			if(Integer.parseInt(type) == 20 && !oItem.dateevent.equals("")){			
				txtDate.setText(oItem.dateevent);
			}else{
				txtDate.setVisibility(View.GONE);
			}	
			TextView txtDescription = (TextView) findViewById(R.id.textDescription);
			txtDescription.setText(oItem.description);
			Log.e(TAG,"oItem.description" + oItem.description);
						
			ToggleButton priceControl = (ToggleButton) findViewById(R.id.pricebutton);
			if (priceControl != null) {
				final Float ftempPrice; 
				// A null or empty price counts as 0, which hides the button.
				if (oItem.price != null && !oItem.price.equals("")){
					ftempPrice = Float.valueOf(oItem.price);
				}else{
					ftempPrice = 0f;
				}
				if (ftempPrice > 0 && ((Integer.parseInt(type) == 20) || (Integer.parseInt(type) == 11))){
							// Shown in the default locale with exactly two decimals. For example,
							// 1234.5 becomes "1,234.50" in a US locale; the payment page gets
							// "1234.50".
							NumberFormat numberFormat = NumberFormat.getInstance();
							numberFormat.setMaximumFractionDigits(2);
							numberFormat.setMinimumFractionDigits(2);
							final String precio = numberFormat.format(ftempPrice);
							Log.e(TAG,"precio: " + precio);
							priceControl.setText(precio);
							priceControl.setTextOn(precio);
							priceControl.setTextOff(precio);
							// Shadows the static itemid; it is stored as the view tag so the type
							// 11 branch reads it back from the clicked view.
							final String itemid = oItem.itemid;
							priceControl.setTag(itemid);
							priceControl.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									
									if(Integer.parseInt(type) == 20){
										String url = "https://www.paypal.com/cgi-bin/webscr";										
		 								url += "?cmd=_cart";										
		 								url += "&upload=1";
										url += "&currency_code=" + getString(R.string.currency_code);										
										// Title is URI-encoded; the business email keeps "@"
										// unencoded.
										url += "&item_name_1="+ Uri.encode(sTitle) + "&amount_1=" + String.format(Locale.US, "%.2f", ftempPrice); 
		 								url += "&business="+ Uri.encode(sEmailPaypal, "@");
										
										Intent intent = new Intent(ItemInfo.this, WebViewActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("id_button", button_id);
										bundle.putString("app_id", app_id);
										bundle.putString("type", type);
										bundle.putString("link", url);
										bundle.putString("button_name", sTitle);
										intent.putExtras(bundle);
										startActivity(intent);
									}else{
										final swebappsDbHelper Db = new swebappsDbHelper();
										Db.OpenDataBase();
										final String compraid = ((ToggleButton) v).getTag().toString();
										// button_id must parse as an int here. A separate helper
										// is opened and closed just for this write.
										Db.createRowMarket(Integer.parseInt(button_id),compraid,"-999");
										Db.close();
										AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
										alertDialog.setTitle(getString(R.string.add_cart));
										alertDialog.setMessage(getString(R.string.save_to_cart));
										alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
											// Empty listener; the dialog closes itself when the
											// button is pressed.
											public void onClick(DialogInterface dialog, int which) { 
										      } 
										});
										alertDialog.show(); 
									}
								
								}
							});
				} else {
					priceControl.setVisibility(View.GONE);
				}
			}
			
			// Closed inside the extras branch, the only place it was opened.
			Db.CloseDatabase();
		}
	}	
	
	//Full Image
	private void showFullImage(String imageURL) {
		
		Log.d(TAG, "imageURL: " + imageURL);
		
		Boolean readyToLaunch = true;
		
		String[] pathUrl = imageURL.split("/");
		String sNombre = "img_" + pathUrl[pathUrl.length - 1];
		
		Log.d(TAG, "sNombre: " + sNombre);

		String filePath = "/data/data/com.WelteDex/files/" + sNombre;
		
		Log.d(TAG, "filepath: " + filePath);
		
		picStore = new File(filePath);
		
		Log.d(TAG, "pathUrl.length: " + pathUrl.length);
		
		if(pathUrl.length > 0){
			// A zero-length file counts as missing, so a partly written download is fetched again;
			// in that case launching waits for onPostExecute.
			if(!picStore.exists() || picStore.length() == 0) {
				readyToLaunch = false;
				Log.d(TAG, "image does not exist. Attempting to download");
				saveImageTask = new SaveImageTask();
				saveImageTask.execute(imageURL, sNombre);
			}
		}
		
		if(readyToLaunch) launchImage();
	}
		 
	 
	protected void launchImage() {
		Log.d(TAG, "picStore exists? " + picStore.exists() + " and size is " + picStore.length());
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(picStore), "image/*");
		startActivity(intent);
	}
	
	//Helper Functions
	protected void showProgressDialog(){
		// Indeterminate and cancelable; cancelling calls cancel(true) on the task, so AsyncTask
		// runs onCancelled instead of onPostExecute and no image opens.
		handler.post(new Runnable(){

			public void run() {
				progressDialog = ProgressDialog.show(ItemInfo.this, 
						getString(R.string.pleasewait), 
						getString(R.string.retrievingdata), 
						true, 
						true,
						new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								saveImageTask.cancel(true);								
							}
				});	
			}

		});
		
	}
	
	protected void dismissProgressDialog(){
		
		// Handler runnables run in the order posted, so a dismiss queued after a show finds the
		// dialog; the null check covers a dismiss with no dialog shown.
		handler.post(new Runnable(){
			public void run(){
				
				Log.d(TAG, "attempting to dismiss progress dialog");
				
				if(progressDialog != null){
					progressDialog.dismiss();								
					progressDialog = null;
				}
								
			}			
		});
	}
	
	
	//Lifecycle
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only the dialog goes; the download keeps running and onPostExecute still launches the
		// viewer.
		dismissProgressDialog();
	}
	
	
	//Inner Classes
	
	protected class SaveImageTask extends AsyncTask<String,Void,Void>{

		@Override
		protected Void doInBackground(String... strings) {
			
			// Takes exactly two arguments: the remote URL, then the local file name.
			String imageURL = strings[0];
			String sNombre = strings[1];
			
			showProgressDialog();
			
			SwebAppsUtility Util = new SwebAppsUtility();
			// Runs on the worker thread with the application context, so the download does not
			// hold the activity.
			Util.saveImageToLocal(imageURL, sNombre, getApplicationContext());
			
			return null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i(TAG, "SaveImageTask canceled");
			dismissProgressDialog();
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.d(TAG, "SaveImageTask completed successfully");
			dismissProgressDialog();
			launchImage();
		}
	
	}
}
