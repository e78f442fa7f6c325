/*
 * Shows the shopping cart for the button id passed in the launching intent, lets the user change
 * item quantities, and sends the cart to a PayPal cart checkout inside WebViewActivity. onCreate
 * copies the extras into static fields and sums price times quantity over the cursor from
 * CursorAllRowsItemMarket into fTotalAmount. It then binds the same cursor to the list through
 * MyViewBinder. Each bound row reads its current quantity from the stored cart. The row's + and -
 * buttons write the new quantity with createRowMarket and adjust fTotalAmount and the total label,
 * keeping the count in the + button's tag. The options menu's PayPal item builds the checkout URL
 * from the cart rows and opens it.
 */
package com.WelteDex;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

// Lista resultante del CARRITO de compras
public class CartActivity extends ListActivity {
	
    public static swebappsDbHelper		Db					= null;
    /**
     * Found in onCreate only when the list is built; the binder and the quantity buttons all write
     * the total into it.
     */
    private TextView 					TotalAmount;
    public static String				app_id				= "";
    public static String				button_id			= "";
    public static String				type				= "";
    public static String				sColor				= "";
    public static String				sPhoto				= "";

    private SwebAppsUtility				oUtility;
    public static File oFiles;
    /**
     * Running cart total shared by every row's buttons, so a change on one row shows in the total
     * at once.
     */
    double fTotalAmount;
	NumberFormat numberFormat;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 	   
        setContentView(R.layout.cartlist);
 	   
 	   	Bundle extras = getIntent().getExtras();

    	// DecimalFormat.getInstance gives the default locale's format, so 12.5 shows as "12.50" or
    	// "12,50" depending on the device.
    	numberFormat = DecimalFormat.getInstance(); 
    	numberFormat.setMinimumFractionDigits(2);
    	numberFormat.setMaximumFractionDigits(2);

