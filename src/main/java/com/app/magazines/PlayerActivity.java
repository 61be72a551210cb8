/*
 * Plays one audio item streamed from the URL in the intent's Audio extra, and lets the user seek,
 * download it to external storage, share the installed package file, or leave through previous or
 * next. onCreate reads the extras, wires the controls and calls playSong, which prepares the
 * MediaPlayer asynchronously. onPrepared then starts playback, hides the loading layout and starts
 * mUpdateTimeTask, which refreshes the labels and seek bar every 100 ms until its callbacks are
 * removed. A download runs makeDir first, then the DownloadFile task, which reads audioDir and
 * reports progress to a ProgressBarDialog. The public static flags record whether previous or next
 * closed the activity.
 */
package com.app.magazines;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.datamodel.Audio;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Ad unit given to the banner AdView built in onCreate.
	 */
	public static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	/**
	 * Shown while the stream is being prepared, with playerLayout hidden; showProgress and
	 * hideProgress always swap the two together.
	 */
	private LinearLayout progressLayout;
	private LinearLayout playerLayout;
	private ImageButton btnPlay;
	private ImageButton btnForward;
	private ImageButton btnBackward;
	private ImageButton btnPrevious;
	private ImageButton btnNext;
	private SeekBar songProgressBar;
	private TextView songTitleLabel;
	private ImageView songThumbnailImg;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;
	// Media Player
	private MediaPlayer mp;
	// Handler to update UI timer and progress bar
	private Handler mHandler = new Handler();
	// Utilities
	private Utilities utils;
	private int seekForwardTime = 5000; // 5000 milliseconds = 5 seconds
	private int seekBackwardTime = 5000; // 5000 milliseconds = 5 seconds
	// Adview
	private AdView adView;
	private LinearLayout ad_layout;
	
	/**
	 * Read from the intent's Audio extra; its Title, URL and ID feed the title label, the stream
	 * source and the download file name.
	 */
	private Audio audio;
	private String songTitle = "Audio Chapter";
	private String songPath = "";
	private Button download_btn;
	private Button share_btn;
	private Button more_btn;
	
	/**
	 * Spinner shown by shareAPK while the package file is copied, and dismissed from the copying
	 * thread's finally block.
	 */
	private ProgressDialog dialog;
	/**
	 * Set by makeDir and read by DownloadFile, so a download may only start after makeDir returns
	 * true.
	 */
	private File audioDir;
	private ProgressBarDialog pDialog;
	/**
	 * Intent extras that name the nested download folder; a missing one becomes the text null in
	 * the path, by Java string concatenation.
	 */
	private String Language;
	private String MagazineName,Edition;
	
	/**
	 * Reposts itself every 100 ms, so one post keeps it running until removeCallbacks is called;
	 * it dereferences mp, which is why onDestroy removes it before nulling the player.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
	   public void run() {
	       long totalDuration = mp.getDuration();
	       long currentDuration = mp.getCurrentPosition();

		   songTotalDurationLabel.setText(utils.milliSecondsToTimer(totalDuration));
	       songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));
	      
	       // The seek bar's max is set to 100 in onPrepared, so this value is used as a percent of
	       // the track.
	       int progress = utils.getProgressPercentage(currentDuration, totalDuration);
	       songProgressBar.setProgress(progress);
	       mHandler.postDelayed(this, 100);
	   }
	}; 
	
	private void showProgress() {
		progressLayout.setVisibility(View.VISIBLE);
		playerLayout.setVisibility(View.GONE);
	}
	
	private void hideProgress() {
		progressLayout.setVisibility(View.GONE);
		playerLayout.setVisibility(View.VISIBLE);	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		
		// The flags are static and keep the values a previous player left, so each new player
		// starts with both cleared.
		BUTTON_PREVIOUS_CLICKED = false;
		BUTTON_NEXT_CLICKED = false;
		
		Language = getIntent().getStringExtra("Language");
		MagazineName = getIntent().getStringExtra("MagazineName");
		Edition = getIntent().getStringExtra("Edition");
		audio = (Audio) getIntent().getSerializableExtra("Audio");
		// Without an Audio extra there is nothing to play, so the activity closes before any view
		// is looked up.
		if(audio==null) {
			this.finish();
			return;
		}
		songTitle = audio.Title;
		songPath = audio.URL;
		
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		playerLayout = (LinearLayout) findViewById(R.id.playerLayout);
		songTitleLabel = (TextView) findViewById(R.id.songTitle);
		songTitleLabel.setText(songTitle);
		songThumbnailImg = (ImageView) findViewById(R.id.songThumbnail);
		songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
		songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnForward = (ImageButton) findViewById(R.id.btnForward);
		btnBackward = (ImageButton) findViewById(R.id.btnBackward);
		btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		
		// Mediaplayer
		mp = new MediaPlayer();
		utils = new Utilities();
		
		// Listeners
		songProgressBar.setOnSeekBarChangeListener(this); 
		// Both callbacks come from mp: onPrepared starts playback once prepareAsync finishes, and
		// onCompletion clears the navigation flags.
		mp.setOnCompletionListener(this); 
		mp.setOnPreparedListener(this);
	
		/**
		 * Play button click event
		 * plays a song and changes button to pause image
		 * pauses a song and changes button to play image
		 * */
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check for already playing
	             if(mp!=null && mp.isPlaying()){
	                 if(mp!=null){
	                     mp.pause();
	                     // Changing button image to play button
	                     btnPlay.setImageResource(R.drawable.button_play);
	                 }
	             }else{
					// Resume song
	            	 if(mp!=null){
	                     mp.start();
	                     // Changing button image to pause button
	                     btnPlay.setImageResource(R.drawable.button_pause);
	                 }
				}
			}
		});
		
		/**
		 * Forward button click event
		 * Forwards song specified seconds
		 * */
		btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get current song position  
				int currentPosition = mp.getCurrentPosition();
				// check if seekForward time is lesser than song duration
				if(currentPosition + seekForwardTime <= mp.getDuration()){
					// forward song
					mp.seekTo(currentPosition + seekForwardTime);
				}else{
					// forward to end position
					mp.seekTo(mp.getDuration());
				}
			}
		});
		
		/**
		 * Backward button click event
		 * Backward song to specified seconds
		 * */
		btnBackward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get current song position
				int currentPosition = mp.getCurrentPosition();
				// check if seekBackward time is greater than 0 sec
				if(currentPosition - seekBackwardTime >= 0){
					// backward song
					mp.seekTo(currentPosition - seekBackwardTime);
				}else{
					// backward to starting position
					mp.seekTo(0);
				}
			}
		});
		
		// Download button
		download_btn=(Button)findViewById(R.id.download_btn);
		download_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppContext.checkConnection(PlayerActivity.this)) {
					AppContext.showToast(PlayerActivity.this, "Check Your Internet Connection!");
				} else {
					// The quoted title only feeds the progress message; the file name uses the
					// item's ID, so ID 7 gives Audio_Chapter_7.mp3 and a repeat download
					// overwrites the same file.
					String title = "\"" + audio.Title + "\"";
					String fileName = "Audio_Chapter_" + audio.ID + ".mp3";
					downloadFile(title, fileName, audio.URL);
				}
			}
		});
		
		// share button
		share_btn=(Button)findViewById(R.id.share_btn);
		share_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						shareAPK();
					}
		});
		
		// More apps button
		more_btn=(Button)findViewById(R.id.apps_btn);
		more_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(PlayerActivity.this,MoreAppsActivity.class);
						startActivity(intent);
					}
		});
		
		// Playback is streamed, so without a connection the activity closes; finish does not leave
		// onCreate, so the ad and the previous and next listeners below are still set up.
		if(AppContext.checkConnection(this)) {
			showProgress();
			playSong(songTitle,songPath);
		} else {
			AppContext.showToast(this, "No Internet Connection Found");
			this.finish();
		}
		
		// Create the banner AdView and load a request.
		 adView = new AdView(this);
		 adView.setAdSize(AdSize.SMART_BANNER);
		 adView.setAdUnitId(AD_UNIT_ID);
		 ad_layout = (LinearLayout) findViewById(R.id.banner);
		 ad_layout.addView(adView);
		 AdRequest adRequest = new AdRequest.Builder().build();
		 adView.loadAd(adRequest);
		 
		 btnPrevious.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sets only the previous flag before closing; the flag stays readable through
					// the public static field after this activity is gone.
					BUTTON_PREVIOUS_CLICKED = true;
					BUTTON_NEXT_CLICKED = false;
					PlayerActivity.this.finish(); // finish activity
				}
		});
		 
		 btnNext.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Mirror of the previous button: only the next flag is left set when the
					// activity closes.
					BUTTON_NEXT_CLICKED = true;
					BUTTON_PREVIOUS_CLICKED = false;
					PlayerActivity.this.finish(); // finish activity
				}
		});
		
	}
	
	/**
	 * Function to play a song
	 * @param songTitle - title of song
	 * @param path - location of the audio
	 * */
	public void playSong(String songTitle,String path){
		// Play song
		try {
			// reset returns the player to its idle state, which setDataSource requires;
			// prepareAsync then returns at once and onPrepared carries on the work.
			mp.reset();
			mp.setDataSource(path);
			mp.prepareAsync(); // prepare async to not block main thread
 
		} catch (Exception e) {
			// Only errors raised while setting up the source land here; the loading layout is
			// swapped back so the screen does not stay on it.
			e.printStackTrace();
			hideProgress();
			AppContext.showToast(this, "Failed to Play Audio.Try Again");
		} 
	}
	
	/**
	 * Update timer on seekbar
	 * */
	public void updateProgressBar() {
	
		// Each call queues another copy of the loop, so callers remove the old one first, as
		// onStopTrackingTouch does.
		mHandler.postDelayed(mUpdateTimeTask, 100);       
	}	
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		
	}


	/**
	 * When user starts moving the progress handler
	 * */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * When user stops moving the progress handler
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Removed again before rescheduling so at most one copy of the update loop is queued; the
		// bar value is then mapped back to milliseconds of the total duration before seeking.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mp.getDuration();
		int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
	
		// forward or backward to certain seconds
		mp.seekTo(currentPosition);
	
		// update timer progress again
		updateProgressBar();
	}

	/**
	 * On Song Playing completed
	 * 
	 * */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Clears both navigation flags, so a track that played to its end reads as neither
		// previous nor next.
		BUTTON_PREVIOUS_CLICKED = false;
		BUTTON_NEXT_CLICKED = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopped before release so the update loop never reaches the player after it is released
		// and set to null.
		mHandler.removeCallbacks(mUpdateTimeTask);
		if(mp!=null) {
			mp.release();
			mp = null;
		}
		if(adView!=null)
			adView.destroy();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The parameter is the same player as the field, since only the field was given this
		// listener.
		if(mp!=null) {
			try {
					mp.start();
					// Displaying Song title
					songTitleLabel.setText(songTitle);
					btnPlay.setImageResource(R.drawable.button_pause);
					
					// set Progress bar values
					songProgressBar.setProgress(0);
					// A max of 100 matches the percentage that mUpdateTimeTask writes on each
					// tick.
					songProgressBar.setMax(100);

					// Updating progress bar
					updateProgressBar();
					
					hideProgress();
			} catch (Exception e) {
					e.printStackTrace();
					hideProgress();
					AppContext.showToast(this, "Failed to Play Audio.Try Again");
			} 
		}
	}
	
	private void shareAPK() {
		// getPackageCodePath gives the installed package file; it is copied to the root of
		// external storage in 1024-byte chunks on a background thread, then handed to emailAPK.
		final File apk = new File(getPackageCodePath());
		if (apk != null && apk.exists()) {
			dialog = ProgressDialog.show(PlayerActivity.this, "",
					"Sharing APK File...", true);
			dialog.setCancelable(false);
			Thread thread = new Thread(new Runnable() {
				public void run() {
					InputStream in = null;
					OutputStream out = null;
					try {
						File root = Environment.getExternalStorageDirectory();
						File temp = new File(root, "JW-Magazines.apk");
						in = new FileInputStream(apk);
						out = new FileOutputStream(temp);
						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
						in.close();
						out.close();
						emailAPK(temp);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Closed here as well, so a failed copy leaves neither file open.
						try { if (in != null) in.close(); } catch (IOException e) { }
						try { if (out != null) out.close(); } catch (IOException e) { }
						// Dismissed whether the copy succeeds or fails, so the non-cancelable
						// spinner cannot stay on screen.
						if (dialog != null)
							dialog.dismiss();
					}
				}
			});
			thread.start();
		}
	}
	
	private void emailAPK(File apk) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The package-archive MIME type plus a file URI as the stream let the chooser offer apps
		// that accept an attached install file.
		sharingIntent.setType("application/vnd.android.package-archive");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
				"JW-Magazines Android App");
		sharingIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						"This is the JW-Magazines Android App.It contains \"Awake and Watchtower Magazines for Christian Worship\".Install and Enjoy!!!");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(apk));
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	private boolean makeDir() {
		boolean ok = false;
		try {
		// Create External Storage Directory
				File root = Environment.getExternalStorageDirectory();
				// The folder nests under a fixed top folder by language, magazine name and
				// edition; mkdirs also creates any missing parent folders.
				File folder = new File(root,"JW_Magazines/"+Language+"/"+MagazineName+"/"+Edition);
				folder.mkdirs();
				audioDir = folder;
				// True when the folder exists once mkdirs has run, so an existing folder still
				// gives true.
				ok = folder.isDirectory();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ok;
	}
	
	private void showProgressBar(String title,String path) {
		pDialog = new ProgressBarDialog(this);
		pDialog.setMessage("Downloading "+title+" to "+path+"...");
		pDialog.show();
	}
	
	private void dismissProgressBar() {
		if(pDialog!=null) pDialog.dismiss();
	}
	
	private void downloadFile(String title, String fileName, String url) {
		// makeDir must succeed first because DownloadFile builds its output path from audioDir.
		if(makeDir()) {
			DownloadFile download = new DownloadFile(title, fileName, url);
			download.execute("");
		} else {
			AppContext.showToast(this, "No Memory Card Found");
		}
	}
	
	/**
	 * Runs the HTTP copy off the UI thread, while onPreExecute, onProgressUpdate and onPostExecute
	 * run on the UI thread and drive the ProgressBarDialog.
	 */
	class DownloadFile extends AsyncTask<String, String, String> {
	    
		private String title, fileName, url;
		
		public DownloadFile(String title, String name, String url) {
			this.title = title;
			this.fileName = name;
			this.url = url;
		}
		
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        String path = audioDir.getAbsoluteFile() + "/" +fileName;
	        showProgressBar(title, path);
	    }
	   
		@Override
	    protected String doInBackground(String... params) {
	        int count;
	        String file_path;
	        InputStream input = null;
	        OutputStream output = null;
	        try {
	            URL mUrl = new URL(url);
	            URLConnection connection = mUrl.openConnection();
	            // Connecting first yields the content length, which is -1 when the server sends
	            // none; that turns off the progress reports in the loop below.
	            connection.connect();
	            // this will be useful so that you can show a typical 0-100% progress bar
	            int lengthOfFile = connection.getContentLength();
	            // download the file
	            input = new BufferedInputStream(mUrl.openStream(), 8192);
	            file_path = audioDir.getAbsoluteFile() + "/" +fileName; 
	            output = new FileOutputStream(file_path);   
	            byte data[] = new byte[1024];
	            long total = 0;
	            while ((count = input.read(data)) != -1) {
	                total += count;
	                // publishing the progress only when the length is known
	                if (lengthOfFile > 0) {
	                    // total is a long so total*100 cannot overflow: 512000 of 2048000 bytes
	                    // gives 51200000 / 2048000 = 25, sent as the string 25, while a
	                    // 30000000-byte file would reach 3000000000, beyond int range.
	                    publishProgress(""+(int)((total*100)/lengthOfFile));
	                }
	                output.write(data, 0, count);
	            }
	            output.flush();
	            output.close();
	            input.close();
	            return file_path;
	        }
	        catch (Exception e) {
	        	e.printStackTrace();
	        	file_path = null;
	        } finally {
	        	// Closed here as well, so a failed read or write leaves neither stream open.
	        	try { if (input != null) input.close(); } catch (IOException e) { }
	        	try { if (output != null) output.close(); } catch (IOException e) { }
	        }
	        // Reached only after an exception, with file_path set to null, which onPostExecute
	        // reports as a failed download.
	        return file_path;
	    }

	    @Override
	    protected void onProgressUpdate(String... progress) {
	    	// Turns the string published by doInBackground back into an int for the bar and its
	    	// percent label.
	    	pDialog.setProgress(Integer.parseInt(progress[0]));
	    }

	    @Override
	    protected void onPostExecute(String file_path) {
	        // dismiss the dialog after the file was downloaded
	    	dismissProgressBar();    	
	        if(file_path!=null) {
	        	AppContext.showToast(PlayerActivity.this, "Downloaded Successfully!");
	        }
	        else {
	        	AppContext.showToast(PlayerActivity.this, "Download Failed.Try Again.");
	        }
	    }
	}
	
	public static boolean BUTTON_PREVIOUS_CLICKED = false;
	public static boolean BUTTON_NEXT_CLICKED = false;
}
