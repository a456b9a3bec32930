/*
 * Checks today's list of admitted customers against the home fragment, which HomeDriver uses to
 * start the server, register waiting customers and admit the head of the queue. An admitted
 * customer leaves the home waiting list and appears on this screen. The screen loads on launch and
 * reloads when its list is dragged down. The second test covers a launch while an earlier instance
 * has not yet loaded, and a launch with the server stopped.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import static kr.co.bradevan.waitnumberstorem.AppHost.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.bradevan.waitnumberstorem.AppHost;
import kr.co.bradevan.waitnumberstorem.fragment.FragmentHome;
import kr.co.bradevan.waitnumberstorem.fragment.HomeDriver;
import kr.co.bradevan.waitnumberstorem.stub.StubServer;

/** Today's admitted customers, none at first, refreshed on a pull, closed with its button. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsTodayUserListActivityTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = HomeDriver.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showsTodaysAdmittedCustomersRefreshesOnPullAndCloses() {
		MainSettingsTodayUserListActivity none = AppHost.<MainSettingsTodayUserListActivity>launch(
				new Intent(AppHost.app(), MainSettingsTodayUserListActivity.class)).get();
		// Before any admission, the empty view shows and the list stays hidden.
		assertTrue(AppHost.waitUntil(() -> none.findViewById(R.id.empty1).getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, none.findViewById(R.id.user_list_view).getVisibility());

		FragmentHome home = HomeDriver.open();
		// An entry such as "A:2" later shows as the row "1 A 2", its queue position followed by
		// the entry's two parts.
		HomeDriver.register(home, "A:2", "B:3");
		HomeDriver.click(AppHost.root(home), R.id.wait_user_list_btn);
		HomeDriver.assertRows((ListView) home.findViewById(R.id.wait_user_list_view), "1 A 2", "2 B 3");
		assertEquals(str(R.string.enter_success), HomeDriver.admitHead(home));
		HomeDriver.assertRows((ListView) home.findViewById(R.id.wait_user_list_view), "2 B 3");

		HomeDriver.click(AppHost.root(home), R.id.main_wait_status_wait_user_total);
		// Tapping the home total starts this screen. The intent is caught within 1000 ms and then
		// launched.
		MainSettingsTodayUserListActivity today = AppHost.<MainSettingsTodayUserListActivity>launch(AppHost.nextStartedActivity(1000)).get();
		ListView list = (ListView) today.findViewById(R.id.user_list_view);
		HomeDriver.assertRows(list, "1 A 2");
		String date = AppHost.text(list.getAdapter().getView(1, null, list), R.id.register_date);
		String twoDigits = "\\d\\d";
		// The year is four digits, and every other field is two digits followed by its localized
		// unit string, with the localized AM or PM marker after the day.
		assertTrue(date, Pattern.matches("\\d{4}" + Pattern.quote(str(R.string.year)) + twoDigits + Pattern.quote(str(R.string.month))
				+ twoDigits + Pattern.quote(str(R.string.day)) + " (" + str(R.string.am_of_day) + "|" + str(R.string.pm_of_day) + ") "
				+ twoDigits + Pattern.quote(str(R.string.hour)) + twoDigits + Pattern.quote(str(R.string.minute)) + twoDigits
				+ Pattern.quote(str(R.string.seconds)), date));

		assertEquals(str(R.string.enter_success), HomeDriver.admitHead(home));
		HomeDriver.waitText(home, R.id.main_wait_status_wait_user_number, "0");
		// Drags from (40,5) down to (40,300). This reload must add B, who was admitted after the
		// screen first loaded.
		HomeDriver.drag(list, 40, 5, 40, 300, 600);
		HomeDriver.assertRows(list, "1 A 2", "2 B 3");

		HomeDriver.click(today.getWindow().getDecorView(), R.id.close_btn);
		assertTrue(today.isFinishing());
	}

	@Test
	public void aScreenOpenedWhileAnotherLoadsStillLoadsAndAFailedLoadHidesTheProgressBar() {
		Intent intent = new Intent(AppHost.app(), MainSettingsTodayUserListActivity.class);
		// The first instance is created but never resumed. The relaunch must still reach the empty
		// view.
		Robolectric.buildActivity(MainSettingsTodayUserListActivity.class, intent).create(); // its first load not yet run
		MainSettingsTodayUserListActivity reopened = AppHost.<MainSettingsTodayUserListActivity>launch(intent).get();
		assertTrue(AppHost.waitUntil(() -> reopened.findViewById(R.id.empty1).getVisibility() == View.VISIBLE, 10000));

		server.stop();
		MainSettingsTodayUserListActivity failed = AppHost.<MainSettingsTodayUserListActivity>launch(intent).get();
		// Waits both for countOne to be true and for the progress bar to be gone.
		assertTrue(AppHost.waitUntil(() -> failed.countOne && failed.findViewById(R.id.progressbar1).getVisibility() == View.GONE, 5000));
	}
}
