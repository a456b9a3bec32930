/*
 * Shows an auto-login checkbox screen and keeps its state in the app's own preference file
 * (CommonConstant.prefName). onCreate restores the checkbox from "autoLoginChecked" and flips a
 * sign flag so the listener it just registered gets called. Changes reach the custom file by two
 * routes: the change listener writes "autoLogin" and the static FragmentHome.autoLogin, and a
 * click starts an AsyncTask that writes "autoLoginChecked" and "autoLoginId". showConfirmDialog
 * hands a message from a worker thread to the Handler, which builds the dialog.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.fragment.FragmentHome;

public class MainSettingsAutoLoginActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener 
{
	/**
	 * Static, so the values are shared by every instance; onCreate assigns only merchantId, from
	 * the custom file, with an empty string when the key is absent.
	 */
	static String merchantId, countryCode, languageCode;

	SharedPreferences sharedPrefCustom;
	String TAG = "MainSettings";
	/**
	 * Seed used when the custom file has no "sharePrefsFlag" yet.
	 */
	int sharePrefsFlag = 1;
	/**
	 * Holds the checkbox state that the AsyncTask read most recently.
	 */
	Boolean yn = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.settings_auto_login);
		
		sharedPrefCustom = this.getSharedPreferences(CommonConstant.prefName, Context.MODE_PRIVATE);
		sharedPrefCustom.registerOnSharedPreferenceChangeListener(this);
		
		merchantId = sharedPrefCustom.getString("merchantId","");

		// Only a stored true changes the checkbox here; a false or missing value leaves the state
		// that the XML and the preference framework gave it.
		Boolean savedAutoLoginYn = sharedPrefCustom.getBoolean("autoLoginChecked",false);
		if(savedAutoLoginYn){
			CheckBoxPreference cb = (CheckBoxPreference)findPreference("preference_auto_login_chk");
			cb.setChecked(true);
		}
		
		SharedPreferences.Editor init2 = sharedPrefCustom.edit();
		// The sign flips on every onCreate (absent → 1 → stored -1; next time -1 → 1). Because the
		// value always changes, the commit fires onSharedPreferenceChanged for "sharePrefsFlag" on
		// the listener registered above.
		int flag = sharedPrefCustom.getInt("sharePrefsFlag", sharePrefsFlag);
		flag *= -1;
		init2.putInt("sharePrefsFlag", flag);
		init2.commit();
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Only the auto-login checkbox starts the save task, and clicks on other preferences go
		// straight to the superclass.
		if (preference.equals((CheckBoxPreference)findPreference("preference_auto_login_chk"))) {
			new backgroundThreadSaveAutoLogin().execute();
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		// The flag write from onCreate arrives here and points sharedPrefCustom at the instance
		// that sent the event.
		if (key.equals("sharePrefsFlag")) 
		{
			sharedPrefCustom = sharedPreferences;
		}

		// This key comes from the preference screen's own SharedPreferences, which onResume
		// registers, and is mirrored under "autoLogin" in the custom file.
		if (key.equals("preference_auto_login_chk"))
		{
			Boolean autoLoginYn  = ((CheckBoxPreference)findPreference("preference_auto_login_chk")).isChecked();
			
			SharedPreferences.Editor autoLogin = sharedPrefCustom.edit();
			autoLogin.putBoolean("autoLogin", autoLoginYn);
			autoLogin.putString("merchantId", merchantId);
			autoLogin.putString("countryCode", countryCode);
			autoLogin.putString("languageCode", languageCode);
			autoLogin.commit();
			
			FragmentHome.autoLogin = autoLoginYn;
			
			Log.d(TAG, "auto login setting changed.."+autoLoginYn);
		}
		
	}
	
    
	/**
	 * Lets the anonymous Handler below pass the activity as the dialog's Context.
	 */
	public Context returnThis(){		
		return this;
	}
	
	public void showConfirmDialog(final String msg){
	    Thread background = new Thread(new Runnable() {
	        public void run() {
	            // The worker thread only posts a Bundle, and handleMessage builds the AlertDialog
	            // on the Handler's thread.
	            Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("showConfirm", 1);
				b.putString("msg", msg);
				
				message.setData(b);
				handler.sendMessage(message);
	        }
	    });
	    background.start();
	}
	
	/**
	 * Only messages with showConfirm == 1 show a dialog, and all others are ignored. Any exception
	 * while building the dialog is printed and swallowed.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				Bundle b = msg.getData();
				int showConfirm = b.getInt("showConfirm");
				if(showConfirm==1){
					new AlertDialog.Builder(returnThis())
	                .setTitle(CommonConstant.alertTitle)
	                .setIcon(R.drawable.ic_dialog_img)
	                .setMessage(b.getString("msg"))
	                .setCancelable(true)
	                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int id) {
	                    	// The positive button only logs, and the negative button just
	                    	// dismisses.
	                    	Log.d(TAG, "alarm off");
	                    }
	                })
	                .setNegativeButton(getString(R.string.no), null)
	                .show();					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Listen for preference changes while the screen is visible
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stop listening for preference changes while paused
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The custom file's listener, registered in onCreate
		sharedPrefCustom.unregisterOnSharedPreferenceChangeListener(this);
	}

	public class backgroundThreadSaveAutoLogin extends AsyncTask<Void, Void, Void>
	{
		/**
		 * The dialog is created in onPreExecute and dismissed in onPostExecute, so it stays up for
		 * as long as doInBackground runs.
		 */
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(MainSettingsAutoLoginActivity.this,"", "Save..", true);
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "backgroundThreadSaveAutoLogin");
			yn = ((CheckBoxPreference)findPreference("preference_auto_login_chk")).isChecked();
			// Both branches store the current checkbox state under "autoLoginChecked" and
			// merchantId under "autoLoginId", and differ only in the log line.
			if(!yn){
				Log.d(TAG, "auto login off");
				SharedPreferences.Editor shared = sharedPrefCustom.edit();
				yn = ((CheckBoxPreference)findPreference("preference_auto_login_chk")).isChecked();
				shared.putBoolean("autoLoginChecked", yn);
				shared.putString("autoLoginId", merchantId);
				shared.commit();
			}else{
				Log.d(TAG, "auto login on");
				SharedPreferences.Editor shared = sharedPrefCustom.edit();
				yn = ((CheckBoxPreference)findPreference("preference_auto_login_chk")).isChecked();
				shared.putBoolean("autoLoginChecked", yn);
				shared.putString("autoLoginId", merchantId);
				shared.commit();
			}
			return null;
		}
	}
	
}
