/*
 * Drives the first certification screen under Robolectric. Each test launches
 * CertificationStoreMStep1 afresh, ticks its boxes by clicking them, and reads the intents the
 * screen starts through AppHost. Finishing is checked on the screen itself, and the web page
 * intents are checked by the URL they carry in loadingURL.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import static kr.co.bradevan.waitnumberstorem.AppHost.dialogAfterClick;
import static kr.co.bradevan.waitnumberstorem.AppHost.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.bradevan.waitnumberstorem.AppHost;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;

/** Both terms agreed open step two; one left out gets a dialog; the page buttons open the pages. */
@RunWith(RobolectricTestRunner.class)
public class CertificationStoreMStep1Test {

	Activity step1;

	@Before
	public void setUp() {
		step1 = AppHost.launch(new Intent(AppHost.app(), CertificationStoreMStep1.class)).get();
	}

	/**
	 * Clicks the view and waits up to two seconds for the intent it starts; if none starts the
	 * result is null, and the callers' getComponent then throws.
	 */
	private Intent nextAfterClick(int id) {
		step1.findViewById(id).performClick();
		return AppHost.nextStartedActivity(2000);
	}

	@Test
	public void agreeingToBothTermsOpensStepTwo() {
		// performClick toggles a box, so these two clicks leave both boxes ticked.
		step1.findViewById(R.id.checkBoxTerms).performClick();
		step1.findViewById(R.id.checkBoxPrivacyTerms).performClick();
		Intent next = nextAfterClick(R.id.userConfirmBtn);
		assertEquals(CertificationStoreMStep2.class.getName(), next.getComponent().getClassName());
		assertTrue(step1.isFinishing());
	}

	@Test
	public void oneBoxUntickedIsRefusedAndPageButtonsOpenThePages() {
		// Only the terms box is ticked, which is what makes confirm refuse.
		step1.findViewById(R.id.checkBoxTerms).performClick();
		assertEquals(str(R.string.you_did_not_agree), dialogAfterClick(step1, R.id.userConfirmBtn));
		// The refused screen must stay open.
		assertFalse(step1.isFinishing());

		Intent terms = nextAfterClick(R.id.seeTermsBtn);
		assertEquals(MyWebViewActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals(CommonConstant.termsPolicyURL1, terms.getStringExtra("loadingURL"));
		Intent privacy = nextAfterClick(R.id.seePrivacyTermsBtn);
		assertEquals(MyWebViewActivity.class.getName(), privacy.getComponent().getClassName());
		assertEquals(CommonConstant.termsPolicyURL2, privacy.getStringExtra("loadingURL"));
		// Opening the two pages must leave the privacy box as it was, unticked.
		assertFalse(((CheckBox) step1.findViewById(R.id.checkBoxPrivacyTerms)).isChecked());
	}
}
