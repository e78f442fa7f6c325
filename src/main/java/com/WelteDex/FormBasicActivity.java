/*
 * Shows a fixed contact form (name, email, phone, message) for one button and posts the filled
 * values to a remote form-sending script. onCreate takes the button id and styling from the
 * intent, then looks up the stored contact row for that button. That row's address1 value becomes
 * the subject and its email value becomes the recipient. The send menu item validates the input,
 * asks for confirmation and posts on confirmation. The reset item, and the OK button of the result
 * dialog, clear the four edit fields.
 */
package com.WelteDex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Map;

public class FormBasicActivity extends Activity {
	
	public static swebappsDbHelper Db = null;
	public static String button_id = "";
	public static String app_id = "";
	public static String button_name = "";
	public static String type = "";
	public static String sColor = "";
	public static String sPhoto = "";
	EditText editName;
	EditText editEmail;
	EditText editPhone;
	EditText editMessage;
	TextView oSubject;
	String sSubject;
	String sSendEmail;
	SwebAppsUtility oUtility;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basicform);
	
        final Bundle extras = getIntent().getExtras(); 
        if (extras != null) { 
        	// Missing ids fall back to placeholder text instead of null, so the database lookup
        	// below still gets a non-null key.
        	button_id = extras.getString("id_button") != null ? extras.getString("id_button") : "nothing passed in";
  		    app_id = extras.getString("app_id") != null ? extras.getString("app_id") : "nothing passed in";
            button_name = extras.getString("button_name")!=null?extras.getString("button_name"):"";	    
            type = extras.getString("type")!=null?extras.getString("type"):"";
            sColor = extras.getString("color")!=null?extras.getString("color"):"";
            sPhoto = extras.getString("photo")!=null?extras.getString("photo"):"";
            this.setTitle(button_name); 
            
            RelativeLayout tlyl = (RelativeLayout) findViewById(R.id.RootLayout);
            // Color.parseColor throws on a value that is not a valid color, so the color extra
            // must be hex digits without the leading hash, which is added here.
            if (!sColor.equals(""))
        		tlyl.setBackgroundColor(Color.parseColor("#" + sColor));
        	// Any non-empty photo extra only acts as a flag. The image always comes from the fixed
        	// background file in the app's files folder and replaces the color set above.
        	if (!sPhoto.equals("")){
        		Drawable d = Drawable.createFromPath("/data/data/com.WelteDex/files/background");
        		tlyl.setBackgroundDrawable(d);
        	}
            
            oUtility = new SwebAppsUtility();
            
            final swebappsDbHelper Db = new swebappsDbHelper();
            Db.OpenDataBase();
    		// When the data came from XML, FormButton fills address1 from the second child of each
    		// item element, and this form then uses that value as its subject.
    		final swebappsDbHelper.RowContact oRow = Db.fetchRowContact("id_button",button_id);		
    		sSubject = oRow.address1;
    		sSendEmail = oRow.email;
    		// The lookup happens once here; sSubject and sSendEmail keep these values for every
    		// send from this screen.
    		Db.CloseDatabase();
            
            TextView oSubject = (TextView)findViewById(R.id.textsubject);
    		oSubject.setText(oSubject.getText().toString() + " " + sSubject);
         
            // The edit fields are bound only inside the extras branch, so sendemail and reset rely
            // on the activity having been started with extras.
            editName = (EditText)findViewById(R.id.editname);
            editEmail = (EditText)findViewById(R.id.editemail);
            editPhone = (EditText)findViewById(R.id.editphone);
            editMessage = (EditText)findViewById(R.id.editmessage);

        }
    }
	
	private void sendemail() {

		final String sName, sEmail, sPhone, sMessage;
		sName = editName.getText().toString();
		sEmail = editEmail.getText().toString();
		sPhone = editPhone.getText().toString();
		sMessage = editMessage.getText().toString();
		
		// Name and email are required; phone and message may stay empty. The OK button of this
		// dialog does nothing beyond closing it.
		if (sName.equals("") || sEmail.equals(""))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(getString(R.string.form_withourdata))
	    		.setCancelable(false)
	    		.setPositiveButton(getString(R.string.ok) , new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, final int id) {
	    				}
	    			});    	
		    	AlertDialog alert = builder.create();
		    	alert.show();  
		}
		else
		{
			if (oUtility.checkString(sEmail,"[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}") == true){
				// The confirmation text names the recipient taken from the stored contact row.
				String textAsk = String.format(getString(R.string.form_ask), sSendEmail);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage(textAsk)
		    		.setCancelable(true)
		    		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, final int id) {
		    				dialog.cancel();
	    				}
		    		})
		    		.setPositiveButton(getString(R.string.form_ask_button) , new DialogInterface.OnClickListener() { 
				    			// Runs on the UI thread, so the post blocks the screen until the
				    			// server answers or fails.
				    			public void onClick(DialogInterface dialog, final int id) {
				    				String sresult = "";
				    				Map<String, String> pParam = new HashMap<String, String>();
				            		pParam.put("name", sName);
				            		pParam.put("from", sEmail);
				            		pParam.put("phone", sPhone);
				            		pParam.put("message", sMessage);
				            		pParam.put("subject", sSubject);
				            		pParam.put("to", sSendEmail);
				            		// Any exception leaves sresult empty, which the check below
				            		// reports as a send error.
				            		try {
				    					sresult = oUtility.postForm("http://www.formsender.example/phpFiles/sendform.php", null, pParam);
				    				} catch (MalformedURLException e) {
				    				} catch (ProtocolException e) {
				    				} catch (IOException e) {
				    				}
				        			
				        			// Success only means the server returned some non-empty text;
				        			// its content is not inspected.
				        			if (sresult.equals(""))
				        				sresult = getString(R.string.form_send_error);
				        			else
				        				sresult = getString(R.string.form_send_ok);
				        			
				    				AlertDialog.Builder builder = new AlertDialog.Builder(FormBasicActivity.this);
				    		    	builder.setMessage(sresult)
				    		    		.setCancelable(false)
				    		    		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				    		    			public void onClick(DialogInterface dialog, final int id) {
				    		    				// Clearing happens after both success and error,
				    		    				// once the user confirms the result.
				    		    				reset();
			    		    				}
				    		    			});    	
				    		    	AlertDialog alert = builder.create();
				    		    	alert.show();  
			    		}
		    		});    	
			    	AlertDialog alert = builder.create();
			    	alert.show();  
		
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage(getString(R.string.email_incorrect_format))
		    		.setCancelable(false)
		    		.setPositiveButton(getString(R.string.ok) , new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, final int id) {
	    				}
	    			});    	
		    	AlertDialog alert = builder.create();
		    	alert.show();  
			}
	    }
		
	}
	
	/********* MENU ********/	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater= getMenuInflater();
        inflater.inflate(R.menu.menu_form, menu);
        return true;
    }
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean retValue;
	 
	        switch(item.getItemId()) {
	        case R.id.item_reset:reset();
	            retValue =  true;
	            break;
	        case R.id.item_send:sendemail();
	        	retValue =  true;
	        	break;
	        default:retValue = super.onOptionsItemSelected(item);
	            break;
	        }
	 
	        return retValue;
	    }
	 
	/**
	 * Clears only the four inputs; the subject and recipient loaded in onCreate stay.
	 */
	private void reset() {
		editName.setText("");
		editEmail.setText("");
		editPhone.setText("");
		editMessage.setText("");
	}
}
