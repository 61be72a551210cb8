/*
 * Reads the saved Language rows from DataBase once in onCreate and shows their names in a ListView
 * built in code. A tap starts EditionActivity with the tapped Language object as the "Language"
 * extra.
 */
package com.app.magazines;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.datamodel.DataBase;
import com.app.datamodel.Language;

import java.util.ArrayList;

/**
 * Lists the languages saved by LauncherActivity; a tap opens EditionActivity with that Language as
 * the "Language" extra.
 */
public class LanguageActivity extends Activity {

	private ArrayList<Language> list;
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listview = new ListView(this);
		setContentView(listview);

		// The database is opened, read and closed within onCreate, so it is already closed by the
		// time the list is drawn or tapped.
		DataBase db = new DataBase(LanguageActivity.this);
		db.openDB();
		list = db.getLanguageList();
		db.closeDB();

		// Names are added in the same order as list, so a row's position is also that Language's
		// index in list.
		ArrayList<String> names = new ArrayList<String>();
		for (Language item : list) {
			names.add(item.Language);
		}
		listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(LanguageActivity.this, EditionActivity.class);
				// The whole Language object travels with the Intent, so the edition screen gets
				// both its name and its editions URL.
				intent.putExtra("Language", list.get(position));
				startActivity(intent);
			}
		});
	}
}
