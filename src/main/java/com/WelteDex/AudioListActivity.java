/*
 * Shows the audio list for one button and plays the chosen entry through a single
 * StreamingMediaPlayer. onCreate copies the button's extras into static fields and picks a mode by
 * type. Type 8 lists item rows from the database through a cursor adapter. Type 18 streams the
 * button's stored URL at once. Any other type loads that URL as a podcast feed on a background
 * thread, then fills an array adapter on the UI thread through returnRes. Row clicks, per-row
 * buttons and the context menu each resolve the row in the mode's own way, then call playMP3,
 * infoMP3 or another activity.
 */
package com.WelteDex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.ArrayList;

public class AudioListActivity extends ListActivity{
	
	private StreamingMediaPlayer audioStreamer;
	private ToggleButton  buttonPlay; 
	private ToggleButton  buttonInfo;
	private ProgressBar progressBar;
	private ProgressBar progressbar_default;
	private TextView textTitlePalyer;
	private TextView textRest;
	private TextView textPlaying;
	/**
	 * Feed entries for non-8 types. getPodcast replaces this reference from the loader thread, and
	 * returnRes then copies the entries into m_adapter in the same order, so an index here matches
	 * a list row.
	 */
	private ArrayList<SwebPodcast> Podcast;
	private boolean isPlaying;
	/**
	 * Set once playMP3 has started a stream. The play and info buttons do nothing before that.
	 */
	private boolean bItemSelected = false;
	private ProgressDialog m_ProgressDialog = null;
	private OrderAdapter m_adapter;
	private Runnable oLoading;
	private String sUrl;
	/**
	 * True for every type other than 8, and handed to the streamer when it is created.
	 */
	private boolean bPodcast = false;
	/**
	 * Row last played or clicked, read by the info button.
	 */
	private int positionSelected;
	/**
	 * These values are static and are overwritten by each onCreate that receives extras.
	 */
	public static String button_name = "";
	public static String button_id = "";
	public static String app_id = "";
	public static String type = "";
	public static String sColor = "";
	public static String sPhoto = "";
	public SwebAppsUtility oUtility;
	public static swebappsDbHelper Db = null;
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// The streamer exists only after playMP3 has run.
		if (audioStreamer != null)       
			audioStreamer.interrupt();
		// A feed still loading must not leave its dialog on the closed window.
		if (m_ProgressDialog != null)
			m_ProgressDialog.dismiss();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing id or app id becomes placeholder text, and missing optional values become
			// empty strings, so the equals checks below never see null.
			button_id = (extras.getString( "id_button" ) != null ? extras.getString( "id_button" ) : "nothing passed in");
			app_id = (extras.getString( "app_id" ) != null ? extras.getString( "app_id" ) : "nothing passed in");
			button_name = (extras.getString( "button_name" ) != null ? extras.getString( "button_name" ): "");
			type = (extras.getString( "type" ) != null ? extras.getString( "type" ): "");
			sColor = (extras.getString( "color" ) != null ? extras.getString( "color" ): "");
			sPhoto = (extras.getString( "photo" ) != null ? extras.getString( "photo" ): "");
			setTitle(button_name);
			
			RelativeLayout tlyl = (RelativeLayout) findViewById(R.id.RootLayout);
			// The colour arrives as hex digits without a leading hash. Color.parseColor throws on
			// anything else.
			if (!sColor.equals("")){
				tlyl.setBackgroundColor(Color.parseColor("#" + sColor));			
			}
			// Any non-empty photo value selects the same fixed background file, replacing the
			// colour set above. The value itself is not used as a path.
			if (!sPhoto.equals("")){
				Drawable d = Drawable.createFromPath("/data/data/com.WelteDex/files/background");
				tlyl.setBackgroundDrawable(d);
			}
			oUtility = new SwebAppsUtility();
			textTitlePalyer = (TextView) findViewById(R.id.textTitlePlayer);
			textRest = (TextView) findViewById(R.id.textRest);
			textPlaying = (TextView) findViewById(R.id.textPlaying);
			progressBar = (ProgressBar) findViewById(R.id.progress_bar);
			progressbar_default = (ProgressBar) findViewById(R.id.progressbar_default);
			progressbar_default.setVisibility(View.INVISIBLE);
			
