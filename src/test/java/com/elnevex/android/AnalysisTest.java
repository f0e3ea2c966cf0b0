/*
 * Robolectric tests of the analysis screens, run with a Portal rule. Before each test, a
 * submission for quiz 1 is posted through HttpUtil. Screens are reached either through a Homepage
 * tab (tab) or a Teachers_Home button (fromHome). Graph bars are read by reflection as
 * "name=rounded value", and list rows are built through their adapter as "name score".
 * Portal.settle or Portal.waitFor is called before the checks.
 */
package com.elnevex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calsavia.utils.HttpUtil;
import com.echo.holographlibrary.Bar;
import com.vishwaniketan.android.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

	/**
	 * JUnit creates a new Portal for each test.
	 */
	@Rule
	public Portal portal = new Portal();

	// Priya (student 11) takes test 1: choice right, true/false right, match wrong
	@Before
	public void studentTakesTest() throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		// The payload is a JSON array holding one object per question, then a student_id object
		// and a quiz_id object.
		p.add(new BasicNameValuePair("answer", "[{\"answer\":\"1\",\"question_id\":\"1\",\"question_type\":\"1\"},"
				+ "{\"answer\":\"False\",\"question_id\":\"2\",\"question_type\":\"2\"},"
				+ "{\"answer\":[\"3 sides\",\"4 sides\",\"5 sides\",\"6 sides\"],\"question_id\":\"3\",\"question_type\":\"3\"},"
				+ "{\"student_id\":\"11\"},{\"quiz_id\":\"1\"}]"));
		// The reply is not checked. Each test starts after this one submission.
		HttpUtil.apiPOSTResponse("http://school.example/api/save_answer", p);
	}

	/**
	 * Signs in, builds a Homepage through its full lifecycle, switches the static pager, and waits
	 * for that page's fragment before returning its root view.
	 */
	private static View tab(String user, int page) throws Exception {
		Portal.signIn(RuntimeEnvironment.getApplication(), user);
		Homepage home = Robolectric.buildActivity(Homepage.class).setup().get();
		Homepage.mViewPager.setCurrentItem(page);
		Portal.waitFor(() -> HomepageTest.page(home, page) != null);
		return ((Fragment) HomepageTest.page(home, page)).getView();
	}

	/**
	 * executePendingTransactions runs the button's fragment transaction now, so findFragmentById
	 * can find the fragment in R.id.container.
	 */
	private static View fromHome(String user, int button) throws Exception {
		Portal.signIn(RuntimeEnvironment.getApplication(), user);
		Teachers_Home home = Robolectric.buildActivity(Teachers_Home.class).setup().get();
		home.findViewById(button).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		return home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
	}

	private static List<String> bars(View v) {
		List<String> out = new ArrayList<String>();
		// A bar valued 1.6 is reported as "=2", since Math.round rounds to the nearest whole
		// number.
		List<Bar> bars = ReflectionHelpers.getField(v.findViewById(R.id.graph), "mBars");
		for (Bar b : bars)
			out.add(b.getName() + "=" + Math.round(b.getValue()));
		return out;
	}

	private static List<String> rows(View v) {
		ListView list = (ListView) v.findViewById(R.id.list);
		List<String> out = new ArrayList<String>();
		Adapter a = list.getAdapter();
		// A missing adapter gives an empty list instead of failing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Rows are built from the adapter with a null convertView, so they need not be laid
			// out on screen.
			View row = a.getView(i, null, list);
			out.add(TeachersHomeTest.text(row, R.id.studentname) + " " + TeachersHomeTest.text(row, R.id.score));
		}
		return out;
	}

	private static void click(View v, int id) {
		v.findViewById(id).performClick();
		Portal.settle();
	}

	private static View row(View v, int i) {
		ListView list = (ListView) v.findViewById(R.id.list);
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void studentPerformanceAndAdvanceAnalysis() throws Exception {
		View v = tab(Portal.STUDENT, 1);
		Portal.settle();
		// The one submission gives a single bar, with score 2.
		assertEquals(List.of("Maths Unit Test 1=2"), bars(v));
		click(v, R.id.classwise);
		assertEquals(List.of("Maths Unit Test 1 2"), rows(v));
		row(v, 0).performClick();
		// getNextStartedActivity returns the intent started by the row click.
		Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("11 1", result.getStringExtra("studentid") + " " + result.getStringExtra("courseid"));
		// the picked subject is sent: test 1 has no Science result
		((Spinner) v.findViewById(R.id.selecttype)).setSelection(1);
		Portal.settle();
		// No rows come back after picking the second subject.
		assertEquals(List.of(), rows(v));
		click(v, R.id.testwise);
		assertEquals(View.VISIBLE, v.findViewById(R.id.graphlayout).getVisibility());
		((CheckBox) v.findViewById(R.id.advanceanalysis)).setChecked(true);
		Portal.settle();
		// With advance analysis on, the graph and list both show one entry per student.
		assertEquals(List.of("Arjun Das=1", "Priya Nair=2"), bars(v));
		assertEquals(List.of("Arjun Das 1", "Priya Nair 2"), rows(v));
	}

	@Test
	public void teacherResultsAdvanceGraphAndAssignments() throws Exception {
		View v = tab(Portal.TEACHER, 3);
		Portal.settle();
		assertEquals(List.of("Maths Unit Test 1 1", "Maths Unit Test 1 2"), rows(v));
		// Row 1 is the second submission, with score 2.
		row(v, 1).performClick();
		Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TestReult.class.getName(), result.getComponent().getClassName());
		TestReult report = Robolectric.buildActivity(TestReult.class, result).setup().get();
		// The report fills in later, so the test waits until the name text is non-empty.
		Portal.waitFor(() -> ((TextView) report.findViewById(R.id.studentname)).length() > 0);
		assertEquals("Priya Nair", ((TextView) report.findViewById(R.id.studentname)).getText().toString());
		assertEquals("2", ((TextView) report.findViewById(R.id.score)).getText().toString());

		// back from the Notes tab the view is made again: its spinners hold each entry once, and Test wise
		// (the restored test spinner first measured) works on it
		Homepage.mViewPager.setCurrentItem(0, false);
		Portal.settle();
		Homepage.mViewPager.setCurrentItem(3, false);
		Portal.settle();
		// The old v belongs to the destroyed view, so the page's current view is fetched again.
		// The pager's context is the Homepage.
		v = ((Fragment) HomepageTest.page((Homepage) Homepage.mViewPager.getContext(), 3)).getView();
		// Two entries each shows the recreated spinners were not filled a second time.
		assertEquals(2, ((Spinner) v.findViewById(R.id.selecttest)).getCount());
		assertEquals(2, ((Spinner) v.findViewById(R.id.selecttype)).getCount());
		click(v, R.id.testwise);
		((CheckBox) v.findViewById(R.id.advanceanalysis)).setChecked(true);
		Portal.settle();
		assertEquals(List.of("Arjun Das=1", "Priya Nair=2"), bars(v));

		click(v, R.id.assignmentwise);
		assertEquals(List.of("Fractions worksheet 1"), rows(v));
		row(v, 0).performClick();
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The content root is searched, so rows and row find the activity's list.
		View d = Robolectric.buildActivity(AssignMentDetials.class, details).setup().get().findViewById(android.R.id.content);
		Portal.settle();
		assertEquals(List.of("AssignmentName :Fractions worksheet 8"), rows(d));
		assertEquals("studentName : Arjun Das", ((TextView) row(d, 0).findViewById(R.id.assignmentname)).getText().toString());
	}

	@Test
	public void homeAnalysisGraphs() throws Exception {
		// Each fromHome call signs in again and builds its own Teachers_Home.
		View analysis = fromHome(Portal.STUDENT, R.id.analysis);
		View perTest = fromHome(Portal.STUDENT, R.id.advance_analysis);
		Portal.settle();
		assertEquals(List.of("Test 1=2"), bars(analysis));
		assertEquals(List.of("Arjun Das=1", "Priya Nair=2"), bars(perTest));
		((Spinner) perTest.findViewById(R.id.selecttest)).setSelection(1); // Science Quiz, no results
		Portal.settle();
		assertEquals(List.of(), bars(perTest));
		// As a teacher, advance analysis shows one bar per class test.
		View perClass = fromHome(Portal.TEACHER, R.id.advance_analysis);
		Portal.settle();
		assertEquals(List.of("Maths Unit Test 1=2"), bars(perClass));
		// the test list request fails: the screen stays up with no bars
		View[] none = new View[1];
		// The one-element array lets the lambda hand back the view, since a lambda can only
		// capture effectively final locals.
		Portal.offline(() -> none[0] = fromHome(Portal.STUDENT, R.id.advance_analysis));
		assertEquals(List.of(), bars(none[0]));
	}
}