 	   	if (extras != null) { 		   
	            // Unlike the bookmark screen, a missing extra becomes empty here.
	            button_id   = extras.getString("id_button")==null?"":  extras.getString("id_button");
	            app_id      = extras.getString("app_id")==null?"":  extras.getString("app_id");
	            type        = extras.getString("type")==null?"":  extras.getString("type");
	            sColor		= extras.getString("color")==null?"":  extras.getString("color");
	            sPhoto	  	= extras.getString("photo")==null?"":  extras.getString("photo");
	        
        	    oFiles = getFilesDir();
        	    
        	    this.setTitle(getString(R.string.cart));

        	    RelativeLayout tlyl = (RelativeLayout) findViewById(R.id.RootLayout);
        	    if (!sColor.equals("")) tlyl.setBackgroundColor(Color.parseColor("#" + sColor));
        		if (!sPhoto.equals("")) {
        		   	String fpath = "/data/data/com.WelteDex/files/background";
        		   	Drawable d = Drawable.createFromPath(fpath);
        		   	tlyl.setBackgroundDrawable(d);	
        		} 
                    
	            this.oUtility = new SwebAppsUtility();	        	
	            if (button_id != "") {

	            	TotalAmount = (TextView) findViewById(R.id.textAmount);
	            	Db = new swebappsDbHelper();
	            	Db.OpenDataBase();
	            	
	            	fTotalAmount=0;
	            	// Column 12 is the quantity and column 11 the unit price: rows of 2 x 3.50 and
	            	// 1 x 10.00 give a total of 17.00.
	            	Cursor cursor = Db.CursorAllRowsItemMarket(button_id);
	            	// The total is summed once here; the + and - buttons keep it up to date.
	            	while (cursor.moveToNext())
	            		fTotalAmount = fTotalAmount + (cursor.getInt(12) * cursor.getFloat(11));

	                int[] displayViews = new int[] { R.id.caritem };
	                // Only "total" is mapped, to R.id.caritem, so setViewValue runs once per row
	                // and draws the whole row.
	                String[] displayFields = new String[] { "total" };
	                SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(this, R.layout.cartitem, cursor, displayFields, displayViews);
	                cursorAdapter.setViewBinder(new MyViewBinder());            
	                setListAdapter(cursorAdapter);
	                
	            	Db.CloseDatabase();
	            	
	               
	            }

	            getListView().setTextFilterEnabled(true);
	            // The cache color hint matches the background so the list keeps that color while
	            // scrolling.
	            if (!sColor.equals("")) getListView().setCacheColorHint(Color.parseColor("#" + sColor));		
	            
	            
 	   		}
       }

		//Funcion que permite agregar el articulo al pedido.
		private class MyViewBinder implements SimpleCursorAdapter.ViewBinder {

    		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
    			TextView txtPrice;
    			final float precio;
    			TextView txtTitulo;
    			ToggleButton priceAdd;
    			ToggleButton priceSubtrac;
    			final String itemid;
    			
    			// The price comes from column 11 and the item id from column 5, both final for use
    			// in the click listeners.
    			precio = cursor.getFloat(11);
    			itemid	= cursor.getString(5);
    			// The quantity is read from the stored cart, since the cursor keeps the quantities
    			// the screen opened with.
    			swebappsDbHelper DbCart = new swebappsDbHelper();
    			DbCart.OpenDataBase();
    			// The stored quantity must parse as an int, because it seeds the + button's tag,
    			// which both buttons parse on every click.
    			final String sQuantity = DbCart.fetchRowMarket("itemid", itemid).total;
    			DbCart.CloseDatabase();
    			
    			txtPrice = (TextView) view.findViewById(R.id.textDescription);
    			priceAdd = (ToggleButton) view.findViewById(R.id.add);
    			priceSubtrac = (ToggleButton) view.findViewById(R.id.subtract);
     			
    			// The null checks let a row layout without the quantity buttons skip their wiring.
    			if(priceSubtrac!= null) {
    				priceSubtrac.setVisibility(android.view.View.VISIBLE);
        			
        			priceSubtrac.setText("");
        			priceSubtrac.setTextOn("");
        			priceSubtrac.setTextOff("");

        			priceSubtrac.setOnClickListener(new View.OnClickListener(){
        		          public void onClick(View view) {
        		        	  // The - button reads the count from the + button's tag, so both
        		        	  // buttons share one counter per row.
        		        	  int totalSelec =Integer.parseInt(priceAdd.getTag().toString());
        		        	  // At zero nothing is written and nothing changes; otherwise the
        		        	  // lowered count is stored as a string through createRowMarket.
        		        	  if (totalSelec >0) {        		        		 
        		        	   swebappsDbHelper Db = new swebappsDbHelper();
	  		        		   Db.OpenDataBase();
	  		  	               totalSelec--;
	  		  	               Db.createRowMarket(Integer.parseInt(button_id), itemid,String.valueOf(totalSelec));
	  		  	               Db.close();  										
        						  
        		        		   //Obtiene el Total
        		        		   // The shown total is kept as a number, so no locale's separators
        		        		   // are parsed back.
        		        		   double fAmount = fTotalAmount;
       		        		       // Removing one unit lowers the total by one unit price, so
       		        		       // 17.00 with a price of 3.50 becomes 13.50.
       		        		       fAmount = fAmount - precio;
       		        		       fTotalAmount = fAmount;
        		        		       					   
        		        		   TotalAmount.setText(getString(R.string.currency) + numberFormat.format(fAmount));
 	                               								   
        		        		   // The row label becomes, for example, "1 x " plus the currency
        		        		   // and "3.50".
        		        		   txtPrice.setText(String.valueOf(totalSelec) + " x " + getString(R.string.currency) + numberFormat.format(precio));
                                   
        		        		   // The tag is updated so the next + or - starts from the new
        		        		   // count.
        		        		   priceAdd.setTag(String.valueOf(totalSelec));

        		        	  }
        		        	 
        		          }
        		        });
    			}
    			
    			
    			if (priceAdd!=null) {
    				priceAdd.setVisibility(android.view.View.VISIBLE);
    				
    				priceAdd.setText("");
    				priceAdd.setTextOn("");
    				priceAdd.setTextOff("");
    				// The tag starts from the stored quantity, not from the cursor's column 12.
    				priceAdd.setTag(sQuantity);

    				priceAdd.setOnClickListener(new View.OnClickListener(){
    					public void onClick(View view) {
    						int totalSelec =Integer.parseInt(priceAdd.getTag().toString());
    						swebappsDbHelper Db = new swebappsDbHelper();
    						Db.OpenDataBase();
    						// There is no upper limit on the count.
    						totalSelec ++;
    						Db.createRowMarket(Integer.parseInt(button_id), itemid,String.valueOf(totalSelec));
    						Db.close();

    						//Obtiene el Total
    						double fAmount = fTotalAmount;

    						// Adding one unit raises the total by one unit price, so 13.50 with a
    						// price of 3.50 becomes 17.00.
    						fAmount = fAmount + precio;
    						fTotalAmount = fAmount;
    						TotalAmount.setText(getString(R.string.currency) + numberFormat.format(fAmount));

    						txtPrice.setText(String.valueOf(totalSelec) + " x " + getString(R.string.currency) + numberFormat.format(precio));

    						priceAdd.setTag(String.valueOf(totalSelec));
    					}
    				});
    			}
    			
    			txtTitulo = (TextView) view.findViewById(R.id.textTitle);
    			txtTitulo.setText(cursor.getString(2));
    			
    			txtPrice.setText(sQuantity + " x " + getString(R.string.currency) + numberFormat.format(precio));
    			
    			// The total label is rewritten on every bind with the current running total, so
    			// rebinding rows never resets it.
    			TotalAmount.setText(getString(R.string.currency) + numberFormat.format(fTotalAmount));
    			
    			  ImageView typeControl =  (ImageView)view.findViewById(R.id.imagebutton);
	        	   if(typeControl!= null) {
	        		   String src=cursor.getString(8);
			    	   // The image is cached the same way as on the bookmark screen, but here
			    	   // tapping it does nothing.
			    	   if (!src.equals("")) {
	          		   String[] pathUrl = src.split("/");
	  				   String sNombre = "img_" + pathUrl[pathUrl.length-1] + ".png";

	  				   File filefoto = new File("/data/data/com.WelteDex/files/" + sNombre);
	  				   if (!filefoto.exists() || filefoto.length()==0) {
	  					   oUtility.saveImageToLocal(src, sNombre, getApplicationContext());	
	  				   }
	  				   String fpath = "/data/data/com.WelteDex/files/" + sNombre;
	  				   Drawable d = Drawable.createFromPath(fpath);
			           typeControl.setImageDrawable(d);	
			    	   } else {
			    		   //La linea queda vacia
			    		   typeControl.setVisibility(android.view.View.GONE);
			    	   }
	        	   }

           return true;
    		}

    		
        }
	   
	    @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater oMenu = getMenuInflater();
			oMenu.inflate(R.menu.menu_car, menu);
			return true;
		}

	   @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean resultado=true;
	        // Only the PayPal item is handled here; any other item goes to the superclass.
	        switch (item.getItemId()) {
	        case R.id.item_paypal:
	        	 PayPaypal();
	        	 break;
	        	 
	        default:
	            resultado = super.onOptionsItemSelected(item);
	        }

	        return resultado;
	    }
	    
	    private void PayPaypal() {
	    	String url = "https://www.paypal.com/cgi-bin/webscr";
	    	String spayPalEmail="";

	    	// cmd=_cart with upload=1 asks PayPal for a cart checkout with numbered item_name_N
	    	// and amount_N pairs.
	    	url = url + "?cmd=_cart";
            url = url + "&upload=1";

            swebappsDbHelper Db = new swebappsDbHelper();
	    	Db.OpenDataBase();
        	Cursor cursor = Db.CursorAllRowsItemMarket(button_id);


        	// i numbers the items from 1, and each unit of quantity adds its own item at the unit
        	// price: rows A with quantity 2 and B with quantity 1 give items 1 and 2 for A and
        	// item 3 for B.
        	int i =1;
	           while (cursor.moveToNext())
	           {
	        	   // Column 10 of the first row sets the business email; once it is non-empty,
	        	   // later rows do not replace it.
	        	   if (spayPalEmail.equals(""))	
	        		   spayPalEmail = cursor.getString(10);

	        	   int iCantidad = cursor.getInt(12);
	        	   for ( int j=0; j<iCantidad; j++) {
	        	   
	        	   // The name is URL-encoded, like the email below. The amount is the float's default
	        	   // string form, e.g. 12.5f becomes "12.5".
	        	   url= url + "&item_name_" + String.valueOf(i) + "=" + Uri.encode(cursor.getString(2)) + "&amount_" + String.valueOf(i) + "=" + cursor.getFloat(11);
	        	   i++;
	        	   }
	           }
	           
	           // Passing "@" as an allowed character keeps the @ in the email unescaped while the
	           // rest is URL-encoded.
	           url = url + "&business=" + Uri.encode(spayPalEmail, "@");
	           
	           cursor.close();
	           Db.CloseDatabase();
	           
	           // The checkout URL reaches WebViewActivity under the "link" key, with the cart's
	           // title as the button name.
	           Intent intent = new Intent(CartActivity.this, WebViewActivity.class);
	           Bundle bundle = new Bundle();

	           bundle.putString("id_button", button_id);
	           bundle.putString("app_id"   , app_id);
	           bundle.putString("type", type);
	           bundle.putString("link", url);
	           bundle.putString("button_name", getString(R.string.cart));
	           
	           intent.putExtras(bundle);
	           startActivity(intent);
	     	    
	    	
	    	
	    }
	    
	   
}
