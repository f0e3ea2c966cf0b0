/*
 * Lists per-student totals for one assignment, identified by the class, course and assignment ids
 * passed in the launching intent. onCreate starts mGetAnalysis, whose background step posts those
 * ids and fills mTestList with one map per row. Back on the UI thread it sets the title and, when
 * rows exist, attaches Comments_adapter, which reads mTestList directly for every row it draws.
 */
package com.elnevex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsavia.utils.HttpUtil;
import com.handler.ProgressDialogHandler;
import com.vishwaniketan.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AssignMentDetials extends Activity{
    private ProgressDialogHandler mBaseHandler;
    private ListView TestList;
    private TextView title;
    /**
     * One map per result row, keyed "total", "test_name" and "student_name"; the adapter indexes
     * it by list position.
     */
    ArrayList<HashMap<String, String>> mTestList=new ArrayList<HashMap<String,String>>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assignmentdetails);
        mBaseHandler=new ProgressDialogHandler(this);
        TestList=(ListView)findViewById(R.id.list);
        title=(TextView)findViewById(R.id.title);
        new mGetAnalysis().execute();
    }
    /**
     * Reads the extras "classid", "courseid" and "id" from the launching intent and posts them
     * with type assignment_detail. Returns false in every case; mTestList holds the result.
     */
    private boolean GetAnalysis() {
        String url = "https://portal.example/api/getAssignment";
        JSONArray json;
        JSONObject Obj;
        List<NameValuePair> postParams = null; // Input Prameters
        try {
            postParams = new ArrayList<NameValuePair>();

            postParams.add(new BasicNameValuePair("class_id", getIntent().getStringExtra("classid")));
            postParams.add(new BasicNameValuePair("course_id", getIntent().getStringExtra("courseid")));
            postParams.add(new BasicNameValuePair("assignment_id", getIntent().getStringExtra("id")));
            postParams.add(new BasicNameValuePair("type", "assignment_detail"));

        } catch (Exception e) {
            e.printStackTrace();

        }
        try {

            // The reply must be an object with a "data" array whose items carry total_mark, title
            // and student_name; an error at any item ends the loop, keeping earlier rows.
            Obj = new JSONObject(HttpUtil.apiPOSTResponse(url,
                    postParams));
            System.out.println("getAssignment " + Obj);
            json=Obj.getJSONArray("data");
            for (int i = 0; i < json.length(); i++) {
                JSONObject mObj = json.getJSONObject(i);
                HashMap<String, String> mMap = new HashMap<String, String>();
                mMap.put("total", mObj.getString("total_mark"));
                mMap.put("test_name", mObj.getString("title"));
                mMap.put("student_name", mObj.getString("student_name"));
                mTestList.add(mMap);
            }
        } catch (Exception e) {
            System.out.println("getAssignment Phase" + e.toString());
        }

        return false;
    }

    private class mGetAnalysis extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mBaseHandler.sendEmptyMessage(0);
            // Cleared before the request so the list only holds this assignment's rows.
            mTestList.clear();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return GetAnalysis();

        }


        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(final Boolean success) {

            super.onPostExecute(success);
            mBaseHandler.sendEmptyMessage(1);

            // With no rows no adapter is attached, so the list stays blank and only the title
            // reports the empty result.
            if(mTestList.size()>0){
                title.setText("Search Results");
                TestList.setAdapter(new Comments_adapter(AssignMentDetials.this));

            }else{
                title.setText("No Results Found");
            }

        }
    }
    /**
     * Adapter over the outer mTestList; it holds no copy, so count and rows reflect the list's
     * current contents.
     */
    private class Comments_adapter extends BaseAdapter
    {
        Context context;
        LayoutInflater inflater;
        public Comments_adapter(Context con)
        {
            context=con;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // Rows have no stable id, so the position itself serves as one.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final viewHold viewholder;
            // A row view is inflated only when none is recycled; its three TextViews are cached in
            // a viewHold tag so recycled rows skip findViewById.
            if (convertView == null) {
                viewholder = new viewHold();
                convertView = inflater.inflate(R.layout.analysisadapter, null);
                viewholder.mTestTitle=(TextView)convertView.findViewById(R.id.studentname);
                viewholder.mScore=(TextView)convertView.findViewById(R.id.score);
                viewholder.assignmentname=(TextView)convertView.findViewById(R.id.assignmentname);
                convertView.setTag(viewholder);
            }
            else {
                viewholder=(viewHold)convertView.getTag();
            }
            try{
                // The view with id studentname receives the assignment title and the one with id
                // assignmentname receives the student name, while the score view shows the total
                // as returned.
                viewholder.assignmentname.setVisibility(View.VISIBLE);
                viewholder.mTestTitle.setText("AssignmentName :"+mTestList.get(position).get("test_name"));
                viewholder.mScore.setText(mTestList.get(position).get("total"));
                viewholder.assignmentname.setText("studentName : "+mTestList.get(position).get("student_name"));



            }catch (Exception e){
                System.out.println("mcreateddate"+e.toString());
                e.printStackTrace();
            }
            return convertView;
        }
        private class viewHold
        {
            TextView mTestTitle,mScore, assignmentname;

        }}
}
