package com.elnevex.android;

import static com.elnevex.android.TeachersHomeTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.vishwaniketan.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Posts (CreateNewPost) and a feed item's comments (CommentList). */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	@Rule
	public Portal portal = new Portal();

	private static CreateNewPost posts(String username, String password) {
		Teachers_Home home = LoginTest.home(username, password);
		home.findViewById(R.id.posts).performClick();
		return Robolectric.buildActivity(CreateNewPost.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static String titles(CreateNewPost screen, int count) {
		return rows(screen, R.id.comments_list, count, R.id.username);
	}

	private static void addPost(CreateNewPost screen, String title, String text) {
		screen.findViewById(R.id.close_lay).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.entername)).setText(title);
		((EditText) popup.findViewById(R.id.writetextnotes)).setText(text);
		popup.findViewById(R.id.uploadfiles).performClick();
	}

	private static CommentList comments(String username, String password, int row) {
		Teachers_Home home = LoginTest.home(username, password);
		shadowOf(TeachersHomeTest.list(home, R.id.feed_list, 2)).performItemClick(row);
		return Robolectric.buildActivity(CommentList.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static String comment(CommentList screen, String text, int count) {
		((EditText) screen.findViewById(R.id.editcomments)).setText(text);
		screen.findViewById(R.id.done_lay).performClick();
		return rows(screen, R.id.comments_list, count, R.id.username, R.id.description);
	}

	@Test
	public void teacherAddsAndDeletesAPost() {
		CreateNewPost screen = posts("teacher", "teach123");
		assertEquals("Annual Day;Library Week;", titles(screen, 2));
		addPost(screen, "Sports Day", "");
		assertEquals("Enter Proper Post", ShadowToast.getTextOfLatestToast());
		addPost(screen, "", "Races on Friday.");
		assertEquals(2, ShadowToast.shownToastCount());
		addPost(screen, "Sports Day", "Races on Friday.");
		assertEquals("Annual Day|Annual Day rehearsals start on Monday in the main hall.;Library Week|Bring one book to share with your class.;"
				+ "Sports Day|Races on Friday.;", rows(screen, R.id.comments_list, 3, R.id.username, R.id.description));

		TeachersHomeTest.list(screen, R.id.comments_list, 3).getChildAt(0).findViewById(R.id.delete_lay).performClick();
		assertEquals("Library Week;Sports Day;", titles(screen, 2));
	}

	@Test
	public void studentSeesPostsWithoutAddOrDelete() {
		CreateNewPost screen = posts("student", "study123");
		assertEquals("Annual Day;Library Week;", titles(screen, 2));
		assertEquals(View.GONE, screen.findViewById(R.id.close_lay).getVisibility());
		assertEquals(View.GONE, TeachersHomeTest.list(screen, R.id.comments_list, 2).getChildAt(0).findViewById(R.id.delete_lay).getVisibility());
	}

	@Test
	public void studentPostsACommentOnTheNote() {
		CommentList screen = comments("student", "study123", 1);
		String seeded = "Anita Sharma|Chapter 3 only, pages 30 to 36.;Priya Nair|Thank you, ma'am.;";
		assertEquals(seeded, comment(screen, "", 2));
		assertEquals("Emter your comments", ShadowToast.getTextOfLatestToast());
		assertEquals(seeded + "Priya Nair|Done reading.;", comment(screen, "Done reading.", 3));
		assertEquals("", ((EditText) screen.findViewById(R.id.editcomments)).getText().toString());
	}

	@Test
	public void teachersFirstCommentOnTheAssignmentReplacesNoResult() {
		final CommentList screen = comments("teacher", "teach123", 0);
		Portal.waitFor(() -> screen.findViewById(R.id.noresult).getVisibility() == View.VISIBLE);
		assertEquals("Anita Sharma|Due on Friday.;", comment(screen, "Due on Friday.", 1));
		assertEquals(View.GONE, screen.findViewById(R.id.noresult).getVisibility());
	}
}
