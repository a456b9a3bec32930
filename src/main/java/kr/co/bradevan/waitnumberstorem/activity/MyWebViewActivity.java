package kr.co.bradevan.waitnumberstorem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Locale;

import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.common.CommonUtils;

import org.apache.http.util.EncodingUtils;

public class MyWebViewActivity extends Activity {
	String TAG = "MyWebViewActivity";
	Context mContext = null;
	WebView wv;
	LinearLayout contents;
	ProgressBar pb1;
	String loadingURL = "";	
	SharedPreferences sharedPrefCustom;	
	String postData;
	String userId;
	Locale systemLocale = null;
	String strCountry = "";
	String strLanguage = "";
	/**
	 * Overwritten with CommonUtils.getNowDate() at each page start; checkMyWebViewLoaded compares
	 * it with the key it was given to tell whether a newer page has started since.
	 */
	String randomKey = "";
	String tempRandomKey = "";
	
	Boolean mISPCall=false;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.my_web_view_activity);
		
		Intent rIntent = getIntent();
		loadingURL = rIntent.getStringExtra("loadingURL");
				
		contents = (LinearLayout) findViewById(R.id.webview_linear_layout);
		wv = new WebView(this);
		wv.addJavascriptInterface(new AndroidBridge(), "hybrid");
		wv.getSettings().setJavaScriptEnabled(true);					
		wv.setWebViewClient(new MyWebViewClient());
		wv.setWebChromeClient(new MyWebChromeClient());
		
		contents.addView(wv);
		
		systemLocale = getResources().getConfiguration().locale;
		strCountry = systemLocale.getCountry();
        strLanguage = systemLocale.getLanguage();
				
		if (loadingURL.length() > 0) {
			// Base body for every load; each MobilePay field is appended Uri-encoded so an & or =
			// inside a value cannot split the form. Example: locale ko_KR gives
			// "Merchant-Language=ko&Merchant-Country=KR".
			postData = "Merchant-Language=" + strLanguage + "&Merchant-Country=" + strCountry;
			
			if (loadingURL.contains("MobilePay")) {
				postData += "&pgcode=" + Uri.encode(rIntent.getStringExtra("pgcode"));
				postData += "&pgsvc=" + Uri.encode(rIntent.getStringExtra("pgsvc"));
				postData += "&cpid=" + Uri.encode(rIntent.getStringExtra("cpid"));
				postData += "&clientid=" + Uri.encode(rIntent.getStringExtra("clientid"));
				postData += "&clientname=" + Uri.encode(rIntent.getStringExtra("clientname"));
				postData += "&userid=" + Uri.encode(rIntent.getStringExtra("userid"));
				postData += "&ordnm=" + Uri.encode(rIntent.getStringExtra("ordnm"));
				postData += "&svcnm=" + Uri.encode(rIntent.getStringExtra("svcnm"));
				postData += "&amt=" + Uri.encode(rIntent.getStringExtra("amt"));
				postData += "&ordno=" + Uri.encode(rIntent.getStringExtra("ordno"));
				postData += "&pname=" + Uri.encode(rIntent.getStringExtra("pname"));
				postData += "&etcparam=" + Uri.encode(rIntent.getStringExtra("etcparam"));
				postData += "&returnurl=" + Uri.encode(rIntent.getStringExtra("returnurl"));
				postData += "&notiurl=" + Uri.encode(rIntent.getStringExtra("notiurl"));				
				
				postData += "&backurl=" + Uri.encode(rIntent.getStringExtra("backurl"));
				
				Log.d(TAG, "postData:" + postData);
			}
			
			// postUrl sends the bytes as the request body, so the server receives locale and
			// payment values as form parameters rather than in the query string.
			wv.postUrl(loadingURL, EncodingUtils.getBytes(postData, "BASE64"));
			
		}else{
			Toast.makeText(this, R.string.cant_find_url, Toast.LENGTH_SHORT).show();
		}
	}	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return super.onKeyDown(keyCode, event);
    }
	
    private class MyWebViewClient extends WebViewClient {
    	/**
    	 * Returns true for every URL, so WebView never navigates on its own; the in-place case
    	 * goes through view.loadUrl, which issues a plain GET without the original POST body.
    	 */
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		
    		// ISP_mobile 을 위한 예외 처리
			mContext=MyWebViewActivity.this;
			
			if( url.contains("market://") ) {
				Log.d(TAG, "market://  url::"+url);
				
				// ISP 호출 직후 이어지는 market:// 호출은 한 번 무시한다
				if(mISPCall==true){					
					Log.d(TAG, "market:// mISPCall = true");
					mISPCall=false;
				}else{
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);				
				}
			}else if( url.startsWith("ispmobile://")) {
				Log.d(TAG, "url::"+url);
				mISPCall=true;	
				if(isISPInstalled()){
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));	 
					startActivity(i);					
				}else{					
					showISPAlert();
				}				
			}	
			// 마켓 URL은 외부 앱으로 연다
			else if (url.startsWith("http://market.android.com")||url.startsWith("https://market.android.com")) {
				Log.d(TAG, "market url::"+url);
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));	 
				startActivity(i);				
			} else {
				Log.d(TAG, "url::"+url);
				view.loadUrl(url);
			}
    		
			return true;
    	}
    	
    	public void onPageFinished(WebView view, String url) {
    		super.onPageFinished(view, url);
    		hidePb();
    	}
    	
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		super.onPageStarted(view, url, favicon);
    		showPb();
    		
    		// Refreshes randomKey on a worker thread; checkMyWebViewLoaded later reads it on the
    		// UI thread.
    		Thread temp = new Thread(new Runnable() {
	    		public void run() {
	    			randomKey = CommonUtils.getNowDate();    			
	    		}
	    		
	    	});
	          
	        temp.start();
    	}
    }
	
    private class MyWebChromeClient extends WebChromeClient {
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
	    {            
	        final JsResult finalRes = result;
	        new AlertDialog.Builder(view.getContext())
	        .setMessage(message)
	        .setPositiveButton(android.R.string.ok,
	                new AlertDialog.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which)
                    {
                        finalRes.confirm();
                    }              
                }).setCancelable(false).create().show();
	        return true;              
        }
    }
    
    /**
     * Registered as "hybrid" for page JavaScript; WebView calls its methods off the UI thread.
     */
    private class AndroidBridge {
        public void finishActivity() {
        	Log.d(TAG, "finish called");
            // finish is posted to the handler so it runs on the handler's thread rather than the
            // bridge thread.
            handler.post(new Runnable() {
                public void run() {
					finish();
                }
            });
    	}
        
        public void finishActivityForPayment() {
        	Log.d(TAG, "finishActivityForPayment called");
        	
        	// Uses the static instance stored by PaymentForm.onCreate so the form screen closes
        	// along with this one and the user does not land back on it.
        	PaymentForm paymentForm = (PaymentForm)PaymentForm.paymentForm;
            paymentForm.finish();
            
            finish();                 
    	}
    }
    
    /**
     * Blocks the calling thread for CommonConstant.serverConnectTimeOut milliseconds before
     * running the load check; called on the UI thread it would freeze the screen for that span.
     */
    public void checkWebViewLoadedPre(final String tempKey) {
		try {
			Thread.sleep(CommonConstant.serverConnectTimeOut);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		checkMyWebViewLoaded(tempKey);
	}
    
    /**
     * Aborts the page only if randomKey still equals tempKey (no newer page started) and progress
     * is below 100. In that case loading stops, the bar hides, an error toast is queued and the
     * activity closes. Example: key taken at start, page at 60 when checked, so it is aborted; if
     * a later page start replaced randomKey, nothing happens.
     */
    public void checkMyWebViewLoaded(final String tempKey) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (randomKey.equals(tempKey)) {
					Log.d(TAG, "wv.getProgress():" + wv.getProgress());
					if (wv.getProgress() < 100) {
						wv.stopLoading();
						hidePb();
						showErrMsg();
						
						finish();	
					}
				}
			}
		});
	}
    
    /**
     * <p>
     * 모바일 ISP 설치를 위한 AlerDialog 표시
     * </p>
     * 
     */
    private void showISPAlert(){
		new AlertDialog.Builder(this)
		.setTitle("ISP설치")
		.setMessage("모바일ISP가 필요합니다.\n설치후에 결제를 진행해 주시기 바랍니다.\n\n설치하시겠습니까?\n")
		.setCancelable(true)
		.setPositiveButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				goToMarketForISP();
				
			}
		})
		.setNegativeButton("아니오", null).show();
	}
	
    /**
     * <p>
     * 모바일 ISP 설치 여부 확인.
     * </p>
     * 
     */
	private boolean isISPInstalled(){
	    // The package counts as installed exactly when getPackageInfo finds it;
	    // NameNotFoundException means it is absent.
	    PackageManager packageManager = getPackageManager();
	    try {
	        packageManager.getPackageInfo("kvp.jjy.MispAndroid320", PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e){
	        return false;
	    }	    
	}
	
	/**
	 * <p>
	 * 모바일 ISP 설치를 위한 마켓 호출
	 * </p>
	 * 
	 */
	private void goToMarketForISP(){
		String MarketUrl = "market://details?id=kvp.jjy.MispAndroid320";
		
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(MarketUrl));				
		startActivity(i);
	}
	
    /**
     * "order" 1 makes the handler show the progress bar and 2 hides it; safe to send from any
     * thread.
     */
    public void showPb(){
		Message message = handler.obtainMessage();
		
		Bundle b = new Bundle();
		b.putInt("order", 1);
		message.setData(b);
		
		handler.sendMessage(message);
	}
	
	public void hidePb(){
		Message message = handler.obtainMessage();
		
		Bundle b = new Bundle();
		b.putInt("order", 2);
		message.setData(b);
		
		handler.sendMessage(message);
	}
	
	public void showErrMsg(){
		// The message carries only showErrToast, so its "order" reads as 0 and the handler shows
		// the toast without changing the bar.
		Thread temp = new Thread(new Runnable() {
    		public void run() {
    			Message message = handler.obtainMessage();
    			
    			Bundle b = new Bundle();
    			b.putInt("showErrToast", 1);
    			message.setData(b);
    			
    			handler.sendMessage(message);
    		}
    		
    	});
          
        temp.start();
	}
	
	/**
	 * Missing Bundle keys read as 0, so each branch runs only for the key that was set, and one
	 * message may carry both. The progress bar is looked up on first use and cached in pb1.
	 */
	Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	try{	    		
		    	Bundle b = msg.getData();
		    	
		    	if( b.getInt("order") == 1 ){
					if( pb1 == null )
						pb1 = (ProgressBar) findViewById(R.id.webview_progressbar1);		
					
					pb1.setVisibility(View.VISIBLE);
		    	}else if( b.getInt("order") == 2 ){
		    		if( pb1 == null )
						pb1 = (ProgressBar) findViewById(R.id.webview_progressbar1);		
					
					pb1.setVisibility(View.INVISIBLE);
		    	}
		    	
		    	if( b.getInt("showErrToast") == 1 ){
		    		Toast.makeText(MyWebViewActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
		    	}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    }
	};
	
	@Override
	public void onStop() {
		// Stops any page still loading when the activity leaves the screen; runOnUiThread runs the
		// stop at once when already on the UI thread.
		if (wv != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					wv.stopLoading();
				}
			});
		}

		super.onStop();
	}
}
