/*
 * Runs a four-step collision report in a TabHost whose tabs each hold a blank View. The real
 * content is four fragments in R.id.collision_steps, which are switched only by show and hide. A
 * fresh start resets the stored collision id and photo paths, then creates the fragments and tags
 * them by STEPS. After recreation it finds them again by those tags. When a step's callback moves
 * to the next tab, onTabChanged shows that fragment. Back finishes with RESULT_CANCELED and home
 * with RESULT_OK.
 */
package com.zalvorio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.jackkey.DealershipApplication;
import com.jackkey.R;

/**
 * Host of the four steps of a collision report, one tab each. All four fragments are added once
 * and only shown or hidden, so every step keeps its view: the steps read one another's statics
 * and views. Opening the screen starts a new report.
 */
public class CollisionInfo extends FragmentActivity implements View.OnClickListener,
		TabHost.OnTabChangeListener, AccidentInfo.AccidentInfoData,
		Other_Driver_Info.OtherDriverInfoData, PoliceInfo.PoliceInfoData,
		AdditionalInfo.AdditionalDataInfo {

	// The tab labels are the steps' save-status keys.
	static final String[] STEPS = { "Accident Info", "Other Driver's Info", "Police Info", "Additional Info" };

	/**
	 * Set in onCreate. The step callbacks call setCurrentTab on it, so they can only run after
	 * onCreate.
	 */
	private TabHost tabHost;
	/**
	 * Indexed like STEPS, and onTabChanged reads it. It is filled either with new fragments or
	 * with the ones the manager restored.
	 */
	private Fragment[] steps = new Fragment[STEPS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collision_info);

		RelativeLayout header = (RelativeLayout) findViewById(R.id.mainheader);
		header.setBackgroundResource(R.drawable.top_bg_tools);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.collision));
		Button back = (Button) findViewById(R.id.back);
		back.setText(getResources().getString(R.string.back));
		back.setOnClickListener(this);
		Button home = (Button) findViewById(R.id.home);
		home.setOnClickListener(this);
		((DealershipApplication) getApplication()).changeTypeface(title, back);

		FragmentManager manager = getSupportFragmentManager();
		// This branch runs only on a first start. After recreation the fragment manager has
		// already restored the fragments, and adding them again would duplicate them under the
		// same tags.
		if (savedInstanceState == null) {
			// A new report: -1 makes the first save create the collision on the server, and the
			// photo paths of an earlier report are dropped. The accident's five are blank rather
			// than null, since the report e-mail reads each of their stored columns.
			getSharedPreferences("com.jackkey", Context.MODE_PRIVATE).edit()
					.putInt("collision_id", -1).commit();
			DealershipApplication.clearPaths();
			DealershipApplication.setPath1("");
			DealershipApplication.setPath2("");
			DealershipApplication.setPath3("");
			DealershipApplication.setPath4("");
			DealershipApplication.setPath5("");
			Other_Driver_Info.path6 = null;
			Other_Driver_Info.path7 = null;
			Other_Driver_Info.path8 = null;

			steps[0] = new AccidentInfo(this, this);
			steps[1] = new Other_Driver_Info(this, this);
			steps[2] = new PoliceInfo(this, this);
			steps[3] = new AdditionalInfo(this, this);
			// All four fragments are added in one transaction, each tagged with its STEPS label.
			// Every step but the first is hidden, so Accident Info is the one that shows first.
			FragmentTransaction ft = manager.beginTransaction();
			for (int i = 0; i < steps.length; i++) {
				ft.add(R.id.collision_steps, steps[i], STEPS[i]);
				if (i > 0) {
					ft.hide(steps[i]);
				}
			}
			ft.commit();
		} else {
			for (int i = 0; i < steps.length; i++) {
				// The lookup depends on the tags used at add time, so a renamed STEPS entry would
				// leave a null in steps.
				steps[i] = manager.findFragmentByTag(STEPS[i]);
			}
		}

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before addTab when the TabHost comes from a layout rather than a
		// TabActivity.
		tabHost.setup();
		for (String step : STEPS) {
			tabHost.addTab(tabHost.newTabSpec(step).setIndicator(step)
					.setContent(new TabHost.TabContentFactory() {
						public View createTabContent(String tag) {
							return new View(CollisionInfo.this);
						}
					}));
		}
		// The listener is registered after the tabs are added, so adding them triggers no show or
		// hide. The visible first fragment already matches the first tab.
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < steps.length; i++) {
			// Tab ids are the STEPS labels. One commit shows the fragment with the matching index
			// and hides the other three.
			if (STEPS[i].equals(tabId)) {
				ft.show(steps[i]);
			} else {
				ft.hide(steps[i]);
			}
		}
		ft.commit();
	}

	@Override
	public void onClick(View v) {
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

	/**
	 * Each step's done callback moves to the next tab. For example, setCurrentTab(1) leads to
	 * onTabChanged("Other Driver's Info").
	 */
	public void getAccidentInfoResultData() {
		tabHost.setCurrentTab(1);
	}

	public void getOtherInfoResultData() {
		tabHost.setCurrentTab(2);
	}

	public void getPoliceInfoResultData() {
		tabHost.setCurrentTab(3);
	}

	// The last step sends its e-mail itself; the report stays open.
	public void getAdditionalInfoResultData() {
	}
}
