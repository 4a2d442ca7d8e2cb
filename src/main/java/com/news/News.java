package com.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.CallAPI;
import com.widget.ExceptionHandler;
import com.widget.LogMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dealers' news: one row per item with its title, date and text. Main (online only) and
 * UserProfile start it without extras.
 */
public class News extends Activity implements
		CallAPI.CallAPIFinishedListener, View.OnClickListener {
	private static final String TAG = "News::::";
	private static final int SUCCESS = 0;
	private Button home, back;
	private TextView title;
	private DealershipApplication application;
	private LinearLayout newsList;
	private RelativeLayout header;
	private ExceptionHandler miCrashHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		miCrashHandler = new ExceptionHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);

		application = (DealershipApplication) getApplicationContext();

		header = (RelativeLayout) findViewById(R.id.mainheader);
		title = (TextView) findViewById(R.id.title);
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText(getResources().getString(R.string.back));
		back.setOnClickListener(this);

		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);

		title.setText(getResources().getString(R.string.news));
		header.setBackgroundResource(R.drawable.top_bg_news);
		application.changeTypeface(title, back);

		newsList = (LinearLayout) findViewById(R.id.newsList);

		JSONObject jObjectData = new JSONObject();
		try {
			jObjectData.put("webservice", DealershipApplication.GET_NEWS);
			jObjectData.put("dealerId", getResources().getString(R.string.dealer_id));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new CallAPI(this, this).execute(jObjectData.toString());
	}

	@Override
	public void onTaskFinished(String result) {
		if (result != null)
			processNews(result);
	}

	private void processNews(String result) {
		LogMessage.i(TAG, "News onreceive: " + result);
		LayoutInflater vi = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			JSONObject jb = new JSONObject(result);
			if (Integer.parseInt(jb.getString("resultCode")) != SUCCESS)
				return;
			JSONArray ja = jb.getJSONArray("news");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject item = ja.getJSONObject(i);
				View v = vi.inflate(R.layout.news_row, null);
				((TextView) v.findViewById(R.id.newsTitle)).setText(item.getString("title"));
				((TextView) v.findViewById(R.id.newsDate)).setText(item.getString("date"));
				((TextView) v.findViewById(R.id.newsText)).setText(item.getString("text"));
				newsList.addView(v, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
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

}
