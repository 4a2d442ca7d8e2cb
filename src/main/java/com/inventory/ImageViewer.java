/*
 * Shows a header with back and home, takes the title from the Intent, and loads the picture
 * through ImageLoader, using the inventory_detail drawable when there is none. Back finishes with
 * RESULT_CANCELED and home with RESULT_OK, the result that the calling screens pass on so that
 * home closes the whole chain.
 */
package com.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.ExceptionHandler;
import com.widget.ImageLoader;

/**
 * One inventory photo shown large. InventoryCarDetails starts it with the picture's address in
 * "image" ("null" or absent when the vehicle has none) and the vehicle in "title".
 */
public class ImageViewer extends Activity implements View.OnClickListener {
	private Button home, back;
	private TextView title;
	private ImageView image;
	private DealershipApplication application;
	private RelativeLayout header;
	private ImageLoader imageLoader;
	private ExceptionHandler miCrashHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);
		miCrashHandler = new ExceptionHandler(this);
		// The handler is installed as the process-wide default, so it also receives uncaught
		// exceptions from other threads once this screen has opened.
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);

		application = (DealershipApplication) getApplicationContext();
		imageLoader = new ImageLoader(getApplicationContext());

		header = (RelativeLayout) findViewById(R.id.mainheader);
		title = (TextView) findViewById(R.id.title);
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText(getResources().getString(R.string.back));
		back.setOnClickListener(this);

		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);

		Intent intent = getIntent();
		title.setText(intent.getStringExtra("title"));
		header.setBackgroundResource(R.drawable.top_bg_inv);
		application.changeTypeface(title, back);

		image = (ImageView) findViewById(R.id.image);
		String url = intent.getStringExtra("image");
		// A missing extra and the text "null", in any letter case, both count as no picture.
		if (url == null || url.equalsIgnoreCase("null")) {
			image.setImageResource(R.drawable.inventory_detail);
		} else {
			// ImageLoader gets the screen width in pixels and the same inventory_detail drawable
			// that is shown when there is no picture.
			imageLoader.DisplayImage(url, R.drawable.inventory_detail, image,
					getResources().getDisplayMetrics().widthPixels);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from request 111 is passed on as OK, so a request to go home closes this
		// screen too.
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
