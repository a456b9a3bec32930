/*
 * Exercises the second certification step against the stub server, which records the code it sends
 * for each phone number. The first test requests a code, types the recorded code back, and expects
 * the intro screen, a success toast, and agreedYN and agreedPhoneNum in the preferences; launching
 * that intro then has to lead to login. The second test goes through the refusals in order: no
 * phone number, a code shorter than four digits, a right code under another number, and a wrong
 * code. Each refusal has its own dialog and leaves the preferences and the screen untouched.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import static kr.co.bradevan.waitnumberstorem.AppHost.dialogAfterClick;
import static kr.co.bradevan.waitnumberstorem.AppHost.prefs;
import static kr.co.bradevan.waitnumberstorem.AppHost.root;
import static kr.co.bradevan.waitnumberstorem.AppHost.str;
import static kr.co.bradevan.waitnumberstorem.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kr.co.bradevan.waitnumberstorem.AppHost;
import kr.co.bradevan.waitnumberstorem.stub.StubServer;

/** The phone is certified with the code the server texted; wrong or missing input gets its dialog. */
@RunWith(RobolectricTestRunner.class)
public class CertificationStoreMStep2Test {

	/**
	 * The same string is used to look up the code in server.lastCode.
	 */
	static final String PHONE = "01012345678";
	StubServer server;
	Activity step2;

	@Before
	public void setUp() {
		// Started before the screen is launched and stopped in tearDown after each test.
		server = StubServer.start();
		step2 = AppHost.launch(new Intent(AppHost.app(), CertificationStoreMStep2.class)).get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void certifiesThePhoneWithTheTextedCodeThenIntroOpensLogin() {
		type(root(step2), R.id.userPhoneNumber, PHONE);
		assertEquals(str(R.string.certi_num_req_success), dialogAfterClick(step2, R.id.requestCertiNumBtn));
		// Read only after the success dialog has appeared, that is, once the request has been
		// answered, so the server has recorded the code by now.
		type(root(step2), R.id.userCertiNumber, server.lastCode(PHONE));
		step2.findViewById(R.id.certiNumConfirmBtn).performClick();

		Intent intro = AppHost.nextStartedActivity(10000);
		assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals(str(R.string.certi_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Y", prefs().getString("agreedYN", ""));
		assertEquals(PHONE, prefs().getString("agreedPhoneNum", ""));
		assertTrue(step2.isFinishing());

		// The host does not start activities by itself, so the caught intent is launched here;
		// with agreedYN now Y, intro must go to login.
		AppHost.launch(intro);
		assertEquals(LoginActivity.class.getName(), AppHost.nextStartedActivity(5000).getComponent().getClassName());
	}

	@Test
	public void missingShortEditedOrWrongInputIsRefused() {
		assertEquals(str(R.string.no_phone_num), dialogAfterClick(step2, R.id.requestCertiNumBtn));
		assertEquals(str(R.string.no_phone_num), dialogAfterClick(step2, R.id.certiNumConfirmBtn));

		type(root(step2), R.id.userPhoneNumber, PHONE);
		assertEquals(str(R.string.certi_num_req_success), dialogAfterClick(step2, R.id.requestCertiNumBtn));
		// A four-digit code that cannot match the one sent: 0000, unless that was the code, in
		// which case 1111.
		String wrong = server.lastCode(PHONE).equals("0000") ? "1111" : "0000";
		// Three digits fail the four-digit check, which gets its own dialog.
		type(root(step2), R.id.userCertiNumber, "123");
		assertEquals(str(R.string.input_certi_4nums), dialogAfterClick(step2, R.id.certiNumConfirmBtn));

		type(root(step2), R.id.userCertiNumber, server.lastCode(PHONE));
		// The right code under a different number: the server has no code for 01099998888, so a
		// different dialog appears.
		type(root(step2), R.id.userPhoneNumber, "01099998888");
		assertEquals(str(R.string.certi_no_certi_num_with_that_phone_num), dialogAfterClick(step2, R.id.certiNumConfirmBtn));

		type(root(step2), R.id.userPhoneNumber, PHONE);
		type(root(step2), R.id.userCertiNumber, wrong);
		assertEquals(str(R.string.certi_fail), dialogAfterClick(step2, R.id.certiNumConfirmBtn));
		// None of the refused attempts may write the agreed flag.
		assertFalse(prefs().contains("agreedYN"));
		assertFalse(step2.isFinishing());
	}
}
