/*
 * Shows the magazines of one edition and language passed in the launching intent, and lets the
 * user download a PDF or ePub copy of each or open its audio playlist. onCreate reads both extras
 * and, if the connectivity check passes, getMagazine runs the edition parser on a background
 * thread, then reloads the list from the database and rebuilds the adapter on the UI thread.
 * DataAdapter stores each row position in its button ids and cover tag, which the click listeners
 * and the cover loader read back. Downloads go through DownloadFile into a per-language, per-month
 * folder under external storage, and a finished file is handed to a viewer chosen by its
 * extension.
 */
package com.app.magazines;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.datamodel.DataBase;
import com.app.datamodel.Edition;
import com.app.datamodel.Language;
import com.app.datamodel.Magazine;
import com.app.parser.MagazineParser;
import com.app.parser.XMLParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class MagazineActivity extends Activity
{
 private LinearLayout progressLayout;
 private ListView list_view;
 
 private TextView field_edition;
 private Edition edition;
 private Language language;
 private DataAdapter data_adapter;
 /**
  * Filled only by getMagazine after a successful parse; it is null until then, which getCount
  * treats as an empty list.
  */
 private ArrayList<Magazine> list;
 private DataBase db;
 /**
  * Replaced on each download; dismissProgressBar and onProgressUpdate act on the most recent
  * dialog.
  */
 private ProgressBarDialog pDialog;
 /**
  * Set by makeDir, and DownloadFile builds its target path from it, so makeDir must succeed before
  * a DownloadFile is constructed.
  */
 private File magazineDir;
 private Handler handler;
 /**
  * Volatile because the loader thread writes it while onBackPressed reads it on the UI thread.
  */
 private volatile boolean isLoading;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_layout);
		
		field_edition=(TextView)findViewById(R.id.field_edition);
		progressLayout=(LinearLayout)findViewById(R.id.progressLayout);
		list_view=(ListView)findViewById(R.id.list_view);
		
		data_adapter=new DataAdapter(MagazineActivity.this);
		list_view.setAdapter(data_adapter);
		
		edition=(Edition)getIntent().getSerializableExtra("Edition");
		// A missing edition or language ends the activity before any loading starts, so later code
		// assumes both are non-null.
		if(edition==null){finish();return;}
		field_edition.setText(edition.getMonth());
		
		language=(Language)getIntent().getSerializableExtra("Language");
		if(language==null){finish();return;}
		
		// Without a connection only a toast is shown: db stays null, nothing is loaded and the
		// list shows no rows.
		if(!AppContext.checkConnection(this))AppContext.showToast(this, AppContext.NETWORK_MSG);
		else
		{
			db=new DataBase(this);
			getMagazine();
		}
	}
	
	private boolean makeDir()
	{
		// done is true when the folder exists once mkdirs has run, whether or not it made it.
		boolean done=false;
		try
		{
		  File root=Environment.getExternalStorageDirectory();
		  // The path nests language under the root folder and month under language, e.g. language
		  // X and month Y give JW_Magazines/X/Y under the external storage root.
		  File folder=new File(root,"JW_Magazines"+"/"+language.Language+"/"+edition.getMonth());
		  // The result of mkdirs is ignored because it is also false when the folder already
		  // exists; isDirectory decides instead.
		  folder.mkdirs();
		  magazineDir=folder;
		  done=folder.isDirectory();
		}
		catch(Exception e){e.printStackTrace();}
		return done;
	}
	
	private OnClickListener onPDFClick=new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			
	        if(!AppContext.checkConnection(MagazineActivity.this))AppContext.showToast(MagazineActivity.this, AppContext.NETWORK_MSG);
	        else
	        {
	        	// The button id is the row position set in getView, so it indexes list directly.
	        	Magazine magazine=list.get(v.getId());
	        	if(makeDir())
	        	{
	        		String fileName,magazineName;
	        		// Name and Edition are joined with no separator, e.g. Name "Mag" and Edition
	        		// "05" give "Mag05.pdf".
	        		fileName=magazine.Name+magazine.Edition+".pdf";
	        		magazineName=magazine.Name+" PDF Version"; 
	        		DownloadFile download=new DownloadFile(magazineName,fileName,magazine.PDF_Source);
	        		// The argument is never read by doInBackground; the source URL comes from the
	        		// constructor.
	        		download.execute("");
	        	}
	        	else AppContext.showToast(MagazineActivity.this, "No Memory Card Found");
	        }	
		}
	};
	
	private OnClickListener onEPubClick=new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			
	        if(!AppContext.checkConnection(MagazineActivity.this))AppContext.showToast(MagazineActivity.this, AppContext.NETWORK_MSG);
	        else 
	        {
	        	Magazine magazine=list.get(v.getId());
	        	if(makeDir())
	        	{
	        		String fileName,magazineName;
	        		fileName=magazine.Name+magazine.Edition+".epub";
	        		magazineName=magazine.Name+" ePub Version"; 
	        		DownloadFile download=new DownloadFile(magazineName,fileName,magazine.ePUB_Source);
	        		download.execute("");
	        	}
	        	else AppContext.showToast(MagazineActivity.this, "No Memory Card Found");
	        }	
		}
	};


	
	private OnClickListener onPlayClick =new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{			
        	Magazine magazine=list.get(v.getId());
		    // Passes plain strings and the magazine ID rather than the Serializable objects this
		    // activity received.
		    Intent intent = new Intent(MagazineActivity.this, PlayListActivity.class);
		    intent.putExtra("Language", language.Language);
		    intent.putExtra("MagazineName", magazine.Name);
		    intent.putExtra("MagazineID",magazine.ID);
		    intent.putExtra("Edition",edition.getMonth());
		    MagazineActivity.this.startActivity(intent);
		}
	};
	
	/**
	 * Fetches off the UI thread and stores the bitmap on the Magazine, so later getView calls for
	 * that row reuse it instead of fetching again.
	 */
	private void loadMagazineCover(final ImageView image_view,final int position)
	{
		Thread thread=new Thread(new Runnable()
		 {
		  public void run()
		  {
			  Magazine magazine=list.get(position);
			  final Bitmap bmp=AppContext.loadBitmapFromURL(magazine.Cover_Source);
			  // A null result leaves Cover_Image null, so the next getView for that row starts
			  // another load.
			  magazine.Cover_Image=bmp;
			  runOnUiThread(new Runnable()
			  {
				  public void run()
				  {
					  // The view may have been handed to another row since; its tag names that row.
					  if(Integer.valueOf(position).equals(image_view.getTag()))image_view.setImageBitmap(bmp);
				  }
			  });
		  }
		 });
		thread.start();
	}
	
	private void showProgress()
	{
	 runOnUiThread(new Runnable() 
	 {
      @Override
      public void run()
      {
    	progressLayout.setVisibility(View.VISIBLE);
       }
     });
	}
	
	private void hideProgress()
	{
	 runOnUiThread(new Runnable() 
	 {
	  @Override
	  public void run()
	  {
	   progressLayout.setVisibility(View.GONE);
	  }
	 });
	}
	
	/**
	 * Returns true only if parseMagazine returned without throwing; any exception is logged and
	 * reported as false. getMagazine then reads the list from the database.
	 */
	private boolean parseMagazine()
	{
		boolean flag=false;
		try
		{
		  MagazineParser parser=new MagazineParser(language,this);
		  Log.i("Edition URL", edition.getURL()+"");
		  XMLParser.parseMagazine(edition.getURL(),parser);
		  flag=true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return flag;
	}
	
	private void getMagazine()
	{
   	  Thread thread=new Thread(new Runnable()
	  {
	         public void run()
	         {
	        	 // Set before the parse and cleared after it, so back presses are ignored for the
	        	 // whole load whether it succeeds or fails.
	        	 isLoading=true;
	        	 showProgress();
	        	 
	        	 if(parseMagazine())
	        	 {
	        	   // The database is opened only for this read and closed straight after.
	        	   db.openDB();
	        	   list=db.getMagazineList();
	        	   db.closeDB();
	        	     		
	        	   // list was replaced on this worker thread; updateAdapter posts to the UI thread
	        	   // so the ListView is touched only there.
	        	   updateAdapter();
	        	 }
	        	 else
	        	 {
	        	  AppContext.showToast(MagazineActivity.this, "No Data Available");
	        	  finish();
	        	 }
	        	 isLoading=false;
				 hideProgress();
			 }
		  });
		 thread.start(); 
	}
	
	private void updateAdapter()
	{
	  runOnUiThread(new Runnable()
	  {
		  public void run()
		  {
			   // A new adapter is set rather than only notifying the old one; either way the
			   // ListView reads the new list.
			   data_adapter=new DataAdapter(MagazineActivity.this);
			   list_view.setAdapter(data_adapter);	
			   data_adapter.notifyDataSetChanged();
		  }
	  });
	}
	
	private void showProgressBar(String msg,String fileLocation)
	{
		// Not cancelable, so the user cannot dismiss it while the download runs.
		pDialog=new ProgressBarDialog(this);
    	pDialog.setCancelable(false);
    	pDialog.setMessage(  "Downloading "+msg +" to \""+fileLocation+"\"");
    	pDialog.show();
	}
	
	private void dismissProgressBar()
	{
	 if(pDialog!=null)pDialog.dismiss();
	}
	
	/**
	 * Compares canonical paths, which resolve ".." segments and symbolic links. A trailing
	 * separator is added so a sibling passes for nothing: with base "/a/b/", "/a/b/x" passes and
	 * "/a/bc/x" fails.
	 */
	private static boolean isInsideDir(File dir,File file) throws IOException
	{
		String base=dir.getCanonicalPath();
		String target=file.getCanonicalPath();
		if(!base.endsWith(File.separator))base=base+File.separator;
		return target.startsWith(base);
	}
	
	private void openEPUBViewer(String filePath)
	{
		try
		{
		  File file=new File(filePath);
		  Intent intent=new Intent(Intent.ACTION_VIEW);
		  intent.setDataAndType(Uri.fromFile(file),"application/epub+zip");
		  // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
		  intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		  // With no app for this type startActivity throws ActivityNotFoundException, which the
		  // catch below turns into the install prompt.
		  startActivity(intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AppContext.showToast(this, "Please Install ePUB Reader.");
		}
	}
	
	
	private void openPDFViewer(String filePath)
	{
		try
		{
		  File file=new File(filePath);
		  Intent intent=new Intent(Intent.ACTION_VIEW);
		  intent.setDataAndType(Uri.fromFile(file),"application/pdf");
		  intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		  startActivity(intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AppContext.showToast(this, "Please Install PDF Viewer.");
		}
	}
	
	
	class DownloadFile extends AsyncTask<String,String,String>
	{
		private String url,fileName,filePath,magazineName;
		
		public DownloadFile(String magazineName,String name,String url)
		{
		  this.magazineName=magazineName;
		  this.fileName=name;
		  this.url=url;
		  // The path is fixed at construction from magazineDir as makeDir last set it.
		  this.filePath=magazineDir.getAbsoluteFile()+"/"+fileName;
		}
		
        protected void onPreExecute() 
        {
            super.onPreExecute();
            showProgressBar(magazineName,filePath);
        }
        
		@Override
		protected String doInBackground(String... params) 
		{
	    	InputStream input=null;
	    	OutputStream output=null;
	    	try
	    	{
	    	  // Checked before any network access, so a file name that resolves outside the folder
	    	  // fails like any other download error.
	    	  if(!isInsideDir(magazineDir,new File(filePath)))throw new IOException("Invalid file name: "+fileName);
	    	  URL mUrl=new URL(url);
	    	  URLConnection connection =mUrl.openConnection();
	    	  connection.connect();
	    	  // getContentLength returns -1 when the server sends no length, which the progress
	    	  // check below relies on.
	    	  int lengthOfFile=connection.getContentLength();
	    	  // Data is read from a second stream opened with openStream; the connection above is
	    	  // used only for the length.
	    	  input=new BufferedInputStream(mUrl.openStream(),8192);
	    	  output=new FileOutputStream(filePath);
	    	  byte data[]=new byte[1024];
	    	  long total=0;
	    	  int count;
	    	  while((count=input.read(data)) != -1)
	    	  {
	    		  // total is a long so total*100 cannot overflow an int on large files; e.g.
	    		  // 512000 of 1024000 bytes publishes "50".
	    		  total+=count;
	    		  // progress is only known when the server reports a length
	    		  if(lengthOfFile>0)publishProgress(""+(int)((total*100)/lengthOfFile));
	             output.write(data,0,count);
	    	  }

	    	  output.flush();
	    	  output.close();
	    	  input.close();
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    		// A null path is the failure signal that onPostExecute checks.
	    		filePath=null;
	    	}
	    	finally
	    	{
	    	  // Closed here as well, so a failed read or write leaves neither stream open.
	    	  try{if(input!=null)input.close();}catch(IOException e){}
	    	  try{if(output!=null)output.close();}catch(IOException e){}
	    	}
	      return filePath;
		}
		
		@Override
		protected void onProgressUpdate(String... progress)
		{
			// Progress travels as a string and is parsed back to an int here on the UI thread.
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}
		
		@Override
		protected void onPostExecute(String filePath)
		{
			dismissProgressBar();
			if(filePath!=null)
			{
			  AppContext.showToast(MagazineActivity.this, "Download Completed!!!");
			  // The viewer is chosen by substring, so a path containing ".pdf" anywhere is opened
			  // as a PDF first.
			  if(filePath.contains(".pdf"))openPDFViewer(filePath);
			  else if(filePath.contains(".epub"))openEPUBViewer(filePath);
			}
		    else AppContext.showToast(MagazineActivity.this, "Download Failed.Try Again.");
		}
		
	}
	
	private class DataAdapter extends BaseAdapter
	{
	 private LayoutInflater inflater;
     private Context context;
     
     private DataAdapter(Context context)
     {
   	  this.context=context;
   	  inflater=LayoutInflater.from(context);
     }

	 @Override
	 public int getCount() 
	 {
		return list!=null?list.size():0; 
	 }

	 @Override
	 public Object getItem(int position) 
	 {
		 return list.get(position);
	 }

	 @Override
	 public long getItemId(int position) {
		// The position doubles as the id, matching the ids set on the row buttons.
		return position;
	 }
	 
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) 
	 {
		ViewHolder holder;
		// Rows are recycled: a view is inflated and its holder saved in the tag only when
		// convertView is null, otherwise the cached holder is reused.
		if(convertView==null)
		{
		  holder=new ViewHolder();
		  convertView=inflater.inflate(R.layout.magazine_item,null);
		  
		  holder.field_name=(TextView)convertView.findViewById(R.id.field_name);
		  holder.image_cover=(ImageView)convertView.findViewById(R.id.image_cover);
		  holder.button_pdf=(Button)convertView.findViewById(R.id.button_pdf);
		  holder.button_epub=(Button)convertView.findViewById(R.id.button_epub);
		  holder.button_audio=(Button)convertView.findViewById(R.id.button_audio);

		  convertView.setTag(holder);
		}
		else holder=(ViewHolder)convertView.getTag();
		
		Magazine magazine=list.get(position);
		holder.field_name.setText(magazine.Name);
		// The tag records which row the view now shows; a cover load started for an earlier row
		// compares it and drops its bitmap.
		holder.image_cover.setTag(position);
		
		if(magazine.Cover_Image==null)loadMagazineCover(holder.image_cover,position);
		else holder.image_cover.setImageBitmap(magazine.Cover_Image);

		// the click listeners read the list position back from the view id
		holder.button_pdf.setId(position);
		holder.button_pdf.setOnClickListener(onPDFClick);
		
		holder.button_epub.setId(position);
		holder.button_epub.setOnClickListener(onEPubClick);
		
		holder.button_audio.setId(position);
		holder.button_audio.setOnClickListener(onPlayClick);

		
		return convertView;
	}
 }
	
  /**
   * Caches a row's child views so findViewById runs once per inflated row rather than on every
   * getView.
   */
  static class ViewHolder
  {
	 TextView field_name;
	 ImageView image_cover;
	 Button button_pdf,button_epub,button_audio;
  }
  
  public void onBackPressed()
  {
   // While the magazine list is loading, back presses are swallowed and the activity stays open.
   if(!isLoading)
   {
    super.onBackPressed();
    finish();
   }
  }
}
