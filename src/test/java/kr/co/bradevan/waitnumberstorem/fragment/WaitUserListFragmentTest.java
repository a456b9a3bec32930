/*
 * Tests FragmentHome's waiting-list tab on an 800dp-high screen against the stub server. Customers
 * are registered through the first screen with HomeDriver. The list tab is then shown and rows are
 * admitted by its button or a long press, cancelled by a left swipe and the row's cancel button,
 * or refreshed by a downward drag. The push notices the server prints are caught by sending
 * System.out to a buffer, and pushNotice takes the latest one. Two tests feed JSON straight into
 * processWaitStatusData to check entranceMode and the parsing of dates.
 */
package kr.co.bradevan.waitnumberstorem.fragment;

import static kr.co.bradevan.waitnumberstorem.AppHost.root;
import static kr.co.bradevan.waitnumberstorem.AppHost.str;
import static kr.co.bradevan.waitnumberstorem.AppHost.text;
import static kr.co.bradevan.waitnumberstorem.fragment.HomeDriver.assertRows;
import static kr.co.bradevan.waitnumberstorem.fragment.HomeDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kr.co.bradevan.waitnumberstorem.AppHost;
import kr.co.bradevan.waitnumberstorem.activity.MainSettingsTodayUserListActivity;
import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.stub.StubServer;

