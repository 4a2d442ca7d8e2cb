/*
 * Shows one dealership's name, address, phone numbers, opening hours and contact actions, picking
 * the dealer's text from resources by the "from" string extra of the launching intent. onCreate
 * binds the views and registers this activity as the click listener for each interactive one.
 * onResume fills in the per-dealer text, and onClick sends each tap to a phone call, an email
 * chooser, a web view or a child screen. Child screens started with request code 111 that return
 * RESULT_OK make this screen return RESULT_OK and finish as well, so a home tap deep in the stack
 * unwinds back through here.
 */
package com.nornerex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.tools.MyWebView;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;

/**
 * A single onClick serves every view registered in onCreate, telling them apart by view id.
 */
public class DealerInfo extends Activity implements View.OnClickListener{

	private DealershipApplication application;
	/**
	 * Holds the intent returned by getIntent() at creation; both onResume and the website case of
	 * onClick read the "from" extra from this stored reference.
	 */
	private Intent intent;
	
	/**
	 * Installed in onCreate as the process-wide default handler, so it sees uncaught exceptions
	 * from every thread, not just this screen's.
	 */
	private ExceptionHandler miCrashHandler;
	
	private Button btnHome, back;
	private TextView title;
	
	private RelativeLayout header;
	
	/**
	 * The _s and _p day rows are written only for the "alom" key; for every other key they keep
	 * whatever text the layout gives them.
	 */
	private TextView dealername, dealeraddress, mon_s, tues_s,wed_s,thurs_s,fri_s,sat_s,sun_s
	,mon_p, tues_p, wed_p,thurs_p,fri_p,sat_p,sun_p;
	
	/**
	 * Hidden only for the "autogroup" key, which is also the only key that leaves the roadside row
	 * visible.
	 */
	private LinearLayout salesview,serviceview,partsview;
	private RelativeLayout team,roadside;
	private ImageButton location;
	private Button btnWebsite, btnServiceEmail, btnSalesEmail, btnPartsEmail, btnSalesNo, btnServiceNos, btnPartsNo;
	
