/*
 * Shows one assignment's HTML body and title taken from the launching intent, and lets the user
 * type an answer that is posted with the assignment id and the session's user id. A submit click
 * starts mStartAssignMent only when Utils.isOnline reports true. The task sends handler message 0,
 * runs storeassignment on a worker thread, then sends message 1 and either opens Teachers_Home or
 * toasts the reply. storeassignment hands its outcome back through the mMessage field, which
 * onPostExecute reads after the background step ends.
 */
package com.elnevex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calsavia.utils.HttpUtil;
import com.calsavia.utils.PrefUtil;
import com.calsavia.utils.Utils;
import com.handler.ProgressDialogHandler;
import com.vishwaniketan.android.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Assignment_Chapters extends Activity
{

    private TextView MChapterDet, MTitle;
    private EditText MComment;
    /**
     * mMessage is written by storeassignment on the worker thread and read in onPostExecute, which
     * AsyncTask runs only after doInBackground returns.
     */
    private String mAssignment, mMessage, mSuccess;
    private String mAsgTitle, mAsgId;
    private ProgressDialogHandler mBaseHandler;
    private Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assignmet_chapter);
        
		MChapterDet = (TextView) findViewById(R.id.chapterdetail);
        MComment = (EditText) findViewById(R.id.comment);
        MTitle = (TextView) findViewById(R.id.title);
        mSubmit = (Button) findViewById(R.id.submit);
        
        mAssignment = getIntent().getStringExtra("assignment");
        mAsgTitle = getIntent().getStringExtra("title");
        mAsgId = getIntent().getStringExtra("asgId");
        
        System.out.println("mAsgId res" + mAsgId);
        
        mBaseHandler = new ProgressDialogHandler(this);
        
        // The assignment extra is treated as HTML, so its tags are rendered as formatting rather
        // than shown as text.
        MChapterDet.setText(Html.fromHtml(mAssignment));
        MTitle.setText(mAsgTitle);

        mSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When offline the click does nothing and shows no message.
				if (Utils.isOnline(getApplicationContext())) {
					new mStartAssignMent().execute();
				}
			}
		});
    }
    
    private  class mStartAssignMent extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Message 0 here and message 1 in onPostExecute are sent on every run, so the two stay
			// paired.
			mBaseHandler.sendEmptyMessage(0);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			return storeassignment();
		}
		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mBaseHandler.sendEmptyMessage(1);
				// Navigation depends only on the exact server message text; the Boolean result is
				// ignored, so any other wording keeps the user on this screen and is shown to them.
				if ("Assignment Submitted Successfully.".equals(mMessage)) {
				Intent io = new Intent(Assignment_Chapters.this,Teachers_Home.class);
				startActivity(io);
					
				} else {
					Utils.displayToast(Assignment_Chapters.this, mMessage);
				}
	    	
	    }
		
	}
    
    private boolean storeassignment()
    {
    	String url="https://school.example/api/assignment/store_assignment_submission";
		System.out.println("url response" + url);
    	List<NameValuePair> postParams = null;
        try {
        	
        	postParams = new ArrayList<NameValuePair> ();
        	System.out.println("mAsgId testss" + mAsgId);
        	postParams.add(new BasicNameValuePair("assignment_id", mAsgId));
        	// The student_id value comes from the stored session, not from the intent, and is
        	// posted with the text typed in the comment field.
        	postParams.add(new BasicNameValuePair("student_id", PrefUtil.getSession("user_type_primary_id", getApplicationContext())));
        	postParams.add(new BasicNameValuePair("assginment_answer", MComment.getText().toString()));
        	
        	System.out.println("mAsgId test" + mAsgId);
        }catch (Exception e) {
			e.printStackTrace();
		}
        		
    	try {
			
			// mMessage is the response's msg if the response parses and holds both keys; otherwise
			// it is set to a failure message in the catch below.
			JSONObject json = new JSONObject(HttpUtil.apiPOSTResponse(url, postParams));
		    mSuccess = json.getString("success");
		    mMessage = json.getString("msg");
		    
		    System.out.println("assignment_id response" + json);
		    
			
		} catch (Exception e) {
			mMessage = "Assignment submission failed";
		}
    	// Returns false on every path, including a good reply; the outcome reaches the caller only
    	// through mMessage.
    	return false;
    }
    
}
