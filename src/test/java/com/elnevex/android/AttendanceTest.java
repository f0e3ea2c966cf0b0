/*
 * Robolectric tests drive the teacher's attendance screens: Teachers_Home opens Attendance, and
 * Attendance or Teachers_Home opens ExportData, whose CSV file is read back from disk. Each test
 * starts with the teacher signed in. Each helper builds a fresh activity from the intent the
 * previous screen started, then waits for the class spinner's three entries before acting. mark
 * saves one day of attendance. export returns the text of the file whose path the success toast
 * carries, so the first test's exports depend on its two mark calls running first.
 */
package com.elnevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.vishwaniketan.android.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

	@Rule
	public Portal portal = new Portal();

	@Before
	public void signIn() throws Exception {
		// Runs before every test, so each one starts with the teacher session in place.
		Portal.signIn(RuntimeEnvironment.getApplication(), Portal.TEACHER);
	}

	@Test
	public void marksTwoDatesWithOneAbsentAndExportsEachRange() throws Exception {
		// Day 5 is saved with the second student unchecked and day 6 with both checked, so the
		// expected CSV has one row for day 5 and two for day 6, listing only checked students.
		mark(5, true);
		mark(6, false);
		String head = "Date,From Time,To Time,Roll Number,Student Name\n";
		// The expected date has no zero padding, so March 5 is written 2026-3-5.
		String day5 = "2026-3-5,9.00am,12.00pm,1,Priya Nair\n";
		String day6 = "2026-3-6,9.00am,12.00pm,1,Priya Nair\n2026-3-6,9.00am,12.00pm,2,Arjun Das\n";
		// Both buttons lead to ExportData: the range 5 to 5 yields only day 5, and 1 to 6 yields
		// both days in date order.
		assertEquals(head + day5, export(exportScreen(open(), R.id.export_lay), 5, 5));
		assertEquals(head + day5 + day6, export(exportScreen(open(), R.id.report), 1, 6));
	}

	@Test
	public void failedExportDownloadsNoEarlierFile() throws Exception {
		ExportData e = exportScreen(open(), R.id.report);
		export(e, 1, 6);
		// Clearing the toasts makes sure the message checked next comes from this second click and
		// not from the export just before it.
		ShadowToast.reset();
		// The dates stay as the first export left them, so the portal being out of reach is the
		// only difference, and the screen must show the failure rather than the earlier file.
		Portal.offline(() -> e.findViewById(R.id.submit).performClick());
		assertEquals("Can't retrive try again later", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveRefusesMissingFromTimeToTimeDateInOrder() {
		Attendance a = open();
		Spinner classes = a.findViewById(R.id.standardscience);
		// Choosing Class 6 A and then the first entry again must leave the attendance list with no
		// drawn rows.
		classes.setSelection(1);
		Portal.settle();
		classes.setSelection(0);
		Portal.settle();
		assertEquals(0, a.<ListView>findViewById(R.id.attendence).getChildCount());
		// Save checks its fields in a fixed order (from time, to time, date), and each click names
		// only the first one missing.
		a.findViewById(R.id.submit).performClick();
		assertEquals("Select From Time", ShadowToast.getTextOfLatestToast());
		pickTime(a, R.id.fromtime, 12);
		a.findViewById(R.id.submit).performClick();
		assertEquals("Select To Time", ShadowToast.getTextOfLatestToast());
		// onTimeSet is one callback shared by both time buttons, so the click just before it picks
		// which button takes the time.
		a.findViewById(R.id.totime).performClick();
		a.onTimeSet(null, 13, 30, 0);
		Portal.settle();
		a.findViewById(R.id.submit).performClick();
		assertEquals("Select Date", ShadowToast.getTextOfLatestToast());
		// 12:00 shows as 12.00pm and 13:30 as 1.30pm: a 12-hour clock with a dot and a lowercase
		// suffix.
		assertEquals("12.00pm 1.30pm", a.<Button>findViewById(R.id.fromtime).getText() + " " + a.<Button>findViewById(R.id.totime).getText());
		// A refused save starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void exportRefusesMissingDates() {
		ExportData e = exportScreen(open(), R.id.export_lay);
		e.findViewById(R.id.submit).performClick();
		assertEquals("Select From Date", ShadowToast.getTextOfLatestToast());
		// The click on the date button before onDateSet makes the date fill the from-date field.
		e.findViewById(R.id.date).performClick();
		e.onDateSet(null, 2026, 2, 5);
		e.findViewById(R.id.submit).performClick();
		assertEquals("Select To date", ShadowToast.getTextOfLatestToast());
	}

	/** Teachers_Home's Attendance button, with the classes and the placeholder's students loaded. */
	private Attendance open() {
		// Attendance is built from the intent Teachers_Home started, so it receives whatever
		// extras that click put in.
		Teachers_Home home = Robolectric.buildActivity(Teachers_Home.class).setup().get();
		home.findViewById(R.id.attendance).performClick();
		Attendance a = Robolectric.buildActivity(Attendance.class, shadowOf(home).getNextStartedActivity()).setup().get();
		Spinner classes = a.findViewById(R.id.standardscience);
		// The classes arrive asynchronously, so the helper waits for the spinner's three entries
		// before settling.
		Portal.waitFor(() -> classes.getCount() == 3);
		Portal.settle();
		return a;
	}

	/** Marks Class 6 A on 2026-3-{day}, 9am to noon; absent: the second student unchecked. */
	private void mark(int day, boolean absent) throws Exception {
		// Every call opens a new Attendance through Teachers_Home, so each saved day starts from a
		// fresh screen.
		Attendance a = open();
		a.<Spinner>findViewById(R.id.standardscience).setSelection(1);
		Portal.settle();
		a.findViewById(R.id.date).performClick();
		a.findViewById(R.id.fromtime).performClick();
		// the date's and the from-time's loads overlap; the list holds one load's rows
		Portal.overlapping(() -> {
			// Both buttons are clicked first, and then the date and the from time are set inside
			// one overlapping block.
			a.onDateSet(null, 2026, 2, day);
			a.onTimeSet(null, 9, 0, 0);
		});
		ListView list = a.findViewById(R.id.attendence);
		// Class 6 A has two students, so the adapter must hold two rows and not four from the two
		// loads.
		assertEquals(2, list.getAdapter().getCount());
		pickTime(a, R.id.totime, 12);
		assertEquals(2, list.getChildCount());
		CheckBox all = a.findViewById(R.id.checkall);
		// The first click on check-all unchecks both rows and the second checks both again; the
		// waits poll until the drawn rows show each state.
		all.performClick();
		Portal.waitFor(() -> !present(list, 0) && !present(list, 1));
		all.performClick();
		Portal.waitFor(() -> present(list, 0) && present(list, 1));
		if (absent) {
			// a failed save keeps the screen and its checks; the next save sends only what is checked then
			Portal.offline(() -> a.findViewById(R.id.submit).performClick());
			// Only the failure toast appears; the asserts after it show the screen and the second
			// row's check are unchanged.
			assertEquals("Not Updated, try again", ShadowToast.getTextOfLatestToast());
			assertTrue(!a.isFinishing() && present(list, 1));
			// Unchecking the second student now makes the next save send only the first as
			// present.
			list.getChildAt(1).findViewById(R.id.present).performClick();
		}
		a.findViewById(R.id.submit).performClick();
		// A successful save finishes Attendance and starts Teachers_Home.
		Portal.waitFor(() -> a.isFinishing());
		assertEquals("Sucessfully Updated", ShadowToast.getTextOfLatestToast());
		assertEquals(Teachers_Home.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Clicking the button before onTimeSet decides which field the hour fills, with minutes always
	 * zero.
	 */
	private void pickTime(Attendance a, int button, int hour) {
		a.findViewById(button).performClick();
		a.onTimeSet(null, hour, 0, 0);
		Portal.settle();
	}

	/**
	 * Returns false while the row is not yet drawn, so waitFor keeps polling instead of failing on
	 * a missing child.
	 */
	private static boolean present(ListView list, int row) {
		return list.getChildCount() > row && ((CheckBox) list.getChildAt(row).findViewById(R.id.present)).isChecked();
	}

	/**
	 * Asserts that the clicked button opens ExportData before building it, then waits for its
	 * three class entries.
	 */
	private static ExportData exportScreen(Activity from, int button) {
		from.findViewById(button).performClick();
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(ExportData.class.getName(), i.getComponent().getClassName());
		ExportData e = Robolectric.buildActivity(ExportData.class, i).setup().get();
		Spinner classes = e.findViewById(R.id.standardscience);
		Portal.waitFor(() -> classes.getCount() == 3);
		return e;
	}

	/** Exports Class 6 A from 2026-3-{from} to 2026-3-{to}; the downloaded file's text. */
	private static String export(ExportData e, int fromDay, int toDay) throws Exception {
		// Entry 1 of the spinner is Class 6 A; idling the main looper runs the selection's
		// handling before any date is set.
		e.<Spinner>findViewById(R.id.standardscience).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		e.findViewById(R.id.date).performClick();
		e.onDateSet(null, 2026, 2, fromDay);
		// ExportData uses the fromtime button for the to date; each click decides which field the
		// next onDateSet fills.
		e.findViewById(R.id.fromtime).performClick();
		e.onDateSet(null, 2026, 2, toDay);
		// Resetting the toasts lets the wait below see only the toast from this export.
		ShadowToast.reset();
		e.findViewById(R.id.submit).performClick();
		String done = "File downloaded successfully";
		Portal.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith(done));
		// The success toast is the fixed message followed directly by the file path, so cutting
		// off the message leaves the path.
		File file = new File(toast.substring(done.length()));
		// The file must sit in a Download/Lmsfiles folder and end in .csv.
		assertTrue(file.getPath(), file.getParent().endsWith("Download/Lmsfiles") && file.getName().endsWith(".csv"));
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
