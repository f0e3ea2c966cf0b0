/*
 * Lets a teacher write a note for one of their classes, attach files, and post it to the server.
 * On creation it loads the class list in the background into three parallel lists, and the spinner
 * indexes those lists to pick the course and class ids sent later. Attachments come back through
 * onActivityResult from the camera, the gallery or a file chooser, and build up in parallel path
 * and name lists shown by the inner adapter. Sharing first turns links in the text into HTML
 * anchors, then posts the note. Only after the server returns the new note id are file uploads
 * started, because each upload sends that id.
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
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Sample_fragment extends Fragment {

    Context thiscontext;
    /**
     * Spinner labels; replaced by the course names loaded in mGetClassDetails.onPostExecute before
     * any adapter uses them.
     */
    private String[] state = {"Teacher", "Student"};
    /**
     * Course names; index i here, in mCourse_id and in mclass_id all describe the same server row,
     * and the spinner position is that index.
     */
    ArrayList<String> mClasses = new ArrayList<String>();
    ArrayList<String> mteacher_id = new ArrayList<String>();
    ArrayList<String> mCourse_id = new ArrayList<String>();
    ArrayList<String> mclass_id = new ArrayList<String>();
    ArrayAdapter<String> adapter_state;
    private Spinner mselectClass;
    private EditText mNotesTitle, mNotesContent;
    private Button Mupload_files, Mshare_notes;
    /**
     * Selected class and course ids, set to row 0 after loading and changed on each spinner
     * selection; uploadnotes sends them.
     */
    private String mClass_id = "";
    private String mcourse_id = "";
    /**
     * Id of the stored note taken from the store response; Upload_Service sends it with every
     * file, so it must be set before any upload starts.
     */
    private String mNoteId = "";
    /**
     * Path of the most recent attachment; for the camera it is set before launch so the result
     * handler can read it back.
     */
    private String mFilePath = "";
    Comments_adapter mAdapter;
    /**
     * Parallel attachment lists: index i holds one file's full path and its display name, and
     * every add and remove touches both.
     */
    ArrayList<String> mSelectedFilespath = new ArrayList<String>();
    ArrayList<String> mSelectedFilesname = new ArrayList<String>();
    ListView mDynamic_List;
    /**
     * Message 0 is sent when background work or an upload starts and message 1 when it ends or
     * fails.
     */
    private ProgressDialogHandler mBaseHandler;
    private String customtext;
    /**
     * Request code for the file chooser; the camera uses 0 and the gallery uses 1, matching the
     * cases in onActivityResult.
     */
    private static final int FILE_SELECT_CODE = 2;
    /**
     * Number of uploads started by Upload_Service; mUpload_Notes compares the attachment count
     * with it.
     */
    private int count = 0;

    /**
     * Inflates the form, wires the buttons and spinner, and starts loading the class list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.notes_detail, container, false);
        // The parent container's context is kept for dialogs, toasts, requests and the upload
        // receiver.
        thiscontext = container.getContext();
        mBaseHandler = new ProgressDialogHandler(thiscontext);
        mselectClass = (Spinner) rootView.findViewById(R.id.standardscience);
        mNotesTitle = (EditText) rootView.findViewById(R.id.entername);
        mNotesContent = (EditText) rootView.findViewById(R.id.writetextnotes);
        Mupload_files = (Button) rootView.findViewById(R.id.uploadfiles);
        Mshare_notes = (Button) rootView.findViewById(R.id.button2);

        // These lists are fields, so they are cleared here so that entries from an earlier view
        // are not shown or loaded twice.
        mSelectedFilespath.clear();
        mSelectedFilesname.clear();
        mClasses.clear();
        mCourse_id.clear();
        mclass_id.clear();
        mAdapter = new Comments_adapter(thiscontext);
        mDynamic_List = (ListView) rootView.findViewById(R.id.dynamic_layout);

        Mshare_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The builder is reset on every click so HTML from an earlier attempt is not sent
                // again.
                link.setLength(0);
                customtext = null;
                try {
                    if (mNotesContent.getText().toString().contains("https:")) {
                        customtext = mNotesContent.getText().toString().replace("https", " https");
                    } else if (mNotesContent.getText().toString().contains("http:")) {
                        // The replace acts on every "http", so "https" links in the same text also
                        // get a space before them.
                        customtext = mNotesContent.getText().toString().replace("http", " http");
                    } else if (mNotesContent.getText().toString().contains("www.")) {
                        customtext = mNotesContent.getText().toString().replace("www", " www");
                    }

                    // Splitting on single spaces gives empty tokens where spaces were doubled;
                    // each one still adds an encoded empty string and a space.
                    String splitted[] = customtext.split(" ");

                    if (splitted != null) {
                        for (int i = 0; i < splitted.length; i++) {
                            if (splitted[i].startsWith("www.") || splitted[i].startsWith("http:") || splitted[i].startsWith("https:")) {
                                System.out.println("splitted items in list" + splitted[i]);
                                String encodedItem = TextUtils.htmlEncode(splitted[i]);
                                link.append("<a href=\"" + encodedItem + "\">" + encodedItem + "</a>");
                                System.out.println(link);
                            } else
                                link.append(TextUtils.htmlEncode(splitted[i]) + " ");


                        }
                    }
                } catch (Exception exc) {

                }
                // The class list is checked before the title, so a user with no classes never
                // reaches the title check or the upload.
                if (mclass_id.isEmpty()) {
                    Utils.displayToast(thiscontext, "No classes found");
                } else if (mNotesTitle.length() > 0) {
                    new mUpload_Notes().execute();
                } else {
                    Utils.displayToast(thiscontext, "Enter Notes Title");
                }

            }
        });


        Mupload_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFileChooser();
            }
        });

        // Loading runs in the background; the selection listener below uses the same parallel
        // lists once they are filled.
        new mGetClassDetails().execute();
        mselectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position indexes the id lists directly, which holds because the spinner adapter is
            // built from mClasses in the same order.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                //gettting selected item from spinner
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
        // Upload events are handled only between onResume and onPause, while the receiver is
        // registered.
        uploadReceiver.register(thiscontext);
    }

    @Override
    public void onPause() {
        super.onPause();
        uploadReceiver.unregister(thiscontext);
    }


    /**
     * Sends a GET whose last two path segments are the session's user type and primary id. It
     * appends each array element's course name and ids to the three lists. A failure is only
     * logged, so the lists keep whatever rows were parsed before it. The result is always false,
     * and mGetClassDetails ignores it.
     */
    private boolean getAllCourses() {


        String url = "https://notes-portal.example/api/getAllCourses"
                + "/" + PrefUtil.getSession("type", thiscontext)
                + "/" + PrefUtil.getSession("user_type_primary_id", thiscontext);


        try {
            JSONArray mArray = new JSONArray(HttpUtil.apiGETResponse(url));
            for (int i = 0; i < mArray.length(); i++) {
                JSONObject mMobj = mArray.getJSONObject(i);
                mClasses.add(mMobj.getString("course"));
                mCourse_id.add(mMobj.getString("course_id"));
                mclass_id.add(mMobj.getString("class_id"));
            }
        } catch (Exception exc) {
            System.out.println("images from response" + exc.toString());
        }

        return false;
    }


    /**
     * Posts the note as form fields and, on success, stores the server's message in
     * Utils.mResponse and the new note id in mNoteId. It returns true only when the response
     * parses and has both "msg" and "last_inserted_id". Runs on the background thread of
     * mUpload_Notes.
     */
    private boolean uploadnotes() {
        JSONObject json;
        String url = "https://notes-portal.example/api/notes/store";
        List<NameValuePair> postParams = null;

        try {
            postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("title", UIUtils.getStringFromEditText(mNotesTitle)));
            // link is empty when the text had no link or the conversion threw; the raw text is
            // then sent HTML-encoded instead.
            if (link != null && link.toString().length() > 0) {
                postParams.add(new BasicNameValuePair("notes", link.toString()));
            } else {
                postParams.add(new BasicNameValuePair("notes", TextUtils.htmlEncode(mNotesContent.getText().toString())));
            }
            postParams.add(new BasicNameValuePair("course_id", mcourse_id));
            postParams.add(new BasicNameValuePair("class_id", mClass_id));
            // The teacher id is the session's primary id, the same value used in the course query
            // and in file uploads.
            postParams.add(new BasicNameValuePair("teacher_id", PrefUtil.getSession("user_type_primary_id", thiscontext)));
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        try {

            json = new JSONObject(HttpUtil.apiPOSTResponse(url, postParams));
            System.out.println("after update the notes in home page" + json.toString());
            Utils.mResponse = json.getString("msg");
            mNoteId = json.getString("last_inserted_id");

            return true;
        } catch (Exception exc) {
            System.out.println("images from response" + exc.toString());
            return false;
        }

    }


    /**
     * HTML built by the share click on the UI thread and read by uploadnotes in the background
     * afterwards.
     */
    StringBuilder link = new StringBuilder();


    /**
     * Shows a titleless dialog with two choices: picture, which offers camera or gallery, and
     * file, which opens FileChooser. Each choice dismisses the dialog first. Results are delivered
     * with request codes 0, 1 or FILE_SELECT_CODE.
     */
    private void showFileChooser() {
        final Dialog settingsDialog = new Dialog(thiscontext);
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.popupchoose, null));
        ImageView chooseImage = (ImageView) settingsDialog.findViewById(R.id.image);
        ImageView file = (ImageView) settingsDialog.findViewById(R.id.file);
        chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsDialog.dismiss();
                // Picture options act only while the home pager shows its first page, the same
                // check onActivityResult makes.
                if (Homepage.mViewPager.getCurrentItem() == 0) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(thiscontext);

                    ab.setTitle("Picture");

                    ab.setItems(getResources().getStringArray(R.array.items), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int choice) {

                            // Choice 0 is the camera. The photo goes to a new file on external
                            // storage, and its path is saved in mFilePath so the result handler
                            // uses that path rather than the returned intent.
                            if (choice == 0) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if (intent.resolveActivity(thiscontext.getPackageManager()) != null) {
                                    File photo = new File(Environment.getExternalStorageDirectory(), "LMS" + Utils.getID() + ".jpeg");
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                                    mFilePath = photo.getAbsolutePath();
                                    getActivity().startActivityForResult(intent, 0);
                                }
                            } else {
                                // Any shared bitmap is cleared before a gallery pick.
                                if (Utils.mBitmap != null) {
                                    Utils.mBitmap = null;
                                }

                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                if (intent.resolveActivity(thiscontext.getPackageManager()) != null) {
                                    getActivity().startActivityForResult(Intent.createChooser(intent, "Select Image"), 1);
                                }
                            }
                        }
                    });
                    ab.show();
                }
            }
        });

        file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog.dismiss();
                // FileChooser is expected to return the directory and name as the "GetPath" and
                // "GetFileName" extras.
                Intent i2 = new Intent(thiscontext, FileChooser.class);
                getActivity().startActivityForResult(i2, FILE_SELECT_CODE);
            }
        });

        settingsDialog.show();
    }


    /**
     * Acts only on the pager's first page and only on RESULT_OK. Each handled case adds one entry
     * to both attachment lists and sets the adapter again so the list redraws. Any failure is
     * printed and nothing is added.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (Homepage.mViewPager.getCurrentItem() == 0) {
            try {
                String[] mSpiltText = null;
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                switch (requestCode) {
                    case 1:
                        System.out.println("ACTION_GALLERY" + mFilePath);
                        Uri selectedImageUri = data.getData();
                        // From KitKat on, the gallery URI is resolved through its document id in
                        // getImagePath; older versions query the DATA column directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mFilePath = getImagePath(selectedImageUri);
                        } else
                            mFilePath = getPath(selectedImageUri);
                        try {
                            // The name is the text after the last slash: "/sdcard/LMS12.jpeg"
                            // gives substring "/LMS12.jpeg", which splits into ["", "LMS12.jpeg"],
                            // so index 1 is the name. An empty path from getImagePath makes the
                            // substring throw, and no entry is added.
                            mSpiltText = mFilePath.substring(mFilePath.lastIndexOf("/")).split("/");
                            mSelectedFilesname.add(mSpiltText[1]);
                            mSelectedFilespath.add(mFilePath);
                            mDynamic_List.setAdapter(mAdapter);
                        } catch (Exception exc) {
                            mSpiltText[1] = mFilePath.toString();
                        }
                        break;

                    case 0:
                        System.out.println("ACTION_TAKE_PICTURE" + mFilePath);
                        try {
                            mSpiltText = mFilePath.substring(mFilePath.lastIndexOf("/")).split("/");
                            mSelectedFilesname.add(mSpiltText[1]);
                            mSelectedFilespath.add(mFilePath);
                            mDynamic_List.setAdapter(mAdapter);
                        } catch (Exception exc) {
                            mSpiltText[1] = mFilePath.toString();
                        }
                        break;

                    case FILE_SELECT_CODE:
                        System.out.println("FILE_SELECT_CODE" + mFilePath);
                        try {
                            // The path is the chooser's directory and file name joined by a slash;
                            // the name alone is shown in the list.
                            mFilePath = data.getStringExtra("GetPath") + "/" + data.getStringExtra("GetFileName");
                            mSelectedFilesname.add(data.getStringExtra("GetFileName"));
                            mSelectedFilespath.add(mFilePath);
                            mDynamic_List.setAdapter(mAdapter);
                        } catch (Exception exc) {

                        }
                        break;

                    default:
                        System.out.println("FILE_SELECT_CODE OTHERS" + requestCode);
                        break;
                }
            } catch (Exception e) {
                try {
                    System.out.println("Exception in android 2" + e.toString());
                } catch (Exception exc) {
                    UIUtils.displayToast(thiscontext, "Cant't find the file path");
                }
            }
        }
    }


    /**
     * Pre-KitKat lookup: reads the DATA column of the first row the URI returns, through the
     * activity's managed query.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    /**
     * Starts one background multipart upload for a file under a random upload id. The path is
     * given both as the file location and as the name argument. It sends mNoteId, the module
     * "Note" and the session teacher id, and raises count once per call.
     */
    public void Upload_Service(String path) {
        count = count + 1;
        final String fileToUploadPath = path;
        final UploadRequest request = new UploadRequest(thiscontext, UUID.randomUUID().toString(), "https://notes-portal.example/api/notes_assignment/Uploadfiles");
        request.addFileToUpload(fileToUploadPath, "file", fileToUploadPath, "application/octet-stream");
        System.out.println("last_inserted_id" + mNoteId);
        request.addParameter("last_inserted_id", mNoteId);
        request.addParameter("module", "Note");
        request.addParameter("teacher_id", PrefUtil.getSession("user_type_primary_id", thiscontext));
        request.setNotificationConfig(R.drawable.ic_launcher, getString(R.string.app_name), "File Uploading",
                "Sucessfully updated your notes", "Error", false);

        try {
            UploadService.startUpload(request);
        } catch (Exception exc) {
            System.out.println("Error in exception" + exc.toString());
        }
    }


    /**
     * Gets upload events while registered: an error hides the progress and shows a toast, and
     * completion opens the teacher home screen, finishes this activity and hides the progress.
     * Progress updates are ignored.
     */
    private final AbstractUploadServiceReceiver uploadReceiver =
            new AbstractUploadServiceReceiver() {

                @Override
                public void onProgress(String uploadId, int progress) {
                }

                @Override
                public void onError(String uploadId, Exception exception) {
                    System.out.println("error in upload" + exception.toString());
                    mBaseHandler.sendEmptyMessage(1);
                    UIUtils.showToast(thiscontext, "File upload failed");
                }

                @Override
                public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
                    System.out.println("server response message" + serverResponseMessage);
                    Intent i = new Intent(thiscontext, Teachers_Home.class);
                    startActivity(i);
                    getActivity().finish();
                    mBaseHandler.sendEmptyMessage(1);
                }
            };


    /**
     * Two queries: the first reads column 0 of the picked document's row and keeps the text after
     * its last colon as the media id, e.g. "image:1234" gives "1234". The second looks up that
     * id's DATA path in external images. Any failure returns "".
     */
    public String getImagePath(Uri uri) {
        String path = "";
        try {
            Cursor cursor = thiscontext.getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            String document_id = cursor.getString(0);
            document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
            cursor.close();

            cursor = thiscontext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            System.out.println("path111:" + path);
            cursor.close();
        } catch (Exception exc) {

        }
        return path;
    }


    /**
     * Resolves a document URI by taking the part after the first colon of its document id as the
     * media id and reading that image's DATA path; "" when no row matches.
     */
    private String getPathOfImage(Uri contentUri) {
        String wholeID = DocumentsContract.getDocumentId(contentUri);
        System.out.println("WholeId:" + wholeID);

        String id = wholeID.split(":")[1];

        String[] column = {MediaStore.Images.Media.DATA};

        String sel = MediaStore.Images.Media._ID + "=?";

        Cursor cursor = thiscontext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                column, sel, new String[]{id}, null);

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
     * Posts the note off the UI thread with progress shown, then either starts the attachment
     * uploads or returns to the teacher home screen.
     */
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

        @SuppressLint("InlinedApi")
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            mBaseHandler.sendEmptyMessage(1);
            if (success) {
                UIUtils.showToast(thiscontext, Utils.mResponse);
                // count is 0 on the first share, so any attachment starts uploads; the loop then
                // uploads every attachment from index 0, each with its own progress message.
                if (mSelectedFilespath.size() > count) {
                    for (int i = 0; i < mSelectedFilespath.size(); i++) {
                        mBaseHandler.sendEmptyMessage(0);
                        Upload_Service(mSelectedFilespath.get(i));
                    }
                } else {
                    System.out.println("after update post in notes");
                    Intent i = new Intent(thiscontext, Teachers_Home.class);
                    startActivity(i);
                    getActivity().finish();
                }
            } else {
                UIUtils.showToast(thiscontext, "Server Problem");
                Utils.mResponse = "";
            }
        }
    }

    /**
     * Loads the class list in the background, then selects row 0 and builds the spinner from the
     * course names. If no rows loaded, get(0) throws after the progress is already hidden. The
     * catch then skips the spinner setup, and mclass_id stays empty, so sharing shows "No classes
     * found".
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

        @SuppressLint("InlinedApi")
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            try {
                mBaseHandler.sendEmptyMessage(1);
                mClass_id = mclass_id.get(0);
                mcourse_id = mCourse_id.get(0);
                // Sizing the array to the list lets toArray fill it in place, keeping course names
                // in the same order as the id lists.
                state = new String[mClasses.size()];
                state = mClasses.toArray(state);
                System.out.println("xxxxxxxxxxxxxx" + state.toString());
                try {
                    adapter_state = new ArrayAdapter<String>(thiscontext, android.R.layout.simple_spinner_item, state);
                    adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mselectClass.setAdapter(adapter_state);
                    mselectClass.setSelection(0);
                } catch (NullPointerException ex) {

                }

            } catch (Exception ex) {

            }
        }
    }

    /**
     * One row per attachment, counted from the path list and labelled from the parallel name list;
     * each row's cancel icon removes that attachment from both.
     */
    private class Comments_adapter extends BaseAdapter {
        private LayoutInflater inflater;
        Context context;

        public Comments_adapter(Context con) {
            context = con;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mSelectedFilespath.size();
        }

        @Override
        public Object getItem(int i) {
            return mSelectedFilespath.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            viewHold viewholder;
            // Rows are reused: the first inflation caches the child views in a tag, and later
            // calls read them back instead of searching again.
            if (view == null) {
                viewholder = new viewHold();
                view = inflater.inflate(R.layout.dynamic_layout, null);
                viewholder.mNotesTitle = (TextView) view.findViewById(R.id.sciencenotes);
                viewholder.mCancel = (ImageView) view.findViewById(R.id.notes_cancel);
                viewholder.mParentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
                view.setTag(viewholder);
            } else {
                viewholder = (viewHold) view.getTag();
            }

            try {

                // Any non-empty name list shows the row with this position's name; the layout is
                // hidden only when no names remain.
                if (mSelectedFilesname.size() > 0) {
                    viewholder.mParentLayout.setVisibility(View.VISIBLE);
                    viewholder.mNotesTitle.setText(mSelectedFilesname.get(position));
                } else {
                    viewholder.mParentLayout.setVisibility(View.GONE);
                }

                // Removes the entry at the position this row was bound with from both lists;
                // notifyDataSetChanged rebinds the rows, so the remaining rows get fresh
                // positions.
                viewholder.mCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            mSelectedFilespath.remove(position);
                            mSelectedFilesname.remove(position);
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception exc) {

                        }
                    }
                });
            } catch (Exception ex) {
                System.out.println("s" + ex.toString());
            }
            return view;
        }

        /**
         * Holds the title, cancel icon and parent layout of one row, stored as that row's tag.
         */
        private class viewHold {
            TextView mNotesTitle;
            ImageView mCancel;
            RelativeLayout mParentLayout;

        }
    }
}
