/*
 * An Android screen that lets a user narrow an inventory search by make, model, year and price
 * with four spinners, then opens the result list with the chosen values as intent extras. Lookups
 * go out as JSON requests through CallAPI, and each reply comes back through onTaskFinished into
 * processResult, which picks the spinner to rebuild from the key the reply carries. The four
 * *Selected strings hold the current choices, with the empty string meaning "All". Every list is
 * built with the "All" label at index 0, so a spinner position is also the list index. Choosing a
 * make requests models and years, and choosing a model narrows the years. initialAPICall resets
 * every spinner and reloads makes and years, while the open and yearReset flags let a touch-driven
 * return to "All" keep the chosen year.
 */
package com.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.CallAPI;
import com.widget.CallAPI.CallAPIFinishedListener;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventorySearch extends Activity implements OnClickListener, OnTouchListener, CallAPIFinishedListener {
	private static final String TAG = "Inventry Search::::";
	/**
	 * Request code that makes onActivityResult rerun initialAPICall and reload every spinner.
	 */
	private static final int USER_PROFILE_CREATION=102;
	/**
	 * Only replies whose resultCode parses to this value fill a spinner; processResult ignores
	 * every other code.
	 */
	private static final int SUCCESS = 0;
	private Spinner make, model, year, priceRange;
	/**
	 * Set only by a touch on the make spinner, so the make "All" branch can tell a user's choice
	 * from selection callbacks that setAdapter or setSelection may trigger.
	 */
	private boolean open = false;
	/**
	 * While false, the year spinner's "All" callback leaves yearSelected as it is, so
	 * addItemsOnYear can reselect that year after the list is rebuilt.
	 */
	private boolean yearReset = true;
	private Button home;
	private List<String> makeList;
	private List<String> modelList;
	private List<String> yearList;
	private List<String> priceList;
	private ArrayAdapter<String> makeAdapter;
	private ArrayAdapter<String> modelAdapter;
	private ArrayAdapter<String> yearAdapter;
	private ArrayAdapter<String> priceAdapter;
	private TextView title;
	private RelativeLayout header;
	private Button search;
	private Button clear;
	/**
	 * An empty or null value means "All". onClick sends only the non-empty ones as extras.
	 */
	private String makeSelected, modelSelected, yearSelected, priceSelected;
	private ExceptionHandler miCrashHandler;
	private CallAPIFinishedListener miApiFinishedListener;
	/**
	 * Loaded once in onCreate. initialAPICall builds the price list from these values without a
	 * server request.
	 */
	private String[] priceRangeValues;
	private DealershipApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventory_search);
		application = (DealershipApplication) getApplicationContext();
		miCrashHandler = new ExceptionHandler(this);
		// Thread.setDefaultUncaughtExceptionHandler is process-wide, so this handler also receives
		// crashes from threads outside this screen.
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		header = (RelativeLayout) findViewById(R.id.mainheader);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.inventory));
		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);
		// Stored so the anonymous spinner listeners can pass the activity to CallAPI as the
		// callback for replies.
		miApiFinishedListener = this;
		header.setBackgroundResource(R.drawable.top_bg_inv);
		application.changeTypeface(title);

		open = false;
		make = (Spinner) findViewById(R.id.make);
		model = (Spinner) findViewById(R.id.model);
		year = (Spinner) findViewById(R.id.year);
		priceRange = (Spinner) findViewById(R.id.priceRange);
		search = (Button) findViewById(R.id.searchBtn);
		clear = (Button) findViewById(R.id.clearBtn);
		// modelList is still null here because initialAPICall has not run, so the model spinner
		// stays unclickable until a make is chosen.
		if (modelList == null) {
			model.setClickable(false);
		}
		
		// Must be loaded before initialAPICall, which loops over this array to build the price
		// list.
		priceRangeValues = getResources().getStringArray(R.array.price_range_values);
		
		// Runs before the selection listeners are attached. The make and year replies arrive later
		// through onTaskFinished.
		initialAPICall();
		
		search.setOnClickListener(this);
		clear.setOnClickListener(this);

		make.setOnTouchListener(new OnTouchListener() {
			// Returning false lets the spinner still handle the touch and open its drop-down.
			public boolean onTouch(View v, MotionEvent event) {
				open = true;
				return false;
			}
		});

		make.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				LogMessage.i("POSITION ", "" + position);
				if (position != 0) {
					// Spinner is set to clickable only if a user selects a
					// particular make.
					model.setClickable(true);
					// get models based on make.
					JSONObject jObjectData = new JSONObject();
					try {
						jObjectData.put("webservice", DealershipApplication.INV_GET_MODEL);
						// Assign the selected make value.
						makeSelected = makeList.get(position);
						jObjectData.put("cMake", makeSelected);
					}  catch (JSONException e) {
						e.printStackTrace();
					}
					// Two separate requests are sent. Each reply is routed by its own key in
					// processResult, so their arrival order does not matter.
					new CallAPI(InventorySearch.this, miApiFinishedListener).execute(jObjectData.toString());
					// get years based on make
					JSONObject jObjectData1 = new JSONObject();
					try {
						jObjectData1.put("webservice", DealershipApplication.INV_GET_YEAR);
						jObjectData1.put("cMake", makeSelected);
						// With no model chosen, years are asked for the whole make using "%" as
						// the model, as the model listener also does.
						jObjectData1.put("sModel", "%");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					new CallAPI(InventorySearch.this, miApiFinishedListener).execute(jObjectData1.toString());
				} else {
					makeList.get(position);
					makeSelected ="";
					// A cleared make also resets the model to "All", so a stale model is never
					// sent with the search.
					model.setSelection(0);
					modelSelected ="";
					// Only a touch-driven choice of "All" reloads everything. yearReset is cleared
					// so the year callback at position 0 keeps yearSelected, letting
					// addItemsOnYear restore it if the reloaded years still contain it; it then
					// sets yearReset again.
					if (open) {
						initialAPICall();
						yearReset = false;
						open = false;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		model.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				LogMessage.i(TAG + ":Position::", position + "");
				if (position != 0) {
					LogMessage.i(TAG, "Inside on ItemSelected::::");
					//Assign the selected model value;
					modelSelected =modelList.get(position);
					// get years based on model.
					JSONObject jObjectData = new JSONObject();
					try {
						jObjectData.put("webservice", DealershipApplication.INV_GET_YEAR);
						jObjectData.put("cMake", makeSelected);
						jObjectData.put("sModel", modelSelected);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The year reply goes through addItemsOnYear, which keeps the chosen year only
					// if the narrowed list still contains it.
					new CallAPI(InventorySearch.this, miApiFinishedListener).execute(jObjectData.toString());
				} else {
					modelSelected = "";
					if(modelList != null){
						LogMessage.i(TAG, "Selected Model ITEM::::"+ modelList.get(position));
					}
					// A model returned to "All" widens the years back to the whole make. With no
					// make chosen, no request is sent and the year list stays as it is.
					if (!TextUtils.isEmpty(makeSelected)) {
						LogMessage.i(TAG, "Inside on ItemSelected::::" + position);
						// if make present then call for get years.
						JSONObject jObjectData = new JSONObject();
						try {
							jObjectData.put("webservice", DealershipApplication.INV_GET_YEAR);
							jObjectData.put("cMake", makeSelected);
							jObjectData.put("sModel", "%");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						new CallAPI(InventorySearch.this, miApiFinishedListener).execute(jObjectData.toString());
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// onTouch checks this tag together with the view id before warning that no make is chosen.
		model.setTag("MODEL");
		model.setOnTouchListener(this);

		year.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				LogMessage.i("YEAR POSITION ", "" + position);
				if (position != 0) {
					// Assign the selected year value;
					yearSelected = yearList.get(position);
					year.setSelection(position);
				} else {
					// For example, the user picks 2015 and then touches make "All". initialAPICall
					// rebuilds the years with only "All", and this branch keeps "2015". When the
					// years reply contains 2015, addItemsOnYear selects it again.
					if (yearReset) {
						yearSelected = "";
					}
					year.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		priceRange.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Price positions map straight into priceList, which likewise starts with "All".
				if (position != 0) {
					priceSelected = priceList.get(position);
				} else {
					priceSelected = "";
					priceRange.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	public void processResult(String result) {
		try {
			JSONObject jb = new JSONObject(result);
			// The result code arrives as a string and is parsed before the switch.
			int responseCode = Integer.parseInt(jb.getString("resultCode"));
			switch (responseCode) {
			case SUCCESS:
				// The keys are checked in this order, so a reply carrying several of them fills
				// only the first matching spinner.
				if (jb.has("cmake")) {
					addItemsOnMake(jb.getString("cmake"));
				} else if (jb.has("smodel")) {
					addItemsOnModel(jb.getString("smodel"));
				} else if (jb.has("years")) {
					addItemsOnYear(jb.getString("years"));
				} else if (jb.has("lists")) {
					// Replaces the locally built price list with the server's values and clears
					// priceSelected.
					addItemsOnPrice(jb.getString("lists"));
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogMessage.i(TAG, "Inside on Activity Result::::" + resultCode + "::req:::" + requestCode);

		super.onActivityResult(requestCode, resultCode, data);
		// 111 is the request code onClick uses to start the result list.
		if (requestCode == USER_PROFILE_CREATION){
			initialAPICall();
		}
		else if(requestCode == 111 && DealershipApplication.getHomeStatus("search")){
			// The flag is cleared before finishing so that a later return to this screen does not
			// close it again.
			DealershipApplication.setHomeStatus("search",false);
			LogMessage.i(TAG, "Inside on Activity Result::going to HOmE::");
			// Closes this screen and passes RESULT_OK to its own caller.
			setResult(RESULT_OK);
			finish();
		} else if(requestCode == 111 && resultCode == RESULT_OK){
			LogMessage.i(TAG, "Inside on Activity Result::going to HOmE::");
			setResult(RESULT_OK);
			finish();
		}
	}

	// Requests makes and years, and resets the lists of all spinners
	private void initialAPICall() {
		JSONObject jObjectData = new JSONObject();
		JSONObject jObjectData1 = new JSONObject();
		
		try {
			jObjectData.put("webservice", DealershipApplication.INV_GET_MAKE);
			jObjectData1.put("webservice", DealershipApplication.INV_GET_YEAR_ALL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The lists below are rebuilt with only "All", and the two replies fill the make and year
		// spinners again through processResult.
		new CallAPI(InventorySearch.this,miApiFinishedListener).execute(jObjectData.toString());
		new CallAPI(InventorySearch.this,miApiFinishedListener).execute(jObjectData1.toString());

		makeList = new ArrayList<String>();
		makeList.add(getResources().getString(R.string.all));
        makeAdapter = new ArrayAdapter<String>(InventorySearch.this, android.R.layout.simple_spinner_item, makeList);
		makeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		make.setAdapter(makeAdapter);
		// Preparing model list
		modelList = new ArrayList<String>();
		modelList.add(getResources().getString(R.string.all));
		modelAdapter = new ArrayAdapter<String>(InventorySearch.this, android.R.layout.simple_spinner_item, modelList);
		modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		model.setAdapter(modelAdapter);

		// Preparing year list
		yearList = new ArrayList<String>();
		yearList.add(getResources().getString(R.string.all));
		yearAdapter = new ArrayAdapter<String>(InventorySearch.this, android.R.layout.simple_spinner_item, yearList);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		year.setAdapter(yearAdapter);

		// Preparing price list
		int pricePos = 0;
		priceList = new ArrayList<String>();
		priceList.add(getResources().getString(R.string.all));
		for (int i = 0; i < priceRangeValues.length; i++) {
			if (!TextUtils.isEmpty(priceSelected) && priceSelected.equalsIgnoreCase(priceRangeValues[i]))
				pricePos = i + 1;
			priceList.add(priceRangeValues[i]);
		}

		priceAdapter = new ArrayAdapter<String>(InventorySearch.this, android.R.layout.simple_spinner_item, priceList);
		priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		priceRange.setAdapter(priceAdapter);
		
		if(pricePos==0)
			priceSelected="";
		priceRange.setSelection(pricePos);
	}

	/**
	 * Clears every choice and moves each spinner to "All". onClick calls this before
	 * initialAPICall so that the old price is not restored.
	 */
	private void emptySelection() {
		makeSelected = "";
		modelSelected = "";
		yearSelected = "";
		priceSelected = "";

		make.setSelection(0);
		make.setEnabled(true);
		model.setSelection(0);
		year.setSelection(0);
		priceRange.setSelection(0);
	}

	// To bind values to make spinner
	public void addItemsOnMake(String data) {
		// The make and model choices are cleared because a new make adapter drops the old make
		// selection.
		makeList = new ArrayList<String>();
		makeList.add(getResources().getString(R.string.all));
		makeSelected = "";
		modelSelected = "";
		model.setSelection(0);
		try {
			JSONArray ja = new JSONArray(data);

			// Each array element is read as a string and parsed into an object. If parsing fails
			// partway, the makes added before the failure are still shown.
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jb = new JSONObject(ja.getString(i));
				makeList.add(jb.getString("c_make"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		makeAdapter = new ArrayAdapter<String>(InventorySearch.this, android.R.layout.simple_spinner_item, makeList);
		makeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		make.setAdapter(makeAdapter);
	}

	// To bind values to model spinner
	public void addItemsOnModel(String data) {
		// Clears modelSelected to match the new adapter, which starts at "All". A parse error
		// keeps any models added before it.
		modelList = new ArrayList<String>();
		modelList.add(getResources().getString(R.string.all));
		modelSelected = "";
		try {
			JSONArray ja = new JSONArray(data);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jb = new JSONObject(ja.getString(i));
				modelList.add(jb.getString("s_model"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		modelAdapter = new ArrayAdapter<String>(InventorySearch.this, android.R.layout.simple_spinner_item, modelList);
		modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		model.setAdapter(modelAdapter);
	}

	// To bind values to year spinner
	public void addItemsOnYear(String data) {
		yearList = new ArrayList<String>();
		yearList.add(getResources().getString(R.string.all));
		year.setEnabled(true);
		LogMessage.v("Inventory Search", "yearSelected: "+ yearSelected + " ::: "+ data);
		int pos = 0;
		try {
			JSONArray ja = new JSONArray(data);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jb = new JSONObject(ja.getString(i));
				yearList.add(jb.getString("year"));
				// A match is offset by one for the leading "All". For example, with years [2014,
				// 2015, 2016] and yearSelected "2015", the match is at i = 1, so pos = 2. If a
				// year appears twice, the last match wins.
				if (!TextUtils.isEmpty(yearSelected)) {
					LogMessage.v("Inventory Search",i + ". yearSelected: "+ yearSelected + " ::: "+ jb.getString("year"));
					if (yearSelected.equalsIgnoreCase(jb.getString("year"))) {
						LogMessage.d("Inventory Search", i + " setSelection");
						pos = i + 1;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		yearAdapter = new ArrayAdapter<String>(InventorySearch.this,android.R.layout.simple_spinner_item, yearList);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		year.setAdapter(yearAdapter);
		// With no match the stale year is cleared, so the search never sends a year that is no
		// longer offered.
		if (pos == 0) {
			yearSelected = "";
		}
		year.setSelection(pos);
		// Restoring is done: from now on the year's "All" clears yearSelected again.
		yearReset = true;
	}

	/**
	 * Rebinds the current yearList to a new adapter without changing the list's contents or
	 * yearSelected.
	 */
	public void ResetYear() {
		yearAdapter = new ArrayAdapter<String>(InventorySearch.this, android.R.layout.simple_spinner_item, yearList);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		year.setAdapter(yearAdapter);
	}

	// To bind values to price spinner
	public void addItemsOnPrice(String data) {
		// Rebuilds the price list from the server reply's "list" entries and clears the price
		// choice.
		priceList = new ArrayList<String>();
		priceList.add(getResources().getString(R.string.all));
		priceSelected = "";
		try {
			JSONArray ja = new JSONArray(data);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jb = new JSONObject(ja.getString(i));
				priceList.add(jb.getString("list"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		priceAdapter = new ArrayAdapter<String>(InventorySearch.this, android.R.layout.simple_spinner_item, priceList);
		priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		priceRange.setAdapter(priceAdapter);
	}

	// Click Listeners
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			onBackPressed();
			break;
		case R.id.searchBtn:
			// Both the search and the clear action first check connectivity. Without a connection
			// they only show a toast.
			if (DealershipApplication.isConnection(this)) {
				Intent i = new Intent(InventorySearch.this.getBaseContext(), InventoryListTab.class);

				// With every choice empty, only the "all" flag is sent. Otherwise each non-empty
				// choice becomes its own extra.
				if (TextUtils.isEmpty(makeSelected) && TextUtils.isEmpty(modelSelected) && TextUtils.isEmpty(yearSelected) && TextUtils.isEmpty(priceSelected)) {
					i.putExtra("all", true);
					startActivityForResult(i, 111);
				} else {
					LogMessage.i("Inventory Search:::::", "Make Selected::::" + makeSelected);
					LogMessage.i("Inventory Search:::::", "Model Selected::::" + modelSelected);
					LogMessage.i("Inventory Search:::::", "Year Selected::::" + yearSelected);
					LogMessage.i("Inventory Search:::::", "price Selected::::" + priceSelected);
					if (!TextUtils.isEmpty(makeSelected))
						i.putExtra("make", makeSelected);
					if (!TextUtils.isEmpty(modelSelected))
						i.putExtra("model", modelSelected);
					if (!TextUtils.isEmpty(yearSelected))
						i.putExtra("year", yearSelected);
					if (!TextUtils.isEmpty(priceSelected))
						i.putExtra("price", priceSelected);
					// Request code 111 routes the return through onActivityResult, which may close
					// this screen as well.
					startActivityForResult(i, 111);
				}
			} else {
				new DoToast(InventorySearch.this, getResources().getString(R.string.no_internet));
			}
			break;
		case R.id.clearBtn:
			if (DealershipApplication.isConnection(this)) {
				// Order matters: emptySelection clears priceSelected first, so the reload cannot
				// restore the old price.
				emptySelection();
				initialAPICall();
			} else {
				new DoToast(InventorySearch.this, getResources().getString(R.string.no_internet));
			}
			break;
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		// The model list still opens even without a make, because this returns false. The toast
		// only explains why the list holds nothing but "All".
		if (v.getId() == R.id.model && v.getTag().equals("MODEL")) {
			if (TextUtils.isEmpty(makeSelected)) {
				new DoToast(InventorySearch.this, getResources().getString(R.string.select_make_to_search));
			}
		}
		return false;
	}

	@Override
	public void onTaskFinished(String data) {
		// Null and empty replies are dropped before parsing, because TextUtils.isEmpty also
		// returns true for null.
		if (data != null && !TextUtils.isEmpty(data)) {
			processResult(data);
		}
	}
}
