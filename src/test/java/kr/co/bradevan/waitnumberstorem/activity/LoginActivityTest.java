/*
 * Drives the login screen against the stub server, whose merchant id and password are the valid
 * credentials. The first test opens the register page, logs in with auto-login ticked and checks
 * what the preferences keep. It then relaunches intro so that the new login screen shows the
 * stored id and moves on without any input. The other tests cover the empty-field dialogs and the
 * reset after a failed login, the password not being kept without auto-login, and a comeBack login
 * under another id being refused while comeBack stays set.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import static kr.co.bradevan.waitnumberstorem.AppHost.dialogAfterClick;
import static kr.co.bradevan.waitnumberstorem.AppHost.prefs;
import static kr.co.bradevan.waitnumberstorem.AppHost.root;
import static kr.co.bradevan.waitnumberstorem.AppHost.str;
import static kr.co.bradevan.waitnumberstorem.AppHost.text;
import static kr.co.bradevan.waitnumberstorem.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.bradevan.waitnumberstorem.AppHost;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.fragment.FragmentHome;
import kr.co.bradevan.waitnumberstorem.stub.StubServer;

/** The shop logs in (and next time by itself); register opens the sign-up page; bad input is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	StubServer server;
	Activity login;

	@Before
	public void setUp() {
		server = StubServer.start();
		login = AppHost.launch(new Intent(AppHost.app(), LoginActivity.class)).get();
	}

	@After
	public void tearDown() {
		server.stop();
		// comeBack is static, so the test that sets it would otherwise leave the next tests
		// running in that mode.
		CommonConstant.comeBack = false;
	}

	/**
	 * Class name of the next started screen, waiting up to the given millis; throws if none
	 * starts.
	 */
	private static String nextScreen(long millis) {
		return AppHost.nextStartedActivity(millis).getComponent().getClassName();
	}

	@Test
	public void logsInWithAutoLoginThenTheNextStartLogsInByItself() {
		login.findViewById(R.id.register_btn).performClick();
		Intent page = AppHost.nextStartedActivity(2000);
		assertEquals(MyWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(CommonConstant.merchantRegisterURL, page.getStringExtra("loadingURL"));

		type(root(login), R.id.login_id_text, server.merchantId());
		type(root(login), R.id.login_pw_text, server.password());
		// Ticks auto-login before logging in, so the later launch finds the stored login in the
		// preferences.
		login.findViewById(R.id.login_auto_login_check).performClick();
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(FragmentHome.class.getName(), nextScreen(10000));
		assertTrue(login.isFinishing());
		assertEquals(server.merchantId(), prefs().getString("merchantId", ""));
		// The stub server's shop and boss names, which the login stores in the preferences.
		assertEquals("행복분식", prefs().getString("merchantName", ""));
		assertEquals("김민수", prefs().getString("merchantBossName", ""));
		assertTrue(prefs().getBoolean("autoLoginChecked", false));

		// Marks the phone as certified so that intro goes to login instead of certification.
		prefs().edit().putString("agreedYN", "Y").commit();
		AppHost.launch(AppHost.launcherIntent());
		Intent loginAgain = AppHost.nextStartedActivity(5000);
		assertEquals(LoginActivity.class.getName(), loginAgain.getComponent().getClassName());
		Activity second = AppHost.launch(loginAgain).get();
		// The second screen must show the stored id and reach the home screen with no typing or
		// clicks.
		assertEquals(server.merchantId(), text(root(second), R.id.login_id_text));
		assertEquals(FragmentHome.class.getName(), nextScreen(10000));
	}

	@Test
	public void emptyOrWrongCredentialsAreRefused() {
		// The id is checked first; the password dialog only appears once an id is typed.
		assertEquals(str(R.string.input_your_id), dialogAfterClick(login, R.id.login_btn));
		type(root(login), R.id.login_id_text, server.merchantId());
		assertEquals(str(R.string.input_your_pw), dialogAfterClick(login, R.id.login_btn));

		type(root(login), R.id.login_pw_text, "wrong-password");
		assertEquals(str(R.string.login_failed), dialogAfterClick(login, R.id.login_btn));
		// After the refusal both fields must clear and the button must be enabled again; the wait
		// allows for this to happen after the dialog, and no screen may start.
		assertTrue(AppHost.waitUntil(() -> text(root(login), R.id.login_id_text).isEmpty() && text(root(login), R.id.login_pw_text).isEmpty(), 2000));
		assertTrue(login.findViewById(R.id.login_btn).isEnabled());
		assertNull(AppHost.nextStartedActivity(500));
	}

	@Test
	public void withoutAutoLoginThePasswordIsNotKept() {
		type(root(login), R.id.login_id_text, server.merchantId());
		type(root(login), R.id.login_pw_text, server.password());
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(FragmentHome.class.getName(), nextScreen(10000));
		assertEquals("", prefs().getString("autoLoginPw", ""));
	}

	@Test
	public void comeBackAsAnotherMerchantIsRefusedAndCanBeTriedAgain() {
		CommonConstant.comeBack = true;
		// With comeBack on and tempMyID naming another shop, the test expects the server's valid
		// credentials to be refused.
		CommonConstant.tempMyID = "anothershop";
		type(root(login), R.id.login_id_text, server.merchantId());
		type(root(login), R.id.login_pw_text, server.password());
		assertEquals(str(R.string.login_failed), dialogAfterClick(login, R.id.login_btn));
		// The button must come back enabled for another try, with comeBack still on.
		assertTrue(AppHost.waitUntil(() -> login.findViewById(R.id.login_btn).isEnabled(), 2000));
		assertTrue(CommonConstant.comeBack);
	}
}
