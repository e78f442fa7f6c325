/*
 * Drives the app's start screen. On first creation in portrait it fills the shared configuration
 * statics, opens a local database and starts a worker thread. That thread downloads the app
 * description when a network is up, then parses the stored XML copy into database rows, downloaded
 * images and one button view per button element. A progress dialog covers the work, and a Runnable
 * posted back to the UI thread shows either an error alert, an offline notice, or the background
 * and buttons followed by the one-time signup and download reports. The worker and the UI pass
 * share instance fields (background colour and image, signup flag, button list, success flag,
 * captured exception), which are read only after the worker has finished.
 */
package com.WelteDex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.acra.ErrorReporter;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Being static, the public fields below belong to the process rather than to one activity
 * instance, so their values survive re-creation of this activity in the same process.
 */
public class RootActivity extends Activity {
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult; a result
	 * carrying any other code is ignored there.
	 */
	static final int PICK_APPID_REQUEST = 101;
	/**
	 * Opened on the worker thread in OpenApplitacion and used throughout parsing, closed by
	 * CloseDataBase after layout and again in onDestroy; being static, each new load replaces the
	 * previous helper.
	 */
	public static swebappsDbHelper Db = null;
	/**
	 * Selects the XML file, the database rows and the ids sent in server reports; it is
	 * overwritten by SetConfigStrings and by the picker result.
	 */
	public static String app_id = "";
    public static String xml_url = "";
    public static String app_name = "";
    /**
     * Ends up as the sixth child's text of the app element, or an empty string when that element
     * has no content.
     */
    public static String lettercolor = "";
    public static String path_image = "";
    public static String xml_url_button = "";
	static final String TAG = RootActivity.class.getName();
    /**
     * Holds the once-only "user_signup" and "user_download" markers; it is assigned in
     * openSwebApp, so returnRes relies on openSwebApp having run first.
     */
    private SharedPreferences mSettings;
	private Runnable oLoading;
	private SwebAppsUtility oUtility;
    /**
     * The three values below are written by getXmlApplicationFromXML on the worker thread and read
     * later on the UI thread by SetLayout, NewCreateButtonById and returnRes.
     */
    private String sNodeValue_App_BkgColor = "";
    private String sNodeValue_App_BkgImg = "";
    private String sNodeValue_App_ClientSignup = "";
    /**
     * Set when the app row is new or the server timestamp is newer than the stored one; it sends
     * the button loop into its create-or-refresh branch.
     */
    public boolean updateApplication = false;
    /**
     * True when no button row exists yet for this app id, so every button in the XML is inserted
     * and its image downloaded.
     */
    public boolean createButtonApplication = false;
    /**
     * Filled in XML order during parsing and attached to the screen in that same order by
     * SetLayoutButtons.
     */
    private ArrayList<SwebButton> swebButtons = new ArrayList<SwebButton>();
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * Stays false when the XML file is missing or empty, which makes returnRes show the offline
	 * notice instead of the layout.
	 */
	private boolean bLeerOK = false;
	/**
	 * Filled on the worker thread; when set, returnRes reports it, shows the closing error alert
	 * and clears it.
	 */
	private Exception openApplicationException = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate()");
        setContentView(R.layout.main);
        
