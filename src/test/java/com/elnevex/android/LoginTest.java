/*
 * Tests the Login screen: empty fields are refused, the seeded teacher and student sign in and
 * fill the session, and a wrong password shows the server's message. The static helpers signIn,
 * home and session let other tests sign in through the real screen and read back the stored
 * session.
 */
package com.elnevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calsavia.utils.PrefUtil;
import com.vishwaniketan.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public Portal portal = new Portal();

	@Test
	public void emptySignInIsRefused() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();

		// With both fields empty, the click only shows a toast.
		login.findViewById(R.id.login).performClick();
		assertEquals("Enter username and password", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.username)).setText("teacher");
		login.findViewById(R.id.login).performClick();
		// A username alone is still refused, and a second toast appears.
		assertEquals(2, ShadowToast.shownToastCount());

		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// No id is stored for a refused sign-in, so the session value is an empty string.
		assertEquals("", PrefUtil.getSession("id", login));
	}

	private static Login login(String username, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/** Signs in through Login; gives the intent it started. */
	static Intent signIn(String username, String password) {
		final Login login = login(username, password);
		// Sign-in completes asynchronously, so it waits for Login to finish before reading the
		// intent it started.
		Portal.waitFor(() -> login.isFinishing());
		return shadowOf(login).getNextStartedActivity();
	}

	static Teachers_Home home(String username, String password) {
		return Robolectric.buildActivity(Teachers_Home.class, signIn(username, password)).setup().get();
	}

	static String session() {
		String out = "";
		// Joins five session values with spaces. When all five are empty only spaces remain, which
		// trim turns into "".
		for (String key : new String[] { "id", "user_type_primary_id", "type", "name", "user_image" })
			out += " " + PrefUtil.getSession(key, RuntimeEnvironment.getApplication());
		return out.trim();
	}

	@Test
	public void seededTeacherAndStudentSignIn() {
		assertEquals(Teachers_Home.class.getName(), signIn("teacher", "teach123").getComponent().getClassName());
		// Seeded teacher: id 1, type id 1, type Teacher, name Anita Sharma and the image path.
		assertEquals("1 1 Teacher Anita Sharma uploads/profile.png", session());
		assertEquals(Teachers_Home.class.getName(), signIn("student", "study123").getComponent().getClassName());
		// The second sign-in replaces the session: the student has id 3 and type id 11.
		assertEquals("3 11 Student Priya Nair uploads/profile.png", session());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() {
		Login login = login("teacher", "wrong");
		// Waits for exactly one toast, the server's refusal.
		Portal.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals("", session());
	}
}
