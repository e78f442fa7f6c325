/*
 * Runs a tip calculator. The bill amount, tip percent and number of people come from three fields,
 * and the tip, the per-person share of the bill plus tip, and the per-person tip are shown in
 * three text views. calcTip recomputes all three results on every hardware key event in any field,
 * and again after each preset button writes its percent. The activity also acts as the amount
 * field's TextWatcher, which trims extra decimal places as the user types. The background color
 * and photo flags arrive in the launching intent's extras.
 */
package com.WelteDex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class TipCalculatorActivity extends Activity implements TextWatcher {

	/**
	 * Static, so the last values read from extras are shared by every instance of this screen.
	 */
	public static String sColor = "";
	public static String sPhoto = "";

	private TextView txtTotal;
	private TextView txtTipTotal;
	private TextView txtTipPerson;
	private EditText editAmount;
	private EditText editPercent;
	private EditText editPerson;
	private ImageButton btn20, btn15, btn10;
	/**
	 * Stays null when the intent has no extras; that null is then passed to setTitle.
	 */
	private String button_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tipcalculator);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			button_name = (extras.getString("button_name") != null ? extras
					.getString("button_name") : "");

			// Color.parseColor needs six or eight hex digits after the '#' that is prepended
			// below, and it throws on anything else.
			sColor = (extras.getString("color") != null ? extras
					.getString("color") : "");

			sPhoto = (extras.getString("photo") != null ? extras
					.getString("photo") : "");

		}

		setTitle(button_name);

		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.RootLayout);

		if (!sColor.equals("")) {
			rootLayout.setBackgroundColor(Color.parseColor("#" + sColor));
		}
		// The photo is applied after the color, so it replaces the color background when both are
		// set. The extra's content only switches this on; the image always comes from the same
		// fixed file path.
		if (!sPhoto.equals("")) {
			Drawable drawable = Drawable.createFromPath("/data/data/com.WelteDex/files/background");
			rootLayout.setBackgroundDrawable(drawable);
		}

		txtTotal = (TextView) findViewById(R.id.textTotal);
		txtTipTotal = (TextView) findViewById(R.id.textTipTotal);
		txtTipPerson = (TextView) findViewById(R.id.textTipPerson);

		editAmount = (EditText) findViewById(R.id.editAmount);
		// Only the amount field gets the watcher, so only that field has its decimals trimmed.
		editAmount.addTextChangedListener(this);
		editPercent = (EditText) findViewById(R.id.editTip);
		editPerson = (EditText) findViewById(R.id.editPerson);

		btn20 = (ImageButton) findViewById(R.id.btn20);
		btn15 = (ImageButton) findViewById(R.id.btn15);
		btn10 = (ImageButton) findViewById(R.id.btn10);

		/* Listen for Hard Key Presses */
		editAmount.setOnKeyListener(new View.OnKeyListener() {
			// Returning false leaves the key event unconsumed, so the field still receives the key
			// and edits its text.
			public boolean onKey(View arg0, int arg1, KeyEvent event) {
				calcTip();
				return false;
			}
		});
		editPercent.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View arg0, int arg1, KeyEvent event) {
				calcTip();
				return false;
			}
		});
		editPerson.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View arg0, int arg1, KeyEvent event) {
				calcTip();
				return false;
			}
		});

		btn10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Setting the text first lets calcTip read the new percent from the field, just as
				// it would after typing.
				editPercent.setText("10");
				calcTip();
			}
		});

		btn15.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editPercent.setText("15");
				calcTip();
			}
		});

		btn20.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editPercent.setText("20");
				calcTip();
			}
		});

	}

	private void calcTip() {

		String sAmount = editAmount.getText().toString();
		String sPercent = editPercent.getText().toString();
		String sPerson = editPerson.getText().toString();

		// Runs only when all three fields are filled and the amount is more than a lone decimal
		// point. Percent and person count go through Integer.parseInt, so they must be whole
		// numbers, as their fields take only digits.
		if (!sAmount.equals("") & !sAmount.equals(".") & !sPercent.equals("") & !sPerson.equals("")) {
			float fAmount = Float.parseFloat(sAmount);
			int iPercent = Integer.parseInt(sPercent);
			// ready to calc tips
			float fTotal = (float) (iPercent * fAmount / 100.0); // calc tip
			// create formatter to make money pretty
			DecimalFormat myCustDecFormatter = new DecimalFormat("########.00");
			// ahh, now set it to the screen
			txtTotal.setText(myCustDecFormatter.format(fTotal));

			// Bill plus tip split per person: (7.5 + 50) / 2 = 28.75 for two people.
			float fPerson = (fTotal + fAmount) / Integer.parseInt(sPerson);
			txtTipTotal.setText(myCustDecFormatter.format(fPerson));

			// Tip alone split per person: 7.5 / 2 = 3.75.
			float fPerPerson = fTotal / Integer.parseInt(sPerson);
			txtTipPerson.setText(myCustDecFormatter.format(fPerPerson));

		}

	}

	// Keep at most two digits after the decimal point
	public void afterTextChanged(Editable s) {

		// Counts the characters from the last '.' to the end. For "12.345" that is 6 - 2 = 4,
		// which is more than 3, so the last digit goes and "12.34" is left.
		if (s.toString().length() - s.toString().lastIndexOf('.') > 3) {

			// Without a dot lastIndexOf returns -1, so the first test passes for any text of three
			// or more characters; this check keeps whole numbers untouched.
			if ((s.toString().lastIndexOf('.') != -1)) {

				// Deleting edits the Editable, which runs afterTextChanged again; that second call
				// sees exactly two decimals and stops.
				s.delete(s.length() - 1, s.length());

			}

		}

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
