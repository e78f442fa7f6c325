/*
 * Shows one button's stored items as a grid of thumbnails and opens a detail screen when one is
 * tapped. onCreate copies the launch extras into static fields, then starts a background thread
 * running getPhotos while a progress dialog is shown. getPhotos reads the button's rows from the
 * database, and addRemoteImage fills two parallel arrays, downloading any thumbnail not yet
 * cached. returnRes then attaches the adapter on the UI thread and dismisses the dialog. The
 * adapter and ShowInfo both index those arrays by grid position.
 */
package com.WelteDex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoGalleryActivity extends Activity {
	/**
	 * Initial selection, taken from the "imageposition" extra and applied only once the adapter is
	 * attached in returnRes.
	 */
	private int mImagePosition = 0;
	GridView gridView;
	private boolean bgrande = false;
	swebappsDbHelper Db = null;
	
	/**
	 * Static, so they are shared by every instance and overwritten by each onCreate that receives
	 * extras; ShowInfo forwards them to the next screen.
	 */
	public static String button_id = "";
	public static String button_name = "";
	public static String type = "";
	public static String app_id = "";
	public static String sColor = "";
	public static String sPhoto = "";
	
	private ProgressDialog m_ProgressDialog = null;
	private Runnable oLoading;
	static int iDefaultwidth = 140;
	static int iDefaultheight = 140;
	ImageAdapter imagenAdpt;
	int Maxwidth;
	int Maxheight;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.photo_gallery);

		Bundle extras = getIntent().getExtras();

		gridView = (GridView) findViewById(R.id.gridview);

		imagenAdpt = new ImageAdapter(this);
		imagenAdpt.setImageSize(iDefaultwidth, iDefaultheight);

		if (extras != null) {

			button_id = extras.getString("id_button") != null ? extras.getString("id_button") : "";
			app_id = extras.getString("app_id") != null ? extras.getString("app_id") : "nothing passed in";
			button_name = extras.getString("button_name") != null ? extras.getString("button_name") : "";	
			type = extras.getString("type") != null ? extras.getString("type") : "";
			sColor = extras.getString("color")!= null ? extras.getString("color") : "000000";
			sPhoto = extras.getString("photo")!= null ? extras.getString("photo") : "";

			setTitle(button_name);

			// A non-numeric "imageposition" string makes parseInt throw out of onCreate.
			mImagePosition = extras.getString("imageposition") != null ? Integer
					.parseInt(extras.getString("imageposition")) : 0;
		}

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Remembers the first visible cell so it can be re-selected when scrolling stops.
			private int iSelect;

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				iSelect = firstVisibleItem;

			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Snaps the selection to the first visible cell on reaching idle, but only while
				// bgrande is true.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					if (bgrande) {
						gridView.setSelection(iSelect);
					}

			}
		});
		
		// With the default width of 140, columns are 145 pixels wide.
		gridView.setColumnWidth(iDefaultwidth + 5);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				gridView.setSelection(position);
				imagenAdpt.notifyDataSetChanged();

				ShowInfo(position);
			}

		});

		gridView.setTextFilterEnabled(false);
		
		oLoading = new Runnable() {
			@Override
			public void run() {
				getPhotos();
			}
		};
		
		// The dialog is shown right after the thread starts; returnRes dismisses it when loading
		// ends.
		Thread thread = new Thread(null, oLoading, "MagentoBackground");
		thread.start();
		m_ProgressDialog = ProgressDialog.show(PhotoGalleryActivity.this,
				getString(R.string.pleasewait), getString(R.string.retrievingdata), true);
	}

	/**
	 * Runs off the UI thread. Any exception is only logged, and returnRes is still posted, so the
	 * dialog always closes and the grid shows whatever the arrays hold, empty if loading failed
	 * before they were assigned.
	 */
	private void getPhotos() {
		try {

		
				Db = new swebappsDbHelper();
				Db.OpenDataBase();
				List<swebappsDbHelper.RowItem> oLista = Db.fetchAllRowsItem(button_id);
				addRemoteImage(oLista);

				Db.CloseDatabase();

		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", "error", e);

		}

		runOnUiThread(returnRes);
	}

	private Runnable returnRes = new Runnable() {

		@Override
		public void run() {
	
			
			// The adapter is attached only here, after addRemoteImage has filled the arrays, so
			// getCount reflects the loaded list.
			gridView.setAdapter(imagenAdpt);
			gridView.setSelection(mImagePosition);
			m_ProgressDialog.dismiss();
			
		}
	};

	public class ImageAdapter extends BaseAdapter {
		
		private AbsListView.LayoutParams olayout;
		private Context myContext;
		private int image_Height = 100;
		private int image_Width = 100;
		
		public ImageAdapter(Context c) {
			myContext = c;
		}
		
		/**
		 * olayout is created only here, so this must run before the grid asks for views; onCreate
		 * calls it right after building the adapter.
		 */
		public void setImageSize(int width, int height) {
			image_Height = height;
			image_Width = width;
			olayout = new AbsListView.LayoutParams(image_Width, image_Height);
		}
		
		@Override
		public int getCount() {
			
			// Counts the outer activity's array, so the grid size follows the latest
			// addRemoteImage call.
			return myRemoteImages.length;
		}
		
		@Override
		public Object getItem(int position) {

			return position;
		}
		
		@Override
		public long getItemId(int position) {
			
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView i = null;

			try {

				if (convertView == null) {

					i = new ImageView(myContext);

				} else {
			
					i = (ImageView) convertView;

				}
	
				// Must match the naming in addRemoteImage: the link "a/b/cat.jpg" gives the
				// extension "jpg", then "a/b/cat.jpg_th.jpg", whose last segment gives
				// "img_cat.jpg_th.jpg".
				String[] pathParts = myRemoteImages[position].split("\\."); 
				String picExtension = pathParts[pathParts.length-1] ;
	
				String[] pathUrl = (myRemoteImages[position].concat("_th." + picExtension)).split("/");
				String sNombre = "img_" + pathUrl[pathUrl.length -1] ;
				
				
				File picStore = new File("/data/data/com.WelteDex/files/" + sNombre) ;			
				String picStoreString= picStore.toString();

				i.setImageURI(Uri.parse(picStoreString));

				i.setScaleType(ImageView.ScaleType.CENTER_CROP);

				i.setLayoutParams(olayout);

				i.setPadding(5, 5, 5, 5);

				System.gc();

			} catch (Exception e) {

				Log.w("PhotoGalleryActivity", "segundo intento por ero:" , e);

			}

			return i;

		}

	}
	
	/**
	 * Parallel arrays: index i of both refers to the same database row, and both are replaced
	 * together.
	 */
	public String[] myRemoteImages = new String[0];
	public String[] myRemoteItemid = new String[0];

	/**
	 * Looks the tapped item up by its itemid and opens MarketItemActivity with its link, title and
	 * comment count; catid is sent as "0" and bookmark as an empty string.
	 */
	private void ShowInfo( int position) {
		
			Db = new swebappsDbHelper();
			Db.OpenDataBase();
			swebappsDbHelper.RowItem selection = Db.fetchRowItem("itemid", myRemoteItemid[position]);
			Db.CloseDatabase();
			
			String sUrl   = selection.link;
			String sTitle = selection.title; 
			String itemid = selection.itemid;
			String numcomment = selection.numcomments;
			String bookmark = "";
			//Get the information to populate the new activity.
			
				
			Intent intentPhoto = new Intent(PhotoGalleryActivity.this, MarketItemActivity.class);
			Bundle bundle = new Bundle();

			bundle.putString("id_button", PhotoGalleryActivity.button_id);
			bundle.putString("app_id", app_id);
			bundle.putString("catid", "0");
			bundle.putString("type", type);
			bundle.putString("itemid", itemid);
			bundle.putString("button_name", sTitle);
			bundle.putString("bookmark", bookmark);
			bundle.putString("numcomment", numcomment);
			bundle.putString("photo", sPhoto);
			bundle.putString("color", sColor);
			bundle.putString("link", sUrl);
			intentPhoto.putExtras(bundle);
			startActivity(intentPhoto);
	}
	
	/**
	 * Each row produces one entry in both arrays whether or not its thumbnail was cached, so both
	 * arrays have the list's length and stay aligned.
	 */
	public void addRemoteImage(List<swebappsDbHelper.RowItem> oList) {
		ArrayList<String> lstRemoteImages = new ArrayList<String>();
		ArrayList<String> lstRemoteItem = new ArrayList<String>();
		
		for ( int i =0; i < oList.size(); i++ ) {
	            swebappsDbHelper.RowItem oData = oList.get(i);
	            String[] pathParts = oData.link.split("\\."); 
	            String picExtension = pathParts[pathParts.length-1] ;
	            
	            String[] pathUrl = (oData.link.concat("_th." + picExtension)).split("/");
	            String sNombre = "img_" + pathUrl[pathUrl.length -1] ;
			            
	            File picStore = new File("/data/data/com.WelteDex/files/" + sNombre) ;
				
			// A zero-length file counts as missing, so its thumbnail is fetched again.
			if (picStore.exists() &&picStore.length()>0) {
				
				lstRemoteImages.add( oData.link );
				lstRemoteItem.add( oData.itemid );
			} else {
				SwebAppsUtility Util = new SwebAppsUtility();
				// Downloads the "_th" thumbnail URL under the same local name getView will later
				// open.
				Util.saveImageToLocal(oData.link.concat("_th." + picExtension) , sNombre, getApplicationContext());			
	
				lstRemoteImages.add( oData.link );
				lstRemoteItem.add( oData.itemid );
			}
	    }
		myRemoteImages =  lstRemoteImages.toArray(new String[lstRemoteImages.size()]);
		myRemoteItemid=  lstRemoteItem.toArray(new String[lstRemoteItem.size()]);
	}
}
