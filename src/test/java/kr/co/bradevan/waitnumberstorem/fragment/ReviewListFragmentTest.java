/*
 * Tests ReviewListFragment hosted alone in a plain FragmentActivity against the stub server,
 * choosing the shop by writing "merchantId" to the app prefs before the fragment is added. The
 * tests check the rating summary, the rows MemberStoreReviewListAdapter draws, the empty view for
 * a shop with no reviews, and FragmentHome.restCallCnt after the list step runs while the host is
 * paused.
 */
package kr.co.bradevan.waitnumberstorem.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kr.co.bradevan.waitnumberstorem.AppHost;
import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.adapter.MemberStoreReviewListAdapter;
import kr.co.bradevan.waitnumberstorem.domain.WaitingRecommendation;
import kr.co.bradevan.waitnumberstorem.stub.StubServer;

/** The review tab shows the shop's rating summary and its reviews. */
@RunWith(RobolectricTestRunner.class)
public class ReviewListFragmentTest {

	private StubServer server;
	private ActivityController<FragmentActivity> host;

	@Before
	public void setUp() {
		server = StubServer.start();
		// No HomeDriver.start runs here, so the shared static counter the fragment's calls use is
		// reset by hand.
		FragmentHome.restCallCnt = 0;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the tab for the shop, in a plain FragmentActivity, and waits until it shows the list or the empty view. */
	private ReviewListFragment open(String merchantId) {
		// The fragment reads the shop from the prefs, so the id is committed synchronously before
		// the fragment is added.
		AppHost.prefs()
				.edit().putString("merchantId", merchantId).commit();
		host = Robolectric.buildActivity(FragmentActivity.class).setup();
		ReviewListFragment fragment = new ReviewListFragment();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Either outcome ends the wait: an adapter once reviews arrive, or the empty view when
		// there are none.
		assertTrue(AppHost.waitUntil(() -> fragment.listView != null
				&& (fragment.listView.getAdapter() != null || fragment.emptyView.getVisibility() == View.VISIBLE), 10000));
		return fragment;
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row reads as its texts followed by " | " and the rating bar's value.
			rows.add(AppHost.texts(row) + " | " + ((RatingBar) row.findViewById(R.id.rating_bar)).getRating());
		}
		return rows;
	}

	@Test
	public void showsTheRatingSummaryAndTheReviews() {
		ReviewListFragment tab = open(server.merchantId());
		// The summary reads "8.0/3명" while the bar shows 4.0, half of the ten-point average, just
		// as rows show 9 as 4.5, 7 as 3.5 and 8 as 4.0.
		assertEquals("8.0/3명", tab.merchantRatingTextView.getText().toString());
		assertEquals(4.0f, tab.merchantRatingBar.getRating(), 0.01f);
		assertEquals(View.VISIBLE, tab.memberStoreReviewMerchantInfoLayout.getVisibility());
		String pm = tab.getString(R.string.pm_of_day);
		String y = tab.getString(R.string.year), mo = tab.getString(R.string.month), d = tab.getString(R.string.day);
		String h = tab.getString(R.string.hour), mi = tab.getString(R.string.minute), s = tab.getString(R.string.seconds);
		// Rows run from newest to oldest; each shows the last four characters of the member id,
		// the score, the text, then the date with a twelve-hour time after the pm_of_day prefix.
		assertEquals(Arrays.asList(
				"| 0512 | 9 | 떡볶이가 맛있고 대기 알림이 편했어요. | 2024" + y + "03" + mo + "02" + d + " " + pm + " 12" + h + "41" + mi + "07" + s + " | 4.5",
				"| 7731 | 7 | 조금 기다렸지만 순서대로 잘 불러 주셨어요. | 2024" + y + "02" + mo + "25" + d + " " + pm + " 06" + h + "05" + mi + "33" + s + " | 3.5",
				"| 2048 | 8 | 김밥이 푸짐합니다. | 2024" + y + "02" + mo + "17" + d + " " + pm + " 01" + h + "22" + mi + "50" + s + " | 4.0"),
				rows(tab.listView));

		tab = open("newshop");
		// The stub server has no reviews for "newshop", so the empty view replaces the list.
		assertEquals(View.VISIBLE, tab.emptyView.getVisibility());
		assertEquals(View.GONE, tab.listView.getVisibility());
	}

	@Test
	public void theListStepRunWhilePausedLeavesTheCallCountFree() {
		ReviewListFragment tab = open(server.merchantId());
		host.pause();
		// Runs the list step directly on the test thread after the host has been paused.
		tab.new backgroundSelectMerchantRecommendationList().doInBackground();
		assertEquals(0, FragmentHome.restCallCnt);
	}

	@Test
	public void rowsShowTheMemberIdsLastFourAndTheRatingOnTheHalfScale() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListView list = new ListView(host);
		list.setAdapter(new MemberStoreReviewListAdapter(host, Arrays.asList(
				new WaitingRecommendation("kim", "", "10", "a"),
				new WaitingRecommendation("member0512", "", "", "b"))));
		// "kim" is shorter than four characters and is shown whole, while "member0512" shows as
		// 0512; a score of "10" gives 5.0, and an empty score shows as 0.0 with a 0.0 rating.
		assertEquals(Arrays.asList("| kim | 10 | a | 5.0", "| 0512 | 0.0 | b | 0.0"), rows(list));
	}
}
