/*
 * Lists the audio tracks of one magazine, read from DataBase by the MagazineID extra, and opens
 * PlayerActivity for the tapped track. The static CURRENT_SONG_INDEX records the track started
 * last. On resume, flags in PlayerActivity make this screen start the next or the previous track,
 * moving that index by one while it stays within the list. Each track that starts gets its ID set
 * to its 1-based list position before it is passed as the Audio extra.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.datamodel.Audio;
import com.app.datamodel.DataBase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class PlayListActivity extends Activity{
	
	/**
	 * Data Fields
	 */
	private TextView field_magazine;
	private String Language,Edition,MagazineName,MagazineID;
	
	/**
	 * List Fields
	 */
	private ListView mListView;
	private DataAdapter adapter;
	private DataBase db;
	private List<Audio> musicList;
	
	/**
	 * Google Banner AdView Fields  
	 */
	
	private AdView adView;
	private LinearLayout ad_layout;
	public static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	
	/**
	 * Static, so its value is shared by every instance of this screen; a tap sets it, and
	 * playNextSong and playPreviousSong move it.
	 */
	public static int CURRENT_SONG_INDEX = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_layout);
		
		field_magazine = (TextView)findViewById(R.id.field_magazine);
		mListView = (ListView)findViewById(R.id.listview);
		
		Language = getIntent().getStringExtra("Language");
		Edition = getIntent().getStringExtra("Edition");
		MagazineName = getIntent().getStringExtra("MagazineName");
		MagazineID = getIntent().getStringExtra("MagazineID");		
		
		// A missing ID finishes the screen and shows a retry toast.
		if(MagazineID == null){
			finish();
			AppContext.showToast(PlayListActivity.this, "Try Again!!!");
		}
		
		if(MagazineName != null)field_magazine.setText(MagazineName);
		
		/**
		 * Fetch the Data from DB and set the list.
		 */
		
		db = new DataBase(PlayListActivity.this);
		db.openDB();
		// The list is loaded once in onCreate, and the adapter reads musicList directly.
		musicList = db.getAudioList(MagazineID);
		db.closeDB();
		
		adapter = new DataAdapter(PlayListActivity.this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				CURRENT_SONG_INDEX = pos;
				Audio item = musicList.get(pos);
				// ID is overwritten with the 1-based position; for example, the first row gets
				// "1".
				item.ID = "" + (pos+1);
				Intent i = new Intent(PlayListActivity.this, PlayerActivity.class);
				i.putExtra("Language", Language);
				i.putExtra("MagazineName", MagazineName);
				i.putExtra("Edition", Edition);
				i.putExtra("Audio",item);
				startActivity(i);
			}
		});	
		
		adView = new AdView(PlayListActivity.this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		
		// Add adView to ad_layout layout and load ad.
		ad_layout = (LinearLayout)findViewById(R.id.banner);
		ad_layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both flags are static fields of PlayerActivity and are checked on every resume; nothing
		// in this class clears them.
		if(PlayerActivity.BUTTON_NEXT_CLICKED)
			playNextSong();
		
		if(PlayerActivity.BUTTON_PREVIOUS_CLICKED)
			playPreviousSong();
	}
	
	/**
     * Function to play a next song
     * */
    private void playNextSong(){
    	 if(musicList != null && musicList.size() > 0){
    		// Moves forward only when a later track exists; for example, with 5 tracks, index 3
    		// moves to 4 and index 4 stays.
    		if((CURRENT_SONG_INDEX >= 0) && (CURRENT_SONG_INDEX < (musicList.size() - 1))){
        		 CURRENT_SONG_INDEX = CURRENT_SONG_INDEX + 1;      		 
        		 playSong(CURRENT_SONG_INDEX);
        	 }
    	 }
    }
     
    /**
     * Function to play a previous song
     * */
    private void playPreviousSong(){
    	 if(musicList != null && musicList.size() > 0){
    		 // Moves back only from index 1 or above; for example, index 0 stays and index 2
    		 // becomes 1.
    		 if((CURRENT_SONG_INDEX > 0 ) && (CURRENT_SONG_INDEX < musicList.size())){
    			 CURRENT_SONG_INDEX = CURRENT_SONG_INDEX - 1;
    			 playSong(CURRENT_SONG_INDEX);
    		 }
    	 }
    }
     
	 /**
	  * Function to play a song
	  * @param pos - index of song
	  * */
    private void playSong(int pos){
        
    	// Any failure, such as an index outside the list, is printed and no player starts.
    	try{
    	Audio item = musicList.get(pos);
    	item.ID = "" + (pos+1);
		Intent i = new Intent(PlayListActivity.this, PlayerActivity.class);
		i.putExtra("Language", Language);
		i.putExtra("MagazineName", MagazineName);
		i.putExtra("Edition", Edition);
		i.putExtra("Audio",item);
		startActivity(i);
        
	   }catch(Exception ex){
		   ex.printStackTrace();
	   }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adView != null){
			adView.destroy();
		}
	}
	
	/**
	 * List Adapter Class
	 */
	private class DataAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		
		public DataAdapter(Context context){
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}
		
		@Override
		public int getCount() {
			return musicList != null ? musicList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return musicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated and its title view is stored in a ViewHolder tag only once;
			// reused rows just read that tag back.
			if(view  ==  null){
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.list_audio_item, null);
				holder.title = (TextView)view.findViewById(R.id.field_title);
				view.setTag(holder);
			}
			else{
				holder = (ViewHolder)view.getTag();
			}
			
			Audio item = musicList.get(position);
			holder.title.setText(item.Title);
			
			return view;
		}
		
	}
	
	static class ViewHolder{
		TextView title;
	}
}
