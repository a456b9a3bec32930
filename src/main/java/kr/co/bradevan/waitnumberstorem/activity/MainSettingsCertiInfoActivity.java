/*
 * Displays the phone number saved under "agreedPhoneNum" in the app's preference file, in a window
 * with no title bar. The title, number, message and close button get NanumGothic fonts loaded from
 * assets, and the button closes the screen.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;

public class MainSettingsCertiInfoActivity extends Activity{
	
	String TAG 					= "MainSettingsCertiInfoActivity";
	
	TextView 					myPhoneNum, titleBar, infoCertifiedMsg;
	Button 						closeBtn;
	SharedPreferences			sharedPrefCustom;
	private Typeface			typefaceNanumGothic = null;
	private Typeface			typefaceNanumGothicBold = null;

	
	String agreedPhoneNum = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_settings_certi_info_activity);
		
		titleBar 	= (TextView) findViewById(R.id.title_bar);
		myPhoneNum 	= (TextView) findViewById(R.id.pref_certi_info_phone_num);
		infoCertifiedMsg = (TextView) findViewById(R.id.pref_login_info_certified_msg);
		
		sharedPrefCustom = this.getSharedPreferences(CommonConstant.prefName, Context.MODE_PRIVATE);
		
		agreedPhoneNum = sharedPrefCustom.getString("agreedPhoneNum", "");
		
		// When nothing is stored, the empty default skips setText and the layout's own text for
		// the field stays.
		if (agreedPhoneNum != null && agreedPhoneNum.length()>0) {
			myPhoneNum.setText(agreedPhoneNum);
		}
		
		closeBtn = (Button)findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish closes only this screen and returns to whatever launched it.
				finish();
			}
		});
		
		// Both fonts are loaded from asset files on every onCreate, with the bold one used only
		// for the phone number.
		typefaceNanumGothic = Typeface.createFromAsset(getAssets(),  "NanumGothic.otf");
		typefaceNanumGothicBold = Typeface.createFromAsset(getAssets(),  "NanumGothicBold.otf");
		
		titleBar.setTypeface(typefaceNanumGothic);
		myPhoneNum.setTypeface(typefaceNanumGothicBold);
		infoCertifiedMsg.setTypeface(typefaceNanumGothic);
		closeBtn.setTypeface(typefaceNanumGothic);
	}
}
