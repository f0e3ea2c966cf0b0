/*
 * Tests the post screen and a feed item's comment screen against the local PortalServer that the
 * Portal rule starts for each test. Each test signs in through LoginTest.home, builds the next
 * screen from the intent the home screen started, acts on its views or popup, and compares the
 * list's rows as text. loaded steps the main looper one task at a time until the list holds the
 * expected number of rows, then hands over to TeachersHomeTest.rows to read them.
 */
package com.elnevex.android;

import static com.elnevex.android.TeachersHomeTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.locks.LockSupport;

/** Posts (CreateNewPost) and a feed item's comments (CommentList). */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	@Rule
	public Portal portal = new Portal();

	/**
	 * Returns the post screen built from the intent that the posts button started. The home screen
	 * itself is never started by the test.
	 */
	private static CreateNewPost posts(String username, String password) {
		Teachers_Home home = LoginTest.home(username, password);
		home.findViewById(R.id.posts).performClick();
		return Robolectric.buildActivity(CreateNewPost.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/**
	 * Reads only each row's username view, which holds the post title. An example is "Annual
	 * Day;Library Week;" for the two seeded posts.
	 */
	private static String titles(CreateNewPost screen, int count) {
		return loaded(screen, count, R.id.username);
	}

	// waits for a (re)load's rows, running the main thread's tasks one at a time: after each, the list's
	// count agrees with its adapter's, as the list's next layout requires
	private static String loaded(Activity screen, int count, int... ids) {
		// The post screen and the comment screen both keep their rows in R.id.comments_list, so
		// this helper serves both.
		ListView list = (ListView) screen.findViewById(R.id.comments_list);
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (list.getAdapter() == null || list.getAdapter().getCount() != count) {
			// The check runs before every task. A task that changes the adapter's data without the
			// list catching up fails here, instead of in a later layout.
			assertTrue("the list changed under its adapter", list.getAdapter() == null || list.getAdapter().getCount() == list.getCount());
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			// When the looper has no task, the helper parks for 20 ms so background loads can post
			// their results. The 10-second deadline above bounds the wait.
			if (main.isIdle())
				LockSupport.parkNanos(20000000);
			else
				main.runOneTask();
		}
		// rows waits again and populates the items, so child views exist for the texts to be read.
		return rows(screen, R.id.comments_list, count, ids);
	}

	/**
	 * Tapping close_lay opens the add-post popup. Its views are reached through the latest popup
	 * window that Robolectric recorded.
	 */
	private static void addPost(CreateNewPost screen, String title, String text) {
		screen.findViewById(R.id.close_lay).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.entername)).setText(title);
		((EditText) popup.findViewById(R.id.writetextnotes)).setText(text);
		popup.findViewById(R.id.uploadfiles).performClick();
	}

	/**
	 * row picks the feed item: 0 is the assignment and 1 is the note in the seeded feed.
	 */
	private static CommentList comments(String username, String password, int row) {
		Teachers_Home home = LoginTest.home(username, password);
		// Waits for both feed rows before clicking one, so the item exists.
		shadowOf(TeachersHomeTest.list(home, R.id.feed_list, 2)).performItemClick(row);
		return Robolectric.buildActivity(CommentList.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/**
	 * count is the number of rows expected after sending. When the send is refused, that is the
	 * old count.
	 */
	private static String comment(CommentList screen, String text, int count) {
		((EditText) screen.findViewById(R.id.editcomments)).setText(text);
		screen.findViewById(R.id.done_lay).performClick();
		return loaded(screen, count, R.id.username, R.id.description);
	}

	@Test
	public void teacherAddsAndDeletesAPost() {
		CreateNewPost screen = posts("teacher", "teach123");
		assertEquals("Annual Day;Library Week;", titles(screen, 2));
		addPost(screen, "Sports Day", "");
		// An empty text is refused with a toast, and the list keeps its two rows.
		assertEquals("Enter Proper Post", ShadowToast.getTextOfLatestToast());
		addPost(screen, "", "Races on Friday.");
		// An empty title gives a second toast. The count is checked because the text could match
		// the first toast.
		assertEquals(2, ShadowToast.shownToastCount());
		String sports = "Races on Friday.\nBring water.\nWear the house colours.";
		addPost(screen, "Sports Day", sports);
		// Once accepted, the third post comes back with its full multi-line text.
		assertEquals("Annual Day|Annual Day rehearsals start on Monday in the main hall.;Library Week|Bring one book to share with your class.;"
				+ "Sports Day|" + sports + ";", loaded(screen, 3, R.id.username, R.id.description));

		// Deleting row 0 removes Annual Day, and the reload leaves the other two rows.
		TeachersHomeTest.list(screen, R.id.comments_list, 3).getChildAt(0).findViewById(R.id.delete_lay).performClick();
		assertEquals("Library Week;Sports Day;", titles(screen, 2));

		// row 0's view reused for the long post, as on a scroll: its View More shows that post
		ListView list = TeachersHomeTest.list(screen, R.id.comments_list, 2);
		// Layout events are dispatched before and after getView so that any layout listeners on
		// the list's tree run. After this, the description holds a clickable span, and clicking it
		// must show the whole sports text, not the text left over from the reused row.
		list.getViewTreeObserver().dispatchOnGlobalLayout();
		TextView text = (TextView) list.getAdapter().getView(1, list.getChildAt(0), list).findViewById(R.id.description);
		list.getViewTreeObserver().dispatchOnGlobalLayout();
		Spanned more = (Spanned) text.getText();
		more.getSpans(0, more.length(), ClickableSpan.class)[0].onClick(text);
		assertEquals(sports, text.getText().toString());
	}

	@Test
	public void studentSeesPostsWithoutAddOrDelete() {
		CreateNewPost screen = posts("student", "study123");
		assertEquals("Annual Day;Library Week;", titles(screen, 2));
		// For a student, the add control and each row's delete control are hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.close_lay).getVisibility());
		assertEquals(View.GONE, TeachersHomeTest.list(screen, R.id.comments_list, 2).getChildAt(0).findViewById(R.id.delete_lay).getVisibility());
	}

	@Test
	public void studentPostsACommentOnTheNote() {
		CommentList screen = comments("student", "study123", 1);
		String seeded = "Anita Sharma|Chapter 3 only, pages 30 to 36.;Priya Nair|Thank you, ma'am.;";
		// An empty comment is refused with a toast, and the two seeded comments stay.
		assertEquals(seeded, comment(screen, "", 2));
		assertEquals("Emter your comments", ShadowToast.getTextOfLatestToast());
		assertEquals(seeded + "Priya Nair|Done reading.;", comment(screen, "Done reading.", 3));
		// After a successful send, the input box is cleared.
		assertEquals("", ((EditText) screen.findViewById(R.id.editcomments)).getText().toString());
	}

	@Test
	public void teachersFirstCommentOnTheAssignmentReplacesNoResult() {
		final CommentList screen = comments("teacher", "teach123", 0);
		// The assignment starts with no comments, so the no-result view is shown before the first
		// comment.
		Portal.waitFor(() -> screen.findViewById(R.id.noresult).getVisibility() == View.VISIBLE);
		assertEquals("Anita Sharma|Due on Friday.;", comment(screen, "Due on Friday.", 1));
		assertEquals(View.GONE, screen.findViewById(R.id.noresult).getVisibility());
	}
}
