package com.elnevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.calsavia.utils.PrefUtil;
import com.vishwaniketan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void emptySignInIsRefused() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();

		login.findViewById(R.id.login).performClick();
		assertEquals("Enter username and password", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.username)).setText("teacher");
		login.findViewById(R.id.login).performClick();
		assertEquals(2, ShadowToast.shownToastCount());

		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", PrefUtil.getSession("id", login));
	}
}
