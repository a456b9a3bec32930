/*
 * Launches the web page screen with a loadingURL extra and calls its WebViewClient directly to see
 * how each kind of link is routed. market: links and market web links start an ACTION_VIEW intent
 * for the link. ispmobile: links do the same only once the ISP package is installed; without it
 * they show a dialog whose positive button opens the market. Any other link loads in the same
 * WebView.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebViewClient;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.bradevan.waitnumberstorem.AppHost;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;

/** The web page screen posts to its URL and hands ISP and market links to other apps. */
@RunWith(RobolectricTestRunner.class)
public class MyWebViewActivityTest {

	/**
	 * Market link for the ISP package, which the ISP dialog opens. It is then sent to the client
	 * to check that it starts nothing.
	 */
	private static final String ISP_MARKET = "market://details?id=kvp.jjy.MispAndroid320";

	private static MyWebViewActivity open(String url) {
		return AppHost.<MyWebViewActivity>launch(new Intent(AppHost.app(), MyWebViewActivity.class).putExtra("loadingURL", url)).get();
	}

	private static void assertOpensApp(MyWebViewActivity page, WebViewClient client, String link) {
		// true means the client handled the link itself instead of letting the WebView load it.
		assertTrue(client.shouldOverrideUrlLoading(page.wv, link));
		Intent app = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, app.getAction());
		assertEquals(Uri.parse(link), app.getData());
	}

	@Test
	public void postsTheLocaleAndHandsAppLinksToOtherApps() {
		MyWebViewActivity page = open(CommonConstant.qnaURL);
		Locale locale = page.getResources().getConfiguration().locale;
		// postData carries the device locale's language and country as form fields.
		assertEquals("Merchant-Language=" + locale.getLanguage() + "&Merchant-Country=" + locale.getCountry(), page.postData);

		WebViewClient client = shadowOf(page.wv).getWebViewClient();
		assertOpensApp(page, client, "market://details?id=kr.example.app");
		assertOpensApp(page, client, "https://market.android.com/details?id=kr.example.app");

		// no ISP app: its dialog offers the market; the market call that follows an ISP call is skipped once
		client.shouldOverrideUrlLoading(page.wv, "ispmobile://TID=1");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Uri.parse(ISP_MARKET), AppHost.nextStartedActivity(2000).getData());
		client.shouldOverrideUrlLoading(page.wv, ISP_MARKET);
		assertNull(shadowOf(page).getNextStartedActivity());

		PackageInfo isp = new PackageInfo();
		isp.packageName = "kvp.jjy.MispAndroid320";
		// Registering the package with the shadow package manager makes the next ispmobile: link
		// start an intent directly.
		shadowOf(page.getPackageManager()).installPackage(isp);
		assertOpensApp(page, client, "ispmobile://TID=2");

		// any other link stays in the page
		client.shouldOverrideUrlLoading(page.wv, CommonConstant.termsPolicyURL1);
		assertEquals(CommonConstant.termsPolicyURL1, shadowOf(page.wv).getLastLoadedUrl());
	}

	@Test
	public void emptyUrlToastsCantFindUrl() {
		MyWebViewActivity page = open("");
		// An empty URL produces only this toast.
		assertEquals(page.getString(R.string.cant_find_url), ShadowToast.getTextOfLatestToast());
	}
}
