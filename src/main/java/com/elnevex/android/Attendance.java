/*
 * Records attendance for one class. It loads the teacher's classes into a spinner, reloads the
 * student roster whenever the class, date or either time changes, lets the teacher tick who is
 * present and posts the ticked students as one JSON payload. Each network call runs in an
 * AsyncTask that sends handler message 0 before its work and 1 after it. The static mStudentList
 * is the shared roster: getStudentList fills it, the adapter and the check-all box flip each row's
 * isChecked between "Y" and "N", and the submit click reads it into mObj, which Updateattadance
 * then posts.
 */
package com.elnevex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calsavia.utils.HttpUtil;
import com.calsavia.utils.PrefUtil;
import com.handler.ProgressDialogHandler;
import com.vishwaniketan.android.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Attendance extends Activity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	private Spinner mSelectCourse, mSelectType;
	private Button mDate, mFromtime, mToTime, mSubmit, report;
	private ListView mAttendenceList;
	private CheckBox checkall;
	ArrayAdapter<String> adapter_state;
	private ProgressDialogHandler mBaseHandler;
	/**
	 * Set just before a time picker opens, so onTimeSet knows which button and field the picked
	 * time belongs to.
	 */
	private String mSelectedTime = "";
	/**
	 * Class names for the spinner; after loading, index 0 is the "Select Class" prompt, so spinner
	 * position p matches mclass_id index p - 1.
	 */
	ArrayList<String> mClasses = new ArrayList<String>();
	ArrayList<String> mteacher_id = new ArrayList<String>();
	ArrayList<String> mCourse_id = new ArrayList<String>();
	/**
	 * Class ids in server order, parallel to the names: with classes A and B loaded, picking
	 * position 2 (B) reads mclass_id.get(1).
	 */
	ArrayList<String> mclass_id = new ArrayList<String>();
    /**
     * Initial spinner labels, replaced by the loaded class names in mGetClassDetails1.
     */
    private String[] state = { "Select Type",
    			"Assignment",
    			"Note", "Quiz" };
    /**
     * An empty string means not chosen yet; the submit click checks the times and date by their
     * length, while an empty class id is still sent.
     */
    private String mClass_id = "";
    private String fromtime="";
    private String totime ="";
    private String mDateString ="";
    /**
     * Static, so every Attendance instance and the adapter share one roster; each row maps
     * student_name, roll_number and isChecked ("Y" or "N").
     */
    public static ArrayList<HashMap<String ,String >> mStudentList = new ArrayList<HashMap<String, String>>();
    /**
     * Built by the submit click and read by Updateattadance on the worker thread.
     */
    JSONObject mObj = null;
    JSONObject mStudents = new JSONObject();
    private LinearLayout backlay;
    LinearLayout export_lay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance);
		
		backlay = (LinearLayout) findViewById(R.id.backlay);
		
		backlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		checkall = (CheckBox) findViewById(R.id.checkall);
		export_lay = (LinearLayout) findViewById(R.id.export_lay);
		// This layout and the report button both open ExportData.
		export_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i =new Intent(Attendance.this,ExportData.class);
				startActivity(i);
			}
		});
		// Starts checked to match getStudents, which marks every loaded row "Y".
		checkall.setChecked(true);
		mBaseHandler = new ProgressDialogHandler(this);
		mDate = (Button) findViewById(R.id.date);
		mFromtime = (Button) findViewById(R.id.fromtime);
		mToTime = (Button) findViewById(R.id.totime);
		mAttendenceList = (ListView) findViewById(R.id.attendence);
		mSelectCourse = (Spinner) findViewById(R.id.standardscience);
		mSubmit = (Button) findViewById(R.id.submit);
		report = (Button) findViewById(R.id.report);
		
		report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Attendance.this, ExportData.class));
			}
		});
		
		mSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Checks run in the order from time, to time, date; the first one missing gets a
				// toast and nothing is sent.
				if (fromtime.length() > 0) {
					
					if (totime.length() > 0) {
						
						if (mDateString.length() > 0) {
							
							try {
								// Both objects are rebuilt on each click, so students from an
								// earlier submit never carry over.
								mObj = new JSONObject();
								mStudents = new JSONObject();
								mObj.put("date", mDateString);
								// The button texts are sent; after onTimeSet they hold the same
								// strings as fromtime and totime.
								mObj.put("from_time", mFromtime.getText().toString());
								mObj.put("to_time", mToTime.getText().toString());
								mObj.put("teacher_id", PrefUtil.getSession("user_type_primary_id", getApplicationContext()));
								mObj.put("class_id", mClass_id);
								// Only the checked students are added.
								for (int i = 0; i < mStudentList.size(); i++) {
									// Students are keyed by roll number, so two checked rows with
									// the same roll number leave only the later name in the
									// payload.
									if (mStudentList.get(i).get("isChecked").equalsIgnoreCase("Y"))
										mStudents.put(mStudentList.get(i).get("roll_number"),mStudentList.get(i).get("student_name"));
								}
								
								mObj.put("student", mStudents);
								
							} catch (Exception e) {
								
							}
						new Updateattadance().execute();
						System.out.println("Server Response" + mObj.toString());
						}
						else {
							Toast.makeText(Attendance.this, "Select Date", Toast.LENGTH_SHORT).show();
						}
					}
					else {
						Toast.makeText(Attendance.this, "Select To Time", Toast.LENGTH_SHORT).show();
					}
				}
				else {
					Toast.makeText(Attendance.this, "Select From Time",Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		checkall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Rewrites every row's flag, then a fresh adapter redraws all boxes from the new
				// flags.
				if (isChecked) {
					
					for (int i = 0; i < mStudentList.size(); i++) {
						mStudentList.get(i).put("isChecked", "Y");
					}
					
				}
				else {
					for (int i = 0; i < mStudentList.size(); i++) {
						mStudentList.get(i).put("isChecked", "N");
					}
				}
				mAttendenceList.setAdapter(new List_Attendence(getApplicationContext()));
			}
		});
		
		mFromtime.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				mSelectedTime = "FromTime";
				Calendar now = Calendar.getInstance();
				TimePickerDialog tpd = TimePickerDialog.newInstance(
						Attendance.this, now.get(Calendar.HOUR_OF_DAY),
						now.get(Calendar.MINUTE), false);
				tpd.show(getFragmentManager(), "Timepickerdialog");
			}
		});
		
		// Spinner Change Listener
		mSelectCourse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
	
					// Position 0 is the prompt: the class id is cleared but the roster is still
					// requested, with an empty class_id.
					if (position > 0) {
						
						mClass_id = mclass_id.get(position - 1);
						new getStudentList().execute();
					}
					else
					{
						mClass_id = "";
						new getStudentList().execute();
					}

					mSelectCourse.setSelection(position);
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
	
				}
			});
		
		mToTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSelectedTime = "ToTime";
				Calendar now = Calendar.getInstance();
				TimePickerDialog tpd = TimePickerDialog.newInstance(
						Attendance.this, now.get(Calendar.HOUR_OF_DAY),
						now.get(Calendar.MINUTE), false);
				tpd.show(getFragmentManager(), "Timepickerdialog");
			}
		});
		
		mDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar now = Calendar.getInstance();
				DatePickerDialog dpd = DatePickerDialog.newInstance(
						Attendance.this,
						now.get(Calendar.YEAR),
						now.get(Calendar.MONTH),
						now.get(Calendar.DAY_OF_MONTH)
						
						);
				dpd.show(getFragmentManager(), "Datepickerdialog");

			}
		});
		
		new mGetClassDetails1().execute();
	}

	@Override
	public void onDateSet(DatePickerDialog view , int year, int monthOfYear, int dayOfMonth) {
		
		// monthOfYear counts from 0, hence the +1, and parts are not zero-padded: monthOfYear 2
		// and dayOfMonth 5 give year-3-5.
		String date =  year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
		
		mDate.setText(date);
		mDateString = date;
		// Every reload marks all students "Y" again, so ticks made before changing the date or a
		// time are lost.
		new getStudentList().execute();
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute,
			int second) {
		
		String time = "";
		// The 12-hour value with the picked minutes: 9:05 gives "9.05am", 12:00 gives "12.00pm"
		// and 13:30 gives "1.30pm".
		String hourMinutes = (hourOfDay % 12 == 0 ? 12 : hourOfDay % 12) + "." + (minute < 10 ? "0" : "") + minute;
		if (hourOfDay >= 12) {
			time = hourMinutes + "pm";
		}
		else {
			time = hourMinutes + "am";
		}
		
		// If neither label is set the time is dropped, but the roster is still reloaded.
		if ( mSelectedTime.equalsIgnoreCase("FromTime"))
		{
			mFromtime.setText(time);
			fromtime = time;
		}
		else if (mSelectedTime.equalsIgnoreCase("ToTime")) {
			mToTime.setText(time);
			totime = time;
		}
		new getStudentList().execute();
	}
	
    /**
     * Reloads the roster for the current class, date and times; started by the spinner and by the
     * date and time pickers.
     */
    private class getStudentList extends AsyncTask<Void, Void, Boolean> {
		// this load's rows, filled in the background and put in the shared list on the UI thread
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 mBaseHandler.sendEmptyMessage(0);
			 // Emptied, with the old adapter taken off, while this load runs; onPostExecute puts
			 // this load's rows in, so rows of an earlier or overlapping load are not mixed in.
			 mStudentList.clear();
			 mAttendenceList.setAdapter(null);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			return getStudents(rows);
		}
		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			mBaseHandler.sendEmptyMessage(1);
			super.onPostExecute(result);
			
			// An empty result leaves the list without an adapter, so it shows no rows.
			mStudentList.clear();
			mStudentList.addAll(rows);
			if (mStudentList.size() > 0) {
				// setChecked(true) fires the check-all listener only if the box was unchecked;
				// then it marks all rows "Y" and sets an adapter, and the line below sets a fresh
				// one either way.
				checkall.setChecked(true);
				checkall.setVisibility(View.VISIBLE);
				
				mAttendenceList.setAdapter(new List_Attendence(getApplicationContext()));
			}
			
		}
    	
    }
    
    /**
     * Posts the session id with the class, times and date, and copies each element of the reply's
     * data array into rows with isChecked "Y". It returns true on every path: a failed request or
     * parse shows up only as fewer rows, keeping those read before the failure.
     */
    private boolean getStudents(ArrayList<HashMap<String, String>> rows) {
		
		String url = "https://school.example/api/attendance/getStudentList"; 
		List<NameValuePair> postParams = null;
    	try
        {
            postParams = new ArrayList<NameValuePair>();
           
            postParams.add(new BasicNameValuePair("id", PrefUtil.getSession("user_type_primary_id", getApplicationContext())));
            postParams.add(new BasicNameValuePair("class_id", mClass_id));
            postParams.add(new BasicNameValuePair("from_time", fromtime));
            postParams.add(new BasicNameValuePair("to_time", totime));
            postParams.add(new BasicNameValuePair("date", mDateString));

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try 
        {
        
    	JSONObject dataobj = new JSONObject(HttpUtil.apiPOSTResponse(url, postParams));
       System.out.println("student_name" + dataobj);
        
        // A reply without a data array throws here, leaving rows empty.
        JSONArray mDataArray = dataobj.getJSONArray("data");			
        for (int i = 0; i < mDataArray.length(); i++) {
			HashMap<String, String> mMap = new HashMap<String, String>();
			JSONObject mCatObj = mDataArray.getJSONObject(i);
			mMap.put("student_name", mCatObj.getString("student_name"));
			mMap.put("roll_number", mCatObj.getString("roll_number"));
			mMap.put("isChecked", "Y");
			
			rows.add(mMap);
		}
        } catch (Exception e) {
        	System.out.println("post_title" + e.toString());
		}
		return true;
	}
    
    /**
     * Loads the class list once at startup and fills the spinner with the prompt followed by the
     * class names.
     */
    private  class mGetClassDetails1 extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return getAllClasses();
		}
		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mBaseHandler.sendEmptyMessage(1);
			
			try {
				
				// The prompt goes in front only after loading, which is what puts spinner
				// positions one ahead of mclass_id indexes.
				mClasses.add(0,"Select Class");
				state = new String[mClasses.size()];
				state = mClasses.toArray(state);
				
				try {
					adapter_state = new ArrayAdapter<String>(
							Attendance.this,
							android.R.layout.simple_spinner_item,
							state);
					adapter_state
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mSelectCourse.setAdapter(adapter_state);
					mSelectCourse.setSelection(0);
				} catch (NullPointerException v) {
				}
			} catch (Exception e) {
			}
		}

	}
    
    /**
     * Each data element gives the name from its nested class_master object and the id from the
     * element itself. Returns false on every path; onPostExecute builds the spinner from mClasses
     * regardless.
     */
    private boolean getAllClasses()
    {
    	String url="https://school.example/api/attendance/get_all_class";
    	List<NameValuePair> postParams = null;
        try {
        	
        	postParams = new ArrayList<NameValuePair> ();
        	postParams.add(new BasicNameValuePair("id", PrefUtil.getSession("user_type_primary_id", getApplicationContext())));
        }catch (Exception e) {
			e.printStackTrace();
		}
        		
    	try {
			
			JSONObject json = new JSONObject(HttpUtil.apiPOSTResponse(url, postParams));
			JSONArray mArray = json.getJSONArray("data");
			for (int i = 0; i < mArray.length(); i++) {
				
				JSONObject mMobj1 = mArray.getJSONObject(i);
				JSONObject mMobj = mMobj1.getJSONObject("class_master");
				mClasses.add(mMobj.getString("class_name"));
				mclass_id.add(mMobj1.getString("class_id"));
				
			}
		} catch (Exception e) {
			System.out.println("get_all_class issues" + e.toString());
		}
    	return false;
    }
    
    /**
     * Draws one row per entry of the static roster; positions are indexes into mStudentList, and
     * each row's box reads and writes that entry's isChecked flag.
     */
    public class List_Attendence extends BaseAdapter {
		private Context context;
		/**
		 * Holds the holder of the row being drawn; it is reassigned on every getView call.
		 */
		viewHold viewholder = null;

		public List_Attendence(Context context) {
			this.context = context;
			
		}

		@Override
		public int getCount() {
			
			return mStudentList.size();
		}

		@Override
		public Object getItem(int position) {
			return mStudentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Recycled rows keep their holder in the view tag, so the view lookups run only when a
			// row is first inflated.
			if (convertView == null) {
				viewholder = new viewHold();
				
				convertView = inflater.inflate(R.layout.attendanceadapter, null);
				viewholder.mStudentName = (TextView) convertView.findViewById(R.id.studentname);
				viewholder.mStudentId = (TextView) convertView.findViewById(R.id.standard);
				viewholder.mPresent = (CheckBox) convertView.findViewById(R.id.present);
				convertView.setTag(viewholder);
				

			} else {
				viewholder = (viewHold) convertView.getTag();
			}
// A row whose map lacks a key throws inside this block; the exception is printed and the row is
// returned partly set.
try {
	
			viewholder.mStudentName.setText(mStudentList.get(position).get("student_name"));
			viewholder.mStudentId.setText(mStudentList.get(position).get("roll_number"));
			// The new listener is attached before setChecked below, so the recycled box's previous
			// listener, bound to another position, does not fire and overwrite that row's flag.
			viewholder.mPresent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						mStudentList.get(position).put("isChecked", "Y");
					}
					else {
						mStudentList.get(position).put("isChecked", "N");
					}
					
					System.out.println("isChecked" + mStudentList.get(position).get("isChecked"));
					
				}
			});
			
			
			// The box follows the stored flag, and the listener just attached writes the same
			// value back.
			if (mStudentList.get(position).get("isChecked").equalsIgnoreCase("Y")) {
				
				viewholder.mPresent.setChecked(true);
			}
			else {
				viewholder.mPresent.setChecked(false);
			}
} catch (Exception e) {
	System.out.println("Exception list" + e.toString());
}
			
					
			return convertView;
		}

		class viewHold {
			private TextView mStudentName, mStudentId;
			private ImageView mStudentImage;
			private CheckBox mPresent;
		}

	}
    
  //Update Attendance data
    
    private  class Updateattadance extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			return Updateattadance();
		}
		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			mBaseHandler.sendEmptyMessage(1);
			super.onPostExecute(result);
			// A failed save keeps the screen and its checks, so it can be submitted again.
			if (!result) {
				Toast.makeText(Attendance.this,"Not Updated, try again",Toast.LENGTH_SHORT).show();
				return;
			}
			// The shared list is cleared once saved; mObj was already built from it in the click
			// handler.
			mStudentList.clear();
			Toast.makeText(Attendance.this,"Sucessfully Updated",Toast.LENGTH_SHORT).show();
			// finish removes this screen from the back stack, so going back from Teachers_Home
			// does not return to the submitted form.
			Intent i = new Intent(Attendance.this,Teachers_Home.class);
			startActivity(i);
			finish();
	    	
	    }
			
	}
    
    /**
     * Posts mObj, so it runs only after the submit click has built it; optBoolean gives false when
     * success is missing or not a true value.
     */
    private boolean Updateattadance()
    {
    	String url="https://school.example/api/attendance/saveattendance";
    	List<NameValuePair> postParams = null;
        try {
        	
        	postParams = new ArrayList<NameValuePair> ();
        	// The whole payload travels as one JSON string in a single form field; a reply that
        	// is not JSON or not a success counts as a failure.
        	postParams.add(new BasicNameValuePair("attendace_data", mObj.toString()));
        	JSONObject obj = new JSONObject(HttpUtil.apiPOSTResponse(url, postParams));
        	
        	System.out.println("attendace_data" + obj);
        	return obj.optBoolean("success");
        }catch (Exception e) {
			e.printStackTrace();
		}
        		
        return false;
    }
    
}
