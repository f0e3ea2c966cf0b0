/*
 * Tests a teacher sharing notes and assignments from Homepage tabs, attaching files through
 * FileChooser. Results are checked in the feed read from the portal API, the Teachers_Home feed
 * list, the documents list and a downloaded file. Fields hold state across calls: home is the
 * newest Homepage, and homes keeps every controller so @After can pause them all. uploads counts
 * completed uploads reported to the receiver that is registered before and unregistered after each
 * test. Failures are provoked by running clicks or waits inside Portal.offline.
 */
package com.elnevex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.calsavia.utils.HttpUtil;
import com.vishwaniketan.android.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	@Rule
	public Portal portal = new Portal();

	private Homepage home;
	private List<ActivityController<Homepage>> homes = new ArrayList<ActivityController<Homepage>>();
	/**
	 * Only onCompleted raises it, so failed uploads are not counted.
	 */
	private int uploads;
	private final AbstractUploadServiceReceiver counter = new AbstractUploadServiceReceiver() {
		public void onProgress(String id, int progress) {
		}

		public void onError(String id, Exception e) {
		}

		public void onCompleted(String id, int code, String message) {
			uploads++;
		}
	};

	@Before
	public void signIn() throws Exception {
		Portal.signIn(RuntimeEnvironment.getApplication(), Portal.TEACHER);
		new File(Environment.getExternalStorageDirectory(), "docs").mkdirs();
		// JUnit makes a new instance for each test, so uploads starts at zero every time the
		// receiver is registered.
		counter.register(null);
	}

	@After
	public void pause() {
		counter.unregister(null);
		for (ActivityController<Homepage> c : homes)
			c.pause();
	}

	private View tab(int page, Class<?> type) {
		homes.add(Robolectric.buildActivity(Homepage.class).setup());
		// Later started-activity checks use shadowOf(home), so home must point to the newest
		// Homepage.
		home = homes.get(homes.size() - 1).get();
		return swipe(page, type, 2);
	}

	// shows the page once its loads are done, its spinner holding that many courses
	private View swipe(int page, Class<?> type, int courses) {
		// The course count is asserted from the tab's spinner: normally 2, and 0 when the page was
		// rebuilt while the portal was out of reach.
		Homepage.mViewPager.setCurrentItem(page);
		Portal.settle();
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (type.isInstance(f)) {
				assertEquals(courses, ((Spinner) f.getView().findViewById(R.id.standardscience)).getCount());
				return f.getView();
			}
		throw new AssertionError(type);
	}

	// Share with the portal out of reach, after a success on this tab: a failure, not that success again
	private void failedShare(View tab) throws Exception {
		// No started activity means the failed share did not return to Teachers_Home.
		Portal.offline(() -> tab.findViewById(R.id.button2).performClick());
		assertEquals("Server Problem", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	private static void type(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	// Attach, then File, then FileChooser: docs/ and the file; its result goes back through Homepage
	private byte[] attach(View tab, String name) throws Exception {
		// Each attached file holds "contents of " plus its name, so a download can be compared
		// byte for byte.
		byte[] data = ("contents of " + name).getBytes("UTF-8");
		Files.write(new File(Environment.getExternalStorageDirectory(), "docs/" + name).toPath(), data);
		tab.findViewById(R.id.uploadfiles).performClick();
		// The File entry in the dialog that Attach opens starts FileChooser from Homepage.
		ShadowDialog.getLatestDialog().findViewById(R.id.file).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class, pick).setup().get();
		pickItem(chooser, "docs/");
		pickItem(chooser, name);
		shadowOf(home).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		return data;
	}

	/**
	 * Matches the item text exactly, clicks the first match, and fails if none is found.
	 */
	static void pickItem(FileChooser chooser, String name) {
		ListView list = (ListView) chooser.findViewById(R.id.file_list);
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError(name);
	}

	private static JSONArray feed() throws Exception {
		String url = "http://portal.example/api/getFeed/Teacher/1?page=1";
		// Reads page 1 of the teacher's feed. Entry 0 is the newest share, so after a note and
		// then an assignment, index 0 is the assignment and index 1 the note.
		return new JSONObject(HttpUtil.apiPOSTResponse(url, new ArrayList<NameValuePair>())).getJSONObject("data").getJSONArray("data");
	}

	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		Adapter a = list.getAdapter();
		// Builds each row from the adapter instead of reading drawn children, so rows off screen
		// are counted too.
		for (int i = 0; i < a.getCount(); i++)
			out.add(TeachersHomeTest.text(a.getView(i, null, list), id));
		return out;
	}

	@Test
	public void teacherSharesNoteAndAssignmentWithFilesAndDownloadsOne() throws Exception {
		View notes = tab(0, Sample_fragment.class);
		type(notes, R.id.writetextnotes, "Read https://maths.example/ratios today");
		// This Share has no title yet and is refused; the feed check below shows the text was
		// stored only once.
		notes.findViewById(R.id.button2).performClick();
		type(notes, R.id.entername, "Ratios");
		attach(notes, "ratios.txt");
		attach(notes, "draft.txt");
		byte[] table = attach(notes, "table.pdf");
		ListView picked = (ListView) notes.findViewById(R.id.dynamic_layout);
		// Removes draft.txt, the second of the three attached files, leaving ratios.txt and
		// table.pdf.
		picked.getAdapter().getView(1, null, picked).findViewById(R.id.notes_cancel).performClick();
		assertEquals(List.of("ratios.txt", "table.pdf"), texts(picked, R.id.sciencenotes));
		notes.findViewById(R.id.button2).performClick();
		// Two files remain attached, so two completed uploads are expected.
		Portal.waitFor(() -> uploads == 2);
		assertEquals(Teachers_Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		View asg = tab(1, assignment.class);
		type(asg, R.id.entername, "Ratio worksheet");
		type(asg, R.id.writetextnotes, "All questions");
		asg.findViewById(R.id.dateofsubmission).performClick();
		home.getFragmentManager().executePendingTransactions();
		DatePickerDialog picker = (DatePickerDialog) home.getFragmentManager().findFragmentByTag("Datepickerdialog");
		// Month 11 is December, stored below as the deadline 2026-12-24.
		picker.onDayOfMonthSelected(2026, 11, 24);
		picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
		((Spinner) asg.findViewById(R.id.standardscience)).setSelection(1);
		attach(asg, "sheet.txt");
		asg.findViewById(R.id.button2).performClick();
		// One more file is attached, so the count goes from 2 to 3.
		Portal.waitFor(() -> uploads == 3);
		Intent homeIntent = shadowOf(home).getNextStartedActivity();

		JSONArray feed = feed();
		String text = feed.getJSONObject(1).getJSONObject("note").getString("notes");
		// The address in the note is stored as a link, and "Read" appears once.
		assertTrue(text, text.contains("<a href=\"https://maths.example/ratios\">") && text.indexOf("Read") == text.lastIndexOf("Read"));
		JSONObject sheet = feed.getJSONObject(0).getJSONObject("assignment");
		// Spinner entry 1 is stored as class 2 and course 3.
		assertEquals("2026-12-24 2 3", sheet.get("dead_line") + " " + sheet.get("class_id") + " " + sheet.get("course_id"));

		Teachers_Home teacher = Robolectric.buildActivity(Teachers_Home.class, homeIntent).setup().get();
		final ListView feedList = (ListView) teacher.findViewById(R.id.feed_list);
		Portal.waitFor(() -> feedList.getAdapter() != null);
		// Newest first: the two shares made here, then two earlier ones.
		assertEquals(List.of("Ratio worksheet", "Ratios", "Fractions worksheet", "Fractions"), texts(feedList, R.id.feed_title));

		Thread.sleep(1000);
		teacher.findViewById(R.id.documents).performClick();
		Document_Listview docs = Robolectric.buildActivity(Document_Listview.class,
				shadowOf(teacher).getNextStartedActivity()).setup().get();
		final ListView rows = (ListView) docs.findViewById(R.id.doc_list);
		Portal.waitFor(() -> rows.getAdapter() != null);
		List<String> names = texts(rows, R.id.filesize);
		List<String> sorted = new ArrayList<String>(names);
		Collections.sort(sorted);
		// The list order is not checked, only the set of five files: three uploaded here and two
		// that were already there.
		assertEquals(List.of("fractions.txt", "ratios.txt", "sheet.txt", "table.pdf", "worksheet.txt"), sorted);
		List<String> ages = texts(rows, R.id.time_txt);
		for (String age : ages)
			assertTrue(age, age.matches("\\d+ (sec|mins|hour|day|week|months) ago"));
		long days = ChronoUnit.DAYS.between(LocalDateTime.of(2026, 3, 1, 10, 0), LocalDateTime.now());
		// fractions.txt is dated 2026-03-01 10:00, and the expected age is whole days since then
		// divided by this month's length; for example, 61 days in a 31-day month gives "1 months
		// ago".
		assertEquals(days / YearMonth.now().lengthOfMonth() + " months ago", ages.get(names.indexOf("fractions.txt")));

		// Clicking the table.pdf row downloads it, and the success toast ends with the saved path.
		rows.getAdapter().getView(names.indexOf("table.pdf"), null, rows).performClick();
		Portal.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("File downloaded successfully"));
		String path = ShadowToast.getTextOfLatestToast().substring("File downloaded successfully".length());
		assertTrue(path, path.startsWith(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Lmsfiles").getPath()));
		// The downloaded file must hold exactly the bytes attached earlier.
		assertArrayEquals(table, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void eachShareSendsItsOwnTextAndAFailureShowsAsOne() throws Exception {
		View notes = tab(0, Sample_fragment.class);
		type(notes, R.id.writetextnotes, "See www.example.org");
		notes.findViewById(R.id.button2).performClick();
		assertEquals("Enter Notes Title", ShadowToast.getTextOfLatestToast());
		// The refused share stored nothing, so the feed keeps its two entries.
		assertEquals(2, feed().length());

		type(notes, R.id.entername, "Quiz on Monday");
		type(notes, R.id.writetextnotes, "Bring a pencil & eraser");
		notes.findViewById(R.id.button2).performClick();
		Portal.waitFor(() -> shadowOf(home).getNextStartedActivity() != null);
		JSONObject note = feed().getJSONObject(0).getJSONObject("note");
		// The ampersand is stored escaped.
		assertEquals("Bring a pencil &amp; eraser", note.getString("notes"));
		// The note had no files, so nothing was uploaded.
		assertEquals(0, note.getJSONArray("upload_doc").length());
		assertEquals(0, uploads);
		failedShare(notes);

		View asg = tab(1, assignment.class);
		type(asg, R.id.writetextnotes, "See www.example.org");
		asg.findViewById(R.id.button2).performClick();
		assertEquals("Enter Assignment Title", ShadowToast.getTextOfLatestToast());
		type(asg, R.id.entername, "Homework");
		type(asg, R.id.writetextnotes, "Page 4");
		attach(asg, "page4.txt");
		asg.findViewById(R.id.button2).performClick();
		// stored; the upload then meets a network error
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& (feed().length() < 4 || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0);)
			Thread.sleep(20);
		// The loop above waits up to ten seconds for the fourth feed entry and an idle AsyncTask
		// pool before going offline; past the deadline it stops anyway, and the asserts below
		// fail.
		Portal.offline(() -> Portal.waitFor(() -> "File upload failed".equals(ShadowToast.getTextOfLatestToast())));
		// After the failed upload the latest dialog must no longer be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The assignment text is stored even though its file upload failed.
		assertEquals("Page 4", feed().getJSONObject(0).getJSONObject("assignment").getString("assignment"));
		failedShare(asg);

		// a jump to the last tab takes the tab's view down, coming back makes it again;
		// with no courses loaded, nothing can be shared
		Homepage.mViewPager.setCurrentItem(3, false);
		// Coming back builds a new view, not the one this test used before.
		assertFalse(swipe(1, assignment.class, 2) == asg);
		Homepage.mViewPager.setCurrentItem(3, false);
		// Returning while offline means the course load fails, so the rebuilt tab's spinner holds
		// no courses.
		Portal.offline(() -> Homepage.mViewPager.setCurrentItem(1));
		asg = swipe(1, assignment.class, 0);
		type(asg, R.id.entername, "Homework");
		asg.findViewById(R.id.button2).performClick();
		assertEquals("No classes found", ShadowToast.getTextOfLatestToast());
		// The refused share stored nothing, so the feed still has four entries.
		assertEquals(4, feed().length());
	}
}