/** The waiting list: counts, admitting, cancelling, refreshing, today's total (on a tablet-high screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class WaitUserListFragmentTest {

	/**
	 * Keeps the real standard output so tearDown can restore it.
	 */
	private final PrintStream console = System.out;
	/** What the stub server prints, among it the push service's notices. */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private StubServer server;
	private FragmentHome home;

	@Before
	public void setUp() {
		server = HomeDriver.start();
		// The redirect is set before the home opens so that everything printed during the test
		// lands in the buffer; @After restores it even when a test fails.
		System.setOut(new PrintStream(printed, true));
		home = HomeDriver.open();
	}

	@After
	public void tearDown() {
		System.setOut(console);
		server.stop();
	}

	private ListView list() {
		return (ListView) home.findViewById(R.id.wait_user_list_view);
	}

	private ListView recent() {
		return (ListView) home.findViewById(R.id.wait_user_recent_list_view);
	}

	private WaitUserListFragment fragment() {
		return (WaitUserListFragment) HomeDriver.shown(home);
	}

	private void showList(String waiting) {
		click(root(home), R.id.wait_user_list_btn);
		HomeDriver.waitText(home, R.id.main_wait_status_wait_user_number, waiting);
	}

	/**
	 * Writes the turn count for the additional push notice that the admissions below check.
	 */
	private static void pushOption(int turns) {
		AppHost.prefs().edit()
				.putInt("additionalPushOption", turns).commit();
	}

	private String cancel(int position) {
		// A left swipe reveals the row's button layout; waitUntil polls for up to 2000 ms, and the
		// one-element array lets the lambda hand the row back.
		HomeDriver.swipeLeft(list(), position);
		View[] row = new View[1];
		assertTrue("no cancel button after the swipe", AppHost.waitUntil(() -> (row[0] = list().getChildAt(position
				- list().getFirstVisiblePosition())).findViewById(R.id.customer_wait_btn_layout).getVisibility() == View.VISIBLE, 2000));
		return HomeDriver.confirm(str(R.string.confirm_wait_user_cancel), () -> click(row[0], R.id.customer_wait_cancel_btn));
	}

	private String pushNotice() {
		String out = printed.toString();
		int at = out.lastIndexOf("[push service]");
		printed.reset();
		// Returns the last "[push service]" line, trimmed, or "" if there is none; clearing the
		// buffer means the next call sees only later output.
		return at < 0 ? "" : out.substring(at, out.indexOf('\n', at)).trim();
	}

	@Test
	public void showsCountsAndListsAdmitsCancelsRefreshesAndOpensTodaysCustomers() {
		// Five teams whose companions add up to 2+3+1+4+2 = 12 people.
		HomeDriver.register(home, "A:2", "B:3", "C:1", "D:4", "E:2");
		pushOption(3);
		showList("5");
		assertEquals("5", text(root(home), R.id.main_wait_status_wait_team_total));
		assertEquals("12", text(root(home), R.id.main_wait_status_wait_user_total));
		assertRows(list(), "1 A 2", "2 B 3", "3 C 1", "4 D 4", "5 E 2");
		// Position 0 is the pull-to-refresh header, so position 1 is the head row, drawn in
		// 0xFFFFFF00, and the row after it is white.
		assertEquals(0xFFFFFF00, ((ColorDrawable) list().getAdapter().getView(1, null, list()).getBackground()).getColor());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) list().getAdapter().getView(2, null, list()).getBackground()).getColor());
		assertEquals(View.GONE, recent().getVisibility());
		// With option 3, the entry at index 3 (D) is the one told after the head leaves, with B, C
		// and E's order leaving it three turns away.
		String d = fragment().entriesFn.get(3).getIdWaitingUsers();

		// the next team: A in, B next, D (three turns on) told
		assertEquals(str(R.string.enter_success), HomeDriver.admitHead(home));
		assertRows(list(), "2 B 3", "3 C 1", "4 D 4", "5 E 2");
		// After A is admitted, B at the head of the list is marked as next turn with "Y".
		assertEquals("Y", fragment().entriesFn.get(0).getNextTurnYn());
		assertEquals("[push service] to waiting entry " + d + ": additional notice, 3 turns to go", pushNotice());
		assertRows(recent(), "1 A 2");
		HomeDriver.waitText(home, R.id.main_wait_status_wait_user_number, "4");

		// another team first: a long press on C
		assertEquals(str(R.string.enter_success),
				HomeDriver.confirm(str(R.string.confirm_wait_user_first_enter), () -> HomeDriver.longPress(list(), 2)));
		assertRows(list(), "2 B 3", "4 D 4", "5 E 2");
		// The recent list puts the latest admission first.
		assertRows(recent(), "3 C 1", "1 A 2");

		// swipe D and cancel it
		assertEquals(str(R.string.wait_cancel_success), cancel(2));
		assertRows(list(), "2 B 3", "5 E 2");
		HomeDriver.waitText(home, R.id.main_wait_status_wait_user_number, "2");

		// a customer registered at the shop's other tablet shows after a pull
		HomeDriver.register(HomeDriver.open(), "F:2");
		HomeDriver.drag(list(), 40, 5, 40, 300, 600);
		assertRows(list(), "2 B 3", "5 E 2", "6 F 2");
		HomeDriver.waitText(home, R.id.main_wait_status_wait_user_number, "3");
		// The team total is 5 and the people total is 10, i.e. A, B, C, E and F (2+3+1+2+2): the
		// admitted teams still count, while the cancelled D does not.
		assertEquals("5", text(root(home), R.id.main_wait_status_wait_team_total));
		assertEquals("10", text(root(home), R.id.main_wait_status_wait_user_total));

		click(root(home), R.id.main_wait_status_wait_user_total);
		Intent next = AppHost.nextStartedActivity(1000);
		assertEquals(MainSettingsTodayUserListActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void admissionAsksByRowAndThePushOptionPicksItsTeamWhenEnoughWait() {
		HomeDriver.register(home, "N1:1", "N2:1", "N3:1", "N4:1", "N5:1", "N6:1", "N7:1", "N8:1", "N9:1", "N10:1", "N11:1");
		showList("11");
		assertRows(list(), "1 N1 1", "2 N2 1", "3 N3 1", "4 N4 1", "5 N5 1", "6 N6 1", "7 N7 1", "8 N8 1", "9 N9 1", "10 N10 1", "11 N11 1");

		// A long press on the head row asks the plain entry question, while one on any other row
		// asks first-enter; both are answered no.
		AlertDialog head = HomeDriver.dialogAfter(() -> HomeDriver.longPress(list(), 1));
		assertEquals(str(R.string.confirm_wait_user_enter), HomeDriver.message(head));
		HomeDriver.press(head, DialogInterface.BUTTON_NEGATIVE);
		AlertDialog other = HomeDriver.dialogAfter(() -> HomeDriver.longPress(list(), 2));
		assertEquals(str(R.string.confirm_wait_user_first_enter), HomeDriver.message(other));
		HomeDriver.press(other, DialogInterface.BUTTON_NEGATIVE);

		// options 10, 7, 5, 3 with 11, 10, 9, 8 waiting; then 7 with 7 waiting
		int[] options = {10, 7, 5, 3, 7};
		for (int k = 0; k < options.length; k++) {
			int waiting = 11 - k;
			HomeDriver.waitText(home, R.id.main_wait_status_wait_user_number, String.valueOf(waiting));
			assertTrue(AppHost.waitUntil(() -> fragment().entriesFn.size() == waiting, 10000));
			pushOption(options[k]);
			String told = waiting > options[k] ? fragment().entriesFn.get(options[k]).getIdWaitingUsers() : null;
			printed.reset();
			assertEquals(str(R.string.enter_success), HomeDriver.admitHead(home));
			HomeDriver.waitText(home, R.id.main_wait_status_wait_user_number, String.valueOf(waiting - 1));
			assertEquals(told == null ? "" : "[push service] to waiting entry " + told + ": additional notice, "
					+ options[k] + " turns to go", pushNotice());
		}
	}

	@Test
	public void cancellingTheHeadHandsOnTheNextTurnAndAnotherRowDoesNot() {
		HomeDriver.register(home, "A:1", "B:1", "C:1");
		showList("3");
		assertRows(list(), "1 A 1", "2 B 1", "3 C 1");

		assertEquals(str(R.string.wait_cancel_success), cancel(2));
		assertRows(list(), "1 A 1", "3 C 1");
		assertEquals("N", fragment().entriesFn.get(1).getNextTurnYn());

		assertEquals(str(R.string.wait_cancel_success), cancel(1));
		assertRows(list(), "3 C 1");
		assertEquals("Y", fragment().entriesFn.get(0).getNextTurnYn());

		assertEquals(str(R.string.wait_cancel_success), cancel(1));
		// After the last cancel the empty view shows and the list is hidden.
		assertTrue(AppHost.waitUntil(() -> home.findViewById(R.id.empty1).getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, list().getVisibility());
	}

	@Test
	public void admittingGoesByTheListJustFetched() {
		HomeDriver.register(home, "A:1", "B:1");
		showList("2");
		assertRows(list(), "1 A 1", "2 B 1");
		String a = fragment().entriesFn.get(0).getIdWaitingUsers();
		// the count read 2, but B left before the list was read: A alone is admitted
		fragment().entranceMode = true;
		assertEquals(str(R.string.enter_success), HomeDriver.message(HomeDriver.dialogAfter(
				() -> fragment().processWaitStatusData("[{\"idWaitingUsers\":\"" + a + "\"}]"))));
		assertRows(list(), "2 B 1");

		// the shop's other tablet admits B; admitting here then finds nobody and shows the empty list
		FragmentHome other = HomeDriver.open();
		click(root(other), R.id.wait_user_list_btn);
		assertRows((ListView) other.findViewById(R.id.wait_user_list_view), "2 B 1");
		assertEquals(str(R.string.enter_success), HomeDriver.admitHead(other));
		// Answering yes here finds nobody to admit; no outcome dialog appears, the empty view
		// shows and entranceMode is reset.
		HomeDriver.press(HomeDriver.dialogAfter(() -> click(root(home), R.id.main_wait_status_next_turn_enter_btn)),
				DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppHost.waitUntil(() -> home.findViewById(R.id.empty1).getVisibility() == View.VISIBLE, 10000));
		assertEquals(false, fragment().entranceMode);
	}

	@Test
	public void registerDateReadsAsTwelveHourText() {
		showList("0");
		assertTrue(AppHost.waitUntil(() -> home.findViewById(R.id.empty1).getVisibility() == View.VISIBLE, 10000));
		// The hours cover midnight, morning, noon, afternoon and the last hour of the day.
		String[] hours = {"00", "09", "12", "14", "23"};
		StringBuilder json = new StringBuilder("[");
		for (String h : hours) {
			json.append("{\"idWaitingUsers\":\"").append(h).append("\",\"registerDate\":\"2024-03-05 ").append(h).append(":07:09.0\"},");
		}
		// The last entry's date has no time part, and its register date comes out empty.
		fragment().processWaitStatusData(json.append("{\"registerDate\":\"2024-03-05\"}]").toString());
		// Hours are shown on a twelve-hour clock: 00 becomes 12 and 09 stays 09 under the first
		// prefix, while 12 stays 12, 14 becomes 02 and 23 becomes 11 under the second.
		String[] shown = {"오전 12", "오전 09", "오후 12", "오후 02", "오후 11"};
		for (int i = 0; i < hours.length; i++) {
			assertEquals("2024" + str(R.string.year) + "03" + str(R.string.month) + "05" + str(R.string.day) + " "
					+ shown[i] + str(R.string.hour) + "07" + str(R.string.minute) + "09" + str(R.string.seconds),
					fragment().entriesFn.get(i).getRegisterDate());
		}
		assertEquals("", fragment().entriesFn.get(hours.length).getRegisterDate());
	}
}
