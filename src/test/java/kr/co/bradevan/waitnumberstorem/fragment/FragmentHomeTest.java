/*
 * Robolectric tests of FragmentHome, the tabbed home screen, run against a stub server that
 * HomeDriver starts before each test and that is stopped after it. One test walks the four tabs,
 * checking which fragment fills the details container and which tab shows its highlighted art,
 * then checks the back key on a form and on the first screen. Another test brings another app to
 * the front while auto login is off, and then follows the login screen that appears on resume back
 * to the home. The third test drives FragmentHome's static call counter directly. The static flags
 * these tests touch are shared, so tearDown clears them.
 */
package kr.co.bradevan.waitnumberstorem.fragment;

import static kr.co.bradevan.waitnumberstorem.AppHost.root;
import static kr.co.bradevan.waitnumberstorem.fragment.HomeDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import kr.co.bradevan.waitnumberstorem.AppHost;
import kr.co.bradevan.waitnumberstorem.activity.LoginActivity;
import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.stub.StubServer;

/** The home tabs, back on a form and on the first screen, and leaving the app without auto login and logging in again. */
@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {

	/**
	 * Created in setUp and stopped in tearDown, so each test gets its own server.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		// HomeDriver.start resets FragmentHome's and CommonConstant's statics, starts the stub
		// server signed in and sets the app task, so each test begins as a fresh process would.
		server = HomeDriver.start();
	}

	@After
	public void tearDown() {
		server.stop();
		// The second test's pause sets comeBack; clearing it here keeps a later test from starting
		// as though it were coming back from another app.
		CommonConstant.comeBack = false;
	}

	/**
	 * Reads the pixel at (1, 1) of the button's background bitmap, so tab art can be compared by
	 * colour rather than by drawable instance; the background must be a BitmapDrawable or the cast
	 * fails.
	 */
	private static int tabColour(FragmentHome home, int button) {
		return ((BitmapDrawable) home.findViewById(button).getBackground()).getBitmap().getPixel(1, 1);
	}

	/**
	 * The same pixel taken from the drawable resource itself, for comparison with tabColour.
	 */
	private static int artColour(FragmentHome home, int drawable) {
		return ((BitmapDrawable) home.getResources().getDrawable(drawable)).getBitmap().getPixel(1, 1);
	}

	@Test
	public void tabsSwitchScreensAndArtBackReturnsThenCloses() {
		FragmentHome home = HomeDriver.launch().get();
		assertTrue(HomeDriver.shown(home) instanceof RegisterWaitFragment);
		// The home opens on the register tab, so that tab carries its _over art while the list tab
		// carries its plain art.
		assertEquals(artColour(home, R.drawable.sub1_5_over), tabColour(home, R.id.register_wait_btn));
		assertEquals(artColour(home, R.drawable.sub1_6), tabColour(home, R.id.wait_user_list_btn));
		// Without this check the colour comparisons would prove nothing: if the plain and _over
		// art shared the pixel at (1, 1), the tab states could not be told apart.
		assertTrue(artColour(home, R.drawable.sub1_5) != artColour(home, R.drawable.sub1_5_over));

		// click performs the click and then lets the main looper run once, through waitUntil with
		// an always-true condition and no timeout.
		click(root(home), R.id.wait_user_list_btn);
		// Waiting until the count reads "0" lets the list tab's server call finish before its
		// fragment and art are checked.
		HomeDriver.waitText(home, R.id.main_wait_status_wait_user_number, "0");
		assertTrue(HomeDriver.shown(home) instanceof WaitUserListFragment);
		assertEquals(artColour(home, R.drawable.sub1_5), tabColour(home, R.id.register_wait_btn));
		assertEquals(artColour(home, R.drawable.sub1_6_over), tabColour(home, R.id.wait_user_list_btn));

		click(root(home), R.id.member_store_review_list_btn);
		assertTrue(HomeDriver.shown(home) instanceof ReviewListFragment);
		// The pattern ".+명" passes once the rating text has been filled in from the server.
		HomeDriver.waitText(home, R.id.merchant_rating_text, ".+명");
		assertEquals(artColour(home, R.drawable.sub1_7_over), tabColour(home, R.id.member_store_review_list_btn));
		assertEquals(artColour(home, R.drawable.sub1_6), tabColour(home, R.id.wait_user_list_btn));

		click(root(home), R.id.settings_btn);
		assertTrue(HomeDriver.shown(home) instanceof SettingsFragment);
		assertEquals(artColour(home, R.drawable.sub1_8_over), tabColour(home, R.id.settings_btn));
		assertEquals(artColour(home, R.drawable.sub1_7), tabColour(home, R.id.member_store_review_list_btn));

		click(root(home), R.id.register_wait_btn);
		HomeDriver.waitText(home, R.id.now_waiting_person_num, "0");
		assertTrue(HomeDriver.shown(home) instanceof RegisterWaitFragment);
		assertEquals(artColour(home, R.drawable.sub1_5_over), tabColour(home, R.id.register_wait_btn));

		// back on a registration form: the first screen again, the app stays
		click(root(home), R.id.main_home1_register_by_name);
		home.onBackPressed();
		// Lets the looper run once so the back press's layout change is applied before the
		// visibility is read.
		AppHost.waitUntil(() -> true, 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_home_select_reg_type_layout1).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.main_home_select_reg_type_layout2).getVisibility());
		// Back on a form only returns to the first layout; it shows no toast and does not begin
		// the two-step exit.
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// back twice on the first screen
		home.onBackPressed();
		// The first back on the first screen only warns with noti_back_finish; the activity
		// finishes on the second back.
		assertEquals(home.getString(R.string.noti_back_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());

	}

	@Test
	public void leavingWithoutAutoLoginAsksForTheLoginAgainAndReturnsHome() {
		ActivityController<FragmentHome> controller = HomeDriver.launch();
		FragmentHome home = controller.get();

		// another app comes to the front while auto login is off
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		// The only running task now has a top activity from another package, so the pause below
		// should treat the app as left.
		other.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		controller.pause();
		// The pause marks comeBack and keeps the signed-in merchant id in tempMyID for the login
		// that follows.
		assertTrue(CommonConstant.comeBack);
		assertEquals(server.merchantId(), CommonConstant.tempMyID);

		// back in the app: the login screen again, the same merchant logs in and is back home
		AppHost.setAppTask();
		controller.resume();
		// The resume is expected to start LoginActivity; this waits up to 2000 ms for that intent.
		Intent loginIntent = AppHost.nextStartedActivity(2000);
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		LoginActivity login = AppHost.<LoginActivity>launch(loginIntent).get();
		AppHost.type(root(login), R.id.login_id_text, server.merchantId());
		AppHost.type(root(login), R.id.login_pw_text, server.password());
		click(root(login), R.id.login_btn);
		// A successful login finishes LoginActivity and clears comeBack, while the home underneath
		// stays open.
		assertTrue(AppHost.waitUntil(login::isFinishing, 10000));
		assertFalse(CommonConstant.comeBack);
		assertFalse(home.isFinishing());
	}

	@Test
	public void restCallGateLetsOneCallAtATime() {
		FragmentHome.restCallCnt = 0;
		// Starting from 0, the first Up passes and leaves the count at 1; a second Up is refused
		// and the count stays at 1.
		assertTrue(FragmentHome.restCallCntUp());
		assertFalse(FragmentHome.restCallCntUp());
		assertEquals(1, FragmentHome.restCallCnt);
		// Two Downs from 1 leave the count at -1, although only the first of them reports true.
		assertTrue(FragmentHome.restCallCntDown());
		assertFalse(FragmentHome.restCallCntDown());
		assertEquals(-1, FragmentHome.restCallCnt);
		FragmentHome.restCallCnt = 0;
	}
}
