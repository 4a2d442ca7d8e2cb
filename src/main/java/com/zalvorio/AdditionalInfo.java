/*
 * Collects witness names, their phone numbers and free-text notes for the collision whose id is
 * kept under collision_id in the com.jackkey preferences. It saves them locally and to the server,
 * then hands the whole report to an email app. onCreateView wires the fields and loads the stored
 * row, and onResume attaches a watcher that flags any edit. Either button goes through onClick,
 * which calls Insert only while the accident, other driver and police screens report no unsaved
 * edits. Insert writes the row and calls RunApi, whose server reply returns through onTaskFinished
 * to processResult; on a zero resultCode that notifies the host, clears every screen's edit flags
 * and calls sendEmail. Views, database handles, preferences and the collision id sit in static
 * fields shared by these steps, so onCreateView must run before the others.
 */
package com.zalvorio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.CallAPI;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;
import com.widget.Validate;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class AdditionalInfo extends Fragment implements CallAPI.CallAPIFinishedListener, View.OnClickListener {
    /**
     * resultCode value, parsed from the server reply in processResult, that counts as a successful
     * save.
     */
    public final static int SUCCESS = 0;
    
    private View fragmentView;

    /**
     * Set by the two-argument constructor, and on attach to a host that implements it, so an
     * instance the system makes anew through the no-argument constructor reports to its own host.
     */
    private static AdditionalDataInfo miResultData;
    /**
     * Installed in onCreateView as the default uncaught-exception handler for the whole process.
     */
    private ExceptionHandler miCrashHandler;
    
    /**
     * Set only by the two-argument constructor; the rest of the class works through mContext
     * instead.
     */
    private Activity miContext;

    /**
     * Static so that the static setClear can reach them; each onCreateView assigns the newly
     * inflated views, so they point at the latest view created.
     */
    static EditText colli_addi_witness1, colli_addi_witness2, colli_addi_witness1_phone, colli_addi_witness2_phone,
            colli_addr_notes;

    /**
     * Holds this fragment; onClick passes it to Insert so the server reply comes back to
     * onTaskFinished.
     */
    CallAPI.CallAPIFinishedListener CallAPIFinishedListener;

    /**
     * Recipient given to the email intent by sendEmail; onClick sets it from the emailval
     * preference for save_and_email and to an empty string for send_collision_report.
     */
    public static String to_mail;

    /**
     * Database handles shared with the static setClear; onCreateView and Insert fetch them from
     * DealershipApplication again before use.
     */
    static DatabaseHelper dataHelper;
    static SQLiteDatabase database;
    static Cursor cur;
    static Context mContext;
    static JSONObject jb;
    StringBuilder builder = new StringBuilder();
    static JSONObject jObjectData;
    static Bundle data;
    static int res;
    static SharedPreferences myPrefs;
    static SharedPreferences.Editor prefsEditor;
    static String userId;
    static String Collision_Id;

    String colliId;

    static String Addrs;
    int before, after;

    String Acci_totalvalues;
    String Other_totalvalues;
    String Police_totalvalues;
    String Addi_totalvalues;
    String totalvalues;
    String mailaddress;
    Intent emailIntent;

    String mail;
    String bcc;
    /**
     * getCollection uses whatever value onCreateView or onResume last read, while RunApi, Insert,
     * setClear, processResult and sendEmail reread it from the collision_id preference first.
     */
    static int collisionId = 0;
    Button sendcollision_Info;
    Button saveContinue;
    boolean savemail = false;
    boolean sendcollision = false;

    
    /**
     * Used when the system recreates the fragment, which it does through a public no-argument
     * constructor.
     */
    public AdditionalInfo() {

    }

    /**
     * Records the host activity and the callback that processResult notifies after a successful
     * save.
     */
    public AdditionalInfo(Activity context, AdditionalDataInfo resultData) {
        miContext = context;
        miResultData = resultData;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface leaves any callback set earlier in place,
        // because the field is static.
        if (activity instanceof AdditionalDataInfo) {
            miResultData = (AdditionalDataInfo) activity;
        }
    }

    /**
     * Marker that sendEmail looks for, ignoring case, in a file path to decide that /mnt must be
     * stripped from it.
     */
    String str2 = "Collision";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    Validate validate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.additional_info, container, false);
        // This screen stays in portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Static and read later by the click, save, email and reload steps, including the static
        // setClear, so it is set before any of them can run.
        mContext = getActivity();
        
        CallAPIFinishedListener = this;
        saveButton = false;
        validate = new Validate();
        miCrashHandler = new ExceptionHandler(mContext);

        // Replaces the handler for every thread in the process, not just this screen, each time
        // the view is created.
        Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);

        database = DealershipApplication.openDb(mContext);
        dataHelper = DealershipApplication.getDatabaseHelper(mContext);

        emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        // All keys this class reads and writes, such as user_id, collision_id, collision_address
        // and emailval, live in this private preference file.
        myPrefs = mContext.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
        prefsEditor = myPrefs.edit();
        userId = myPrefs.getString("user_id", null);
        Addrs = myPrefs.getString("collision_address", "");

        // Body of the server request; Insert replaces it with a fresh object before each submit.
        jObjectData = new JSONObject();


        savemail = false;
        sendcollision = false;

        /** Google Analytics tracking starts here */

        Tracker easyTracker = EasyTracker.getInstance(mContext);
        // Reports one screen view under this name each time the view is created.
        easyTracker.set(Fields.SCREEN_NAME, "Collision AdditionalInfo Screen");
        easyTracker.send(MapBuilder.createAppView().build());


        /** Google Analytics tracking ends here */
        colli_addi_witness1 = (EditText) fragmentView.findViewById(R.id.colli_addi_witness1);
        colli_addi_witness1_phone = (EditText) fragmentView.findViewById(R.id.colli_addi_witness1_phone);
        // Returning false after taking focus lets the EditText handle the touch as usual, so the
        // cursor and keyboard still follow the tap.
        colli_addi_witness1_phone.setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View arg0, MotionEvent arg1) {
                colli_addi_witness1_phone.requestFocusFromTouch();
                return false;
            }
        });

        colli_addi_witness2 = (EditText) fragmentView.findViewById(R.id.colli_addi_witness2);
        colli_addi_witness2_phone = (EditText) fragmentView.findViewById(R.id.colli_addi_witness2_phone);
        colli_addi_witness2_phone.setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View arg0, MotionEvent arg1) {
                colli_addi_witness2_phone.requestFocusFromTouch();
                return false;
            }
        });
        
        colli_addr_notes = (EditText) fragmentView.findViewById(R.id.colli_addr_notes);
        colli_addr_notes.setImeOptions(EditorInfo.IME_ACTION_DONE);
        colli_addr_notes.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for plain IME actions, hence the check; either Done or a hardware
                // Enter hides the keyboard, and returning false keeps the default handling of the
                // action too.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(colli_addr_notes.getWindowToken(), 0);
                }
                return false;
            }
        });

        // Capitalises each word of the witness names as they are typed.
        colli_addi_witness1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        colli_addi_witness2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        // Writing back the value just read stores an explicit 0 when the key was missing, so later
        // readers find the key present.
        collisionId = myPrefs.getInt("collision_id", 0);
        prefsEditor.putInt("collision_id", collisionId);
        prefsEditor.commit();
        // Loading happens before onResume attaches the text watcher, so filling the fields here
        // does not mark the screen as edited.
        getCollection();
        sendcollision_Info = (Button) fragmentView.findViewById(R.id.send_collision_report);
        saveContinue = (Button) fragmentView.findViewById(R.id.save_and_email);
        // Both buttons share onClick, which tells them apart by view id.
        saveContinue.setOnClickListener(this);
        sendcollision_Info.setOnClickListener(this);
       
        return fragmentView;
    }

    /*
     * getCollection is used to get the additional information by collision Id.
     */
    private void getCollection() {
        cur = dataHelper.getAdditionalInfoById(database, collisionId);
        if (cur.moveToNext()) {
            colli_addi_witness1.setText(cur.getString(cur.getColumnIndex("collision_witness1_name")));
            colli_addi_witness1_phone.setText(cur.getString(cur.getColumnIndex("collision_witness1_contact")));
            colli_addi_witness2.setText(cur.getString(cur.getColumnIndex("collision_witness2_name")));
            colli_addi_witness2_phone.setText(cur.getString(cur.getColumnIndex("collision_witness2_contact")));
            colli_addr_notes.setText(cur.getString(cur.getColumnIndex("collision_notes")));
        }
        cur.close();
    }

    /**
     * Callback the host implements; processResult calls it once per successful save, before the
     * edit flags are reset and the email is composed.
     */
    public interface AdditionalDataInfo {

        public void getAdditionalInfoResultData();
    }

    /**
     * Asks the media provider for the DATA column of contentUri and returns it from the first row,
     * or null when the query yields no cursor. The activity manages this cursor, so it is not
     * closed here.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {
                MediaStore.Images.Media.DATA
        };
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        LogMessage.i("cursor", "" + cursor);
        if (cursor != null) {

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            cursor.moveToFirst();

            LogMessage.i("cursor.getString(column_index)", "" + cursor.getString(column_index));

            res = cursor.getString(column_index);

        }
        return res;
    }

  
    /**
     * Sends the current field values of the stored collision as a submitAddnlInfo request; CallAPI
     * runs it in the background and gives the reply to the listener passed in. Offline, only a
     * toast is shown and nothing is sent. saveButton is set before the connection check, whether
     * or not the request goes out.
     */
    public void RunApi(CallAPI.CallAPIFinishedListener genericAsyncTaskListener) {
        saveButton = true;

        try {
            if (DealershipApplication.isConnection(mContext)) {
                jObjectData.put("userId", userId);
                // Reread so the request carries the same collision id that Insert just used for
                // the local row.
                collisionId = myPrefs.getInt("collision_id", 0);
                jObjectData.put("webservice", "submitAddnlInfo");
                jObjectData.put("CollisionID", collisionId);
                jObjectData.put("CollisionNo", "4");
                jObjectData.put("PersonalProfileUserId", userId);
                jObjectData.put("PersonalProfileCollisionNo", "12312");
                jObjectData.put("CollisionWitness1Name", colli_addi_witness1.getText().toString());
                jObjectData.put("CollisionWitness1Contact", colli_addi_witness1_phone.getText().toString());
                jObjectData.put("CollisionWitness2Name", colli_addi_witness2.getText().toString());
                jObjectData.put("CollisionWitness2Contact", colli_addi_witness2_phone.getText().toString());
                jObjectData.put("CollisionNotes", colli_addr_notes.getText().toString());
                // The JSON text is the task's only argument; when called from onClick the listener
                // is this fragment, so the reply reaches onTaskFinished.
                new CallAPI(mContext, genericAsyncTaskListener).execute(jObjectData.toString());

            }
            else {
                new DoToast(mContext, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskFinished(String result) {
        processResult(result);
    }

    /*
     * processResult handles the save response: stores the user id, resets the
     * update flags of all collision screens and sends the report by email.
     */
    public void processResult(String result) {
        // No reply (null), one that is not JSON or a resultCode that is not a numeric string ends
        // in the catch, which tells the user the save failed.
        try {
            // Example: a reply of {"resultCode":"0","userId":"57"} takes the SUCCESS branch, while
            // resultCode "2" goes to default.
            jb = new JSONObject(result);
            switch (Integer.parseInt(jb.getString("resultCode"))) {
                case SUCCESS:

                    // Rereads preferences and takes a fresh editor, so the writes below do not
                    // depend on the editor made in onCreateView.
                    myPrefs = mContext.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
                    collisionId = myPrefs.getInt("collision_id", 0);
                    prefsEditor = myPrefs.edit();
                    userId = myPrefs.getString("user_id", null);
                    myPrefs = mContext.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
                    userId = myPrefs.getString("user_id", null);
                    // A user id already stored is written back unchanged; only when none exists is
                    // the reply's id used, so no stored id plus userId "57" in the reply leaves
                    // user_id = "57" after the commit. If the reply lacks userId in that case,
                    // getString throws and the catch shows the error toast before anything is
                    // committed.
                    if (userId != null)
                        prefsEditor.putString("user_id", userId);
                    else
                        prefsEditor.putString("user_id", jb.getString("userId"));

                    new DoToast(mContext, mContext.getResources().getString(R.string.saved_success));

                    prefsEditor.commit();
                    prefsEditor.commit();
                    // The host callback has to be set by now, through the two-argument constructor
                    // or onAttach, because the flag resets and sendEmail come after this call.
                    miResultData.getAdditionalInfoResultData();

                    // Clears the updated and update flags of all four collision screens, so
                    // onClick's checks pass until one of them is edited again.
                    AccidentInfo.updated = false;
                    Other_Driver_Info.updated = false;
                    PoliceInfo.updated = false;
                    updated = false;
                    AccidentInfo.update = false;
                    Other_Driver_Info.update = false;
                    PoliceInfo.update = false;
                    update = false;
                    // The email is composed only after a successful save, from the rows that were
                    // just written.
                    sendEmail();
                    break;

                default:
                    // Any other resultCode stages user_id as null on the editor and shows no
                    // message.
                    prefsEditor.putString("user_id", null);

            }
        } catch (Exception e) {
            e.printStackTrace();
            new DoToast(mContext, mContext.getResources().getString(R.string.error_occured));
        }
    }

    /*
     * get the file path of the image picked from the gallery based on intent.
     */
    public String getInternalStorageImage(Intent data) {

        Uri selectedImage = data.getData();

        String[] filePathColumn = {
                MediaStore.Images.Media.DATA
        };

        Cursor cursor = mContext.getContentResolver()
                .query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();

        return picturePath;

    }

    public String FilePath(String filepath) {
        return null;}

    /*
     * insert or update the data in the database table, then submit it to the server.
     */
    public void Insert(CallAPI.CallAPIFinishedListener listener) {
        data = new Bundle();
        data.putString("collision_address", Addrs);
        data.putString("userId", userId);
        data.putString("collision_witness1_name", colli_addi_witness1.getText().toString());
        data.putString("collision_witness1_contact", colli_addi_witness1_phone.getText().toString());
        data.putString("collision_witness2_name", colli_addi_witness2.getText().toString());
        data.putString("collision_witness2_contact", colli_addi_witness2_phone.getText().toString());
        data.putString("collision_notes", colli_addr_notes.getText().toString());

        jObjectData = new JSONObject();
        database = DealershipApplication.openDb(mContext);
        dataHelper = DealershipApplication.getDatabaseHelper(mContext);

        myPrefs = mContext.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
        // Here a missing user id becomes an empty string, where the other reads default to null;
        // it overwrites the userId put into data above.
        userId = myPrefs.getString("user_id", "");
        data.putString("userId", userId);
        collisionId = myPrefs.getInt("collision_id", 0);
        data.putInt("Id", collisionId);
        cur = dataHelper.getAdditionalInfoById(database, collisionId);
        if (cur.moveToNext() == true) {
            if (cur.getString(cur.getColumnIndex("collision_value")) != null) {
                res = dataHelper.update_AdditionalInfo(database, data, false);
            } else {
                data.putString("collision_value", "inserted");
                res = dataHelper.update_AdditionalInfo(database, data, false);
            }
        } else {
            data.putString("collision_value", "inserted");
            res = dataHelper.insert_AdditionalInfo(database, data, false);

        }
        cur.close();
        // The cursor is closed before the network call, and the submit follows whichever branch
        // was taken.
        RunApi(listener);
    }

    /**
     * updated marks unsaved edits on this screen: textWatcher sets it, and setClear, onClick and
     * processResult clear it; saveButton is reset in onCreateView and set in RunApi.
     */
    static boolean updated = false;
    static boolean update = false;
    static boolean saveButton = false;

    /**
     * Shared by all five fields, so a change in any of them sets updated; attaching it again on a
     * later onResume only sets the same flag.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // Stores the old length in the instance field before, not in a parameter.
            before = s.length();
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updated = true;
        }
    };

    /*
     * setClear empties the fields and reloads the saved values of the current collision.
     */

    public static void setClear() {

        // Needs onCreateView to have run, since it uses the static views, context and database
        // handles; clearing first leaves the fields empty when no row is stored for the collision.
        updated = false;
        colli_addi_witness1.setText("");
        colli_addi_witness1_phone.setText("");
        colli_addi_witness2.setText("");
        colli_addi_witness2_phone.setText("");
        colli_addr_notes.setText("");
        myPrefs = mContext.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
        collisionId = myPrefs.getInt("collision_id", 0);
        cur = dataHelper.getAdditionalInfoById(database, collisionId);
        if (cur.moveToNext()) {
            colli_addi_witness1.setText(cur.getString(cur.getColumnIndex("collision_witness1_name")));
            colli_addi_witness1_phone.setText(cur.getString(cur.getColumnIndex("collision_witness1_contact")));
            colli_addi_witness2.setText(cur.getString(cur.getColumnIndex("collision_witness2_name")));
            colli_addi_witness2_phone.setText(cur.getString(cur.getColumnIndex("collision_witness2_contact")));
            colli_addr_notes.setText(cur.getString(cur.getColumnIndex("collision_notes")));
        }
        cur.close();
    }

    /*
     * sendEmail is used to send all the accident information values with addtional information in a email
     */
    public void sendEmail() {
        try {

            ArrayList<String> uripathList = null;

            uripathList = new ArrayList<String>();
            String image1;
            String image2;
            String image3;
            String image4;
            String image5;

            /* Accident Information */
            StringBuilder acci = new StringBuilder();
            // Images 1 to 5 are attached only when their column is non-blank after trimming,
            // though the untrimmed value is what gets added to the list.
            collisionId = myPrefs.getInt("collision_id", 0);
            cur = dataHelper.getAccidentInfoById(database, collisionId);
            if (cur.moveToNext()) {

                acci.append("Accident Info");
                acci.append("\n");
                acci.append("--------------------");
                acci.append("\n");
                acci.append("Collision Date & Time : " +
                        cur.getString(cur.getColumnIndex("collision_date_time")));
                acci.append("\n");
                acci.append("Collision Address  : " +
                        cur.getString(cur.getColumnIndex("collision_address")));
                acci.append("\n");
                acci.append("Collision Description : " +
                        cur.getString(cur.getColumnIndex("collision_description")));
                acci.append("\n");
                acci.append("Collision Weather : " +
                        cur.getString(cur.getColumnIndex("collision_weather")));
                acci.append("\n");
                acci.append("Collision Vehicle : " +
                        cur.getString(cur.getColumnIndex("collision_vehicle")));
                acci.append("\n");

                image1 = cur.getString(cur.getColumnIndex("collision_image1")).trim();
                image2 = cur.getString(cur.getColumnIndex("collision_image2")).trim();
                image3 = cur.getString(cur.getColumnIndex("collision_image3")).trim();
                image4 = cur.getString(cur.getColumnIndex("collision_image4")).trim();
                image5 = cur.getString(cur.getColumnIndex("collision_image5")).trim();

                if (image1.length() > 0)
                    uripathList.add(cur.getString(cur.getColumnIndex("collision_image1")));
                if (image2.length() > 0)
                    uripathList.add(cur.getString(cur.getColumnIndex("collision_image2")));
                if (image3.length() > 0)
                    uripathList.add(cur.getString(cur.getColumnIndex("collision_image3")));
                if (image4.length() > 0)
                    uripathList.add(cur.getString(cur.getColumnIndex("collision_image4")));
                if (image5.length() > 0)
                    uripathList.add(cur.getString(cur.getColumnIndex("collision_image5")));

            }
            cur.close();
            /* Other Driver's Information */
            StringBuilder other = new StringBuilder();
            Addrs = myPrefs.getString("collision_vehicle", "");

            cur = dataHelper.getOtherDriverInfoById(database, collisionId);
            if (cur.moveToNext()) {
                other.append("Other Driver's Info");
                other.append("\n");
                other.append("--------------------");
                other.append("\n");
                other.append("Collision OtherDrivername : " +
                        cur.getString(cur.getColumnIndex("collision_other_drivername")));
                other.append("\n");
                other.append("Collision OtherDriverphone : " +
                        cur.getString(cur.getColumnIndex("collision_other_driverphone")));
                other.append("\n");
                other.append("Collision OtherDriverlic : " +
                        cur.getString(cur.getColumnIndex("collision_other_driverlic")));
                other.append("\n");
                other.append("Collision OtherDriver Plate_pic : " +
                        cur.getString(cur.getColumnIndex("collision_other_driver_plate_pic")));
                other.append("\n");
                other.append("Collision OtherDriver InsuranceCo : " +
                        cur.getString(cur.getColumnIndex("collision_other_driver_insurance_co")));
                other.append("\n");
                other.append("Collision OtherDriver InsurancePic :" +
                        cur.getString(cur.getColumnIndex("collision_other_driver_insurance_no_pic")));
                other.append("\n");

                // Images 6 to 8 are added without a blank check; null entries are dropped later in
                // the attachment loop.
                uripathList.add(cur.getString(cur.getColumnIndex("collision_image6")));
                uripathList.add(cur.getString(cur.getColumnIndex("collision_image7")));
                uripathList.add(cur.getString(cur.getColumnIndex("collision_image8")));
            }
            cur.close();

            /* Police Information */
            Addrs = myPrefs.getString("collision_vehicle", "");
            cur = dataHelper.getPoliceInfoById(database, collisionId);
            StringBuilder police = new StringBuilder();
            if (cur.moveToNext()) {
                police.append("Police Info");
                police.append("\n");
                police.append("--------------------");
                police.append("\n");
                police.append("Collision PoliceName  : " +
                        cur.getString(cur.getColumnIndex("collision_police_name")));
                police.append("\n");
                police.append("Collision PolicePhone : " +
                        cur.getString(cur.getColumnIndex("collision_police_phone")));
                police.append("\n");
                police.append("Collision PoliceBatch : " +
                        cur.getString(cur.getColumnIndex("collision_police_batch")));
                police.append("\n");
                police.append("Collision ReportNo : " +
                        cur.getString(cur.getColumnIndex("collision_report_no")));
                police.append("\n");

            }
            cur.close();

            /* Additional Info */
            String witness_1, witness_1con, witness_2, witness_2con, witness_note;
            // This section is read from the fields on screen rather than the database, so it shows
            // what was just submitted.
            witness_1 = "Collision Witness 1 Name : " + colli_addi_witness1.getText().toString();
            witness_1con = "Collision Witness 1 Contact : " + colli_addi_witness1_phone.getText().toString();
            witness_2 = "Collision Witness 2 Name : " + colli_addi_witness2.getText().toString();
            witness_2con = "Collision Witness 2 Contact : " + colli_addi_witness2_phone.getText().toString();
            witness_note = "Collision Notes : " + colli_addr_notes.getText().toString();
            builder = new StringBuilder();
            builder.append("Additional Info");
            builder.append("\n");
            builder.append("--------------------");
            builder.append("\n");
            builder.append(witness_1);
            builder.append("\n");
            builder.append(witness_1con);
            builder.append("\n");
            builder.append(witness_2);
            builder.append("\n");
            builder.append(witness_2con);
            builder.append("\n");
            builder.append(witness_note);

            Acci_totalvalues = acci.toString();
            Other_totalvalues = other.toString();
            Police_totalvalues = police.toString();
            Addi_totalvalues = builder.toString();
            // Sections are joined by one newline each; a table without a row adds an empty
            // section, which leaves a blank line.
            totalvalues = Acci_totalvalues + "\n" + Other_totalvalues + "\n" + Police_totalvalues
                    + "\n" + Addi_totalvalues;

            // Missing cursor values turn into the text "null" when they are concatenated. Only a
            // value that is just "null" after a label's colon is removed, so typed text keeps it.
            emailIntent.putExtra(Intent.EXTRA_TEXT,
                    totalvalues.replaceAll("(?m)(: ?)null$", "$1"));
            // For send_collision_report to_mail is empty, so the recipient array holds a single
            // empty string.
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[] {
                            to_mail

                    });

            emailIntent.putExtra(Intent.EXTRA_BCC, new String[]{""});

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Collision Information");
            // Lets the receiving app read any content URIs in EXTRA_STREAM; the image/jpeg type
            // applies to the whole send.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.setType("image/jpeg");
            String imagePath;
            String ends;

            ArrayList<Parcelable> uriList = new ArrayList<Parcelable>();
            Uri u;
            LogMessage.d("Image Sizes:::", "" + uripathList.size());
            for (int y = 0; y < uripathList.size(); y++) {
                imagePath = uripathList.get(y);
                if (imagePath != null) {
                    if (imagePath.startsWith("content")) {
                        Uri contentUri = Uri.parse(imagePath.replace("com.android.gallery3d",
                                "com.google.android.gallery3rd"));
                        uriList.add(contentUri);

                        LogMessage.d(this.getClass().getName(), "Effective URI: " +
                                contentUri.toString());

                    } else {

                        if (uripathList.get(y).toLowerCase().contains(str2.toLowerCase())) {
                            ends = uripathList.get(y);

                            if (uripathList.get(y).length() > 0) {
                                LogMessage.i("Contains", "sdcard");
                                File file = new File(ends.replace("/mnt", ""));
                                u = Uri.parse("file://" + file.getAbsolutePath());
                                uriList.add(u);
                            }

                        } else {
                            LogMessage.i("Contains", "Internal Memory ");
                            if (uripathList.get(y) != null) {
                                ends = uripathList.get(y);
                                File file = new File(ends);
                                Uri path = Uri.parse("file://" + file.getAbsolutePath());
                                uriList.add(path);
                            }

                        }
                    }

                }
            }

            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

            // If no installed app handles the send, the exception is caught and printed, and the
            // local row and server save stay as they are.
            startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the application marks this screen's save status, the flag is reset and the fields
        // are reloaded from the database.
        if (DealershipApplication.getSaveStatus("Additional Info")) {
            DealershipApplication.setSaveStatus("Additional Info", false);
            getCollection();
            LogMessage.i("Additional Info:::", "Status True:::: SO Clearing:::");

        }
        myPrefs = mContext.getSharedPreferences("com.jackkey", Context.MODE_PRIVATE);
        collisionId = myPrefs.getInt("collision_id", 0);

        // Watchers are attached here, after onCreateView has loaded the stored values, so that
        // first load is not counted as an edit.
        colli_addi_witness1.addTextChangedListener(textWatcher);
        colli_addi_witness1_phone.addTextChangedListener(textWatcher);
        colli_addi_witness2.addTextChangedListener(textWatcher);
        colli_addi_witness2_phone.addTextChangedListener(textWatcher);
        colli_addr_notes.addTextChangedListener(textWatcher);

    }

    public void setMail(String _mail) {
        mail = _mail;
    }

    public String getMail() {
        return mail;
    }

    public void setMailCc(String _mail) {
        bcc = _mail;
    }

    public String getMailCc() {
        return bcc;
    }

	/**
	 * Both buttons save and submit the same field values through Insert, only when online and when
	 * AccidentInfo, Other_Driver_Info and PoliceInfo all report no unsaved edits; otherwise a
	 * toast names the first screen with edits in that order. They differ in the recipient:
	 * save_and_email takes the emailval preference, send_collision_report leaves it empty.
	 * Example: a clean accident screen with an edited police screen shows Check Police Info and
	 * saves nothing.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.save_and_email:

			if (DealershipApplication.isConnection(mContext)) {
				LogMessage.v("Additional Information:::", "Vehicle Name:::"
						+ AccidentInfo.vehicleSelect.toString());

				updated = false;
				to_mail = myPrefs.getString("emailval", "");

				data = new Bundle();
				data.putString("collision_address", Addrs);
				data.putInt("collision_id", collisionId);
				data.putString("userId", userId);

				data.putString("collision_witness1_name", colli_addi_witness1.getText()
								.toString());
				data.putString("collision_witness1_contact",
						colli_addi_witness1_phone.getText().toString());
				data.putString("collision_witness2_name",
						colli_addi_witness2.getText().toString());
				data.putString("collision_witness2_contact",
						colli_addi_witness2_phone.getText().toString());
				data.putString("collision_notes",
						colli_addr_notes.getText().toString());
				DealershipApplication.setCurrentCollision(4);

				boolean check1 = AccidentInfo.updated;
				boolean check2 = Other_Driver_Info.updated;
				boolean check3 = PoliceInfo.updated;
				LogMessage.v("Additional Information:::",
						"Accident Infor:status::" + check1);
				if (check1 == false) {
					if (check2 == false) {

						if (check3 == false) {
							Insert(CallAPIFinishedListener);
						}

						else {
							new DoToast(mContext, " Check Police Info ");
						}

					} else {
						new DoToast(mContext, " Check OtherDriver Info ");
					}
				} else {
					new DoToast(mContext, " Check Accident Info ");
				}
			} else {

				new DoToast(mContext, mContext.getResources()
						.getString(R.string.no_internet));
			}
			break;
		case R.id.send_collision_report:

			if (DealershipApplication.isConnection(mContext)) {
				LogMessage.v("Additional Information:::", "Vehicle Name:::"
						+ AccidentInfo.vehicleSelect.toString());

				// This button sends with no preset recipient; the checks below leave to_mail as
				// the empty string in every case.
				to_mail = "";
				LogMessage.v("Additional info::::", "to Mail::" + to_mail);
				if (to_mail != null){
				if (TextUtils.isEmpty(to_mail)) {
					to_mail = "";
				}
                  }
				else {
					to_mail = "";
				}
				String witness_1, witness_1con, witness_2, witness_2con, witness_note;
				witness_1 = "Collision Witness 1 name : "
						+ colli_addi_witness1.getText().toString();
				witness_1con = "Collision Witness 1 contact : "
						+ colli_addi_witness1_phone.getText().toString();
				witness_2 = "Collision Witness 2 name : "
						+ colli_addi_witness2.getText().toString();
				witness_2con = "Collision Witness 2 contact : "
						+ colli_addi_witness2_phone.getText().toString();
				witness_note = "Collision Notes : "
						+ colli_addr_notes.getText().toString();

				builder.append(witness_1);
				builder.append("\n");
				builder.append(witness_1con);
				builder.append("\n");
				builder.append(witness_2);
				builder.append("\n");
				builder.append(witness_2con);
				builder.append("\n");
				builder.append(witness_note);

				data = new Bundle();
				data.putString("collision_address", Addrs);
				data.putString("userId", userId);

				data.putString("collision_witness1_name", colli_addi_witness1
								.getText().toString());
				data.putString("collision_witness1_contact",
						colli_addi_witness1_phone.getText().toString());
				data.putString("collision_witness2_name",
						colli_addi_witness2.getText().toString());
				data.putString("collision_witness2_contact",
						colli_addi_witness2_phone.getText().toString());
				data.putString("collision_notes",
						colli_addr_notes.getText().toString());
				DealershipApplication.setCurrentCollision(4);

				boolean check1 = AccidentInfo.updated;
				boolean check2 = Other_Driver_Info.updated;
				boolean check3 = PoliceInfo.updated;
				if (check1 == false) {
					if (check2 == false) {

						if (check3 == false) {
							Insert(CallAPIFinishedListener);
						}

						else {
							new DoToast(mContext, " Check Police Info ");
						}

					} else {
						new DoToast(mContext, " Check OtherDriver Info ");
					}
				} else {
					new DoToast(mContext, " Check Accident Info ");
				}
			} else {

				new DoToast(mContext, mContext.getResources()
						.getString(R.string.no_internet));
			}
			break;
		}
	}

}
