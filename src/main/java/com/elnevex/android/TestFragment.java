/*
 * Loads one quiz from the server, shows its questions in a list, records the student's answers as
 * JSON, counts down the time limit and posts the answers back. onCreate starts mGetTestDetails1,
 * whose background step posttestdetails fills mTestList with one map per question and mWholeArray
 * with one answer slot per question. Its onPostExecute allocates the match text arrays, sets
 * Test_Adapter and starts CounterClass. Each row's listeners write into the mWholeArray slot at
 * the same position. The Submit button, or Yes in the back dialog, runs mAnswerSubmit, which posts
 * mWholeArray and opens Homepage only when the server reports success.
 */
package com.elnevex.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavia.utils.HttpUtil;
import com.calsavia.utils.PrefUtil;
import com.calsavia.utils.Utils;
import com.handler.ProgressDialogHandler;
import com.vishwaniketan.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TestFragment extends Activity {

	/**
	 * One map per question, in server order, with keys question_id, question_type, quiz_id,
	 * question_name..question_name3, question_option..question_option3 and question_answer. The
	 * adapter's row count and positions come from this list.
	 */
	ArrayList<HashMap<String, String>> mTestList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> mTesSubtList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> mQuesSubtList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> mQueId = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> mTestRsult = new ArrayList<HashMap<String, String>>();
	
	/**
	 * arrTemp to arrTemp3 hold the text typed into the four match boxes, one entry per list
	 * position. They are allocated only after loading, and both the watchers and getView index
	 * them by position.
	 */
	private String mQuesId, mQusType, mQusAns, mTimeLimit, mQuizId, arrTemp[],
			arrTemp1[], arrTemp2[], arrTemp3[];
	private ProgressDialogHandler mBaseHandler;
	private Button mSubmitTest;
	TextView noresult;
	ListView testlist;
	private TextView textViewTime;
	/**
	 * Stays null until a non-empty test has loaded.
	 */
	CounterClass timer;
	ArrayList<String> Editlist = new ArrayList<String>();
	ArrayList<String> Answerlist = new ArrayList<String>();
	
	/**
	 * Request body for the save call: the answer slots, then after each data entry a student
	 * object and a quiz object.
	 */
	JSONArray mWholeArray = new JSONArray();
	/**
	 * These hold the objects most recently appended to mWholeArray. Assigning new objects later
	 * does not change what the array already contains.
	 */
	JSONObject mStudentObj = new JSONObject(), mAnswerObj, mObj3, mObj4, mQuizObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testfragment);
		mBaseHandler = new ProgressDialogHandler(this);
		textViewTime = (TextView) findViewById(R.id.timer);
		mSubmitTest = (Button) findViewById(R.id.submittest);
		testlist = (ListView) findViewById(R.id.testlist);
		noresult = (TextView) findViewById(R.id.noresult);

		mSubmitTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The countdown stops before the answers are posted.
				timer.cancel();
				new mAnswerSubmit().execute();

			}
		});

		// Loading starts as soon as the screen is created; the list and timer are set up only when
		// it finishes.
		new mGetTestDetails1().execute();

	}

	/**
	 * Runs on the background thread. The whole answer array is sent as JSON text in the single
	 * field "answer". The result is the response's "success" flag; a failed request, an unparsable
	 * reply or a missing flag all give false.
	 */
	private boolean postanswerdetails() {
		String url = "https://quiz-server.example/api/save_answer";
		List<NameValuePair> postParams = null;
		try {
			postParams = new ArrayList<NameValuePair>();
			System.out.println("save_answer" + mWholeArray.toString());
			postParams.add(new BasicNameValuePair("answer", mWholeArray
					.toString()));

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String usrResponse = HttpUtil.apiPOSTResponse(url, postParams);
			JSONObject json = new JSONObject(usrResponse);

			System.out.println("save_answer" + json);
			return json.optBoolean("success");
			
		} catch (Exception e) {
			System.out.println("save_answer" + e.toString());
		}

		return false;

	}

	/**
	 * Request fields are the class, course and test ids from the launching intent plus the student
	 * id from the stored session. The return value is always false, so the caller judges success
	 * by whether mTestList has entries.
	 */
	private boolean posttestdetails() {
		String url = "https://quiz-server.example/api/get_quiz";
		List<NameValuePair> postParams = null;
		JSONArray mArray;
		try {
			postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("class_id", getIntent()
					.getStringExtra("classid")));
			postParams.add(new BasicNameValuePair("course_id", getIntent()
					.getStringExtra("courseid")));
			postParams.add(new BasicNameValuePair("test_id", getIntent()
					.getStringExtra("testid")));
			postParams.add(new BasicNameValuePair("student_id", PrefUtil
					.getSession("user_type_primary_id",
							getApplicationContext())));

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String usrResponse = HttpUtil.apiPOSTResponse(url, postParams);
			JSONObject json = new JSONObject(usrResponse);

			System.out.println("List of test question" + json);

			// Every entry of "data" overwrites mTimeLimit, so the last entry's limit is the one
			// used.
			mArray = json.getJSONArray("data");
			for (int i = 0; i < mArray.length(); i++) {

				JSONObject DataObj = mArray.getJSONObject(i);
				mTimeLimit = DataObj.getString("time_limit");

				JSONArray mQuesj = mArray.getJSONObject(i).getJSONArray(
						"quiz_question");
				for (int j = 0; j < mQuesj.length(); j++) {
					JSONObject QuizOBj = mQuesj.getJSONObject(j);
					HashMap<String, String> mMap = new HashMap<String, String>();
					mMap.put("question_id", QuizOBj.getString("id"));
					System.out.println("id question"
							+ QuizOBj.getString("id"));

					mMap.put("question_type", QuizOBj.getString("question_type"));
					mMap.put("quiz_id", QuizOBj.getString("quiz_id"));
					System.out.println("quiz_id question"
							+ QuizOBj.getString("quiz_id"));
					JSONArray question_name = QuizOBj
							.getJSONArray("question_name");
					// Up to four names are copied. The inner catch stops at the first missing
					// index, so two names give only question_name and question_name1, and the
					// later keys are absent.
					if (question_name.length() > 0) {
						mMap.put("question_name",
								question_name.get(0).toString());
						try {

							mMap.put("question_name1", question_name.get(1)
									.toString());
							mMap.put("question_name2", question_name.get(2)
									.toString());
							mMap.put("question_name3", question_name.get(3)
									.toString());

						} catch (Exception e) {
						}
					}
					JSONArray question_option = QuizOBj
							.getJSONArray("question_option");
					if (question_option.length() > 0) {
						mMap.put("question_option",
								question_option.get(0).toString());
						try {

							mMap.put("question_option1", question_option.get(1)
									.toString());
							mMap.put("question_option2", question_option.get(2)
									.toString());
							mMap.put("question_option3", question_option.get(3)
									.toString());

						} catch (Exception e) {
						}
					}

					// A missing key, or an empty question_answer array, throws to the outer catch,
					// which ends parsing; questions already added stay in mTestList.
					JSONArray question_answer = QuizOBj
							.getJSONArray("question_answer");
					mMap.put("question_answer", question_answer.get(0)
							.toString());

					// one answer slot per question, filled in by the list adapter
					mAnswerObj = new JSONObject();
					mAnswerObj.put("answer", "");
					mAnswerObj.put("question_id", QuizOBj.getString("id"));
					mAnswerObj.put("question_type", QuizOBj.getString("question_type"));
							
							
					// For the first data entry, slot j lands at index j of mWholeArray, the same
					// position the adapter uses for question j in mTestList.
					mWholeArray.put(mAnswerObj);
					// A new quiz object is made for each question, so only the last question's
					// quiz_id is sent.
					mQuizObj = new JSONObject();

					mQuizObj.put("quiz_id", QuizOBj.getString("quiz_id"));

					mTestList.add(mMap);

				}
				

				// This runs after each data entry's questions. With a single entry the array ends
				// up as [slot 0 .. slot n-1, student, quiz], and each later entry's slots come
				// after two more objects.
				try {
					mStudentObj = new JSONObject();
					mStudentObj.put("student_id",
							PrefUtil.getSession("user_type_primary_id",
									getApplicationContext()));
					mWholeArray.put(mStudentObj);
					mWholeArray.put(mQuizObj);
				} catch (Exception e) {
					System.out.println("Exception res" + e.toString());
				}

			}
			
		} catch (Exception e) {
			System.out.println("Exception res" + e.toString());
		}

		return false;

	}

	public static String apiPOSTResponse(String url) {
		InputStream is = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		HttpResponse response = null;
		try {
			response = httpclient.execute(httpPost);
			EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			System.out.println("sssssss" + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("sssssssss" + e.toString());
		} catch (IllegalStateException e) {
		} catch (Exception e) {

		}

		return convertStreamToString(is);

	}

	/**
	 * Reads the stream line by line and appends "\n" after every line, so "a\nb" becomes "a\nb\n".
	 * The stream is closed in the finally block, and a null stream raises a NullPointerException
	 * that is caught, giving "".
	 */
	public static String convertStreamToString(InputStream is) {
		String value = "";
		try {
			 BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			Log.i("STREAM1", "STEA");
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				Log.i("SB", sb.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			Log.d("tag", "values : " + sb.toString());
			value = sb.toString();
		}catch (NullPointerException e) {

		}
		return value;
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
				.setTitle("Submit Test")
				.setMessage("Are you sure you want to Submit Your Test?")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								new mAnswerSubmit().execute();

							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	/**
	 * Stores the text at index part (0 to 3) of the slot's answer array. If that answer is not an
	 * array yet, such as the initial "", getJSONArray throws and the write is dropped; getView
	 * then rewrites the whole array.
	 */
	private void matchAnswer(int position, int part, Editable text) {
		try {
			mWholeArray.getJSONObject(position).getJSONArray("answer").put(part, text.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * Rows mirror mTestList. Each answer is read from and written to the mWholeArray object at the
	 * same position.
	 */
	private class Test_Adapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;

		public Test_Adapter(Context con) {
			context = con;
			inflater = (LayoutInflater) context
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

		/**
		 * Views of one row, cached in the row's tag. ref holds the position the row currently
		 * shows, and the match watchers read it.
		 */
		private class viewHold {
			LinearLayout mOptional, mMatch, mTrueFalse;
			TextView mQuestionTitle, mCount;
			RadioButton mOption1, mOption2, mOption3, mOption4;
			RadioGroup mMultiOption, mMultiOption1;
			RelativeLayout mParentLayout;
			TextView matchmOption1, matchmOption2, matchmOption3,
					matchmOption4;
			TextView match1, match2, match3, match4;
			EditText matchEdit1, matchEdit2, matchEdit3, matchEdit4;

			int ref, ref1, ref2, ref3;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final viewHold viewholder;

			// A row is inflated only when no recycled view is offered; otherwise its cached holder
			// is reused.
			if (convertView == null) {
				viewholder = new viewHold();
				convertView = inflater.inflate(R.layout.optionalquestion, null);

				viewholder.mOptional = (LinearLayout) convertView
						.findViewById(R.id.optionalquestionid);
				viewholder.mMatch = (LinearLayout) convertView
						.findViewById(R.id.matchlayoutid);
				viewholder.mTrueFalse = (LinearLayout) convertView
						.findViewById(R.id.truefalselayoutid);

				viewholder.mQuestionTitle = (TextView) convertView
						.findViewById(R.id.question);
				viewholder.mCount = (TextView) convertView
						.findViewById(R.id.count);
				viewholder.mOption1 = (RadioButton) convertView
						.findViewById(R.id.option1);
				viewholder.mOption2 = (RadioButton) convertView
						.findViewById(R.id.option2);
				viewholder.mOption3 = (RadioButton) convertView
						.findViewById(R.id.option3);
				viewholder.mOption4 = (RadioButton) convertView
						.findViewById(R.id.option4);
				viewholder.mMultiOption = (RadioGroup) convertView
						.findViewById(R.id.multioption);
				viewholder.mMultiOption1 = (RadioGroup) convertView
						.findViewById(R.id.multioption1);
				// ---for match---
				viewholder.matchmOption1 = (TextView) convertView
						.findViewById(R.id.matchoption1);
				viewholder.match1 = (TextView) convertView
						.findViewById(R.id.match1);
				viewholder.matchEdit1 = (EditText) convertView
						.findViewById(R.id.matchedit1);
				viewholder.matchmOption2 = (TextView) convertView
						.findViewById(R.id.matchoption2);
				viewholder.match2 = (TextView) convertView
						.findViewById(R.id.match2);
				viewholder.matchEdit2 = (EditText) convertView
						.findViewById(R.id.matchedit2);
				viewholder.matchmOption3 = (TextView) convertView
						.findViewById(R.id.matchoption3);
				viewholder.match3 = (TextView) convertView
						.findViewById(R.id.match3);
				viewholder.matchEdit3 = (EditText) convertView
						.findViewById(R.id.matchedit3);
				viewholder.matchmOption4 = (TextView) convertView
						.findViewById(R.id.matchoption4);
				viewholder.match4 = (TextView) convertView
						.findViewById(R.id.match4);
				viewholder.matchEdit4 = (EditText) convertView
						.findViewById(R.id.matchedit4);

				convertView.setTag(viewholder);
			} else {
				viewholder = (viewHold) convertView.getTag();
			}
			viewholder.mCount.setText("" + (position + 1));

			// The layout is picked with contains, tested in order, while the content below is
			// filled only on an exact match with equals. A type such as "13" therefore shows the
			// option layout but binds no options.
			if (mTestList.get(position).get("question_type").contains("1")) {
				viewholder.mOptional.setVisibility(View.VISIBLE);
				viewholder.mTrueFalse.setVisibility(View.GONE);
				viewholder.mMatch.setVisibility(View.GONE);
			} else if (mTestList.get(position).get("question_type")
					.contains("2")) {
				viewholder.mOptional.setVisibility(View.GONE);
				viewholder.mTrueFalse.setVisibility(View.VISIBLE);
				viewholder.mMatch.setVisibility(View.GONE);

			} else if (mTestList.get(position).get("question_type")
					.contains("3")) {
				viewholder.mOptional.setVisibility(View.GONE);
				viewholder.mTrueFalse.setVisibility(View.GONE);
				viewholder.mMatch.setVisibility(View.VISIBLE);

			}
			viewholder.mQuestionTitle.setText(mTestList.get(position).get(
					"question_name"));

			if (mTestList.get(position).get("question_type").equals("1")) {
				viewholder.mOption1.setText(mTestList.get(position).get(
						"question_option"));

				viewholder.mOption2.setText(mTestList.get(position).get(
						"question_option1"));

				viewholder.mOption3.setText(mTestList.get(position).get(
						"question_option2"));

				viewholder.mOption4.setText(mTestList.get(position).get(
						"question_option3"));

				// a recycled row shows this question's own answer, not the last question's
				viewholder.mMultiOption.setOnCheckedChangeListener(null);
				// The old listener, which captured the previous row's position, has to be detached
				// first. Otherwise the restore below would copy this question's answer into that
				// other slot.
				viewholder.mMultiOption.clearCheck();
				// A type 1 answer is the checked button's child index, so the third button stores
				// 2. The initial "" is not a number, so optInt returns -1 and nothing is checked.
				int answer = mWholeArray.optJSONObject(position).optInt("answer", -1);
				if (answer >= 0)
					((RadioButton) viewholder.mMultiOption.getChildAt(answer)).setChecked(true);
				viewholder.mMultiOption
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							public void onCheckedChanged(RadioGroup chk,
									int checkedButtonId) {
								// clearCheck reports id -1. That case is skipped, so clearing the
								// group never overwrites a saved answer.
								if (chk.getCheckedRadioButtonId() != -1) {
									View radioButton = chk
											.findViewById(chk
													.getCheckedRadioButtonId());
									int radioIndex = chk.indexOfChild(radioButton);
									try {
										mWholeArray.getJSONObject(position).put(
												"answer", radioIndex);
									} catch (Exception e) {
									}

								}
							}
						});

			}
			if (mTestList.get(position).get("question_type").equals("2")) {

				// The same detach and restore steps as for type 1. Here the answer is the button's
				// label text, so it is restored by comparing each child's label with the stored
				// string.
				viewholder.mMultiOption1.setOnCheckedChangeListener(null);
				viewholder.mMultiOption1.clearCheck();
				for (int c = 0; c < viewholder.mMultiOption1.getChildCount(); c++)
					if (((RadioButton) viewholder.mMultiOption1.getChildAt(c)).getText().toString()
							.equals(mWholeArray.optJSONObject(position).optString("answer")))
						((RadioButton) viewholder.mMultiOption1.getChildAt(c)).setChecked(true);
				viewholder.mMultiOption1
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							public void onCheckedChanged(RadioGroup chk,
									int checkedButtonId) {
								if (chk.getCheckedRadioButtonId() != -1) {
									View radioButton = chk
											.findViewById(chk
													.getCheckedRadioButtonId());
									int radioIndex = chk.indexOfChild(radioButton);
									RadioButton btn = (RadioButton) chk
											.getChildAt(radioIndex);
									try {
										mWholeArray.getJSONObject(position).put(
												"answer",
												btn.getText().toString());
									} catch (Exception e) {
									}

								}
							}
						});

			}

			if (mTestList.get(position).get("question_type").equals("3")) {
				// ref must be updated before the setText calls below, because watchers added on
				// earlier binds fire on setText and write to hold.ref.
				viewholder.ref = position;
				viewholder.match1.setText(mTestList.get(position).get(
						"question_option"));

				viewholder.match2.setText(mTestList.get(position).get(
						"question_option1"));

				viewholder.match3.setText(mTestList.get(position).get(
						"question_option2"));
				viewholder.match4.setText(mTestList.get(position).get(
						"question_option3"));

				viewholder.matchmOption1.setText(mTestList.get(position).get(
						"question_name"));
				viewholder.matchmOption2.setText(mTestList.get(position).get(
						"question_name1"));
				viewholder.matchmOption3.setText(mTestList.get(position).get(
						"question_name2"));
				viewholder.matchmOption4.setText(mTestList.get(position).get(
						"question_name3"));

				// A recycled EditText still shows the previous question's text, so the saved text
				// for this position replaces it; a null entry shows as empty.
				if (arrTemp != null && arrTemp.length > 0) {
					viewholder.matchEdit1.setText(arrTemp[position]);
				}
				if (arrTemp1 != null && arrTemp1.length > 0) {
					viewholder.matchEdit2.setText(arrTemp1[position]);
				}
				if (arrTemp2 != null && arrTemp2.length > 0) {
					viewholder.matchEdit3.setText(arrTemp2[position]);
				}
				if (arrTemp3 != null && arrTemp3.length > 0) {
					viewholder.matchEdit4.setText(arrTemp3[position]);
				}

				// Watchers are added on every bind and never removed, so a row bound n times
				// carries n watchers per box. They all read the same hold.ref and so write to the
				// same place.
				viewholder.matchEdit1.addTextChangedListener(new TextWatcher() {
					final viewHold hold = viewholder;

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void afterTextChanged(Editable arg0) {
						// The text is kept both in arrTemp, so it survives row recycling, and in
						// the answer payload.
						arrTemp[hold.ref] = arg0.toString();
						matchAnswer(hold.ref, 0, arg0);

					}
				});
				viewholder.matchEdit2.addTextChangedListener(new TextWatcher() {
					final viewHold hold = viewholder;

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void afterTextChanged(Editable arg0) {

						arrTemp1[hold.ref] = arg0.toString();
						matchAnswer(hold.ref, 1, arg0);

					}
				});
				viewholder.matchEdit3.addTextChangedListener(new TextWatcher() {
					final viewHold hold = viewholder;

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void afterTextChanged(Editable arg0) {

						arrTemp2[hold.ref] = arg0.toString();
						matchAnswer(hold.ref, 2, arg0);

					}
				});
				viewholder.matchEdit4.addTextChangedListener(new TextWatcher() {
					final viewHold hold = viewholder;

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void afterTextChanged(Editable arg0) {
						arrTemp3[hold.ref] = arg0.toString();
						matchAnswer(hold.ref, 3, arg0);

					}
				});
				// After the restore, the four current texts replace the slot's answer with a new
				// four-element array. This also turns the initial "" into the array that
				// matchAnswer writes into.
				String Editans1 = viewholder.matchEdit1.getText().toString();
				String Editans2 = viewholder.matchEdit2.getText().toString();
				String Editans3 = viewholder.matchEdit3.getText().toString();
				String Editans4 = viewholder.matchEdit4.getText().toString();
				JSONArray mArray = new JSONArray();
				try {

					mArray.put(0, Editans1);
					mArray.put(1, Editans2);
					mArray.put(2, Editans3);
					mArray.put(3, Editans4);
					mWholeArray.getJSONObject(position).put("answer", mArray);
				} catch (Exception e) {
				}

			}

			mQuesId = mTestList.get(position).get("question_id");
			mQusType = mTestList.get(position).get("question_type");
			mQusAns = mTestList.get(position).get("question_answer");
			mQuizId = mTestList.get(position).get("quiz_id");

			return convertView;

		}

	}

	/**
	 * Posts the answers off the main thread. Messages 0 and 1 to the handler bracket the request,
	 * the same as in the loading task.
	 */
	private class mAnswerSubmit extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			return postanswerdetails();

		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mBaseHandler.sendEmptyMessage(1);
			// a failed save keeps the test open with its answers, so it can be submitted again
			if (!result) {
				Utils.displayToast(TestFragment.this, "Not Submitted, try again");
				return;
			}
			// The timer is cancelled here as well, because the back-dialog path does not cancel it
			// before submitting.
			if (timer != null)
				timer.cancel();
			Intent i = new Intent(TestFragment.this, Homepage.class);
			startActivity(i);
			finish();

		}

	}

	/**
	 * Fetches the test off the main thread, then sets up the screen on the main thread.
	 */
	private class mGetTestDetails1 extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			return posttestdetails();

		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mBaseHandler.sendEmptyMessage(1);
			// The boolean result is not used. Whether any question was parsed decides which views
			// appear.
			if (mTestList.size() > 0) {
				// Each array gets one entry per question, so positions from the adapter are always
				// valid indexes. They must exist before the adapter is set, because match rows
				// read and write them.
				arrTemp = new String[mTestList.size()];
				arrTemp1 = new String[mTestList.size()];
				arrTemp2 = new String[mTestList.size()];
				arrTemp3 = new String[mTestList.size()];

				noresult.setVisibility(View.GONE);
				mSubmitTest.setVisibility(View.VISIBLE);
				testlist.setVisibility(View.VISIBLE);
				mStudentObj = new JSONObject();
				mQuizObj = new JSONObject();
				// ":00" is appended as seconds, so "01:30" becomes "01:30:00", which is
				// 1*3,600,000 + 30*60,000 + 0 = 5,400,000 ms. A limit without a colon, such as
				// "90", splits into two parts and leaves milli at 0.
				String str = mTimeLimit+":00";
				System.out.println("mTimeLimit" +str);
				long milli = 0;
				String[] arr = str.split(":");
				if(arr.length == 3){
					 milli = Integer.parseInt(arr[0]) * 60 * 60 * 1000
				                + Integer.parseInt(arr[1]) * 60 * 1000
				                + Integer.parseInt(arr[2]) * 1000;
				}
				System.out.println("mTimeLimit milli" +milli);
				
				// Shows the raw millisecond count until the first tick replaces it with hh:mm:ss.
				textViewTime.setText(""+milli);

				testlist.setAdapter(new Test_Adapter(getApplicationContext()));
				
				// With milli 0, CountDownTimer finishes at once and the label shows "Completed.".
				timer = new CounterClass(milli, 1000);
				timer.start();

			} else {
				// No parsed questions, including after a failed request, shows the empty-result
				// text and hides the list and Submit.
				noresult.setVisibility(View.VISIBLE);
				testlist.setVisibility(View.GONE);
				mSubmitTest.setVisibility(View.GONE);

			}

		}

	}

	/**
	 * Counts down the test time on the main thread and updates textViewTime once per interval.
	 */
	@SuppressLint("NewApi")
@TargetApi(9) public class CounterClass extends CountDownTimer {

		public CounterClass(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Reaching zero only changes the label; nothing here submits the answers.
			textViewTime.setText("Completed.");
		}

		@SuppressLint("NewApi") @TargetApi(9) @Override
		public void onTick(long millisUntilFinished) {
			long millis = millisUntilFinished;
			// Whole hours, then the minutes and seconds left over. For example, 3,725,000 ms gives
			// hours 1, minutes 62 - 60 = 2 and seconds 3725 - 3720 = 5, shown as "01:02:05".
			String hms = String.format(
					"%02d:%02d:%02d",
					TimeUnit.MILLISECONDS.toHours(millis),
					TimeUnit.MILLISECONDS.toMinutes(millis)
							- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
									.toHours(millis)),
					TimeUnit.MILLISECONDS.toSeconds(millis)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
									.toMinutes(millis)));

			textViewTime.setText(hms);

		}
	}

}
