/*
 * Shows the tests for the current user in a list that reloads on pull-to-refresh. A task posts the
 * session type and user id to the test endpoint in the background, parses each test into a string
 * map, and on the UI thread swaps the new rows into mTestList and attaches a fresh adapter.
 * Students see a button per row that opens the score screen for attended tests and the test screen
 * otherwise; for other types the button is hidden.
 */
package com.elnevex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class ListOfTest extends Fragment {

	private ListView TestList;
	/**
	 * Backing list read directly by the adapter; it is changed only in the task's onPreExecute and
	 * onPostExecute, which run on the UI thread.
	 */
	ArrayList<HashMap<String, String>> mTestList = new ArrayList<HashMap<String, String>>();
	private ProgressDialogHandler mBaseHandler;

	private Context thiscontext;

	private Button mSubmitTest;

	private TextView textViewTime;

	SwipeRefreshLayout pullToRefresh;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)

	{
		View rootView = inflater.inflate(R.layout.listoftest, container, false);
		TestList = (ListView) rootView.findViewById(R.id.testlist);
		// The context comes from the container, so this fragment expects a non-null parent view.
		thiscontext = container.getContext();
		mBaseHandler = new ProgressDialogHandler(  thiscontext);
		pullToRefresh = (SwipeRefreshLayout) rootView
				.findViewById(R.id.pullToRefresh);
		// Every refresh starts a new task; the spinner is cleared in onPostExecute.
		pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new mGetTestList().execute();
			}
		});
		
		// The first load happens only when online; offline, the list stays empty until the user
		// pulls to refresh.
		if (Utils.isOnline(thiscontext)) {
			new mGetTestList().execute();
		}
		return rootView;
	}

	/**
	 * Each test object must have test_name, class_master.class_name, class_id, course.course_name,
	 * course_id and id; a missing one throws and ends parsing, keeping the rows added before it.
	 * created_at is optional and becomes " - " when absent. A failed request or unparseable
	 * response leaves rows empty, and the method returns false on every path.
	 */
	private boolean GetList(ArrayList<HashMap<String, String>> rows) {
		String url = "https://campus.school-portal.example/api/"
				+ "get_test";
		JSONArray json = null;
		List<NameValuePair> postParams = null;
		try {
			postParams = new ArrayList<NameValuePair>();

			// Sends the stored type as admin_type and user_type_primary_id as id.
			postParams.add(new BasicNameValuePair("admin_type", PrefUtil
					.getSession("type", thiscontext)));
			postParams.add(new BasicNameValuePair("id", PrefUtil.getSession(
					"user_type_primary_id", thiscontext)));

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String ResponseFromServer = HttpUtil.apiPOSTResponse(url,
					postParams);
			json = new JSONArray(ResponseFromServer);
			System.out.println("List of Reslt" + json);
			for (int i = 0; i < json.length(); i++) {

				JSONObject mObj = json.getJSONObject(i);
				HashMap<String, String> mMap = new HashMap<String, String>();
				mMap.put("title", mObj.getString("test_name"));

				if (mObj.has("created_at")) {
					mMap.put("created_at", mObj.getString("created_at"));
				} else {
					mMap.put("created_at", " - ");
				}				
				mMap.put("classname", mObj.getJSONObject("class_master")
						.getString("class_name"));
				
				mMap.put("classid", mObj.getString("class_id"));
				mMap.put("course", mObj.getJSONObject("course")
						.getString("course_name"));
				mMap.put("courseid", mObj.getString("course_id"));
				
				mMap.put("testid", mObj.getString("id"));

				// The attended flag is only recorded for Students, the only type for which the
				// button is shown.
				if (PrefUtil.getSession("type", thiscontext)
						.equals("Student")) {

					// A test counts as attended when "attended" holds an object
					if (mObj.has("attended")) {
						try {
							// When "attended" is present but not an object, getJSONObject throws
							// and the flag becomes "false". When the key is absent, no flag is
							// stored, and getView's equalsIgnoreCase on the resulting null gives
							// false, so the test counts as not attended.
							if (mObj.getJSONObject("attended") != null) {
								mMap.put("attended", "true");
							}
						} catch (Exception e) {
							mMap.put("attended", "false");
						}
					}
				}

				
				rows.add(mMap);

			}

		} catch (Exception e) {

			System.out.println("Exception in adapter" + e.toString());
		}

		return false;

	}

	/**
	 * Reads mTestList at bind time rather than holding a copy, so a new adapter is set after each
	 * reload.
	 */
	private class Comments_adapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;

		public Comments_adapter(Context con) {
			this.context = con;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mTestList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTestList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class viewHold {
			TextView mTestTitle;
			TextView mcreateddate;
			TextView coursename;
			TextView classname;
			Button starttest ;
			TextView sno;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			viewHold viewholder = null;

			// Recycled rows reuse the views cached in the tag, avoiding findViewById on every
			// bind.
			if (convertView == null) {
				viewholder = new viewHold();

				convertView = inflater.inflate(R.layout.testlistadapter, null);
				viewholder.mTestTitle = (TextView) convertView
						.findViewById(R.id.titleoftest);
				viewholder.mcreateddate = (TextView) convertView
						.findViewById(R.id.createddate);
				viewholder.coursename = (TextView) convertView
						.findViewById(R.id.coursename);
				viewholder.classname = (TextView) convertView
						.findViewById(R.id.classname);
				viewholder.starttest = (Button) convertView
						.findViewById(R.id.starttest);
				convertView.setTag(viewholder);
			} else {
				viewholder = (viewHold) convertView.getTag();
			}
			try {
				viewholder.mTestTitle.setText(mTestList.get(position).get(
						"title"));
				
				viewholder.mcreateddate.setText("Created Date :"+mTestList.get(position).get(
						"created_at"));
				viewholder.coursename.setText("Class Nmae :"+ mTestList.get(position).get(
						"classname"));
				viewholder.classname.setText("course Name :"+mTestList.get(position).get(
						"course"));
				// Example: a Student row with attended "true" shows "View Score"; with no flag it
				// shows "Start Test".
				if (PrefUtil.getSession("type", thiscontext)
						.equals("Student")) {
					viewholder.starttest.setVisibility(View.VISIBLE);
				if ("true".equalsIgnoreCase(mTestList.get(position)
						.get("attended"))) {
					viewholder.starttest.setText("View Score");}else
					{
						viewholder.starttest.setText("Start Test");
					}
				}else
				{
					viewholder.starttest.setVisibility(View.GONE);
				}
					
				// The listener is replaced on every bind because it captures this row's position;
				// clicks only act for Students.
				viewholder.starttest
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (PrefUtil.getSession("type", thiscontext)
										.equals("Student")) {

									// Both branches pass the same class, course and test ids plus
									// the user's id as studentid; only the target screen differs:
									// TestReult for attended tests, TestFragment otherwise.
									if ("true".equalsIgnoreCase(mTestList.get(position)
											.get("attended"))) {

										Intent i = new Intent(thiscontext,
												TestReult.class);
										i.putExtra(
												"classid",
												mTestList
														.get(position)
														.get("classid"));
										i.putExtra(
												"courseid",
												mTestList
														.get(position)
														.get("courseid"));
										i.putExtra(
												"testid",
												mTestList
														.get(position)
														.get("testid"));
										i.putExtra(
												"studentid",
												PrefUtil
														.getSession(
																"user_type_primary_id",
																getActivity()));
										startActivity(i);

									} else {
										Intent i = new Intent(thiscontext,
												TestFragment.class);
										i.putExtra(
												"classid",
												mTestList
														.get(position)
														.get("classid"));
										i.putExtra(
												"courseid",
												mTestList
														.get(position)
														.get("courseid"));
										i.putExtra(
												"testid",
												mTestList
														.get(position)
														.get("testid"));
										i.putExtra(
												"studentid",
												PrefUtil
														.getSession(
																"user_type_primary_id",
																getActivity()));
										startActivity(i);
									}
								}
							}
						});

			} catch (Exception e) {
				System.out.println("Exception in adapter2" + e.toString());
				e.printStackTrace();
			}

			return convertView;

		}
	}

	private class mGetTestList extends AsyncTask<Void, Void, Boolean> {
		// this load's rows, filled in the background and put in mTestList on the UI thread
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Message 0 goes to the handler before loading and message 1 after, bracketing the
			// request.
			mBaseHandler.sendEmptyMessage(0);
			// Clearing the list and detaching the adapter stops old rows from showing while the
			// new load runs.
			mTestList.clear();
			TestList.setAdapter(null);

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return GetList(rows);
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mBaseHandler.sendEmptyMessage(1);

			mTestList.clear();
			// The list is replaced only on the UI thread, so the adapter never reads it while the
			// background work is still adding rows.
			mTestList.addAll(rows);
			if (mTestList != null) {
				// Clears the spinner when the load came from a pull; loads started in onCreateView
				// leave it untouched.
				if (pullToRefresh.isRefreshing()) {
					pullToRefresh.setRefreshing(false);
				}
				TestList.setAdapter(new Comments_adapter(thiscontext));
			}
		}
	}
}
