/*
 * Shows one edition's two magazines and lets the user download either one's PDF or EPUB file, or
 * open its audio playlist. onCreate reads the Edition and Language extras and wires the six
 * buttons. When a connection is present it starts getMagazine, whose worker thread parses the
 * edition XML, reads both magazines from DataBase, fetches their covers and posts UI updates back
 * through runOnUiThread. The buttons read the watchtower and awake fields that this thread fills.
 * A download first has makeDir prepare the language and month folder and set magazineDir, then
 * runs a DownloadFile task that reports percent progress to pDialog and opens the finished file in
 * a PDF or EPUB viewer.
 */
package com.app.magazines;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.datamodel.DataBase;
import com.app.datamodel.Edition;
import com.app.datamodel.Language;
import com.app.datamodel.Magazine;
import com.app.parser.MagazineParser;
import com.app.parser.XMLParser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Main Activity Class.
 * Displays a edition magazines.
 *
 */
public class MainActivity extends Activity {
	
	private TextView field_edition,field_magazine_name1,field_magazine_name2;
	private ImageView cover_image1,cover_image2;
	/**
	 * Buttons ending in 1 act on watchtower and buttons ending in 2 act on awake, as wired in
	 * onCreate.
	 */
	private Button btn_pdf1,btn_ePub1,btn_play1,btn_pdf2,btn_ePub2,btn_play2;
	
	private Edition edition;
	private Language language;
	
	private DataBase db;
	/**
	 * Filled by the getMagazine worker thread and read by the button handlers on the UI thread.
	 */
	private Magazine watchtower,awake;
	
	/**
	 * volatile because the worker thread writes it while onBackPressed reads it on the UI thread.
	 */
	private volatile boolean isLoading;
	/**
	 * A new dialog is created for each download in showProgressBar, updated by onProgressUpdate
	 * and dismissed in onPostExecute.
	 */
	private ProgressBarDialog pDialog;
	/**
	 * Set by makeDir and read by the DownloadFile constructor, so makeDir must succeed before each
	 * DownloadFile is built.
	 */
	private File magazineDir;
	
	private LinearLayout progressLayout;
	
	/**
	 * Google Banner AdView Fields  
	 */
	private AdView adView;
	private LinearLayout ad_layout;
	public static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		progressLayout = (LinearLayout)findViewById(R.id.progressLayout);
		
		field_edition = (TextView)findViewById(R.id.edition_field);
		
		field_magazine_name1 = (TextView)findViewById(R.id.field_magazine_name1);
		field_magazine_name2 = (TextView)findViewById(R.id.field_magazine_name2);
		
		cover_image1 = (ImageView)findViewById(R.id.field_cover_image1);
		cover_image2 = (ImageView)findViewById(R.id.field_cover_image2);
		