	/**
	 * Set in onResume only when the intent carries a non-empty "from" extra, otherwise it stays
	 * null; the location case passes it on as "mapviewfrom", null included.
	 */
	private String viewFrom;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealer_info);
		
		intent=getIntent();
		
		application = (DealershipApplication) getApplicationContext();

		/**
		 * Handling Application level exception
		 */
	
		miCrashHandler = new ExceptionHandler(DealerInfo.this);
		// Each creation of this activity replaces the default handler with a new one bound to the
		// newest instance.
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		
		header = (RelativeLayout) findViewById(R.id.mainheader);
		
		header.setBackgroundResource(R.drawable.top_bg_info);
		
		title = (TextView) findViewById(R.id.title);
		
		dealername = (TextView) findViewById(R.id.dealer_name);
		dealeraddress = (TextView)findViewById(R.id.address);
		
		mon_s = (TextView)findViewById(R.id.monday_s);
		tues_s = (TextView)findViewById(R.id.tuesday_s);
		wed_s = (TextView)findViewById(R.id.wednesday_s);
		thurs_s = (TextView)findViewById(R.id.thursday_s);
		fri_s = (TextView)findViewById(R.id.friday_s);
		sat_s = (TextView)findViewById(R.id.sat_s);
		sun_s = (TextView)findViewById(R.id.sun_s);
		
		mon_p = (TextView)findViewById(R.id.monday_p);
		tues_p = (TextView)findViewById(R.id.tuesday_p);
		wed_p = (TextView)findViewById(R.id.wednesday_p);
		thurs_p = (TextView)findViewById(R.id.thursday_p);
		fri_p = (TextView)findViewById(R.id.friday_p);
		sat_p = (TextView)findViewById(R.id.sat_p);
		sun_p = (TextView)findViewById(R.id.sun_p);
		
		salesview = (LinearLayout) findViewById(R.id.sales_hours_view);
		serviceview = (LinearLayout) findViewById(R.id.service_hours_view);
		partsview = (LinearLayout) findViewById(R.id.parts_hours_view);
		
		// The title gets both its text and its typeface here, with the font supplied by the
		// application object.
		title.setText(getResources().getString(R.string.information));
		application.changeTypeface(title);
		
		team = (RelativeLayout) findViewById(R.id.team);
		roadside = (RelativeLayout) findViewById(R.id.roadside);
		location = (ImageButton) findViewById(R.id.dealerLocation);
		btnWebsite = (Button) findViewById(R.id.website);
		btnServiceEmail = (Button) findViewById(R.id.service_email);
		btnPartsEmail = (Button) findViewById(R.id.parts_email);
		btnSalesEmail = (Button) findViewById(R.id.sales_email);
		btnServiceNos = (Button) findViewById(R.id.service_No);
		btnPartsNo = (Button) findViewById(R.id.parts_no);
		btnSalesNo = (Button) findViewById(R.id.sales_No);
		
		btnHome = (Button) findViewById(R.id.home);
		// Home and back are both forced visible, and their taps land in the home and back cases of
		// onClick with different result codes.
		btnHome.setVisibility(View.VISIBLE);
		btnHome.setOnClickListener(this);
		
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		back.setText("Back");
		
		// Every view registered here needs a matching case in onClick; an id with no case falls
		// into default and does nothing.
		btnWebsite.setOnClickListener(this);
		team.setOnClickListener(this);
		roadside.setOnClickListener(this);
		btnServiceEmail.setOnClickListener(this);
		btnSalesEmail.setOnClickListener(this);
		btnPartsEmail.setOnClickListener(this);
		location.setOnClickListener(this);
		
		btnSalesNo.setOnClickListener(this);
		btnServiceNos.setOnClickListener(this);
		btnPartsNo.setOnClickListener(this);
		
	}

	/**
	 * Runs on every return to the foreground, so the dealer text is reapplied each time and not
	 * just once after onCreate.
	 */
	@Override
	protected void onResume() 
	{
		if(intent!=null && intent.hasExtra("from"))
		{	
			viewFrom=intent.getStringExtra("from");
			// Keys are compared ignoring case, so "KIA" and "kia" pick the same branch; a null,
			// empty or unrecognised key leaves all layout defaults untouched.
			if(viewFrom!=null && !TextUtils.isEmpty(viewFrom))
			{
				if(viewFrom.equalsIgnoreCase("chrys"))
				{
					dealername.setText(getResources().getString(R.string.dealer_name_info_c));
					dealeraddress.setText(getResources().getString(R.string.dealer_address_c));
					
					btnSalesNo.setText(getResources().getString(R.string.dealer_sales_no_c));
					btnServiceNos.setText(getResources().getString(R.string.dealer_service_no_c));
					btnPartsNo.setText(getResources().getString(R.string.dealer_parts_no_c));
					
					// Every key except "autogroup" hides the roadside row, which means the
					// roadside case in onClick can only fire for that key.
					roadside.setVisibility(View.GONE);
				}
				else if(viewFrom.equalsIgnoreCase("kia"))
				{
					dealername.setText(getResources().getString(R.string.dealer_name_info_k));
					dealeraddress.setText(getResources().getString(R.string.dealer_address_k));
					
					btnSalesNo.setText(getResources().getString(R.string.dealer_sales_no_k));
					btnServiceNos.setText(getResources().getString(R.string.dealer_service_no_k));
					btnPartsNo.setText(getResources().getString(R.string.dealer_parts_no_k));
					
					roadside.setVisibility(View.GONE);
				}
				else if(viewFrom.equalsIgnoreCase("nissan"))
				{
					dealername.setText(getResources().getString(R.string.dealer_name_info_n));
					dealeraddress.setText(getResources().getString(R.string.dealer_address_n));
					
					btnSalesNo.setText(getResources().getString(R.string.dealer_sales_no_n));
					btnServiceNos.setText(getResources().getString(R.string.dealer_service_no_n));
					btnPartsNo.setText(getResources().getString(R.string.dealer_parts_no_n));
					
					roadside.setVisibility(View.GONE);
				}
				else if(viewFrom.equalsIgnoreCase("autogroup"))
				{
					dealername.setText(getResources().getString(R.string.dealer_name_info));
					dealeraddress.setText(getResources().getString(R.string.dealer_address));
					
					btnSalesNo.setText(getResources().getString(R.string.dealer_sales_no));
					btnServiceNos.setText(getResources().getString(R.string.dealer_service_no));
					btnPartsNo.setText(getResources().getString(R.string.dealer_parts_no));
					
					// For "autogroup" the roadside row stays visible, and the three hours sections
					// are hidden in its place.
					salesview.setVisibility(View.GONE);
					serviceview.setVisibility(View.GONE);
					partsview.setVisibility(View.GONE);
				}
				else if(viewFrom.equalsIgnoreCase("deming"))
				{
					dealername.setText(getResources().getString(R.string.dealer_name_info_d));
					dealeraddress.setText(getResources().getString(R.string.dealer_address_d));
					
					btnSalesNo.setText(getResources().getString(R.string.dealer_sales_no_d));
					btnServiceNos.setText(getResources().getString(R.string.dealer_service_no_d));
					btnPartsNo.setText(getResources().getString(R.string.dealer_parts_no_d));
					
					roadside.setVisibility(View.GONE);
				}
				else if(viewFrom.equalsIgnoreCase("alom"))
				{
					dealername.setText(getResources().getString(R.string.dealer_name_info_a));
					dealeraddress.setText(getResources().getString(R.string.dealer_address_a));
					
					btnSalesNo.setText(getResources().getString(R.string.dealer_sales_no_a));
					btnServiceNos.setText(getResources().getString(R.string.dealer_service_no_a));
					btnPartsNo.setText(getResources().getString(R.string.dealer_parts_no_a));
					
					// The sales (_s) and parts (_p) rows are filled from the same _ap resources,
					// so for this key both rows show identical hours.
					mon_s.setText(getResources().getString(R.string.dealer_hour_of_operation_monday_ap));
					tues_s.setText(getResources().getString(R.string.dealer_hour_of_operation_tuesday_ap));
					wed_s.setText(getResources().getString(R.string.dealer_hour_of_operation_wednesday_ap));
					thurs_s.setText(getResources().getString(R.string.dealer_hour_of_operation_thursday_ap));
					fri_s.setText(getResources().getString(R.string.dealer_hour_of_operation_friday_ap));
					sat_s.setText(getResources().getString(R.string.dealer_hour_of_operation_saturday_ap));
					sun_s.setText(getResources().getString(R.string.dealer_hour_of_operation_sunday_ap));
					
					mon_p.setText(getResources().getString(R.string.dealer_hour_of_operation_monday_ap));
					tues_p.setText(getResources().getString(R.string.dealer_hour_of_operation_tuesday_ap));
					wed_p.setText(getResources().getString(R.string.dealer_hour_of_operation_wednesday_ap));
					thurs_p.setText(getResources().getString(R.string.dealer_hour_of_operation_thursday_ap));
					fri_p.setText(getResources().getString(R.string.dealer_hour_of_operation_friday_ap));
					sat_p.setText(getResources().getString(R.string.dealer_hour_of_operation_saturday_ap));
					sun_p.setText(getResources().getString(R.string.dealer_hour_of_operation_sunday_ap));
					
					roadside.setVisibility(View.GONE);
					
					
				}
			}
		}
		
		// The superclass call comes after the views are filled; the views were already bound in
		// onCreate, so this order does not affect the text.
		super.onResume();
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.team:
			
			Intent team= new Intent(getBaseContext(), DealerTeam.class);
			// Request code 111 is shared by team, roadside, location and website; onActivityResult
			// treats them all alike and finishes this screen if any returns RESULT_OK.
			startActivityForResult(team, 111);
			
			break;

		case R.id.roadside:
			
			Intent miIntent= new Intent(getBaseContext(), DealerRoadside.class);
			startActivityForResult(miIntent, 111);
			
			break;
			
		case R.id.dealerLocation:
			
			// If the first application check fails, an alert built from the two error strings is
			// shown instead. If it passes but there is no connection, a toast appears and no
			// screen is started.
			if(DealershipApplication.checkAppInstalledOrNot(DealerInfo.this)){

				if(DealershipApplication.isConnection(DealerInfo.this)){

					Intent locationIntent= new Intent(getBaseContext(), DealerLocation.class);
					// viewFrom is null here when the intent had no usable "from" extra, and it is
					// passed on anyway.
					locationIntent.putExtra("mapviewfrom", viewFrom);
					startActivityForResult(locationIntent, 111);
				}
				else{
					new DoToast(getBaseContext(), getResources().getString(R.string.no_internet));
				}

			}
			else{
				new LogMessage().playServiceAlert(DealerInfo.this, getResources().getString(R.string.google_play_error), getResources().getString(R.string.google_play_error_two));

			}

			break;
			
		case R.id.website:
			
			if(DealershipApplication.isConnection(DealerInfo.this)){

				Intent websiteIntent= new Intent(getBaseContext(), MyWebView.class);
				websiteIntent.putExtra("map", true);
				websiteIntent.putExtra("from", "info");
				
				if(intent!=null && intent.hasExtra("from"))
				{	
					// This local variable shadows the field and rereads the same extra; for an
					// unrecognised key no "website" extra is added, while "map", "from" and
					// "title" are still sent.
					String viewFrom=intent.getStringExtra("from");
					if(viewFrom!=null && !TextUtils.isEmpty(viewFrom))
					{
						if(viewFrom.equalsIgnoreCase("chrys"))
						{
							websiteIntent.putExtra("website", getResources().getString(R.string.dealer_website_c));
						}
						else if(viewFrom.equalsIgnoreCase("nissan"))
						{
							websiteIntent.putExtra("website", getResources().getString(R.string.dealer_website_n));
						}
						else if(viewFrom.equalsIgnoreCase("kia"))
						{
							websiteIntent.putExtra("website", getResources().getString(R.string.dealer_website_k));
						}
						else if(viewFrom.equalsIgnoreCase("deming"))
						{
							websiteIntent.putExtra("website", getResources().getString(R.string.dealer_website_d));
						}
						else if(viewFrom.equalsIgnoreCase("alom"))
						{
							websiteIntent.putExtra("website", getResources().getString(R.string.dealer_website_a));
						}
						else if(viewFrom.equalsIgnoreCase("autogroup"))
						{
							websiteIntent.putExtra("website", getResources().getString(R.string.dealer_website));
						}
					}
				}
				websiteIntent.putExtra("title", getResources().getString(R.string.dealer_website_title));
				startActivityForResult(websiteIntent, 111);
			}
			else{
				new DoToast(getBaseContext(), getResources().getString(R.string.no_internet));
			}
			
			break;
		case R.id.sales_No:
			
			// The number dialled is the button's current text, which is either the per-dealer
			// string set in onResume or the layout default for an unknown key. Because ACTION_CALL
			// places the call directly, the app must hold the CALL_PHONE permission.
			if(DealershipApplication.checkSimCardStatus(DealerInfo.this)){
				
				Intent callIntent = new Intent(Intent.ACTION_CALL);
  			    callIntent.setData(Uri.parse("tel:"+btnSalesNo.getText().toString()));
  			    startActivity(callIntent);
			}
			else{
				new DoToast(DealerInfo.this, getResources().getString(R.string.no_sim));
			}
			
  			break;
			
		case R.id.service_No:
			
			if(DealershipApplication.checkSimCardStatus(DealerInfo.this)){
				// Works the same way as the sales call but takes its number from the service
				// button.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:"+btnServiceNos.getText().toString()));
				startActivity(callIntent);
			}
			else{
				new DoToast(DealerInfo.this, getResources().getString(R.string.no_sim));
			}
  			break;
			
		case R.id.parts_no:
			
			if(DealershipApplication.checkSimCardStatus(DealerInfo.this)){
				// Works the same way as the sales call but takes its number from the parts button.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:"+btnPartsNo.getText().toString()));
				startActivity(callIntent);
			}
			else{
				new DoToast(DealerInfo.this, getResources().getString(R.string.no_sim));
			}
  			break;
			
		case R.id.sales_email:
			
			if(DealershipApplication.isConnection(DealerInfo.this)){

				// The recipient comes from a single string resource that does not depend on the
				// dealer key, so every dealer shows the same sales address.
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("plain/text");
				email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.dealer_sales_email)}); /** setting the recipient email id */
				email.putExtra(android.content.Intent.EXTRA_SUBJECT, ""); /** Set the email subject */
				email.putExtra(android.content.Intent.EXTRA_TEXT, ""); /** Set the email text */
				// setType replaces the earlier "plain/text", so the chooser is built for
				// "message/rfc822" intents.
				email.setType("message/rfc822");
				// Request code 2 is not 111, so whatever the chooser returns is ignored by
				// onActivityResult.
				startActivityForResult(Intent.createChooser(email, ""), 2);
			}
			else{
				new DoToast(getBaseContext(), getResources().getString(R.string.no_internet));
			}
			
			break;
			
		case R.id.service_email:
			
			if(DealershipApplication.isConnection(DealerInfo.this)){

				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.dealer_service_email)});/** Setting the recipient email id */
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");/** Set the email subject */
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");/** Set the email text */
				emailIntent.setType("message/rfc822");
				// Uses request code 1, which onActivityResult also ignores, with a recipient that
				// does not depend on the dealer key.
				startActivityForResult(Intent.createChooser(emailIntent, ""), 1);
			}
			else{
				new DoToast(getBaseContext(), getResources().getString(R.string.no_internet));
			}
			
			break;
			
		case R.id.parts_email:
			
if(DealershipApplication.isConnection(DealerInfo.this)){

	Intent emailIntent = new Intent(Intent.ACTION_SEND);
	emailIntent.setType("plain/text");
	// Same flow as the sales email, with the parts recipient, and request code 2 again.
	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.dealer_parts_email)}); /** setting the recipient email id */
	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ""); /** Set the email subject */
	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, ""); /** Set the email text */
	emailIntent.setType("message/rfc822");
	startActivityForResult(Intent.createChooser(emailIntent, ""), 2);
}
else{
	new DoToast(getBaseContext(), getResources().getString(R.string.no_internet));
}
			break;
			
		case R.id.back:
			
			// RESULT_CANCELED is set before the activity closes, so the caller's result handling
			// does not pass a home-style finish further up the stack.
			setResult(RESULT_CANCELED);
			onBackPressed();
			
			break;
			
		case R.id.home:

			// RESULT_OK is the signal that onActivityResult here acts on for code 111. A screen
			// that opened this one and handles results the same way would close as well.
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
		
		// Both conditions must hold, so a cancelled child or the email chooser results (codes 1
		// and 2) leave this screen open.
		if(requestCode==111 && resultCode==RESULT_OK){
			
			setResult(RESULT_OK);
			finish();
		}
	}

}
