/*
 * A student starts a test from the Test tab, answers three questions and submits. After a refresh
 * the list offers the score, and the result screen, opened by the student and then by the teacher
 * for that student, shows the same counts. A second test checks the teacher's list: rows without a
 * start button, and two overlapping refreshes that leave a single load's rows. The static helpers
 * testTab, row and check are package-visible, and text comes from TeachersHomeTest.
 */
package com.elnevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elnevex.android.TeachersHomeTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vishwaniketan.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListOfTestTest {

	@Rule
	public Portal portal = new Portal();

	// the Test tab of a new Homepage, once its list has loaded
	static View testTab(int page) {
		// The Test tab's page index depends on the tabs shown: 0 for a student, 2 for a teacher.
		Homepage home = Robolectric.buildActivity(Homepage.class).setup().get();
		Homepage.mViewPager.setCurrentItem(page);
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (f instanceof ListOfTest) {
				View v = f.getView();
				Portal.waitFor(() -> ((ListView) v.findViewById(R.id.testlist)).getChildCount() > 0);
				return v;
			}
		// Fails the test when no ListOfTest page exists after the pager has moved.
		throw new AssertionError("no Test tab");
	}

	// the drawn row of a list at a position, scrolled to as a user would
	static View row(ListView list, int position) {
		// A ListView keeps views only for visible rows, so it scrolls to the row first and then
		// maps the position to a child index by subtracting the first visible position.
		list.setSelection(position);
		Portal.waitFor(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Clicks the child at that index in the row's radio group.
	 */
	static void check(View row, int group, int index) {
		((RadioGroup) row.findViewById(group)).getChildAt(index).performClick();
	}

	@Test
	public void studentTakesTestSeesScoreAndTeacherSeesSameResult() throws Exception {
		Portal.signIn(RuntimeEnvironment.getApplication(), Portal.STUDENT);
		View tab = testTab(0);
		Homepage home = (Homepage) tab.getContext();
		ListView tests = (ListView) tab.findViewById(R.id.testlist);
		View maths = row(tests, 0);
		assertEquals("Maths Unit Test 1", text(maths, R.id.titleoftest));
		assertEquals("Created Date :2026-02-10 09:00:00", text(maths, R.id.createddate));
		assertEquals("Class Nmae :Class 6 A", text(maths, R.id.coursename));
		assertEquals("course Name :Mathematics", text(maths, R.id.classname));
		Button start = (Button) maths.findViewById(R.id.starttest);
		assertEquals("Start Test", start.getText().toString());
		// Start Test starts an activity from Homepage, and the test builds TestFragment from that
		// intent.
		start.performClick();

		Intent i = shadowOf(home).getNextStartedActivity();
		TestFragment test = Robolectric.buildActivity(TestFragment.class, i).setup().get();
		ListView questions = (ListView) test.findViewById(R.id.testlist);
		Portal.waitFor(() -> questions.getChildCount() > 0);
		String timer = ((TextView) test.findViewById(R.id.timer)).getText().toString();
		assertTrue(timer, timer.matches("00:(30:00|29:5\\d)")); // the first tick may come a moment late

		View choice = row(questions, 0);
		assertEquals("What is 7 x 8?", text(choice, R.id.question));
		assertEquals("56", text(choice, R.id.option2));
		check(choice, R.id.multioption, 1); // right
		View trueFalse = row(questions, 1);
		// The second question is true/false, so its true/false layout must be visible.
		assertEquals(View.VISIBLE, trueFalse.findViewById(R.id.truefalselayoutid).getVisibility());
		check(trueFalse, R.id.multioption1, 0); // "True": wrong
		View match = row(questions, 2);
		assertEquals("Square", text(match, R.id.matchoption1));
		assertEquals("5 sides", text(match, R.id.match1));
		int[] edits = { R.id.matchedit1, R.id.matchedit2, R.id.matchedit3, R.id.matchedit4 };
		String[] answers = { "4 sides", "3 sides", "5 sides", "6 sides" }; // right
		// Fills the four match boxes in order with the answers listed above.
		for (int k = 0; k < 4; k++)
			((EditText) match.findViewById(edits[k])).setText(answers[k]);
		// Submitting finishes TestFragment and starts Homepage.
		test.findViewById(R.id.submittest).performClick();
		Portal.waitFor(() -> test.isFinishing());
		assertEquals(Homepage.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());

		// pull to refresh: the test now offers its score
		SwipeRefreshLayout pull = (SwipeRefreshLayout) tab.findViewById(R.id.pullToRefresh);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
		// Waiting until the first row's button reads View Score shows the refreshed list knows the
		// test was taken.
		Portal.waitFor(() -> tests.getChildCount() > 0 && "View Score".equals(text(tests.getChildAt(0), R.id.starttest)));
		tests.getChildAt(0).findViewById(R.id.starttest).performClick();
		TestReult result = Robolectric.buildActivity(TestReult.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertResult(result, "Priya Nair");

		// the teacher's Analysis tab opens this student's result
		Portal.signIn(RuntimeEnvironment.getApplication(), Portal.TEACHER);
		Intent r = new Intent(RuntimeEnvironment.getApplication(), TestReult.class);
		// Student id 11 is the student user_type_primary_id that LoginTest stores for the seeded
		// student.
		r.putExtra("classid", "1").putExtra("courseid", "1").putExtra("testid", "1").putExtra("studentid", "11");
		assertResult(Robolectric.buildActivity(TestReult.class, r).setup().get(), "Priya Nair");
	}

	// one multiple choice right, true/false wrong, the match right
	private static void assertResult(TestReult result, String name) {
		// The result loads after the screen opens, so the wait lasts until the student name is
		// filled.
		Portal.waitFor(() -> text(result.getWindow().getDecorView(), R.id.studentname).length() > 0);
		View v = result.getWindow().getDecorView();
		assertEquals(name, text(v, R.id.studentname));
		assertEquals("Maths Unit Test 1", text(v, R.id.testname));
		// Three questions, all attempted: two right (the choice and the match) and one wrong, so
		// the score and total score are both 2.
		String[] want = { "2", "3", "2", "1", "3", "0", "2" };
		int[] ids = { R.id.score, R.id.totalquestion, R.id.correctanswer, R.id.wronganswer, R.id.attempted,
				R.id.unattempted, R.id.totalscore };
		for (int k = 0; k < ids.length; k++)
			assertEquals(want[k], text(v, ids[k]));
	}

	@Test
	public void teacherSeesTestsWithoutButton() throws Exception {
		Portal.signIn(RuntimeEnvironment.getApplication(), Portal.TEACHER);
		// Page 2 is the teacher's Test tab.
		View tab = testTab(2);
		ListView tests = (ListView) tab.findViewById(R.id.testlist);
		// two pulls to refresh whose loads overlap leave one load's rows
		SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(tab.findViewById(R.id.pullToRefresh), "mListener");
		Portal.overlapping(() -> {
			pull.onRefresh();
			pull.onRefresh();
		});
		// The two overlapping refreshes must leave two rows, not four.
		assertEquals(2, tests.getCount());
		for (int k = 0; k < 2; k++)
			assertEquals(View.GONE, row(tests, k).findViewById(R.id.starttest).getVisibility());
		assertEquals("Algebra Test 1", text(row(tests, 1), R.id.titleoftest));
	}
}
