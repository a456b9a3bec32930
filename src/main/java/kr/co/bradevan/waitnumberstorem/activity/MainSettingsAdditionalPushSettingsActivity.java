/*
 * Runs a standalone screen for choosing the additional-push option. The stored value is read from
 * shared prefs and used to check a radio button. Every later change of the radio selection
 * immediately sends the value to the server through `backgroundThreadUpdateAdditionalNoti`, which
 * shows a progress dialog and a toast on an "F" reply. The save button is separate: it writes the
 * current selection to prefs, shows a toast and closes the screen, whether or not any server
 * request succeeded. Choosing an option without pressing save therefore updates the server but not
 * the local prefs.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.common.WaitnumberStoreMRest;
import kr.co.bradevan.waitnumberstorem.domain.WaitingPreference;

public class MainSettingsAdditionalPushSettingsActivity extends Activity {
	
	// 디버깅
	String TAG = "MainSettingsAdditionalPushSettingsActivity";
			
	// 공통 클래스
    WaitnumberStoreMRest waitnumberStoreMRest;

	// 화면변수
	TextView titleBar;
	RadioGroup radioGroupAdditionalPushOptions;
	RadioButton option0, option3, option5, option7, option10;
	Button saveBtn;
	
	// 프리퍼런스 변수
	SharedPreferences sharedPrefCustom;
	String agreedPhoneNum = "";	
	String merchantId = "";
	/**
	 * Holds the turn count 0, 3, 5, 7 or 10. It is set from prefs, then from each radio change,
	 * and used by both the request and `saveToPrefs`.
	 */
	int selectedAdditionalPushOption = 0;
	
	/**
	 * Written on the background thread in `doInBackground`, then read in `onPostExecute` on the
	 * main thread.
	 */
	String callResult = "";
			
	// 폰트 변수
	private Typeface typefaceNanumGothic = null;
	private Typeface typefaceNanumGothicBold = null;

	    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //remove title bar
		setContentView(R.layout.main_settings_additional_push_settings_activity);
		
		
        // 화면 연결
        titleBar = (TextView)findViewById(R.id.title_bar);
 
        // 값 불러오기 : prefs에서
        readFromPrefs();
        
        // 추가 PUSH 설정
	    radioGroupAdditionalPushOptions = (RadioGroup) findViewById(R.id.radio_group_additional_push_options);
	    option0 = (RadioButton)findViewById(R.id.radio_btn_no_more);
	    option3 = (RadioButton)findViewById(R.id.radio_btn_before_3);
	    option5 = (RadioButton)findViewById(R.id.radio_btn_before_5);
	    option7 = (RadioButton)findViewById(R.id.radio_btn_before_7);
	    option10 = (RadioButton)findViewById(R.id.radio_btn_before_10);
	    
	    // The stored option is checked before the listener is registered, so opening the screen
	    // sends nothing. An unknown stored value checks no button.
	    switch (selectedAdditionalPushOption){
    	case 0:
    		Log.d(TAG, "radio_btn_no_more");
    		option0.setChecked(true);
    		break;
    	case 3:
    		Log.d(TAG, "radio_btn_before_3");
    		option3.setChecked(true);
    		break;
    	case 5:
    		Log.d(TAG, "radio_btn_before_5");
    		option5.setChecked(true);
    		break;
    	case 7:
    		Log.d(TAG, "radio_btn_before_7");
    		option7.setChecked(true);
    		break;
    	case 10:
    		Log.d(TAG, "radio_btn_before_10");
    		option10.setChecked(true);
    		break;
    	}
	    
	    // Every change starts its own task at once, so quick repeated taps send several requests,
	    // each with its own progress dialog.
	    radioGroupAdditionalPushOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
		    	switch(checkedId){
		    	case R.id.radio_btn_no_more:
		    		Log.d(TAG, "radio_btn_no_more");
		    		selectedAdditionalPushOption = 0;   
		    		new backgroundThreadUpdateAdditionalNoti().execute();	    			
		    		break;
		    	case R.id.radio_btn_before_3:
		    		Log.d(TAG, "radio_btn_before_3");
		    		selectedAdditionalPushOption = 3;	    
		    		new backgroundThreadUpdateAdditionalNoti().execute();	    			
		    		break;
		    	case R.id.radio_btn_before_5:
		    		Log.d(TAG, "radio_btn_before_5");
		    		selectedAdditionalPushOption = 5;
		    		new backgroundThreadUpdateAdditionalNoti().execute();	    			
		    		break;
		    	case R.id.radio_btn_before_7:
		    		Log.d(TAG, "radio_btn_before_7");
		    		selectedAdditionalPushOption = 7;	    			
		    		new backgroundThreadUpdateAdditionalNoti().execute();	    			
		    		break;
		    	case R.id.radio_btn_before_10:	
		    		Log.d(TAG, "radio_btn_before_10");
		    		selectedAdditionalPushOption = 10;	    
		    		new backgroundThreadUpdateAdditionalNoti().execute();	    			
		    		break;		    	
		    	// Reported when the group is cleared. No request is sent and the selection is
		    	// unchanged.
		    	case -1:
		    		
		    		break;
		    	}
		    	
	        }	    	
	    });

		// 저장하기 버튼 셋팅
		saveBtn = (Button) findViewById(R.id.saveBtn);
		// Saves the current selection locally without checking `callResult`.
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view){
				saveToPrefs();
			}
	    });
	    
	    // 서체 지정
	    typefaceNanumGothic = Typeface.createFromAsset(getAssets(), "NanumGothic.otf"); 
	    typefaceNanumGothicBold = Typeface.createFromAsset(getAssets(), "NanumGothicBold.otf");
	    // Only the regular face is applied, to the title and the save button.
	    titleBar.setTypeface(typefaceNanumGothic);
		saveBtn.setTypeface(typefaceNanumGothic);

	}

	public void readFromPrefs(){
		sharedPrefCustom = getSharedPreferences(CommonConstant.prefName, Context.MODE_PRIVATE);
    	agreedPhoneNum = sharedPrefCustom.getString("agreedPhoneNum", "");    	
    	merchantId = sharedPrefCustom.getString("merchantId", "");
    	// The same key as MainSettingsActivity's. Missing keys default to "" and 0.
    	selectedAdditionalPushOption = sharedPrefCustom.getInt("additionalPushOption", 0);
	}
	
	/**
	 * `commit` finishes the write before the toast and `finish`, so the value is stored before the
	 * screen closes.
	 */
	public void saveToPrefs(){
		sharedPrefCustom = getSharedPreferences(CommonConstant.prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = sharedPrefCustom.edit();
        prefEdit.putInt("additionalPushOption", selectedAdditionalPushOption);
        prefEdit.commit();

		Toast toast = Toast.makeText(getApplicationContext(), "변경사항이 저장되었습니다.", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
        
		finish();
	}
	
    /**
     * Running this starts a new update task, just as a radio change does.
     */
    class RunnableUpdateAdditionalNoti implements Runnable {
   		 @Override
   		 public void run(){
   	 		new backgroundThreadUpdateAdditionalNoti().execute(); 
   		 }
   	}   	
	
    // 추가 푸시 옵션 업데이트
   	public class backgroundThreadUpdateAdditionalNoti extends AsyncTask<Void, Void, Void> {
   		private ProgressDialog dialog; // 진행대화상자
       	@Override
   		protected void onPostExecute(Void result){  
   			// The dialog is dismissed first. Only failure is reported here; the success toast
   			// comes from `saveToPrefs`.
   			dialog.dismiss();
   			if (callResult.equals("F")){
   				Toast.makeText(getApplicationContext(), "요청이 실패하였습니다.", Toast.LENGTH_SHORT).show();
   			}
   		}   		
   		@Override
   		protected void onPreExecute(){
   			dialog = ProgressDialog.show(MainSettingsAdditionalPushSettingsActivity.this, "", "Save..", true);
   		}
   		 
   		@Override
   		protected Void doInBackground( Void... params ){
   			Log.d(TAG, "backgroundThreadUpdateAdditionalNoti");
   			
   			// 호출에 필요한 파라매터 설정
			WaitingPreference waitingPreferenceParam = new WaitingPreference();
			waitingPreferenceParam.setMerchantId(merchantId);
			// Sends the option as a decimal string; for example, 10 becomes "10".
			waitingPreferenceParam.setAdditionalNoti(""+selectedAdditionalPushOption);
   			
	   		// REST 호출하여 추가푸시옵션 업데이트 			
	   		waitnumberStoreMRest = new WaitnumberStoreMRest();			        		
	   		// A failure ("F") is shown as a toast in onPostExecute.
	   		callResult = waitnumberStoreMRest.RestUpdateAdditionalNoti(waitingPreferenceParam);
	   		return null;   				
   		}			
   	}
}
