/*
 * Fetches the current student's performance report once when the view is created and draws each
 * score as a bar, with the test spinner hidden. mGetAnalysis clears mAnalysis on the UI thread,
 * GetList fills it in the background, and onPostExecute turns it into bars.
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
import android.widget.Spinner;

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

public class Analysis extends Fragment {
    ArrayList<HashMap<String, String>> mAnalysis = new ArrayList<HashMap<String, String>>();
    BarGraph g;
    Context thiscontext;
    private ProgressDialogHandler mBaseHandler;

    private Spinner selecttest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.analysis, container, false);
        thiscontext = container.getContext();
        mBaseHandler = new ProgressDialogHandler(thiscontext);
        selecttest = (Spinner) rootView.findViewById(R.id.selecttest);
        // GONE rather than INVISIBLE, so the shared analysis layout gives the spinner no space
        // here.
        selecttest.setVisibility(View.GONE);
        g = (BarGraph) rootView.findViewById(R.id.graph);
        new mGetAnalysis().execute();
        return rootView;
    }


    /**
     * Posts the stored user id as student_id and expects a bare JSON array of test_name/score
     * items; any error ends the loop silently, keeping the rows already added, and false is
     * returned in every case.
     */
    private boolean GetList() {


        String url = "https://portal.example/api/get_performence_report";
        JSONArray json;
        List<NameValuePair> postParams = null; // Input Prameters


        try {
            postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("student_id", PrefUtil.getSession("user_type_primary_id", thiscontext)));

        } catch (Exception e1) {
            e1.printStackTrace();

        }
        try {

            json = new JSONArray(HttpUtil.apiPOSTResponse(url,
                    postParams));
            System.out.println("List of Reslt" + json);
            for (int i = 0; i < json.length(); i++) {
                JSONObject mObj = json.getJSONObject(i);
                HashMap<String, String> mMap = new HashMap<String, String>();
                mMap.put("test_name", mObj.getString("test_name"));
                mMap.put("score", mObj.getString("score"));
                mAnalysis.add(mMap);

            }
        } catch (Exception e) {

        }

        return false;
    }

    private class mGetAnalysis extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Signals the progress handler with 0 here and with 1 after the request.
            mBaseHandler.sendEmptyMessage(0);
            mAnalysis.clear();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return GetList();

        }


        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(final Boolean success) {

            super.onPostExecute(success);

            mBaseHandler.sendEmptyMessage(1);


            // Runs even for an empty list, leaving a graph with no bars on a white background.
            ArrayList<Bar> points = new ArrayList<Bar>();
            for (int i = 0; i < mAnalysis.size(); i++) {
                Bar d = new Bar();
                d.setColor(Color.parseColor("#99CC00"));
                d.setLabelColor(Color.parseColor("#ffffff"));
                // Bars are labelled by position, not by test_name: three rows become "Test 1",
                // "Test 2" and "Test 3" in reply order.
                d.setName("Test "+(i + 1));
                // The score must be an integer string for Integer.valueOf to succeed.
                d.setValue(Integer.valueOf(mAnalysis.get(i).get("score")));

                points.add(d);
            }
            g.setBars(points);

            g.setBackgroundColor(Color.parseColor("#ffffff"));


        }
    }

}
