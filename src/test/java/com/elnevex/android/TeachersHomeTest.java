/*
 * Tests the home screen for a teacher and a student: the feed rows, which buttons show, the
 * screens the buttons open, fragments, logout, answering an assignment and renaming the profile.
 * Each test runs against the local portal server that its Portal rule starts. The static helpers
 * list, rows and text wait for a list to reach a given count and read row texts, and SocialTest
 * uses them too. Started activities are taken from Robolectric's record and built by hand, because
 * nothing launches them.
 */
package com.elnevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vishwaniketan.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeachersHomeTest {

	@Rule
	public Portal portal = new Portal();

	/**
	 * Waits until the adapter reports exactly count items. populateItems then creates the child
	 * views, so getChildAt(i) works for every row below count.
	 */
	static ListView list(Activity screen, int id, final int count) {
		final ListView list = (ListView) screen.findViewById(id);
		Portal.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		shadowOf(list).populateItems();
		return list;
	}

	/** "a|b;" a row: the texts of these views. */
	static String rows(Activity screen, int listId, int count, int... ids) {
		ListView list = list(screen, listId, count);
		// For ids {feed_title, feed_type} and two rows, the string is built as "Fractions
		// worksheet|Assignment;Fractions|Note;": "|" comes between fields and ";" after a row's
		// last field.
		String out = "";
		for (int i = 0; i < count; i++)
			for (int id : ids)
				out += text(list.getChildAt(i), id) + (id == ids[ids.length - 1] ? ";" : "|");
		return out;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity takes the intent out of the record, so each call reports only the
	 * latest button's screen.
	 */
	private static String opens(Teachers_Home home, int button) {
		home.findViewById(button).performClick();
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	private static final String FEED = "Fractions worksheet|Assignment;Fractions|Note;";

	@Test
	public void teachersFeedButtonsAndLogout() {
		final Teachers_Home home = LoginTest.home("teacher", "teach123");
		assertEquals(FEED, rows(home, R.id.feed_list, 2, R.id.feed_title, R.id.feed_type));
		// For the teacher, the answer control on a feed row and the analysis button are hidden.
		assertEquals(View.GONE, list(home, R.id.feed_list, 2).getChildAt(0).findViewById(R.id.answer).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.analysis).getVisibility());
		assertEquals(Homepage.class.getName(), opens(home, R.id.classroom));
		assertEquals(Attendance.class.getName(), opens(home, R.id.attendance));
		assertEquals(CreateNewPost.class.getName(), opens(home, R.id.posts));
		assertEquals(Document_Listview.class.getName(), opens(home, R.id.documents));

		// The analysis fragment replaces the home layout, and back brings the home layout back.
		home.findViewById(R.id.advance_analysis).performClick();
		Portal.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Advance_analysis);
		assertEquals(View.GONE, home.findViewById(R.id.home_lay).getVisibility());
		home.onBackPressed();
		Portal.waitFor(() -> home.findViewById(R.id.home_lay).getVisibility() == View.VISIBLE);

		home.findViewById(R.id.logout).performClick();
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// Logout starts Login with CLEAR_TASK, finishes the home screen and leaves an empty
		// session.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(home.isFinishing());
		assertEquals("", LoginTest.session());
	}

	@Test
	public void studentsHomeAnalysisAndAnswer() throws Exception {
		final Teachers_Home home = LoginTest.home("student", "study123");
		assertEquals(FEED, rows(home, R.id.feed_list, 2, R.id.feed_title, R.id.feed_type));
		assertEquals(View.GONE, home.findViewById(R.id.attendance).getVisibility());
		home.findViewById(R.id.analysis).performClick();
		Portal.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Analysis);
		home.onBackPressed();

		ListView feed = list(home, R.id.feed_list, 2);
		// Only the assignment row (0) offers an answer. The note row hides it.
		assertEquals(View.GONE, feed.getChildAt(1).findViewById(R.id.answer).getVisibility());
		feed.getChildAt(0).findViewById(R.id.answer).performClick();
		final Assignment_Chapters answer = Robolectric.buildActivity(Assignment_Chapters.class, shadowOf(home).getNextStartedActivity()).setup().get();
		View screen = answer.getWindow().getDecorView();
		assertEquals("Fractions worksheet: Solve the worksheet, all three questions.", text(screen, R.id.title) + ": " + text(screen, R.id.chapterdetail));
		((EditText) answer.findViewById(R.id.comment)).setText("1. 1/2  2. 3/4  3. 2/3");
		answer.findViewById(R.id.submit).performClick();
		Portal.waitFor(() -> shadowOf(answer).peekNextStartedActivity() != null);
		// A successful submit goes back to the home screen.
		assertEquals(Teachers_Home.class.getName(), shadowOf(answer).getNextStartedActivity().getComponent().getClassName());
		// sent again with the portal out of reach: a failure, not the earlier success
		Portal.offline(() -> answer.findViewById(R.id.submit).performClick());
		assertEquals("Assignment submission failed", ShadowToast.getTextOfLatestToast());
		// No activity is started after the offline failure, so the earlier success does not
		// repeat.
		assertEquals(null, shadowOf(answer).getNextStartedActivity());

		LoginTest.signIn("teacher", "teach123");
		// Opens the assignment details directly with class, course and assignment id 1. It expects
		// the two students' submissions, the student's answer above being one of them.
		Intent i = new Intent().putExtra("classid", "1").putExtra("courseid", "1").putExtra("id", "1");
		assertEquals("AssignmentName :Fractions worksheet|studentName : Arjun Das;AssignmentName :Fractions worksheet|studentName : Priya Nair;",
				rows(Robolectric.buildActivity(AssignMentDetials.class, i).setup().get(), R.id.list, 2, R.id.studentname, R.id.assignmentname));
	}

	@Test
	public void teacherRenamesFromTheDrawerHeader() {
		Teachers_Home home = LoginTest.home("teacher", "teach123");
		home.findViewById(R.id.classroom).performClick();
		Homepage classroom = Robolectric.buildActivity(Homepage.class, shadowOf(home).getNextStartedActivity()).setup().get();
		View header = classroom.findViewById(R.id.user_name);
		// Climbs from the name view to the ancestor that is a direct child of the drawer, and
		// clicks that header.
		while (header.getParent() != classroom.findViewById(R.id.left_drawer))
			header = (View) header.getParent();
		header.performClick();
		final Update_profile profile = Robolectric.buildActivity(Update_profile.class, shadowOf(classroom).getNextStartedActivity()).setup().get();
		EditText name = (EditText) profile.findViewById(R.id.name);
		assertEquals("Anita Sharma Teacher", name.getText() + " " + text(profile.getWindow().getDecorView(), R.id.type));

		// An empty name is refused with a toast, and the profile screen stays open.
		name.setText("");
		profile.findViewById(R.id.save).performClick();
		assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());
		assertFalse(profile.isFinishing());

		name.setText("Anita Rao");
		profile.findViewById(R.id.save).performClick();
		Portal.waitFor(() -> profile.isFinishing());
		// The session string holds the new name. Signing in again gives the same string, which
		// shows the portal stored the rename.
		assertEquals("1 1 Teacher Anita Rao uploads/profile.png", LoginTest.session());
		LoginTest.signIn("teacher", "teach123");
		assertEquals("1 1 Teacher Anita Rao uploads/profile.png", LoginTest.session());
	}
}
