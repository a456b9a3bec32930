/*
 * Shows one event notice in detail. The notice passed in the launching intent is refreshed from
 * the server, its image is downloaded, and the result is written into the layout's text and image
 * views. Control runs from onCreate through getNoticeDetail_pre to the shared handler, which
 * starts a background fetch. That task parses the reply in processNoticeData, which starts a
 * second task to load the image, and that task asks the handler to fill the views. Background work
 * reaches the views only through handler messages whose bundle flags pick the action, while
 * eventNoticeFromServer and img carry the state from step to step.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.common.WaitnumberStoreMRest;
import kr.co.bradevan.waitnumberstorem.domain.EventNotice;

import org.json.JSONObject;

public class MainNoticeDetailActivity extends Activity {
	String TAG = "MainNoticeDetailActivity";
	
	/**
	 * Message what code that makes the handler start the server fetch; only getNoticeDetail_pre
	 * sends it, as an empty message.
	 */
	public final int GET_NOTICE_DETAIL = 501;
	
	/**
	 * Built from the intent extras; used as the fallback whenever the server reply is unusable,
	 * and always the source of the company name.
	 */
	EventNotice eventNoticeFromIntent;
	/**
	 * The notice actually displayed: filled from the server reply or replaced by
	 * eventNoticeFromIntent, and later given the downloaded bitmap.
	 */
	EventNotice eventNoticeFromServer;
	SharedPreferences sharedPrefCustom;
	
	JSONObject jsonObject;
	WaitnumberStoreMRest waitnumberStoreMRest;
	/**
	 * Prefix joined to image paths that do not contain "http".
	 */
	String eventImgDomain = CommonConstant.eventImgDomain;
	
	private Typeface typefaceNanumGothic = null;
	private Typeface typefaceNanumGothicBold = null;
	
	ProgressBar pb1;
	/**
	 * Written by backgroundSetImage; keeps its previous value, null at first, when the download
	 * throws.
	 */
	Bitmap img;

	/**
	 * Raw server reply, parsed as JSON text by processNoticeData.
	 */
	String callResult = "";
	
	String idWaitingEvents = "";
	String merchantId = "";
	String companyName = "";
	String subject = "";
	String content = "";
	String imageFileUrl = "";
	String registerDate = "";
	String noticeTitle = "";
	String noticeContent = "";
	String noticeRegisterDate = "";
	
	ImageView noticeDetailImageView;
	TextView noticeDetailTitle;
	TextView noticeDetailContent;
	TextView storeNameView;
	TextView regDateView;
	
	Button topNaviCloseBtn;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Log.w(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_notice_detail_activity);
        
        waitnumberStoreMRest = new WaitnumberStoreMRest();
        
        noticeDetailImageView = (ImageView)findViewById(R.id.notice_detail_image_view);
        noticeDetailTitle = (TextView)findViewById(R.id.notice_detail_title);
        noticeDetailContent = (TextView)findViewById(R.id.notice_detail_content);
        storeNameView = (TextView)findViewById(R.id.store_name_view);
        regDateView = (TextView)findViewById(R.id.reg_date_view);
        
        typefaceNanumGothic = Typeface.createFromAsset(getAssets(), "NanumGothic.otf");
    	typefaceNanumGothicBold = Typeface.createFromAsset(getAssets(), "NanumGothicBold.otf");
    	
    	noticeDetailTitle.setTypeface(typefaceNanumGothic);
    	noticeDetailContent.setTypeface(typefaceNanumGothic);
    	storeNameView.setTypeface(typefaceNanumGothicBold);
    	regDateView.setTypeface(typefaceNanumGothic);
        
        topNaviCloseBtn = (Button)findViewById(R.id.top_navi_close_btn);
    	topNaviCloseBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        pb1 = (ProgressBar) findViewById(R.id.notice_detail_progressbar);
        
        sharedPrefCustom = getSharedPreferences(CommonConstant.prefName, Context.MODE_PRIVATE);
        
        // Called last because the fetch path it starts writes into the views looked up above.
        getNoticeDetail_pre();
    }
	
	/**
	 * Copies the launch intent's extras into fields and the fallback notice. It then either queues
	 * the fetch on the handler or, with an empty merchant id, queues the error toast and closes
	 * the screen. getStringExtra returns null for a missing key, so callers must supply
	 * merchantId.
	 */
	public void getNoticeDetail_pre(){
		Intent rIntent = getIntent();
		
		this.idWaitingEvents = rIntent.getStringExtra("idWaitingEvents");
		this.merchantId = rIntent.getStringExtra("merchantId");
		this.companyName = rIntent.getStringExtra("companyName");
		this.subject = rIntent.getStringExtra("subject");
		this.content = rIntent.getStringExtra("content");
		this.imageFileUrl = rIntent.getStringExtra("imageFileUrl");
		this.registerDate = rIntent.getStringExtra("registerDate");
		
		this.eventNoticeFromIntent = new EventNotice(this.idWaitingEvents, this.merchantId, this.companyName,
	    		this.subject, this.content, this.imageFileUrl, this.registerDate);
		
		if(this.merchantId.length() > 0){
			handler.sendEmptyMessage(GET_NOTICE_DETAIL);
		}else{
			showMSG();
			finish();
		}
	}
	
	/**
	 * Wrapper the handler posts to the UI thread so the AsyncTask is executed from there.
	 */
	class RunnableGetNoticeDetail implements Runnable  {
		@Override
		public void run() {
			new backgroundThreadGetNoticeDetail().execute();
		}
	}
	
	/**
	 * Runs the server request off the UI thread, bracketed by showPb and hidePb. It then hands the
	 * reply to processNoticeData on this same background thread, so parsing and the start of the
	 * image task also happen here.
	 */
	public class backgroundThreadGetNoticeDetail extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Void doInBackground(Void... params) {
        	Log.d(TAG, "backgroundThreadGetNoticeDetail");
        	EventNotice eventNotice = new EventNotice();
        	eventNotice.setMerchantId(merchantId);
        	eventNotice.setIdWaitingEvents(idWaitingEvents);
        	
        	MainNoticeDetailActivity.this.showPb();
        	MainNoticeDetailActivity.this.callResult = MainNoticeDetailActivity.this.waitnumberStoreMRest.RestGetNoticeDetail(eventNotice);
        	MainNoticeDetailActivity.this.hidePb();
        	
        	MainNoticeDetailActivity.this.callResult.equals("F");
        	// A failed call falls back to the intent data inside processNoticeData
        	processNoticeData(callResult);
        	return null;
        }
        @Override
        protected void onPostExecute(Void result) {

        }
	 }
	
	/**
	 * Builds eventNoticeFromServer from the JSON reply field by field; each missing or unreadable
	 * key becomes an empty string instead of aborting, so one bad field does not lose the rest.
	 * The whole reply is dropped for the intent notice when it is not valid JSON or has no
	 * merchantId. Either way it ends by starting backgroundSetImage, the only path onward to
	 * showInfo.
	 */
	public void processNoticeData(final String callResult){
		eventNoticeFromServer = new EventNotice();
		
		try{
			this.jsonObject = new JSONObject(callResult);
			
			try{
				eventNoticeFromServer.setIdWaitingEvents(this.jsonObject.getString("idWaitingEvents"));
			}catch(Exception e){
				eventNoticeFromServer.setIdWaitingEvents("");
			}
			
			try{
				eventNoticeFromServer.setMerchantId(this.jsonObject.getString("merchantId"));
			}catch(Exception e){
				eventNoticeFromServer.setMerchantId("");
			}
			
			// The reply is not read for the company name; it is always carried over from the
			// intent.
			eventNoticeFromServer.setCompanyName(eventNoticeFromIntent.getCompanyName());
			
			try{
				eventNoticeFromServer.setSubject(this.jsonObject.getString("subject"));
			}catch(Exception e){
				eventNoticeFromServer.setSubject("");
			}
			
			try{
				eventNoticeFromServer.setContent(this.jsonObject.getString("content"));
			}catch(Exception e){
				eventNoticeFromServer.setContent("");
			}
			
			try{
				eventNoticeFromServer.setImageFileUrl(this.jsonObject.getString("imageFileUrl"));
			}catch(Exception e){
				eventNoticeFromServer.setImageFileUrl("");
			}
			
			// Reformat "yyyy-MM-dd HH:mm:ss" into localized 12-hour text
			try{
				String tmp_registerDate = this.jsonObject.getString("registerDate");
				
				// Keeps the first 19 characters, the length of "yyyy-MM-dd HH:mm:ss", dropping any
				// trailing fraction such as ".0".
				if(tmp_registerDate != null && tmp_registerDate.length() > 19){
					tmp_registerDate = tmp_registerDate.substring(0, 19);
				}
				
				String strAMPM = null;
				// Characters 11-13 hold the hour. 14 becomes 2 with the PM label and is shown as
				// "02". 0 is shown as "12" AM, and 12 as "12" PM.
				int hourOfRegisterDate = Integer.parseInt(tmp_registerDate.substring(11,13));
				
				if(hourOfRegisterDate > 11){
					hourOfRegisterDate = hourOfRegisterDate - 12;
					
					strAMPM = new StringBuilder().append(getString(R.string.pm_of_day)).toString();
					
				}else{
					strAMPM = new StringBuilder().append(getString(R.string.am_of_day)).toString();
				}
				if(hourOfRegisterDate == 0){
					hourOfRegisterDate = 12;
				}
				
				String hourOfRegisterDateStr = Integer.toString(hourOfRegisterDate);
				
				if(hourOfRegisterDate < 10){
					hourOfRegisterDateStr = "0" + hourOfRegisterDateStr;
				}
				
				// Takes the year from characters 0-4, month 5-7, day 8-10, minute 14-16 and
				// seconds 17-19, each followed by its localized unit string. A value shorter than
				// 19 characters throws in one of these substrings, and the catch leaves the date
				// empty.
				tmp_registerDate = new StringBuilder().append(tmp_registerDate.substring(0, 4)).append(getString(R.string.year))
						.append(tmp_registerDate.substring(5, 7)).append(getString(R.string.month))
						.append(tmp_registerDate.substring(8, 10)).append(getString(R.string.day)).append(" ")
						.append(strAMPM).append(" ").append(hourOfRegisterDateStr).append(getString(R.string.hour))
						.append(tmp_registerDate.substring(14, 16)).append(getString(R.string.minute))
						.append(tmp_registerDate.substring(17, 19)).append(getString(R.string.seconds)).toString();

				eventNoticeFromServer.setRegisterDate(tmp_registerDate);
			}catch(Exception e){
				eventNoticeFromServer.setRegisterDate("");
			}
			
			// A reply that parsed but carried no merchantId counts as failed, so every field, not
			// just the id, comes from the intent.
			if(eventNoticeFromServer.getMerchantId().length() < 1){
				eventNoticeFromServer = eventNoticeFromIntent;
			}
			
		}catch(Exception e){
			e.printStackTrace();
			
			eventNoticeFromServer = eventNoticeFromIntent;
		}
		
		new backgroundSetImage().execute();
	}
	
	/**
	 * Downloads the notice image when a path is set, then calls showInfo whether or not the
	 * download worked, so the text is shown even without an image.
	 */
	public class backgroundSetImage extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Void doInBackground(Void... params) {
        	Log.d(TAG, "backgroundSetImage");
        	
        	if (eventNoticeFromServer.getImageFileUrl() != null && eventNoticeFromServer.getImageFileUrl().length() > 0) {
    			String imgSrc = "";

    			// A path containing "http" is used as a full URL; any other path is appended to
    			// eventImgDomain.
    			if (eventNoticeFromServer.getImageFileUrl().contains("http")) {
    				imgSrc = eventNoticeFromServer.getImageFileUrl();
    				try {
    					img = LoadImage(imgSrc);
    				} catch (Exception ex) {
    				}
    			} else {
    				imgSrc = eventImgDomain + eventNoticeFromServer.getImageFileUrl();
    				try {
    					img = LoadImage(imgSrc);
    				} catch (Exception ex) {
    					Log.w(TAG, imgSrc + " -- fail");
    				}
    			}
    			
    			// Stored even when null, in which case the handler sets a null bitmap and the
    			// image view is left blank rather than hidden.
    			eventNoticeFromServer.setImageFile(img);
    		}
        	
        	showInfo();
        	return null;
        }
        @Override
        protected void onPostExecute(Void result) {

        }
	 }
	
	/**
	 * Returns the decoded bitmap, or null when no stream was opened or the data cannot be decoded,
	 * since decodeStream returns null in both cases.
	 */
	private Bitmap LoadImage(String imagePath) {
		InputStream inputStream = OpenHttpConnection(imagePath);
		Bitmap bm = BitmapFactory.decodeStream(inputStream);
		try {
			if (inputStream != null) {
				inputStream.close(); // hands the connection back
			}
		} catch (IOException e) {
			Log.w(TAG, "IOException");
		}
		return bm;
	}

	/**
	 * Returns the response body stream only for HTTP 200; other status codes, malformed URLs and
	 * I/O errors are logged and yield null. The caller must close the stream.
	 */
	private InputStream OpenHttpConnection(String imagePath) {
		InputStream stream = null;
		URL url = null;
		try {
			url = new URL(imagePath);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			if (urlConnection.getResponseCode() == 200) {
				stream = urlConnection.getInputStream();
			}
		} catch (MalformedURLException e) {
			Log.w(TAG, "MalformedURLException");
		} catch (IOException e) {
			Log.w(TAG, "IOException");
		}
		return stream;
	}
	
	/**
	 * Flags showYN so the handler hides the progress bar and fills the views from
	 * eventNoticeFromServer, which must already hold its final value.
	 */
	public void showInfo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();

				Bundle b = new Bundle();

				b.putInt("showYN", 1);
				message.setData(b);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Flags showErrToast so the handler shows a short error toast.
	 */
	public void showMSG() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();

				Bundle b = new Bundle();

				b.putInt("showErrToast", 1);
				message.setData(b);
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Each of these helpers posts a message whose bundle holds a single flag; order 1 shows the
	 * progress bar and order 2 hides it. They can be called from background threads because the
	 * handler does the view work.
	 */
	public void showPb() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();

				Bundle b = new Bundle();

				b.putInt("order", 1);
				message.setData(b);
				handler.sendMessage(message);
			}
		});
	}
	public void hidePb() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();

				Bundle b = new Bundle();

				b.putInt("order", 2);
				message.setData(b);
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Created with the activity on the main thread, so every message is handled there. Bundle keys
	 * are checked independently and a missing key reads as 0, so one message can trigger several
	 * branches. Messages from obtainMessage have a what of 0, so only the empty GET_NOTICE_DETAIL
	 * message starts a fetch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Bundle b = msg.getData();

				if (b.getInt("showYN") == 1) {
					// Posts a separate order 2 message, so the bar is hidden on a later turn of
					// the message loop.
					MainNoticeDetailActivity.this.hidePb();
					
					if(MainNoticeDetailActivity.this.eventNoticeFromServer.getImageFileUrl() != null && MainNoticeDetailActivity.this.eventNoticeFromServer.getImageFileUrl().length() > 0){
						noticeDetailImageView.setImageBitmap(MainNoticeDetailActivity.this.eventNoticeFromServer.getImageFile());
					}else{
						// With no image path, the view is removed from the layout instead of being
						// left empty.
						noticeDetailImageView.setVisibility(View.GONE);
					}
					
					Log.d(TAG, "Company name :" + MainNoticeDetailActivity.this.eventNoticeFromServer.getCompanyName());
					
					noticeDetailTitle.setText(MainNoticeDetailActivity.this.eventNoticeFromServer.getSubject());
					noticeDetailContent.setText(MainNoticeDetailActivity.this.eventNoticeFromServer.getContent());
					storeNameView.setText(MainNoticeDetailActivity.this.eventNoticeFromServer.getCompanyName());
					regDateView.setText(MainNoticeDetailActivity.this.eventNoticeFromServer.getRegisterDate());
				}

				if (b.getInt("order") == 1) {
					// Looked up again if null, though onCreate normally sets it already.
					if (pb1 == null){
						pb1 = (ProgressBar) findViewById(R.id.notice_detail_progressbar);
					}

					pb1.setVisibility(View.VISIBLE);
				} else if (b.getInt("order") == 2) {
					if (pb1 == null){
						pb1 = (ProgressBar) findViewById(R.id.notice_detail_progressbar);
					}

					pb1.setVisibility(View.INVISIBLE);
				}
				
				if (b.getInt("showErrToast") == 1) {
					Toast.makeText(MainNoticeDetailActivity.this, R.string.error_message,
							Toast.LENGTH_SHORT).show();
				}

				switch (msg.what) {
				case GET_NOTICE_DETAIL:
					runOnUiThread(new RunnableGetNoticeDetail());
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
