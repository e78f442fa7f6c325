/*
 * Builds a questionnaire form at run time from the question rows stored for a button, then posts
 * the answers as one text message to a remote form-sending script. onCreate reads the extras and
 * starts a background thread that loads the rows while a progress dialog shows. When loading ends,
 * returnRes closes the dialog, and SetLayoutAsk turns each row into a label followed by a date
 * picker, a yes/no choice or a text field. sendemail and reset then walk the direct children of ll
 * in that order, so the layout built there is exactly what they read and clear.
 */
package com.WelteDex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormCustomActivity extends Activity {
	
	public static swebappsDbHelper Db = null;
	public static String button_id = "";
	public static String app_id = "";
	public static String button_name = "";
	public static String type = "";
	public static String sColor = "";
	public static String sPhoto = "";
	
	private ProgressDialog m_ProgressDialog = null;
	// loads the questions from the database on a background thread
	private Runnable oLoading;
	/**
	 * Stays null if loading fails, in which case the form is built with no questions.
	 */
	private List<swebappsDbHelper.RowItem> oAsks;
	
	// runs on the UI thread after loading to close the progress dialog and build the layout
	private Runnable returnRes = new Runnable() {
		public void run() {
		    m_ProgressDialog.dismiss();
			SetLayoutAsk();
		}
	}; 
	
	/**
	 * Direct children alternate between a label and its input; sendemail and reset look only at
	 * these children, not deeper.
	 */
	private LinearLayout ll;
	/**
	 * Subject and recipient come from the first row with a non-empty subject, found while the
	 * layout is built.
	 */
	private String sSubject = "";
	private String sEmail = "";
	private SwebAppsUtility oUtility;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {  
        	Bundle extras = getIntent().getExtras(); 
            if (extras != null) { 
            	button_id = extras.getString("id_button") != null ? extras.getString("id_button") : "nothing passed in";
      		    app_id = extras.getString("app_id") != null ? extras.getString("app_id") : "nothing passed in";
                button_name = extras.getString("button_name")!=null?extras.getString("button_name"):"";	    
                type = extras.getString("type")!=null?extras.getString("type"):"";
                sColor = extras.getString("color")!=null?extras.getString("color"):"";
                sPhoto = extras.getString("photo")!=null?extras.getString("photo"):"";
                this.setTitle(button_name);
                oUtility = new SwebAppsUtility();
                
                oLoading = new Runnable() {
            		public void run() {
            			OpenActivity();  
            		}
            	};
            	// The content view is set only later, in SetLayoutAsk, so until loading finishes
            	// only the progress dialog is on screen.
            	Thread thread =  new Thread(null, oLoading, "MagentoBackground");
            	thread.start();
		  			
		    	m_ProgressDialog = ProgressDialog.show(FormCustomActivity.this, getString(R.string.pleasewait), getString(R.string.retrievingdata), true);
            }
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
    }
	
	protected void OpenActivity(){		
		try {	
			// Runs on the background thread and only reads the database; no views are touched
			// here.
			Db = new swebappsDbHelper();    
			Db.OpenDataBase();
			oAsks = Db.fetchAllRowsItem(button_id);
    		Db.CloseDatabase();	
        }  
        catch(Exception e) {
        	e.printStackTrace();
        }
        finally {
        	// Posted from finally so the progress dialog is always dismissed and the layout built,
        	// even when the database read throws.
        	runOnUiThread(returnRes);
        }
	}
	
	private void SetLayoutAsk()
	{
		LinearLayout llGenerico = new LinearLayout(this);
		
		if (!sColor.equals(""))
    		llGenerico.setBackgroundColor(Color.parseColor("#" + sColor));
    	if (!sPhoto.equals("")){
    		Drawable d = Drawable.createFromPath("/data/data/com.WelteDex/files/background");
    		llGenerico.setBackgroundDrawable(d);
    	}
		
		llGenerico.setOrientation(LinearLayout.VERTICAL);
		// The ScrollView lets long forms scroll; ll inside it holds the labels and inputs.
		ScrollView sv = new ScrollView(this);
		llGenerico.addView(sv);
        ll = new LinearLayout(this);
        ll.setBackgroundResource(R.drawable.transparencybckg);
        ll.setOrientation(LinearLayout.VERTICAL);
        sv.addView(ll);
        if (oAsks != null) {
			for(int i=0;i<oAsks.size();i++){
				// The subject is taken only while still empty. For example, with subjects "" and
				// "Survey" in the first two rows, the second row sets both the subject and the
				// recipient email.
				if (sSubject.equals(""))
				{
					sSubject = oAsks.get(i).subject;
					sEmail = oAsks.get(i).email;
				}
				
				TextView tv = new TextView(this);
				tv.setTextColor(Color.BLACK);
				tv.setText(oAsks.get(i).title);
				LinearLayout.LayoutParams omargin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				omargin.leftMargin = 10;
				omargin.topMargin = 10;
				omargin.bottomMargin = 10;
				tv.setLayoutParams(omargin);
				ll.addView(tv);
				
				// The description column selects the input: "2" gives a date picker, "1" a yes/no
				// radio pair, and anything else a text field.
				if (oAsks.get(i).description.equals("2"))
				{
					DatePicker dt = new DatePicker(this);
					ll.addView(dt);
				}
				else if (oAsks.get(i).description.equals("1"))
				{
					RadioGroup rG = new RadioGroup(this);
					rG.setOrientation(RadioGroup.HORIZONTAL);
					RadioButton cb = new RadioButton(this);
					cb.setText(getString(R.string.yes));
					cb.setTextColor(Color.BLACK);
					RadioButton cb2 = new RadioButton(this);
					cb2.setText(getString(R.string.no));
					cb2.setTextColor(Color.BLACK);
					rG.addView(cb);
					rG.addView(cb2);
					ll.addView(rG);
				}
				else
				{
					EditText et = new EditText(this);
					et.setText("");
					ll.addView(et);
				}
	        }
		}
		
        setContentView(llGenerico);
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
	
	private void sendemail(){
		Map<String, String> pParam = new HashMap<String, String>();
		String sMessage = "";
		for(int i=0;i<ll.getChildCount();i++)
		{
			// EditText extends TextView, so it has to be tested first; otherwise an answer would
			// be sent as a new label line.
			if (ll.getChildAt(i) instanceof EditText)
			{
				// Labels start a new line and answers are appended after a colon, so a label Name
				// with the answer Ann adds "\r\nName: Ann".
				sMessage += ": " + ((EditText)ll.getChildAt(i)).getText().toString();
			}
			else if (ll.getChildAt(i) instanceof TextView)
			{
				sMessage += "\r\n" + ((TextView)ll.getChildAt(i)).getText().toString();
			}
			else if (ll.getChildAt(i) instanceof DatePicker)
			{
				NumberFormat numberFormat = DecimalFormat.getInstance();
			    // Pads month and day to two digits, so month index 2 and day 5 give 03-05. The
			    // year uses String.valueOf, which keeps it free of locale grouping separators.
			    numberFormat.setMinimumIntegerDigits(2);				
				
				// DatePicker months are zero-based
				sMessage += ": " + numberFormat.format(((DatePicker)ll.getChildAt(i)).getMonth() + 1) + "-" + numberFormat.format(((DatePicker)ll.getChildAt(i)).getDayOfMonth()) + "-" + String.valueOf(((DatePicker)ll.getChildAt(i)).getYear());
			}
			else if (ll.getChildAt(i) instanceof RadioGroup)
			{
				RadioGroup oRg = (RadioGroup)ll.getChildAt(i);
				RadioButton oRb = (RadioButton)oRg.getChildAt(0);
				// When neither button is checked, nothing is appended, leaving only the label line
				// for that question.
				if (oRb.isChecked())
					sMessage += ": " + getString(R.string.yes);
				else
				{
					RadioButton oRb1 = (RadioButton)oRg.getChildAt(1);
					if (oRb1.isChecked())
						sMessage += ": " + getString(R.string.no);	
				}
			}
		}
		
		pParam.put("message", sMessage);
		pParam.put("subject", sSubject);
		pParam.put("to", sEmail);
		String sresult = "";
		try {
			// Runs on the UI thread from the menu handler, so the screen waits for the server. Any
			// exception leaves sresult empty and is reported as a send error; any non-empty reply
			// counts as sent.
			sresult = oUtility.postForm("http://www.formsender.example/phpFiles/sendform2.php", null, pParam);
		} catch (MalformedURLException e) {
		} catch (ProtocolException e) {
		} catch (IOException e) {
		}
		
		if (sresult.equals(""))
			sresult = getString(R.string.form_send_error);
		else
			sresult = getString(R.string.form_send_ok);
			
		AlertDialog.Builder builder = new AlertDialog.Builder(FormCustomActivity.this);
    	builder.setMessage(sresult)
    		.setCancelable(false)
    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, final int id) {
    				// The form is cleared after the result is acknowledged, whether the send
    				// succeeded or not.
    				reset();
				}
			});    	
    	AlertDialog alert = builder.create();
    	alert.show();  
	}
	
	 private void reset() {
		 // Labels stay as they are, because plain TextView children match none of the branches
		 // below.
		 for(int i=0;i<ll.getChildCount();i++)
			{
				if (ll.getChildAt(i) instanceof EditText)
				{
					((EditText)ll.getChildAt(i)).setText("");
				}
				else if (ll.getChildAt(i) instanceof DatePicker)
				{
					DatePicker odt = (DatePicker)ll.getChildAt(i);
					Calendar oday = Calendar.getInstance();		 
					// Resets the picker to the current day; passing null sets no change listener.
					odt.init(oday.get(Calendar.YEAR), oday.get(Calendar.MONTH), oday.get(Calendar.DAY_OF_MONTH), null);
				}
				else if (ll.getChildAt(i) instanceof RadioGroup)
				{
					RadioGroup oRg = (RadioGroup)ll.getChildAt(i);
					oRg.clearCheck();
				}				
			}
	 }

}