			buttonPlay = (ToggleButton) findViewById(R.id.play_btn);
			// Pauses or resumes the current stream rather than starting a new one.
			buttonPlay.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					stopMP3();
				}});
			
			buttonInfo = (ToggleButton) findViewById(R.id.info_btn);
			buttonInfo.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (bItemSelected){
						infoMP3(positionSelected);	
					}
				}});
			
			// Long-pressing a row inflates menu_media. The choice is handled in
			// onContextItemSelected.
			getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
					getMenuInflater().inflate(R.menu.menu_media, menu);
			       	menu.setHeaderTitle(getString(R.string.mediaitem));
			    }            
			});
			if (button_id!=""){
				// type 8: audio items stored in the database
				if (Integer.valueOf(type) == 8) {
					swebappsDbHelper Db = new swebappsDbHelper();
					Db.OpenDataBase(); 
					// Columns are read by position: 2 as title, 3 as the shared text body, 5 as
					// item id, 8 as link and 9 as comment count.
					Cursor cursor = Db.CursorAllRowsItem(button_id); 	
					
					int[] displayViews = new int[] { R.id.itemlist };
					String[] displayFields = new String[] {"title"};
					
					SimpleCursorAdapter cursorAdapter;
					cursorAdapter = new SimpleCursorAdapter(this, R.layout.itemaudio, 
		    				    	cursor, 
		    				    	displayFields, 
		    				    	displayViews);
			    	// The binder fills the whole row itself and returns true, so the default
			    	// binding into R.id.itemlist is skipped. With one display field it runs once
			    	// per row.
			    	cursorAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
						@Override
						public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
							View oViewItem = view;
							// Row values are captured as finals at bind time, because the cursor
							// moves on to other rows once binding ends.
							final String sUrl = cursor.getString(8); 
							final String sTitle = cursor.getString(2);
							final String sItemid = cursor.getString(5);
							final int iPostemp = cursor.getPosition();
							TextView txtTitle = (TextView) view.findViewById(R.id.textTitle);
							txtTitle.setText(sTitle);
							
							ToggleButton playlist = (ToggleButton) view.findViewById(R.id.play_list);
							if (playlist != null) {
								playlist.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										positionSelected = iPostemp;
										playMP3(sTitle,sUrl,sItemid);
									}
								});
							}
							
							ToggleButton comments = (ToggleButton) view.findViewById(R.id.num_comments);
							if (comments != null) {
								String num = cursor.getString(9); 
								comments.setText(num);
								comments.setTextOn(num);
								comments.setTextOff(num);
								comments.setTag(sItemid);
								comments.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Opens the same context menu as a long press on the row.
										oViewItem.showContextMenu();
									}
								});
							}
					        return true;
						}
					});
			    	setListAdapter(cursorAdapter);
					Db.CloseDatabase();
				}else if(Integer.valueOf(type) == 18) {
					// type 18: a single stream played directly
					bPodcast = true;
					swebappsDbHelper Db = new swebappsDbHelper();
					Db.OpenDataBase();
					swebappsDbHelper.RowUrl row = Db.fetchRowUrl("id_button", button_id);
					sUrl = row.url;
					Db.CloseDatabase();
					playMP3(sUrl,sUrl,"");
				}else{
					bPodcast = true;
					swebappsDbHelper Db = new swebappsDbHelper();
					Db.OpenDataBase();
					swebappsDbHelper.RowUrl row = Db.fetchRowUrl("id_button", button_id);
					sUrl = row.url;
					Db.CloseDatabase();
			
					Podcast = new ArrayList<SwebPodcast>();
					// The adapter starts on an empty list; entries arrive later through returnRes.
					this.m_adapter = new OrderAdapter(this, R.layout.itemaudio, Podcast);                
					setListAdapter(this.m_adapter);
		        
					oLoading =new Runnable(){
						public void run() {
							getPodcast();	            	 	
						}
					};
					// The feed is fetched off the UI thread. The dialog shown next stays up until
					// returnRes or onDestroy dismisses it.
					Thread thread =  new Thread(null,oLoading,"MagentoBackground");
					thread.start();
					m_ProgressDialog = ProgressDialog.show(this, getString(R.string.pleasewait), getString(R.string.retrievingdata),true);
				}
			}					
			
			getListView().setTextFilterEnabled(true);
			if (!sColor.equals("")){
				// Matching the cache hint to the background keeps the list from flashing the
				// default colour while scrolling.
				getListView().setCacheColorHint(Color.parseColor("#" + sColor));
			}
		}
	}
	/**
	 * Shows details for row iPos. Type 8 opens MediaItemActivity with the row's fields and the
	 * button's settings, while other types show the entry's title and comments in an alert.
	 */
	private void infoMP3(int iPos){
		if (iPos >= 0){
			if (Integer.valueOf(type) == 8) {
	    		Cursor selection = (Cursor) getListView().getAdapter().getItem(iPos);
		    	// This overwrites the sUrl field, which for other types holds the feed address.
		    	sUrl = selection.getString(8);
		    	String sTitle = selection.getString(2);
		    	String itemid = selection.getString(5);
		    	String numcomment = selection.getString(9);
		    	String bookmark = "";
		    	Intent intent = new Intent(getBaseContext(), MediaItemActivity.class);
		    	Bundle bundle =  new Bundle();
	    	
		    	bundle.putString( "id_button", button_id);
		    	bundle.putString( "app_id", app_id );
		    	bundle.putString( "catid", "0");
		    	bundle.putString( "type", type);
		    	bundle.putString( "itemid", itemid);
		    	bundle.putString( "button_name", sTitle);
		    	bundle.putString( "bookmark",bookmark);
		    	bundle.putString( "numcomment",numcomment);
		    	bundle.putString( "photo", sPhoto);
		    	bundle.putString( "color", sColor);
		    	bundle.putString( "link", sUrl);
	    	
		    	intent.putExtras(bundle);
		    	startActivity(intent);
			} else if (Podcast != null) {
				// A type 18 stream has no feed entry to show.
				SwebPodcast selection = Podcast.get(iPos);
				String sTitle = selection.sTitle;
				String sComments = selection.sComments;
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		 
				alertDialog.setTitle(sTitle);
				alertDialog.setMessage(sComments);
				alertDialog.setButton(getString(R.string.ok),
			        new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int which) {
				      		// The OK button only closes the alert.
				      		return;
				    	} 
			    });
			   alertDialog.show();
			}
		}
	}
	
	/**
	 * If the stream is playing it pauses, otherwise it resumes and restarts the progress updater;
	 * either way the button image is swapped to match. It does nothing until playMP3 has created
	 * the streamer.
	 */
	private void stopMP3(){
		if (bItemSelected){
			if (audioStreamer.getMediaPlayer().isPlaying()) {
				audioStreamer.getMediaPlayer().pause();
				buttonPlay.setBackgroundResource(R.drawable.player_play_btn);
			}else{
				audioStreamer.getMediaPlayer().start();
				audioStreamer.startPlayProgressUpdater();
				buttonPlay.setBackgroundResource(R.drawable.player_pause_btn);
			}
			isPlaying = !isPlaying;	
		}
	}
	/**
	 * One streamer is reused. The first call creates it with this call's item id and the views,
	 * and later calls interrupt the running stream and start the new file on the same object. The
	 * play button is disabled here and nothing in this class enables it again, though the streamer
	 * receives the button.
	 */
	private void playMP3(String title, String sFile, String itemid){
		textTitlePalyer.setText(title);
		bItemSelected = true;
		buttonPlay.setBackgroundResource(R.drawable.player_pause_btn);
		buttonPlay.setEnabled(false);
		if (audioStreamer != null) {
			audioStreamer.interrupt() ;
		}else{
			audioStreamer =  new StreamingMediaPlayer(textRest,textPlaying,buttonPlay,progressBar,itemid,this,bPodcast);
		}
		try {
			audioStreamer.startStreaming(sFile,itemid);
		} catch (IOException e) {
		}
	}
	
	/**
	 * Plays the clicked row. For type 8 the adapter item is the cursor moved to that row;
	 * otherwise the entry is taken from Podcast at the same index.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		positionSelected = position;
		String sUrl;
		String sTitle;
		String sItemid;
		if (Integer.valueOf(type) == 8) {
    		Cursor selection = (Cursor) l.getAdapter().getItem(position);
	    	sUrl = selection.getString(8);
	    	sTitle = selection.getString(2);
	    	sItemid = selection.getString(5);
    	}else{
			SwebPodcast selection = Podcast.get(position);
			sItemid = "";
			sTitle = selection.sTitle;
			sUrl = selection.sUrl;
		}
		// Clears the previous stream's time texts before the new one starts.
		textPlaying.setText("");
		textRest.setText("");
		playMP3(sTitle,sUrl,sItemid); 		
	}
	/**
	 * Binds feed entries to itemaudio rows, inflating a row only when no recycled view is given.
	 */
	private class OrderAdapter extends ArrayAdapter<SwebPodcast> {

		private ArrayList<SwebPodcast> items;
		
		public OrderAdapter(Context context, int textViewResourceId, ArrayList<SwebPodcast> items) {
		        super(context, textViewResourceId, items);
		        this.items = items;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		        View v = convertView;
		        // The position is captured so the row's play button records which row was played.
		        final int iPostemp = position;
		        if (v == null) {
		            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            v = vi.inflate(R.layout.itemaudio, null);
		        }
		        final View vItem = v;
		        final SwebPodcast o = items.get(position);
		        final String sUrl = o.sUrl;
		        final String sTitle = o.sTitle; 
		        if (o != null) {
		                TextView tt = (TextView) v.findViewById(R.id.textTitle);
		                if (tt != null) {
		                	tt.setText(o.sTitle);
		                }
		                ToggleButton playlist = (ToggleButton) v.findViewById(R.id.play_list);
		               if (playlist != null) {
			                   // Feed entries carry no item id, so playback gets an empty one.
			                   final String sItemId = "";
			               	   playlist.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										positionSelected = iPostemp;
										playMP3(sTitle,sUrl,sItemId); 
									}
								});	
		               } 
		               ToggleButton comments = (ToggleButton) v.findViewById(R.id.num_comments);
		               if (comments != null) {
		            	   // Feed rows have no comment count, so the button shows a plus sign and
		            	   // opens the context menu.
		            	   String num = "+"; 
		            	   comments.setText(num);
		            	   comments.setTextOn(num);
		            	   comments.setTextOff(num);
		            	   comments.setOnClickListener(new View.OnClickListener() {
		            		   @Override
		            		   public void onClick(View v) {
		            			   vItem.showContextMenu();   
		            		   }
		            	   });
		               } 
		        }
		        return v;
		}
	}
	/**
	 * Runs on the UI thread after getPodcast, even when fetching failed, so the dialog is always
	 * dismissed. The adapter keeps its own list, separate from the new Podcast list, and both hold
	 * the entries in the same order.
	 */
	private Runnable returnRes = new Runnable() {
	    public void run() {
		    if ((Podcast != null) && (Podcast.size() > 0)){
		    	m_adapter.notifyDataSetChanged();
		    	for(int i=0;i<Podcast.size();i++)
		    		m_adapter.add(Podcast.get(i));
		    } 
		    m_ProgressDialog.dismiss();
		    m_adapter.notifyDataSetChanged();
    	}
	};
	/**
	 * On an exception Podcast keeps its earlier list, which is the adapter's empty one, and the
	 * error is only logged.
	 */
	private void getPodcast() {		
		try{ 
			Podcast = oUtility.GetXmlPodcastFromUrl(sUrl,this);
    	} catch (Exception e) { 
    		Log.e("BACKGROUND_PROC", "error", e);
    	}
    	runOnUiThread(returnRes);
	}
	
	/**
	 * Resolves the long-pressed row into a link, item id, name and share text for the current
	 * mode, then acts on the chosen menu item.
	 */
	@Override
    public boolean onContextItemSelected(MenuItem aItem) {
        boolean result = true;
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)aItem.getMenuInfo();
        String sLink;
        String itemid;
        String itemname;
        String sTexto;
        if (Integer.parseInt(type) == 8) {
			Cursor selection = (Cursor) getListAdapter().getItem(menuInfo.position);
	    	sLink = selection.getString(8);
	    	itemid = selection.getString(5);
			itemname = selection.getString(2);  
	    	// For type 8 the shared text is the subject prefix and the name, then a newline and
	    	// column 3 of the row.
	    	sTexto = getString(R.string.text_subject) + itemname + "\n" + selection.getString(3);
		} else {
			SwebPodcast selection = (SwebPodcast) getListAdapter().getItem(menuInfo.position);
	    	sLink = selection.sUrl;
	    	itemid = "";
			itemname = selection.sTitle;
	    	sTexto = getString(R.string.text_subject) + " " + itemname + "\n" + selection.sComments;
		}
        switch (aItem.getItemId()){
	        case R.id.item_AddComment: {
				// Opens SwebShareBox with only the item's name and id.
				Intent intent = new Intent(getApplicationContext(), SwebShareBox.class);
				Bundle bundle =  new Bundle();	
				
				bundle.putString("title", itemname);
				bundle.putString("itemid", itemid);
		
				intent.putExtras(bundle);
				startActivity(intent);
	            break;
	        }
	        case R.id.item_info: {
	        	infoMP3(menuInfo.position);
	            break;
	        }
	        case R.id.item_shared: {
	        	String subject = getString(R.string.text_subject) + " " + itemname;
				// The subject serves both as the subject and as the last argument of shareItem.
				SwebAppsUtility.shareItem(this, subject, sTexto, sLink, subject);
	            break;
	        }
	        default:
	            // Other items are handed to the activity's options-menu handler, and its result is
	            // returned.
	            result = super.onOptionsItemSelected(aItem);
        }
        return result;
    }
}
