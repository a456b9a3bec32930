/*
 * Seeds merchantId and merchantName in preferences and opens the payment form. It then reads the
 * amount text as radios change and inspects the intent that confirm starts. Confirm opens
 * MyWebViewActivity on paymentRequestURL with the order fields as string extras. The page's log
 * line tagged MyWebViewActivity shows those fields form-encoded. The second test ends by calling
 * the page's "hybrid" JavaScript interface, as the billing page would.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import kr.co.bradevan.waitnumberstorem.AppHost;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;

/** The payment form sends the store, the picked product and the payment method to the payment page. */
@RunWith(RobolectricTestRunner.class)
public class PaymentFormTest {

	private PaymentForm form;

	@Before
	public void openForm() {
		AppHost.prefs().edit()
				.putString("merchantId", "happybunsik").putString("merchantName", "행복분식").commit();
		form = AppHost.<PaymentForm>launch(new Intent(AppHost.app(), PaymentForm.class)).get();
	}

	private String amount() {
		return ((TextView) form.findViewById(R.id.payment_payment_amount)).getText().toString();
	}

	private Intent confirm() {
		form.findViewById(R.id.confirm_btn).performClick();
		return shadowOf(form).getNextStartedActivity();
	}

	@Test
	public void showsTheStoreAndConfirmOpensThePaymentPage() {
		assertEquals("happybunsik", ((TextView) form.findViewById(R.id.payment_store_id)).getText().toString());
		assertEquals("행복분식", ((TextView) form.findViewById(R.id.payment_store_name)).getText().toString());
		// The amount is shown with grouping separators but is sent in amt as plain 1056000.
		assertEquals("1,056,000", amount());

		Intent page = confirm();
		assertEquals(MyWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(CommonConstant.paymentRequestURL, page.getStringExtra("loadingURL"));
		// The default selection gives pgcode 1, ordno 4001 and the two-year product name.
		String[][] fields = {{"pgcode", "1"}, {"amt", "1056000"}, {"ordno", "4001"},
				{"pname", form.getString(R.string.payment_form_product_2_year)}, {"userid", "happybunsik"}, {"ordnm", "행복분식"}};
		for (String[] field : fields) {
			assertEquals(field[0], field[1], page.getStringExtra(field[0]));
		}

		form.findViewById(R.id.cancel_btn).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void pickedProductAndMethodArePostedAndThePageClosesTheForm() throws Exception {
		form.findViewById(R.id.payment_product_radio2).performClick();
		// Radio 2 is the three-year product at 1,584,000. Switching away and back must update the
		// amount each time.
		assertEquals("1,584,000", amount());
		form.findViewById(R.id.payment_product_radio1).performClick();
		assertEquals("1,056,000", amount());
		form.findViewById(R.id.payment_product_radio2).performClick();
		// Payment method radio 2 is sent as pgcode=2.
		form.findViewById(R.id.payment_payment_method_radio2).performClick();

		MyWebViewActivity page = AppHost.<MyWebViewActivity>launch(confirm()).get();
		String posted = "";
		// Keeps the last message that starts with "postData:", so an earlier log line cannot win.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyWebViewActivity")) {
			posted = item.msg.startsWith("postData:") ? item.msg : posted;
		}
		assertTrue(posted, posted.contains("&pgcode=2&"));
		// Non-ASCII values are encoded with Uri.encode. Choosing product 2 also moves ordno to
		// 4002.
		assertTrue(posted, posted.contains("&userid=happybunsik&ordnm=" + Uri.encode("행복분식") + "&svcnm=" + Uri.encode(form.getString(R.string.payment_form_service_value))
				+ "&amt=1584000&ordno=4002&pname=" + Uri.encode(form.getString(R.string.payment_form_product_3_year)) + "&"));

		// the billing page ends the payment through the JavaScript bridge, closing the form and itself
		Object bridge = shadowOf(page.wv).getJavascriptInterface("hybrid");
		Method finish = bridge.getClass().getMethod("finishActivityForPayment");
		// setAccessible lets reflection invoke the method even when the bridge's class is not
		// public.
		finish.setAccessible(true);
		finish.invoke(bridge);
		assertTrue(form.isFinishing());
		assertTrue(page.isFinishing());
	}
}
