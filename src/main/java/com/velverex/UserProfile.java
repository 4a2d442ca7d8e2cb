/*
 * Shows an account form filled from the locally stored profile row for the user id kept in shared
 * preferences, and sends the edited profile to a web service. On submit the fields are validated,
 * case-normalized and copied into a Bundle and a JSON request; the request is an update when a
 * user id is stored and an add otherwise, and it is sent through CallAPI. The reply comes back
 * through onTaskFinished into processResult. On result code 0, processResult updates or inserts
 * the local row, stores the user id, and then either finishes or opens the screen named by the
 * "view" extra. At startup the screen also checks GCM registration and saves the registration id
 * that the submit request sends as its token.
 */
package com.velverex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.nornerex.DealerInfo;
import com.zenvira.DealInfo;
import com.google.android.gcm.GCMRegistrar;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.news.News;
import com.service.ServiceDashboard;
import com.tools.Tools;
import com.widget.CallAPI;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;
import com.widget.StringOperations;
import com.widget.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends Activity implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, CallAPI.CallAPIFinishedListener
{
	private EditText address, email, firstname, lastname, phone, zipcode;
	private Button btnBack, btnHome;
	private SharedPreferences myPrefs;
	/**
	 * Taken from the "view" extra on each start; processResult uses it to pick the screen opened
	 * after a save, and null means the form just finishes.
	 */
	private static String viewStatus;
	private Button cancel, submit;
	private DatabaseHelper dataHelper;
	private SQLiteDatabase database;
	private Cursor cur;
	/**
	 * The only resultCode processResult acts on; any other code leaves the screen and the stored
	 * data untouched.
	 */
	private static final int SUCCESS = 0;
	private boolean pushNoti;
	private String userId, registration_id;
	/**
	 * Built on each valid submit and read again in processResult, which adds "user_id" before
	 * handing it to the database helper.
	 */
	private Bundle data;
	private RelativeLayout header;
	private TextView title;
	private Validate validate;
	private DealershipApplication application;
	private StringOperations strop;
	private ExceptionHandler miCrashHandler;
	private Intent miIntent;
	/**
	 * Raw int stored under "push_noti"; an absent key reads as 0.
	 */
	private int pushNotiFlag;
	/**
	 * True once a stored profile row is found, and it selects update rather than insert in
	 * processResult.
	 */
	boolean checked = false;
	private static final String TAG = "User Profile::";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		miCrashHandler = new ExceptionHandler(this);
		// The default handler applies to every thread in the process, not only to this screen.
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		initViews();
	}

	private void initViews()
	{

		miIntent = getIntent();
		viewStatus = miIntent.getStringExtra("view");
		application = (DealershipApplication) getApplicationContext();
		header = (RelativeLayout) findViewById(R.id.mainheader);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.account_info));
		btnBack = (Button) findViewById(R.id.back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText(getResources().getString(R.string.back));
		btnBack.setOnClickListener(this);
		btnHome = (Button) findViewById(R.id.home);
		btnHome.setVisibility(View.VISIBLE);
		btnHome.setOnClickListener(this);
		application.changeTypeface(new Button[] { btnBack });
		header.setBackgroundResource(R.drawable.settings_top_bg);
		application.changeTypeface(title);
		validate = new Validate();
		database = DealershipApplication.openDb(this);
		dataHelper = DealershipApplication.getDatabaseHelper(this);
		// The same preference file holds user_id, push_noti, reg_id, emailval, address and
		// AccountInfo, all read or written by this class.
		myPrefs = this.getSharedPreferences("com.jackkey", MODE_PRIVATE);
		userId = myPrefs.getString("user_id", null);
		pushNotiFlag = myPrefs.getInt("push_noti", 0);
		// Any nonzero value turns push on; for example a stored 1 gives true, and a missing key
		// (0) gives false.
		pushNoti = (pushNotiFlag != 0) ? true : false;
		// userId is null when no id has been saved; whether a row comes back decides the checked
		// flag used later by processResult.
		cur = dataHelper.getUserProfileById(database, userId);
		firstname = (EditText) findViewById(R.id.firstname);
		lastname = (EditText) findViewById(R.id.lastname);
		phone = (EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.email);
		address = (EditText) findViewById(R.id.address);
		zipcode = (EditText) findViewById(R.id.postalcode);
		zipcode.setImeOptions(EditorInfo.IME_ACTION_DONE);
		submit = (Button) findViewById(R.id.submit);
		cancel = (Button) findViewById(R.id.cancel);
		strop = new StringOperations();
		firstname.setOnFocusChangeListener(this);
		lastname.setOnFocusChangeListener(this);
		email.setOnFocusChangeListener(this);
		address.setOnFocusChangeListener(this);
		// The key listener on address moves focus to the postal code once the text reaches five
		// lines.
		address.setOnKeyListener(this);
		zipcode.setOnKeyListener(this);
		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// Fill the form from the first stored profile row, if any
		if (cur.getCount() > 0 && cur.moveToNext())
		{
			checked = true;
			firstname.setText((cur.getString(cur.getColumnIndex("fname"))));
			lastname.setText((cur.getString(cur.getColumnIndex("lname"))));
			phone.setText((cur.getString(cur.getColumnIndex("phone"))));
			email.setText((cur.getString(cur.getColumnIndex("email"))));
			address.setText((cur.getString(cur.getColumnIndex("address"))));
			zipcode.setText((cur.getString(cur.getColumnIndex("zipcode"))));
		}
		// Only the first row is read, and the cursor is closed at once because no other method
		// uses it.
		cur.close();

		/***************** GCM Initialization ***********************/

		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		String regId = GCMRegistrar.getRegistrationId(this);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		// The id is saved before the empty check, and submit later reads it back under reg_id and
		// sends it as the token; an empty id starts a registration with the sender id.
		prefsEditor.putString("reg_id", regId);
		prefsEditor.commit();
		if (regId.equals(""))
		{
			GCMRegistrar.register(this, DealershipApplication.SENDER_ID);
		}
		else
		{
			if (GCMRegistrar.isRegisteredOnServer(this))
			{
				DoToast toast = new DoToast(getApplicationContext(), "Already registered with GCM");
				toast.show();
			}

		}
	}

	/**
	 * Handles the web service reply; it depends on data having been filled by a submit before the
	 * call returns.
	 */
	public void processResult(String result)
	{
		LogMessage.i(TAG, "userProfile onreceive: " + result);
		try
		{
			JSONObject jb = new JSONObject(result.trim());
			// resultCode arrives as a string and is parsed here; a non-numeric value throws
			// NumberFormatException, which the JSONException catch below does not handle.
			int responseCode = Integer.parseInt(jb.getString("resultCode"));
			System.out.println("Response code : " + responseCode);
			switch (responseCode)
			{
			case SUCCESS:
			{
				// Stays 0 unless the helper call sets it; only a return of 1 is treated as a
				// successful local save.
				int res = 0;
				myPrefs = this.getSharedPreferences("com.jackkey", MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = myPrefs.edit();
				prefsEditor.putString("AccountInfo", "Success");
				prefsEditor.commit();
				// A stored row is updated under the existing userId; with no row, a new row is
				// inserted under the id the server returns and push is switched on, matching the
				// true pushNotifFlag sent for new users.
				if (checked)
				{
					data.putString("user_id", userId);
					res = dataHelper.updateUserProfile(database, data);
				}
				else if (!checked)
				{
					// userId here is whatever initViews read, so it is null when no id was stored,
					// and putting null removes the key.
					prefsEditor.putString("user_id", userId);
					prefsEditor.commit();
					data.putString("user_id", jb.getString("userId"));
					res = dataHelper.insertUserProfile(database, data);
					prefsEditor.putInt("push_noti", 1);
					prefsEditor.commit();
				}

				if (res == 1)
				{
					// Result code 2 stands unless the null-viewStatus branch below replaces it
					// with RESULT_CANCELED.
					setResult(2, new Intent());
					// Keeps an existing id; for a first save the server-assigned "userId" from the
					// reply becomes the stored user_id.
					if (userId != null)
					{
						prefsEditor.putString("user_id", userId);
						prefsEditor.commit();
					}
					else
					{
						prefsEditor.putString("user_id", jb.getString("userId"));
						prefsEditor.commit();
					}

					new DoToast(getBaseContext(), getResources().getString(R.string.saved_success));

					prefsEditor.commit();

					// For example, opened with view "news", a successful save starts News and then
					// closes the form; with no view extra it only closes.
					if (viewStatus == null)
					{
						setResult(RESULT_CANCELED);
						finish();
					}
					else
					{
						if (viewStatus.equalsIgnoreCase("tools"))
						{
							startActivityForResult(new Intent(getBaseContext(), Tools.class), 111);
						}
						else if (viewStatus.equalsIgnoreCase("news"))
						{
							startActivityForResult(new Intent(getBaseContext(), News.class), 111);
						}
						else if (viewStatus.equalsIgnoreCase("information"))
						{
							startActivityForResult(new Intent(getBaseContext(), DealerInfo.class), 111);
						}
						else if (viewStatus.equalsIgnoreCase("service"))
						{
							startActivityForResult(new Intent(getBaseContext(), ServiceDashboard.class), 111);
						}
						else if (viewStatus.equalsIgnoreCase("dealinfo"))
						{
							startActivityForResult(new Intent(getBaseContext(), DealInfo.class), 111);
						}
						else if (viewStatus.equalsIgnoreCase("vehicleprofile"))
						{
							startActivityForResult(new Intent(getBaseContext(), VehicleProfileForm.class), 111);
						}
						// Runs whether or not a view value matched, so an unrecognized value also
						// just closes the form.
						finish();
						
					}
				}

				else
				{
					// A failed local save clears the stored user id, since a null string removes
					// the key.
					prefsEditor.putString("user_id", null);
				}
				prefsEditor.commit();
			}
				break;

			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
			finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			closeKeyboard();
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.home:
			closeKeyboard();
			// Sets the "search" home status before returning RESULT_OK to the caller.
			DealershipApplication.setHomeStatus("search", true);
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.submit:
		{
			// Reads and trims every field, then checks first name, last name, phone and email in
			// that order.
			closeKeyboard();
			LogMessage.d(TAG, "Inside The Submit On Click:::::::::");
			String errorText = "";
			String firstName = firstname.getText().toString().trim();
			String lastName = lastname.getText().toString().trim();
			String phoneNo = phone.getText().toString().trim();
			String eMailText = email.getText().toString().trim();
			String addressText = address.getText().toString().trim();
			String zipCodeText = zipcode.getText().toString().trim();

			// Only the first invalid field is reported
			if (TextUtils.isEmpty(firstName)||!validate.validateField(
					DealershipApplication.VALIDATE_ALPHA_NUM, firstName))
			{
				errorText = errorText +   getResources().getString(R.string.please_check) + " "
								+ getResources().getString(R.string.invalid_fname);

			}
			else if (TextUtils.isEmpty(lastName)||!validate.validateField(
					DealershipApplication.VALIDATE_ALPHA_NUM, lastName))
			{
				errorText = errorText + getResources().getString(R.string.please_check) + " "
						+ getResources().getString(R.string.invalid_lname);

			}
			else if (!TextUtils.isEmpty(phoneNo) && validate.validateField( DealershipApplication.NUMBER_ONLY, phoneNo))
			{
				// Email is checked only after a nonempty numeric phone; an empty email reports the
				// email prompt, and an invalid one appends only the "invalid" string without the
				// please_check prefix.
				if (TextUtils.isEmpty(eMailText))
				{
					errorText = errorText + getResources().getString(R.string.please_check) + " "
							+ getResources().getString(R.string.email);

				}
				else if (!validate.validateField(DealershipApplication.VALIDATE_EMAIL, eMailText))
				{
					errorText = errorText + getResources().getString(R.string.invalid);
				}
			}
			else
			{
				// Reached for an empty or non-numeric phone; for example, an empty phone reports
				// invalid_phone_no even when the email would pass.
				errorText = errorText + getResources().getString(R.string.please_check) + " "
						+ getResources().getString(R.string.invalid_phone_no);

			}

			// errorText stays the initial empty literal only when no branch appended to it.
			if (errorText == "")
			{
				// The fields are rewritten in normalized form first, so the Bundle, the
				// preferences and the request all take the same values the user now sees.
				firstname.setText(strop.titleize(firstName));
				lastname.setText(strop.titleize(lastName));
				phone.setText(phoneNo);
				email.setText(eMailText.toLowerCase());
				address.setText(strop.titleize(addressText));
				// The postal code is uppercased only when nonempty; an empty one is sent as an
				// empty string.
				if (!TextUtils.isEmpty(zipCodeText))
					zipcode.setText(zipCodeText.toUpperCase());

				data = new Bundle();
				data.putString("fname", firstname.getText().toString());
				data.putString("lname", lastname.getText().toString());
				data.putString("phone", phone.getText().toString());
				data.putString("email", email.getText().toString());
				data.putString("address", address.getText().toString());
				data.putString("zipcode", zipcode.getText().toString());
				// A new user is added with push on, as the request below tells the server.
				data.putInt("pushNotiFlag", userId != null ? pushNotiFlag : 1);

				SharedPreferences.Editor prefsEditor = myPrefs.edit();
				// Email and address are also kept in preferences, apart from the profile row.
				prefsEditor.putString("emailval", email.getText().toString());
				prefsEditor.commit();

				prefsEditor.putString("address", address.getText().toString());
				prefsEditor.commit();

				JSONObject jObjectData = new JSONObject();
				try
				{
					// A stored userId selects the update service with the saved push setting;
					// otherwise the add service is used with push true and no userId in the
					// request.
					if (userId != null)
					{

						jObjectData.put("webservice", DealershipApplication.UPDATE_USER_PROFILE);
						jObjectData.put("pushNotifFlag", pushNoti);
					}
					else
					{
						jObjectData.put("webservice", DealershipApplication.ADD_USER_PROFILE);
						jObjectData.put("pushNotifFlag", true);
					}
					jObjectData.put("dealerId", getResources().getString(R.string.dealer_id));
					if (userId != null)
					{
						jObjectData.put("userId", userId);
					}
					jObjectData.put("firstName", firstname.getText().toString());
					jObjectData.put("lastName", lastname.getText().toString());
					jObjectData.put("phoneNumber", phone.getText().toString());
					jObjectData.put("email", email.getText().toString());
					jObjectData.put("address", address.getText().toString());
					jObjectData.put("postalCode", zipcode.getText().toString());
					// userName and password are always sent as empty strings.
					jObjectData.put("userName", "");
					jObjectData.put("password", "");
					// Reads the id saved in initViews; it is null if reg_id was never written.
					registration_id = myPrefs.getString("reg_id", null);
					jObjectData.put("device", "Android");
					jObjectData.put("token", registration_id);
				}
				catch (JSONException e)
				{
					// A JSON error is only printed; the request below is still sent with whatever
					// fields were put before the failure.
					e.printStackTrace();
				}
				// Without a connection only a toast appears, nothing is sent, and processResult
				// never runs for this submit.
				if (DealershipApplication.isConnection(this))
				{
					new CallAPI(this, this).execute(jObjectData.toString());
				}
				else
				{
					new DoToast(this, getResources().getString(R.string.no_internet));
				}
			}
			else
			{

				new DoToast(this, errorText + "");

			}
		}
			break;
		case R.id.cancel:
			closeKeyboard();
			finish();
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{

		// Normalizes a field when it loses focus and is not empty; phone and postal code have no
		// focus listener.
		switch (v.getId())
		{
		case R.id.address:
			if (!hasFocus && !TextUtils.isEmpty(address.getText().toString()))
			{
				address.setText(strop.titleize(address.getText().toString()));
			}
			break;
		case R.id.email:
			if (!hasFocus && !TextUtils.isEmpty(email.getText().toString()))
			{
				email.setText(email.getText().toString().toLowerCase());
			}
			break;
		case R.id.firstname:
			if (!hasFocus && !TextUtils.isEmpty(firstname.getText().toString()))
			{
				firstname.setText(strop.titleize(firstname.getText().toString()));
			}
			break;
		case R.id.lastname:
			if (!hasFocus && !TextUtils.isEmpty(lastname.getText().toString()))
			{
				lastname.setText(strop.titleize(lastname.getText().toString()));
			}
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		switch (v.getId())
		{
		case R.id.address:

			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				// getLineCount counts the lines as shown, so wrapped text counts too; at five or
				// more, Enter moves focus to the postal code.
				int line = ((EditText) v).getLineCount();
				if (line >= 5)
				{

					zipcode.requestFocus();
				}
			}
			break;
		case R.id.postalcode:
			// Uppercases the postal code on Enter press without Shift.
			if ((keyCode == EditorInfo.IME_ACTION_SEARCH || keyCode == EditorInfo.IME_ACTION_DONE) || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
			{
				if (!event.isShiftPressed())
				{
					if (!TextUtils.isEmpty(zipcode.getText().toString()))
						zipcode.setText(zipcode.getText().toString().toUpperCase());
				}
			}
			break;
		}
		// Returning false lets every key event continue to the view's default handling.
		return false;
	}

	@Override
	public void onTaskFinished(String result)
	{

		// A null result is dropped, so no save or navigation takes place.
		if (result != null)
			processResult(result);
	}

	/**
	 * Hides the soft keyboard of this screen's window, whether or not a view has focus.
	 */
	private void closeKeyboard()
	{
		InputMethodManager inputManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}

}
