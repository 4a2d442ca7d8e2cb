/*
 * Shows a menu of six dealership images; tapping one opens DealerInfo with a from extra naming
 * that dealership, under request code 111. The header buttons use result codes: back returns
 * RESULT_CANCELED through onBackPressed, and home returns RESULT_OK. When a DealerInfo started
 * here comes back with RESULT_OK, this screen also finishes with RESULT_OK. A home press deeper in
 * the chain therefore closes each screen back to the one that opened this menu.
 */
package com.nornerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.ExceptionHandler;

/**
 * Activity which has Dealership List. User have Six List items depending upon
 * theirSelection User taps on One of the Item he/she Redirected on DealerInfo
 * Class
 * 
 */
public class InformationMain extends Activity implements View.OnClickListener {

	private Intent intent;
	private TextView title;
	/**
	 * Six tappable images, one per dealership entry, all handled by this activity's onClick.
	 */
	ImageView group, chrys_jeep, alamogordo, nissan, kia, deming;
	private ExceptionHandler miCrashHandler;
	private Button home, back;
	private RelativeLayout header;
	private DealershipApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_home);
		intent = getIntent();
		application = (DealershipApplication) getApplicationContext();
		miCrashHandler = new ExceptionHandler(InformationMain.this);
		// Installs the process-wide handler for uncaught exceptions, replacing any default handler
		// set earlier.
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		group = (ImageView) findViewById(R.id.group);
		chrys_jeep = (ImageView) findViewById(R.id.chrysler_jeep);
		alamogordo = (ImageView) findViewById(R.id.alomogordo);
		nissan = (ImageView) findViewById(R.id.nissan);
		kia = (ImageView) findViewById(R.id.kia);
		deming = (ImageView) findViewById(R.id.Deming);

		header = (RelativeLayout) findViewById(R.id.mainheader);
		header.setBackgroundResource(R.drawable.top_bg_info);

		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.select_stories));
		application.changeTypeface(title);

		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);

		home.setOnClickListener(InformationMain.this);
		back = (Button) findViewById(R.id.back);
		// Back is hidden on this top menu, so the user leaves with the system back key or the home
		// button.
		back.setVisibility(View.INVISIBLE);
		back.setText(getResources().getString(R.string.back));
		back.setOnClickListener(InformationMain.this);

		chrys_jeep.setOnClickListener(InformationMain.this);
		alamogordo.setOnClickListener(InformationMain.this);
		nissan.setOnClickListener(InformationMain.this);
		kia.setOnClickListener(InformationMain.this);
		deming.setOnClickListener(InformationMain.this);
		group.setOnClickListener(InformationMain.this);

	}

	@Override
	public void onClick(View v) {

		// Each image sends a different from value, which DealerInfo reads to pick the dealership.
		// All of them use request code 111 so that onActivityResult can recognise their results.
		switch (v.getId()) {
		case R.id.back:
			setResult(RESULT_CANCELED);
			// setResult is called before onBackPressed, which finishes the activity, so the caller
			// receives RESULT_CANCELED.
			onBackPressed();
			break;
		case R.id.home:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.chrysler_jeep:

			Intent chryslerjeep = new Intent(getBaseContext(),
					DealerInfo.class);
			chryslerjeep.putExtra("from", "chrys");
			startActivityForResult(chryslerjeep, 111);
			break;
		case R.id.alomogordo:
			Intent alomogordo = new Intent(getBaseContext(),
					DealerInfo.class);
			alomogordo.putExtra("from", "alom");
			startActivityForResult(alomogordo, 111);
			break;
		case R.id.nissan:
			Intent nissan = new Intent(getBaseContext(),
					DealerInfo.class);
			nissan.putExtra("from", "nissan");
			startActivityForResult(nissan, 111);
			break;

		case R.id.kia:
			Intent kia = new Intent(getBaseContext(),
					DealerInfo.class);
			kia.putExtra("from", "kia");
			startActivityForResult(kia, 111);
			break;

		case R.id.Deming:
			Intent deming = new Intent(getBaseContext(),
					DealerInfo.class);
			deming.putExtra("from", "deming");
			startActivityForResult(deming, 111);
			break;
		case R.id.group:
			Intent group = new Intent(getBaseContext(),
					DealerInfo.class);
			group.putExtra("from", "autogroup");
			startActivityForResult(group, 111);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results for other request codes, and non-OK results, leave this menu open.
		if (requestCode == 111) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

}
