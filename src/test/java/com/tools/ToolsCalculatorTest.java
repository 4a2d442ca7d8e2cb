/*
 * Checks ToolsCalculator's monthly payment, computed from price, down payment, yearly rate and
 * term in months. It also checks that invalid input shows a toast and leaves the last result on
 * screen.
 */
package com.tools;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.jackkey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the payment calculator. */
@RunWith(RobolectricTestRunner.class)
public class ToolsCalculatorTest {
	/**
	 * A field initializer builds a fresh calculator activity for each test instance, so no result
	 * or toast carries over between tests.
	 */
	private ToolsCalculator calc = Robolectric.buildActivity(ToolsCalculator.class).setup().get();

	private String pay(String price, String down, String rate, String months) {
		((EditText) calc.findViewById(R.id.price)).setText(price);
		((EditText) calc.findViewById(R.id.downPayment)).setText(down);
		((EditText) calc.findViewById(R.id.interestRate)).setText(rate);
		((EditText) calc.findViewById(R.id.term)).setText(months);
		calc.findViewById(R.id.calculate).performClick();
		return ((TextView) calc.findViewById(R.id.monthlyPayment)).getText().toString();
	}

	@Test
	public void monthlyPayment() {
		// With no interest the payment is a plain split: 20000 / 40 = 500.00. The next case,
		// 386.66, fits the annuity formula on 20000 at 0.005 a month: 100 / (1 − 1.005^−60) ≈ 100
		// / 0.2586.
		assertEquals("500.00", pay("20000", "0", "0", "40"));
		// 20000 financed at 6 % a year (0.5 % a month) over 60 months
		assertEquals("386.66", pay("25000", "5000", "6", "60"));
		// An empty field, and a term of 0 months: the toast each time, and the last figure stays
		pay("20000", "", "6", "60");
		// A zero term is refused with the toast and is never divided by.
		pay("20000", "0", "6", "0");
		// Each of the two refused calls shows one toast, so exactly two have been shown in all.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(calc.getString(R.string.please_check), ShadowToast.getTextOfLatestToast());
		assertEquals("386.66", ((TextView) calc.findViewById(R.id.monthlyPayment)).getText().toString());
	}
}
