/*
 * Shows a list of posts fetched from a server. Sessions whose type is not "Student" can also add a
 * post through a popup form and delete posts from the list. Each network call runs in an
 * AsyncTask: Comments_listing loads rows into the static mPostList, while Add_Post and Delete_Post
 * write the server's "success" field into the shared mSuccess and, when it reads "true", start a
 * fresh Comments_listing. List_Comments renders mPostList and cuts each description to three
 * lines, with a clickable "View More" / "View Less" toggle built by makeTextViewResizable.
 */
package com.elnevex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsavia.utils.HttpUtil;
import com.calsavia.utils.PrefUtil;
import com.calsavia.utils.UIUtils;
import com.handler.ProgressDialogHandler;
import com.vishwaniketan.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CreateNewPost extends Activity{
	TextView noresult,tv;
	private LinearLayout MClose;
	LinearLayout backlay;
	private ListView comments_list;
	
	/**
	 * Holds the "success" string from the latest add or delete response. Each of those tasks
	 * resets it to empty in onPreExecute, so a request that fails before parsing leaves it empty
	 * and the failure toast shows.
	 */
	private String mSuccess = "";
	
	
	private ProgressDialogHandler mBaseHandler;
	
	/**
	 * Static, so it is shared by every instance of this activity. Comments_listing replaces its
	 * contents on the UI thread, and the adapter reads it directly for count, items and ids.
	 */
	public static ArrayList<HashMap<String, String>> mPostList = new ArrayList<HashMap<String, String>>();
	
	
	LinearLayout layout;
	LinearLayout mainLayout;
	LinearLayout.LayoutParams params;
	PopupWindow popUp;
	boolean click = true;
	LinearLayout close_lay;
	EditText editcomments;
	LinearLayout done_lay;
	
	Button but;
	Point p;
	
	
	/** Called when the activity is first created. */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createpost);



		comments_list = (ListView) findViewById(R.id.comments_list);

		// MClose and close_lay are bound to the same view id.
		MClose = (LinearLayout)findViewById(R.id.close_lay);

		
		
		mBaseHandler = new ProgressDialogHandler(CreateNewPost.this);
		
		noresult = (TextView) findViewById(R.id.noresult);
		
		backlay = (LinearLayout) findViewById(R.id.backlay);
		
		
		backlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		done_lay = (LinearLayout) findViewById(R.id.done_lay);
		
		editcomments = (EditText) findViewById(R.id.editcomments);
		close_lay = (LinearLayout) findViewById(R.id.close_lay);


			
			
		
		
	 
		// The array keeps Java's default zeros, so p is (0,0) and showPopup shows the popup at
		// offsets 100 and 50 from the centre.
		int[] location = new int[2];

		p = new Point();
		p.x = location[0];
		p.y = location[1];
		
		// Hides the add-post button when the session's "type" value equals "Student"; any other
		// value shows it.
		if(PrefUtil.getSession("type",getApplicationContext()).equals("Student")){
			close_lay.setVisibility(View.GONE);
		}else{
			close_lay.setVisibility(View.VISIBLE);
		}
		
		
		close_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup(CreateNewPost.this, p);

			}
		});

		// The comment input and its done button are hidden on this screen, and nothing in this
		// activity shows them again.
		done_lay.setVisibility(View.GONE);
		editcomments.setVisibility(View.GONE);
		
		// The list loads once here; later reloads come only from a successful add or delete.
		new Comments_listing().execute();
	}
	
	/**
	 * Runs on the background thread. It fetches the post array with a GET and, for each element,
	 * copies post_content, id and post_title into a map added to rows. Any exception from the
	 * network, parsing or a missing key is caught and logged, and the rows added before it are
	 * kept. The result is true either way, so callers see a failure only as a short or empty list.
	 */
	private boolean getPosts(ArrayList<HashMap<String, String>> rows) {
		JSONArray mDataArray = null;
		String url = "https://school.example/api/get_post";
		try {
			@SuppressWarnings("unused")
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();

			String apiResponse = HttpUtil.apiGETResponse(url);
			// Create new JSON Array
			mDataArray = new JSONArray(apiResponse);
			System.out.println("post_title" + mDataArray.toString());

			// looping through All the listings
			for (int i = 0; i < mDataArray.length(); i++) {
				HashMap<String, String> mMap = new HashMap<String, String>();

				JSONObject mCatObj = mDataArray.getJSONObject(i);

				mMap.put("post_content", mCatObj.getString("post_content"));
				
				mMap.put("id", mCatObj.getString("id"));
				mMap.put("post_title", mCatObj.getString("post_title"));

				rows.add(mMap);
			}
		} catch (Exception e) {
			System.out.println("post_title" + e.toString());
		}

		return true;
	}
	
	
	/**
	 * Runs on the background thread. It posts an empty parameter list to a URL ending in the post
	 * id and stores the response's "success" string in mSuccess. Exceptions are caught silently,
	 * leaving mSuccess as Delete_Post reset it; the result is always true.
	 */
	private boolean delete(String id) {
		JSONObject mDataArray = null;
		String url = "https://school.example/api/delete_post/" + id;
		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();

			String apiResponse = HttpUtil.apiPOSTResponse(url, postParams);
			// Parse the JSON response
			mDataArray = new JSONObject(apiResponse);
			System.out.println("Add delete values" + mDataArray.toString());
			mSuccess = mDataArray.getString("success");

		} catch (Exception e) {

		}

		return true;
	}
	
	
	/**
	 * Builds a full-screen, focusable popup from the popuppost layout. The Upload button starts
	 * Add_Post only when both title and description are non-empty, dismissing the popup first;
	 * otherwise it shows a toast. The close layout just dismisses the popup.
	 */
	private void showPopup(final Activity context, Point p) {
        int popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int popupHeight = ViewGroup.LayoutParams.MATCH_PARENT;

        // Inflate the popup layout
        LinearLayout viewGroup = new LinearLayout(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        
        final View layout = layoutInflater.inflate(R.layout.popuppost, viewGroup);
        
        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);
        popup.setFocusable(true);

        // Offsets added to the popup position
        int OFFSET_X = 100;
        int OFFSET_Y = 50;

       
        // Displaying the popup at the specified location, + offsets.
        popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(layout, Gravity.CENTER, p.x + OFFSET_X, p.y + OFFSET_Y);

		LinearLayout close = (LinearLayout) layout.findViewById(R.id.close_lay1);

		final EditText title = (EditText) layout.findViewById(R.id.entername);
		final EditText des = (EditText) layout.findViewById(R.id.writetextnotes);

		Button mUpload = (Button) layout.findViewById(R.id.uploadfiles);

		mUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The text is not trimmed, so a title of one space passes this check.
				if(title.getText().toString().length()>0 && des.getText().toString().length()>0){
					popup.dismiss();
					new Add_Post().execute(title.getText().toString(),des.getText().toString());
				}else{
					
					UIUtils.displayToast(CreateNewPost.this, "Enter Proper Post");
				}

			}
		});

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				popup.dismiss();

			}
		});

       
    }
	
	/**
	 * Passes the two form strings, title first and description second, to addpost. The handler
	 * gets message 0 before the request and 1 after it.
	 */
	private class Add_Post extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);

			// Cleared before the request so a "true" left by an earlier add or delete cannot count
			// as success.
			mSuccess = "";

		}

		@Override
		protected Boolean doInBackground(String... mString) {
			return addpost(mString[0], mString[1]);
		}

		@Override
		@SuppressLint("InlinedApi")
		protected void onPostExecute(Boolean result) {

			mBaseHandler.sendEmptyMessage(1);
			super.onPostExecute(result);

			// Success is the literal string "true"; anything else, including the empty value left
			// by a failed request, shows the error toast.
			if (mSuccess.equals("true")) {
				
				new Comments_listing().execute();
			} else {

				UIUtils.displayToast(CreateNewPost.this, "Unable to Add Post..Try again later");
			}

		}
	}
	
	/**
	 * Builds the form fields post_title, post_content and id, taking the id from the session key
	 * "user_type_primary_id". It POSTs them and stores the response's "success" string in mSuccess
	 * for onPostExecute to read. Errors in either step are logged, not rethrown, and the result is
	 * always true.
	 */
	private boolean addpost(String title,String des) {
		JSONObject mDataArray = null;
		String url = "https://school.example/api/add_post";
		List<NameValuePair> postParams = null;
		try {
			postParams = new ArrayList<NameValuePair>();

			postParams.add(new BasicNameValuePair("post_title",title));
			postParams.add(new BasicNameValuePair("post_content",des));
			postParams.add(new BasicNameValuePair("id",PrefUtil.getSession("user_type_primary_id",getApplicationContext())));

		} catch (Exception e) {
			e.printStackTrace();

		}
		
		try {

			String apiResponse = HttpUtil.apiPOSTResponse(url, postParams);
			// Parse the JSON response
			mDataArray = new JSONObject(apiResponse);
			System.out.println("Add post values" + mDataArray.toString());
			mSuccess = mDataArray.getString("success");

		} catch (Exception e) {
			System.out.println("post_title" + e.toString());

		}

		return true;
	}
	
	/**
	 * <p>
	 * Description: Method to handle list of posts
	 * </p>
	 * 
	 */
	private class Comments_listing extends AsyncTask<Void, Void, Boolean> {
		// this load's rows, filled in the background and put in the shared list on the UI thread
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);

			// Clearing the shared list and detaching the adapter before the background fetch keeps
			// the list view from drawing rows while they are replaced; the new rows collect in
			// this task's own rows.
			mPostList.clear();
			comments_list.setAdapter(null);

		}

		@Override
		protected Boolean doInBackground(Void... mString) {
			// onPostExecute ignores this flag and decides from the row count instead.
			return getPosts(rows);
		}

		@Override
		@SuppressLint("InlinedApi")
		protected void onPostExecute(Boolean result) {

			mBaseHandler.sendEmptyMessage(1);
			super.onPostExecute(result);
			// Replacing instead of appending keeps one load from adding onto rows that another
			// finished load already put there.
			mPostList.clear();
			mPostList.addAll(rows);
			if (mPostList.size() > 0) {

				comments_list.setVisibility(View.VISIBLE);
				noresult.setVisibility(View.GONE);
				// A new adapter is built on every load, using the application context.
				comments_list.setAdapter(new List_Comments(getApplicationContext()));

			} else {

				comments_list.setVisibility(View.GONE);
				noresult.setVisibility(View.VISIBLE);

			}

		}
	}

	/**
	 * <p>
	 * Description: Method to custom listview
	 * </p>
	 * 
	 */
	public class List_Comments extends BaseAdapter {
		private Context context;
		/**
		 * A single holder field is reused across getView calls, so it is valid only within the
		 * current call.
		 */
		viewHold viewholder = null;

		public List_Comments(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {

			return mPostList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPostList.get(position);
		}

		class viewHold {
			public TextView timeago,mOutlet;
			public TextView username;
			public TextView description;

			LinearLayout delete_lay;
			private ImageView likeunlike;
			private ImageView shop_image;
			private ImageView userimg;
			private ImageView writecomment;

		
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Rows are inflated once and their views cached in a viewHold tag; recycled rows reuse
			// that tag.
			if (convertView == null) {
				viewholder = new viewHold();

				convertView = inflater.inflate(R.layout.createnewpost, null);
				viewholder.timeago = (TextView) convertView.findViewById(R.id.time_txt);
				viewholder.username = (TextView) convertView.findViewById(R.id.username);
				viewholder.description = (TextView) convertView.findViewById(R.id.description);
				viewholder.userimg = (ImageView) convertView.findViewById(R.id.user_img);
				viewholder.mOutlet = (TextView) convertView.findViewById(R.id.outlet);

				viewholder.delete_lay = (LinearLayout) convertView.findViewById(R.id.delete_lay);
				convertView.setTag(viewholder);
			} else {

				viewholder = (viewHold) convertView.getTag();
			}
			try {

				viewholder.username.setText(mPostList.get(position).get("post_title"));
				viewholder.description.setText(mPostList.get(position).get("post_content"));
				
				// The cut to three lines happens on the next layout pass, through a one-shot
				// listener.
				CreateNewPost.makeTextViewResizable(viewholder.description, 3, "View More", true);
			
				// Delete is hidden for "Student" sessions, matching the add button in onCreate.
				if(PrefUtil.getSession("type",getApplicationContext()).equals("Student")){
					viewholder.delete_lay.setVisibility(View.GONE);
				}else{
					viewholder.delete_lay.setVisibility(View.VISIBLE);
				}

				viewholder.delete_lay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// The id is read from mPostList at click time, using the position captured
						// when the row was bound.
						new Delete_Post().execute(mPostList.get(position).get("id"));

					}
				});

			} catch (Exception e) {
				System.out.println("Exception list" + e.toString());
			}

			return convertView;
		}

	}
	
	/**
	 * Same flow as Add_Post: reset mSuccess, call delete in the background, then reload the list
	 * on "true" or show a toast.
	 */
	private class Delete_Post extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);

			mSuccess = "";

		}

		@Override
		protected Boolean doInBackground(String... mString) {
			return delete(mString[0]);
		}

		@Override
		@SuppressLint("InlinedApi")
		protected void onPostExecute(Boolean result) {

			mBaseHandler.sendEmptyMessage(1);
			super.onPostExecute(result);

			if (mSuccess.equals("true")) {
				new Comments_listing().execute();
			} else {

				UIUtils.displayToast(CreateNewPost.this, "Unable to Delete Post..Try again later");
			}

		}
	}

	/**
	 * Saves the full text in the tag, then waits for one layout pass so line ends are known.
	 * Example: maxLine 3 on a five-line text whose third line ends at index 120 cuts the text at
	 * 120 - 9 + 1 = 112 for "View More" (9 chars) and appends a space and the phrase. A text with
	 * fewer than maxLine lines is left as is. A negative maxLine appends the phrase after the
	 * whole text, and 0 cuts after the first line.
	 */
	public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText,
			final boolean viewMore) {

		tv.setTag(tv.getText());
		ViewTreeObserver vto = tv.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {

				String text;
				int lineEndIndex;
				ViewTreeObserver obs = tv.getViewTreeObserver();
				// Removing the listener first makes it run once; the setText calls below cause
				// another layout, which would otherwise run it again.
				obs.removeGlobalOnLayoutListener(this);
				if (maxLine == 0) {
					lineEndIndex = tv.getLayout().getLineEnd(0);
					text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
					tv.setText(text);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					// The new text is reparsed as HTML and its phrase made clickable before being
					// set as a spannable.
					tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine,
							expandText, viewMore), TextView.BufferType.SPANNABLE);
				} else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
					lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
					text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
					tv.setText(text);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine,
							expandText, viewMore), TextView.BufferType.SPANNABLE);
				} else if (maxLine < 0) {
					lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
					text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
					tv.setText(text);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv,
							lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);
				}
			}
		});

	}

	/**
	 * Copies the text into a SpannableStringBuilder and, if it contains the phrase, puts a
	 * ClickableSpan on the phrase's first occurrence. A click restores the full text from the tag
	 * and calls makeTextViewResizable again: with -1 and "View Less" when viewMore is true, or 3
	 * and "View More" otherwise, so each click flips between the two states. The maxLine argument
	 * is not read here.
	 */
	private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned,
			final TextView tv, final int maxLine, final String spanableText, final boolean viewMore) {
		String str = strSpanned.toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

		if (str.contains(spanableText)) {
			ssb.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {

					if (viewMore) {
						tv.setLayoutParams(tv.getLayoutParams());
						// The full text has to be set before makeTextViewResizable runs, because
						// that call copies the current text into the tag again.
						tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
						tv.invalidate();
						makeTextViewResizable(tv, -1, "View Less", false);
					} else {
						tv.setLayoutParams(tv.getLayoutParams());
						tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
						tv.invalidate();
						makeTextViewResizable(tv, 3, "View More", true);
					}

				}
			}, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

		}
		return ssb;

	}

}
