package com.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jackkey.R;
import com.widget.DoToast;
import com.widget.ExceptionHandler;

/**
 * Vehicle payment calculator of the Tools screen: price, down payment, yearly interest rate and
 * term in months give the monthly payment.
 */
public class ToolsCalculator extends Activity implements View.OnClickListener {
	private Button home, back, calculate;
	private TextView title, monthlyPayment;
	private EditText price, downPayment, interestRate, term;
	private RelativeLayout header;
	private ExceptionHandler miCrashHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_calculator);
		miCrashHandler = new ExceptionHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);

		header = (RelativeLayout) findViewById(R.id.mainheader);
		title = (TextView) findViewById(R.id.title);
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText(getResources().getString(R.string.back));
		back.setOnClickListener(this);

		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);

		title.setText(getResources().getString(R.string.calculator));
		header.setBackgroundResource(R.drawable.top_bg_tools);

		price = (EditText) findViewById(R.id.price);
		downPayment = (EditText) findViewById(R.id.downPayment);
		interestRate = (EditText) findViewById(R.id.interestRate);
		term = (EditText) findViewById(R.id.term);
		monthlyPayment = (TextView) findViewById(R.id.monthlyPayment);
		calculate = (Button) findViewById(R.id.calculate);
		calculate.setOnClickListener(this);
	}

	/**
	 * Annuity payment P*r/(1-(1+r)^-n) with r the monthly rate; at 0 % it is the plain division.
	 */
	private void calculatePayment() {
		double amount, rate;
		int months;
		try {
			amount = Double.parseDouble(price.getText().toString())
					- Double.parseDouble(downPayment.getText().toString());
			rate = Double.parseDouble(interestRate.getText().toString()) / 1200;
			months = Integer.parseInt(term.getText().toString());
			if (months == 0)
				throw new NumberFormatException("a term of 0 months");
		} catch (NumberFormatException e) {
			new DoToast(this, getResources().getString(R.string.please_check));
			return;
		}
		double payment;
		if (rate == 0)
			payment = amount / months;
		else
			payment = amount * rate / (1 - Math.pow(1 + rate, -months));
		monthlyPayment.setText(String.format("%.2f", payment));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calculate:
			calculatePayment();
			break;
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.home:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

}
