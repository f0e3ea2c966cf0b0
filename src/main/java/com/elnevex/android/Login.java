/*
 * The login screen. When both fields are non-empty, mLoginTask shows the progress dialog and calls
 * postLoginData on a background thread. It then hides the dialog and either opens Teachers_Home or
 * toasts mMessage. On success the server's user id, user_type_primary_id, type, name and
 * user_image are stored with PrefUtil.saveSession. Teachers_Home and Update_profile read these
 * session values later. mSuccess and mMessage are written on the background thread and read in
 * onPostExecute.
 */
package com.elnevex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calsavia.utils.HttpUtil;
import com.calsavia.utils.PrefUtil;
import com.calsavia.utils.Utils;
import com.handler.ProgressDialogHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vishwaniketan.android.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Login extends Activity {
	private EditText mUsername, mPassword;
	private Button mLogin;
	private ProgressDialogHandler mBaseHandler;
	private String mSuccess = "", mMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// The process-wide loader is initialised only once. Later Login instances reuse it.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		Utils.imageLoader = ImageLoader.getInstance();
		mBaseHandler = new ProgressDialogHandler(Login.this);
		mUsername = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);
		mLogin = (Button) findViewById(R.id.login);
		mLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty fields are rejected. Whitespace-only input still passes.
				if (mUsername.getText().toString().length() == 0 || mPassword.getText().toString().length() == 0) {
					Utils.displayToast(Login.this, "Enter username and password");
				} else {
					new mLoginTask().execute();
				}
			}
		});
	}

	private boolean postLoginData() {
		String url = "https://school.example/api/login";
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("username", mUsername.getText().toString()));
		postParams.add(new BasicNameValuePair("password", mPassword.getText().toString()));
		try {
			// Network errors, a non-JSON reply or a missing key all land in the catch. If "data"
			// lacks a key partway through, any session values already saved stay saved.
			JSONObject json = new JSONObject(HttpUtil.apiPOSTResponse(url, postParams));
			mSuccess = json.getString("success");
			// Success is a string comparison against "true".
			if (mSuccess.equals("true")) {
				JSONObject mData = json.getJSONObject("data");
				PrefUtil.saveSession("id", mData.getString("id"), getApplicationContext());
				PrefUtil.saveSession("user_type_primary_id", mData.getString("user_type_primary_id"), getApplicationContext());
				PrefUtil.saveSession("type", mData.getString("type"), getApplicationContext());
				PrefUtil.saveSession("name", mData.getString("name"), getApplicationContext());
				PrefUtil.saveSession("user_image", mData.getString("user_image"), getApplicationContext());
			} else {
				// The server's msg is kept only for a failed login, for the toast in
				// onPostExecute.
				mMessage = json.getString("msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Resetting mSuccess makes the return value false whatever was parsed before the
			// failure.
			mSuccess = "";
			mMessage = "Server Problem";
		}
		return mSuccess.equals("true");
	}

	private class mLoginTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Message 0 shows the progress dialog, on the main thread.
			mBaseHandler.sendEmptyMessage(0);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return postLoginData();
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Message 1 dismisses the dialog before either outcome is handled.
			mBaseHandler.sendEmptyMessage(1);
			if (result) {
				startActivity(new Intent(Login.this, Teachers_Home.class));
				// Finishing means back from Teachers_Home does not return to this screen.
				finish();
			} else {
				Utils.displayToast(Login.this, mMessage);
			}
		}
	}
}
