/*
 * Fragment that shows test rows, an advanced-analysis bar graph or class assignments, all fetched
 * from the school API using the user type and id stored in the session. On first creation it runs
 * three background loads in a chain: the test list fills the test spinner, then the course list
 * fills the subject spinner and takes its first entry, and then the analysis rows load. The three
 * tab layouts and the checkbox set mAssignedClick and mChecked, which decide which endpoint the
 * next load calls and whether its rows go to the list or to the graph. Each load fills its own row
 * list off the UI thread and swaps it into the shared mTestList in onPostExecute. The list adapter
 * reads mTestList directly and opens a follow-up screen when a row is clicked.
 */
package com.elnevex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calsavia.utils.HttpUtil;
import com.calsavia.utils.PrefUtil;
import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;
import com.handler.ProgressDialogHandler;
import com.vishwaniketan.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The listeners, the AsyncTask inner classes and the adapter all share the fields below; only the
 * task row lists and the spinner source lists are written in doInBackground.
 */
public class AssignMentUpdateStudent extends Fragment {

	private ListView TestList;

	RelativeLayout bottomlayout;
	BarGraph g;

	LinearLayout classwise, testwise;
	private ListView mAnalysisLsit;
	LinearLayout assignmentwise, graphlayout;
	private TextView title;
	private Context thiscontext;
	CheckBox advanceanalysis;
	private ProgressDialogHandler mBaseHandler;
	/**
	 * Rows currently on screen. Each map has test_name and total; plain analysis rows also carry
	 * student_id, course_id, class_id and id. It is cleared when a load starts and replaced when
	 * the load finishes, and the adapter and graph read it.
	 */
	ArrayList<HashMap<String, String>> mTestList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> mGRAPH = new ArrayList<HashMap<String, String>>();
	/**
	 * mClasses, mCourse_id and mclass_id are filled together for each course entry, and one
	 * subject spinner position indexes all three.
	 */
	ArrayList<String> mClasses = new ArrayList<String>();
	ArrayList<String> mteacher_id = new ArrayList<String>();
	ArrayList<String> mCourse_id = new ArrayList<String>();
	ArrayList<String> mclass_id = new ArrayList<String>();
	/**
	 * mTest and mTestId are filled together for each test, and one test spinner position indexes
	 * both.
	 */
	ArrayList<String> mTest = new ArrayList<String>();
	ArrayList<String> mTestId = new ArrayList<String>();
	private Spinner selectsubject, selecttest;
	private Button mSubmitTest;
	private TextView textViewTime;
	/**
	 * Current class, course and test sent in requests; they stay empty until the startup loads
	 * pick their first entries.
	 */
	private String mClass_id = "", mcourse_id = "", mTest_id = "";
	/**
	 * Replaced by the loaded course names in mGetClassDetails1 before the subject adapter is built
	 * from it.
	 */
	private String state[] = new String[] { "Teacher", "Student" };
	ArrayAdapter<String> adapter_state;
	/**
	 * Replaced by the loaded test names in mGetTestList before the test adapter is built from it.
	 */
	private String state1[] = new String[] { "Teacher", "Student" };
	ArrayAdapter<String> adapter_state1;
	/**
	 * Mirrors the checkbox; when true, mGetAnalysis calls GetadvanceAnalysis and draws bars
	 * instead of filling the list.
	 */
	private boolean mChecked = false;
	/**
	 * 1 while the assignment tab is active and 0 for the class and test tabs; spinner callbacks,
	 * startup and row clicks all branch on it.
	 */
	private int mAssignedClick = 0;
	/**
	 * Lets the test spinner ignore its first selection callback.
	 */
	private boolean mFirstSelectionDone = false;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.assignmentupdate, container, false);
		TestList = (ListView) rootView.findViewById(R.id.testlist);

		bottomlayout = (RelativeLayout) rootView.findViewById(R.id.bottomlayout);
		// Context used for session reads, adapters, the progress handler and intents, taken from
		// the container passed in.
		thiscontext = container.getContext();

		selectsubject = (Spinner) rootView.findViewById(R.id.selecttype);
		selecttest = (Spinner) rootView.findViewById(R.id.selecttest);

		mAnalysisLsit = (ListView) rootView.findViewById(R.id.list);
		title = (TextView) rootView.findViewById(R.id.title);
		classwise = (LinearLayout) rootView.findViewById(R.id.classwise);
		testwise = (LinearLayout) rootView.findViewById(R.id.testwise);
		assignmentwise = (LinearLayout) rootView.findViewById(R.id.assignmentwise);
		// Assignment tab: the test spinner and checkbox are hidden because GetAssignMent sends
		// only class and course, and the assignments for the current course are loaded.
		assignmentwise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAssignedClick = 1;
				// The active tab gets the darker shade and the other two get the lighter one.
				classwise.setBackgroundColor(Color.parseColor("#1BB68A"));
				testwise.setBackgroundColor(Color.parseColor("#1BB68A"));
				assignmentwise.setBackgroundColor(Color.parseColor("#18614C"));
				advanceanalysis.setVisibility(View.GONE);
				selecttest.setVisibility(View.GONE);
				new mGetAssignMent().execute();
			}
		});
		// Class tab: shows only the list, hides the graph, and reloads analysis for the current
		// class, course and test.
		classwise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAssignedClick = 0;
				classwise.setBackgroundColor(Color.parseColor("#18614C"));
				testwise.setBackgroundColor(Color.parseColor("#1BB68A"));
				assignmentwise.setBackgroundColor(Color.parseColor("#1BB68A"));
				selecttest.setVisibility(View.GONE);
				advanceanalysis.setVisibility(View.GONE);
				mAnalysisLsit.setVisibility(View.VISIBLE);
				graphlayout.setVisibility(View.GONE);
				new mGetAnalysis().execute();
			}
		});

		// Test tab: shows the test spinner and checkbox, restores the list or the graph from
		// mChecked, and then reloads.
		testwise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAssignedClick = 0;
				testwise.setBackgroundColor(Color.parseColor("#18614C"));
				classwise.setBackgroundColor(Color.parseColor("#1BB68A"));
				assignmentwise.setBackgroundColor(Color.parseColor("#1BB68A"));
				selecttest.setVisibility(View.VISIBLE);
				advanceanalysis.setVisibility(View.VISIBLE);
				graphlayout.setVisibility(mChecked ? View.VISIBLE : View.GONE);
				mAnalysisLsit.setVisibility(mChecked ? View.GONE : View.VISIBLE);
				new mGetAnalysis().execute();
			}
		});

		// These lookups come after the listeners above are set; those listeners touch
		// advanceanalysis and graphlayout only when clicked, and by then the fields are assigned.
		g = (BarGraph) rootView.findViewById(R.id.graph);
		advanceanalysis = (CheckBox) rootView.findViewById(R.id.advanceanalysis);
		graphlayout = (LinearLayout) rootView.findViewById(R.id.graphlayout);
		graphlayout.setVisibility(View.GONE);
		mAnalysisLsit.setVisibility(View.VISIBLE);
		// Every change swaps list and graph and reloads, because the checked state selects a
		// different endpoint and display.
		advanceanalysis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isChecked()) {
					mChecked = true;
					mAnalysisLsit.setVisibility(View.GONE);
					graphlayout.setVisibility(View.VISIBLE);
				} else {
					mChecked = false;
					graphlayout.setVisibility(View.GONE);
					mAnalysisLsit.setVisibility(View.VISIBLE);
				}
				new mGetAnalysis().execute();
			}
		});

		selectsubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				((TextView) arg0.getChildAt(0)).setTextColor(Color.BLACK);
				// Position arg2 indexes the course lists, so the adapter must keep mClasses'
				// order.
				mClass_id = mclass_id.get(arg2);
				mcourse_id = mCourse_id.get(arg2);
				// Reloads whatever the active tab shows: assignments for tab 1, analysis
				// otherwise.
				if (mAssignedClick == 1) {
					new mGetAssignMent().execute();
				} else {
					new mGetAnalysis().execute();
				}
				selectsubject.setSelection(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		selecttest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// a selection restored with the view comes while the hidden spinner is first measured, before its item view exists
				if (arg0.getChildAt(0) != null)
					((TextView) arg0.getChildAt(0)).setTextColor(Color.BLACK);
				// An index missing from mTestId, for example when no tests were loaded, leaves
				// mTest_id empty instead of throwing.
				try {
					mTest_id = mTestId.get(arg2);
				} catch (Exception e) {
					mTest_id = "";
				}
				// The first selection comes from filling the spinner and does not reload the analysis
				if (mFirstSelectionDone) {
					if (mAssignedClick == 0) {
						new mGetAnalysis().execute();
					}
				} else {
					mFirstSelectionDone = true;
				}

				// On the assignment tab every test selection reloads assignments, including the
				// first one, even though the test id is not part of that request.
				if (mAssignedClick == 1) {
					new mGetAssignMent().execute();
				}
				selecttest.setSelection(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Created before any load starts, since each task sends messages to it in onPreExecute and
		// onPostExecute.
		mBaseHandler = new ProgressDialogHandler(thiscontext);
		// On a new fragment mAssignedClick is 0, so the test list loads first and starts the chain
		// of test list, then courses, then analysis.
		if (mAssignedClick == 0) {
			new mGetTestList().execute();
		} else {
			new mGetAssignMent().execute();
		}
		return rootView;
	}

	/**
	 * Runs on the background thread. It posts the session type and id and appends each test's name
	 * and id to mTest and mTestId in response order. A failed request or a bad entry stops the
	 * loop and keeps the entries read so far. It always returns false.
	 */
	private boolean GetList() {

		String url = "https://school.example/api/get_test";
		List<NameValuePair> postParams = null;
		try {
			postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("admin_type", PrefUtil.getSession("type", thiscontext)));
			postParams.add(new BasicNameValuePair("id", PrefUtil.getSession("user_type_primary_id", thiscontext)));

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String results = HttpUtil.apiPOSTResponse(url, postParams);
			JSONArray json = new JSONArray(results);
			System.out.println("getTestList From" + json);
			for (int i = 0; i < json.length(); i++) {
				JSONObject mObj = json.getJSONObject(i);

				mTest.add(mObj.getString("test_name"));
				mTestId.add(mObj.getString("id"));
			}
		} catch (Exception e) {
			System.out.println("Exception in adapter" + e.toString());
		}
		return false;

	}

	private boolean getAllCourses() {

		// The session type and id are sent as path segments of a GET request rather than as form
		// fields.
		String url = "https://school.example/api/getAllCourses/" + PrefUtil.getSession("type", thiscontext) + "/" + PrefUtil.getSession("user_type_primary_id", thiscontext);

		try {

			String results = HttpUtil.apiGETResponse(url);
			JSONArray mArray = new JSONArray(results);
			System.out.println("getAllCourses" + mArray);
			// Each entry appends its course name, course id and class id to the three course
			// lists; any exception is swallowed, so the lists can end up empty.
			for (int i = 0; i < mArray.length(); i++) {
				JSONObject mMobj = mArray.getJSONObject(i);
				mClasses.add(mMobj.getString("course"));
				mCourse_id.add(mMobj.getString("course_id"));
				mclass_id.add(mMobj.getString("class_id"));
			}

		} catch (Exception ex) {
		}

		return false;
	}

	/**
	 * Background call for the graph. It posts type, class, test and session id and reads the array
	 * at data.data, putting value under total and label under test_name so the graph code handles
	 * these rows like plain ones. For example, value 7 with label T1 gives total "7" and test_name
	 * "T1".
	 */
	private boolean GetadvanceAnalysis(ArrayList<HashMap<String, String>> rows) {

		String url = "https://school.example/api/advance_analysis";
		List<NameValuePair> postParams = null;
		try {
			postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("type", PrefUtil.getSession("type", thiscontext)));
			postParams.add(new BasicNameValuePair("class_id", mClass_id));
			postParams.add(new BasicNameValuePair("test_id", mTest_id));
			postParams.add(new BasicNameValuePair("id", PrefUtil.getSession("user_type_primary_id", thiscontext)));
			System.out.println("Test id " + mTest_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String results = HttpUtil.apiPOSTResponse(url, postParams);

			JSONArray json = new JSONObject(results).getJSONObject("data").getJSONArray("data");
			for (int i = 0; i < json.length(); i++) {
				JSONObject mObj = json.getJSONObject(i);

				HashMap<String, String> mMap = new HashMap<String, String>();
				mMap.put("total", mObj.getString("value"));
				mMap.put("test_name", mObj.getString("label"));

				rows.add(mMap);

			}
		} catch (Exception e) {
			System.out.println("asasas" + e.toString());
		}
		return false;

	}

	/**
	 * Background call for the list. It posts admin type, class, course, test and session id and
	 * expects a top-level array. Each entry becomes a row with its ids, its score as total and the
	 * nested quiz.test_name as title; for example, score 85 with quiz test_name Unit 1 gives total
	 * "85" and test_name "Unit 1".
	 */
	private boolean GetAnalysis(ArrayList<HashMap<String, String>> rows) {

		String url = "https://school.example/api/get_test_details";
		List<NameValuePair> postParams = null;
		try {
			postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("admin_type", PrefUtil.getSession("type", thiscontext)));
			postParams.add(new BasicNameValuePair("class_id", mClass_id));
			postParams.add(new BasicNameValuePair("course_id", mcourse_id));
			postParams.add(new BasicNameValuePair("test_id", mTest_id));
			postParams.add(new BasicNameValuePair("id", PrefUtil.getSession("user_type_primary_id", thiscontext)));
			System.out.println("Test id " + mTest_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String results = HttpUtil.apiPOSTResponse(url, postParams);
			JSONArray json = new JSONArray(results);
			for (int i = 0; i < json.length(); i++) {
				JSONObject mObj = json.getJSONObject(i);

				HashMap<String, String> mMap = new HashMap<String, String>();
				mMap.put("student_id", mObj.getString("student_id"));
				mMap.put("course_id", mObj.getString("course_id"));
				mMap.put("class_id", mObj.getString("class_id"));
				mMap.put("id", mObj.getString("id"));
				// getInt turns the score into a whole number before it is stored as text.
				mMap.put("total", String.valueOf(mObj.getInt("score")));
				mMap.put("test_name", mObj.getJSONObject("quiz").getString("test_name"));
				rows.add(mMap);
			}
		} catch (Exception e) {
			System.out.println("asasas" + e.toString());
		}
		return false;

	}

	/**
	 * Background call for assignments. It posts class, course and the fixed type "assignment",
	 * with no session values, and reads the data array of the response object.
	 */
	private boolean GetAssignMent(ArrayList<HashMap<String, String>> rows) {
		String url = "https://school.example/api/getAssignment";
		List<NameValuePair> postParams = null;
		try {
			postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("class_id", mClass_id));
			postParams.add(new BasicNameValuePair("course_id", mcourse_id));
			postParams.add(new BasicNameValuePair("type", "assignment"));
			System.out.println("getAssignment class id" + mClass_id);
			System.out.println("getAssignment mcourse_id" + mcourse_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String results = HttpUtil.apiPOSTResponse(url, postParams);

			JSONArray json = new JSONObject(results).getJSONArray("data");
			for (int i = 0; i < json.length(); i++) {
				JSONObject mObj = json.getJSONObject(i);

				// For assignments the "total" entry holds the assignment id
				HashMap<String, String> mMap = new HashMap<String, String>();
				mMap.put("total", mObj.getString("id"));
				mMap.put("test_name", mObj.getString("title"));

				rows.add(mMap);

			}
		} catch (Exception e) {
		}
		return false;

	}

	/**
	 * Second step of the startup chain: it loads the courses, fills the subject spinner and then
	 * starts the analysis load.
	 */
	private class mGetClassDetails1 extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Message 0 is sent when a load starts and message 1 when it ends, so the two bracket
			// each load.
			mBaseHandler.sendEmptyMessage(0);
			// Cleared before the background refill so that a repeated load does not append to old
			// entries.
			mClasses.clear();
			mCourse_id.clear();
			mclass_id.clear();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			return getAllCourses();
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mBaseHandler.sendEmptyMessage(1);
			try {
				// An empty course list throws here and skips the rest, so no subject adapter is
				// set and no analysis starts.
				mClass_id = mclass_id.get(0);
				mcourse_id = mCourse_id.get(0);
				// The adapter is built from this array copy, so later clears of mClasses do not
				// change the spinner's items.
				state = new String[mClasses.size()];
				state = mClasses.toArray(state);
				try {

					adapter_state = new ArrayAdapter<String>(thiscontext, android.R.layout.simple_spinner_item, state);

					adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					selectsubject.setAdapter(adapter_state);
					selectsubject.setSelection(0);

					// Last step of the startup chain; by now the class, course and test ids hold
					// their first entries.
					new mGetAnalysis().execute();
				} catch (NullPointerException e) {
					return;
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Loads the rows for the class and test tabs into either the list or the bar graph, depending
	 * on mChecked.
	 */
	private class mGetAnalysis extends AsyncTask<Void, Void, Boolean> {
		// this load's rows, filled in the background and put in mTestList on the UI thread
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);
			// The list is detached and the rows cleared when loading starts, so no stale rows show
			// meanwhile.
			mAnalysisLsit.setAdapter(null);
			mTestList.clear();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// mChecked is read here on the background thread and read again in onPostExecute to
			// choose the display.
			if (mChecked)
				return GetadvanceAnalysis(rows);
			else
				return GetAnalysis(rows);
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mBaseHandler.sendEmptyMessage(1);
			// Clearing again before addAll means these rows replace, rather than add to, rows that
			// another load finished in the meantime.
			mTestList.clear();
			mTestList.addAll(rows);
			if (mChecked) {
				ArrayList<Bar> points = new ArrayList<Bar>();
				// The graph shows at most the last four results
				if (mTestList.size() > 4) {
					// With 6 rows x is 2, so bars come from indices 2 to 5; with 3 rows the else
					// branch uses all three.
					int x = mTestList.size() - 4;

					for (int i = x; i < x + 4; i++) {
						Bar d = new Bar();
						d.setColor(Color.parseColor("#99CC00"));
						d.setLabelColor(Color.parseColor("#ffffff"));
						d.setName(mTestList.get(i).get("test_name"));
						// total must be an integer string here; for advanced rows it comes from
						// the API's value field.
						d.setValue(Integer.valueOf(mTestList.get(i).get("total")));
						points.add(d);
					}
				} else {
					for (int i = 0; i < mTestList.size(); i++) {
						Bar d = new Bar();
						d.setColor(Color.parseColor("#99CC00"));
						d.setLabelColor(Color.parseColor("#ffffff"));
						d.setName(mTestList.get(i).get("test_name"));
						d.setValue(Integer.valueOf(mTestList.get(i).get("total")));
						points.add(d);
					}
				}
				g.setBars(points);
				g.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				// An empty result leaves the list adapter null, as set in onPreExecute, and only
				// changes the title.
				if (mTestList.size() > 0) {
					title.setText("Search Results");
					mAnalysisLsit.setAdapter(new Comments_adapter(thiscontext));
				} else {
					title.setText("No Results Found");
				}
			}

		}
	}

	/**
	 * Same lifecycle as mGetAnalysis, but it always loads assignments and always shows them in the
	 * list.
	 */
	private class mGetAssignMent extends AsyncTask<Void, Void, Boolean> {
		// this load's rows, filled in the background and put in mTestList on the UI thread
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);
			mAnalysisLsit.setAdapter(null);
			mTestList.clear();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return GetAssignMent(rows);
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mBaseHandler.sendEmptyMessage(1);
			mTestList.clear();
			mTestList.addAll(rows);
			if (mTestList.size() > 0) {
				title.setText("Search Results");
				mAnalysisLsit.setAdapter(new Comments_adapter(thiscontext));
			} else {
				title.setText("No Results Found");
			}

		}
	}

	/**
	 * First step of the startup chain: it fills the test spinner and then starts the course load.
	 */
	private class mGetTestList extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);
			mTestList.clear();
			mTest.clear();
			mTestId.clear();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return GetList();
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mBaseHandler.sendEmptyMessage(1);
			try {
				// state1 is sized before mTestId.get(0) is read, so with no tests it becomes an
				// empty array while mTest_id keeps its previous value.
				state1 = new String[mTest.size()];
				state1 = mTest.toArray(state1);
				mTest_id = mTestId.get(0);
			} catch (Exception e) {
			}
			try {

				adapter_state1 = new ArrayAdapter<String>(thiscontext, android.R.layout.simple_spinner_item, state1);

				adapter_state1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				selecttest.setAdapter(adapter_state1);
				selecttest.setSelection(0);

				// The course load starts only after this, so the analysis it triggers already has
				// mTest_id set.
				new mGetClassDetails1().execute();
			} catch (NullPointerException e) {
				return;
			}

		}
	}

	/**
	 * List adapter over the shared mTestList with no copy of its own, so it shows whatever rows
	 * mTestList holds when the list redraws.
	 */
	private class Comments_adapter extends BaseAdapter {
		Context context;

		LayoutInflater inflater;

		public Comments_adapter(Context con) {
			context = con;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			viewHold viewholder;

			// Each row view is inflated once and then reused; the holder keeps its two text views
			// so that recycled rows skip findViewById.
			if (convertView == null) {
				viewholder = new viewHold();

				convertView = inflater.inflate(R.layout.analysisadapter, null);

				viewholder.mTestTitle = (TextView) convertView.findViewById(R.id.studentname);
				viewholder.mScore = (TextView) convertView.findViewById(R.id.score);

				convertView.setTag(viewholder);
			} else {
				viewholder = (viewHold) convertView.getTag();
			}
			try {
				viewholder.mTestTitle.setText(mTestList.get(position).get("test_name"));
				viewholder.mScore.setText(mTestList.get(position).get("total"));
				// The click listener is replaced on every bind, so a recycled row opens the item
				// at its current position.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// mAssignedClick is read at click time, so the branch follows the tab
						// active when the row is clicked.
						if (mAssignedClick == 0) {
							// Students open the test itself, other users open its results
							if (PrefUtil.getSession("type", thiscontext).equals("student")) {
								// Students get the row's own id as testid, plus the row's class,
								// course and student ids.
								Intent i = new Intent(thiscontext, TestFragment.class);
								i.putExtra("classid", mTestList.get(position).get("class_id"));
								i.putExtra("courseid", mTestList.get(position).get("course_id"));
								i.putExtra("testid", mTestList.get(position).get("id"));
								i.putExtra("studentid", mTestList.get(position).get("student_id"));
								startActivity(i);
							} else {
								Intent i = new Intent(thiscontext, TestReult.class);
								i.putExtra("classid", mTestList.get(position).get("class_id"));
								i.putExtra("courseid", mTestList.get(position).get("course_id"));
								// Non-student users get the test spinner's current test id instead
								// of the row's id.
								i.putExtra("testid", mTest_id);
								i.putExtra("studentid", mTestList.get(position).get("student_id"));
								startActivity(i);
							}
						} else {
							// Assignment rows hold the assignment id under total, and class and
							// course come from the current subject selection.
							Intent i = new Intent(thiscontext, AssignMentDetials.class);
							i.putExtra("classid", mClass_id);
							i.putExtra("courseid", mcourse_id);
							i.putExtra("id", mTestList.get(position).get("total"));
							startActivity(i);
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class viewHold {

			TextView mTestTitle, mScore;

		}
	}
}
