/*
 * Tests the test-taking screen against the local portal server: its countdown timer, the choices
 * kept when list rows are recycled, and the back-press dialog that submits or leaves. open builds
 * the screen with the extras ListOfTest uses and waits for the question rows. results reads the
 * portal's stored test details for student id 11 through HttpUtil, which shows whether a
 * submission reached the server. The main looper's clock is advanced with idleFor, so the timer
 * runs without real waiting.
 */
package com.elnevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsavia.utils.HttpUtil;
import com.vishwaniketan.android.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestFragmentTest {

	@Rule
	public Portal portal = new Portal();

	// a test opened as ListOfTest opens it, once its questions show
	private static TestFragment open(String classId, String courseId, String testId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TestFragment.class);
		i.putExtra("classid", classId).putExtra("courseid", courseId).putExtra("testid", testId);
		TestFragment test = Robolectric.buildActivity(TestFragment.class, i).setup().get();
		// Waits for child views, not the adapter count, so the rows are laid out before tests
		// reach into them.
		Portal.waitFor(() -> ((ListView) test.findViewById(R.id.testlist)).getChildCount() > 0);
		return test;
	}

	private static String timer(TestFragment test) {
		return ((TextView) test.findViewById(R.id.timer)).getText().toString();
	}

	@Test
	public void timerCountsDownFromHoursAndMinutes() throws Exception {
		Portal.signIn(RuntimeEnvironment.getApplication(), "student3");
		TestFragment test = open("2", "3", "3"); // "01:00"
		assertTrue(timer(test), timer(test).matches("01:00:00|00:59:5\\d")); // the first tick may come a moment late
		// After 59 of the 60 minutes, about one minute is left. The next minute makes the timer
		// read "Completed.".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
		assertTrue(timer(test), timer(test).matches("00:01:00|00:00:5\\d"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals("Completed.", timer(test));
	}

	@Test
	public void recycledRowShowsItsOwnQuestionsChoice() throws Exception {
		Portal.signIn(RuntimeEnvironment.getApplication(), Portal.STUDENT);
		ListView list = open("1", "1", "1").findViewById(R.id.testlist);
		ListOfTestTest.check(ListOfTestTest.row(list, 0), R.id.multioption, 1);
		// The view for row 2 is reused to draw position 0. The radio group must show position 0's
		// own choice, index 1, and not the state the view last had.
		View choice = list.getAdapter().getView(0, ListOfTestTest.row(list, 2), list); // the match row, reused
		RadioGroup group = choice.findViewById(R.id.multioption);
		assertEquals(1, group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId())));
	}

	private static JSONArray results() throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("admin_type", "Student"));
		p.add(new BasicNameValuePair("id", "11"));
		return new JSONArray(HttpUtil.apiPOSTResponse("http://testportal.example/api/get_test_details", p));
	}

	@Test
	public void backAsksThenSubmitsOnYesOnlyAndNoLeaves() throws Exception {
		Portal.signIn(RuntimeEnvironment.getApplication(), Portal.STUDENT);
		TestFragment left = open("1", "1", "1");
		left.onBackPressed();
		// Answering no finishes the screen without starting another, and the portal records no
		// result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(left.isFinishing());
		assertNull(shadowOf(left).getNextStartedActivity());
		assertEquals(0, results().length());

		TestFragment sent = open("1", "1", "1");
		// With the portal unreachable, yes gives a failure toast and the screen stays open, so the
		// test can be submitted again.
		Portal.offline(() -> {
			sent.onBackPressed();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		});
		assertEquals("Not Submitted, try again", ShadowToast.getTextOfLatestToast());
		assertTrue(!sent.isFinishing() && shadowOf(sent).getNextStartedActivity() == null);
		sent.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to Submit Your Test?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Portal.waitFor(() -> sent.isFinishing());
		assertEquals(Homepage.class.getName(), shadowOf(sent).getNextStartedActivity().getComponent().getClassName());
		// A submission with no answers chosen is stored with all three questions unattempted.
		assertEquals(3, results().getJSONObject(0).getInt("unattempted"));
	}
}
