/*
 * Lets the user view and change the insurance vendor, policy number and agent name, phone and
 * email stored for their profile. onCreate fills the fields from the local profile row for the
 * user id kept in shared preferences. The update button checks the optional phone and email,
 * copies every field into the shared data bundle and sends the same values as a
 * submitInsuranceProfile JSON request. The local database and preferences are written only when
 * onTaskFinished passes a reply with resultCode 0 to processResult, so data must have been set by
 * an update click before any reply is handled.
 */
package com.velverex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.home.Main;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.CallAPI;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;
import com.widget.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceInfo extends Activity implements View.OnClickListener, CallAPI.CallAPIFinishedListener {
	
	/**
	 * Preferences file read in onCreate and rewritten in processResult; it holds user_id,
	 * push_noti and AccountInfo.
	 */
	private SharedPreferences myPrefs;
	/**
	 * Field values captured at the last update click. processResult adds userId to it and hands it
	 * to the database helper, so it reflects what was sent, not what is on screen when the reply
	 * arrives.
	 */
	private Bundle data;
	private Context context;
	/**
	 * Value of resultCode that processResult treats as a successful save; any other code leaves
	 * local data and preferences untouched.
	 */
	private final int SUCCESS = 0;
	
	private DatabaseHelper dataHelper;
	private SQLiteDatabase database;
	private Cursor cur;
    /**
     * Null until a user id has been stored. Whether it is null decides if the request carries
     * userId and if processResult updates or inserts.
     */
    private String userId;
	
	private int pushNotiFlag ;
	
	private RelativeLayout header;
	private Button home,back,update;
	private TextView title;
	private ExceptionHandler miCrashHandler;
	private EditText Policy_vendor,Policy_no,Agent_Name,Agent_No,Agent_email;
	private Validate validate;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.insurance_info);
		 context = this;
		 
		 header = (RelativeLayout)findViewById(R.id.mainheader);
		 header.setBackgroundResource(R.drawable.settings_top_bg);
		 
		 title = (TextView)findViewById(R.id.title);
		 title.setText(getResources().getString(R.string.insurance_info));
		 
		 home = (Button)findViewById(R.id.home);
		 home.setVisibility(View.VISIBLE);
		 home.setOnClickListener(this);
		 
		 // Installed as the process-wide default uncaught exception handler, replacing any handler
		 // set before, for every thread and not just this screen.
		 miCrashHandler = new ExceptionHandler(this); 
	     Thread.setDefaultUncaughtExceptionHandler(miCrashHandler); 
		 		
		 back = (Button)findViewById(R.id.back);
		 back.setVisibility(View.VISIBLE);
		 back.setText(getResources().getString(R.string.back));
		 back.setOnClickListener(this);
		 
		 Policy_vendor = (EditText)findViewById(R.id.policy_vendor);
		 Policy_no = (EditText)findViewById(R.id.policy_no);
		 Policy_no.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		 Agent_Name = (EditText)findViewById(R.id.agent_name);
		 Agent_No = (EditText)findViewById(R.id.agent_phone); 
		 Agent_email = (EditText)findViewById(R.id.agent_mail);
		 update = (Button)findViewById(R.id.update);
		 
		 Policy_no.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		 Policy_vendor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		 Agent_Name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		 
		 // Database and helper come from the application object; they are used both to prefill the
		 // form here and to store the reply in processResult.
		 database = DealershipApplication.openDb(context);
		 dataHelper = DealershipApplication.getDatabaseHelper(context);
		 
		 myPrefs = getSharedPreferences("com.jackkey", MODE_PRIVATE);
		 // A missing key yields null, which is passed to the profile lookup below and later
		 // decides insert versus update.
		 userId = myPrefs.getString("user_id", null);
		 pushNotiFlag = myPrefs.getInt("push_noti", 0);
		 
		 cur = dataHelper.getUserProfileById(database, userId);
		 
		 // moveToNext moves from before the first row onto the first, so only the first matching
		 // profile row is shown. The cursor is closed right after because nothing else reads it.
		 if(cur.getCount()>0 && cur.moveToNext()){
			 Policy_vendor.setText(cur.getString(cur.getColumnIndex("vendor")));
			 Policy_no.setText(cur.getString(cur.getColumnIndex("policy_number")));
			 Agent_Name.setText(cur.getString(cur.getColumnIndex("agent_name")));
			 Agent_No.setText(cur.getString(cur.getColumnIndex("agent_no")));
			 Agent_email.setText(cur.getString(cur.getColumnIndex("agent_email")));
		 }
		 cur.close();
		 
		 validate = new Validate();
		 
		 update.setOnClickListener(this);
		 
	}
	
	/**
	 * Handles the server reply by parsing it as JSON, reading resultCode as text and converting it
	 * to an int, then acting only on SUCCESS. A reply that is not valid JSON or lacks resultCode
	 * ends in the JSONException catch and is otherwise ignored.
	 */
	public void processResult(String string) 
    {
        int responseCode = 0;
        LogMessage.i("test","userProfile onreceive: " + string);
        JSONObject jb;
        try {
            jb = new JSONObject(string);
                     
            responseCode = Integer.parseInt(jb.getString("resultCode"));
            switch(responseCode) {
            case SUCCESS:            
                // AccountInfo is committed as Success as soon as the server reports success,
                // before and independently of the local database write.
                SharedPreferences.Editor prefsEditor = myPrefs.edit();
                prefsEditor.putString("AccountInfo","Success");
                prefsEditor.commit();
                
                int res = 0;
                // A known user is updated in place; a first save takes the id the server returned
                // in userId and inserts a new row. Example: stored user_id absent and reply userId
                // present, so the bundle gets the server's id and insertInsurance runs.
                if(userId != null){
                    data.putString("userId",userId);
                	res = dataHelper.updateInsurance(database, data);
                }
                else{
                    data.putString("userId",jb.getString("userId"));
                	res = dataHelper.insertInsurance(database, data);
                	 // push_noti is only queued on the editor here; one of the later commit calls
                	 // writes it, and those run whatever res turns out to be.
                	 prefsEditor.putInt("push_noti", 1);
                }
            
                // Only a helper result of exactly 1 counts as stored. In that case user_id is
                // saved (the existing id or the server's), a toast is shown and the screen closes.
                if (res == 1) {
                	if(userId!=null)
                		prefsEditor.putString("user_id", userId);
                	else
                		prefsEditor.putString("user_id", jb.getString("userId"));
                	new DoToast(getBaseContext(), getResources().getString(R.string.saved_success));
                	prefsEditor.commit();
      				// When the screen was opened with the initial_screen extra, the main screen is
      				// started before this one finishes, so the user lands there instead of
      				// returning to the caller.
      				if(getIntent().getBooleanExtra("initial_screen", false)){
      					startActivity(new Intent(getBaseContext(),Main.class));
      				}
      				finish();
                }
                else{
                    // A null value removes user_id at the next commit, so the next save is sent
                    // without userId and takes the insert path.
                    prefsEditor.putString("user_id", null);
                }
                // Writes whatever the branch above queued; on the stored path this repeats the
                // earlier commit.
                prefsEditor.commit();           
                break;  
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        
           
    }

	

	@Override
	public void onClick(View v) {
		// Back and home both close the screen but report different results, RESULT_CANCELED and
		// RESULT_OK, so the caller can tell them apart.
		switch(v.getId()) {
			case R.id.back:
					setResult(RESULT_CANCELED);
					finish();
					break;
			case R.id.home:
					setResult(RESULT_OK);
					finish();
					break;
			case R.id.update:
				// Phone and email are optional: the form is submitted when each is either empty
				// or, if filled, accepted by validateField for its kind. Example: with phone and
				// email both empty the request goes straight out; with phone empty and email
				// filled it is sent only if VALIDATE_EMAIL accepts the email.
				if(Agent_No.getText().toString().length() == 0 ){
					if(Agent_email.getText().length() == 0){
						// A fresh bundle on each submit means processResult never sees values from
						// an earlier click.
						data = new Bundle();
						data.putString("vendor", Policy_vendor.getText().toString());
						data.putString("policy_number", Policy_no.getText().toString());
						data.putString("agent_name", Agent_Name.getText().toString());
						data.putString("agent_no", Agent_No.getText().toString());
						data.putString("agent_email", Agent_email.getText().toString());
						// The request mirrors the bundle. userId is left out when no id is known,
						// and processResult then uses the reply's userId for the insert.
						JSONObject jObjectData=new JSONObject();
						try {
							jObjectData.put("dealerId", getResources().getString(R.string.dealer_id));
							if(userId != null)
								jObjectData.put("userId", userId);
							jObjectData.put("webservice", "submitInsuranceProfile");
							jObjectData.put("InsuranceVendor",Policy_vendor.getText().toString());
							jObjectData.put("InsurancePolicyNo", Policy_no.getText().toString());
							jObjectData.put("InsuranceAgentName", Agent_Name.getText().toString());
							jObjectData.put("InsuranceAgentPhone", Agent_No.getText().toString());
							jObjectData.put("InsuranceAgentEmail", Agent_email.getText().toString());
						} catch (JSONException e) {
								e.printStackTrace();
						}
						// Without a connection only a toast is shown. Nothing is saved locally,
						// because local writes happen only after a successful reply.
						if(DealershipApplication.isConnection(this)){
                    		// Runs the call with this activity as listener, so the reply arrives
                    		// in onTaskFinished.
                    		new CallAPI(context, this).execute(jObjectData.toString());
						}else{ 
							new DoToast(this,getResources().getString(R.string.no_internet));
						}
					}else{
						if(Agent_email.getText().length() >0){
							// An email was entered, so the request is sent only when validateField
							// accepts it; otherwise a toast asks for a valid address and nothing
							// is sent.
							if (validate.validateField(DealershipApplication.VALIDATE_EMAIL, Agent_email.getText().toString())){
									data = new Bundle();
									data.putString("vendor", Policy_vendor.getText().toString());
									data.putString("policy_number", Policy_no.getText().toString());
									data.putString("agent_name", Agent_Name.getText().toString());
									data.putString("agent_no", Agent_No.getText().toString());
									data.putString("agent_email", Agent_email.getText().toString());
									JSONObject jObjectData=new JSONObject();
									try {
										jObjectData.put("dealerId", getResources().getString(R.string.dealer_id));
										if(userId != null)
											jObjectData.put("userId", userId);
										jObjectData.put("webservice", "submitInsuranceProfile");
										jObjectData.put("InsuranceVendor",Policy_vendor.getText().toString());
										jObjectData.put("InsurancePolicyNo", Policy_no.getText().toString());
										jObjectData.put("InsuranceAgentName", Agent_Name.getText().toString());
										jObjectData.put("InsuranceAgentPhone", Agent_No.getText().toString());
										jObjectData.put("InsuranceAgentEmail", Agent_email.getText().toString());
									} catch (JSONException e) {
											e.printStackTrace();
									}
									if(DealershipApplication.isConnection(this)){
		                        		new CallAPI(context, this).execute(jObjectData.toString());
									}else{ 
										new DoToast(this,getResources().getString(R.string.no_internet));
									}
							}else{
								  new DoToast(getBaseContext(), "Enter a valid  Agent Email");
							}
				}
					}
			}else{
				// A phone was given. Submission continues only when validateField accepts it as
				// VALIDATE_PHONE; the email is then handled as in the no-phone branch.
				if(Agent_No.getText().toString().length() >0){
					if (validate.validateField(DealershipApplication.VALIDATE_PHONE,Agent_No.getText().toString())) {
						if(Agent_email.getText().length() == 0){
							data = new Bundle();
							data.putString("vendor", Policy_vendor.getText().toString());
							data.putString("policy_number", Policy_no.getText().toString());
							data.putString("agent_name", Agent_Name.getText().toString());
							data.putString("agent_no", Agent_No.getText().toString());
							data.putString("agent_email", Agent_email.getText().toString());
							JSONObject jObjectData=new JSONObject();
							try {
								jObjectData.put("dealerId", getResources().getString(R.string.dealer_id));
								if(userId != null)
									jObjectData.put("userId", userId);
								jObjectData.put("webservice", "submitInsuranceProfile");
								jObjectData.put("InsuranceVendor",Policy_vendor.getText().toString());
								jObjectData.put("InsurancePolicyNo", Policy_no.getText().toString());
								jObjectData.put("InsuranceAgentName", Agent_Name.getText().toString());
								jObjectData.put("InsuranceAgentPhone", Agent_No.getText().toString());
								jObjectData.put("InsuranceAgentEmail", Agent_email.getText().toString());
							} catch (JSONException e) {
									e.printStackTrace();
							}
							if(DealershipApplication.isConnection(this)){
                        		new CallAPI(context, this).execute(jObjectData.toString());
							}else{ 
								new DoToast(this,getResources().getString(R.string.no_internet));
							}
						}else{
							if(Agent_email.getText().length() >0){
								if (validate.validateField(DealershipApplication.VALIDATE_EMAIL, Agent_email.getText().toString())){
										data = new Bundle();
										data.putString("vendor", Policy_vendor.getText().toString());
										data.putString("policy_number", Policy_no.getText().toString());
										data.putString("agent_name", Agent_Name.getText().toString());
										data.putString("agent_no", Agent_No.getText().toString());
										data.putString("agent_email", Agent_email.getText().toString());
										JSONObject jObjectData=new JSONObject();
										try {
											jObjectData.put("dealerId", getResources().getString(R.string.dealer_id));
											if(userId != null)
												jObjectData.put("userId", userId);
											jObjectData.put("webservice", "submitInsuranceProfile");
											jObjectData.put("InsuranceVendor",Policy_vendor.getText().toString());
											jObjectData.put("InsurancePolicyNo", Policy_no.getText().toString());
											jObjectData.put("InsuranceAgentName", Agent_Name.getText().toString());
											jObjectData.put("InsuranceAgentPhone", Agent_No.getText().toString());
											jObjectData.put("InsuranceAgentEmail", Agent_email.getText().toString());
										} catch (JSONException e) {
												e.printStackTrace();
										}
										if(DealershipApplication.isConnection(this)){
			                        		new CallAPI(context, this).execute(jObjectData.toString());
										}else{ 
											new DoToast(this,getResources().getString(R.string.no_internet));
										}
								}else{
									  new DoToast(getBaseContext(), "Enter a valid  Agent Email");
								}
					}
						}
				}else{
					// Reached when validateField rejects the phone; nothing is sent, even if the
					// email would pass.
					new DoToast(getBaseContext(), "Enter a valid Phone No");
				}
				}
			}
		}
	}

	@Override
	public void onTaskFinished(String result) {
		// Null or empty replies are dropped without any message, leaving the form open and nothing
		// saved.
		if (result != null && !TextUtils.isEmpty(result)) {
			processResult(result);
		}
		
	}
}
