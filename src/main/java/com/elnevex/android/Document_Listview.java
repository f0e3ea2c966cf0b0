/*
 * Shows a list of documents attached to assignments and notes for one class, course and module,
 * and downloads a chosen file into a public Downloads subfolder. onCreate reads the three ids from
 * the launching Intent and, when online, starts mGetClassDetails. That task runs getFeed off the
 * UI thread to fill mNoteslist, then attaches a Document_Adapter that reads the same list. Tapping
 * a row's upload area starts DownloadFile for that row's file name. Both tasks send message 0 to
 * mBaseHandler before their work and message 1 after it.
 */
package com.elnevex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsavia.utils.HttpUtil;
import com.calsavia.utils.PrefUtil;
import com.calsavia.utils.Utils;
import com.handler.ProgressDialogHandler;
import com.vishwaniketan.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Document_Listview  extends Activity{

	private ProgressDialogHandler mBaseHandler;
	private ListView MdocList;
	Document_Adapter mAdapter;
	private String mClassId, mCourseId, mTypeId;
	/**
	 * One map per list row, written by getFeed on the background thread and read by the adapter
	 * only after the adapter is attached in onPostExecute.
	 */
	ArrayList<HashMap<String, String>> mNoteslist = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_list);
		MdocList = (ListView)findViewById(R.id.doc_list);
		mBaseHandler = new ProgressDialogHandler(Document_Listview.this);        
		mTypeId = getIntent().getStringExtra("typeId");
		mCourseId = getIntent().getStringExtra("courseId");
		mClassId = getIntent().getStringExtra("classId");

		// When offline no task starts, so no adapter is ever set and the list stays empty.
		if (Utils.isOnline(getApplicationContext())) {
			new mGetClassDetails().execute();
		}
	}


	/**
	 * Loads the feed in the background and shows it in the list.
	 */
	private class mGetClassDetails extends AsyncTask <Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);
			// The list is cleared on the UI thread before the background fill starts, so a second
			// run does not append to old rows.
			mNoteslist.clear();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			return getFeed();

		}

		@Override
		@SuppressLint("InlinedApi")
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			mBaseHandler.sendEmptyMessage(1);
			System.out.println("getFeed");

			// The result of getFeed is not read here; the adapter is built whatever the parse
			// outcome and shows whatever rows were added.
			mAdapter = new Document_Adapter(getApplicationContext());
			MdocList.setAdapter(mAdapter);


		}
	}


	private boolean getFeed(){

		// The path segments come from two stored session values, and the module, class and course
		// ids go in the POST body.
		String url = "https://portal.example/api/getFeed/"+PrefUtil.getSession("type",getApplicationContext())+"/"+PrefUtil.getSession("user_type_primary_id",getApplicationContext())+"?page=1";
		System.out.println("url res"+url);

		List<NameValuePair> postParams = null;
		try {
			postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("module", mTypeId));
			postParams.add(new BasicNameValuePair("class_id",
					mClassId));
			postParams.add(new BasicNameValuePair("course_id",
					mCourseId));
			System.out.println("module" + mTypeId + "class_id" + mClassId
					+ "mClass_idmcourse_id" + mCourseId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try{

			// Any failure from here on, such as a network error or a missing key, lands in the
			// catch below, keeping the rows added before the failure.
			JSONObject json = new JSONObject(HttpUtil.apiPOSTResponse(url, postParams));
			System.out.println("getAllCourseseeee"+json);

			JSONObject mDataObj = json.getJSONObject("data");

			JSONArray mArray =  mDataObj.getJSONArray("data");
			System.out.println("mArray getresponse" +mArray);
			mNoteslist.clear();
			for (int i = 0; i < mArray.length(); i++) {

				JSONObject mMobj = mArray.getJSONObject(i);

				HashMap<String, String> Mmap = new HashMap<String, String>();
				String AssignmentChekcs = mMobj.getString("assignment_id");

				// A JSON null field reads back as the text "null", so this tests whether the item
				// links an assignment; items whose assignment_id and note_id are both "null" add
				// no row.
				if (!AssignmentChekcs.equals("null")) {

					Mmap.put("assignment_id", mMobj.getString("assignment_id"));

					JSONObject mAssignment = mMobj.getJSONObject("assignment");
					Mmap.put("type", "Assignment");
					Mmap.put("title", mAssignment.getString("title"));
					Mmap.put("des", mAssignment.getString("assignment"));
					Mmap.put("created_at", mAssignment.getString("created_at"));

					JSONArray mFilterArray = mAssignment.getJSONArray("upload_doc");

					// Each uploaded file becomes its own row sharing the assignment's title,
					// description and date; an assignment with no files adds no row.
					for (int y = 0; y < mFilterArray.length(); y++) {
						JSONObject mobj = mFilterArray.getJSONObject(y); 

						Mmap.put("name_of_file", mobj.getString("file_name"));
						Mmap.put("upload_path", mobj.getString("upload_path"));
						System.out.println("name_of_file res" + mobj.getString("file_name"));

						// A copy is stored because Mmap is reused for every file, so without it
						// all rows of this item would end up holding the last file's name and
						// path.
						mNoteslist.add(new HashMap<String, String>(Mmap));
					}

				} else if (!mMobj.getString("note_id").equals("null")) {

					Mmap.put("id", mMobj.getString("id"));
					// The note's id is stored under the key quiz_id, alongside the feed item's own
					// id.
					Mmap.put("quiz_id", mMobj.getString("note_id"));
					Mmap.put("type", "Note");
					JSONObject mNote = mMobj.getJSONObject("note");
					Mmap.put("title", mNote.getString("title"));
					Mmap.put("des", mNote.getString("notes"));
					Mmap.put("created_at", mNote.getString("created_at"));
					JSONArray mFilterArray = mNote.getJSONArray("upload_doc");
					// When the array is empty this branch only writes empty file fields into Mmap,
					// and no row is added for that note.
					if (mFilterArray.length()>0 && mFilterArray!=null ) {
						for (int y = 0; y < mFilterArray.length(); y++) {
							JSONObject mobj = mFilterArray.getJSONObject(y);
							Mmap.put("name_of_file", mobj.getString("file_name"));
							Mmap.put("upload_path", mobj.getString("upload_path"));
							mNoteslist.add(new HashMap<String, String>(Mmap));

						}
					}else{
						Mmap.put("name_of_file", "");
						Mmap.put("upload_path", "");

					}

				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Returns false on every path, including a full successful parse.
		return false;
	}

	private class Document_Adapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;

		public Document_Adapter(Context con) {
			context = con;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Row count follows the shared list directly, so the list must not change while the
			// adapter is attached.
			return mNoteslist.size();
		}

		@Override
		public Object getItem(int position) {
			return mNoteslist.get(position);
		}

		@Override 
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			viewHold viewholder;
			// A new row view is inflated only when there is no view to reuse; its child views are
			// stored in the tag so reused rows skip the lookups.
			if (convertView == null) {
				viewholder = new viewHold();
				convertView = inflater.inflate(R.layout.document_list_item, null);
				viewholder.mFileName = (TextView)convertView.findViewById(R.id.filenametitle);
				viewholder.mFileSize = (TextView)convertView.findViewById(R.id.filesize);
				viewholder.Mtime = (TextView)convertView.findViewById(R.id.time_txt);
				viewholder.mCatimage = (ImageView)convertView.findViewById(R.id.typeimage); 
				viewholder.uploaddoc = (RelativeLayout)convertView.findViewById(R.id.uploaddoc);
				convertView.setTag(viewholder);
			} else {
				viewholder = (viewHold) convertView.getTag();
			}
			try{
				viewholder.mFileSize.setText(mNoteslist.get(position).get("name_of_file"));
				System.out.println("name_of_file"+mNoteslist.get(position).get("name_of_file"));

				// Matching uses contains anywhere in the name, not the suffix; only names
				// containing "ppt" get the ppt drawable, and every other name gets the pdf
				// drawable.
				if (mNoteslist.get(position).get("name_of_file").contains("png") || mNoteslist.get(position).get("name_of_file").contains("jpg"))
				{
					viewholder.mCatimage.setBackgroundResource(R.drawable.pdf);
				}else if (mNoteslist.get(position).get("name_of_file").contains("pdf"))
				{
					viewholder.mCatimage.setBackgroundResource(R.drawable.pdf);
				}else if (mNoteslist.get(position).get("name_of_file").contains("doc") || mNoteslist.get(position).get("name_of_file").contains("docx"))
				{
					viewholder.mCatimage.setBackgroundResource(R.drawable.pdf);
				}else if (mNoteslist.get(position).get("name_of_file").contains("ppt"))
				{
					viewholder.mCatimage.setBackgroundResource(R.drawable.ppt);
				}else
				{
					viewholder.mCatimage.setBackgroundResource(R.drawable.pdf);
				}

				viewholder.uploaddoc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (Utils.isOnline(getApplicationContext())) {

							// The listener captures this row's position and passes the stored file
							// name, which DownloadFile uses both as the URL path and as the base
							// of the saved file name.
							new DownloadFile(mNoteslist.get(position).get("name_of_file")).execute();
						}   
					}
				});  

				try{

					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
					Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
					//Date and time 
					Date now = new Date();
					// The current time is formatted and then parsed back, which drops the
					// milliseconds; both times are parsed in the default time zone, so created_at
					// is read as device local time.
					String strDate = sdfDate.format(now);

					Date d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(mNoteslist.get(position).get("created_at"));	                    

					long diff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate).getTime() - d1.getTime(); 

					// Example: a diff of 10 days is 864,000,000 ms; in a 30-day month diffmonth is
					// 864,000,000 / 2,592,000,000 = 0, diffweek is 864,000,000 / 604,800,000 = 1,
					// so the text is "1 week ago".
					long diffSeconds = (diff / 1000) % 60; 
					long diffMinutes = (diff / (60 * 1000)) % 60; 
					long diffHours = (diff / (60 * 60 * 1000)) % 24; 
					long diffDays = diff / (24*60*60*1000); 
					long diffweek = diff / (7*24*60*60*1000); 
					long DayinCurrentMonth = localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) ; 
					// A month is the length of the current calendar month, 28 to 31 days, so the
					// same age can read as a month in February but as weeks in a 31-day month.
					long diffmonth = diff / (DayinCurrentMonth*24*60*60*1000); 

					// The largest nonzero unit wins; if every unit is zero or negative, such as a
					// future created_at, no text is set on Mtime.
					if (diffmonth > 0) 
					{
						viewholder.Mtime.setText(String.valueOf(diffmonth)+" months ago"); 

					} 
					else if(diffweek > 0)
					{
						viewholder.Mtime.setText(String.valueOf(diffweek)+" week ago"); 
					}
					else if(diffDays > 0)
					{ 
						viewholder.Mtime.setText(String.valueOf(diffDays)+" day ago");
					} 
					else if(diffHours > 0)
					{
						viewholder.Mtime.setText(String.valueOf(diffHours)+" hour ago"); 
					} 
					else if(diffMinutes > 0)
					{
						viewholder.Mtime.setText(String.valueOf(diffMinutes)+" mins ago");
					}
					else if (diffSeconds > 0) 
					{
						viewholder.Mtime.setText(String.valueOf(diffSeconds)+" sec ago"); 
					}


				}catch (Exception e) {	e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
		/**
		 * Holds the child views found once per inflated row; getView assigns only the file size,
		 * file name, time, image and upload area fields.
		 */
		private class viewHold {
			LinearLayout mBackground;
			TextView mClassName, Mtime, mSubText, mNotesTitle;
			ImageView mCatimage;
			Button mTakeTest;
			private TextView mFileName;
			private TextView mFileSize;
			ListView mUpload;
			RelativeLayout uploaddoc;
		}
	}

	private class DownloadFile extends AsyncTask<String, Void, Void>{

		/**
		 * Filled in doInBackground and shown as a toast in onPostExecute; it stays empty only if
		 * an unchecked exception escapes the catches.
		 */
		private String Message = "";
		private String filePath;
		private AnimationDrawable anim;
		private Dialog mDialog;

		public DownloadFile(String path){
			filePath = path;
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				System.out.println("download file status"+filePath);
				URL url = new URL("https://portal.example/"+filePath);
				HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false);
				urlConnection.connect();
				// The folder Lmsfiles sits under the public Downloads directory; mkdir creates
				// only this last level.
				File newfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Lmsfiles");

				if (!newfile.exists()) {    newfile.mkdir();    } 

				String extension = "";
				String timeStamp = "";
				try 
				{
					System.out.println("filepath of pic"+filePath);
					timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
					// Keeps the text from the last dot on, such as ".pdf"; with no dot,
					// lastIndexOf gives -1, substring(-1) throws, and the extension becomes
					// "unknown".
					extension = filePath.substring(filePath.lastIndexOf(".")
							);
					Log.i("filesplit", ""+extension);

				} catch (Exception ee) {
					extension = "unknown";
				}
				// The saved name is the server path, then the timestamp in yyyyMMdd_HHmmss form,
				// then the extension, so repeated downloads of one file do not overwrite each
				// other.
				File file = new File(newfile, filePath+timeStamp+extension);
				// Canonical paths resolve ".." and similar segments; a name that lands outside
				// Lmsfiles closes the connection and throws, which the IOException catch reports
				// as a failed download.
				if (!file.getCanonicalPath().startsWith(newfile.getCanonicalPath() + File.separator)) {
					urlConnection.disconnect();
					throw new IOException("File name outside download folder: " + filePath);
				}
				FileOutputStream fileOutput = new FileOutputStream(file);
				InputStream inputStream    = urlConnection.getInputStream();
				byte[] buffer = new byte[2048];
				int bufferLength = 0;
				// read returns -1 at end of stream, ending the loop; each pass writes only the
				// bytes actually read, up to 2048.
				while ( (     bufferLength = inputStream.read(buffer))  > 0) {
					fileOutput.write(buffer, 0, bufferLength);
				}

				fileOutput.close();

				// The media scanner is given the new file so it shows in other apps; the callback
				// also broadcasts a scan request for the scanned path.
				MediaScannerConnection.scanFile(Document_Listview.this,
						new String[]{file.getAbsolutePath()},
						null,
						new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)))); 
					}
				});
				// The success text is followed directly by the absolute path, with no space
				// between them.
				Message = "File downloaded successfully"+file.getAbsolutePath();

			} catch (MalformedURLException e) {
				System.out.println("download file status"+e.toString());
				Message = "File download failed";
			} catch (IOException e) {
				System.out.println("download file status"+e.toString());
				Message = "File download failed";
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			mBaseHandler.sendEmptyMessage(0);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {

			// Runs on the UI thread, so the toast can be shown here with the message set in the
			// background.
			mBaseHandler.sendEmptyMessage(1);
			Toast.makeText(Document_Listview.this, Message, Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}       
	}   
}
