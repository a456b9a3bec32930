package kr.co.bradevan.waitnumberstorem.fragment;

import static kr.co.bradevan.waitnumberstorem.AppHost.root;
import static kr.co.bradevan.waitnumberstorem.AppHost.str;
import static kr.co.bradevan.waitnumberstorem.AppHost.text;
import static kr.co.bradevan.waitnumberstorem.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.bradevan.waitnumberstorem.AppHost;
import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.stub.StubServer;

/** Works FragmentHome as the shop's staff do, against the stub server: tabs, dialogs, registrations, list gestures. */
public final class HomeDriver {

	private HomeDriver() {
	}

	/** A fresh process's statics, the stub server, and the prefs a login leaves behind. */
	public static StubServer start() {
		FragmentHome.restCallCnt = 0;
		FragmentHome.app_end = 0;
		WaitUserListFragment.countOne = true;
		CommonConstant.comeBack = false;
		CommonConstant.tempMyID = "";
		StubServer server = AppHost.startSignedIn();
		AppHost.setAppTask();
		return server;
	}

	/** Opens FragmentHome and waits for the first screen's waiting count. */
	public static ActivityController<FragmentHome> launch() {
		ActivityController<FragmentHome> home = AppHost.launch(new Intent(AppHost.app(), FragmentHome.class));
		waitText(home.get(), R.id.now_waiting_person_num, "\\d+");
		return home;
	}

	public static FragmentHome open() {
		return launch().get();
	}

	/** The fragment the home shows in its details container. */
	public static Fragment shown(FragmentHome home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.details);
	}

	public static void click(View root, int id) {
		root.findViewById(id).performClick();
		AppHost.waitUntil(() -> true, 0);
	}

	/** Waits until the view's text matches the pattern; fails after 10 s. */
	public static void waitText(FragmentHome home, int id, String regex) {
		assertTrue("text of " + home.getResources().getResourceEntryName(id) + " never matched " + regex + ": " + text(root(home), id),
				AppHost.waitUntil(() -> home.findViewById(id) != null && text(root(home), id).matches(regex), 10000));
	}

	/** Runs the action and returns the dialog it leads to (within 10 s). */
	public static AlertDialog dialogAfter(Runnable action) {
		ShadowAlertDialog.reset();
		action.run();
		assertTrue("no dialog shown", AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	public static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		AppHost.waitUntil(() -> true, 0);
	}

	/** Fills the form behind the first screen's button, confirms and answers yes; returns the outcome's message. */
	public static String registerBy(FragmentHome home, int formButton, int field, String input, int persons, String companion, int confirm) {
		click(root(home), formButton);
		type(root(home), field, input);
		type(root(home), persons, companion);
		return confirm(input + str(R.string.get_user_reg_confirm), () -> click(root(home), confirm));
	}

	/** Answers yes to the question the action asks and returns the outcome's message. */
	public static String confirm(String question, Runnable action) {
		AlertDialog ask = dialogAfter(action);
		assertEquals(question, message(ask));
		AlertDialog outcome = dialogAfter(() -> press(ask, DialogInterface.BUTTON_POSITIVE));
		press(outcome, DialogInterface.BUTTON_POSITIVE);
		return message(outcome);
	}

	/** Admits the next team with the waiting list's button. */
	public static String admitHead(FragmentHome home) {
		return confirm(str(R.string.confirm_wait_user_enter), () -> click(root(home), R.id.main_wait_status_next_turn_enter_btn));
	}

	/** Registers customers by name on the first screen, each with its companion count ("name:count"). */
	public static void register(FragmentHome home, String... nameAndCount) {
		for (String customer : nameAndCount) {
			String[] f = customer.split(":");
			assertEquals(str(R.string.wait_register_success), registerBy(home, R.id.main_home1_register_by_name,
					R.id.main_home2_user_name, f[0], R.id.person_number2, f[1], R.id.main_home2_confirm_btn));
		}
	}

	/** The list's rows as "number customer companion", as its adapter draws them. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.waiting_number) + " " + text(row, R.id.customer_id) + " " + text(row, R.id.customer_companion));
		}
		return rows;
	}

	/** Waits (up to 10 s) until the list shows just these rows. */
	public static void assertRows(ListView list, String... expected) {
		AppHost.waitUntil(() -> list.getAdapter() != null && rows(list).equals(Arrays.asList(expected)), 10000);
		assertEquals(Arrays.asList(expected), list.getAdapter() == null ? null : rows(list));
	}

	/** Touches the list as a finger would: down on (x0, y0), one move, up on (x1, y1) after the given time. */
	public static void drag(ListView list, float x0, float y0, float x1, float y1, long millis) {
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 2));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis - millis / 2));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
		AppHost.waitUntil(() -> true, 0);
	}

	/** The middle of the list's row at the given view position (0 is the pull-to-refresh header). */
	public static float rowY(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row.getTop() + row.getHeight() / 2f;
	}

	public static void longPress(ListView list, int position) {
		drag(list, 40, rowY(list, position), 40, rowY(list, position), 1500);
	}

	public static void swipeLeft(ListView list, int position) {
		drag(list, list.getWidth() - 10, rowY(list, position), 10, rowY(list, position), 100);
	}
}