		/**
		 * Watchtower
		 * PDF
		 */
		btn_pdf1 = (Button)findViewById(R.id.btn_pdf_1);
		btn_pdf1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!AppContext.checkConnection(MainActivity.this)){
					AppContext.showToast(MainActivity.this, AppContext.NETWORK_MSG);
				}
				// Each magazine stays null until getMagazine has loaded it, so a tap before then
				// does nothing.
				else if(watchtower != null){
					// The name joins Name, Edition and the extension, and onPostExecute later
					// checks that extension to choose the viewer; for example, Name "X" and
					// Edition "May" give "XMay.pdf".
					String fileName = watchtower.Name + watchtower.Edition + ".pdf";
					String magazineName = watchtower.Name + " PDF Version";
					downloadFile(magazineName,fileName,watchtower.PDF_Source);
				}
			}
		});
		
		/**
		 * Awake
		 * PDF
		 */
		btn_pdf2 = (Button)findViewById(R.id.btn_pdf_2);
		btn_pdf2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!AppContext.checkConnection(MainActivity.this)){
					AppContext.showToast(MainActivity.this, AppContext.NETWORK_MSG);
				}
				else if(awake != null){				
					String fileName = awake.Name + awake.Edition + ".pdf";
					String magazineName = awake.Name + " PDF Version";
					downloadFile(magazineName,fileName,awake.PDF_Source);
				}
			}
		});
		
		/**
		 * Watchtower
		 * ePUB
		 */
		btn_ePub1 = (Button)findViewById(R.id.btn_ePub_1);
		btn_ePub1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!AppContext.checkConnection(MainActivity.this)){
					AppContext.showToast(MainActivity.this, AppContext.NETWORK_MSG);
				}
				else if(watchtower != null){
					String fileName = watchtower.Name + watchtower.Edition + ".epub";
					String magazineName = watchtower.Name + " EPUB Version";
					downloadFile(magazineName,fileName,watchtower.ePUB_Source);
				}
			}
		});
		
		
		/**
		 * Awake
		 * ePUB
		 */
		btn_ePub2 = (Button)findViewById(R.id.btn_ePub_2);
		btn_ePub2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!AppContext.checkConnection(MainActivity.this)){
					AppContext.showToast(MainActivity.this, AppContext.NETWORK_MSG);
				}
				else if(awake != null){
					String fileName = awake.Name + awake.Edition + ".epub";
					String magazineName = awake.Name + " EPUB Version";
					downloadFile(magazineName,fileName,awake.ePUB_Source);
				}
			}
		});		
		
		/**
		 * Watchtower
		 * Audio
		 */
		btn_play1 = (Button)findViewById(R.id.btn_play_1);
		btn_play1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!AppContext.checkConnection(MainActivity.this)){
					AppContext.showToast(MainActivity.this, AppContext.NETWORK_MSG);
				}
				else if(watchtower != null){
					// Audio opens PlayListActivity instead of downloading, passing the name and
					// the ID that screen uses to load its tracks.
					goPlayListScreen(watchtower.Name,watchtower.ID);
				}
			}
		});
		
		/**
		 * Awake
		 * Audio
		 */
		btn_play2 = (Button)findViewById(R.id.btn_play_2);
		btn_play2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!AppContext.checkConnection(MainActivity.this)){
					AppContext.showToast(MainActivity.this, AppContext.NETWORK_MSG);
				}
				else if(awake != null){
					goPlayListScreen(awake.Name,awake.ID);
				}
			}
		});		
		
		/**
		 * 1. Get the Passed Edition data
		 * 2. Set the Monthly Edition in Heading.
		 * 3. Get the Edition XML
		 * 4. Set the Data
		 */
		
		edition = (Edition)getIntent().getSerializableExtra("Edition");
		// Both extras are required; without either one the screen closes before any view is filled
		// or any load starts.
		if(edition == null){
			finish();
			return;
		}
		
		field_edition.setText(edition.getMonth());
		
		language = (Language)getIntent().getSerializableExtra("Language");
		
		if(language == null){
			finish();
			return;
		}
		
		// Without a connection neither the magazine load nor the banner starts, so both magazines
		// stay null and every button either shows the network message or does nothing.
		if(!AppContext.checkConnection(MainActivity.this)){
			AppContext.showToast(MainActivity.this, AppContext.NETWORK_MSG);
		}
		else{
			getMagazine();
			
			// Create and config adView.
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(AD_UNIT_ID);
			
			// Add adView to ad_layout layout and load ad.
			ad_layout = (LinearLayout)findViewById(R.id.banner);
			ad_layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}
	
	/**
	 * Invoked when Download the file to the SDCard
	 * 
	 * @param magazineName
	 * @param fileName
	 * @param url
	 */
	private void downloadFile(String magazineName,String fileName,String url){
		// A download starts only when makeDir has produced the target folder, because DownloadFile
		// builds its path from magazineDir.
		if(makeDir()){
			DownloadFile download = new DownloadFile(magazineName,fileName,url);
			// The argument is not read; doInBackground uses the url given to the constructor.
			download.execute("");
		}
		else{
			AppContext.showToast(this, "No Memory Card Found");
		}
	}

	/**
	 * Navigate to Playlist Screen for given Magazine
	 * 
	 * @param magazineName
	 * @param magazineID
	 */
	private void goPlayListScreen(String magazineName,String magazineID) {
		Intent i = new Intent(MainActivity.this, PlayListActivity.class);
		// The language and the edition month are passed as plain strings, which PlayListActivity
		// reads back with getStringExtra.
		i.putExtra("Language", language.Language);
		i.putExtra("MagazineName", magazineName);
		i.putExtra("MagazineID", magazineID);
		i.putExtra("Edition", edition.getMonth());
		startActivity(i);
	}
	
	/**
	 * Get the Magazine with Thread
	 */
	private void getMagazine(){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Set before any work, so the back key is ignored for the whole load, including
				// the cover downloads.
				isLoading = true;
				showProgress();
				if(parseMagazine()){
					db = new DataBase(MainActivity.this);
					db.openDB();
					// Each magazine is read by the edition month plus a fixed key, "2" for awake
					// and "1" for watchtower, only after parseMagazine has succeeded; the database
					// is open only around these two reads.
					awake = db.getMagazine(edition.getMonth(), "2");
					watchtower = db.getMagazine(edition.getMonth(),"1");
					db.closeDB();
					
					if(watchtower != null){
						// Covers are fetched here on the worker thread, and the update methods
						// then post the name and bitmap to the UI thread.
						watchtower.Cover_Image = AppContext.loadBitmapFromURL(watchtower.Cover_Source);
						updateWatchtowerCover();
					}
					
					if(awake != null){
						awake.Cover_Image = AppContext.loadBitmapFromURL(awake.Cover_Source);
						updateAwakeCover();
					}					
				
					// The screen stays open only when both magazines were found; if either is
					// missing, the progress stays visible and the activity finishes after the
					// toast.
					if(watchtower != null && awake != null){
						hideProgress();
					}
					else{
						AppContext.showToast(MainActivity.this, "No Data Available");
						finish();
					}
				}
				else{
					AppContext.showToast(MainActivity.this, "No Data Available");
					finish();
				}
				// Cleared on every path, including those that call finish, so the back key works
				// again once the thread ends.
				isLoading = false;
			}
		});
		
		thread.start();
	}
	
	/**
	 * Load Image From URL
	 * 
	 * @param url
	 * @param name
	 * @return the loaded drawable, or null on failure
	 */
	public Drawable loadImageFromURL(String url, String name) {        
        try {          
            // Any exception, such as a bad URL or a failed read, makes this return null.
            InputStream is = (InputStream) new URL(url).getContent();        
            return Drawable.createFromStream(is, name);
        } catch (Exception e) {  
            return null;
        }
    }
	
	
	/**
	 * Update Watchtower Cover.
	 */
	private void updateWatchtowerCover(){
		// Views may only be changed on the UI thread, so the worker posts this update instead of
		// setting the views itself.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				field_magazine_name1.setText(watchtower.Name);
				cover_image1.setImageBitmap(watchtower.Cover_Image);
			}
		});
	}
	
	/**
	 * Update Awake Cover.
	 */
	private void updateAwakeCover(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				field_magazine_name2.setText(awake.Name);
				cover_image2.setImageBitmap(awake.Cover_Image);
			}
		});
	}
	
	/**
	 * Parse the XML document.
	 * 
	 * @return true if parsing succeeded
	 */
	private boolean parseMagazine(){
		boolean status = false;
		try{
			// Success means only that XMLParser.parseMagazine returned without throwing; any
			// exception leaves status false, and getMagazine then shows "No Data Available".
			MagazineParser parser = new MagazineParser(language, MainActivity.this);
			Log.i("Edition URL", "" + edition.getURL());
			XMLParser.parseMagazine(edition.getURL(), parser);
			status = true; 
		}catch(Exception e){
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Show the Circular Progress.
	 */
	private void showProgress(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressLayout.setVisibility(LinearLayout.VISIBLE);
			}
		});
	}
	
	/**
	 * Hide the Circular Progress.
	 */
	private void hideProgress(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressLayout.setVisibility(LinearLayout.GONE);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back does nothing while a load is in progress.
		if(!isLoading){
			super.onBackPressed();
			finish();
		}
	}
	
	
	 /**
     * Create the Progress Bar
     * @param msg
     * @param saveToPath
     */
    @SuppressWarnings("deprecation")
	private void showProgressBar(String msg,String saveToPath){
    	pDialog = new ProgressBarDialog(this);
		// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
		pDialog.setCancelable(false);
		pDialog.setMessage("Downloading " + msg  + " to " + "\"" + saveToPath + "\"");
		pDialog.show();
    }
    
    /**
     * Dismiss the Progress Bar
     */
    private void dismissProgressBar(){
    	// Guards against a call made before any download has created the dialog.
    	if(pDialog != null){
    		pDialog.dismiss();
    	}
    }
    
	/**
	 * Make directory on SDCard
	 * @return true if the directory was prepared
	 */
	private boolean makeDir(){
		boolean result = false;
		try {
			File root = Environment.getExternalStorageDirectory();
			// The folder is <external storage>/JW_Magazines/<language.Language>/<month>. It is
			// ready when it exists once mkdirs has run, so a folder that already exists counts.
			File folder = new File(root,"JW_Magazines/" + language.Language +  "/" + edition.getMonth());  
			folder.mkdirs();
			magazineDir = folder;
			result = folder.isDirectory();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
    
	/*
	 *=========================================
	 *Downloader Class
	 *========================================= 
	 **/
	
	class DownloadFile extends AsyncTask<String, String, String> {

		private String filePath,magazineName,fileName,url;
		
		public DownloadFile(String magazineName,String fileName,String url){
			this.magazineName = magazineName;
			this.fileName = fileName;
			this.url = url;
			// The path is fixed when the task is built, using the folder that makeDir set last.
			filePath = magazineDir.getAbsoluteFile() + "/" + this.fileName;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressBar(magazineName,filePath);
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;
			InputStream input = null;
			OutputStream output = null;

			try {
				URL mUrl = new URL(url);
				URLConnection connection = mUrl.openConnection();
				connection.connect();
				int lengthOfFile = connection.getContentLength();
				// The body is read through a stream from mUrl.openStream with an 8192-byte buffer,
				// and copied in 1024-byte chunks.
				input = new BufferedInputStream(mUrl.openStream(),8192);
				output = new FileOutputStream(filePath);
				byte data[] = new byte[1024];
				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// Progress is bytes read times 100 divided by the reported length; for
					// example, 2048 of 8192 bytes publishes "25".
					publishProgress("" + (int) ((total * 100) / lengthOfFile));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			} catch (Exception e) { 
				e.printStackTrace();
				// A null path marks the download as failed, so onPostExecute shows the retry toast
				// instead of opening a viewer.
				filePath = null;
			} finally {
				// Closed here as well, so a failed read or write leaves neither stream open.
				try { if(input != null) input.close(); } catch (IOException e) { }
				try { if(output != null) output.close(); } catch (IOException e) { }
			}
			return filePath;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Turns the percent string published by doInBackground back into the dialog's progress
			// value.
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String filePath) {
			dismissProgressBar();
			if(filePath != null){
				AppContext.showToast(MainActivity.this, "Download Completed!!!");
				// The viewer is chosen by whether the path contains ".pdf" or ".epub"; a path with
				// neither is saved but not opened.
				if(filePath.contains(".pdf")){
					openPDFViewer(filePath);
				}else if(filePath.contains(".epub")){
					openEPUBViewer(filePath);
				}
			}else{
				AppContext.showToast(MainActivity.this, "Download Failed.Try Again.");
			}
		}
	}
    
	/**
	 *=============================
	 * Open the ePUB Reader with File
	 *=============================
	 * 
	 * 
	 * @param filePath
	 */
	private void openEPUBViewer(String filePath){
		try {
			File file = new File(filePath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// If no installed app handles this type, startActivity throws and the catch shows the
			// install message.
			intent.setDataAndType(Uri.fromFile(file), "application/epub+zip");
			// FLAG_ACTIVITY_NO_HISTORY keeps the viewer off the back stack once the user leaves
			// it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.showToast(MainActivity.this, "Please Install ePUB Reader.");
		}
	}
	
	/**
	 *=============================
	 * Open the PDF Viewer with File
	 *=============================
	 * 
	 * @param filePath
	 */
	private void openPDFViewer(String filePath){
		try {
			File file = new File(filePath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.showToast(MainActivity.this, "Please Install PDF Viewer.");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adView is only created on the connected path in onCreate, so it can be null here.
		if(adView != null){
			adView.destroy();
		}
	}
}
