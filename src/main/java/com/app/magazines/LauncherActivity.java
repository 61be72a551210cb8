/*
 * Splash screen that shows a random quote and, when a connection is available, downloads the
 * language list on a worker thread, replaces the Language table with it and moves to
 * LanguageActivity. Without a connection it shows a toast and stays on this screen. A failed
 * download also shows a toast, and Back is ignored while loading runs.
 */
package com.app.magazines;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.app.datamodel.DataBase;
import com.app.parser.LanguageParser;
import com.app.parser.XMLParser;

public class LauncherActivity extends Activity {
	private TextView field_quote;
	private volatile boolean isLoading;
	/**
	 * Created while the activity is constructed on the main thread, so posts go to that thread's
	 * queue; goLanguageScreen uses it to start the next screen from the worker.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		
		field_quote = (TextView) findViewById(R.id.field_quote);
		field_quote.setText(AppQuote.getQuote());
		
		if (!AppContext.checkConnection(LauncherActivity.this)) {
			AppContext.showToast(LauncherActivity.this, "Internet Connection Required!");
		} else {
			getLanguageList();
		}
	}
	
	private void getLanguageList() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					isLoading = true;
					
					LanguageParser langHandler = new LanguageParser();
					XMLParser.parseLanguage(AppContext.LANGUAGE_URL, langHandler);

					DataBase db = new DataBase(LauncherActivity.this);
					db.openDB();
					db.clearLanguage();
					db.saveLanguageList(langHandler.getLanguageList());
					db.closeDB();
					
					goLanguageScreen();
				} catch (Exception e) {
					e.printStackTrace();
					AppContext.showToast(LauncherActivity.this, "Service Temporarily Unavailable");
				} finally {
					isLoading = false;
				}
			}
		});
		thread.start();
	}
	
	private void goLanguageScreen() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(LauncherActivity.this, LanguageActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back does nothing while the language list is loading.
		if (!isLoading) {
			super.onBackPressed();
			finish();
		}
	}
}
