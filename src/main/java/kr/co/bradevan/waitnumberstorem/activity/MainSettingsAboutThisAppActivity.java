/*
 * Shows a static about-this-app screen. Its two text views get the NanumGothic font loaded from
 * assets, and a tap on the parent layout closes the activity.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import kr.co.bradevan.waitnumberstorem.activity.R;

public class MainSettingsAboutThisAppActivity extends Activity{

	String TAG = "MainSettingsAboutThisAppActivity";
	
	View parentLayout;
	TextView settingsAboutText1;
	TextView settingsAboutText2;
	private Typeface typefaceNanumGothic = null;
	private Typeface typefaceNanumGothicBold = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_settings_about_this_app_activity);
        
        settingsAboutText1 = (TextView)findViewById(R.id.settings_about_text1);
        settingsAboutText2 = (TextView)findViewById(R.id.settings_about_text2);
        
        typefaceNanumGothic = Typeface.createFromAsset(getAssets(),"NanumGothic.otf");
		typefaceNanumGothicBold = Typeface.createFromAsset(getAssets(),"NanumGothicBold.otf");

		settingsAboutText1.setTypeface(typefaceNanumGothic);
		settingsAboutText2.setTypeface(typefaceNanumGothic);
		
        parentLayout = findViewById(R.id.about_this_app_parent);
        // finish is the only action here, returning to whichever activity started this screen.
        parentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
	}
	
}
