/*
 * Shows one student's result for one test. onCreate reads the class, course, test and student ids
 * from the launching intent and binds the result views. When Utils.isOnline reports a connection,
 * it starts mGetAnalysis. That task shows the progress dialog and runs GetAnalysis on a worker
 * thread. GetAnalysis posts the ids and two session values, then parses the first element of the
 * returned JSON array into the string fields. onPostExecute then dismisses the dialog and copies
 * those fields into the views.
 */
package com.elnevex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class TestReult  extends Activity{

	private TextView mStudentName;
	private TextView mTestName;
	private TextView mScore;
	private TextView mTotalQus;
	private TextView mCorrectAns;
	private TextView mWrongAns;
	private TextView mAttempted;
	private TextView mUnAttempted;
	private ProgressDialogHandler mBaseHandler;
	/**
	 * Filled from the intent extras classid, courseid, testid and studentid; getStringExtra gives
	 * null for any extra the caller did not supply.
	 */
	private String  mStudent_id,mClass_id,mcourse_id,mTest_id;
	/**
	 * Written on the background thread by GetAnalysis and read on the UI thread in onPostExecute;
	 * each stays null until its key has been parsed.
	 */
	private String  StudentName,TestName,Score,TotalQus,CorrectAns,WrongAns,Attempted,UnAttempted;
	private TextView totalscore;
	ArrayList<HashMap<String, String>> mTestList = new ArrayList<HashMap<String, String>>();
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testresults);
		mBaseHandler = new ProgressDialogHandler(this);
		mClass_id=getIntent().getStringExtra("classid");
		mcourse_id=getIntent().getStringExtra("courseid");
		mTest_id=getIntent().getStringExtra("testid");
		mStudent_id=getIntent().getStringExtra("studentid");
		mStudentName=(TextView) this.findViewById(R.id.studentname);
		mTestName=(TextView) this.findViewById(R.id.testname);
		mScore=(TextView) this.findViewById(R.id.score);
		mTotalQus=(TextView) this.findViewById(R.id.totalquestion);
		mCorrectAns=(TextView) this.findViewById(R.id.correctanswer);
		mWrongAns=(TextView) this.findViewById(R.id.wronganswer);
		mAttempted=(TextView) this.findViewById(R.id.attempted);
		mUnAttempted=(TextView) this.findViewById(R.id.unattempted);
		totalscore=(TextView) this.findViewById(R.id.totalscore);
		// When offline no request is sent and the views keep whatever text the layout gives them.
		if (Utils.isOnline(getApplicationContext())) {
			new mGetAnalysis().execute();
		}

	}

	private class mGetAnalysis extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Message 0 here is paired with message 1 in onPostExecute, so every started task
			// sends both.
			mBaseHandler.sendEmptyMessage(0);/// progress dialog handler
			mTestList.clear();
		}
		@Override
		protected Boolean doInBackground(Void... args) {
			return GetAnalysis();
		}
		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(final Boolean status) {
			super.onPostExecute(status);
			mBaseHandler.sendEmptyMessage(1);/// progress dialog handler
			// The views are filled whatever status says, so after a failed parse they show only
			// the fields that were set before the exception.
			mStudentName.setText(StudentName);
			mTestName.setText(TestName);
			mScore.setText(Score);
			mTotalQus.setText(TotalQus);
			mCorrectAns.setText(CorrectAns);
			mWrongAns.setText(WrongAns);
			mAttempted.setText(Attempted);
			mUnAttempted.setText(UnAttempted);
			// The total score view shows the same value as the score view.
			totalscore.setText(Score);
		}
	}

	private boolean GetAnalysis() {

		String url = "https://testportal.example/api/get_test_details";

		List<NameValuePair> postParams = null;
		try {
			postParams = new ArrayList<NameValuePair>();
			// admin_type and id come from the stored session, not from the intent.
			postParams.add(new BasicNameValuePair("admin_type", PrefUtil.getSession("type", getApplicationContext())));
			postParams.add(new BasicNameValuePair("class_id", mClass_id));
			postParams.add(new BasicNameValuePair("course_id",mcourse_id));
			postParams.add(new BasicNameValuePair("test_id",mTest_id));
			postParams.add(new BasicNameValuePair("id",PrefUtil.getSession("user_type_primary_id", getApplicationContext())));
			postParams.add(new BasicNameValuePair("student_id",mStudent_id));
			System.out.println("admin_type" +PrefUtil.getSession("type", getApplicationContext()));
			System.out.println("admin_type 1" +mClass_id);
			System.out.println("admin_type" +mcourse_id);
			System.out.println("admin_type" +mTest_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject mObj;
		try {
			// Any failure from here to the catch returns false. The response must parse as a JSON
			// array, and every key below must be present. Fields assigned before the failing key
			// keep their new values: a missing "correct" still leaves StudentName, Score and
			// TotalQus set.
			JSONArray json = new JSONArray(HttpUtil.apiPOSTResponse(url, postParams));
			System.out.println("Rsponse from server" + json);

			// Only the first array element is read; an empty array throws and yields false.
			mObj = json.getJSONObject(0);
			JSONObject studentObj = mObj.getJSONObject("student");
			StudentName=studentObj.getString("student_name");
			Score=mObj.getString("score");
			TotalQus=mObj.getString("total");
			CorrectAns=mObj.getString("correct");
			WrongAns=mObj.getString("wrong");
			Attempted=mObj.getString("attempted");
			UnAttempted=mObj.getString("unattempted");

		} catch (Exception e1) {
			System.out.println("Rsponse from server" + e1.toString());
			return false;
		}
		// the quiz block is optional; a missing test name leaves TestName unset
		try {
			// mObj is always assigned here, since the catch above returns before this point.
			JSONObject quizObj = mObj.getJSONObject("quiz");
			TestName=	quizObj.getString("test_name");
		} catch (Exception e2) {
		}
		// True means the student and score fields parsed, whether or not the quiz block was found.
		return true;
	}




}
