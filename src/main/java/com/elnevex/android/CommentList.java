/*
 * Shows the comments of one feed item and lets the user post a new one, with the item picked by
 * the intent extras "feed_id" and "module_id". onCreate wires the buttons and, when online, starts
 * a Comments_listing task, which fetches rows by HTTP POST in the background, then on the UI
 * thread copies them into the static Mcomments_listing and attaches a new List_Comments adapter
 * that reads that list directly. Post sends the typed text and, whether it succeeded or not,
 * starts a fresh load. Both tasks send message 0 to mBaseHandler before their work and 1 after it.
 */
package com.elnevex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calsavia.utils.HttpUtil;
import com.calsavia.utils.PrefUtil;
import com.calsavia.utils.Utils;
import com.handler.ProgressDialogHandler;
import com.vishwaniketan.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentList extends Activity {
	/**
	 * Static, so one list serves every instance of this activity; the tasks change it only in
	 * onPreExecute and onPostExecute on the UI thread, and the adapter reads it by position
	 * instead of keeping a copy.
	 */
	public static ArrayList<HashMap<String, String>> Mcomments_listing = new ArrayList<HashMap<String,String>>();
	private ListView comments_list;
	public List_Comments Madapter;
	private LinearLayout MClose;
	private String itemId;
	private ProgressDialogHandler mBaseHandler ;
	TextView noresult;
	LinearLayout done_lay,backlay;
	EditText editcomments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_list);
		comments_list = (ListView) findViewById(R.id.comments_list);
		MClose = (LinearLayout) findViewById(R.id.close_lay);
		mBaseHandler=new ProgressDialogHandler(CommentList.this);
		noresult=(TextView)findViewById(R.id.noresult);
		done_lay=(LinearLayout)findViewById(R.id.done_lay);
		
		backlay=(LinearLayout)findViewById(R.id.backlay);
		backlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		editcomments=(EditText)findViewById(R.id.editcomments);
		done_lay.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// The network check comes first, so an empty field with no connection gets the
				// network message, not the empty-comment one.
				if (Utils.isOnline(CommentList.this)) {
					if(editcomments.getText().toString().length()>0)
					{
						new Post().execute();
					}
					else
					{
						Utils.displayToast(getApplicationContext(), "Emter your comments");
					}
				} else {
					Utils.displayToast(getApplicationContext(), "Please check for network connection");
				}
			}
		});
		
		MClose.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View view) {
				finish();
			}
		});
		// Nothing retries a load skipped here; the list is next fetched only after a post
		// completes.
		if (Utils.isOnline(CommentList.this)) {
			new Comments_listing().execute();
		} else {
			Utils.displayToast(getApplicationContext(), "Please check for network connection");
		}
	}

	// Loads the comments of the feed item into rows
	private boolean Comments_listing(ArrayList<HashMap<String, String>> rows) {
		String url = "https://school-portal.example/api/get_comment";
		System.out.println("url res" + url);
		List<NameValuePair> postParams = null;
		try {
			System.out.println("feed_id"+getIntent().getStringExtra("feed_id")+"module id"+getIntent().getStringExtra("module_id"));
			postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("feed_id", getIntent().getStringExtra("feed_id")));
			postParams.add(new BasicNameValuePair("module_id", getIntent().getStringExtra("module_id")));
			postParams.add(new BasicNameValuePair("type",PrefUtil.getSession("type",getApplicationContext())));
			
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure in the request or parsing is caught and the method still returns true,
		// keeping the rows added before the failure: if the third entry lacks "comment", rows
		// holds the first two and those are shown.
		try {
			JSONObject mObj = new JSONObject(HttpUtil.apiPOSTResponse(url,postParams));
			System.out.println("url res" + mObj);
		
			JSONArray mDataArray =mObj.getJSONArray("data");
			for(int i=0;i<mDataArray.length();i++){
				HashMap<String, String> mMap = new HashMap<String, String>();
				JSONObject mCatObj =mDataArray.getJSONObject(i);			    		
				mMap.put("comment", mCatObj.getString("comment"));
				// Each entry must have a "user" object with a "name"; a missing one throws and
				// ends the loop at that entry.
				mMap.put("userName",mCatObj.getJSONObject("user").getString("name"));
				
				// Entries append to this load's own list; onPostExecute puts them in the shared
				// list on the UI thread.
				rows.add(mMap);

				
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;

	}
	// Sends the typed comment for the feed item
	private boolean post()
	
	{		
		
		// Uses the same endpoint as the load, adding the comment text and the session "id" to the
		// three fields the load sends.
		String url = "https://school-portal.example/api/get_comment";
		System.out.println("url res" + url);
		List<NameValuePair> postParams = null;
		try {
			postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("feed_id", getIntent().getStringExtra("feed_id")));
			postParams.add(new BasicNameValuePair("module_id", getIntent().getStringExtra("module_id")));
			postParams.add(new BasicNameValuePair("type",PrefUtil.getSession("type",getApplicationContext())));
			postParams.add(new BasicNameValuePair("comment",editcomments.getText().toString()));
			postParams.add(new BasicNameValuePair("id",PrefUtil.getSession("id",getApplicationContext())));
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The reply is only parsed and logged; a failed request or a reply that is not JSON
			// returns false, and the list is reloaded anyway in onPostExecute.
			JSONObject mDataArray = new JSONObject(HttpUtil.apiPOSTResponse(url,postParams));

			System.out.println("Response after post"+mDataArray);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	
		
	}
	
	
	private class Post extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);
			// Clearing here, on the UI thread, empties the list before the background work starts,
			// so the old comments are not shown twice after the reload; the old adapter is taken
			// off so the ListView never lays out the emptied list.
			Mcomments_listing.clear();
			comments_list.setAdapter(null);
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// The blocking network call runs here, off the UI thread.
			return post();
		}
		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			mBaseHandler.sendEmptyMessage(1);
			super.onPostExecute(result);
			// The field is cleared only after the post completes, because post() reads its text on
			// the background thread; a failed post keeps the text, so it can be sent again.
			if (result) {
				editcomments.setText("");
			} else {
				Utils.displayToast(getApplicationContext(), "Unable to Post Comment..Try again later");
			}
			// A new task instance is needed because an AsyncTask can execute only once; it clears
			// the list again before fetching.
			new Comments_listing().execute();
			
		}

	}

	/**
	 * Each run fetches the whole list once; onCreate and Post each create a new instance rather
	 * than reusing one.
	 */
	private class Comments_listing extends AsyncTask<Void, Void, Boolean>{
		// this load's rows, filled in the background and put in the shared list on the UI thread
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);
			// Cleared on the UI thread before the fetch; the background work fills rows instead,
			// so the shared list is never changed off the UI thread.
			Mcomments_listing.clear();
			comments_list.setAdapter(null);
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			return Comments_listing(rows);
		}
		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			mBaseHandler.sendEmptyMessage(1);
			super.onPostExecute(result);
			// Cleared again because two loads can overlap, as when a post finishes while the first
			// load is running; each finisher replaces the list, so the later one wins instead of
			// the lists being joined.
			Mcomments_listing.clear();
			Mcomments_listing.addAll(rows);
			// An empty result, which includes a failed request since Comments_listing always
			// returns true, hides the list and shows noresult.
			if (Mcomments_listing.size() > 0) {
				comments_list.setVisibility(View.VISIBLE);
				noresult.setVisibility(View.GONE);
				// A new adapter is attached on every load; the earlier one was detached in
				// onPreExecute.
				comments_list.setAdapter(new List_Comments(getApplicationContext()));
			} else {
				comments_list.setVisibility(View.GONE);
				noresult.setVisibility(View.VISIBLE);
			}
		}
	}

	public class List_Comments extends BaseAdapter {
		/**
		 * Holds the holder for the current getView call only; it is reassigned on every call, so
		 * its value means nothing between calls.
		 */
		viewHold viewholder = null;
		private Context context;

		public List_Comments(Context context) {
			this.context = context;

		}

		@Override
		public int getCount() {	
			
			return Mcomments_listing.size();
		}

		@Override
		public Object getItem(int position) {
		
			return Mcomments_listing.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change when a reload reorders or drops entries.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		

			// A new row view is inflated and its holder stored as the tag; a recycled view gets
			// its holder back from the tag, so each row view runs findViewById only once.
			if (convertView == null) {
				viewholder = new viewHold();		
				convertView = inflater.inflate(R.layout.comments_adapter, null);				
				viewholder.timeago = (TextView)convertView.findViewById(R.id.time_txt);
				viewholder.username = (TextView)convertView.findViewById(R.id.username);
				viewholder.description= (TextView)convertView.findViewById(R.id.description);				
				viewholder.userimg =  (ImageView)convertView.findViewById(R.id.user_img);
				viewholder.mOutlet = (TextView)convertView.findViewById(R.id.outlet);
				convertView.setTag(viewholder);
			} else{
				viewholder = (viewHold) convertView.getTag();
			}
			// Only the name and comment text are set; time_txt, user_img and outlet keep what the
			// layout gives them. An exception is only logged and the view is returned as it
			// stands.
			try {
				
			
			viewholder.username.setText(Mcomments_listing.get(position).get("userName"));
			viewholder.description.setText(Mcomments_listing.get(position).get("comment"));
			}catch (Exception e) {
				System.out.println("Exception list"+e.toString());
			}

			return convertView;
		}
		
		 /**
		  * Caches the child views of one inflated row; timeago, userimg and mOutlet are looked up
		  * in getView but not filled there.
		  */
		 class viewHold {
			public  TextView timeago, username, description;
			private ImageView userimg,likeunlike,writecomment,shop_image;
			public TextView mOutlet;
		}

	}

}
