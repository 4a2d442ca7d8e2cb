/*
 * Shows one vehicle from the dealership inventory. Photos go in a swipeable flipper, and price and
 * identity labels are filled from a JSON string passed in the launching intent. Two collapsible
 * sections are filled from a server lookup by stock number: onCreate sends that lookup through
 * CallAPI, and onTaskFinished hands any non-empty reply to processResult. Swipes and the arrow
 * images both go through moveNext and movePrevious, which keep the swiped index in step with the
 * flipper and set the arrows. Taps in onClick can send a request-info or test-drive submission,
 * open a zoomed photo, dial the dealer, or close the screen with a result for the caller.
 */
package com.inventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.database.DatabaseHelper;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.velverex.UserProfile;
import com.widget.CallAPI;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.ImageLoader;
import com.widget.LogMessage;
import com.widget.NumFormats;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own gesture listener for photo swipes, its own click listener for every button, and
 * its own CallAPI listener, so each request sent from here reports back to onTaskFinished.
 */
public class InventoryCarDetails extends Activity implements GestureDetector.OnGestureListener,View.OnClickListener,CallAPI.CallAPIFinishedListener{
	private ViewFlipper flipper;
	private GestureDetector detector;
	/**
	 * Index of the flipper child now shown, starting at 0. It also selects the jbImage entry sent
	 * to the zoom screen, so it must change only together with showNext and showPrevious.
	 */
	private int swiped=0;
	private TextView carColor,carPrice,carMileage,carVin,carStockid,title,trim,interiorcolor,
	drive,enginesize,transmission,door,body,details;
	private Intent intent;
	private String stockNo,userId;
	private String images="";
	/**
	 * Number of entries in the imageaddresses array. It stays 0 when the intent carries no data
	 * extra or the extra fails to parse.
	 */
	private int count =0;
	private String Drive,Door,Transmission,EngineSize,Interior_Color,Body,Trim,Details;
	private Button back,general_imageup,general_imagedown,detail_imageup,detail_imagedown,home;
    private RelativeLayout  header;
	private LinearLayout GeneralButton,GeneralInfo,DetailButton,DetailInfo;
	/**
	 * Both sections start collapsed with each screen. 0 means the next tap expands the section and
	 * 1 means it collapses it.
	 */
	int gen_info=0,data_info=0;
	private Button callSeller,scheduleInfo,requestInfo;
	private JSONObject jb;
	private Cursor userCursor;
	private JSONArray jbImage;
	private String data,commonImageURL;
	private ImageView left,right,zoom;
	private DealershipApplication application;
   private ImageLoader imageLoader;
   private NumFormats numFormat;
	private ExceptionHandler miCrashHandler;
	private DatabaseHelper dataHelper;
	private SQLiteDatabase database;
	private SharedPreferences myPrefs;
	/**
	 * Request code for the profile creation screen started from showPopUp.
	 */
	static final int USER_PROFILE_CREATION=102;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventory_car_details);
		application=(DealershipApplication)getApplicationContext();
		imageLoader=new ImageLoader(getApplicationContext());
		numFormat=new NumFormats();
		miCrashHandler = new ExceptionHandler(this);
		// This installs the handler for the whole process, not just this screen, and each new
		// instance of the activity installs it again.
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		database= DealershipApplication.openDb(this);
		dataHelper=DealershipApplication.getDatabaseHelper(this);

		header=(RelativeLayout)findViewById(R.id.mainheader);
		title=(TextView)findViewById(R.id.title);

		general_imageup=(Button)findViewById(R.id.general_image_up);
		general_imageup.setBackgroundResource(R.drawable.uparrow);
	    general_imagedown=(Button)findViewById(R.id.general_image_down);
		general_imagedown.setBackgroundResource(R.drawable.downarrow);
	    general_imagedown.setVisibility(View.VISIBLE);
	    
	    detail_imageup=(Button)findViewById(R.id.detail_image_up);
		detail_imageup.setBackgroundResource(R.drawable.uparrow);
	    detail_imagedown=(Button)findViewById(R.id.detail_image_down);
		detail_imagedown.setBackgroundResource(R.drawable.downarrow);
	    detail_imagedown.setVisibility(View.VISIBLE);
	    
	    back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText(getResources().getString(R.string.back));
		
		
		//General Info
        trim=(TextView)findViewById(R.id.trim);
        interiorcolor=(TextView)findViewById(R.id.interior_color);
        
        
        //Detail_Info
		drive=(TextView)findViewById(R.id.drive);
        enginesize=(TextView)findViewById(R.id.enginesize);
        transmission=(TextView)findViewById(R.id.transmission);
        door=(TextView)findViewById(R.id.door);
        body=(TextView)findViewById(R.id.body);
        details=(TextView)findViewById(R.id.details);
		
        
        GeneralInfo=(LinearLayout)findViewById(R.id.general_info);
        DetailInfo=(LinearLayout)findViewById(R.id.detail_info);
        scheduleInfo=(Button)findViewById(R.id.scheduleInfo);
        
        scheduleInfo.setOnClickListener(this);
        
        intent=getIntent();
        
		GeneralButton=(LinearLayout)findViewById(R.id.general_layout);
		DetailButton=(LinearLayout)findViewById(R.id.details_layout);

		general_imageup.setOnClickListener(this);
		general_imagedown.setOnClickListener(this);
		GeneralButton.setOnClickListener(this);
		DetailButton.setOnClickListener(this);
		
		detail_imagedown.setOnClickListener(this);
		detail_imageup.setOnClickListener(this);
		
		back.setOnClickListener(this);

		home = (Button) findViewById(R.id.home);
     	home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);
		
		header.setBackgroundResource(R.drawable.top_bg_inv);
		
	
		
		application.changeTypeface(title);
        
		// Read once here at startup; both submissions read user_id again at tap time, so a profile
		// created in the meantime is seen.
		myPrefs=getSharedPreferences("com.jackkey",MODE_PRIVATE);
		userId=myPrefs.getString("user_id",null);
		
		// The single-argument constructor makes this activity the listener, so onFling below
		// receives the swipes that onTouchEvent forwards.
		detector = new GestureDetector(this);
		
		flipper = ( ViewFlipper ) findViewById( R.id.flipper );
		flipper.setDrawingCacheEnabled( true );
		 /* Set the quality of the drawing cache. A large drawing
		  * cache produces higher quality images but takes up
		  * more memory space. */
		flipper.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

		carPrice=(TextView)findViewById(R.id.price);
		carColor=(TextView)findViewById(R.id.color);
		carMileage=(TextView)findViewById(R.id.mileage);
		carStockid=(TextView)findViewById(R.id.stockId);
		carVin=(TextView)findViewById(R.id.vin);

		callSeller=(Button)findViewById(R.id.callSeller);
		requestInfo=(Button)findViewById(R.id.requestInfo);
		
		left=(ImageView)findViewById(R.id.leftArrow);
		right=(ImageView)findViewById(R.id.rightArrow);
	    zoom=(ImageView)findViewById(R.id.zoom);
	    
	    // The first photo is shown first, so there is nothing to go back to.
	    left.setVisibility(View.GONE);
	
		// The payload names the service and carries the stock number from the intent; org.json
		// drops the StockNo key if that extra is null.
		JSONObject jObjectData= new JSONObject();
		stockNo=intent.getStringExtra("stockNo");
		
		try {
			jObjectData.put("webservice","GetInventoryByStockValue");
			jObjectData.put("StockNo", stockNo);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The lookup goes out before the intent data is parsed. Its reply fills the general and
		// detail sections later, through onTaskFinished and processResult.
		new CallAPI(this,this).execute(jObjectData.toString());
	
		if(intent.hasExtra("data")){
			data= intent.getStringExtra("data");
			try {
			    jb=new JSONObject(data);
			    images=jb.getString("imageaddresses");
				// The imageaddresses value is a string holding a JSON array, so it is parsed a
				// second time here.
				jbImage= new JSONArray(images); 
				count = jbImage.length();
				
				LogMessage.i("count ", "--------  "+count);
				// Each entry adds exactly one child and an empty list adds one placeholder, so the
				// flipper holds max(count, 1) views and index swiped names an existing child
				// whenever count is above 0.
				if(count!=0) {
					for (int i = 0; i < jbImage.length(); i++) {
						// Each element is read back as text and parsed into its own object, which
						// works both for nested objects and for elements stored as JSON strings.
						JSONObject jsonImage= new JSONObject(jbImage.getString(i));
						commonImageURL=jsonImage.getString("imageURL");
						if(commonImageURL!=null){
							LogMessage.i("Inventory Cars Details ", "IMage Url--------"+commonImageURL);
							// A literal text null, in any case, is handled like a missing URL: an
							// empty address gets a placeholder page and the zoom button is hidden.
							if(!commonImageURL.equalsIgnoreCase("null")){
								LogMessage.i("Inventory Cars Details ", "URL Value--------"+commonImageURL);   
								// The zoom visibility is reset on every pass, so the last entry
								// decides it after the loop; the right arrow is settled below.
								flipper.addView(addImageView(commonImageURL, true));
							    right.setVisibility(View.VISIBLE);
						   }else{
							commonImageURL="";		
						   flipper.addView(addImageView(commonImageURL, false));
						   right.setVisibility(View.GONE);
						}
						}else{
							commonImageURL="";
						flipper.addView(addImageView(commonImageURL,false));
						right.setVisibility(View.GONE);
						}
				     }
				}else{
					commonImageURL="";
                flipper.addView(addImageView(commonImageURL,false));
                right.setVisibility(View.GONE);
				}
				// The first image shows first, so there is a next image only with more than one,
				// whatever the loop set.
				if(count==1){
					right.setVisibility(View.GONE);		
				}else if(count>1){
					right.setVisibility(View.VISIBLE);
				}

				// org.json getString throws JSONException on a missing key instead of returning
				// null, and the catch below then skips every label not yet set.
				if(jb.getString("list")!=null){
					// Commas and outer spaces are stripped before formatting, so a list value of
					// "12,500 " reaches numberWithCommas as 12500.
					carPrice.setText("$"+numFormat.numberWithCommas(jb.getString("list").replace(",", "").trim()));
				}
				carMileage.setText(getResources().getString(R.string.mileage_inv)+" : "+numFormat.numberWithCommas(jb.getString("miles").replace(",", "").trim()));
				carStockid.setText(getResources().getString(R.string.stock_id)+" : "+jb.getString("stock_number"));
				carColor.setText(getResources().getString(R.string.color)+" : "+jb.getString("color"));
				carVin.setText(getResources().getString(R.string.vin_inv)+" : "+jb.getString("vin"));
				title.setText(jb.getString("year")+" "+jb.getString("c_make")+" "+jb.getString("s_model"));
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	      
	
		}
		// These listeners are set after the parse, so they are in place even when the data extra
		// is missing or malformed.
		callSeller.setOnClickListener(this);
		requestInfo.setOnClickListener(this);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		zoom.setOnClickListener(this);
		
	}


	@Override
	public void onTaskFinished(String results) {
		 if (results != null && !TextUtils.isEmpty(results)) {
	           processResult(results);
		    }
	  }
	  

    /**
     * Fills the eight labels of the general and detail sections from element 0 of the inventory
     * array. A reply without that array, or with an empty one, throws before any label is set and
     * is only logged. A missing key stops the chain at that field and leaves the later labels
     * unchanged.
     */
    public void processResult(String results){
	     try {
		   
		    JSONObject jbPrice= new JSONObject(results);
		  JSONArray jbArray = jbPrice.getJSONArray("inventory");
		   JSONObject obs = jbArray.getJSONObject(0);
		      Trim = obs.getString("Trim");
		     
		              trim.setText(Trim);
		              
		      Interior_Color = obs.getString("Interiorcolor");

		             interiorcolor.setText(Interior_Color);
		           
		      Drive = obs.getString("Drive");

		             drive.setText(Drive);
		              
		      EngineSize = obs.getString("EngineSize");

		             enginesize.setText(EngineSize);
		              
		      Transmission = obs.getString("Transmission");

		             transmission.setText(Transmission);
		              
		      Door = obs.getString("Doors");

		             door.setText(Door);
		              
		      Body = obs.getString("BodyType");

		             body.setText(Body);
		              
		      Details = obs.getString("Details");

		             details.setText(Details);
		     
	     
        }catch (JSONException e) {
            e.printStackTrace();
	    }catch (Exception e) {
            e.printStackTrace();
        }
        
  }
    
    /**
     * This function shows the pop-up window to the user on
     * trying any action with out creating the user profile.
     *
     *@param message message shown in the dialog
     */
    private void showPopUp(String message){

		// The dialog is not cancelable, so the user must pick create or cancel. Create opens
		// UserProfile with view set to inventory under request code 102.
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);

		// Set Dialog Title
		helpBuilder.setTitle(getResources().getString(R.string.welcome));
		helpBuilder.setCancelable(false);
		// Set Dialog Message
		helpBuilder.setMessage(message);

		// Positive button
		helpBuilder.setPositiveButton(getResources().getString(R.string.create_now),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent=new Intent(getBaseContext(),UserProfile.class);
				intent.putExtra("view","inventory");
				startActivityForResult(intent,USER_PROFILE_CREATION);
			}
		});

		helpBuilder.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Create Help Dialog
		AlertDialog helpDialog = helpBuilder.create();

		helpDialog.show(); 
	}
    
    /**
     * Confirms the test-drive submission. It is shown as soon as the request is handed to CallAPI,
     * before any reply arrives.
     */
    private void showThankyou(){   

        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);

        // Set Dialog Title
        helpBuilder.setTitle(getResources().getString(R.string.thankyou));
        helpBuilder.setCancelable(false);
        // Set Dialog Message
        helpBuilder.setMessage(getResources().getString(R.string.inventory_thankyou));

        // Positive button
        helpBuilder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Create Help Dialog
        AlertDialog helpDialog = helpBuilder.create();

        helpDialog.show(); 
    }
    /**
     * Confirms the request-info submission. It is likewise shown right after the request is sent,
     * whatever the server answers.
     */
    private void showThankyouRequestInfo(){   

        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);

        // Set Dialog Title
        helpBuilder.setTitle(getResources().getString(R.string.thankyou));
        helpBuilder.setCancelable(false);
        // Set Dialog Message
        helpBuilder.setMessage(getResources().getString(R.string.thankyou_requestinfo));

        // Positive button
        helpBuilder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Create Help Dialog
        AlertDialog helpDialog = helpBuilder.create();

        helpDialog.show(); 
    }
    
    
	/**
	 * Builds one flipper page and also sets the shared zoom button: an empty URL hides it and
	 * Visibility true shows it, so the last page built decides its state. Empty URLs are passed to
	 * DisplayImage too, together with the inventory_detail drawable.
	 */
	private View addImageView(String imgUrl,boolean Visibility) {
		ImageView tv = new ImageView(this);
	
		tv.setBackgroundResource(R.drawable.shape_img_bg);
		tv.setPadding(5, 5, 5, 5);
		tv.setScaleType(ImageView.ScaleType.FIT_XY);
		if(imgUrl.length()==0){
			zoom.setVisibility(View.GONE);
		}
		if(Visibility)
		{
			zoom.setVisibility(View.VISIBLE);	
		}
		 imageLoader.DisplayImage(imgUrl,R.drawable.inventory_detail, tv,200);
		return tv;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity goes to the gesture detector, and the detector's
		// answer becomes the event's handled result.
		return detector.onTouchEvent(event);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
	    boolean result = false;	
	    LogMessage.i("test","Position: "+ swiped);
		// Compares x positions in pixels from the start to the end of the fling. Example: down at
		// 400 and up at 250 gives 150, which is over 120, so moveNext runs; up at 320 gives 80 and
		// nothing moves. Velocities and vertical movement are ignored.
		if(e1.getX() - e2.getX() > 120) { //Left Direction
			moveNext();
			   result = true;
		  } 
       else if(e1.getX() - e2.getX() < -120){  //Right Direction
         movePrevious();
		
		   result = true;
		 }
	
       return result;
	}
	
	/**
	 * Advances one photo only while a later one exists, then sets the arrows. With count 3, a call
	 * from swiped 0 shows index 1 and makes the left arrow visible; a call from 1 shows index 2,
	 * which equals count - 1, so the right arrow is hidden. With count 0 nothing changes, and with
	 * count 1 the flipper stays and both arrows are hidden.
	 */
	public void moveNext(){
		// The animations are set on every call because movePrevious installs the opposite pair.
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.left_out));
		if((count -1)  > swiped){
			flipper.showNext();
			swiped++;
		} 
		if(swiped!=0)
		{
			left.setVisibility(View.VISIBLE);
		}
		if((count-1) == swiped)
		{
			left.setVisibility(swiped!=0 ? View.VISIBLE : View.GONE);
			right.setVisibility(View.GONE);		
		}
		
	}
	
	/**
	 * Steps back one photo and recomputes the right arrow from the new index. With count 3 and
	 * swiped 2, it shows index 1 and turns the right arrow on, since 1 < 2, while the left arrow
	 * stays. One more call reaches 0 and hides the left arrow.
	 */
	public void movePrevious(){
		
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.right_out));
		// At index 0 nothing moves. The right arrow shows only when a next image exists.
		if(swiped!=0){
		flipper.showPrevious();
		swiped--;
		}
		right.setVisibility(swiped < count-1 ? View.VISIBLE : View.GONE);
		if(swiped==0){
			left.setVisibility(View.GONE);
		}	
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;

	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public void onClick(View v) {
		// Every clickable view on the screen is routed here by id, and the three ids of each
		// section run the same toggle.
		switch (v.getId()) {
		case R.id.back:
			// Back reports RESULT_CANCELED, while home sets the search home status and reports
			// RESULT_OK for the caller to act on.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.home:
			DealershipApplication.setHomeStatus("search", true);
			setResult(RESULT_OK);
			finish();	
			break;
		case R.id.leftArrow:
			movePrevious();
			break;
		case R.id.zoom:
			Intent zoomIntent = new Intent(this, ImageViewer.class);
			try {
				// The flipper index picks the entry of the photo on screen. With no parsed data
				// extra, or an empty list, this throws and the catch only logs; the zoom screen
				// still opens, without the image and title extras.
				String image=jbImage.getString(swiped);
	
				
				JSONObject jImage = new JSONObject(image);
				if (jImage != null) {
				LogMessage.d("Inventory Cars Details::::::", "JImage Lentgh" + jImage.length());
				String url=jImage.getString("imageURL");
				if(url!=null){
				LogMessage.d("Inventory Cars Details::::::", "Url Not Null" + jImage.length());
		        	// A text null, in any case, is forwarded as the string null, the same value
		        	// that is sent when the URL is absent.
		        	if(!url.equalsIgnoreCase("null")){	
		        		LogMessage.d("Inventory Cars Details::::::", "Url string is not Null::"+url);
		        		zoomIntent.putExtra("image", jImage.getString("imageURL"));	
		        	}else{
		        		LogMessage.d("Inventory Cars Details::::::", "Url string is Null::"+url);
		        		zoomIntent.putExtra("image","null");
		        	}
				}else{			
					LogMessage.d("Inventory Cars Details::::::", "Url is Null::");
                    zoomIntent.putExtra("image","null");			   
				}
				}else{
                    zoomIntent.putExtra("image","null");			   
				}
				
				zoomIntent.putExtra("title",jb.getString("year")+" "+jb.getString("c_make")+" "+jb.getString("s_model"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Request code 111 is the one onActivityResult watches: a RESULT_OK from the viewer
			// closes this screen too and passes RESULT_OK back.
			startActivityForResult(zoomIntent, 111);
			
			break;
		case R.id.rightArrow:
			moveNext();
			break;
		case R.id.general_layout:
		// gen_info 0 means collapsed, so this branch shows the section and the up arrow and hides
		// the down arrow, and then the flag flips. Only 0 and 1 are ever assigned, so exactly one
		// branch runs.
		if(gen_info==0){
			GeneralInfo.setVisibility(View.VISIBLE);
			general_imageup.setVisibility(View.VISIBLE);
		    general_imagedown.setVisibility(View.GONE);
		  
			}else if(gen_info==1) {
			 GeneralInfo.setVisibility(View.GONE);
			 general_imageup.setVisibility(View.GONE);
			 general_imagedown.setVisibility(View.VISIBLE);
		}
		if(gen_info==1){
			gen_info=0;
		}else if(gen_info==0){
		gen_info=1;	
		}	
		break;
		
		// Same toggle as the section row, so tapping this arrow also opens or closes the section.
		case R.id.general_image_up:
	
		if(gen_info==0){
			GeneralInfo.setVisibility(View.VISIBLE);
			general_imageup.setVisibility(View.VISIBLE);
			general_imagedown.setVisibility(View.GONE);
		
			}
		else if(gen_info==1) {
			GeneralInfo.setVisibility(View.GONE);
			general_imageup.setVisibility(View.GONE);
			general_imagedown.setVisibility(View.VISIBLE);
		}
		if(gen_info==1){
			gen_info=0;
		}else if(gen_info==0){
		    gen_info=1;	
		}	
		break;
		
		
		case R.id.general_image_down:
		
		if(gen_info==0){
		
			GeneralInfo.setVisibility(View.VISIBLE);
			general_imageup.setVisibility(View.VISIBLE);
			general_imagedown.setVisibility(View.GONE);
			
			}
		else if(gen_info==1) {
			GeneralInfo.setVisibility(View.GONE);
			general_imageup.setVisibility(View.GONE);
			general_imagedown.setVisibility(View.VISIBLE);
		}
		if(gen_info==1){
			gen_info=0;
		}else if(gen_info==0){
		    gen_info=1;	
		}	
		break;	
		// Toggle for the detail section, with data_info playing the part gen_info plays above.
		case R.id.details_layout:
			
			if(data_info==0){
				
				DetailInfo.setVisibility(View.VISIBLE);
				detail_imageup.setVisibility(View.VISIBLE);
				detail_imagedown.setVisibility(View.GONE);
				}
			else if(data_info==1) {
				DetailInfo.setVisibility(View.GONE);
				detail_imageup.setVisibility(View.GONE);
				detail_imagedown.setVisibility(View.VISIBLE);
			}
			if(data_info==1){
				data_info=0;
			}else if(data_info==0){
				data_info=1;	
			}	
			break;
			
		case R.id.detail_image_up:
			
			if(data_info==0){
				
				DetailInfo.setVisibility(View.VISIBLE);
				detail_imageup.setVisibility(View.VISIBLE);
				detail_imagedown.setVisibility(View.GONE);
				}
			else if(data_info==1) {   
				DetailInfo.setVisibility(View.GONE);
				detail_imageup.setVisibility(View.GONE);
				detail_imagedown.setVisibility(View.VISIBLE);
			}
			if(data_info==1){
				data_info=0;
			}else if(data_info==0){
				data_info=1;	
			}	
			break;
			
			
		case R.id.detail_image_down:
			
			if(data_info==0){
				
				DetailInfo.setVisibility(View.VISIBLE);
				detail_imageup.setVisibility(View.VISIBLE);
				detail_imagedown.setVisibility(View.GONE);
				}
			else if(data_info==1) {
				DetailInfo.setVisibility(View.GONE);
				detail_imageup.setVisibility(View.GONE);
				detail_imagedown.setVisibility(View.VISIBLE);
			}
			if(data_info==1){
				data_info=0;
			}else if(data_info==0){
				data_info=1;	
			}	
			break;
		case R.id.requestInfo:
	    	
    		try {
    			// Needs a connection and a non-empty saved user id. Without a profile, the popup
    			// offers to create one; without a connection, only a toast is shown.
    			if(DealershipApplication.isConnection(this)){
    				userId=myPrefs.getString("user_id",null);
					
					if(userId !=null && !userId.isEmpty() ){
				
					  
			     JSONObject jObjectData= new JSONObject();
                   try {
					jObjectData.put("webservice",DealershipApplication.INV_REQUEST_INFO);
					jObjectData.put("cMake",jb.getString("c_make"));
					jObjectData.put("SModel",jb.getString("s_model"));
					jObjectData.put("stockNo",jb.getString("stock_number"));
					jObjectData.put("year",jb.getString("year"));
				    // Calendar.MONTH counts from 0, so 1 is added. The date is month-day-year with
				    // no zero padding; for example, month index 0 and day 7 give 1-7 followed by
				    // the year.
				    final Calendar c = Calendar.getInstance();
					int mYear = c.get(Calendar.YEAR);
				    int mMonth = c.get(Calendar.MONTH);
				    int mDay = c.get(Calendar.DAY_OF_MONTH);
				    int Mon=mMonth+1;
				    String mon=String.valueOf(Mon);
				    String date=mon+"-"+mDay+"-"+mYear;
					jObjectData.put("date", date);
					// The profile row is looked up by user id in the local database. If none is
					// found, the name, phone and email fields are left out, but the request is
					// still sent.
					userCursor=	dataHelper.getUserProfileById(database,userId);
	    			
		    			// moveToNext moves from before the first row onto the first one, so only
		    			// the first matching row is used.
		    			if (userCursor.getCount()>0 && userCursor.moveToNext()) {
				    		jObjectData.put("userId", userId);
			    			jObjectData.put("firstName",userCursor.getString(userCursor.getColumnIndex("fname")));
			    			jObjectData.put("lastName", userCursor.getString(userCursor.getColumnIndex("lname")));
			    			jObjectData.put("phoneNumber",userCursor.getString(userCursor.getColumnIndex("phone")));
			    			jObjectData.put("email",userCursor.getString(userCursor.getColumnIndex("email")));
						}
		    			userCursor.close();
		    			jObjectData.put("additionalInfo", "Customer requested for additional info");	
						} catch (JSONException e) {
						e.printStackTrace();
					}
					new CallAPI(this, this).execute(jObjectData.toString());
					showThankyouRequestInfo();
				
			}else{
            	showPopUp(getResources().getString(R.string.dont_user_profile));
            }
    		}else{
         	    new DoToast(this, getResources().getString(R.string.no_internet));
       	     }
    		} catch (Exception e1) {
    			e1.printStackTrace();
    		}
			break;
		case R.id.scheduleInfo:
			// Here the stock number, year and make come from the launching intent, while the model
			// comes from the parsed data extra.
			if(DealershipApplication.isConnection(this)){
			userId=myPrefs.getString("user_id", null);
			if(userId!=null){
		

				stockNo=intent.getStringExtra("stockNo");
				String year=intent.getStringExtra("year");
				String make=intent.getStringExtra("make");
				final Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
			    int mMonth = c.get(Calendar.MONTH);
			    int mDay = c.get(Calendar.DAY_OF_MONTH);
			    int Mon=mMonth+1;
			    String mon=String.valueOf(Mon);
			    String date=mon+"-"+mDay+"-"+mYear;
			    
			    JSONObject jObjectData= new JSONObject();
				try {
				// This first read makes a missing model, or an unparsed jb, throw before anything
				// is added. In that case neither the request nor the thank-you dialog happens.
				jb.getString("s_model");
				jObjectData.put("webservice","SumbitInventoryTestDrive");
				jObjectData.put("userId", userId);
				jObjectData.put("StockNo", stockNo);
				jObjectData.put("date", date);
				jObjectData.put("cMake", make);
				jObjectData.put("SModel", jb.getString("s_model"));
				jObjectData.put("year", year);
				
				new CallAPI(this, this).execute(jObjectData.toString());
				showThankyou();
				} catch (JSONException e) {
				e.printStackTrace();
			    } catch (Exception e) {
				e.printStackTrace();
			    }
			 }
			else {
				showPopUp(getResources().getString(R.string.dont_user_profile));
			}
	  }
		else{
			new DoToast(this, getResources().getString(R.string.no_internet));
		}
			break;
		case R.id.callSeller:
			// ACTION_CALL places the call directly, which on Android needs the CALL_PHONE
			// permission. When checkSimCardStatus reports false, only a toast appears.
			if(DealershipApplication.checkSimCardStatus(this)){
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:"+getResources().getString(R.string.dealer_sales_no)));
			startActivity(callIntent);
			}else{
				new DoToast(this, getResources().getString(R.string.no_sim));
			}
			
			break;
		
		
		default:
			break;
		}
		
	}        
	

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Other request codes, including 102 from the profile screen, only reach the superclass
		// and leave this screen open.
		if ((requestCode == 111) && (resultCode == RESULT_OK)) {
			LogMessage.i("Inventry Car Details::::", "Inside on Activity Result::::");
			setResult(RESULT_OK);
			finish();
		} 	
}		
}
