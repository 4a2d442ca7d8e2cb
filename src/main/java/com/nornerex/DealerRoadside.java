/*
 * Shows a roadside-help screen with a header and a button whose own label is dialled as a phone
 * number when a SIM is present, and a toast otherwise. Back and home finish with RESULT_CANCELED
 * and RESULT_OK, and RESULT_OK from request 111 finishes this screen too.
 */
package com.nornerex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.DoToast;
import com.widget.ExceptionHandler;

public class DealerRoadside extends Activity implements View.OnClickListener {
	
	private DealershipApplication application;
	
	private RelativeLayout header;
	private TextView title;
	private Button back;
	private Button home;
	
	private TextView roadsideDes;
	private Button tollFreeNo;
	
	private ExceptionHandler miCrashHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.dealer_roadside);
	    
	    /** Create a new global exception handler for this activity **/
		miCrashHandler = new ExceptionHandler(DealerRoadside.this);
		/** Install it as the default uncaught exception handler **/
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
	    
		application = (DealershipApplication)getApplicationContext();
		
		header = (RelativeLayout)findViewById(R.id.mainheader);
		title = (TextView)findViewById(R.id.title);
		// The title may wrap to two centred lines, at most 150 px wide.
		title.setMaxLines(2);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setMaxWidth(150);
		
		back = (Button)findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText(getResources().getString(R.string.back));
		back.setOnClickListener(this);
		home = (Button)findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);
		
		title.setText(getResources().getString(R.string.roadside));
		header.setBackgroundResource(R.drawable.top_bg_info);
		
		application.changeTypeface(title, back);
		
		roadsideDes = (TextView)findViewById(R.id.roadsideDes);
		tollFreeNo = (Button)findViewById(R.id.tollFreeNo);
		tollFreeNo.setOnClickListener(this);
		roadsideDes.setText(getResources().getString(R.string.roadside_des));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tollFreeNo:
			// ACTION_CALL dials at once, and the number is taken from the button's text, so the
			// layout label must be a dialable number.
			if(DealershipApplication.checkSimCardStatus(DealerRoadside.this)) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + tollFreeNo.getText().toString()));
				startActivity(callIntent);
			} else {
				new DoToast(DealerRoadside.this, getResources().getString(R.string.no_sim));
			}
			
			break;

		case R.id.back:
			// RESULT_CANCELED returns only to the previous screen.
			setResult(RESULT_CANCELED);
			finish();
			break;
			
		case R.id.home:
			// RESULT_OK is the code onActivityResult uses to finish the screens in turn.
			setResult(RESULT_OK);
			finish();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from child request 111 finishes this screen with RESULT_OK as well.
		if(requestCode == 111 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
