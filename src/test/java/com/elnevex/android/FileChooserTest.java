/*
 * Builds a folder tree under external storage and walks FileChooser's list by item text. It then
 * checks the path label after each move and the result the activity sets for the picked file.
 */
package com.elnevex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.vishwaniketan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

	@Test
	public void browsesFoldersAndPicksAFile() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File docs = new File(root, "docs/term1");
		// Gives the chooser one nested folder with a single file, docs/term1/plan.txt.
		docs.mkdirs();
		new File(docs, "plan.txt").createNewFile();
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class).setup().get();
		TextView path = (TextView) chooser.findViewById(R.id.path);

		// Folders are listed with a trailing slash and the parent as "..", so going down and back
		// up must return the label to the storage root.
		NotesTest.pickItem(chooser, "docs/");
		NotesTest.pickItem(chooser, "..");
		assertEquals(root.getAbsolutePath(), path.getText().toString());
		NotesTest.pickItem(chooser, "docs/");
		NotesTest.pickItem(chooser, "term1/");
		assertEquals(docs.getAbsolutePath(), path.getText().toString());
		NotesTest.pickItem(chooser, "plan.txt");

		// The result carries the folder and the file name as two separate extras, GetPath and
		// GetFileName.
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(docs.getAbsolutePath(), result.getStringExtra("GetPath"));
		assertEquals("plan.txt", result.getStringExtra("GetFileName"));
	}
}
