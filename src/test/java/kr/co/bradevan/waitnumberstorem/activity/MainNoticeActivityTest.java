/*
 * Runs MainNoticeActivity against the stub server with a signed-in merchant. Notices are posted
 * through the app's REST client, and the test reads what the list shows, what the screen saved in
 * its SQLite table, and the intents it starts. A row is read by asking the adapter for the view at
 * each position below the header and joining its visible texts, giving "| subject | shop | date".
 * One test covers loading, menu and pull refresh, and clicks; another stops the server or serves
 * junk and expects the saved rows or the empty view; the last passes processNoticeData raw JSON
 * and checks how each date is rewritten.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.bradevan.waitnumberstorem.AppHost;
import kr.co.bradevan.waitnumberstorem.common.WaitnumberStoreMRest;
import kr.co.bradevan.waitnumberstorem.domain.EventNotice;
import kr.co.bradevan.waitnumberstorem.fragment.HomeDriver;
import kr.co.bradevan.waitnumberstorem.stub.StubServer;

/** The shop's notice list, its SQLite copy, refresh, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainNoticeActivityTest {

	/**
	 * Pattern for the list's date text: four-digit year, two-digit month and day, a morning or
	 * afternoon marker, then two-digit hour, minute and second, with optional spaces after the
	 * units.
	 */
	static final String DATE = "\\d{4}년 ?\\d{2}월 ?\\d{2}일 오[전후] \\d{2}시 ?\\d{2}분 ?\\d{2}초";

	private StubServer server;

	@Before
	public void setUp() {
		// startSignedIn leaves the stub merchant's id in the preferences, where the notice screen
		// reads it.
		server = AppHost.startSignedIn();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void post(String merchantId, String subject, String content) {
		EventNotice notice = new EventNotice();
		notice.setMerchantId(merchantId);
		notice.setSubject(subject);
		notice.setContent(content);
		// Posts straight through the REST client, so an open screen sees the notice only on its
		// next load.
		assertEquals("SUCCESS", new WaitnumberStoreMRest().RestRegisterNotice(notice));
	}

	/** Opens the list and waits until it shows the server's answer (rows or the empty view). */
	static MainNoticeActivity open() {
		MainNoticeActivity activity = AppHost.<MainNoticeActivity>launch(new Intent(AppHost.app(), MainNoticeActivity.class)).get();
		// The server's answer shows either as a visible empty view or as an adapter set on the
		// list, so either one ends the wait.
		assertTrue(AppHost.waitUntil(() -> activity.emptyView.getVisibility() == View.VISIBLE || activity.getListView().getAdapter() != null, 10000));
		return activity;
	}

	/** Subject | shop | date of each row the list shows, below the pull-to-refresh header. */
	static List<String> rows(MainNoticeActivity activity) {
		List<String> rows = new ArrayList<String>();
		ListView list = activity.getListView();
		// Starts past the header rows and reads nothing while the list is hidden, so the empty
		// state yields an empty list.
		for (int i = list.getHeaderViewsCount(); list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
			rows.add(AppHost.texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	private static boolean waitForRows(MainNoticeActivity activity, int count) {
		// The row count alone does not end the wait: isRunning must also read 0 before ten seconds
		// pass.
		return AppHost.waitUntil(() -> rows(activity).size() == count && activity.isRunning == 0, 10000);
	}

	private static List<String> savedSubjects(Context context) {
		List<String> subjects = new ArrayList<String>();
		// Opens the app's database file directly, so this checks what the screen saved rather than
		// what it shows.
		SQLiteDatabase db = context.openOrCreateDatabase("sqlite_waitNumberStoreDB.db", Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery("SELECT subject FROM event_notice_info", null);
		while (c.moveToNext()) {
			subjects.add(c.getString(0));
		}
		c.close();
		db.close();
		return subjects;
	}

	@Test
	public void listsSavesRefreshesAndOpensTheShopsNotices() {
		MainNoticeActivity activity = open();
		// Nothing has been posted yet, so the empty view shows and the list is hidden.
		assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
		assertEquals(View.GONE, activity.getListView().getVisibility());

		post(server.merchantId(), "영업 시간 변경", "오늘은 오후 8시에 닫습니다.");
		post(server.merchantId(), "신메뉴 출시", "치즈 떡볶이를 드셔 보세요.");
		// Clicking menu item 2 must reload the list, with the later post first.
		shadowOf(activity).clickMenuItem(2);
		assertTrue(waitForRows(activity, 2));
		assertTrue(rows(activity).get(0), rows(activity).get(0).matches("\\| 신메뉴 출시 \\| 행복분식 \\| " + DATE));
		assertTrue(rows(activity).get(1).startsWith("| 영업 시간 변경 | 행복분식 | "));
		assertEquals(View.GONE, activity.emptyView.getVisibility());
		// The saved table holds the same two subjects in the same order.
		assertEquals(List.of("신메뉴 출시", "영업 시간 변경"), savedSubjects(activity));

		post(server.merchantId(), "휴무 안내", "월요일은 쉽니다.");
		// A downward drag on the list performs the pull-to-refresh gesture, which must load the
		// third notice.
		HomeDriver.drag(activity.getListView(), 10, 5, 10, 600, 200);
		assertTrue(waitForRows(activity, 3));
		assertTrue(rows(activity).get(0).startsWith("| 휴무 안내 | 행복분식 | "));
		assertEquals(3, savedSubjects(activity).size());

		ListView list = activity.getListView();
		// Position 0 is the header and position 1 the new notice at the top, so position 2 is the
		// menu notice.
		list.performItemClick(null, 2, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainNoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("신메뉴 출시", detail.getStringExtra("subject"));
		assertEquals("치즈 떡볶이를 드셔 보세요.", detail.getStringExtra("content"));
		assertEquals(server.merchantId(), detail.getStringExtra("merchantId"));
		// The stub server numbers notices as they are posted, and this was the second post.
		assertEquals("2", detail.getStringExtra("idWaitingEvents"));

		activity.noticeRegisterBtn.performClick();
		assertEquals(MainNoticeWriteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serverDownShowsTheSavedRowsOrTheEmptyView() throws Exception {
		// With no server and nothing saved, the empty view must show.
		server.stop();
		assertEquals(View.VISIBLE, open().emptyView.getVisibility());

		server = StubServer.start();
		post(server.merchantId(), "영업 시간 변경", "오늘은 오후 8시에 닫습니다.");
		post(server.merchantId(), "신메뉴 출시", "치즈 떡볶이를 드셔 보세요.");
		// One load from the running server, which also saves the two rows.
		List<String> shown = rows(open());
		assertEquals(2, shown.size());

		server.stop();
		// With the server down again, the same saved rows must come back.
		assertEquals(shown, rows(open()));

		// a reply that is not a list: the saved rows again
		HttpServer junk = AppHost.answerEveryCall("<html>busy</html>", 0);
		assertEquals(shown, rows(open()));
		junk.stop(0);
	}

	@Test
	public void noticeDatesReadAsTwelveHourText() {
		MainNoticeActivity activity = open();
		// Three 24-hour times, an ISO timestamp with a zone, and a date with no time, which must
		// become empty text.
		String[] dates = {"2024-03-02 00:05:09", "2024-03-02 12:41:07", "2024-03-02 23:59:01", "2024-03-02T09:30:00.000+0900", "2024-03-02"};
		StringBuilder json = new StringBuilder("[");
		for (String date : dates) {
			// Adds a comma before every entry except the first, since until then the buffer holds
			// only "[".
			json.append(json.length() > 1 ? "," : "").append("{\"subject\":\"s\",\"registerDate\":\"").append(date).append("\"}");
		}
		activity.processNoticeData(json.append("]").toString());

		// Traced: 00:05:09 becomes 12 AM 05 09, 12:41:07 becomes 12 PM, 23:59:01 becomes 11 PM,
		// the ISO 09:30 stays 09 AM, and the bare date gives "".
		String[] expected = {date(activity, R.string.am_of_day, "12", "05", "09"), date(activity, R.string.pm_of_day, "12", "41", "07"),
				date(activity, R.string.pm_of_day, "11", "59", "01"), date(activity, R.string.am_of_day, "09", "30", "00"), ""};
		for (int i = 0; i < dates.length; i++) {
			// The source date is the assertion message, so a failure names the input that caused
			// it.
			assertEquals(dates[i], expected[i], activity.entriesFn.get(i).getRegisterDate());
		}
	}

	/** 2024-03-02 at the given half of the day, hour, minute and second, as the app writes it. */
	static String date(Context c, int halfOfDay, String hour, String minute, String second) {
		// Builds the expected text from the app's own unit strings, so the check follows the app's
		// resources rather than fixed words.
		return "2024" + c.getString(R.string.year) + "03" + c.getString(R.string.month) + "02" + c.getString(R.string.day) + " "
				+ c.getString(halfOfDay) + " " + hour + c.getString(R.string.hour) + minute + c.getString(R.string.minute)
				+ second + c.getString(R.string.seconds);
	}
}
