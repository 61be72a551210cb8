/*
 * Shows the editions for the Language passed in the launching Intent. On create it starts a worker
 * thread that parses the edition feed at the language's URL and replaces the Edition table's rows
 * with the result, then has the UI thread read them back from the database into the list adapter.
 * Tapping a row, when a connection exists, opens MagazineActivity with the chosen Edition and the
 * Language as extras. The isLoading flag, held for the whole worker run, makes Back do nothing
 * until loading ends, and a banner ad is loaded into the banner layout.
 */
package com.app.magazines;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.datamodel.DataBase;
import com.app.datamodel.Edition;
import com.app.datamodel.Language;
import com.app.parser.EditionParser;
import com.app.parser.XMLParser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class EditionActivity extends Activity {

	public static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	private LinearLayout ad_layout;
	private AdView adView;
	
	private Language language;
	private ArrayList<Edition> list = null;

	private ListView listview;
	private DataAdapter adapter;
	private DataBase db;
	private LinearLayout progressLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edition_layout);

		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);

		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!AppContext.checkConnection(EditionActivity.this)) {
					AppContext.showToast(EditionActivity.this, "Check Internet Connection!");
				} else {
					// list is the one loaded in updateAdapter, and position is the clicked row's
					// position in it.
					Edition item = list.get(position);
					Intent intent = new Intent(EditionActivity.this, MagazineActivity.class);
					intent.putExtra("Edition", item);
					intent.putExtra("Language", language);
					startActivity(intent);
				}
			}
		});
		
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		ad_layout = (LinearLayout) findViewById(R.id.banner);
		ad_layout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		language = (Language) getIntent().getSerializableExtra("Language");

		if (language == null)
			finish();
		
		getEditionList();
	}

	/**
	 * The network fetch and database write run on a new thread; every UI change from it is posted
	 * through runOnUiThread, since views may only be touched on the main thread.
	 */
	private void getEditionList() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					isLoading = true;
					showProgress();
					
					EditionParser editionHandler = new EditionParser();
					XMLParser.parseEdition(language.URL, editionHandler);

					DataBase db = new DataBase(EditionActivity.this);
					db.openDB();
					// Clearing first leaves only this language's editions in the table, which
					// matters because getEditionList reads every row with no language filter.
					db.clearEdition();
					db.saveEditionList(language.Language, editionHandler.getEditionList());
					db.closeDB();
					
					// This is posted before hideProgress in the finally block, so the UI thread
					// rebuilds the list and then hides the spinner, in that order.
					updateAdapter();
				} catch (Exception e) {
					e.printStackTrace();
					AppContext.showToast(EditionActivity.this, "Service Temporarily Unavailable");
				} finally {
					// Runs on success and on failure, so Back works again and the spinner is
					// hidden even after an error.
					isLoading = false;
					hideProgress();
				}
			}
		});
		thread.start();
	}

	private void updateAdapter() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				db = new DataBase(EditionActivity.this);
				db.openDB();
				list = db.getEditionList();
				db.closeDB();
				adapter = new DataAdapter(EditionActivity.this);
				listview.setAdapter(adapter);
			}
		});
	}

	private void showProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	private void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressLayout.setVisibility(View.GONE);
			}
		});
	}

	private class DataAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		private DataAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// list is null until the first load finishes, so no rows show before then.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder in its tag, so the layout is inflated
			// and the TextView looked up only for new rows.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.list_item, null);

				holder.field_edition = (TextView) view.findViewById(R.id.field_edition);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Edition item = list.get(position);
			holder.field_edition.setText(item.getMonth());

			return view;
		}
	}

	static class ViewHolder {
		TextView field_edition;
	}

	/**
	 * volatile because the worker thread writes it while onBackPressed reads it on the main
	 * thread.
	 */
	private volatile boolean isLoading;

	@Override
	public void onBackPressed() {
		if (!isLoading) {
			super.onBackPressed();
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

}
