/*
 * The home screen after login. The session type decides which buttons show. Buttons either start
 * other activities or, through showFragment, swap a fragment into the container and hide the home
 * layout. A back-stack listener shows the home layout again when the stack empties. mGetFeed loads
 * the feed: it clears mFeedlist, fills it in getFeed on a background thread, then attaches a
 * Feed_Adapter that reads the same list. Tapping a row opens CommentList. A student's Answer
 * button on an assignment opens Assignment_Chapters.
 */
package com.elnevex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calsavia.utils.HttpUtil;
import com.calsavia.utils.PrefUtil;
import com.handler.ProgressDialogHandler;
import com.vishwaniketan.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Teachers_Home extends FragmentActivity implements View.OnClickListener {
	private ProgressDialogHandler mBaseHandler;
	private LinearLayout mHomeLay;
	private ListView mFeedList;
	/**
	 * True only when the session type is exactly "Student". It switches the attendance and
	 * analysis buttons and the per-row Answer button.
	 */
	private boolean mStudent;
	/**
	 * Each entry holds id, type ("Assignment" or "Note"), module_id and title, plus the assignment
	 * text for assignments.
	 */
	ArrayList<HashMap<String, String>> mFeedlist = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teachers_home);
		mBaseHandler = new ProgressDialogHandler(Teachers_Home.this);
		mStudent = PrefUtil.getSession("type", getApplicationContext()).equals("Student");
		mHomeLay = (LinearLayout) findViewById(R.id.home_lay);
		mFeedList = (ListView) findViewById(R.id.feed_list);
		// All seven buttons share this activity as listener, and onClick dispatches on the view
		// id.
		int[] buttons = {R.id.classroom, R.id.attendance, R.id.posts, R.id.documents, R.id.analysis, R.id.advance_analysis, R.id.logout};
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		// Students see analysis and not attendance. Every other type sees the reverse.
		findViewById(R.id.attendance).setVisibility(mStudent ? View.GONE : View.VISIBLE);
		findViewById(R.id.analysis).setVisibility(mStudent ? View.VISIBLE : View.GONE);

		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// The home layout comes back when the last fragment added by showFragment is
				// popped.
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					mHomeLay.setVisibility(View.VISIBLE);
				}
			}
		});

		mFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(Teachers_Home.this, CommentList.class);
				// Positions index mFeedlist directly, since the adapter shows one row per entry in
				// order.
				i.putExtra("feed_id", mFeedlist.get(position).get("id"));
				i.putExtra("module_id", mFeedlist.get(position).get("module_id"));
				startActivity(i);
			}
		});
		new mGetFeed().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classroom:
			startActivity(new Intent(Teachers_Home.this, Homepage.class));
			break;
		case R.id.attendance:
			startActivity(new Intent(Teachers_Home.this, Attendance.class));
			break;
		case R.id.posts:
			startActivity(new Intent(Teachers_Home.this, CreateNewPost.class));
			break;
		case R.id.documents:
			startActivity(new Intent(Teachers_Home.this, Document_Listview.class));
			break;
		case R.id.analysis:
			showFragment(new Analysis());
			break;
		case R.id.advance_analysis:
			showFragment(new Advance_analysis());
			break;
		case R.id.logout:
			PrefUtil.clearSession(getApplicationContext());
			// The session is cleared first, and the flags empty the task, so back from Login
			// cannot reach this screen.
			startActivity(new Intent(Teachers_Home.this, Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			finish();
			break;
		}
	}

	private void showFragment(Fragment fragment) {
		mHomeLay.setVisibility(View.GONE);
		// addToBackStack lets back pop the fragment, which triggers the listener that restores the
		// home layout.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
	}

	private boolean getFeed() {
		// Type and user_type_primary_id come from the login session. Type "Student" with id "11"
		// gives ".../getFeed/Student/11?page=1". Only page 1 is requested.
		String url = "https://portal.example/api/getFeed/" + PrefUtil.getSession("type", getApplicationContext()) + "/"
				+ PrefUtil.getSession("user_type_primary_id", getApplicationContext()) + "?page=1";
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		// The module, class and course filters are all sent empty.
		postParams.add(new BasicNameValuePair("module", ""));
		postParams.add(new BasicNameValuePair("class_id", ""));
		postParams.add(new BasicNameValuePair("course_id", ""));
		try {
			JSONObject json = new JSONObject(HttpUtil.apiPOSTResponse(url, postParams));
			// Feed items sit in the "data" array inside the top-level "data" object.
			JSONArray mArray = json.getJSONObject("data").getJSONArray("data");
			for (int i = 0; i < mArray.length(); i++) {
				JSONObject mMobj = mArray.getJSONObject(i);
				HashMap<String, String> Mmap = new HashMap<String, String>();
				Mmap.put("id", mMobj.getString("id"));
				// An entry whose assignment_id reads as the text "null" is taken as a note and
				// keyed by note_id.
				if (!mMobj.getString("assignment_id").equals("null")) {
					JSONObject mAssignment = mMobj.getJSONObject("assignment");
					Mmap.put("type", "Assignment");
					Mmap.put("module_id", mMobj.getString("assignment_id"));
					Mmap.put("title", mAssignment.getString("title"));
					Mmap.put("assignment", mAssignment.getString("assignment"));
				} else {
					Mmap.put("type", "Note");
					Mmap.put("module_id", mMobj.getString("note_id"));
					Mmap.put("title", mMobj.getJSONObject("note").getString("title"));
				}
				mFeedlist.add(Mmap);
			}
		} catch (Exception e) {
			// Items parsed before an error stay in the list, and true is still returned, so
			// onPostExecute shows them.
			e.printStackTrace();
		}
		return true;
	}

	private class mGetFeed extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);
			// Clearing on the UI thread before the background fill keeps a reload from duplicating
			// entries.
			mFeedlist.clear();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return getFeed();
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mBaseHandler.sendEmptyMessage(1);
			// The adapter is created only after the list is complete, so it never reads while
			// getFeed is adding.
			mFeedList.setAdapter(new Feed_Adapter(getApplicationContext()));
		}
	}

	private class Feed_Adapter extends BaseAdapter {
		LayoutInflater inflater;

		public Feed_Adapter(Context con) {
			inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mFeedlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mFeedlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused. Every field is set again below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.feed_item, null);
			}
			final HashMap<String, String> item = mFeedlist.get(position);
			((TextView) convertView.findViewById(R.id.feed_title)).setText(item.get("title"));
			((TextView) convertView.findViewById(R.id.feed_type)).setText(item.get("type"));
			Button answer = (Button) convertView.findViewById(R.id.answer);
			// The listener is rebound on every call, so a recycled row acts on its current item.
			answer.setVisibility(mStudent && item.get("type").equals("Assignment") ? View.VISIBLE : View.GONE);
			answer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Teachers_Home.this, Assignment_Chapters.class);
					i.putExtra("assignment", item.get("assignment"));
					i.putExtra("title", item.get("title"));
					i.putExtra("asgId", item.get("module_id"));
					startActivity(i);
				}
			});
			return convertView;
		}
	}
}
