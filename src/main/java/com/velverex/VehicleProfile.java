/*
 * Lists the vehicle profiles stored in the local database and opens VehicleProfileForm for the row
 * the user taps. The list is rebuilt in onResume, so edits made in the form show up on return.
 * While fewer than VEHICLE_LIST_COUNT vehicles are stored, an extra "add vehicle" row is added at
 * the end; it carries id "0" and is styled differently by the adapter. A RESULT_OK from the form,
 * or a press of the home button, makes this screen finish with RESULT_OK as well.
 */
package com.velverex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.database.DatabaseHelper;
import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;

public class VehicleProfile extends Activity implements View.OnClickListener
{
	ListView vehicleList;
	Button back, home;
	RelativeLayout header;
	TextView title;
	VehicleArrayAdapter vehicleAdapter;
	private DatabaseHelper dataHelper;
	private SQLiteDatabase database;
	private ExceptionHandler miCrashHandler;
	Cursor cur;
	/**
	 * Set to count + 1 when the add row exists and to 0 otherwise; the adapter only tests it for
	 * nonzero.
	 */
	int addNewPos = 0;
	/**
	 * Parallel to listItem: each slot holds the row's _id as text, and the add row holds "0".
	 */
	String posId[];
	String listItem[];
	DealershipApplication application;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_profile);
		application = (DealershipApplication) getApplicationContext();
		header = (RelativeLayout) findViewById(R.id.mainheader);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.vehicle_info));
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText(getResources().getString(R.string.back));
		back.setOnClickListener(this);
		miCrashHandler = new ExceptionHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		header.setBackgroundResource(R.drawable.settings_top_bg);
		application.changeTypeface(title, back);
		context = this;
		database = DealershipApplication.openDb(context);
		dataHelper = DealershipApplication.getDatabaseHelper(context);
		vehicleList = (ListView) findViewById(R.id.vehicleList);
		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		LogMessage.i("test", "vehicleProfile: onresume");
		// The database and helper are fetched again on every resume before the list is rebuilt.
		database = DealershipApplication.openDb(context);
		dataHelper = DealershipApplication.getDatabaseHelper(context);
		cur = dataHelper.getVehicleProfile(database);
		LogMessage.i("test", "vehicleProfile: count: " + cur.getCount());
		// Below the limit, an extra "add vehicle" row is appended at the end
		if (cur.getCount() < DealershipApplication.VEHICLE_LIST_COUNT)
		{
			// For example, with 2 stored vehicles and a larger limit, both arrays get length 3,
			// index 2 becomes the add row, and addNewPos becomes 3.
			listItem = new String[cur.getCount() + 1];
			posId = new String[cur.getCount() + 1];
			listItem[cur.getCount()] = getResources().getString(R.string.add_vehicle);
			posId[cur.getCount()] = "0";
			addNewPos = cur.getCount() + 1;
		}
		else
		{
			listItem = new String[cur.getCount()];
			posId = new String[cur.getCount()];
			addNewPos = 0;
		}
		// Each pass advances the cursor one row, labelling rows from 1 as the vehicle string, "
		// #", the number, " - " and the model.
		for (int i = 0; i < cur.getCount(); i++)
		{
			
				if (cur.moveToNext())
				{
					listItem[i] = getResources().getString(R.string.vehicle)+" #"+(i+1)+" - "+cur.getString(cur.getColumnIndex("model"));
					posId[i] = cur.getLong(cur.getColumnIndex("_id")) + "";
				}
			
		}
		cur.close();

		vehicleAdapter = new VehicleArrayAdapter(this, listItem, posId);
		vehicleList.setAdapter(vehicleAdapter);

		// The listener is set again on each resume, so it always reads the current posId array.
		vehicleList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{

				// The vehicle path is cleared before each form opens.
				DealershipApplication.setVehiclePath("");
				LogMessage.i("test", "pos: " + pos);
				Intent intent1 = new Intent(getBaseContext(), VehicleProfileForm.class);
				// pos indexes posId directly, so tapping the add row sends vid "0".
				intent1.putExtra("vid", posId[pos]);
				intent1.putExtra("pos", pos + "");
				startActivityForResult(intent1, 111);
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for request 111 closes this screen; other results keep the list open.
		if (requestCode == 111)
		{
			if (resultCode == RESULT_OK)
			{
				LogMessage.i("Inventry List::::", "Inside on Activity Result::::");
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{

		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.home:
			// Sets the "new_vehicle" home status before returning RESULT_OK.
			DealershipApplication.setHomeStatus("new_vehicle", true);
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	public class VehicleArrayAdapter extends ArrayAdapter<String>
	{
		private final Context context;
		private final String[] values;
		private final String[] pos;

		public VehicleArrayAdapter(Context context, String[] values, String[] pos)
		{
			super(context, R.layout.listitem, values);
			this.context = context;
			this.values = values;
			this.pos = pos;

		}

		/**
		 * Builds a new row view for each position, setting its text, color and typeface from
		 * values.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.listitem, parent, false);
			RelativeLayout rl = (RelativeLayout) rowView.findViewById(R.id.listRL);
			TextView textView = (TextView) rowView.findViewById(R.id.listItemText);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.listImageAdd);
			textView.setText(values[position]);
			textView.setTextColor(getResources().getColor(R.color.selection_text_color));
			textView.setText(values[position]);

			LogMessage.i("test", "vehicleProfile: new pos: " + addNewPos);
			// Style the trailing "add vehicle" row
			if (addNewPos != 0 && (position == pos.length - 1))
			{
				// The add row gets the visible add image, extra padding and the input-box
				// background; other rows keep the layout defaults.
				imageView.setVisibility(View.VISIBLE);
				rl.setPadding(5, 15, 5, 15);
				rl.setBackgroundResource(R.drawable.shape_input_box);
			}
			application.changeTypeface(textView);
			return rowView;

		}

	}
}
