/*
 * An activity that browses folders, starting at external storage, and returns a picked file. fill
 * rebuilds both the list and mFiles. Row 0 is always "..", and row n maps to mFiles[n-1]. Tapping
 * a folder calls fill again. Tapping a file sets the result extras "GetPath" (the folder) and
 * "GetFileName", then finishes.
 */
package com.elnevex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vishwaniketan.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileChooser extends Activity {
	private File mCurrentDir;
	private ListView mFileList;
	private TextView mPath;
	private ArrayList<File> mFiles = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filechooser);
		mPath = (TextView) findViewById(R.id.path);
		mFileList = (ListView) findViewById(R.id.file_list);
		mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// At the filesystem root getParentFile is null, so tapping ".." does nothing.
				if (position == 0) {
					if (mCurrentDir.getParentFile() != null) {
						fill(mCurrentDir.getParentFile());
					}
					return;
				}
				// mFiles has no entry for "..", so positions are shifted down by one.
				File file = mFiles.get(position - 1);
				if (file.isDirectory()) {
					fill(file);
				} else {
					Intent i = new Intent();
					// The folder and the file name are returned separately, and the caller must
					// join them.
					i.putExtra("GetPath", mCurrentDir.getAbsolutePath());
					i.putExtra("GetFileName", file.getName());
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});
		fill(Environment.getExternalStorageDirectory());
	}

	// Lists the folder: ".." first, then its folders, then its files
	private void fill(File dir) {
		mCurrentDir = dir;
		mPath.setText(dir.getAbsolutePath());
		// mFiles and names must stay index-aligned, apart from the leading ".." in names.
		mFiles.clear();
		ArrayList<String> names = new ArrayList<String>();
		names.add("..");
		// listFiles returns null for an unreadable folder. Only ".." is then listed.
		File[] list = dir.listFiles();
		if (list != null) {
			// Files sort by pathname. The two passes then put all folders first and all files
			// after, each group in that sorted order.
			Arrays.sort(list);
			for (File f : list) {
				if (f.isDirectory()) {
					mFiles.add(f);
					names.add(f.getName() + "/");
				}
			}
			for (File f : list) {
				if (!f.isDirectory()) {
					mFiles.add(f);
					names.add(f.getName());
				}
			}
		}
		mFileList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
