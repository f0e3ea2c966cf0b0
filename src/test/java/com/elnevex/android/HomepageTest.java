/*
 * Robolectric tests check which Homepage tabs each user type sees, the course drawer, and the
 * buttons leading back to Teachers_Home. Helpers read the tab strip's text, find pager pages by
 * the tag FragmentPagerAdapter gives them, and fake a horizontal swipe with touch events. The
 * tests act on the static Homepage.mViewPager, which points to the pager of the Homepage just
 * built.
 */
package com.elnevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.vishwaniketan.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest {

	@Rule
	public Portal portal = new Portal();

	/**
	 * Builds Login first, then signs in and builds Homepage for that user.
	 */
	private Homepage open(String user) throws Exception {
		Robolectric.buildActivity(Login.class).setup(); // sets up Utils.imageLoader
		Portal.signIn(RuntimeEnvironment.getApplication(), user);
		return Robolectric.buildActivity(Homepage.class).setup().get();
	}

	private static ExpandableListAdapter courses(Homepage home) {
		return ((ExpandableListView) home.findViewById(R.id.left_drawer)).getExpandableListAdapter();
	}

	private static List<String> tabs(Homepage home) {
		// The sliding tab layout's first child is the strip holding one TextView per tab.
		ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++)
			out.add(((TextView) strip.getChildAt(i)).getText().toString());
		return out;
	}

	static Object page(Homepage home, int position) {
		// FragmentPagerAdapter tags each page "android:switcher:" plus the pager id plus ":" plus
		// the position; this returns null for a page not yet created.
		return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/**
	 * Sends a down event at the pager's centre, ten moves spread over 100 ms ending dx away, then
	 * an up event; a negative dx drags leftwards toward the next page.
	 */
	private static void swipe(View pager, float dx) {
		long t = SystemClock.uptimeMillis();
		float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	@Test
	public void teacherClassroomTabsDrawerAndHome() throws Exception {
		Homepage home = open(Portal.TEACHER);
		assertEquals(List.of("Notes", "Assignments", "Test", "Analysis"), tabs(home));
		// A drag of 80 percent of the pager's width to the left must move from page 0 to page 1,
		// the Assignments tab.
		swipe(Homepage.mViewPager, -Homepage.mViewPager.getWidth() * 0.8f);
		assertEquals(1, Homepage.mViewPager.getCurrentItem());
		assertTrue(page(home, 1) instanceof assignment);
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(3).performClick();
		// Clicking the fourth tab jumps straight to page 3, Analysis.
		assertEquals(3, Homepage.mViewPager.getCurrentItem());
		assertTrue(page(home, 3) instanceof AssignMentUpdateStudent);

		ExpandableListView drawer = (ExpandableListView) home.findViewById(R.id.left_drawer);
		assertEquals("Anita Sharma", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
		assertEquals("Teacher", ((TextView) home.findViewById(R.id.type_of_user)).getText().toString());
		final CircularView photo = (CircularView) home.findViewById(R.id.profilephoto);
		// Waits until the profile photo holds a 64-pixel-wide bitmap, which shows the image has
		// loaded.
		Portal.waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);
		// Position 0 is the header, so position 1 is the My Courses group; clicking it expands
		// group 0 and starts no activity.
		drawer.performItemClick(null, 1, 0);
		assertTrue(drawer.isGroupExpanded(0));
		Portal.waitFor(() -> courses(home).getChildrenCount(0) == 2);
		assertEquals("Algebra", courses(home).getChild(0, 1));
		assertNull(shadowOf(home).getNextStartedActivity());
		drawer.performItemClick(null, 4, 0); // header, My Courses, its two courses, Home
		assertEquals(Teachers_Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The floating button starts Teachers_Home and also finishes Homepage.
		home.findViewById(R.id.fab).performClick();
		assertEquals(Teachers_Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void studentGetsTestAndAnalysisTabs() throws Exception {
		Homepage home = open(Portal.STUDENT);
		// A student sees only two tabs, so Test is page 0 here, not page 2 as for a teacher.
		assertEquals(List.of("Test", "Analysis"), tabs(home));
		assertTrue(page(home, 0) instanceof ListOfTest);
		Homepage.mViewPager.setCurrentItem(1);
		// Page 1 for a student is AssignMentUpdate, unlike the teacher's AssignMentUpdateStudent.
		Portal.waitFor(() -> page(home, 1) instanceof AssignMentUpdate);
		Portal.waitFor(() -> courses(home).getChildrenCount(0) == 2);
		assertEquals("Science", courses(home).getChild(0, 1));
	}
}
