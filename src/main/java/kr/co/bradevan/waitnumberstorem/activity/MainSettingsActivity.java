/*
 * Runs the settings screen for the store app. It lets the user toggle auto login, open the info
 * and web pages, and choose an additional-push option (0, 3, 5, 7 or 10) that is sent to the
 * server. UI changes are funnelled through `handler`: `setOtherEnable`, `showToast`,
 * `showConfirmDialog` and `changeAdditionalPushTxt` each start a short thread that posts a flagged
 * Bundle, and `handleMessage` applies it on the thread that built the activity. Because of this,
 * `backgroundThreadUpdateAdditionalNoti.doInBackground` can trigger toasts, the label refresh and
 * row re-enabling off the main thread. Radio changes only set `additionalPushOption`; the save
 * button sends it, and `saveToPrefs` stores it only when the result is not "F".
 */
package kr.co.bradevan.waitnumberstorem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.common.WaitnumberStoreMRest;
import kr.co.bradevan.waitnumberstorem.domain.WaitingPreference;
import kr.co.bradevan.waitnumberstorem.fragment.FragmentHome;

public class MainSettingsActivity extends Activity {
	
	// 디버깅
	String TAG = "MainSettings";
			
	
	// 공통 클래스
    WaitnumberStoreMRest waitnumberStoreMRest;
    
	// 공용변수
    Boolean pushYn = false;	
	/**
	 * Holds the chosen push option as a turn count (0, 3, 5, 7 or 10). It is read from prefs,
	 * changed by the radio listener, sent by the save task and written back by `saveToPrefs`.
	 */
	int additionalPushOption = 0;
	
	View certiInfoLayout;
	ImageView autoLoginOnOffCheck;
	boolean savedAutoLoginYn;
	View additionalPushSettingLayout;
	TextView additionalPushTxt;
	
    View optionListAdditionalPush;
	RadioGroup radioGroupAdditionalPushOptions;
	RadioButton option0, option3, option5, option7, option10;
	Button savePushOptionBtn;
	/**
	 * True while the option list is shown. `onBackPressed` checks it to close the list instead of
	 * finishing the activity.
	 */
	boolean additionalPushSettingMode = false;
	
	View qnaLayout;
	View termsLayout;
	View whatIsThisLayout;
	
	// 화면변수
	Button topNaviCloseBtn;
	
	// 프리퍼런스
	SharedPreferences sharedPrefCustom;
	static String merchantId, countryCode, languageCode;
	
	/**
	 * Written by `doInBackground` with the REST reply. "F" is treated as failure and any other
	 * value as success.
	 */
	String callResult = "";

