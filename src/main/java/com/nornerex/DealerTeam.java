/*
 * Shows the team screen as a tab host with four tabs, each running a DealerTeamMembers activity
 * that is given a type extra from 1 to 4 to select which members it lists. onCreate logs an
 * analytics view, wires the back and home buttons and styles the header. It then builds each tab
 * through setupTab, which takes its indicator from createTabView. Back finishes with
 * RESULT_CANCELED, while home, or an OK result for request 111, finishes with RESULT_OK so the
 * caller can close too.
 */
package com.nornerex;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.jackkey.DealershipApplication;
import com.jackkey.R;

/**
 * This class contains all Details of Team The Users can see based on their
 * Category
 */
public class DealerTeam extends TabActivity implements View.OnClickListener {

	private TabHost mTabHost;
	private DealershipApplication application;
	private TextView title;

	private RelativeLayout header;
	private Button back, home;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealer_team);

		application = (DealershipApplication) getApplicationContext();

		// Sets the screen name on the shared tracker so the app-view hit sent just after is
		// recorded under it.
		Tracker easyTracker = EasyTracker.getInstance(DealerTeam.this);

		easyTracker.set("&cd", "Team Screen");

		easyTracker.send(MapBuilder.createAppView().build());

		// Set Visibility of Button
		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		header = (RelativeLayout) findViewById(R.id.mainheader);
		title = (TextView) findViewById(R.id.title);

		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText(getResources().getString(R.string.back));
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		application.changeTypeface(new Button[] { back });

		// Set Title
		title.setText(getResources().getString(R.string.team));
		header.setBackgroundResource(R.drawable.top_bg_info);
		application.changeTypeface(title);

		mTabHost = getTabHost();
		mTabHost.setup();

		// create all tabs
		Intent I_all = new Intent(DealerTeam.this, DealerTeamMembers.class);
		I_all.putExtra("type", 1);
		Intent I_mgnt = new Intent(DealerTeam.this, DealerTeamMembers.class);
		I_mgnt.putExtra("type", 2);

		Intent I_sales = new Intent(DealerTeam.this, DealerTeamMembers.class);
		I_sales.putExtra("type", 3);
		Intent I_service = new Intent(DealerTeam.this, DealerTeamMembers.class);
		I_service.putExtra("type", 4);

		// Setuptab
		setupTab(new TextView(this), getResources().getString(R.string.all),
				I_all);

		setupTab(new TextView(this), getResources()
				.getString(R.string.management), I_mgnt);
		setupTab(new TextView(this), getResources().getString(R.string.sales),
				I_sales);
		setupTab(new TextView(this), "Service", I_service);

		// The listener only logs the id, which is the label passed to setupTab, for example
		// "Service" for the last tab.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				Log.i("Onchange Id type ==>>", tabId);
			}
		});

	}

	/**
	 * Adds one tab whose id and indicator label are both tag.
	 */
	private void setupTab(final View view, final String tag,
			final Intent intent) {
		View tabview = createTabView(mTabHost.getContext(), tag);

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag)
				.setIndicator(tabview)
				.setContent(new TabHost.TabContentFactory() {

					public View createTabContent(String tag) {

						return view;
					}
				});
		// The content the tab shows comes from this intent, so selecting the tab runs a
		// DealerTeamMembers activity for its type.
		tabSpec.setContent(intent);

		mTabHost.addTab(tabSpec);

	}

	/**
	 * Inflates the tab indicator and puts text in it at 11 scaled pixels. Only the management
	 * label gets an explicit width of 100 density-independent pixels, converted to pixels for this
	 * screen: at a density of 2.0 that is 200 px.
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.news_tab,
				null, false);
		// If text equals Management make width equal
		if (text.equals(context.getResources().getString(R.string.management))) {
			float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					(float) 100, context.getResources().getDisplayMetrics());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) width, LinearLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);

		}
		TextView tv = (TextView) view.findViewById(R.id.text);
		tv.setTextSize(11f);
		tv.setText(text);
		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 is handled: an OK result from that child closes this screen with
		// RESULT_OK as well, passing a home request further up.
		if (requestCode == 111) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Back returns RESULT_CANCELED so the caller stays open; home returns RESULT_OK, which
		// callers such as InformationMain take as a signal to finish too.
		switch (v.getId()) {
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
