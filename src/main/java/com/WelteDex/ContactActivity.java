/*
 * Shows one contact record for a button, loading it from swebappsDbHelper by the id_button extra
 * and filling three address labels and four action buttons. Each button is wired to a call, an
 * email, a map screen or an hours screen only when the row has the data it needs; otherwise it is
 * hidden. The map and hours buttons pass row values on to MapviewActivity and MessageActivity in a
 * Bundle. The options menu's contact item runs addContact, which copies the name, phone and email
 * into the device contacts in one batch.
 */
package com.WelteDex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ContactActivity extends Activity {

	private String button_name;
	private String id_button;
	/**
	 * Hex color digits without the leading '#', e.g. "336699" becomes "#336699". As a static field
	 * it is shared by every instance and keeps the last value any launch stored.
	 */
	public static String sColor = "";
	/**
	 * Only tested for being non-empty; the image itself is always read from one fixed file path.
	 */
	public static String sPhoto = "";
	private String sEmail;
	private String sPhone;
	private TextView Address1, Address2, Address3;

	private ImageButton btnPhone, btnEmail, btnLocation, btnHours;

	private String sMessage;
	private String lat;
	private String lng;
	/**
	 * Address lines joined by a space; used as the display name in addContact.
	 */
	private String sName;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		Bundle extras = getIntent().getExtras();
		// Without extras, button_name and id_button stay null and the static sColor and sPhoto
		// keep whatever an earlier launch stored.
		if (extras != null) {
			button_name = (extras.getString("button_name") != null) ? extras
					.getString("button_name") : "";
			id_button = (extras.getString("id_button") != null) ? extras
					.getString("id_button") : "";
			sColor = (extras.getString("color") != null) ? extras
					.getString("color") : "";

			sPhoto = (extras.getString("photo") != null) ? extras
					.getString("photo") : "";

		}
		setTitle(button_name);
	
		RelativeLayout tlyl = (RelativeLayout) findViewById(R.id.RootLayout);
		if (!sColor.equals("")) {
			tlyl.setBackgroundColor(Color.parseColor("#" + sColor));
		}
		// Applied after the color, so when both are set the image replaces the plain color
		// background.
		if (!sPhoto.equals("")) {

			Drawable d;
			d = Drawable.createFromPath("/data/data/com.WelteDex/files/background");
			tlyl.setBackgroundDrawable(d);
		}

		// The row is fetched and the database closed before any view is filled; later steps read
		// only the in-memory row.
		swebappsDbHelper Db = new swebappsDbHelper();
		Db.OpenDataBase();
		swebappsDbHelper.RowContact row = Db.fetchRowContact("id_button",
				id_button);
		Db.CloseDatabase();

		Address1 = (TextView) findViewById(R.id.textAddress1);
		// For example address1 "12 Main St" and address2 "Suite 4" show as "12 Main St Suite 4".
		Address1.setText(row.address1 + " " + row.address2);

		Address2 = (TextView) findViewById(R.id.textAddress2);
		Address2.setText(row.city + " " + row.state + " " + row.postal_code);

		Address3 = (TextView) findViewById(R.id.textAddress3);

		// The third address label is always cleared.
		Address3.setText("");

		btnPhone = (ImageButton) findViewById(R.id.btnCall);
		btnEmail = (ImageButton) findViewById(R.id.btnEmail);
		btnLocation = (ImageButton) findViewById(R.id.btnLocate);
		btnHours = (ImageButton) findViewById(R.id.btnHours);

		sPhone = row.phone;
		// Same text as the first address label, kept for addContact.
		sName = row.address1 + " " + row.address2;
		sEmail = row.email;

		// The call button needs both a number and the telephony feature, so a device without
		// telephony hides it even when a phone number exists.
		if (!sPhone.equals("")
				&& getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_TELEPHONY)) {

			btnPhone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						// ACTION_CALL with a "tel:" URI places the call directly rather than
						// opening the dialer; if no activity can handle it, the tap does nothing.
						callIntent.setData(Uri.parse("tel:" + sPhone));
						startActivity(callIntent);
					} catch (ActivityNotFoundException ex) {
					}
				}
			});
		} else {
			btnPhone.setVisibility(View.GONE);
		}

		if (sEmail.equals("")) {
			btnEmail.setVisibility(View.GONE);
		} else {
			btnEmail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// EXTRA_EMAIL expects an array of recipients, here holding the single stored
					// address.
					String aEmailList[] = { sEmail };
					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							aEmailList);
					emailIntent
							.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
					// The chooser lets the user pick which app sends the message, titled with the
					// shared_item string.
					startActivity(Intent.createChooser(emailIntent,
							getString(R.string.shared_item)));
				}
			});
		}

		lat = row.lat;
		lng = row.lng;

		// The map button is hidden when lat or lng is empty, as the map needs both.
		if (lat.equals("") || lng.equals("")) {
			btnLocation.setVisibility(View.GONE);
		} else {
			btnLocation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent intent = new Intent(ContactActivity.this,
							MapviewActivity.class);
					Bundle bundle = new Bundle();

					bundle.putString("button_name", button_name);
					bundle.putString("lat", lat);
					bundle.putString("lng", lng);
					// The map screen gets the address as the two label texts joined by a space,
					// not the raw row fields.
					bundle.putString("address", Address1.getText() + " "
							+ Address2.getText());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
		// The row's comments field is what the hours button shows.
		sMessage = row.comments;

		if (sMessage.equals("")) {
			btnHours.setVisibility(View.GONE);
		} else {

			btnHours.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent intent = new Intent(ContactActivity.this,
							MessageActivity.class);
					Bundle bundle = new Bundle();

					// The hours screen is titled with the hoursoperation string, not the button's
					// name.
					bundle.putString("button_name",
							getString(R.string.hoursoperation));
					bundle.putString("message", sMessage);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}

	}

	/**
	 * Builds four inserts applied as one batch. The first creates the raw contact with a null
	 * account; the other three use withValueBackReference(..., 0) to take the id produced by that
	 * first insert, so it must stay at index 0.
	 */
	private void addContact() {
		ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();
		op_list.add(ContentProviderOperation
				.newInsert(
						ContactsContract.RawContacts.CONTENT_URI)
				.withValue(
						ContactsContract.RawContacts.ACCOUNT_TYPE,
						null)
				.withValue(
						ContactsContract.RawContacts.ACCOUNT_NAME,
						null).build());
		op_list.add(ContentProviderOperation
				.newInsert(
						ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						0)
				.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
						sName).build());
		op_list.add(ContentProviderOperation
				.newInsert(
						ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						0)
				.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						sPhone)
				.withValue(
						ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
				.withValue(
						ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
				.build());

		op_list.add(ContentProviderOperation
				.newInsert(
						ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						0)
				.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
				.withValue(
						ContactsContract.CommonDataKinds.Email.ADDRESS,
						sEmail)
				.withValue(
						ContactsContract.CommonDataKinds.Email.TYPE,
						ContactsContract.CommonDataKinds.Email.TYPE_WORK)
				.build());

		// On success the dialog's OK only dismisses it; on any exception from the batch, OK on the
		// error dialog also finishes this activity.
		try {

			getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, op_list);
			AlertDialog ad = new AlertDialog.Builder(ContactActivity.this)
					.create();
			ad.setTitle(getString(R.string.addcontact));
			ad.setMessage(getString(R.string.save_contact));
			ad.setButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			ad.show();

		} catch (Exception e) {

			AlertDialog ad = new AlertDialog.Builder(ContactActivity.this)
					.create();
			ad.setTitle(getString(R.string.addcontact));
			ad.setMessage(getString(R.string.error_contact));
			ad.setButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							finish();
						}
					});
			ad.show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_contact, menu);
		return true;
	}

	/**
	 * Only item_contact is handled here; any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		boolean regv = false;

		switch (aItem.getItemId()) {

		case R.id.item_contact:

			addContact();
			regv = true;
			break;
		default:

			regv = super.onOptionsItemSelected(aItem);
		}

		return regv;
	}

}