        // Only portrait starts the loading work; in landscape the layout is set but nothing is
        // loaded unless the activity is created again in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        	Log.i(TAG,"Activity is in portrait open. Opening the app");
        	try {
        		// Attaches a fixed revision tag to any crash report sent later by the error
        		// reporter.
        		ErrorReporter.getInstance().putCustomData("SWEB_APPS_REVISION", "285");
        		oUtility = new SwebAppsUtility();
                // Must come before the app_id test, since it assigns app_id and the URL statics.
                SetConfigStrings();
        		if(RootActivity.app_id.equals("")){
        		    //user is loading the new copy of the application from the market
        			Intent intent = new Intent(this, SuperActivity.class);
        			// The chosen id comes back through onActivityResult, which then calls
        			// openSwebApp.
        			startActivityForResult(intent, PICK_APPID_REQUEST);
        		}else{
        		    //user already has downloaded the application
        			openSwebApp();
        		}
        	}catch (Exception e) {
        		// Any failure during setup is only printed; no dialog is shown and no loading
        		// starts.
        		e.printStackTrace();
        	}
        }
        else{
        	Log.i(TAG,"not opening the app yet, since Activity is not yet in Portrait mode");
        }
    }
    
    //To avoid series of duplication of similar step in opening the app
    private void openSwebApp(){
    	// Assigned before the worker starts, because returnRes reads these preferences once
    	// loading ends.
    	mSettings = getSharedPreferences("SwebappsPrefsFile", MODE_PRIVATE);
		oLoading = new Runnable() {
			public void run() {
				OpenApplitacion();
			}
		};
		// Loading runs off the UI thread; OpenApplitacion posts returnRes back to the UI queue
		// when it ends.
		Thread thread =  new Thread(null, oLoading, "MagentoBackground");
		thread.start();
		// The dialog is shown after the thread starts, yet returnRes cannot see a null dialog: it
		// is posted to the UI thread's queue and only runs after this method has returned.
		m_ProgressDialog = ProgressDialog.show(RootActivity.this,
		    				getString(R.string.pleasewait), getString(R.string.retrievingdata), true);
    }
    
    /**
     * Resets the shared configuration on every call: app_id gets the fixed id, and the app URL is
     * the prefix with that id appended, so an id of "123" would give the prefix followed by "123".
     */
    protected void SetConfigStrings() {
        RootActivity.app_id = "0000000";
        RootActivity.xml_url = "http://www.builder.example/api/appinfo.php?appid=";
        RootActivity.xml_url = RootActivity.xml_url + app_id;
        RootActivity.path_image = "/data/data/com.WelteDex/images/";
        RootActivity.xml_url_button = "http://www.builder.example/api/buttoninfo.php?buttonid=";
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves the screen without loading, since only RESULT_OK
		// continues.
		if(requestCode == PICK_APPID_REQUEST && resultCode == RESULT_OK) {
			app_id = data.getStringExtra("appid");
			openSwebApp();
		}
	}
    
    /*
        client send email and phone.
        client signup
     */
    protected void ClientSignup(){
        // Builds a one-off dialog from the signup layout; it stays open until a send succeeds.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.singup);
        dialog.setTitle(getString(R.string.clientsingup));

        final Button Send = (Button) dialog.findViewById(R.id.btnSend);
        final EditText txtEmail = (EditText) dialog.findViewById(R.id.editEmail);
        final EditText txtPhone = (EditText) dialog.findViewById(R.id.editPhone);

        Send.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            String sEmail = txtEmail.getText().toString();
            String sPhone = txtPhone.getText().toString();
            // A send happens when either field has text, so an email alone or a phone alone is
            // enough; with both empty the click does nothing.
            if(!sEmail.equals("") || !sPhone.equals("")){
                try{
                    HttpClient httpclient = new DefaultHttpClient();
                    // The request runs on the thread that handles the click, and the three form
                    // fields are sent URL-encoded in the body.
                    HttpPost httpost = new HttpPost("http://www.builder.example/api/recordclient.php");
                    httpost.addHeader("User-Agent","Builder Client (Android)");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("appid", app_id));
                    nameValuePairs.add(new BasicNameValuePair("email", sEmail));
                    nameValuePairs.add(new BasicNameValuePair("phone", sPhone));
                    httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    httpclient.execute(httpost);
                    // Cancelling only after execute returns means a network failure leaves the
                    // dialog open so the user can press Send again.
                    dialog.cancel();
                } catch (MalformedURLException e) {
		    		e.printStackTrace();
		    	} catch (IOException e) {
		    		// Also reached when building the form entity fails, since that encoding
		    		// exception is an IOException; the dialog stays open in that case too.
		    		e.printStackTrace();
		    	}
            }
          }
          });
        dialog.show();
    }
    
    /**
     * Runs on the worker thread: it opens the database, refreshes the stored XML when a connection
     * is up, parses it, and always posts returnRes to the UI thread whatever happened.
     */
    protected void OpenApplitacion()
	{
        try {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // netInfo is null when no network is active; both checks below guard against that.
            NetworkInfo netInfo = connManager.getActiveNetworkInfo();

          //Check if there's internet connection before make connection to server
              Db = new swebappsDbHelper();
              // Opened before parsing because getXmlApplicationFromXML reads and writes rows
              // through Db.
              Db.OpenDataBaseFirst();

              try {
                // When offline the download is skipped and the copy saved by an earlier run is
                // parsed instead; if none exists, bLeerOK stays false.
                if(netInfo != null && netInfo.isConnected()) {
                    oUtility.GetAppXml(app_id, this);
                }
                bLeerOK = getXmlApplicationFromXML();
              } catch (UnknownHostException uhe) {
                // Logging only: network type, proxy setting and DHCP details help show why the
                // host name did not resolve.
                Log.d("SwebUtility", "connection type: " + (netInfo == null ? "none" : netInfo.getTypeName()));
                String proxy = Settings.System.getString(getContentResolver(),
                      Settings.System.HTTP_PROXY);
                Log.d("SwebUtility", "proxy: " + proxy);
                WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                DhcpInfo info = wifi.getDhcpInfo();
                Log.d("SwebUtility", "dhcpinfo: " + info.toString());
                // Stored for returnRes, which reports it and shows the error alert.
                openApplicationException = uhe;
              } catch (Exception e){
                  // Covers download errors and everything thrown by parsing, including a child
                  // element with no content or a non-numeric button type.
                  openApplicationException = e;
                  e.printStackTrace();
              }
          }finally {
        	  // In finally so the dialog is dismissed and an outcome is shown even when opening
        	  // the database throws, since that call sits outside the inner try.
        	  runOnUiThread(returnRes);
          }
	}
    /**
     * Applies the background read from the XML: a colour is set first, and a background image, if
     * any, replaces it.
     */
    private void SetLayout(){
        RelativeLayout tlyl = (RelativeLayout) findViewById(R.id.RootLayout);

        // The colour is stored without its leading '#'; for example "336699" becomes "#336699"
        // before parsing.
        if(!sNodeValue_App_BkgColor.equals("")){
           tlyl.setBackgroundColor(Color.parseColor("#"+sNodeValue_App_BkgColor));
        }
        // A background image named none.png counts as no image.
        if(sNodeValue_App_BkgImg.contains("none.png")){
            sNodeValue_App_BkgImg = "";
        }
        if(!sNodeValue_App_BkgImg.equals("")){
            // Loads the file the parser saved under the name "background" in the files directory.
            final Drawable d = Drawable.createFromPath("/data/data/com.WelteDex/files/background");
            tlyl.setBackgroundDrawable(d);
        }
    }  
    
    /**
     * Adds one vertical, centred column to the root layout and places the parsed buttons in it in
     * list order.
     */
    private void SetLayoutButtons() {
        int i;
        RelativeLayout tlyl = (RelativeLayout) findViewById(R.id.RootLayout);

        //rellena el layout
        LinearLayout llGenerico = new LinearLayout(this);
        llGenerico.setOrientation(LinearLayout.VERTICAL);
        llGenerico.setGravity(Gravity.CENTER);

        // A full-width column lets the centre gravity place buttons in the middle of the screen.
        tlyl.addView(llGenerico, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for(i = 0; i < swebButtons.size(); i++) {
            swebButtons.get(i).setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Artwork is chosen by position, not by button type: the first six buttons get fixed
            // drawables in this order, and from the seventh on the image is left as it is.
            switch (i) {
                case 0: swebButtons.get(i).setImageResource(R.drawable.products_btn);
                    break;
                case 1: swebButtons.get(i).setImageResource(R.drawable.party_btn);
                    break;
                case 2: swebButtons.get(i).setImageResource(R.drawable.rewards_btn);
                    break;
                case 3: swebButtons.get(i).setImageResource(R.drawable.join_btn);
                    break;
                case 4: swebButtons.get(i).setImageResource(R.drawable.connect_btn);
                    break;
                case 5: swebButtons.get(i).setImageResource(R.drawable.video_btn);
                    break;
                default:
                    break;
            }

            swebButtons.get(i).setPadding(0,0,0,0);
            // Each button keeps its natural size inside the column.
            llGenerico.addView(swebButtons.get(i), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
	
    /**
     * Runs on the UI thread after the worker ends and picks exactly one outcome: error alert,
     * normal layout or offline notice; the exception is checked first, so a partly parsed app is
     * never laid out.
     */
    private Runnable returnRes = new Runnable() {
        public void run() {
            // Dismisses the loading dialog only if it is still up.
            if (m_ProgressDialog.isShowing()) {
                m_ProgressDialog.dismiss();
            }
            if (openApplicationException != null){
                // Sends the captured exception to the crash reporter before telling the user.
                ErrorReporter.getInstance().handleException(openApplicationException);
                openApplicationException.printStackTrace();
                AlertDialog.Builder builder = new AlertDialog.Builder(RootActivity.this);
                builder.setTitle(R.string.error_alert_title)
                	.setMessage(R.string.error_alert_message)
                	.setCancelable(false)
                	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int id) {
                			// The app closes once the user has read the error.
                			finish();
                		}
                	});
                AlertDialog alert = builder.create();
                alert.show();
                // Cleared so a later run of this Runnable does not report the same exception
                // again.
                openApplicationException = null;
            }else if(bLeerOK){
	            	// Button views were built from database rows during parsing, so the database
	            	// can be closed once the views are attached.
	            	SetLayout();
	            	SetLayoutButtons();
	            	//Close the DataBase
	            	CloseDataBase();
	            	// The prompt is considered only when the XML's signup flag is exactly "1".
	            	if(sNodeValue_App_ClientSignup.equals("1")){
	            		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	            		NetworkInfo netInfo = connManager.getActiveNetworkInfo();
	            		// A null value means the prompt has never been shown on this device.
	            		String susersingup = mSettings.getString("user_signup", null);
	            		if(susersingup == null){
	            			if((netInfo != null) && (netInfo.isConnected())){
	                			// The marker is written right after the dialog opens, not after a
	                			// send, so the prompt appears at most once even if the user never
	                			// sends; when offline nothing is written and the prompt is tried
	                			// on the next start.
	                			ClientSignup();
	                			SharedPreferences.Editor editor = mSettings.edit();
	                			editor.putString("user_signup", "1");
	                			editor.commit();
	            			}
	            		}
	            	}
	                // Same once-only pattern: the download is reported the first time loading
	                // succeeds while online, and the marker stops later reports.
	                String suserdownload = mSettings.getString("user_download", null);
	                if(suserdownload == null){
			            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	            		NetworkInfo netInfo = connManager.getActiveNetworkInfo();
	            		if((netInfo != null) && (netInfo.isConnected())){
	            			// The marker is written even if this request failed, because
	            			// recordDownload catches its own errors and returns normally.
	            			recordDownload();
	            			SharedPreferences.Editor editor = mSettings.edit();
	            			editor.putString("user_download", "1");
	            			editor.commit();
	            		}     			
	                }
            } else {
            	// Reached when bLeerOK is false, which means no usable XML file existed; OK only
            	// closes the notice and leaves the activity open.
            	AlertDialog.Builder builder = new AlertDialog.Builder(RootActivity.this);
                builder.setMessage(getString(R.string.without_net))
                	.setCancelable(false)
                	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int id) {}});
                builder.create().show();
            }
        }
    };
    
    /**
     * Errors while closing are printed and ignored, so returnRes always goes on to the signup and
     * download steps.
     */
    private void CloseDataBase() {
    	try
        {
    		Db.CloseDatabase();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /*
     * Capture information from the application xml structure
     */
    private boolean getXmlApplicationFromXML() throws  ParserConfigurationException, SAXException, IOException {

        // Reads the copy named after the app id, so app id "123" reads "123.xml" in the files
        // directory; this copy is parsed whether or not a fresh download happened.
        File fileXml = new File(getFilesDir(), RootActivity.app_id + ".xml");

        // Stays false when the file is missing or empty, and becomes true only after the app
        // fields and the whole button loop have finished.
        boolean retorno = false;

        if (fileXml.exists() && fileXml.length() > 0) {

            DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
            try {
                // Documents that carry a DOCTYPE declaration are rejected; a parser that does not
                // know the feature throws from setFeature, which is ignored, so parsing still goes
                // on.
                fact.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }

            DocumentBuilder dbuilder = fact.newDocumentBuilder();

            // Parse errors propagate to OpenApplitacion, which turns them into the error alert.
            Document docSwebapss = dbuilder.parse(fileXml);

            //<app id="" status="" version="" updated="">
            Element docEle = docSwebapss.getDocumentElement();
            String sAttrb_App_Id = "";
            String sAttrb_App_Status = "";
            String sAttrb_App_Version = "";
            String sAttrb_App_Update = "";
            String sNodeValue_App_Name = "";
            String sNodeValue_App_BkgLanding = "";
            String sNodeValue_App_Lettercolor = "";

            //Evaluate to add a new row in swebapps_apps_table and create files images
            if (!docEle.getTagName().equals("app"))
                Log.e(TAG, "cannot parse XML! Root tag was supposed to be app, but is actually " + docEle.getTagName());
            // With a different root tag only the app fields are skipped; buttons are still read
            // and the method still returns true.
            if (docEle.getTagName().equals("app")) {
                sAttrb_App_Id = docEle.getAttribute("id");
                Log.d(TAG, "app id is " + sAttrb_App_Id);
                sAttrb_App_Status = docEle.getAttribute("status");
                Log.d(TAG, "app status is " + sAttrb_App_Status);
                sAttrb_App_Version = docEle.getAttribute("version");
                Log.d(TAG, "app version is " + sAttrb_App_Version);
                sAttrb_App_Update = docEle.getAttribute("updated");
                Log.d(TAG, "app updated value is " + sAttrb_App_Update);

                // The app element's children are read by position, in the order name, signup flag,
                // background colour, background image, landing, letter colour, with no other nodes
                // between them.
                NodeList nodes = docEle.getChildNodes();
            
                // getFirstChild returns null for an element with no content; for the first five
                // children that throws a NullPointerException, which ends parsing and leads to the
                // error alert, and only the sixth child is checked.
                sNodeValue_App_Name = nodes.item(0).getFirstChild().getNodeValue();
                Log.d(TAG, "sNodeValue_App_Name is "+sNodeValue_App_Name);
                app_name = sNodeValue_App_Name;
                // Kept in a field because returnRes decides on the signup prompt from it.
                sNodeValue_App_ClientSignup = nodes.item(1).getFirstChild().getNodeValue();
                Log.d(TAG, "sNodeValue_App_ClientSignup is "+sNodeValue_App_ClientSignup);
                sNodeValue_App_BkgColor = nodes.item(2).getFirstChild().getNodeValue();
                Log.d(TAG, "sNodeValue_App_BkgColor is "+sNodeValue_App_BkgColor);
                //Check if have background image
                sNodeValue_App_BkgImg = nodes.item(3).getFirstChild().getNodeValue();
                Log.d(TAG, "sNodeValue_App_BkgImg is "+sNodeValue_App_BkgImg);
                // Anything not ending in ".png" is treated as no background image, so "bg.jpg"
                // becomes "".
                if(!sNodeValue_App_BkgImg.endsWith(".png")){
                    sNodeValue_App_BkgImg = "";
                }
                sNodeValue_App_BkgLanding = nodes.item(4).getFirstChild().getNodeValue();
                Log.d(TAG, "sNodeValue_App_BkgLanding is "+sNodeValue_App_BkgLanding);
                if (nodes.item(5).getFirstChild() != null){
                    sNodeValue_App_Lettercolor = nodes.item(5).getFirstChild().getNodeValue();
                    Log.d(TAG, "sNodeValue_App_Lettercolor is "+sNodeValue_App_Lettercolor);
                }
                lettercolor = sNodeValue_App_Lettercolor;
                try {
                    //Create a new application if not exist if exist update
                    swebappsDbHelper.RowApp row = Db.fetchRowApp("code", RootActivity.app_id); 
                    // An _Id of -1 is taken to mean there is no stored row for this app yet.
                    Log.d(TAG, "row._Id is "+row._Id);
                    if (row._Id == -1) {
                        //Create a new row in swebapps_apps_table
                        Log.d(TAG, "adding row into database");
                        // A new app gets its row inserted and its background downloaded afresh.
                        Db.createRowApp(sAttrb_App_Id, sAttrb_App_Status, sAttrb_App_Version, sAttrb_App_Update,
                                        sNodeValue_App_Name, sNodeValue_App_ClientSignup,
                                        sNodeValue_App_BkgColor, sNodeValue_App_BkgImg, sNodeValue_App_BkgLanding, sNodeValue_App_Lettercolor);
                        Log.d(TAG, "added row into database");
                        //Save images into the system
                        File filePhoto = new File(getFilesDir(), "background");
                        // The old background file is removed first, so an empty image value in the
                        // XML leaves no stale background behind.
                        if (filePhoto.exists()) {
                            filePhoto.delete();
                        }
                        Log.d(TAG, "saving background image locally");
                        if (!sNodeValue_App_BkgImg.equals("")) {
                            oUtility.saveImageToLocal(sNodeValue_App_BkgImg, "background", getApplicationContext());
                        }
                        Log.d(TAG, "background image saved. updateApplication is true");
                        // Drives the button loop into its create-or-refresh branch.
                        updateApplication = true;
                    } else {
                        //I only update the row if customer has updated the row
                        //-updated XML from the server
                        Log.d(TAG, "sAttrb_App_Update is "+sAttrb_App_Update);
                        Log.d(TAG, "row.updated is "+row.updated);
                        // Compares only when the two timestamps differ and neither is blank; equal
                        // or blank timestamps fall to the final else, which only refreshes the
                        // background.
                        if (!sAttrb_App_Update.trim().equals(row.updated.trim()) && !sAttrb_App_Update.trim().equals("") && !row.updated.trim().equals("")) {
                            // --------------------------
                            // Creamos un objeto Time
                            // --------------------------
                            final Time timeFromXmlFile = new Time();
                            // Turns "YYYY-MM-DD hh:mm:ss" into "YYYYMMDDThhmmss", the compact form
                            // Time.parse reads: dashes and colons are removed and the space
                            // becomes T.
                            timeFromXmlFile.parse(sAttrb_App_Update.trim().replaceAll("-", "").replaceAll(" ", "T").replaceAll(":", ""));
                            final Time timeFromLocal = new Time();
                            timeFromLocal.parse(row.updated.trim().replaceAll("-", "").replaceAll(" ", "T").replaceAll(":", ""));
                            //Time.compare is positive when the first time is after the second
                            if(Time.compare(timeFromXmlFile,timeFromLocal) > 0){
                                // Set before the row update, so it stays true even if that update
                                // throws and is caught below.
                                updateApplication = true;
                                Db.updateRowApp(row._Id, sAttrb_App_Id, sAttrb_App_Status, sAttrb_App_Version, sAttrb_App_Update,
                                        sNodeValue_App_Name, sNodeValue_App_ClientSignup,
                                        sNodeValue_App_BkgColor, sNodeValue_App_BkgImg, sNodeValue_App_BkgLanding, sNodeValue_App_Lettercolor);
                                //Save images into the system
                                File filePhoto = new File(getFilesDir(),"background");
                                if(filePhoto.exists()) {
                                    filePhoto.delete();
                                }
                                if (!sNodeValue_App_BkgImg.equals("")) {
                                    oUtility.saveImageToLocal(sNodeValue_App_BkgImg,"background",getApplicationContext());
                                }
                            } else {
                                // When the server copy is not newer the row is kept, but the
                                // background file is still replaced from the XML value, or removed
                                // when that value is empty.
                                if (!sNodeValue_App_BkgImg.equals("")) {
                                    File filePhoto = new File(getFilesDir(), "background");
                                    if(filePhoto.exists()) {
                                        filePhoto.delete();
                                    }
                                    oUtility.saveImageToLocal(sNodeValue_App_BkgImg,"background",getApplicationContext());
                                } else {
                                    File filePhoto = new File(getFilesDir(), "background");
                                    if(filePhoto.exists()) {
                                        filePhoto.delete();
                                    }
                                }
                            }
                        } else {
                            // The same background refresh runs when the timestamps match or either
                            // one is blank.
                            if (!sNodeValue_App_BkgImg.equals("")) {
                                File filePhoto = new File(getFilesDir(), "background");
                                if(filePhoto.exists()) {
                                    filePhoto.delete();
                                }
                                oUtility.saveImageToLocal(sNodeValue_App_BkgImg,"background",getApplicationContext());
                            } else {
                                File filePhoto = new File(getFilesDir(), "background");
                                if(filePhoto.exists()) {
                                    filePhoto.delete();
                                }
                            }
                        }
                    }
                } catch (Exception error) {
                    // Database and image errors for the app row are only logged; parsing continues
                    // and the button loop still runs.
                    String errorMsg = error.getMessage();
                    if (errorMsg == null|| errorMsg.equals(""))
                        errorMsg = "No Message";
                    Log.e("-Error Update App-", errorMsg, error);
                }
            }

            //Evaluate to add a new row in swebapps_buttons_table and create image corresponding
            swebappsDbHelper.RowButton rowAppBtn = Db.fetchRowButton("id_app", RootActivity.app_id);
            // When no button row carries this app's id, every button is created as new.
            if (rowAppBtn.id_app == -1) {
                createButtonApplication = true;
            }

            // getElementsByTagName searches all descendants, so button elements at any depth under
            // the root are included, in document order.
            NodeList btns = docEle.getElementsByTagName("button");

            if (btns != null && btns.getLength() > 0) {
                //Get all button information
                for (int i = 0; i < btns.getLength(); i++) {
                    // Each button's children are read by position as well: type, position, name,
                    // image.
                    NodeList ndbtns = btns.item(i).getChildNodes();
                    //<button id="" updated="">
                    //Declare attibutes
                    String sAttrb_Button_Id = btns.item(i).getAttributes().item(0).getNodeValue();
                    // Attributes are taken by position from the attribute map, not by name: the
                    // first is used as the id and the second as the updated time.
                    String sAttrb_Button_Update = btns.item(i).getAttributes().item(1).getNodeValue();
                    // The id becomes a file name in the files directory; an id that would resolve
                    // elsewhere is skipped, with no row, image or view.
                    if (!isFileNameInFilesDir(sAttrb_Button_Id)) {
                        Log.e(TAG, "skipping button with invalid id " + sAttrb_Button_Id);
                        continue;
                    }
                    //Declare Nodes
                    String sNodeValue_Type = ndbtns.item(0).getFirstChild().getNodeValue();
                    // As with the app element, each of these four children must have content, or
                    // parsing stops with a NullPointerException.
                    String sNodeValue_Position = ndbtns.item(1).getFirstChild().getNodeValue();
                    String sNodeValue_Name = ndbtns.item(2).getFirstChild().getNodeValue();
                    String sNodeValue_Image = ndbtns.item(3).getFirstChild().getNodeValue();
                    //Update or create a new button
                    if (updateApplication || createButtonApplication) {
                        // A new button gets its row inserted with an empty updated time, and its
                        // image is downloaded under the button id.
                        if (createButtonApplication) {
                            //create new button
                            Db.createRowButton(Long.parseLong(RootActivity.app_id), sAttrb_Button_Id, "", sNodeValue_Type,
                                            sNodeValue_Position, sNodeValue_Name, sNodeValue_Image);
                            //save image
                            oUtility.saveImageToLocal(sNodeValue_Image, sAttrb_Button_Id, getApplicationContext());
                        } else {
                            //updateApplication == true :: This section will do the left cases
                            swebappsDbHelper.RowButton row = Db.fetchRowButton("code", sAttrb_Button_Id);
                            // A button missing from the table is created even when the app already
                            // had other buttons.
                            if (row._Id == -1) {
                                //Create a new button
                                Db.createRowButton(Long.parseLong(RootActivity.app_id), sAttrb_Button_Id, "", sNodeValue_Type,
                                        sNodeValue_Position, sNodeValue_Name, sNodeValue_Image);
                                //Save image
                                oUtility.saveImageToLocal(sNodeValue_Image, sAttrb_Button_Id, getApplicationContext());
                            } else {
                                // --------------------------
                                // Creamos un objeto Time
                                // --------------------------
                                final Time timeFromXmlFile = new Time();
                                // Same timestamp conversion as for the app element.
                                timeFromXmlFile.parse(sAttrb_Button_Update.trim().replaceAll("-", "").replaceAll(" ", "T").replaceAll(":", ""));

                                // 2 is a positive default, so a stored row with a blank time is
                                // always treated as out of date.
                                int iTime = 2;
                                if (!row.updated.equals("")) {
                                    final Time timeFromLocal = new Time();
                                    timeFromLocal.parse(row.updated.trim().replaceAll("-", "").replaceAll(" ", "T").replaceAll(":", ""));
                                    iTime = Time.compare(timeFromXmlFile, timeFromLocal);
                                } else {
                                    // Storing "" keeps the row's time blank, so the same button
                                    // takes the refresh path again on the next run.
                                    sAttrb_Button_Update = "";
                                }

                                // A newer server copy rewrites the row with toupdate "1" and
                                // downloads the image again; otherwise only the row fields are
                                // rewritten, with toupdate "0".
                                if(iTime > 0){
                                    //Update de row
                                    Db.updateRowButton(row._Id, Long.parseLong(RootActivity.app_id), sAttrb_Button_Id, sAttrb_Button_Update, sNodeValue_Type,
                                            sNodeValue_Position, sNodeValue_Name, sNodeValue_Image, "1");
                                    //Save image
                                    oUtility.saveImageToLocal(sNodeValue_Image, sAttrb_Button_Id, getApplicationContext());
                                }else{
                                  //Update the row with "toupdate = 0", keeping its time
                                    Db.updateRowButton(row._Id, Long.parseLong(RootActivity.app_id), sAttrb_Button_Id, row.updated, sNodeValue_Type,
                                            sNodeValue_Position, sNodeValue_Name, sNodeValue_Image, "0");
                                }
                            }
                        }
                    } else {
                        //both flags are false.
                        swebappsDbHelper.RowButton row = Db.fetchRowButton("code", sAttrb_Button_Id); 
                        // With neither flag set, rows are still rewritten from the XML on every
                        // run, but images are fetched only when missing.
                        final Time timeFromXmlFile = new Time();
                        timeFromXmlFile.parse(sAttrb_Button_Update.trim().replaceAll("-", "").replaceAll(" ", "T").replaceAll(":", ""));

                        // Same positive default as above: a blank stored time counts as older.
                        int iTime = 2;
                        if (!row.updated.equals("")) {
                            final Time timeFromLocal = new Time();
                            timeFromLocal.parse(row.updated.trim().replaceAll("-", "").replaceAll(" ", "T").replaceAll(":", ""));
                            iTime = Time.compare(timeFromXmlFile, timeFromLocal);
                        } else {
                            sAttrb_Button_Update = "";
                        }
                        // Unlike the branch above, the "0" case here stores the server time rather
                        // than the stored one.
                        if(iTime > 0){
                            //Update de row
                            Db.updateRowButton(row._Id, Long.parseLong(RootActivity.app_id), sAttrb_Button_Id, sAttrb_Button_Update, sNodeValue_Type,
                                    sNodeValue_Position, sNodeValue_Name, sNodeValue_Image, "1");
                        }else{
                            //Update the row with "toupdate = 0"
                            Db.updateRowButton(row._Id, Long.parseLong(RootActivity.app_id), sAttrb_Button_Id, sAttrb_Button_Update, sNodeValue_Type,
                                    sNodeValue_Position, sNodeValue_Name, sNodeValue_Image, "0");
                        }
                        //Save image only when it is missing locally
                        File filePhoto = new File(getFilesDir(), sAttrb_Button_Id);
                        // A zero-length file counts as missing, so an empty file from an earlier
                        // failed download is fetched again.
                        if (!filePhoto.exists() || filePhoto.length() <= 0) {
                            oUtility.saveImageToLocal(sNodeValue_Image, sAttrb_Button_Id, getApplicationContext());
                        }
                    }
                    // End update or create button
                    NewCreateButtonById(sAttrb_Button_Id);
                }//end for
            }
            // Also true when the XML holds no button elements.
            retorno = true;
        }
        return retorno;
    }
    
    /**
     * Canonical paths resolve ".", ".." and symbolic links, so the result is true only for a
     * direct child: "42" gives files/42 and true, "../42" leaves the directory and gives false,
     * and "a/42" has parent files/a and gives false.
     */
    private boolean isFileNameInFilesDir(String name) throws IOException {
        File base = getFilesDir().getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        return base.equals(target.getParentFile());
    }

    /**
     * Builds the view for one button from its database row rather than from the XML, so the loop
     * must already have written that row.
     */
    private void NewCreateButtonById(String id_button) {
        //Get all information button
        swebappsDbHelper.RowButton row = Db.fetchRowButton("code", id_button);
        // The table carries the row's fields plus the app-wide background image and colour.
        Hashtable<String, String> bi = new Hashtable<String, String>();
        bi.put("_id",String.valueOf(row._Id));
        bi.put("app_id", RootActivity.app_id);
        bi.put("button_name", row.name);
        bi.put("id_button", id_button);
        bi.put("image", row.imageurl);
        bi.put("type", row.type);
        bi.put("position", row.position);
        bi.put("toupdate", row.toupdate);
        // Taken from fields, so they reflect the current parse.
        bi.put("photo", sNodeValue_App_BkgImg);
        bi.put("color", sNodeValue_App_BkgColor);

        SwebButton newButton;
        // Now that we have a hashtable describing the button's parameter, let's instantiate a button
        int iType = Integer.parseInt(bi.get("type"));
        // Several type numbers share one class, for example 1, 18 and 26 all give WebsiteButton.
        switch (iType) {
            case 1:
            case 18:
            case 26:
                newButton = new WebsiteButton(this, bi);
                break;
            case 2:
                newButton = new ContactButton(this, bi);
                break;
            case 3:
                newButton = new FormButton(this, bi);
                break;
            case 4:
            case 23:
                newButton = new DirectionsButton(this, bi);
                break;
            case 5:
            case 19:
            case 27:
                newButton = new ListButton(this, bi);
                break;
            case 16:
                newButton = new FeedButton(this, bi);
                break;
            case 7:
                newButton = new PhotoButton(this, bi);
                break;
            case 8:
            case 17:
                newButton = new AudioButton(this, bi);
                break;
            case 9:
                newButton = new VideoButton(this, bi);
                break;
            case 10:
            case 11:
            case 20:
                newButton = new MarketButton(this, bi);
                break;
            case 21:
                newButton = new TipButton(this, bi);
                break;
            case 22:
                newButton = new MortageButton(this, bi);
                break;
            case 24:
                newButton = new FormCustomButton(this, bi);
                break;
            case 28:
                newButton = new RandomizerButton(this, bi);
                break;
            // Types not listed, such as 6 or 12, get the same class as type 22.
            default:
                newButton = new MortageButton(this, bi);
        }

        // Each click shows the loading dialog and then does the work on a new thread.
        newButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
               m_ProgressDialog = ProgressDialog.show(RootActivity.this, getString(R.string.pleasewait), getString(R.string.retrievingdata), true);
               new Thread() {
                   public void run() {
                       try{
                           // Order of steps: the button's own action runs, then the click is
                           // reported, then its intent is fetched and started only when non-null.
                           newButton.onClick();
                           recordClick(newButton.getButtonId());
                           Intent intent = newButton.getIntent((Activity) newButton.getContext());
                           if(intent != null) startActivity(intent);
                       }catch (Exception e){
                           //do nothing;
                       }
                       // Placed after the try/catch, so the dialog closes whether or not the steps
                       // failed; it dismisses whatever dialog the field holds at that moment.
                       m_ProgressDialog.dismiss();
                   }
               }.start();
            }
        });
        // List order follows XML order, which SetLayoutButtons uses to pick artwork.
        swebButtons.add(newButton);
    }
    
    /**
     * Sends one POST with the app id and the current time in whole seconds; errors are printed and
     * not rethrown.
     */
    private void recordDownload(){

        try{
            DefaultHttpClient httpclient = new DefaultHttpClient();
            // Milliseconds are divided by 1000 with integer division, so 1,234,567 ms gives
            // "1234".
            String dateString = String.valueOf(System.currentTimeMillis()/1000L);
            HttpPost httpost = new HttpPost("http://www.builder.example/api/recorddownload.php?appid=" + app_id + "&time=" + dateString);
            //Configure the User agent :)
            httpost.addHeader("User-Agent","Builder Client (Android)");
            httpclient.execute(httpost);

        } catch (ClientProtocolException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Same request pattern as recordDownload, keyed by button id; it runs on the click's worker
     * thread.
     */
    private void recordClick(String btnId){
    	try{
            DefaultHttpClient httpclient = new DefaultHttpClient();
            String dateString = String.valueOf(System.currentTimeMillis()/1000L);
            HttpPost httpost = new HttpPost("http://www.builder.example/api/recordclick.php?btnid=" + btnId + "&time=" + dateString);
            //Configure the User agent :)
            httpost.addHeader("User-Agent","Builder Client (Android)");
            httpclient.execute(httpost);

        } catch (ClientProtocolException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }

     @Override
    protected void onPause() {
    	Log.d(TAG,"onPause()");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
    	Log.d(TAG,"onDestroy()");
        super.onDestroy();
        // Db is static and may already have been closed by CloseDataBase; the null check covers an
        // activity that never started loading, such as one created in landscape or after a
        // cancelled pick.
        if (Db != null) Db.close();
        // Dismissing here keeps the dialog from outliving the activity.
        if(m_ProgressDialog != null) m_ProgressDialog.dismiss();
    }
}
