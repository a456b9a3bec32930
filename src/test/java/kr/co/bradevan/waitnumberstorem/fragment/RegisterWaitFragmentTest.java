/*
 * Robolectric tests of the first screen's three registration forms (name, phone number and QR)
 * against the stub server, with a merchant already signed in. HomeDriver's registerBy and confirm
 * fill in a form, answer yes to the confirmation question and return the message of the outcome
 * dialog. To feed the QR form, the test launches the zxing CaptureActivity from the intent the
 * home started, types text into it and hands its result back to the home. The second test checks
 * each form's input checks through the dialog its confirm button raises.
 */
package kr.co.bradevan.waitnumberstorem.fragment;

import static kr.co.bradevan.waitnumberstorem.AppHost.root;
import static kr.co.bradevan.waitnumberstorem.AppHost.str;
import static kr.co.bradevan.waitnumberstorem.AppHost.text;
import static kr.co.bradevan.waitnumberstorem.fragment.HomeDriver.click;
import static kr.co.bradevan.waitnumberstorem.fragment.HomeDriver.registerBy;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.bradevan.waitnumberstorem.AppHost;
import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.stub.StubServer;

/** Registering waiting customers by name, phone number and QR, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class RegisterWaitFragmentTest {

	private StubServer server;
	private FragmentHome home;

	@Before
	public void setUp() {
		// The statics and the server must be reset before FragmentHome is launched; open then
		// waits until the waiting count shows digits.
		server = HomeDriver.start();
		home = HomeDriver.open();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Taps the QR form's scan button and reads the given text in the scanner stand-in. */
	private void scan(String qr) {
		click(root(home), R.id.main_home4_qr_scan_btn);
		// The scan button starts an activity for a result; its intent is taken from the home's
		// shadow and must name CaptureActivity.
		Intent scanner = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
		CaptureActivity capture = AppHost.<CaptureActivity>launch(scanner).get();
		capture.scanText.setText(qr);
		capture.okButton.performClick();
		// Robolectric does not pass the result back between activities on its own, so
		// CaptureActivity's result code and intent are delivered to the home by hand.
		shadowOf(home).receiveResult(scanner, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		AppHost.waitUntil(() -> true, 0);
	}

	/**
	 * Clicks the button, reads the message of the dialog it raises and dismisses it with the
	 * positive button; used for checks whose dialog leads nowhere further.
	 */
	private String dialogOf(int confirm) {
		AlertDialog dialog = HomeDriver.dialogAfter(() -> click(root(home), confirm));
		String message = HomeDriver.message(dialog);
		HomeDriver.press(dialog, DialogInterface.BUTTON_POSITIVE);
		return message;
	}

	@Test
	public void registersByNamePhoneAndQrWithTheNextNumberAndRefusesOneAlreadyWaiting() {
		String success = str(R.string.wait_register_success);
		// The stub server starts with nobody waiting, so the count reads 0 and each successful
		// registration raises it by one.
		assertEquals("0", text(root(home), R.id.now_waiting_person_num));

		assertEquals(success, registerBy(home, R.id.main_home1_register_by_name, R.id.main_home2_user_name, "김하늘",
				R.id.person_number2, "3", R.id.main_home2_confirm_btn));
		HomeDriver.waitText(home, R.id.now_waiting_person_num, "1");
		// After a success the form closes: the first layout shows again, the form layout is gone
		// and the title returns to tab_home.
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_home_select_reg_type_layout1).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.main_home_select_reg_type_layout2).getVisibility());
		assertEquals(str(R.string.tab_home), text(root(home), R.id.home_1_register_wait_title));

		assertEquals(success, registerBy(home, R.id.main_home1_register_by_phonenumber, R.id.main_home3_user_phonenumber,
				"01012345678", R.id.person_number3, "2", R.id.main_home3_confirm_btn));
		HomeDriver.waitText(home, R.id.now_waiting_person_num, "2");

		click(root(home), R.id.main_home1_regster_by_qr);
		scan("https://MEMBER-QR-7788");
		assertEquals("MEMBER-QR-7788", text(root(home), R.id.main_home4_qr_scan_btn));
		scan("MEMBER-http-7788");
		assertEquals("MEMBER-http-7788", text(root(home), R.id.main_home4_qr_scan_btn));
		scan("MEMBER-QR-7788");
		assertEquals("MEMBER-QR-7788", text(root(home), R.id.main_home4_qr_scan_btn));
		AppHost.type(root(home), R.id.person_number4, "4");
		// As with the name and phone forms, the question is the input (here the scanned text)
		// followed by get_user_reg_confirm.
		assertEquals(success, HomeDriver.confirm("MEMBER-QR-7788" + str(R.string.get_user_reg_confirm),
				() -> click(root(home), R.id.main_home4_confirm_btn)));
		HomeDriver.waitText(home, R.id.now_waiting_person_num, "3");
		// After a success the scan button shows qr_code_scan again.
		assertEquals(str(R.string.qr_code_scan), text(root(home), R.id.main_home4_qr_scan_btn));

		// the same name again
		assertEquals(str(R.string.already_registered), registerBy(home, R.id.main_home1_register_by_name,
				R.id.main_home2_user_name, "김하늘", R.id.person_number2, "1", R.id.main_home2_confirm_btn));
		// The duplicate name gets already_registered as the outcome message, and the count stays
		// at 3.
		HomeDriver.waitText(home, R.id.now_waiting_person_num, "3");

		click(root(home), R.id.wait_user_list_btn);
		// Rows are numbered 1 to 3 in order of registration; the phone number and the QR text take
		// the customer column.
		HomeDriver.assertRows((ListView) home.findViewById(R.id.wait_user_list_view),
				"1 김하늘 3", "2 01012345678 2", "3 MEMBER-QR-7788 4");
	}

	@Test
	public void formsCheckTheirInputAndDefaultTheCompanionCount() {
		click(root(home), R.id.main_home1_register_by_name);
		AppHost.type(root(home), R.id.person_number2, "0");
		// An empty name is refused with input_your_name, and the companion count typed as "0" then
		// reads "1".
		assertEquals(str(R.string.input_your_name), dialogOf(R.id.main_home2_confirm_btn));
		assertEquals("1", text(root(home), R.id.person_number2));
		click(root(home), R.id.main_home2_cancel_btn);

		click(root(home), R.id.main_home1_register_by_phonenumber);
		AppHost.type(root(home), R.id.person_number3, "");
		assertEquals(str(R.string.input_your_phone_number), dialogOf(R.id.main_home3_confirm_btn));
		// An empty companion count also reads "1" after confirm.
		assertEquals("1", text(root(home), R.id.person_number3));
		AppHost.type(root(home), R.id.main_home3_user_phonenumber, "010123456");
		// Nine digits are refused as wrong_phone_number, while the eleven-digit number in the
		// first test is accepted.
		assertEquals(str(R.string.wrong_phone_number), dialogOf(R.id.main_home3_confirm_btn));
		click(root(home), R.id.main_home3_cancel_btn);

		click(root(home), R.id.main_home1_regster_by_qr);
		// With nothing scanned, confirm asks for a scan.
		assertEquals(str(R.string.scan_your_qr_code), dialogOf(R.id.main_home4_confirm_btn));
		click(root(home), R.id.main_home4_qr_scan_btn);
		Intent scanner = shadowOf(home).getNextStartedActivityForResult().intent;
		// A cancelled scan with no data leaves the form unscanned, so confirm still asks for a
		// scan.
		shadowOf(home).receiveResult(scanner, Activity.RESULT_CANCELED, null);
		assertEquals(str(R.string.scan_your_qr_code), dialogOf(R.id.main_home4_confirm_btn));
	}
}