	// 핸들러
	Handler handler = new Handler() {
        // Each flag key is tested separately, so one Bundle could trigger several branches. A key
        // that is absent reads as 0 from `getInt` and is skipped.
        public void handleMessage(Message msg) {
            try {
                Bundle b = msg.getData();
                if (b.getInt("showConfirm") == 1){
                	// `returnThis()` supplies the activity as the dialog context, because `this`
                	// here would be the Handler. The positive button only logs.
                	new AlertDialog.Builder(returnThis())
					.setTitle(CommonConstant.alertTitle)
					.setIcon(R.drawable.ic_dialog_img)
					.setMessage(b.getString("msg"))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Log.d(TAG, "alarm off");
						}
					})
					.setNegativeButton(getString(R.string.no), null).show();
                }
                if (b.getInt("showToast") == 1){
						Toast toast = Toast.makeText(getApplicationContext(), b.getString("msg"), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
				}
                // Hides the list and leaves setting mode before relabelling. For example, option 5
                // shows "5턴 전 알림". A value outside the five cases leaves the old text in place.
                if (b.getInt("changeAdditionalPushTxt") == 1){
                	optionListAdditionalPush.setVisibility(View.GONE);
            		additionalPushSettingMode = false;
                	switch (additionalPushOption){
                	case 0:
                		additionalPushTxt.setText("없음");
                		break;
                	case 3:
                		additionalPushTxt.setText("3턴 전 알림");
                		break;
                	case 5:
                		additionalPushTxt.setText("5턴 전 알림");
                		break;
                	case 7:
                		additionalPushTxt.setText("7턴 전 알림");
                		break;
                	case 10:
                		additionalPushTxt.setText("10턴 전 알림");
                		break;
                	}                	
                }
                // The one `enableTF` flag is applied to all six rows, so they are locked or
                // unlocked together while the option list is open.
                if (b.getInt("setOtherEnable") == 1){
            		certiInfoLayout.setEnabled(b.getBoolean("enableTF"));
            		autoLoginOnOffCheck.setEnabled(b.getBoolean("enableTF"));	
            		additionalPushSettingLayout.setEnabled(b.getBoolean("enableTF"));
            		qnaLayout.setEnabled(b.getBoolean("enableTF"));
            		termsLayout.setEnabled(b.getBoolean("enableTF"));
            		whatIsThisLayout.setEnabled(b.getBoolean("enableTF"));
                }
            }
            catch (Exception e) {
                // Any exception in a branch is printed and swallowed, and later branches for that
                // message are skipped.
                e.printStackTrace();
            }
        }
    };

	    
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before `setContentView`, because Android rejects window feature requests after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //remove title bar
        setContentView(R.layout.main_settings_activity);

        // 화면 연결
        certiInfoLayout = findViewById(R.id.certiInfoLayout);
        autoLoginOnOffCheck = (ImageView)findViewById(R.id.autoLoginOnOffCheck);
        additionalPushSettingLayout = findViewById(R.id.additionalPushSettingLayout);
		additionalPushTxt = (TextView)findViewById(R.id.additionalPushTxt);
        optionListAdditionalPush = findViewById(R.id.option_list_additional_push);
        qnaLayout = findViewById(R.id.qnaLayout);
        termsLayout = findViewById(R.id.termsLayout);
        whatIsThisLayout = findViewById(R.id.whatIsThisLayout);
 
        // 값 불러오기 : prefs에서
        readFromPrefs();
        
	    // 닫기
	    topNaviCloseBtn = (Button) findViewById(R.id.top_navi_close_btn);
	    topNaviCloseBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}	    	
	    });
	    
	    // 인증에 동의한 휴대폰 정보
	    certiInfoLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		        Intent certiInfoIntent = new Intent(MainSettingsActivity.this, MainSettingsCertiInfoActivity.class);
	            startActivity(certiInfoIntent);
			}	    	
	    });
	    
	    // 자동로그인 설정
	    autoLoginOnOffCheck.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Flips the flag and swaps the check drawable to match. The stored value follows
				// on the next steps.
				if(savedAutoLoginYn){
								// 끄기
					autoLoginOnOffCheck.setBackgroundResource(R.drawable.uncheck);
					savedAutoLoginYn = false;
				}else{
								// 켜기			
					autoLoginOnOffCheck.setBackgroundResource(R.drawable.check);					
					savedAutoLoginYn = true;
				}
				// `sharedPrefCustom` was assigned by `readFromPrefs` in `onCreate`. `commit`
				// writes synchronously, and the static `FragmentHome.autoLogin` is updated so the
				// home fragment sees the new value.
				sharedPrefCustom.edit().putBoolean("autoLoginChecked", savedAutoLoginYn).commit();
				FragmentHome.autoLogin = savedAutoLoginYn;
			}
	    });
	    
	    // 추가 PUSH 설정 
	    additionalPushSettingLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Shows the option list and locks the other rows through the handler. They are
				// unlocked again by `onBackPressed` or at the end of the save task.
				additionalPushSettingMode = true;
				optionListAdditionalPush.setVisibility(View.VISIBLE);
				setOtherEnable(false);
			}
	    });
	    // 1:1 QnA 
	    qnaLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		        // The web screen receives its page through the "loadingURL" extra. The terms row
		        // below uses the same key.
		        Intent webIntent = new Intent(MainSettingsActivity.this, MyWebViewActivity.class);
				webIntent.putExtra("loadingURL", CommonConstant.qnaURL);
		        startActivity(webIntent);
			}	    	
	    });
	    // 이용약관 
	    termsLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		        Intent webIntent = new Intent(MainSettingsActivity.this, MyWebViewActivity.class);
				webIntent.putExtra("loadingURL", CommonConstant.termsPolicyURL1);
		        startActivity(webIntent);
			}	    	
	    });
	    // 이앱에 대해 
	    whatIsThisLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		        Intent aboutIntent = new Intent(MainSettingsActivity.this, MainSettingsAboutThisAppActivity.class);
		        startActivity(aboutIntent);
			}	    	
	    });
	    
	    // 자동로그인 처음 설정 불러오기
	    savedAutoLoginYn = sharedPrefCustom.getBoolean("autoLoginChecked", false);
		// Only the "on" case sets a drawable here; when the flag is false, no drawable is set at
		// this point.
		if (savedAutoLoginYn){
							// 켜기			
			autoLoginOnOffCheck.setBackgroundResource(R.drawable.check);					
		}
		
	    // 추가 푸시 처음 설정 불러오기
	    additionalPushOption = sharedPrefCustom.getInt("additionalPushOption", 0);
		// The label update runs later, through the handler. It also hides the option list and
		// clears setting mode.
		changeAdditionalPushTxt();
		
		// 추가 푸시 옵션
	    radioGroupAdditionalPushOptions = (RadioGroup) findViewById(R.id.radio_group_additional_push_options);
	    // Only records the selection; nothing is sent until the save button is pressed. The
	    // listener is registered before the switch below, so checking the stored button fires it
	    // with the same value.
	    radioGroupAdditionalPushOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
		    	switch(checkedId){
		    	case R.id.radio_btn_no_more:
		    		additionalPushOption = 0;
		    		break;
		    	case R.id.radio_btn_before_3:
		    		additionalPushOption = 3;
		    		break;
		    	case R.id.radio_btn_before_5:
		    		additionalPushOption = 5;
		    		break;
		    	case R.id.radio_btn_before_7:
		    		additionalPushOption = 7; 
		    		break;
		    	case R.id.radio_btn_before_10:		    				    	
		    		additionalPushOption = 10;	    			
		    		break;		    	
		    	// -1 is reported when the group is cleared. The option keeps its previous value.
		    	case -1:	    			
		    		break;
		    	}
	        }	    	
	    });
	    option0 = (RadioButton)findViewById(R.id.radio_btn_no_more);
	    option3 = (RadioButton)findViewById(R.id.radio_btn_before_3);
	    option5 = (RadioButton)findViewById(R.id.radio_btn_before_5);
	    option7 = (RadioButton)findViewById(R.id.radio_btn_before_7);
	    option10 = (RadioButton)findViewById(R.id.radio_btn_before_10);
	    // Checks the button that matches the stored option. An unknown stored value leaves every
	    // button unchecked.
	    switch (additionalPushOption){
    	case 0:
    		option0.setChecked(true);
    		break;
    	case 3:
    		option3.setChecked(true);
    		break;
    	case 5:
    		option5.setChecked(true);
    		break;
    	case 7:
    		option7.setChecked(true);
    		break;
    	case 10:
    		option10.setChecked(true);
    		break;
    	}
	    savePushOptionBtn = (Button) findViewById(R.id.additional_push_save_btn);
	    savePushOptionBtn.setOnClickListener(new View.OnClickListener() {	        
			@Override
			public void onClick(View v) {
            	// Each tap starts a new task with its own progress dialog, sending whatever
            	// `additionalPushOption` holds at that moment.
            	new backgroundThreadUpdateAdditionalNoti().execute();
			}
	    });
	    
	    
    }
    
	/**
	 * Must run before the listeners use `sharedPrefCustom`. A missing `merchantId` gives "" and a
	 * missing option gives 0.
	 */
	public void readFromPrefs(){
		sharedPrefCustom = getSharedPreferences(CommonConstant.prefName, Context.MODE_PRIVATE);
    	merchantId = sharedPrefCustom.getString("merchantId", "");    	
    	additionalPushOption = sharedPrefCustom.getInt("additionalPushOption", 0);		
	}
	
	/**
	 * Called from `doInBackground`, off the main thread. `commit` writes synchronously, and
	 * `changeAdditionalPushTxt` hands the label change to the handler rather than touching views
	 * here.
	 */
	public void saveToPrefs(){
		sharedPrefCustom = getSharedPreferences(CommonConstant.prefName, Context.MODE_PRIVATE);		
        SharedPreferences.Editor prefEdit = sharedPrefCustom.edit();
        prefEdit.putInt("additionalPushOption", additionalPushOption);    // 추가 푸시 옵션
        prefEdit.commit();
        changeAdditionalPushTxt();
	}	

	/**
	 * Lets anonymous inner classes reach the activity as a `Context`.
	 */
	public Context returnThis(){
		return this;
	}
	
	/**
	 * The thread only posts a message, so the view changes run on the handler's thread; this makes
	 * the method callable from `doInBackground`. Each call uses its own thread, so the order of
	 * messages between separate calls is not fixed.
	 */
	public void setOtherEnable(final boolean enableTF){
		new Thread(new Runnable() {
	           public void run() {	       
	                Message message = handler.obtainMessage();
	                Bundle b = new Bundle();
	                b.putInt("setOtherEnable", 1);
	                b.putBoolean("enableTF", enableTF);
	                message.setData(b);
	                handler.sendMessage(message);	               
	           }
	        }).start();			
	}

	public void showConfirmDialog(final String msg){
		new Thread(new Runnable() {
	           public void run() {	       
	                Message message = handler.obtainMessage();
	                Bundle b = new Bundle();
	                b.putInt("showConfirm", 1);
	                b.putString("msg", msg);
	                message.setData(b);
	                handler.sendMessage(message);	               
	           }
	        }).start();			
	}
	
	public void showToast(final String msg){
		new Thread(new Runnable() {
	           public void run() {	       
	                Message message = handler.obtainMessage();
	                Bundle b = new Bundle();
	                b.putInt("showToast", 1);
	                b.putString("msg", msg);
	                message.setData(b);
	                handler.sendMessage(message);	               
	           }
	        }).start();			
	}
	
	public void changeAdditionalPushTxt(){
		new Thread(new Runnable() {
	           public void run() {	       
	                Message message = handler.obtainMessage();
	                Bundle b = new Bundle();
	                b.putInt("changeAdditionalPushTxt", 1);
	                message.setData(b);
	                handler.sendMessage(message);	               
	           }
	        }).start();			
	}
	
	
	@Override
	public void onBackPressed(){
		// With the list open, Back closes it and unlocks the rows instead of leaving the screen.
		if (additionalPushSettingMode){
			optionListAdditionalPush.setVisibility(View.GONE);
			additionalPushSettingMode = false;
			setOtherEnable(true);
		}else{
			finish();
		}
	}
    
    /**
     * Running this starts a new save task, the same as the save button does.
     */
    class RunnableUpdateAdditionalNoti implements Runnable {
   		 @Override
   		 public void run(){
   	 		new backgroundThreadUpdateAdditionalNoti().execute(); 
   		 }
   	}   	
	
    // 추가 푸시 옵션 업데이트
   	public class backgroundThreadUpdateAdditionalNoti extends AsyncTask<Void, Void, Void> {
   		/**
   		 * Created in `onPreExecute` and dismissed in `onPostExecute`, so it stays up for the whole
   		 * request.
   		 */
   		private ProgressDialog dialog; // 진행대화상자
       	@Override
   		protected void onPostExecute(Void result){  
   			dialog.dismiss();
   		}   		
   		@Override
   		protected void onPreExecute(){
   			dialog = ProgressDialog.show(MainSettingsActivity.this, "", "Save..", true);
   		}
   		 
   		@Override
   		protected Void doInBackground( Void... params ){
   			Log.d(TAG, "backgroundThreadUpdateAdditionalNoti");
   			
   			// 호출에 필요한 파라매터 설정
			WaitingPreference waitingPreferenceParam = new WaitingPreference();
			waitingPreferenceParam.setMerchantId(merchantId);
			// Sends the option as a decimal string; for example, 7 becomes "7".
			waitingPreferenceParam.setAdditionalNoti(""+additionalPushOption);
   			
	   		// REST 호출하여 추가푸시옵션 업데이트 			
	   		waitnumberStoreMRest = new WaitnumberStoreMRest();			        		
	   		callResult = waitnumberStoreMRest.RestUpdateAdditionalNoti(waitingPreferenceParam);
	   		
	   		// On failure, prefs keep the old value while `additionalPushOption` keeps the new
	   		// choice and the list stays open. On success, the option is stored and the label
	   		// refresh closes the list.
	   		if (callResult.equals("F")){
   				showToast("요청이 실패하였습니다.");
	   		}else{
   				showToast("변경사항이 저장되었습니다.");
   				saveToPrefs();
	   		}

	   		// Runs whatever the result, so the rows are unlocked even when the request failed.
	   		setOtherEnable(true);
	   		
			return null;   				
   		}			
   	}
}
