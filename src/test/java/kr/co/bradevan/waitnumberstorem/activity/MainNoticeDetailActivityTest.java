/*
 * Checks the notice detail screen in two launches of one captured intent. The first launch is made
 * while the server holds a notice registered with a 400x300 image. The second is made after the
 * server has stopped. setUp signs in and starts a server and tearDown stops it. open launches the
 * screen and blocks until the title text is filled, so every read after it sees a loaded screen.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.bradevan.waitnumberstorem.AppHost;
import kr.co.bradevan.waitnumberstorem.common.WaitnumberStoreMRest;
import kr.co.bradevan.waitnumberstorem.domain.EventNotice;
import kr.co.bradevan.waitnumberstorem.stub.StubServer;

/** A notice opened from the list shows the server's copy with its image, or the list's copy when the server fails. */
@RunWith(RobolectricTestRunner.class)
public class MainNoticeDetailActivityTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = AppHost.startSignedIn();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static MainNoticeDetailActivity open(Intent intent) {
		MainNoticeDetailActivity detail = AppHost.<MainNoticeDetailActivity>launch(intent).get();
		// Polls for up to 10000 ms. The title is empty until the screen has loaded, and without
		// this wait the texts and image read by the test could still be blank.
		assertTrue(AppHost.waitUntil(() -> detail.noticeDetailTitle.getText().length() > 0, 10000));
		return detail;
	}

	@Test
	public void showsTheNoticeWithItsDownloadedImage() throws Exception {
		EventNotice notice = new EventNotice();
		notice.setMerchantId(server.merchantId());
		notice.setSubject("봄맞이 할인");
		notice.setContent("모든 메뉴 10% 할인합니다.");
		notice.setImageFile(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		// Posts straight through the REST client, so the server already holds an image when the
		// list screen loads below.
		assertEquals("SUCCESS", new WaitnumberStoreMRest().RestRegisterNoticeWithImage(notice, AppHost.app()));

		MainNoticeActivity list = MainNoticeActivityTest.open();
		// The click is made with a null view. The intent it starts is kept and launched twice
		// below, once with the server running and once without it.
		list.getListView().performItemClick(null, 1, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();

		MainNoticeDetailActivity detail = open(intent);
		String shown = AppHost.texts(detail.getWindow().getDecorView());
		// The pattern expects the screen's texts separated by " | ", after any leading texts,
		// ending with the content. DATE is the date constant used by the list test.
		assertTrue(shown, shown.matches(".*\\| 봄맞이 할인 \\| 행복분식 \\| 등록일 \\| " + MainNoticeActivityTest.DATE + " \\| 모든 메뉴 10% 할인합니다\\."));
		Bitmap image = ((BitmapDrawable) detail.noticeDetailImageView.getDrawable()).getBitmap();
		assertEquals(400, image.getWidth());
		assertEquals(300, image.getHeight());

		// With the server gone, the relaunch must show exactly the same joined texts, but the
		// image view's drawable has no bitmap.
		server.stop();
		detail = open(intent);
		assertEquals(shown, AppHost.texts(detail.getWindow().getDecorView()));
		assertNull(((BitmapDrawable) detail.noticeDetailImageView.getDrawable()).getBitmap());
	}
}
