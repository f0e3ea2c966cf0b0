/*
 * Builds a form that loads the user's courses into a spinner. It collects an assignment title,
 * text, deadline and optional attached files, and posts the assignment to a web API.
 * mGetClassDetails fills the course lists when the view is created. The share button first
 * rewrites links in the text into HTML anchors held in link, then mUpload_Notes posts the form and
 * keeps the returned record id in mNoteId. Only after that post succeeds are attachments queued
 * through Upload_Service, which tags each file with mNoteId, so the post must come before the
 * uploads. uploadReceiver, registered between onResume and onPause, closes the progress dialog
 * when an upload ends.
 */
package com.elnevex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.alexbbb.uploadservice.UploadRequest;
import com.alexbbb.uploadservice.UploadService;
import com.calsavia.utils.HttpUtil;
import com.calsavia.utils.PrefUtil;
import com.calsavia.utils.UIUtils;
import com.calsavia.utils.Utils;
import com.handler.ProgressDialogHandler;
import com.vishwaniketan.android.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class assignment extends Fragment implements DatePickerDialog.OnDateSetListener {

	private Spinner mselectClass;
	private EditText mNotesTitle, mNotesContent;
	private Button Mupload_files, Mshare_notes;
	/**
	 * Placeholder spinner labels; onPostExecute of mGetClassDetails replaces them with the loaded
	 * course names.
	 */
	private String[] state = { "Teacher", "Student" };
	/**
	 * mClasses, mCourse_id and mclass_id are appended together for each JSON entry in
	 * getAllCourses, so index i in each list refers to the same course and a spinner position
	 * indexes all three.
	 */
	ArrayList<String> mClasses = new ArrayList<String>();
	ArrayList<String> mteacher_id = new ArrayList<String>();
	ArrayList<String> mCourse_id = new ArrayList<String>();
	ArrayList<String> mclass_id = new ArrayList<String>();
	private String mClass_id = "";
	private String mcourse_id = "";
	private String mNoteId = "";
	private String mFilePath = "";
	TextView dateofsubmission;
	ArrayAdapter<String> adapter_state;
	/**
	 * Parallel lists of attachment paths and display names: every add and remove touches both at
	 * the same index, and Comments_adapter1 reads them by position.
	 */
	ArrayList<String> mSelectedFilespath1 = new ArrayList<String>();
	ArrayList<String> mSelectedFilesname1 = new ArrayList<String>();
	private static final int FILE_SELECT_CODE = 5;
	/**
	 * Counts Upload_Service calls made by this fragment instance and is never reset; mUpload_Notes
	 * compares the attachment count against it.
	 */
	private int count = 0;
	/**
	 * HTML version of the content built by the share click; it stays empty when the text held no
	 * link keyword, and then uploadnotes sends the raw text instead.
	 */
	StringBuilder link = new StringBuilder();
	Context thiscontext;
	Comments_adapter1 mAdapter;
	ListView mDynamic_List;
	private ProgressDialogHandler mBaseHandler;
	private String customtext;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.assignment_detail, container,
				false);
		mSelectedFilesname1.clear();
		mSelectedFilespath1.clear();
		// The context comes from the container, so this requires a non-null container.
		thiscontext = container.getContext();
		mBaseHandler = new ProgressDialogHandler(thiscontext);
		mselectClass = (Spinner) rootView.findViewById(R.id.standardscience);
		mNotesTitle = (EditText) rootView.findViewById(R.id.entername);
		mNotesContent = (EditText) rootView.findViewById(R.id.writetextnotes);
		Mupload_files = (Button) rootView.findViewById(R.id.uploadfiles);
		Mshare_notes = (Button) rootView.findViewById(R.id.button2);
		mSelectedFilespath1.clear();
		mSelectedFilesname1.clear();
		// Clearing before the fetch keeps a re-created view from appending a second copy of every
		// course to the parallel lists.
		mClasses.clear();
		mCourse_id.clear();
		mclass_id.clear();
		mAdapter = new Comments_adapter1(thiscontext);
		mDynamic_List = (ListView) rootView.findViewById(R.id.dynamic_layout1);
		dateofsubmission = (TextView) rootView
				.findViewById(R.id.dateofsubmission);
		dateofsubmission.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Calendar now = Calendar.getInstance();
				// The picker opens on today's date, and because this fragment is the listener, the
				// chosen date arrives in onDateSet.
				DatePickerDialog dpd = DatePickerDialog
						.newInstance(assignment.this,
								now.get(Calendar.YEAR), // Initial
														// year
								now.get(Calendar.MONTH), // Initial
															// month
								now.get(Calendar.DAY_OF_MONTH) // Inital
																// day
						);
				dpd.show(getActivity()
						.getFragmentManager(), "Datepickerdialog");
			}
		});
		Mshare_notes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turn links in the content into anchor tags
				link.setLength(0);
				customtext = null;
				try {

					if (mNotesContent.getText().toString().contains("https:")) {
						customtext = mNotesContent.getText().toString().replace(
								"https", " https");
					} else if (mNotesContent.getText().toString().contains(
							"http:")) {
						customtext = mNotesContent.getText().toString()
								.replace("http", " http");

					} else if (mNotesContent.getText().toString().contains(
							"www.")) {
						customtext = mNotesContent.getText().toString().replace(
								"www", " www");
					}

					// When no branch matched, customtext is still null, so split throws a
					// NullPointerException that the empty catch swallows; link then stays empty.
					String[] splitted = customtext.split(" ");

					if (splitted != null) {
						for (int i = 0; i < splitted.length; i++) {
							if (splitted[i].startsWith("www.")
									|| splitted[i].startsWith("http:")
									|| splitted[i].startsWith("https:")) {
								System.out
										.println("splitted items in list"
												+ splitted[i]);

								String encodedLink = TextUtils
										.htmlEncode(splitted[i]);
								// Link tokens get no trailing space while other tokens get one, so
								// a word after a link follows the closing tag directly; every
								// token is HTML-encoded in both branches.
								link.append("<a href=\"" + encodedLink + "\">"
										+ encodedLink + "</a>");

								System.out.println(link);

							} else {
								link.append(TextUtils.htmlEncode(splitted[i])
										+ " ");

							}
						}
					}

				} catch (Exception e) {
				}

				// Both checks run after link was rebuilt: the post needs at least one loaded class
				// and a non-empty title.
				if (mclass_id.isEmpty()) {
					Utils.displayToast(thiscontext, "No classes found");
				} else if (mNotesTitle.length() > 0) {

					new mUpload_Notes().execute();

				} else {
					Utils.displayToast(thiscontext, "Enter Assignment Title");
				}
			}
		});
		Mupload_files.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showFileChooser();

			}
		});
		// The load starts after all listeners are attached; the spinner only gets its adapter once
		// the load finishes.
		new mGetClassDetails().execute();
		mselectClass.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
				// The spinner position indexes the parallel course lists, so the selected course
				// id and class id always come from the same JSON entry.
				mClass_id = mclass_id.get(position);
				mcourse_id = mCourse_id.get(position);
				mselectClass.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so upload callbacks reach this fragment
		// only while it is resumed.
		uploadReceiver.register(thiscontext);
	}

	@Override
	public void onPause() {
		super.onPause();
		uploadReceiver.unregister(thiscontext);
	}

	/**
	 * Sends message 0 to the progress handler before the fetch and message 1 after it; the fetch
	 * runs off the UI thread and the spinner is filled back on it.
	 */
	private class mGetClassDetails extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return getAllCourses();
		}

		@Override
		@SuppressLint("InlinedApi")
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {

				mBaseHandler.sendEmptyMessage(1);
				// With no courses loaded, get(0) throws IndexOutOfBoundsException and the outer
				// catch swallows it, so the spinner gets no adapter and mclass_id stays empty,
				// which blocks sharing.
				mClass_id = mclass_id.get(0);
				mcourse_id = mCourse_id.get(0);
				// Copies the course names into an array for the ArrayAdapter; the order matches
				// the id lists.
				state = new String[mClasses.size()];
				state = mClasses.toArray(state);
				try {
					adapter_state = new ArrayAdapter<String>(thiscontext,
							android.R.layout.simple_spinner_item, state);
					adapter_state
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mselectClass.setAdapter(adapter_state);
					mselectClass.setSelection(0);
				} catch (NullPointerException e) {
					System.out.println("exception in fragment" + e.toString());
				}

			} catch (Exception e) {
			}

		}
	}

	private class mUpload_Notes extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return uploadnotes();
		}

		@Override
		@SuppressLint("InlinedApi")
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mBaseHandler.sendEmptyMessage(1);
			// result is the return value of uploadnotes: true only when the response parsed and
			// held both msg and last_inserted_id.
			if (result) {
				UIUtils.showToast(thiscontext, Utils.mResponse);
				// Message 0 is sent again for each file; uploadReceiver sends message 1 on
				// completion or error. The lists are cleared right after queuing, because each
				// UploadRequest already holds its own path and name.
				if (mSelectedFilespath1.size() > count) {
					for (int i = 0; i < mSelectedFilespath1.size(); i++) {
						mBaseHandler.sendEmptyMessage(0);
						Upload_Service(mSelectedFilespath1.get(i),
								mSelectedFilesname1.get(i));
					}
					mSelectedFilesname1.clear();
					mSelectedFilespath1.clear();
					mAdapter.notifyDataSetChanged();

				} else {
					// With no attachments beyond count, there is nothing to upload, so the screen
					// goes to Teachers_Home and closes the current activity at once.
					Intent i = new Intent(thiscontext, Teachers_Home.class);
					startActivity(i);
					getActivity().finish();
				}
			} else {
				UIUtils.showToast(thiscontext, "Server Problem");
				// Clears the shared response text so a stale message is not shown later.
				Utils.mResponse = "";
			}
		}
	}

	/**
	 * Builds the URL from the session's type and primary id and appends one entry per array
	 * element to the three lists. A parse failure partway through keeps the entries appended so
	 * far. It returns false on every path, and onPostExecute does not read the value.
	 */
	private boolean getAllCourses() {

		String url = "https://school.example/api/getAllCourses/"
				+ PrefUtil.getSession("type", thiscontext) + "/"
				+ PrefUtil.getSession("user_type_primary_id", thiscontext);
		try {
			JSONArray mArray = new JSONArray(HttpUtil.apiGETResponse(url));
			for (int i = 0; i < mArray.length(); i++) {
				JSONObject mMobj = mArray.getJSONObject(i);
				mClasses.add(mMobj.getString("course"));
				mCourse_id.add(mMobj.getString("course_id"));
				mclass_id.add(mMobj.getString("class_id"));
			}
		} catch (Exception e) {
			System.out.println("images from response" + e.toString());
		}

		return false;
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is zero-based, so 1 is added; the parts are not zero-padded, so month index
		// 2 and day 5 give "-3-5" after the year.
		String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
		dateofsubmission.setText(date);
	}

	private boolean uploadnotes() {

		String url = "https://school.example/api/assignment/store";

		// If building the parameters throws, postParams can be partial or null and is still passed
		// to the POST.
		List<NameValuePair> postParams = null;
		try {
			postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("title", UIUtils
					.getStringFromEditText(mNotesTitle)));
			// link wins whenever the share click produced anchors; otherwise the raw EditText text
			// is sent.
			if (link != null && link.toString().length() > 0) {
				postParams
						.add(new BasicNameValuePair("assignment", link
								.toString()));
			} else {
				postParams.add(new BasicNameValuePair("assignment", mNotesContent
						.getText().toString()));
			}
			postParams.add(new BasicNameValuePair("course_id", mcourse_id));
			postParams.add(new BasicNameValuePair("class_id", mClass_id));
			postParams
					.add(new BasicNameValuePair("teacher_id", PrefUtil
							.getSession("user_type_primary_id", thiscontext)));
			// The deadline is whatever the TextView currently shows, so before a date is picked it
			// is the layout's initial text.
			postParams.add(new BasicNameValuePair("dead_line", dateofsubmission
					.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			JSONObject json = new JSONObject(HttpUtil.apiPOSTResponse(url,
					postParams));
			System.out.println("after update the notes in assignment page"
					+ json.toString());
			// msg is read first, so a response without last_inserted_id still sets Utils.mResponse
			// before this method returns false.
			Utils.mResponse = json.getString("msg");
			// Upload_Service sends this id with every file, which is why the files are only queued
			// after this post succeeds.
			mNoteId = json.getString("last_inserted_id");
		} catch (Exception e) {
			System.out.println("images from response" + e.toString());
			return false;
		}
		return true;

	}

	/**
	 * Receives the upload progress of the attached files.
	 */
	private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

		@Override
		public void onProgress(String uploadId, int progress) {
		}

		@Override
		public void onError(String uploadId, Exception exception) {
			System.out.println("error in upload" + exception.toString());
			// An error only closes the progress dialog and shows a toast; the attachment lists
			// were already cleared when the uploads were queued.
			mBaseHandler.sendEmptyMessage(1);
			UIUtils.showToast(thiscontext, "File upload failed");
		}

		@Override
		public void onCompleted(String uploadId, int serverResponseCode,
				String serverResponseMessage) {
			// Each completed upload starts Teachers_Home and finishes the activity, so with
			// several files the first completion leaves the screen.
			mBaseHandler.sendEmptyMessage(1);
			System.out.println("server response message"
					+ serverResponseMessage);
			Intent i = new Intent(thiscontext, Teachers_Home.class);
			startActivity(i);
			getActivity().finish();

		}
	};

	private void showFileChooser() {

		// Shows a title-less dialog with two icons: one opens the picture options, the other
		// starts FileChooser with FILE_SELECT_CODE.
		final Dialog settingsDialog = new Dialog(thiscontext);
		settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		settingsDialog.setContentView(getActivity().getLayoutInflater()
				.inflate(R.layout.popupchoose, null));

		ImageView chooseImage = (ImageView) settingsDialog
				.findViewById(R.id.image);
		ImageView file = (ImageView) settingsDialog.findViewById(R.id.file);
		chooseImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				settingsDialog.dismiss();
				// The picture options only appear while the pager shows item 1; otherwise the tap
				// just closes the dialog.
				if (Homepage.mViewPager.getCurrentItem() == 1) {
					AlertDialog.Builder ab = new AlertDialog.Builder(
							thiscontext);
					ab.setTitle("Picture");
					ab.setItems(getResources().getStringArray(R.array.items),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int choice) {
									// Choice 0 captures a photo with the camera; any other choice
									// picks an image from the gallery. Request codes 3 and 4 match
									// the branches in onActivityResult.
									if (choice == 0) {

										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);

										if (intent
												.resolveActivity(thiscontext
														.getPackageManager()) != null) {
											File photo = new File(
													Environment
															.getExternalStorageDirectory(),
													"LMS" + Utils.getID()
															+ ".jpeg");
											intent.putExtra(MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(photo));
											// mFilePath is set before the camera launches, because
											// the request-3 branch of onActivityResult reads the
											// path from this field rather than from the returned
											// Intent.
											mFilePath = photo.getAbsolutePath();
											getActivity()
													.startActivityForResult(
															intent, 3);
										}
									} else {
										if (Utils.mBitmap != null) {
											Utils.mBitmap = null;
										}
										Intent intent = new Intent();
										intent.setType("image/*");
										intent.setAction(Intent.ACTION_GET_CONTENT);
										if (intent
												.resolveActivity(thiscontext
														.getPackageManager()) != null) {

											getActivity()
													.startActivityForResult(
															Intent.createChooser(
																	intent,
																	"Select Image"),
															4);
										}

									}
								}
							});
					ab.show();
				}

			}
		});
		file.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				settingsDialog.dismiss();
				Intent intent1 = new Intent(thiscontext, FileChooser.class);
				getActivity().startActivityForResult(intent1, FILE_SELECT_CODE);

			}
		});
		settingsDialog.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handled only while pager item 1 is showing; a cancelled result returns
		// without changing the lists.
		if (Homepage.mViewPager.getCurrentItem() == 1) {
			System.out.println("inside acivity result 1");
			try {
				String[] mSpiltText = null;
				if (resultCode != Activity.RESULT_OK) {
					return;
				}
				if (requestCode == 4) {// image from gallery
					System.out.println("ACTION_GALLERY" + mFilePath);
					Uri selectedImageUri = data.getData();
					// From KitKat on, the path comes from getImagePath1, which returns "" when its
					// queries fail.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						mFilePath = getImagePath1(selectedImageUri);

					} else {
						mFilePath = getPath(selectedImageUri);
					}
					try {
						// Takes the text after the last slash: "/storage/x/pic.jpeg" gives
						// "/pic.jpeg", which splits into "" and "pic.jpeg", so index 1 is the
						// name. For a path with no slash, such as "", substring(-1) throws; the
						// catch then writes into a null array, and the outer catch shows the toast
						// without adding anything.
						mSpiltText = mFilePath.substring(
								mFilePath.lastIndexOf("/")).split("/");
						mSelectedFilesname1.add(mSpiltText[1]);
						mSelectedFilespath1.add(mFilePath);
						// Resetting the adapter makes the list redraw with the new entry.
						mDynamic_List.setAdapter(mAdapter);

					} catch (Exception e) {
						mSpiltText[1] = mFilePath.toString();
					}

				} else if (requestCode == 3) {// picture from camera
					System.out.println("ACTION_TAKE_PICTURE" + mFilePath);

					try {
						mSpiltText = mFilePath.substring(
								mFilePath.lastIndexOf("/")).split("/");
						mSelectedFilesname1.add(mSpiltText[1]);
						mSelectedFilespath1.add(mFilePath);
						mDynamic_List.setAdapter(mAdapter);

					} catch (Exception e) {
						mSpiltText[1] = mFilePath.toString();
					}
				} else if (requestCode == FILE_SELECT_CODE) {// file from FileChooser
					System.out.println("FILE_SELECT_CODE" + mFilePath);
					try {
						// FileChooser returns the folder and the file name as separate extras, and
						// they are joined with "/" to form the upload path.
						mFilePath = data.getStringExtra("GetPath") + "/"
								+ data.getStringExtra("GetFileName");
						mSelectedFilesname1.add(data
								.getStringExtra("GetFileName"));
						mSelectedFilespath1.add(mFilePath);
						mDynamic_List.setAdapter(mAdapter);

					} catch (Exception e) {
					}
				} else {
					System.out.println("FILE_SELECT_CODE OTHERS"
							+ requestCode);
				}

			}

			catch (Exception e) {
				try {
					UIUtils.displayToast(thiscontext,
							"Cant't find the file path");
				} catch (Exception e2) {
				}
			}
		}

	}

	/**
	 * Reads the DATA column from the first row of the managed query; it assumes the cursor has at
	 * least one row.
	 */
	public String getPath(Uri uri) {
		String[] columnName = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(uri, columnName, null, null,
				null);
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	// Uploading Notes File Service
	public void Upload_Service(final String path, final String name) {
		// count rises even when startUpload throws, since the increment comes before the attempt.
		count++;
		final String fileToUploadPath = path;
		// A random UUID is the upload id, so each request is distinct.
		final UploadRequest request = new UploadRequest(thiscontext,
				UUID.randomUUID().toString(),
				"https://school.example/api/notes_assignment/Uploadfiles");
		request.addFileToUpload(fileToUploadPath, "file", name,
				"application/octet-stream");
		System.out.println("last_inserted_id" + mNoteId);
		request.addParameter("last_inserted_id", mNoteId);
		request.addParameter("module", "Assignment");
		request.addParameter("teacher_id",
				PrefUtil.getSession("user_type_primary_id", thiscontext));
		request.setNotificationConfig(R.drawable.elnevex,
				getString(R.string.app_name), "File Uploading",
				"Sucessfully updated your notes", "Error", false);
		try {
			UploadService.startUpload(request);
		} catch (Exception exc) {
			System.out.println("Error in exception" + exc.toString());
		}

	}

	public String getImagePath1(Uri uri) {
		String path = "";
		try {
			// Reads column 0 of the document row and keeps the text after the last ":", so
			// "image:42" gives "42". It then looks up that _ID in external media images and
			// returns its DATA path; any failure yields "".
			Cursor cursor = thiscontext.getContentResolver().query(uri, null,
					null, null, null);
			cursor.moveToFirst();
			String document_id = cursor.getString(0);
			document_id = document_id
					.substring(document_id.lastIndexOf(":") + 1);
			cursor.close();
			cursor = thiscontext.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					MediaStore.Images.Media._ID + " = ? ",
					new String[] { document_id }, null);
			cursor.moveToFirst();
			path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			System.out.println("path111:" + path);
			cursor.close();
		} catch (Exception e) {
		}

		return path;
	}

	private String getPathOfImage1(Uri uri) {

		// Uses the part after the first ":" of the document id. An id without a colon throws
		// ArrayIndexOutOfBoundsException, and no matching row leaves the result "".
		String wholeID = DocumentsContract.getDocumentId(uri);
		System.out.println("WholeId:" + wholeID);
		String id = wholeID.split(":")[1];

		String[] column = { MediaStore.Images.Media.DATA };

		String sel = MediaStore.Images.Media._ID + "=?";

		Cursor cursor = thiscontext.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
				new String[] { id }, null);
		String filePath = "";

		int columnIndex = cursor.getColumnIndex(column[0]);

		if (cursor.moveToFirst()) {
			filePath = cursor.getString(columnIndex);
		}

		System.out.println("File Path1:" + filePath);
		cursor.close();
		return filePath;

	}

	/**
	 * Lists the chosen attachments straight from the fragment's parallel lists, so
	 * notifyDataSetChanged is enough after they change.
	 */
	private class Comments_adapter1 extends BaseAdapter {

		LayoutInflater inflater;
		Context context;

		public Comments_adapter1(Context con) {
			context = con;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return mSelectedFilespath1.size();
		}

		@Override
		public Object getItem(int position) {

			return mSelectedFilespath1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final viewHold viewholder;

			// Views are inflated once and reused through the tag holder.
			if (convertView == null) {
				viewholder = new viewHold();
				convertView = inflater.inflate(R.layout.dynamic1_layout, null);
				viewholder.mNotesTitle = (TextView) convertView
						.findViewById(R.id.sciencenotes1);
				viewholder.mCancel = (ImageView) convertView
						.findViewById(R.id.notes_cancel1);
				viewholder.mParentLayout = (RelativeLayout) convertView
						.findViewById(R.id.parent_layout);

				convertView.setTag(viewholder);
			} else {
				viewholder = (viewHold) convertView.getTag();
			}
			try {
				if (mSelectedFilesname1.size() > 0) {
					viewholder.mParentLayout.setVisibility(View.VISIBLE);
					// Names pass through Html.fromHtml, so markup characters in a file name are
					// interpreted rather than shown literally.
					viewholder.mNotesTitle.setText(Html
							.fromHtml(mSelectedFilesname1.get(position)));
				} else {
					viewholder.mParentLayout.setVisibility(View.GONE);
				}
				// The listener is set again on each bind so it captures the current position, and
				// it removes that index from both parallel lists to keep them aligned.
				viewholder.mCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mSelectedFilespath1.remove(position);
						mSelectedFilesname1.remove(position);
						mAdapter.notifyDataSetChanged();
					}
				});

			} catch (Exception e) {
				System.out.println("s" + e.toString());
			}
			return convertView;
		}

		private class viewHold {
			TextView mNotesTitle;
			ImageView mCancel;
			RelativeLayout mParentLayout;

		}

	}

}
