/*
 * Lists dealership team members read from parallel string-array resources, filtered by the type
 * extra the tab host passes in. onCreate loads the arrays once, and onResume rebuilds the row
 * lists from them and attaches a MemberArrayAdapter. The adapter's getView fills each row and
 * wires mail and phone icons that open an email chooser or place a call. MemberItem holds one
 * member's values, and a given index in every array must refer to the same person.
 */
package com.nornerex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.DoToast;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * This class used to show Different Dealer Team Members their Department,Email
 * id and Phone Number Members of Team: 1)All 2)Management 3)Sales
 * 4)Service
 * 
 */
public class DealerTeamMembers extends Activity {

	private ListView members;
	/**
	 * Parallel arrays: index i in each describes the same member, so every array must be at least
	 * as long as names. checkdept holds the code that onResume matches when filtering.
	 */
	private String[] names = null, mail = null, dept = null, images = null,
			phone = null, checkdept = null;
	private MemberArrayAdapter memberList;
	/**
	 * One list per type, 1 to 4; only the list for the current type gets rows.
	 */
	private ArrayList<MemberItem> rowItems1, rowitems2, rowitems3, rowitems4;
	private ExceptionHandler miCrashHandler;
	private int type;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealer_team_members);
		miCrashHandler = new ExceptionHandler(this);
		// Installs the handler for uncaught exceptions on every thread that has none of its own,
		// for the whole process and not just this screen.
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		members = (ListView) findViewById(R.id.memberList);

		// Get values from string array
		names = getResources().getStringArray(R.array.members);
		mail = getResources().getStringArray(R.array.mail);
		phone = getResources().getStringArray(R.array.members_phone);
		dept = getResources().getStringArray(R.array.dept);
		images = getResources().getStringArray(R.array.members_image);
		checkdept = getResources().getStringArray(R.array.dept_code);
	}

	@Override
	protected void onResume() {
		intent = getIntent();

		// get int extra
		if (intent.hasExtra("type")) {
			type = intent.getIntExtra("type", 0);
		}

		// The lists are recreated on each resume so that returning to the tab does not add the
		// same members twice.
		rowItems1 = new ArrayList<MemberItem>();
		rowitems2 = new ArrayList<MemberItem>();
		rowitems3 = new ArrayList<MemberItem>();
		rowitems4 = new ArrayList<MemberItem>();

		// Type 1 takes each member; types 2 to 4 keep only those whose dept code is mgnt, sales or
		// service. For example, codes {mgnt, sales, mgnt} with type 2 give rows for indices 0 and
		// 2. The adapter is rebuilt on each pass, so the one set below is the last, built over the
		// full list.
		for (int i = 0; i < names.length; i++) {

			LogMessage.i("Type in Members", "" + type);
			MemberItem items = new MemberItem(images[i], names[i], dept[i],
					mail[i], phone[i], checkdept[i]);

			// All Team Members
			if (type == 1) {
				rowItems1.add(items);
				memberList = new MemberArrayAdapter(DealerTeamMembers.this,
						rowItems1);
			}
			// Management Team Members
			else if (type == 2) {
				if (checkdept[i].equals("mgnt"))
					rowitems2.add(items);
				memberList = new MemberArrayAdapter(DealerTeamMembers.this,
						rowitems2);
			}
			// Sales Team Members
			else if (type == 3) {
				if (checkdept[i].equals("sales"))
					rowitems3.add(items);
				memberList = new MemberArrayAdapter(DealerTeamMembers.this,
						rowitems3);
			}

			// Service Team Members
			else if (type == 4) {

				if (checkdept[i].equals("service"))
					rowitems4.add(items);
				memberList = new MemberArrayAdapter(DealerTeamMembers.this,
						rowitems4);
			}

		}

		// Set Adapter with ListView
		members.setAdapter(memberList);
		memberList.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * The Adapter Which has details of team members from all department
	 */
	public class MemberArrayAdapter extends ArrayAdapter<MemberItem> {
		private final Context context;
		MemberItem rowItem;

		public MemberArrayAdapter(Context context, List<MemberItem> items) {
			super(context, R.layout.member_listitem, items);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated for every position. The mail address and phone number are
			// stored as view tags so the click listeners read them from the view that was tapped.
			rowItem = getItem(position);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.member_listitem, parent,
					false);
			TextView memberName = (TextView) rowView
					.findViewById(R.id.memberName);
			ImageView memberImage = (ImageView) rowView
					.findViewById(R.id.memberImage);
			TextView memberTeam = (TextView) rowView
					.findViewById(R.id.memberTeam);
			ImageView mailImage = (ImageView) rowView
					.findViewById(R.id.mailImage);
			ImageView phoneImage = (ImageView) rowView
					.findViewById(R.id.phoneImage);
			memberName.setText(rowItem.getName());
			memberTeam.setText(rowItem.getDept());
			mailImage.setTag(rowItem.getMail());

			phoneImage.setTag(rowItem.getPhoneno());

			LogMessage
					.i("Row Id==>>", rowItem.getImageId() + "<<===Row Image Id");
			// Get Image from resource;
			Resources res = getResources();
			String mDrawableName = rowItem.getImageId();
			// The image column holds a drawable name that is looked up in this package at run
			// time; a name with no matching drawable gives id 0.
			int resID = res.getIdentifier(mDrawableName, "drawable",
					getPackageName());
			memberImage.setImageResource(resID);

			mailImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The send intent opens only when there is a connection; otherwise a
					// no-internet toast is shown.
					if (DealershipApplication.isConnection(DealerTeamMembers.this)) {
						final Intent emailIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						emailIntent.setType("plain/text");
						emailIntent
								.putExtra(
										android.content.Intent.EXTRA_EMAIL,
										new String[] { v.getTag().toString() });
						emailIntent.putExtra(
								android.content.Intent.EXTRA_SUBJECT, "");
						emailIntent.putExtra(
								android.content.Intent.EXTRA_TEXT, "");
						// This second setType replaces plain/text, so the apps offered in the
						// chooser are those that handle message/rfc822.
						emailIntent.setType("message/rfc822");
						startActivity(Intent.createChooser(emailIntent, ""));
					} else {
						new DoToast(DealerTeamMembers.this.getBaseContext(), getResources().getString(R.string.no_internet));
					}

				}
			});

			phoneImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// ACTION_CALL dials the tagged number directly; if no activity handles it,
						// the failure is only logged.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri
								.parse("tel:" + v.getTag().toString()));
						startActivity(callIntent);
					} catch (ActivityNotFoundException activityException) {
						LogMessage.e("Calling a Phone Number", "Call failed"
								+ activityException);
					}
				}
			});

			return rowView;
		}
	}

	/**
	 * This Class skeleton of List Items
	 * 
	 * 
	 */
	public class MemberItem {

		private String imageId, name, dept, mail, phoneno, checkdept;

		/**
		 * Values are stored as given, with no checks; getView reads name, dept, mail, phoneno and
		 * imageId.
		 */
		public MemberItem(String imageId, String name, String dept, String mail, String phoneno, String checkdept) {

			this.imageId = imageId;
			this.name = name;
			this.dept = dept;
			this.mail = mail;
			this.phoneno = phoneno;
			this.checkdept = checkdept;

		}

		public String getImageId() {
			return imageId;
		}

		public void setImageId(String imageId) {
			this.imageId = imageId;
		}

		public String getDept() {
			return dept;
		}

		public void setDept(String dept) {
			this.dept = dept;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMail() {
			return mail;
		}

		public void setMail(String mail) {
			this.mail = mail;
		}

		public String getPhoneno() {
			return phoneno;
		}

		public void setPhoneno(String phoneno) {
			this.phoneno = phoneno;
		}

	}
}
