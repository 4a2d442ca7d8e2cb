/*
 * Shows the web page named by the "website" extra in a WebView, under a header whose title and
 * background come from the "title" and "from" extras. onCreate installs the crash handler, shows a
 * progress dialog, sets up the header, buttons and WebView settings, then starts the load. The
 * inner client keeps http and https links in this view, passes other schemes to an outside app,
 * and dismisses the dialog when a page finishes. The home and back buttons finish with different
 * result codes so the caller can tell them apart.
 */
package com.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jackkey.DealershipApplication;
import com.jackkey.R;
import com.widget.DoProgressDialog;
import com.widget.ExceptionHandler;

/**
 * This Class is to show the web links
 */
@SuppressLint("SetJavaScriptEnabled")
public class MyWebView extends Activity implements View.OnClickListener{

	private WebView webView;
	
	private String dataString;
	
	private Button btnHome,btnBack;
	
	private Intent intent;
	
	private WebSettings webSettings;
	
	private TextView title;
	private RelativeLayout header;
	private DoProgressDialog miDialog;

	private ExceptionHandler miCrashHandler;
	
	private DealershipApplication application;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website_view); 
		
		intent = getIntent();
		miCrashHandler = new ExceptionHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);
		miDialog = new DoProgressDialog(this);
		// Stays on screen until the first onPageFinished, or onDestroy, dismisses it.
		miDialog.show();
		application = (DealershipApplication)getApplicationContext();
		header = (RelativeLayout) findViewById(R.id.mainheader);
		header.setBackgroundResource(R.drawable.settings_top_bg);
		title =  (TextView) findViewById(R.id.title);
		
		if(intent!=null){
			if(intent.hasExtra("title")){
				title.setText(intent.getStringExtra("title"));
			}else{
				title.setText(getResources().getString(R.string.website));
			}
			
			// The "from" value is matched case-insensitively: "info" and "direction" share one
			// background, and any other value keeps the settings background set above.
			if(intent.hasExtra("from")){
				
				String viewFrom = intent.getStringExtra("from");
				if(viewFrom!=null && !TextUtils.isEmpty(viewFrom)){
					
					if(viewFrom.equalsIgnoreCase("service")){
						header.setBackgroundResource(R.drawable.top_bg_service);
					}else if(viewFrom.equalsIgnoreCase("tools")){
						header.setBackgroundResource(R.drawable.top_bg_tools);
					}else if(viewFrom.equalsIgnoreCase("info")){
						header.setBackgroundResource(R.drawable.top_bg_info);
					}else if(viewFrom.equalsIgnoreCase("direction")){
						header.setBackgroundResource(R.drawable.top_bg_info);
					}
				}
				
				
			}
			
		}
		
		application.changeTypeface(title);
		btnHome = (Button)findViewById(R.id.home);
		btnHome.setVisibility(View.VISIBLE);
		btnHome.setOnClickListener(this);
		btnBack = (Button)findViewById(R.id.back);
		btnBack.setText(getResources().getString(R.string.back));
		btnBack.setVisibility(View.VISIBLE);
		
		btnBack.setOnClickListener(this);
		webView = (WebView)findViewById(R.id.webview);
		
		webSettings = webView.getSettings();
		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// Overview mode with a wide viewport opens a page zoomed out to fit the screen width; the
		// zoom settings let the user pinch in from there.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		
		webView.setWebViewClient(new DealerWebViewClient());	
		
		dataString = getIntent().getStringExtra("website");
		
		webView.loadUrl(dataString);
		
	}
	
	@Override
	public void onBackPressed() {
		// The Back key steps back through pages only while the WebView has focus and has history.
		// On the first page, or with focus elsewhere, it finishes the activity as usual.
		if(webView.isFocused() && webView.canGoBack()){
			webView.goBack();
		}else{
			super.onBackPressed();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// A page still loading leaves its dialog up; it goes with the screen.
		miDialog.dismiss();
		super.onDestroy();
	}
	
	private class DealerWebViewClient extends WebViewClient{
		
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,String url){
			// Web links open in this WebView; a phone, mail or app link opens the app that takes
			// it. Returning true tells the WebView the load is already handled.
			if(url.startsWith("http:") || url.startsWith("https:")){
				view.loadUrl(url);
			}else{
				try{
					// URI_INTENT_SCHEME lets an "intent:" link become a full Intent, while a
					// "tel:" or "mailto:" link becomes a plain view intent. A link that cannot be
					// parsed, or that no app handles, throws and is only printed, so the current
					// page stays.
					Intent app = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					// Only an app that opens browsable links, never one named by the page.
					app.addCategory(Intent.CATEGORY_BROWSABLE);
					app.setComponent(null);
					app.setSelector(null);
					startActivity(app);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view,String url){
			super.onPageFinished(view, url);
			miDialog.dismiss();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			// Home returns RESULT_OK and back returns RESULT_CANCELED; the system Back key also
			// leaves with RESULT_CANCELED, since no result is set.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		
	}
	

}
