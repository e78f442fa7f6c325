/*
 * Computes a fixed monthly loan payment from the loan, yearly interest rate and years fields, and
 * shows it with two decimals. The calculation runs on key events in those three fields. A text
 * watcher on the home-value and loan fields trims input to two decimal places. The background
 * color and photo are applied as on the other screens.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class MortageActivity extends Activity implements TextWatcher {
	private String button_name;
	private TextView txtPayment;
	private EditText editValue;
	private EditText editLoan;
	private EditText editInterest;
	private EditText editYear;

	public static String sColor = "";
	public static String sPhoto = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mortagecalculator);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			button_name = (extras.getString("button_name") != null) ? extras
					.getString("button_name") : "";

			sColor = (extras.getString("color") != null) ? extras
					.getString("color") : "";
			sPhoto = (extras.getString("photo") != null) ? extras
					.getString("photo") : "";

		}

		setTitle(button_name);
		
		RelativeLayout tlyl = (RelativeLayout) findViewById(R.id.RootLayout);
		if (!sColor.equals("")) {
			int currentColor = Color.parseColor("#" + sColor);
			tlyl.setBackgroundColor(currentColor);
		}

		if (!sPhoto.equals("")) {
			Drawable d = Drawable.createFromPath("/data/data/com.WelteDex/files/background");
			tlyl.setBackgroundDrawable(d);
		}
		
		txtPayment = (TextView) findViewById(R.id.textPayment);
		editValue = (EditText) findViewById(R.id.editHome);
		editValue.addTextChangedListener(this);
		editLoan = (EditText) findViewById(R.id.editLoan);
		editLoan.addTextChangedListener(this);
		editInterest = (EditText) findViewById(R.id.editInterest);
		editYear = (EditText) findViewById(R.id.editYear);

		// Returning false lets the field still handle the key normally after the payment is
		// recalculated.
		editLoan.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				MortageActivity.this.calcMortage();
				return false;
			}
		});
		editInterest.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				MortageActivity.this.calcMortage();
				return false;
			}
		});
		editYear.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				MortageActivity.this.calcMortage();
				return false;
			}
		});
	}

	private void calcMortage() {
		String sLoan = editLoan.getText().toString();
		String sInteres = editInterest.getText().toString();
		String sYear = editYear.getText().toString();
		float fLoan, fInteres;
		double dTotal, dYear, daux;

		// Nothing updates until loan, interest and years are all numbers, not empty or a lone
		// decimal point, so the previous result stays shown.
		if (!sLoan.equals("") && !sInteres.equals("") && !sYear.equals("") && !sLoan.equals(".") && !sInteres.equals(".")) {
			fLoan = Float.parseFloat(sLoan);
			dYear = Double.parseDouble(sYear);
			fInteres = Float.parseFloat(sInteres);
			// yearly percentage to monthly rate
			fInteres = (fInteres / 100) / 12;

			// Years become months; 30 years gives 360.
			dYear = dYear * 12;
			daux = 1 + fInteres;

			// Without interest the loan is simply split over the months.
			dTotal = (fInteres == 0) ? fLoan / dYear : fLoan / ((1 - (1 / Math.pow(daux, dYear))) / fInteres);

			// The pattern forces two decimals but no integer digit, so 0.5 prints as ".50".
			DecimalFormat myCustDecFormatter = new DecimalFormat("########.00");
			txtPayment.setText(myCustDecFormatter.format(dTotal));
		}
	}

	/**
	 * More than two characters after the last dot drops the final character: "12.345" has length 6
	 * and its dot at index 2, 6 - 2 = 4 > 3, so it becomes "12.34". The deletion calls the watcher
	 * again, so a longer tail is cut one character at a time.
	 */
	public void afterTextChanged(Editable s) {
		if ((s.toString().length() - s.toString().lastIndexOf('.') > 3 && s
				.toString().lastIndexOf('.') != -1)) {
			// only keep 2 decimal places
			s.delete(s.length() - 1, s.length());
		}

	}

	/**
	 * Required by TextWatcher; nothing is needed before or during a change.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
