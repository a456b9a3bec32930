/*
 * Drives the notice write form through its public view fields and then reads back what the server
 * stored. setUp starts a signed-in server and launches one form, and tearDown stops the server.
 * register learns the outcome from the message of the newest AlertDialog. pickImage answers the
 * form's ACTION_PICK request with the PICKED URI. notices fetches the store's list as JSON, and
 * the tests read the latest post at index 0. The final test calls resizeBitmapImage directly to
 * pin down how it fits pictures of each shape into the image box.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import kr.co.bradevan.waitnumberstorem.AppHost;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.common.WaitnumberStoreMRest;
import kr.co.bradevan.waitnumberstorem.domain.EventNotice;
import kr.co.bradevan.waitnumberstorem.domain.WaitingNumberStore;
import kr.co.bradevan.waitnumberstorem.stub.StubServer;

/** Writing a notice, with or without an image picked from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class MainNoticeWriteActivityTest {

	/**
	 * Gallery URI returned as the picked image. setUp gives it a 1200x900 size hint so the bitmap
	 * loaded from it has that size.
	 */
	private static final Uri PICKED = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");

	private StubServer server;
	private MainNoticeWriteActivity activity;

	@Before
	public void setUp() {
		server = AppHost.startSignedIn();
		// The host answers MediaStore.Images.Media.getBitmap itself (ShadowMediaStore), with a bitmap
		// named by the URI: the picked photo is 1200x900.
		ShadowBitmapFactory.provideWidthAndHeightHints(PICKED, 1200, 900);
		activity = AppHost.<MainNoticeWriteActivity>launch(new Intent(AppHost.app(), MainNoticeWriteActivity.class)).get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Types the form, taps register and returns the message of the dialog that follows. */
	private String register(String title, String content) {
		activity.noticeWriteTitle.setText(title);
		activity.noticeWriteContent.setText(content);
		// Remembers the dialog that was showing before the tap, so a stale dialog is not mistaken
		// for a new one. If no new dialog appears within 10000 ms, register returns null.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.registerBtn.performClick();
		AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == before ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private void pickImage() {
		activity.selectImgBtn.performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers the result straight to the activity with RESULT_OK and PICKED as its data, as a
		// gallery app would.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
	}

	private JSONArray notices() throws Exception {
		WaitingNumberStore store = new WaitingNumberStore();
		store.setMerchantId(server.merchantId());
		return new JSONArray(new WaitnumberStoreMRest().RestGetNoticeList(store));
	}

	private Bitmap thumbnail() {
		return ((BitmapDrawable) activity.selectImgThumbView.getDrawable()).getBitmap();
	}

	@Test
	public void registersNoticesWithAndWithoutAPickedImage() throws Exception {
		String success = activity.getString(R.string.event_register_success);
		assertEquals(success, register("영업 안내", "오늘은 일찍 닫습니다."));
		// A successful post clears both fields.
		assertEquals("", activity.noticeWriteTitle.getText().toString());
		assertEquals("", activity.noticeWriteContent.getText().toString());
		JSONObject sent = notices().getJSONObject(0);
		assertEquals("영업 안내", sent.getString("subject"));
		assertEquals("오늘은 일찍 닫습니다.", sent.getString("content"));
		// With no image picked, the server stores an empty imageFileUrl.
		assertEquals("", sent.getString("imageFileUrl"));

		pickImage();
		assertEquals(1200, thumbnail().getWidth());
		assertEquals(success, register("새 메뉴", "치즈 떡볶이 출시"));
		// After a post with an image, the thumbnail goes back to the no-image drawable.
		assertEquals(R.drawable.design_register_event_no_image, shadowOf(activity.selectImgThumbView.getDrawable()).getCreatedFromResId());
		sent = notices().getJSONObject(0);
		assertEquals("새 메뉴", sent.getString("subject"));
		assertEquals("치즈 떡볶이 출시", sent.getString("content"));
		// imageFileUrl is relative and is fetched under eventImgDomain. The 1200x900 pick is
		// uploaded as 800x600, the landscape box that the last test's first case expects from
		// resizeBitmapImage.
		try (InputStream in = new URL(CommonConstant.eventImgDomain + sent.getString("imageFileUrl")).openStream()) {
			Bitmap uploaded = BitmapFactory.decodeStream(in);
			assertEquals(800, uploaded.getWidth());
			assertEquals(600, uploaded.getHeight());
		}

		pickImage();
		activity.deleteImgBtn.performClick();
		// Delete clears selectedImg and puts back a placeholder that is 48 pixels wide.
		assertEquals(48, thumbnail().getWidth());
		assertNull(activity.selectedImg);
		activity.noticeWriteTitle.setText("휴무 안내");
		activity.noticeWriteContent.setText("월요일은 쉽니다.");
		activity.registerBtn.performClick(); // tapped twice: the second tap, while the post runs, sends nothing
		assertEquals(success, register("휴무 안내", "월요일은 쉽니다."));
		assertEquals("", notices().getJSONObject(0).getString("imageFileUrl"));
		// The condition never holds, so this simply waits 1500 ms to let any second post land. A
		// count of 3 then proves the double tap sent only one notice.
		AppHost.waitUntil(() -> false, 1500);
		assertEquals(3, notices().length());

		// confirming the success dialog closes the form
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitUntil(activity::isFinishing, 2000));
	}

	@Test
	public void anImagePickedOnAClosedFormIsNotSentFromTheNextOne() throws Exception {
		pickImage();
		// Closing the form after a pick must drop the image, so the newly launched form posts
		// without one.
		activity.topNaviCloseBtn.performClick();
		activity = AppHost.<MainNoticeWriteActivity>launch(new Intent(AppHost.app(), MainNoticeWriteActivity.class)).get();
		assertEquals(activity.getString(R.string.event_register_success), register("영업 안내", "오늘은 일찍 닫습니다."));
		assertEquals("", notices().getJSONObject(0).getString("imageFileUrl"));
	}

	@Test
	public void everyImageNoticePostReadsTheServersReply() throws Exception {
		// The reply's body may reach the socket after its headers, so it must be read before the
		// connection is shut; a read cut short fails only now and then, so twenty posts.
		EventNotice notice = new EventNotice();
		notice.setMerchantId(server.merchantId());
		notice.setSubject("새 메뉴");
		notice.setContent("치즈 떡볶이 출시");
		notice.setImageFile(Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			// Every one of the twenty posts must return SUCCESS, and the list count confirms that
			// all of them were stored.
			assertEquals("SUCCESS", new WaitnumberStoreMRest().RestRegisterNoticeWithImage(notice, activity));
		}
		assertEquals(20, notices().length());
	}

	@Test
	public void emptyTitleOrContentIsRefusedAndAFailedPostSaysSo() throws Exception {
		// A blank title or blank content makes the dialog show the matching hint text, and nothing
		// is posted, as the empty list below confirms.
		assertEquals(activity.getString(R.string.register_event_subject_hint), register("", "내용만 있습니다."));
		assertEquals(activity.getString(R.string.register_event_content_hint), register("제목만 있습니다", ""));
		assertEquals(0, notices().length());
		assertEquals(activity.getString(R.string.event_register_success), register("영업 안내", "오늘은 일찍 닫습니다."));

		// the connection drops before the reply ends: not the earlier success
		HttpServer dropping = AppHost.answerEveryCall("{\"result\":\"SUCCESS\"}", 100);
		pickImage();
		assertEquals(activity.getString(R.string.event_register_fail), register("새 메뉴", "치즈 떡볶이 출시"));
		dropping.stop(0);

		// With the server stopped, the post fails and the typed title stays in the field, unlike
		// the success path, which cleared it.
		server.stop();
		assertEquals(activity.getString(R.string.event_register_fail), register("영업 안내", "오늘은 일찍 닫습니다."));
		assertEquals("영업 안내", activity.noticeWriteTitle.getText().toString());
	}

	@Test
	public void imagesAreResizedToTheBoxTurnedToTheirShape() {
		int big = CommonConstant.EVENT_IMAGE_SIZE_BIG;
		int small = CommonConstant.EVENT_IMAGE_SIZE_SMALL;
		// Each row is source width, source height, expected width, expected height. Landscape
		// sources go to big x small, portrait sources to small x big, and the square 500x500 is
		// treated as portrait. The 300x200 case is scaled up, not left at its own size.
		int[][] cases = {{1200, 900, big, small}, {900, 1200, small, big}, {500, 500, small, big}, {300, 200, big, small}};
		for (int[] c : cases) {
			Bitmap resized = activity.resizeBitmapImage(Bitmap.createBitmap(c[0], c[1], Bitmap.Config.ARGB_8888), activity.MAX_WIDTH, activity.MAX_HEIGHT);
			// The failure message names the source size.
			assertEquals(c[0] + "x" + c[1], c[2] + "x" + c[3], resized.getWidth() + "x" + resized.getHeight());
		}
	}
}
