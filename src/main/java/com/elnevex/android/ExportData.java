/*
 * Lets a user pick a class and a date range, has the server build an attendance spreadsheet, and
 * saves the returned file under the public Downloads folder. On creation it fetches the class list
 * in the background and fills the spinner, keeping names and ids in two parallel lists. Submit
 * runs an export task whose background step posts the dates and class id and stores the returned
 * URL in mUrl. That task's completion step then starts a download task, which streams the URL to a
 * time-stamped file and asks the media scanner to index it. Both date buttons share one picker
 * callback, told apart by mSelectedDate.
 */
package com.elnevex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calsavia.utils.HttpUtil;
import com.calsavia.utils.PrefUtil;
import com.calsavia.utils.UIUtils;
import com.handler.ProgressDialogHandler;
import com.vishwaniketan.android.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are shared between UI callbacks and background tasks: a task's background step
 * writes a field, and its completion step reads it on the UI thread.
 */
public class ExportData extends Activity implements
        DatePickerDialog.OnDateSetListener {

    /**
     * Static, so it is shared by every instance of this activity; it is cleared at the start of
     * each export.
     */
    public static ArrayList<HashMap<String, String>> Mcomments_listing = new ArrayList<>();
    private LinearLayout backlay;

    private ListView mAttendenceList;

    private Spinner mSelectCourse;

    private Button mDate,mSubmit,mFromtime,mToTime;
    ArrayAdapter<String> adapter_state;
    private ProgressDialogHandler mBaseHandler;
    /**
     * Holds "fromdate" or "todate" so onDateSet knows which button opened the picker; while it is
     * still empty, onDateSet changes nothing.
     */
    private String  mSelectedDate = "" ;



     /**
      * Filled in step with mclass_id by getAllClasses; after loading, "Select Class" sits at index
      * 0 here, so spinner position i pairs with mclass_id index i-1.
      */
     ArrayList<String > mClasses = new ArrayList<String>();
     ArrayList<String > mclass_id = new ArrayList<String>();


    /**
     * Initial spinner labels, replaced by the loaded class names when mGetClassDetails1 finishes.
     */
    private String[] state = {"Select Type", "Assignment","Note","Quiz"};

    /**
     * Stays empty while the prompt entry is selected and is then posted as an empty class_id.
     */
    private String mClass_id = "";
    /**
     * mDateString is the from-date and mDateString2 the to-date, both built by onDateSet; mUrl is
     * written by generateExcel on a worker thread and read afterwards on the UI thread.
     */
    private String fromtime = "" , totime = "", mDateString = "", mDateString2 = "", mUrl ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export);

        backlay = (LinearLayout) findViewById(R.id.backlay);
        backlay.setOnClickListener(new View.OnClickListener() {      // Back button
            public void onClick(View v) {
                finish();
            }
        });


        // Created before any task starts, because every task messages it in onPreExecute.
        mBaseHandler = new ProgressDialogHandler(ExportData.this);

        mDate = (Button) findViewById(R.id.date);
        mFromtime = (Button) findViewById(R.id.fromtime);
        mToTime = (Button) findViewById(R.id.totime);

        mAttendenceList = (ListView) findViewById(R.id.attendence);

        mSelectCourse = (Spinner) findViewById(R.id.standardscience);
        mSubmit = (Button) findViewById(R.id.submit);

        mSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both dates are required before exporting; the class is optional.
                if(mDateString.length() <= 0){
                    Toast.makeText(ExportData.this,"Select From Date", Toast.LENGTH_SHORT).show();
                }else if(mDateString2.length() <= 0){
                    Toast.makeText(ExportData.this,"Select To date", Toast.LENGTH_SHORT).show();
                }else {

                    // A new task object is made per click because an AsyncTask instance can be
                    // executed only once.
                    new Updateattadance().execute();
                }
            }
        });


        mFromtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button held in mFromtime picks the to-date: it marks "todate", so onDateSet
                // writes the result into this button's text and into mDateString2.
                mSelectedDate = "todate";

                Calendar now = Calendar.getInstance();
                // The picker opens on today's date; the chosen date comes back through onDateSet
                // on this activity.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        ExportData.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });


        mSelectCourse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Runs after the adapter is set as well as on user picks, so mClass_id starts out
            // empty for the prompt at position 0.
            public void onItemSelected(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                ((TextView) arg0.getChildAt(0)).setTextColor(Color.BLACK);

                // Position 0 is the inserted prompt; for example, position 2 maps to
                // mclass_id.get(1), the second loaded class.
                if (position > 0){
                    mClass_id = mclass_id.get(position - 1);
                }else {
                    mClass_id = "";
                }
                mSelectCourse.setSelection(position);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the from-date, which onDateSet stores in mDateString and shows on mDate.
                mSelectedDate = "fromdate";

                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        ExportData.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });
        // Starts loading classes; the spinner has no adapter until that task's onPostExecute runs.
        new mGetClassDetails1().execute();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

       // The picker's month is zero-based, hence +1; parts are not zero-padded, so month index 2
       // and day 5 give year-3-5.
       String date = year + "-" + (monthOfYear+1) +"-"+ dayOfMonth;

        if(mSelectedDate.equals("todate")){
            mFromtime.setText(date);
            mDateString2 = date;
        }else if(mSelectedDate.equals("fromdate")){
            mDate.setText(date);
            mDateString = date;
        }
    }


    /**
     * Posts the stored user id, then appends each class name and its id to the two lists in the
     * same order. On a failed or malformed response the error is printed and the lists keep
     * whatever was added before it. The returned value is ignored by the calling task.
     */
    private boolean getAllClasses() {

        String url="https://school.example/api/attendance/get_all_class";

        List<NameValuePair> postParams = null;
        try {
            postParams = new ArrayList<>();
            postParams.add(new BasicNameValuePair("id", PrefUtil.getSession("user_type_primary_id", getApplicationContext())));

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String postJsonResponse = HttpUtil.apiPOSTResponse(url, postParams);
            JSONObject mObject = new JSONObject(postJsonResponse);
            JSONArray mArray = mObject.getJSONArray("data");
            for (int i=0;i<mArray.length();i++){
                JSONObject mMobj1 = mArray.getJSONObject(i);
                // The name is nested under class_master, while class_id is read from the outer
                // element.
                JSONObject mMobj = mMobj1.getJSONObject("class_master");
                mClasses.add(mMobj.getString("class_name"));
                mclass_id.add(mMobj1.getString("class_id"));
            }
        }catch (Exception e){
            System.out.println("get_all_class issues"+e.toString());
        }
        return false;
    }


    /**
     * Clears mUrl first, so any failure leaves it empty. It always returns true, so the caller
     * decides success by whether mUrl is non-empty rather than by the result.
     */
    private boolean generateExcel() {

        String url = "https://school.example/api/attendance/generate_excel";
        mUrl = "";

        try {
            List<NameValuePair> postParams = new ArrayList<>();
            postParams.add(new BasicNameValuePair("from_date", mDateString));
            postParams.add(new BasicNameValuePair("to_date", mDateString2));
            postParams.add(new BasicNameValuePair("class_id", mClass_id));

            String postJsonResponse = HttpUtil.apiPOSTResponse(url, postParams);

            JSONObject mObj = new JSONObject(postJsonResponse);
            System.out.println("Export attadance"+mObj);
            mUrl = mObj.getString("url");

        } catch (Exception e) {
            System.out.println("File download issues "+e.toString());
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Downloads from mUrl, not from the execute parameters, which are ignored; the constructor
     * arguments only shape the saved file's name.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {
        private Dialog mDialog;
        private AnimationDrawable anim;
        private String filePath;
        private String name;
        private String Message ="";
        public DownloadFile(String path, String filename) {
            filePath = path;
            name = filename;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {

                System.out.println("File download issues 22");
                //Start Downloading Task
                URL url = new URL(mUrl);
                //Create a new connection
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.connect();
                //Download files into the Lmsfiles folder under Downloads
                File newfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/Lmsfiles");


                if (!newfile.exists()) {

                    // mkdir creates only the last directory level, relying on the Downloads
                    // directory already existing.
                    newfile.mkdir();
                }
                //Create a new file, to save the downloaded file
                String path = "";
                String timeStamp = "";
                try {
                    System.out.println("filepath of pic"+name);
                    // The second-resolution timestamp makes repeated exports of the same file land
                    // under different names.
                    timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    // Keeps the leading slash. A path with no "/" makes substring(-1) throw, which
                    // is caught here and gives the name "unknown".
                    path = filePath.substring(filePath.lastIndexOf("/"));
                    Log.i("filesplit", path+"");
                }catch (Exception e){
                    System.out.println("File download issues "+e.toString());
                    path = "unknown";
                }

                // the time stamp goes before the extension: "/a.csv" is saved as "/a20261213_084300.csv"
                int dot = path.lastIndexOf(".");
                File file = new File(newfile , dot > 0 ? path.substring(0, dot) + timeStamp + path.substring(dot) : path+timeStamp);


                // Creates the file, or truncates it if a file with that name already exists.
                FileOutputStream fileOutput = new FileOutputStream(file);


                //Stream used for reading the data from the internet
                InputStream inputStream = urlConnection.getInputStream();

                //create a buffer...
                byte[] buffer = new byte[2048];
                int bufferLength;
                // read returns -1 at end of stream, which ends the loop.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                }
                //close the output stream when complete
                fileOutput.close();
                inputStream.close();
                urlConnection.disconnect();

                // Scanning is asynchronous; it makes the new file visible to apps that browse
                // shared storage.
                MediaScannerConnection.scanFile(ExportData.this,
                        new String[]{file.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                            }
                        });
                // Message is set here on the worker thread and shown by onPostExecute on the UI
                // thread.
                Message = "File downloaded successfully" +file.getAbsolutePath();
            } catch (final MalformedURLException e) {
                System.out.println("download file status"+e.toString());
                Message = "File download failed";
            } catch (final IOException e) {
                System.out.println("download file status"+e.toString());
                Message = "File download failed";
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Message 0 is sent before the work and message 1 after it, the same pairing used by
            // the other two tasks.
            mBaseHandler.sendEmptyMessage(0);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            mBaseHandler.sendEmptyMessage(1);
            Toast.makeText(ExportData.this,Message,Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }
    }


    private class Updateattadance extends AsyncTask<Void, Void, Boolean> {

        @SuppressWarnings("unchecked")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mBaseHandler.sendEmptyMessage(0);
            // Emptied on the UI thread before the background request starts.
            Mcomments_listing.clear();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return generateExcel();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            mBaseHandler.sendEmptyMessage(1);

            super.onPostExecute(result);
            // An empty mUrl means generateExcel failed or the response had no url field.
            if(mUrl.length() > 0){
                System.out.println("File download issues 21");
                // The URL is passed as both path and file name; the file name comes only from the
                // text after its last "/".
                new DownloadFile(mUrl,mUrl).execute();
            }else {
                System.out.println("File download issues 2");
                UIUtils.displayToast(getApplicationContext(), "Can't retrive try again later");
            }


        }

    }

    private class mGetClassDetails1 extends AsyncTask<Void, Void, Boolean> {

        @SuppressWarnings("unchecked")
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

                // The prompt is inserted at index 0, which is why onItemSelected subtracts one
                // from the position.
                mClasses.add(0, "Select Class");

                // The sized array is filled by toArray and replaces the initial type labels as the
                // spinner's data.
                state = new String[mClasses.size()];
                state = mClasses.toArray(state);

                try {
                    adapter_state = new ArrayAdapter<String>(ExportData.this,
                            android.R.layout.simple_spinner_item, state);
                    adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    mSelectCourse.setAdapter(adapter_state);
                    mSelectCourse.setSelection(0);
                } catch (NullPointerException e) {
                }

            } catch (Exception e) {


            }

        }

    }



}
