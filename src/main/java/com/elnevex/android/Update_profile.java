/*
 * A screen for editing the user's name. It shows the session name and type. Save with a non-empty
 * name runs mUpdateProfile, which posts the session id and the new name. Success stores the name
 * in the session and closes the screen. Failure toasts the server's msg or "Server Problem".
 * mNewName is captured on click and used by both the post and the later session save.
 */
package com.elnevex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class Update_profile extends Activity {
	private EditText mName;
	private TextView mType;
	private Button mSave;
	private ProgressDialogHandler mBaseHandler;
	private String mNewName, mSuccess = "", mMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_profile);
		mBaseHandler = new ProgressDialogHandler(Update_profile.this);
		mName = (EditText) findViewById(R.id.name);
		mType = (TextView) findViewById(R.id.type);
		mSave = (Button) findViewById(R.id.save);
		mName.setText(PrefUtil.getSession("name", getApplicationContext()));
		mType.setText(PrefUtil.getSession("type", getApplicationContext()));
		mSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read on the UI thread here so the background post does not touch the
				// view.
				mNewName = mName.getText().toString();
				if (mNewName.length() == 0) {
					Utils.displayToast(Update_profile.this, "Enter your name");
				} else {
					new mUpdateProfile().execute();
				}
			}
		});
	}

	private boolean updateProfile() {
		String url = "https://school.example/api/update_profile";
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		// This is the user id saved by Login.
		postParams.add(new BasicNameValuePair("id", PrefUtil.getSession("id", getApplicationContext())));
		postParams.add(new BasicNameValuePair("name", mNewName));
		try {
			JSONObject json = new JSONObject(HttpUtil.apiPOSTResponse(url, postParams));
			// optString gives "" when msg is absent, so a failure toast can be blank.
			mSuccess = json.getString("success");
			mMessage = json.optString("msg");
		} catch (Exception e) {
			e.printStackTrace();
			// mSuccess is left unchanged. Starting from "", that makes the result false.
			mMessage = "Server Problem";
		}
		return mSuccess.equals("true");
	}

	private class mUpdateProfile extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return updateProfile();
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mBaseHandler.sendEmptyMessage(1);
			if (result) {
				// The session name changes only after the server reports success.
				PrefUtil.saveSession("name", mNewName, getApplicationContext());
				finish();
			} else {
				Utils.displayToast(Update_profile.this, mMessage);
			}
		}
	}
}
