/*
 * Shows a bar chart of scores chosen through a spinner, where the stored session "type" decides
 * both what the spinner lists and what is posted. On creation mGetTestList loads tests (for a
 * student) or courses (for any other type) into parallel name and id lists, fills the spinner from
 * them and sets mTest_id to the first id. Each spinner selection copies the matching id into
 * mTest_id and starts mGetAnalysis, which posts that id and turns the returned label/value pairs
 * in mAnalysis into bars. Network work runs in AsyncTask background methods, while the lists are
 * cleared and read on the UI thread before and after it.
 */
package com.elnevex.android;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class Advance_analysis extends Fragment {
    /**
     * Rows of the current chart, each holding "test_name" and "score" strings; cleared before
     * every analysis request and read once it ends.
     */
    ArrayList<HashMap<String, String>> mAnalysis = new ArrayList<HashMap<String, String>>();
    /**
     * Test names and ids for the student path, filled in the same order so index i of one matches
     * index i of the other.
     */
    ArrayList<String> mTest = new ArrayList<String>();
    ArrayList<String> mTestId = new ArrayList<String>();
    ArrayList<HashMap<String, String>> mTestList = new ArrayList<HashMap<String, String>>();
    /**
     * Id sent with the analysis request, posted as test_id for a student and as class_id for any
     * other type.
     */
    private String mTest_id = "";
    BarGraph g;
    Context thiscontext;
    private ProgressDialogHandler mBaseHandler;
    private Spinner selecttest;
    /**
     * Initial spinner labels; replaced by the loaded test or course names before any adapter is
     * built from it.
     */
    private String[] state1 = {"Teacher", "Student"};
    ArrayAdapter<String> adapter_state1;
    /**
     * Class ids and course names for the non-student path, filled pairwise in the same order so
     * one spinner position indexes both.
     */
    ArrayList<String> mclass_id = new ArrayList<String>();
    ArrayList<String> mClasses = new ArrayList<String>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.analysis, container, false);
        // The container supplies the context used for preferences, the progress handler and the
        // spinner adapter, so this view must be inflated into a parent.
        thiscontext = container.getContext();
        mBaseHandler = new ProgressDialogHandler(thiscontext);
        g = (BarGraph) rootView.findViewById(R.id.graph);
        selecttest = (Spinner) rootView.findViewById(R.id.selecttest);
        selecttest.setVisibility(View.VISIBLE);
        // Loads the spinner contents; the analysis itself is only requested from the selection
        // listener.
        new mGetTestList().execute();
        selecttest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                // The position indexes mTestId for a student and mclass_id otherwise, the same
                // lists that filled the spinner, so they line up; for example picking the third
                // entry as a student sends mTestId.get(2).
                if (PrefUtil.getSession("type", thiscontext).equalsIgnoreCase("student")) {
                    mTest_id = mTestId.get(position);
                } else {
                    mTest_id = mclass_id.get(position);
                }
                // Each selection starts a fresh request, which clears and refills mAnalysis.
                new mGetAnalysis().execute();
                selecttest.setSelection(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return rootView;
    }


    /**
     * Posts the stored user id, the session type and mTest_id, and appends each entry of the reply
     * to mAnalysis as a test_name/score pair. Any error is printed and ends the loop, keeping the
     * rows read so far.
     */
    private boolean GetadvanceAnalysis() {


        String url = "https://portal.example/api/advance_analysis";
        JSONObject Obj;
        List<NameValuePair> postParams = null; // Input Prameters


        try {
            postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("id", PrefUtil.getSession("user_type_primary_id", thiscontext)));
            postParams.add(new BasicNameValuePair("type", PrefUtil.getSession("type", thiscontext)));
            if (PrefUtil.getSession("type", thiscontext).equalsIgnoreCase("student")) {
                postParams.add(new BasicNameValuePair("test_id", mTest_id));

            } else {
                postParams.add(new BasicNameValuePair("class_id", mTest_id));

            }

            System.out.println("user_type_primary_id" + PrefUtil.getSession("user_type_primary_id", thiscontext) + "test id " + mTest_id);

        } catch (Exception e1) {
            e1.printStackTrace();

        }
        try {

            // The reply must be an object whose "data" object holds a "data" array of label/value
            // items; label becomes the bar name and value its score.
            Obj = new JSONObject(HttpUtil.apiPOSTResponse(url,
                    postParams));
            JSONArray mArray = Obj.getJSONObject("data").getJSONArray("data");
            for (int i = 0; i < mArray.length(); i++) {
                JSONObject mObj = mArray.getJSONObject(i);
                HashMap<String, String> mMap = new HashMap<String, String>();
                mMap.put("test_name", mObj.getString("label"));
                mMap.put("score", mObj.getString("value"));
                mAnalysis.add(mMap);
            }
        } catch (Exception e) {
            System.out.println("test_name exception" + e.toString());

        }

        // Returns false in every case; the caller reads mAnalysis instead of this result.
        return false;
    }

    /**
     * Student path: posts admin_type Student with the stored user id and expects a bare JSON array
     * of test_name/id items, appended to mTest and mTestId in matching order.
     */
    private boolean GetList() {


        String url = "https://portal.example/api/get_test";
        JSONArray json;
        List<NameValuePair> postParams = null; // Input Prameters


        try {
            postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("admin_type", "Student"));
            postParams.add(new BasicNameValuePair("id", PrefUtil.getSession("user_type_primary_id", thiscontext)));

        } catch (Exception e1) {
            e1.printStackTrace();

        }
        try {

            json = new JSONArray(HttpUtil.apiPOSTResponse(url,
                    postParams));
            System.out.println("get_test for student" + json);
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

    /**
     * Non-student path: a GET whose URL carries the session type and user id as path segments,
     * expecting an array of course/class_id items appended to mClasses and mclass_id. Errors are
     * discarded silently, leaving whatever was read before the failure.
     */
    private boolean getAllCourses() {
        JSONArray mArray;
        String url = "https://portal.example/api/getAllCourses/" + PrefUtil.getSession("type", thiscontext) + "/" + PrefUtil.getSession("user_type_primary_id", thiscontext);
        System.out.println("getAllCourses" + url);
        try {
            mArray = new JSONArray(HttpUtil.apiGETResponse(url));
            System.out.println("getAllCourses" + mArray);
            for (int i = 0; i < mArray.length(); i++) {
                JSONObject mMobj = mArray.getJSONObject(i);
                mClasses.add(mMobj.getString("course"));
                mclass_id.add(mMobj.getString("class_id"));
            }
        } catch (Exception e) {
        }

        return false;
    }

    private class mGetAnalysis extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Signals the progress handler with 0 here and with 1 in onPostExecute, bracketing the
            // request.
            mBaseHandler.sendEmptyMessage(0);
            // Cleared on the UI thread before the background fill, so bars from the previous
            // selection never mix with the new ones.
            mAnalysis.clear();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return GetadvanceAnalysis();

        }


        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(final Boolean success) {

            super.onPostExecute(success);
            mBaseHandler.sendEmptyMessage(1);
            // An empty result, from no data or any request error, clears the graph by giving it an
            // empty bar list.
            if (mAnalysis.size() > 0) {


                ArrayList<Bar> points = new ArrayList<Bar>();
                for (int i = 0; i < mAnalysis.size(); i++) {
                    Bar d = new Bar();
                    d.setColor(Color.parseColor("#99CC00"));
                    d.setLabelColor(Color.parseColor("#ffffff"));
                    d.setName(mAnalysis.get(i).get("test_name"));
                    // Each score must parse as an integer string; for example a value of "72"
                    // yields a bar of height 72 labelled with its test name.
                    d.setValue(Integer.valueOf(mAnalysis.get(i).get("score")));

                    points.add(d);
                }
                g.setBars(points);

                g.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                g.setBars(new ArrayList<Bar>());
            }


        }
    }

    private class mGetTestList extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mBaseHandler.sendEmptyMessage(0);
            // Every list is emptied first so a reload never appends to old names or ids.
            mTestList.clear();
            mTest.clear();
            mTestId.clear();
            mClasses.clear();
            mclass_id.clear();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Both branches return false, so success carries no meaning; onPostExecute looks at
            // the filled lists instead.
            if (PrefUtil.getSession("type", thiscontext).equalsIgnoreCase("student")) {
                return GetList();
            } else {
                return getAllCourses();
            }

        }


        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(final Boolean success) {

            super.onPostExecute(success);
            mBaseHandler.sendEmptyMessage(1);
            // If the loaded list is empty, get(0) throws IndexOutOfBoundsException, which is
            // caught here: the spinner gets no adapter and mTest_id keeps its earlier value.
            try {
                if (PrefUtil.getSession("type", thiscontext).equalsIgnoreCase("student")) {
                    mTest_id = mTestId.get(0);
                    // toArray copies the names into a String array of the same length, which
                    // becomes the spinner's data.
                    state1 = new String[mTest.size()];
                    state1 = mTest.toArray(state1);

                } else {
                    mTest_id = mclass_id.get(0);
                    state1 = new String[mClasses.size()];
                    state1 = mClasses.toArray(state1);
                }

                adapter_state1 = new ArrayAdapter<String>(thiscontext, android.R.layout.simple_spinner_item, state1);

                adapter_state1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                selecttest.setAdapter(adapter_state1);
                // Selecting position 0 matches the mTest_id set above, so the entry shown first
                // and the id that will be posted agree.
                selecttest.setSelection(0);
            } catch (NullPointerException | IndexOutOfBoundsException e) {
            }


        }
    }
}
