/*
 * Collects the app's network, file and sharing helpers: HTTP POST with form fields or a raw body,
 * downloading images and saving them locally, fetching per-app XML and comment lists from a web
 * API, parsing podcast feeds with SAX, copying cached files to external storage, zoom views and
 * share choosers. Most methods stand alone and tie together only through the app's private files
 * directory. saveImageToLocal and SaveXmlToLocal write files there, and ZoomImageBig and
 * CopyFileToExternalStorage later read them back by name. The only instance state is the pair of
 * external-storage flags, which keep their default of false until startWatchingExternalStorage is
 * called. Every network method here runs synchronously on the calling thread.
 */
package com.WelteDex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.sonyericsson.zoom.BasicZoomControl;
import com.sonyericsson.zoom.ImageZoomView;
import com.sonyericsson.zoom.LongPressZoomListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SwebAppsUtility {

	/**
	 * Log tag used by both static and instance methods, taken from the class name.
	 */
	static final String TAG = SwebAppsUtility.class.getSimpleName();

	/**
	 * Casts, then widens the int back to long; a mismatch means bits were lost. For example,
	 * 3000000000L casts to -1294967296, which differs from the input, so the method throws.
	 */
	public static int safeLongToInt(long l) {
        int i = (int)l;
        if ((long)i != l) {
            throw new IllegalArgumentException(l + " cannot be cast to int without changing its value.");
        }
        return i;
    }
	
	public  boolean checkString(String sVerif, String sMatch) {
		// String.matches needs the whole string to match the pattern, so "abc" against "b" gives
		// false; a null sVerif throws.
		return sVerif.matches(sMatch);
	}
	
	/**
	 * Performs a POST request for the given form parameters at given URL, with given headers
	 * @param urlString the URL to post to
	 * @param requestHeaders the headers to include in the request
	 * @param formParameters the name value pairs of the data to post
	 * @return the return contents from the given URI
	 * @throws MalformedURLException if URI is malformed
	 * @throws ProtocolException
	 * @throws IOException
	 */
	public String postForm(String urlString, Map<String, String> requestHeaders,
	        Map<String, String> formParameters)
	        throws MalformedURLException, ProtocolException, IOException {
	    // Passes null contents, so the body holds only the encoded form fields.
	    return post(urlString, requestHeaders, formParameters, null);
	}

	/**
	 * Performs a POST request for the given contents at given URL, with given headers
	 * @param urlString the URL to post to
	 * @param requestHeaders the headers to include in the request
	 * @param contents the data to post
	 * @return the return contents from the given URI
	 * @throws MalformedURLException if URI is malformed
	 * @throws ProtocolException
	 * @throws IOException
	 */
	public String postContents(String urlString, Map<String, String> requestHeaders, String contents)
	        throws MalformedURLException, ProtocolException, IOException {
	    // Passes null form parameters, so the body is exactly the given string.
	    return post(urlString, requestHeaders, null, contents);
	}

	/**
	 * Performs a POST request for the given contents or form parameters at given URL,
	 * with given headers.
	 * Set any of params to null to be ignored.
	 * @param urlString the URL to post to
	 * @param requestHeaders the headers to include in the request
	 * @param formParameters the name value pairs of the data to post
	 * @param requestContents the data to post
	 * @return the return contents from the given URI
	 * @throws MalformedURLException if an invalid URL is given
	 * @throws ProtocolException
	 * @throws IOException
	 */
	public static String post(String urlString, Map<String, String> requestHeaders,
	            Map<String, String> formParameters, String requestContents)
	        throws MalformedURLException, ProtocolException, IOException {

	    // openConnection does not yet connect, so the method, doInput/doOutput and headers must
	    // all be set before getOutputStream starts the request.
	    HttpURLConnection con = (HttpURLConnection) (new URL(urlString)).openConnection();
	    con.setRequestMethod("POST");
	    con.setDoInput(true);
	    con.setDoOutput(true);
	    // A null header map sends only the connection's default headers; each map key becomes one
	    // request property.
	    if (requestHeaders != null) {
	        Iterator<String> it = requestHeaders.keySet().iterator();
	        while (it.hasNext()) {
	            String headerName = it.next();
	            String headerValue = requestHeaders.get(headerName);
	            con.setRequestProperty(headerName, headerValue);
	        }
	    }

	    DataOutputStream ostream = null;
	    try {
	        // Asking for the output stream sends the request line and headers, so no header can be
	        // added after this point.
	        ostream = new DataOutputStream(con.getOutputStream());

	        // add in form data parameters if present
	        if (formParameters != null) {
	            Iterator<String> it = formParameters.keySet().iterator();
	            // Builds a name=value&name=value body in the map's iteration order. Only values
	            // are URL-encoded and names go in as they are. For example, {q:"a b", x:null}
	            // yields "q=a+b".
	            StringBuffer buf = new StringBuffer();
	            int i = 0;
	            int paramCount = 0;
	            while (it.hasNext()) {
	                String parameterName = it.next();
	                String parameterValue = formParameters.get(parameterName);
	                if (parameterValue != null) {
	                    parameterValue = URLEncoder.encode(parameterValue);
	                    // The separator depends on paramCount, which counts only written pairs, so
	                    // skipped null values leave no leading or doubled "&".
	                    if (paramCount > 0) {
	                        buf.append("&");
	                    }
	                    buf.append(parameterName);
	                    buf.append("=");
	                    buf.append(parameterValue);
	                    paramCount++;
	                }
	                i++;
	            }
	            System.out.println("adding post parameters: " + buf.toString());
	            // writeBytes keeps only the low eight bits of each char, so names or contents with
	            // characters above 255 are not sent byte-for-byte.
	            ostream.writeBytes(buf.toString());
	        }

	        // add in contents
	        if (requestContents != null) {
	            // When both form parameters and contents are given, the contents follow the form
	            // string directly, with no separator.
	            ostream.writeBytes(requestContents);
	        }
	    } finally {
	        // Runs even when a write fails, so the stream is flushed and closed before the
	        // exception propagates.
	        if (ostream != null) {
	            ostream.flush();
	            ostream.close();
	        }
	    }

	    // Reading the content completes the exchange; the cast relies on getContent yielding an
	    // InputStream for this response.
	    Object contents = con.getContent();
	    InputStream is = (InputStream) contents;
	    // An empty body gives "", which callers report as a failed send.
	    Scanner scanner = new Scanner(is,"UTF-8").useDelimiter("\\A");
	    return scanner.hasNext() ? scanner.next() : "";
	}
	
	/**
	 * Downloads the image, decodes it to a Bitmap and re-encodes it into the app's files directory
	 * as sName. It returns true after writing even if compress reported failure, which is only
	 * logged. Any IO or URL failure deletes the target file and returns false.
	 */
	public boolean saveImageToLocal(String urlImage,String sName,Context currentContext)
	{
		Log.d(TAG, "saving image " + urlImage + " locally");
		File picOriginal = null;
		try
		{
			// This path names the file in the app's files directory that openFileOutput writes, so
			// the catch blocks can remove a partial file.
			picOriginal = new File("/data/data/com.WelteDex/files/" + sName);
			
			// The extension is the text after the last dot and is compared case-sensitively.
			// "a.jpeg" saves as JPEG, but "a.JPG", "a.gif" or a name with no dot saves as PNG.
			String[] pathParts = sName.split("\\.");
			String picExtension = pathParts[pathParts.length - 1];
			
			URL url = new URL(urlImage);
			HttpURLConnection conn= (HttpURLConnection)url.openConnection();
	        conn.connect();
	        InputStream is = conn.getInputStream();
	        Bitmap bmImg = BitmapFactory.decodeStream(is);
	        // Data that is no image is not saved, like a failed download.
	        if (bmImg == null)
	        	throw new IOException("no image at " + urlImage);
	        // Opening the file truncates any earlier file with the same name.
	        FileOutputStream fos = currentContext.openFileOutput(sName, Context.MODE_WORLD_READABLE);
	        
	        boolean compressed;
	        
	        if (picExtension.equals("jpg") || picExtension.equals("jpeg")) {
	        	compressed = bmImg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	        } else {
	        	compressed = bmImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
	        }
	        
	        if(!compressed)
	        {
	            Log.e("Image Compression", "Bitmap compression failed");
	        }
	        fos.flush();
	        fos.close();
	        Log.d(TAG, "image saved");
	        return true;
		} catch (MalformedURLException e) {
			// Deleting removes whatever was partly written; if the file was never created, delete
			// just returns false.
			picOriginal.delete();
			Log.e(TAG, "image " + urlImage + " not saved", e);
		} catch (IOException e){
			picOriginal.delete();
			Log.e(TAG, "image " + urlImage + " not saved", e);
		}
		Log.d(TAG, "image not saved");
		return false;
	}
	
	/**
	 * Returns null on any exception and also when the data cannot be decoded, so callers must
	 * check the result.
	 */
	public Bitmap getImageFromURL(String urlImage)
	{
		Bitmap bImg = null;
		try
		{
			URL url = new URL(urlImage);
			HttpURLConnection conn= (HttpURLConnection)url.openConnection();
	        conn.connect();
	        InputStream is = conn.getInputStream();
	        bImg = BitmapFactory.decodeStream(is);
		}
		catch(Exception ex)
		{
			Log.e("SwebUtility","Exception " + ex.getLocalizedMessage());
		}
		return bImg;
	}
	
	public void ZoomImageBig(Activity oActivity,String itemid,String sLink)
	{
		// Shows the zoomable image in a dialog over the given activity, not in a separate
		// activity.
		Dialog dialog = new Dialog(oActivity);
	    dialog.setContentView(R.layout.zoom);
	    dialog.setTitle(oActivity.getString(R.string.zoomimage));
	    
	    BasicZoomControl mZoomControl = new BasicZoomControl();
	    
	    String[] pathUrl =  sLink.split("/");
	    // Expects a file saved earlier as "img_" plus the link's last path segment. For example, a
	    // link ending in "/p/cat.png" is looked up as "img_cat.png"; if no such file exists,
	    // decodeFile returns null.
	    String sNombre = "img_" + pathUrl[pathUrl.length - 1];
	    Bitmap mBitmap  = BitmapFactory.decodeFile("/data/data/com.WelteDex/files/" + sNombre);
	    
	    // One BasicZoomControl is shared: the touch listener changes its zoom state, and the view
	    // is given that same state object.
	    LongPressZoomListener mZoomListener = new LongPressZoomListener(oActivity.getApplicationContext());
	    mZoomListener.setZoomControl(mZoomControl);
	    
	    ImageZoomView mZoomView  = (ImageZoomView) dialog.findViewById(R.id.zoomview);
	    mZoomView.setZoomState(mZoomControl.getZoomState());
	    mZoomView.setImage(mBitmap);
	    mZoomView.setOnTouchListener(mZoomListener);
	    
	    mZoomControl.setAspectQuotient(mZoomView.getAspectQuotient());
	    // Runs last, after the view and listener are wired, so the initial pan and zoom are pushed
	    // to the state the view already holds.
	    resetZoomState(mZoomControl);
	
	    dialog.show();		
	}
	
	public void ZoomImage(Activity oActivity,String itemid,String sLink)
	{
		// Hands off to ZoomActivity instead; the "itemid" and "link" bundle keys must match the
		// ones that activity reads.
		Intent intent = new Intent(oActivity.getBaseContext(), ZoomActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("itemid", itemid);
		bundle.putString("link", sLink);
		
		//put the bundle to the intent
		intent.putExtras(bundle);
		
		oActivity.startActivity(intent);
	}
	
	/**
	 * Sets the pan to 0.5/0.5 and the zoom to 1, then calls notifyObservers once after all three
	 * setters.
	 */
	private void resetZoomState(BasicZoomControl mZoomControl) {
	    mZoomControl.getZoomState().setPanX(0.5f);
	    mZoomControl.getZoomState().setPanY(0.5f);
	    mZoomControl.getZoomState().setZoom(1f);
	    mZoomControl.getZoomState().notifyObservers();
	}

	/**
	 * Posts to the app-info endpoint with name appended unencoded, so name must already be valid
	 * in a query string. A 200 response is streamed to "<name>.xml" in private storage; other
	 * codes are only logged. Exceptions reach the caller, and the client is closed in every case.
	 */
	public void GetAppXml(String name,Context context) throws ClientProtocolException, IOException, SocketException {
		AndroidHttpClient httpclient = null;
		
		String string_Url = "http://api-host.example/api/appinfo.php?appid=" + name;	
		
		Log.d(TAG, "getting XML from " + string_Url);
 
		try {
			// The parsed SDK level is used only in the log line below.
			int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			
			httpclient = AndroidHttpClient.newInstance("Sample App (Android)");
	 
			HttpPost httpost = new HttpPost(string_Url);
			httpost.addHeader("User-Agent", "Sample App (Android)");
			
			Log.d(TAG, "sdkVersion: " + sdkVersion);
			Log.d(TAG, "string_Url: " + string_Url);
			Log.d(TAG, "preferIPv6: " + System.getProperty("java.net.preferIPv6Addresses"));
			
			HttpResponse response = httpclient.execute(httpost);

			int responseCode = response.getStatusLine().getStatusCode();
			
			if (responseCode == HttpStatus.SC_OK) {
				// The body must be fully read here, before the finally block closes the client;
				// SaveXmlToLocal reads it to the end.
				InputStream in = response.getEntity().getContent( );			
				SaveXmlToLocal( in, name + ".xml", context );
			}
			else {
				Log.e(TAG, "reponse code was " + responseCode);
			}
		
		} finally {
			if (httpclient != null){
				httpclient.close();
			}
		}
	}
		
	public void SaveXmlToLocal(InputStream inputStream,String sFileName,Context context) throws IOException
	{
		// MODE_PRIVATE replaces any earlier file with this name.
		FileOutputStream out = context.openFileOutput(sFileName, Context.MODE_PRIVATE);
	    
	    int len;
	    byte[] buf = new byte[1024];
	    // Copies in 1 KB chunks until read returns -1 at end of stream.
	    while((len = inputStream.read(buf)) > 0) {
	      out.write(buf, 0, len);
	    }
	    
	    out.close();
	    // Closes the caller's input stream as well, so the stream cannot be reused after this
	    // call.
	    inputStream.close();		
	}
	
	public ArrayList<SwebComment> GetXmlCommentFromUrl(String sItemId,Context context )
	{
		// The result is never null: any caught network or parse error leaves it empty, because
		// parsing finishes before any comment is added.
		ArrayList<SwebComment> data = new ArrayList<SwebComment>();
		AndroidHttpClient httpclient = null;
			   
		try {	
			String sURL = "http://api-host.example/api/comments.php?itemid=" + sItemId;

			httpclient = AndroidHttpClient.newInstance("Sample App (Android)");
			HttpPost httpost = new HttpPost(sURL);
			httpost.addHeader("User-Agent", "Sample App (Android)");
			HttpResponse response = httpclient.execute(httpost);
	
			int responseCode = response.getStatusLine().getStatusCode();
			
			if (responseCode == HttpStatus.SC_OK) {
				InputStream in =  response.getEntity().getContent( );
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder dbuilder = dbf.newDocumentBuilder();
				Document dom = dbuilder.parse(in);
				
				Element docEle = dom.getDocumentElement();
				
				String sComentor = "";
				String sText = "";
				String sService = "";
				String sIdentifier = "";
				String sDate = "";
				
				//get a nodelist of  elements
				NodeList nodeComments = docEle.getElementsByTagName("comment");
				
				if(nodeComments != null && nodeComments.getLength() > 0)
				{
					for(int i = 0 ; i < nodeComments.getLength();i++)
					{
						// Reset for every comment, so a missing field is empty rather than carried
						// over from the previous one.
						sComentor = "";
						sText = "";
						sService = "";
						sIdentifier = "";
						sDate = "";
						
						Node ndComment = nodeComments.item(i);
						NodeList ndComment2 = ndComment.getChildNodes();
						
						if(ndComment2.item(0).getChildNodes().getLength() > 0)
						{
							NodeList ndCommentor = ndComment2.item(0).getChildNodes();
							// Commentor and text join all child node values, so content the parser
							// splits into several text or CDATA nodes comes back whole.
							for(int a = 0 ; a < ndCommentor.getLength(); a++)
							{
								 sComentor += ndCommentor.item(a).getNodeValue();
							}
						}
						
						if(ndComment2.item(1).getChildNodes().getLength() > 0)
						{
							NodeList ndText = ndComment2.item(1).getChildNodes();
							for(int a = 0 ; a < ndText.getLength(); a++)
							{
								 sText += ndText.item(a).getNodeValue();
							}
						}

						if(ndComment2.item(2).getChildNodes().getLength() > 0)
						{
							// Service, identifier and date take only their first child node's
							// value.
							sService = ndComment2.item(2).getChildNodes().item(0).getNodeValue();
						}
						
						//identifier
						if(ndComment2.item(3).getChildNodes().getLength() > 0)
						{
							sIdentifier = ndComment2.item(3).getChildNodes().item(0).getNodeValue();
						}
						
						if(ndComment2.item(4).getChildNodes().getLength() > 0)
						{
							sDate = ndComment2.item(4).getChildNodes().item(0).getNodeValue();
						}

						SwebComment oElement = new SwebComment();
					
						oElement.sComentor = sComentor;
						oElement.sText = sText;
						oElement.sService = sService;
						oElement.sIdentifier = sIdentifier;
						oElement.sDate = sDate;
									
						data.add(oElement);
					}
				}
			}
			
		} catch (MalformedURLException e) {
	        e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			if (httpclient != null){
				httpclient.close();
			}
		}
			
		return data;		
	}
	
	
	public ArrayList<SwebPodcast> GetXmlPodcastFromUrl(String sURL,Context context)
	{	
	  // Stays null if an exception occurs before the handler is created, and then null is
	  // returned.
	  XmlPodcastParser myXMLHandler = null;
	    try
	    {
	      SAXParserFactory spf = SAXParserFactory.newInstance();
	      SAXParser sp = spf.newSAXParser();
	      XMLReader xr = sp.getXMLReader();
	      URL url = new URL(sURL); 
	      // With namespaces off and prefixes on, element names reach the handler as raw qualified
	      // names, such as "prefix:name".
	      xr.setFeature("http://xml.org/sax/features/namespace-prefixes", true); 
	      xr.setFeature("http://xml.org/sax/features/namespaces",false);
	      
	      myXMLHandler = new XmlPodcastParser();
	      xr.setContentHandler(myXMLHandler);
	      // Any parse or network exception is printed, and whatever the handler collected so far
	      // is still returned.
	      xr.parse(new InputSource(url.openStream()));
	    } catch (Exception e){
	      System.out.println("XML Pasing Excpetion = " + e);
	    }
		
		return myXMLHandler == null ? null : myXMLHandler.arrayPodcast;		
	}	
	
	
	/**************************************************/
	boolean mExternalStorageAvailable = false;
	/**
	 * Both flags stay false until startWatchingExternalStorage runs, and afterwards only
	 * updateExternalStorageState changes them.
	 */
	boolean mExternalStorageWriteable = false;
	BroadcastReceiver mExternalStorageReceiver;

	
	private void updateExternalStorageState() {
	    // Mounted means readable and writable, read-only means available but not writable, and
	    // every other state clears both flags.
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        mExternalStorageAvailable = mExternalStorageWriteable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } else {
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }
	}

	public void startWatchingExternalStorage(Context context) {
	    // The anonymous receiver re-reads the storage state on each broadcast and ignores the
	    // intent except for logging.
	    mExternalStorageReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {           
	            Log.i("test", "Storage: " + intent.getData());
	            updateExternalStorageState();
	        }
	    };
	    IntentFilter filter = new IntentFilter();
	    // Only mount and removal broadcasts are registered, so other state changes reach the flags
	    // only at the next of these events.
	    filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
	    filter.addAction(Intent.ACTION_MEDIA_REMOVED);
	    context.registerReceiver(mExternalStorageReceiver, filter);
	    // Sets the flags right away, because broadcasts arrive only on later changes.
	    updateExternalStorageState();
	}
	
	/**************************************************/
	public void copyFile(File src, File dst) throws IOException {
	    // Copies in 4 KB chunks and overwrites dst. Read or write errors propagate after both
	    // streams are closed, while errors from close itself are ignored.
	    FileInputStream inStream = null;
	    FileOutputStream outStream = null;
	    try {
	        inStream = new FileInputStream(src);
	        outStream = new FileOutputStream(dst);
	        byte[] buffer = new byte[4096];
	        int bytesRead;
	        while ((bytesRead = inStream.read(buffer)) != -1) {
	            outStream.write(buffer, 0, bytesRead);
	        }
	    } finally {
	        if (inStream != null) { try {inStream.close();} catch (IOException e) { } }
	        if (outStream != null) { try {outStream.close();} catch (IOException e) { } }
	    }
	}	
	
	/**************************************************/
	public String CopyFileToExternalStorage(String sName,Activity oActivity) 
	{
		 // Copies the private file named sName into the external cache directory and returns the
		 // copy's absolute path. An existing copy is returned without copying again. If copyFile
		 // fails, the copy is deleted but its path is still returned. Any other exception shows an
		 // alert and returns "".
		 try { 
			
		    String cacheDirectoryPath =  Environment.getExternalStorageDirectory() + "/Android/data/com.WelteDex/cache/";
		    File cacheDir = new File(cacheDirectoryPath);
		    if(!cacheDir.exists())
		    {
		    	// mkdirs also creates any missing parent folders.
		    	cacheDir.mkdirs();
		    }
		    File picStore = new File(cacheDir.getAbsolutePath(), sName); 
		    if(!picStore.exists())
		    {
		    	try {
		    		picStore.createNewFile(); 
		    		} catch (IOException e) 
		    		{Log.e("IOException", "exception in createNewFile() method"); }
		    	
		    	// Reads from the same files directory that saveImageToLocal writes to.
		    	File picOriginal = new File("/data/data/com.WelteDex/files/" + sName); 
	
		    	try {
		    		copyFile(picOriginal, picStore); 
		    		} catch (IOException e) 
		    		{ e.printStackTrace(); picStore.delete(); }	
		    	
		    }

		    return picStore.getAbsolutePath();
		 }
		 catch(Exception ex)
		 {
		 	AlertDialog.Builder builder = new AlertDialog.Builder(oActivity);
		 	builder.setMessage(oActivity.getString(R.string.sdcard_error))
		 	       .setCancelable(false)
		 	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		 	           public void onClick(DialogInterface dialog, int id) {
		 	          
		 	           }
		 	       });
		 	AlertDialog alert = builder.create();
		 	alert.show();
		 }
		
		return "";
	}	
	
	/**************************************************/
	public String CopyPhotoToExternalStorage(String sName,String sLink) 
	{
		// Downloads sLink and writes it as a JPEG at quality 100 into the external cache under
		// sName, unless that file already exists. It returns the path, or "" when an exception
		// reaches the outer catch, for example when the download yields no bitmap.
		String sPath = "";
		
		try {
	    String cacheDirectoryPath =  Environment.getExternalStorageDirectory() + "/Android/data/com.WelteDex/cache/";
	    File cacheDir = new File(cacheDirectoryPath);
	    if(!cacheDir.exists())
	    {
	    	cacheDir.mkdirs();
	    }
	    File picStore = new File(cacheDir.getAbsolutePath(), sName); 
	    //create a file to write bitmap data
	    if(!picStore.exists())
	    {
	    	try {
	    		picStore.createNewFile(); 
	    		} catch (IOException e) 
	    		{Log.e("IOException", "exception in createNewFile() method"); }

			FileOutputStream fos = null; 
			try {
			fos = new FileOutputStream(picStore); 
			} catch (FileNotFoundException e1) 
			{Log.e("FileNotFoundException", "can't create FileOutputStream"); }  

			try {



				// Encodes the whole image in memory first, then writes all the bytes to the file
				// in one call.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				this.getImageFromURL(sLink).compress(Bitmap.CompressFormat.JPEG, 100, baos); 
				byte[] b = baos.toByteArray();
	      
				//write the bytes in file 
				fos.write(b); 
				// remember close de FileOutput 
				fos.close(); 
			} catch (IOException e) 
			{ e.printStackTrace(); } 

	    }
	    
	    // Built from the directory and name rather than picStore, and returned whether or not the
	    // file was just written.
	    sPath = cacheDir.getAbsolutePath() + "/" + sName;
	}
	catch(Exception ex)
	{
		
	}
	    return sPath;
	}		

	
	/**
	 * Shares an item with a subject and message. If the link parameter is empty or null, link to the app in the Market.
	 * @param context
	 * @param subject
	 * @param message
	 * @param link
	 */
	public static void shareItem(Context context, String subject, String message, String link) {
		// Delegates with an empty Twitter message.
		shareItem(context, subject, message, link, "");
	}

	/**
	 * Shares an item with a subject and message. If the link parameter is empty or null, link to the app in the Market.
	 * @param context
	 * @param subject
	 * @param message
	 * @param link
	 * @param twitterMessage
	 */
	public static void shareItem(Context context, String subject, String message, String link, String twitterMessage) {
		Log.i(TAG, "Sharing item with subject of " + subject + " and message of " + message + " and link of " + link + " and twitterMessage of " + twitterMessage);
		
		// A null or empty link is replaced by the store page of this app.
		String appLink = (link == null || link.length() < 1) ? linkToApp(context) : link;
		
		// The chooser gets the message, subject, link and Twitter text before showDialog displays
		// it.
		SocialShareChooser socialShareChooser = new SocialShareChooser(context);
		
		socialShareChooser.setMessage(message);
		socialShareChooser.setSubject(subject);
		socialShareChooser.setLink(appLink);
		socialShareChooser.setTwitterMessage(twitterMessage);
		
		socialShareChooser.showDialog();
	}
	
	/**
	 * Returns a link to the app in the Market.
	 * @param context
	 * @return Link to the Market page for the app.
	 */
	public static String linkToApp(Context context) {
		
		// Uses the running app's package name as the store id; one package name is mapped to a
		// different fixed id before the URL is built.
		String appPackage = context.getPackageName();
		
		if (appPackage.equals("com.swebapps")) {
			appPackage = "com.rovio.angrybirdsspace.ads";
		}
		
		String url = "https://play.google.com/store/apps/details?id=" + appPackage;
		
		return url;
	}
}
