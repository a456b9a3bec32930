/*
 * Logs a merchant in and opens the home screen. A button tap, or saved auto-login settings, queue
 * a LOGIN message. The handler starts a task that checks the id and password and calls the REST
 * login. On success it queues SELECT_MERCHANT_INFORMATION, whose task fetches the merchant's
 * names, stores them in shared preferences and starts FragmentHome. Both tasks change the UI only
 * by posting Bundle-flagged messages to the same handler. The static CommonConstant.comeBack flag
 * switches to a re-login mode that just closes this screen.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.common.WaitnumberStoreMRest;
import kr.co.bradevan.waitnumberstorem.domain.WaitingNumberStore;
import kr.co.bradevan.waitnumberstorem.fragment.FragmentHome;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	String TAG = "LoginActivity";

	/**
	 * Message "what" codes read by the handler's switch; each one starts the matching AsyncTask.
	 */
	public final int LOGIN = 201, SELECT_MERCHANT_INFORMATION = 202;
	WaitnumberStoreMRest waitnumberStoreMRest;
	/**
	 * Set by the login task, used by the info task, and written to preferences in goMainTabs.
	 */
	String merchantId = "", password = "", merchantName = "", merchantBossName = "";
	InputMethodManager imm;

	// 로그인

	SharedPreferences sharedPrefCustom;
	/**
	 * Takes the static FragmentHome.fragmentHome as it is when this activity is built;
	 * onBackPressed finishes it in re-login mode.
	 */
	FragmentHome fragmentHome = (FragmentHome) FragmentHome.fragmentHome;

	// Progressbar
	ProgressBar pb1;
	Boolean loading = false;

	// Views
	Button loginBtn;
	Button registerBtn;
	TextView idText;
	TextView pwText;
	CheckBox checkAutoLogin;
	View parentLayout;

	// 통신

	String callResult = "";

	/**
	 * Filled from preferences by checkAutoLoginYn before onCreate decides whether to log in on its
	 * own.
	 */
	Boolean autoLoginChecked = false;
	String autoLoginId = "", autoLoginPw = "";

	// handler

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// One message can carry several independent flags, and then msg.what picks a task. A
			// sendEmptyMessage(LOGIN) has an empty Bundle, so each getInt returns 0 and only the
			// switch acts. The helper messages come from obtainMessage() with what 0, so they fall
			// to default.
			try {
				Bundle b = msg.getData();

				if (b.getInt("showToast") == 1) {
					Toast.makeText(LoginActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
				}

				if (b.getInt("showAlert") == 1) {

					// The OK listener does nothing, so the button only closes the alert.
					new AlertDialog.Builder(returnThis()).setTitle(CommonConstant.alertTitle)
							.setMessage(b.getString("msg")).setIcon(R.drawable.ic_dialog_img)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).setNegativeButton("", null).show();

				}

				if (b.getInt("initLogin") == 1) {
					idText.setText("");
					pwText.setText("");
				}
				// 1 enables and 2 disables the button; a missing key (0) leaves it as it is.
				if (b.getInt("loginEnable") == 1) {
					loginBtn.setEnabled(true);
				} else if (b.getInt("loginEnable") == 2) {
					loginBtn.setEnabled(false);
				}
				// 1 shows and 2 hides the progress bar, which is looked up on first use.
				if (b.getInt("order") == 1) {
					if (pb1 == null) {
						pb1 = (ProgressBar) findViewById(R.id.login_page_progressbar1);
					}
					pb1.setVisibility(View.VISIBLE);
				} else if (b.getInt("order") == 2) {
					if (pb1 == null) {
						pb1 = (ProgressBar) findViewById(R.id.login_page_progressbar1);
					}
					pb1.setVisibility(View.INVISIBLE);

				}

				switch (msg.what) {
				case LOGIN:

					runOnUiThread(new RunnableLogin());
					break;

				case SELECT_MERCHANT_INFORMATION:

					runOnUiThread(new RunnableSelectMerchantInformation());
					break;

				default:
					break;
				}
			} catch (Exception e) {
				// Any failure in handling one message is printed and dropped, so later messages
				// are still handled.
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		Log.w(TAG, "LoginActivity onCreate");
		waitnumberStoreMRest = new WaitnumberStoreMRest();
		sharedPrefCustom = getSharedPreferences(CommonConstant.prefName,
				Context.MODE_PRIVATE);

		// Views

		loginBtn = (Button) findViewById(R.id.login_btn);
		registerBtn = (Button) findViewById(R.id.register_btn);
		idText = (TextView) findViewById(R.id.login_id_text);
		pwText = (TextView) findViewById(R.id.login_pw_text);
		checkAutoLogin = (CheckBox) findViewById(R.id.login_auto_login_check);
		parentLayout = findViewById(R.id.login_page_parent_layout);

		// Listeners

		parentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.w(TAG, "parentLayout click");
				hideKeyboard();
			}
		});

		// if login button is clicked

		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.w(TAG, "loginBtn click");
				// loginDisable posts its message from the UI thread before LOGIN is queued, so the
				// button is disabled before the task starts.
				loginDisable();
				merchantId = idText.getText() + "";

				handler.sendEmptyMessage(LOGIN);
			}
		});

		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.w(TAG, "registerBtn click");

				Intent webIntent = new Intent(LoginActivity.this, MyWebViewActivity.class);
				webIntent.putExtra("loadingURL", CommonConstant.merchantRegisterURL);
				startActivity(webIntent);
			}
		});

		// Auto-login fills in the saved credentials and starts the same LOGIN path as a button
		// tap.
		if (this.checkAutoLoginYn()) {
			idText.setText(autoLoginId);
			pwText.setText(autoLoginPw);
			loginDisable();
			handler.sendEmptyMessage(LOGIN);
		}

	}

	// Runnable to convert AsyncTask in class
	class RunnableLogin implements Runnable {

		@Override
		public void run() {

			new backgroundThreadLogin().execute();
		}
	}

	// Runnable to convert AsyncTask in class
	class RunnableSelectMerchantInformation implements Runnable {
		@Override
		public void run() {

			new backgroundThreadSelectMerchantInformation().execute();
		}
	}

	/**
	 * Reads the fields, checks them, calls RestLogin and picks failure, re-login or the next step.
	 */
	public class backgroundThreadLogin extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {

			Log.d(TAG, "backgroundThreadLogin");

			merchantId = idText.getText() + "";
			password = pwText.getText() + "";

			// The id is checked first, so if both fields are empty only the id message is shown.
			if (merchantId.length() < 1) {
				showResultDialog(returnThis().getResources().getString(R.string.input_your_id));
				loading = false; // 로딩 완료시 가능하게
				loginEnable();
			} else if (password.length() < 1) {
				showResultDialog(returnThis().getResources().getString(R.string.input_your_pw));
				loading = false; // 로딩 완료시 가능하게
				loginEnable();
			} else {

				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(idText.getWindowToken(), 0);

				WaitingNumberStore waitingNumberStore = new WaitingNumberStore();

				waitingNumberStore.setMerchantId(merchantId);
				waitingNumberStore.setPassword(password);

				hideKeyboard();
				showPb();

				// A result of "0" counts as failure; any other string counts as success.
				callResult = waitnumberStoreMRest.RestLogin(waitingNumberStore);

				if (callResult.equals("0")) {
					
					hidePb();
					showResultDialog(returnThis().getResources().getString(R.string.login_failed));
					loading = false; // 로딩 완료시 가능하게
					initLogin();
					loginEnable();
				} else if (CommonConstant.comeBack) {
					hidePb();
					Log.d(TAG, "CommonUtils.comeBack T");

					if (CommonConstant.tempMyID.equals(merchantId)) {
						Log.d(TAG, "tempMyID  equals merchantId");
						CommonConstant.comeBack = false;
						finish();
					} else {
						Log.d(TAG, "tempMyID not equals merchantId");
						showResultDialog(returnThis().getResources().getString(R.string.login_failed));
						loading = false; // 로딩 완료시 가능하게
						loginEnable();
					}

				} else {

					// Chains the info task through the handler instead of starting it from this
					// thread.
					handler.sendEmptyMessage(SELECT_MERCHANT_INFORMATION);
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}

	}

	/**
	 * Fetches the merchant's boss and company names for the id that just logged in, then hands off
	 * to goMainTabs.
	 */
	public class backgroundThreadSelectMerchantInformation extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {

			Log.d(TAG, "backgroundThreadSelectMerchantInformation");

			WaitingNumberStore waitingNumberStore = new WaitingNumberStore();

			waitingNumberStore.setMerchantId(merchantId);

			hideKeyboard();

			callResult = waitnumberStoreMRest.RestSelectMerchantInformation(waitingNumberStore);
			hidePb();
			// "F" marks failure; any other response is parsed as JSON.
			if (!callResult.equals("F")) {
				// Selected information!


				try {
					JSONObject jsonObject = new JSONObject(callResult);

					// A missing "name" or "companyName" key becomes "". If the whole response is
					// not valid JSON, neither setter runs.
					try {
						waitingNumberStore.setBossName(jsonObject.getString("name"));
					} catch (Exception e) {
						waitingNumberStore.setBossName("");
					}

					try {
						waitingNumberStore.setCompanyName(jsonObject.getString("companyName"));
					} catch (Exception e) {
						waitingNumberStore.setCompanyName("");
					}

				} catch (JSONException e) {

				}

				merchantName = waitingNumberStore.getCompanyName();
				merchantBossName = waitingNumberStore.getBossName();

				goMainTabs();

			} else {

				showResultDialog(returnThis().getResources().getString(R.string.login_failed));
				loading = false; // 로딩 완료시 가능하게
				initLogin();
				loginEnable();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}

	}

	/**
	 * In re-login mode this only closes the screen. Otherwise it saves the login data and replaces
	 * this screen with FragmentHome.
	 */
	public void goMainTabs() {
		if (CommonConstant.comeBack) {
			CommonConstant.comeBack = false;
			finish();
		} else {
			// Runs first and commits autoLoginChecked, then the edit below rewrites the id and
			// password keys.
			checkTheCheckBox();
			Editor saveMerchantIdToPref = sharedPrefCustom.edit();
			saveMerchantIdToPref.putString("merchantId", merchantId);
			saveMerchantIdToPref.putString("autoLoginId", merchantId);
			// The password is kept only while auto login is on (ticked now or saved earlier).
			saveMerchantIdToPref.putString("autoLoginPw", autoLoginChecked || checkAutoLogin.isChecked() ? password : "");
			saveMerchantIdToPref.putString("merchantName", merchantName);
			saveMerchantIdToPref.putString("merchantBossName", merchantBossName);
			// commit writes synchronously, so the values are stored before FragmentHome starts.
			saveMerchantIdToPref.commit();

			startActivity(new Intent(LoginActivity.this, FragmentHome.class));
			finish();
		}
	}

	/**
	 * Returns the saved auto-login flag and also loads the saved id and password into fields for
	 * onCreate.
	 */
	public Boolean checkAutoLoginYn() {
		autoLoginChecked = sharedPrefCustom.getBoolean("autoLoginChecked", false);
		autoLoginId = sharedPrefCustom.getString("autoLoginId", "");
		autoLoginPw = sharedPrefCustom.getString("autoLoginPw", "");
		return autoLoginChecked;
	}

	public void hideKeyboard() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the id field's window token, which hides the keyboard for this window.
		imm.hideSoftInputFromWindow(idText.getWindowToken(), 0);
	}

	/**
	 * Writes only when the box is ticked. Leaving it unticked never resets an autoLoginChecked
	 * saved earlier.
	 */
	public void checkTheCheckBox() {
		if (checkAutoLogin.isChecked()) {
			Editor saveAutoLoginYn = sharedPrefCustom.edit();
			saveAutoLoginYn.putBoolean("autoLoginChecked", true);
			saveAutoLoginYn.putString("autoLoginId", merchantId);
			saveAutoLoginYn.putString("autoLoginPw", password);
			saveAutoLoginYn.commit();
		}
	}

	/**
	 * Gives inner classes and tasks the activity as a Context.
	 */
	public Context returnThis() {
		return this;
	}

	// Toast

	public void showMsg(final String msg) {

		// Each helper hops to the UI thread and then posts a flagged message, so background tasks
		// can call it.
		runOnUiThread(new Runnable() {
			public void run() {

				Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("showToast", 1);
				b.putString("msg", msg);
				message.setData(b);
				handler.sendMessage(message);
			}
		});
	}

	public void showResultDialog(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {

				Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("showAlert", 1);
				b.putString("msg", msg);
				message.setData(b);
				handler.sendMessage(message);

			}
		});
	}

	/**
	 * Clears both fields through the handler's initLogin flag after a failed login.
	 */
	public void initLogin() {
		runOnUiThread(new Runnable() {
			public void run() {

				Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("initLogin", 1);
				message.setData(b);
				handler.sendMessage(message);
			}
		});
	}

	public void loginEnable() {
		runOnUiThread(new Runnable() {
			public void run() {

				Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("loginEnable", 1);
				message.setData(b);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Sends loginEnable 2, which the handler maps to a disabled button.
	 */
	public void loginDisable() {
		runOnUiThread(new Runnable() {
			public void run() {

				Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("loginEnable", 2);
				message.setData(b);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Sends order 1, which the handler maps to a visible progress bar.
	 */
	public void showPb() {
		runOnUiThread(new Runnable() {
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
			public void run() {

				Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("order", 2);
				message.setData(b);
				handler.sendMessage(message);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// In re-login mode the home screen saved in fragmentHome is finished as well, and
		// super.onBackPressed still runs afterwards.
		if (CommonConstant.comeBack) {
			CommonConstant.comeBack = false;
			fragmentHome.finish();

			finish();
		}
		super.onBackPressed();
	}
}
