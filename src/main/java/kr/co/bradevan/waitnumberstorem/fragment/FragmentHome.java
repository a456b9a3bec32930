/*
 * Runs the store-side main screen: four tab buttons swap a detail fragment into the details
 * container and highlight the chosen tab with its "over" drawable. onCreate reads the saved
 * auto-login flag and merchant id, points every button at one listener that passes the button's
 * tag to showDetailFragment, and opens the register-wait tab first. Static fields hold a one-slot
 * REST call counter and a two-press back-exit flag. onPause and onResume share
 * CommonConstant.comeBack so that leaving the app without auto-login leads back to the login
 * screen, while a background thread re-checks network state every five seconds.
 */
package kr.co.bradevan.waitnumberstorem.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

import kr.co.bradevan.waitnumberstorem.activity.LoginActivity;
import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;

public class FragmentHome extends FragmentActivity {
    Button registerWaitBtn;
    Button waitUserListBtn;
    Button memberStoreReviewListBtn;
    Button settingsBtn;

    static String TAG = "FragmentHome";

    /**
     * Set to the current instance in onCreate; being static, it holds the most recently created
     * instance.
     */
    public static Activity fragmentHome;
    public static Boolean autoLogin;

    SharedPreferences sharedPrefCustom;
    /**
     * Shared by restCallCntUp and restCallCntDown; restCallCntUp only lets it reach 1, so it works
     * as a single busy slot.
     */
    public static int restCallCnt = 0;
    /**
     * 0 before any tab is shown, then 1 register wait, 2 wait user list, 3 review list, 4
     * settings. showDetailFragment compares against it to ignore a repeat tap, and onBackPressed
     * checks for 1.
     */
    int nowMenuPostion = 0;

    /**
     * 1 means back was pressed once in the last three seconds; finishAtTwo sets it and a timer
     * thread clears it.
     */
    static int app_end = 0;

    Boolean isSame = false;
    /**
     * Kept so onBackPressed can look up the register-wait fragment through findFragmentById.
     */
    int registerWaitFragmentId;
    
    static String merchantId;
    static String languageCode;
    static String countryCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_main);

        // Starts the self-repeating network poll before the layout's fields are set up.
        checkNetworkContinue();
        
        fragmentHome = this;
        //Get SharedPreferences
        sharedPrefCustom = getSharedPreferences(CommonConstant.prefName, MODE_PRIVATE);
        autoLogin = sharedPrefCustom.getBoolean("autoLoginChecked", false);
        // Defaults to an empty string; onPause copies it into CommonConstant.tempMyID when the app
        // is left without auto-login.
        merchantId = sharedPrefCustom.getString("merchantId", "");

        //Button
        registerWaitBtn = (Button)findViewById(R.id.register_wait_btn);
        waitUserListBtn = (Button)findViewById(R.id.wait_user_list_btn);
        memberStoreReviewListBtn = (Button)findViewById(R.id.member_store_review_list_btn);
        settingsBtn = (Button)findViewById(R.id.settings_btn);

        // 화면구성
        //Button Click Listener
        registerWaitBtn.setOnClickListener(onBtnClickListener);
        waitUserListBtn.setOnClickListener(onBtnClickListener);
        memberStoreReviewListBtn.setOnClickListener(onBtnClickListener);
        settingsBtn.setOnClickListener(onBtnClickListener);
        
        // nowMenuPostion starts at 0, so this first call never counts as the same tab and the
        // register-wait fragment is committed.
        showDetailFragment("RegisterWait");

    }

    private View.OnClickListener onBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button needs a tag, since toString is called on it; showDetailFragment matches
            // the tag by substring, e.g. "WaitUserList".
            showDetailFragment(v.getTag().toString());
        }
    };

    private void showDetailFragment(String position) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Placeholder that each matching branch replaces. If the tag matches no branch, isSame
        // keeps its value from the previous call.
        Fragment newFragment = new RegisterWaitFragment();

        //RegisterWaitFragment Transaction
        if(position.contains("RegisterWait")) {
            if(nowMenuPostion != 1) {

                nowMenuPostion = 1;

                // Each branch gives the selected button its _over drawable and resets the other
                // three to their plain drawables.
                registerWaitBtn.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.sub1_5_over));
                waitUserListBtn.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.sub1_6));
                memberStoreReviewListBtn.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.sub1_7));
                settingsBtn.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.sub1_8));

                newFragment = new RegisterWaitFragment();
                isSame = false;
            }else{
                isSame = true;
            }
        }else if (position.contains("WaitUserList")) { //WaitUserListFragment Transaction
            if(nowMenuPostion != 2) {
                nowMenuPostion = 2;

                registerWaitBtn.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.sub1_5));
                waitUserListBtn.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.sub1_6_over));
                memberStoreReviewListBtn.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.sub1_7));
                settingsBtn.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.sub1_8));

                newFragment = new WaitUserListFragment();
                isSame = false;
            }else{
                isSame = true;
            }
        }else if (position.contains("ReviewList")) { //ReviewListFragment Transaction
            if(nowMenuPostion != 3) {
                nowMenuPostion = 3;

                registerWaitBtn.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.sub1_5));
                waitUserListBtn.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.sub1_6));
                memberStoreReviewListBtn.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.sub1_7_over));
                settingsBtn.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.sub1_8));

                newFragment = new ReviewListFragment();
                isSame = false;
            }else{
                isSame = true;
            }
        }else if (position.contains("Settings")) { //SettingsFragment Transaction
            if (nowMenuPostion != 4) {
                nowMenuPostion = 4;

                registerWaitBtn.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.sub1_5));
                waitUserListBtn.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.sub1_6));
                memberStoreReviewListBtn.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.sub1_7));
                settingsBtn.setBackgroundDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.sub1_8_over));

                newFragment = new SettingsFragment();
                isSame = false;
            }else{
                isSame = true;
            }
        }

        // details 레이아웃에 있는 것을 이 newFragment의 새로운 치환 조각으로 대체합니다.
        if(!isSame) {
            // A replace only happens when the tab changed, so tapping the current tab keeps the
            // fragment already shown.
            ft.replace(R.id.details, newFragment);
            // 이 과정은 Fragment에 변화를 주는 애니메이션 설정에 관한 것입니다.
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // 변화 사항을 적용하는 명령입니다.
            ft.commit();

            if(nowMenuPostion == 1) {
                Log.d(TAG, "newFragment::" + newFragment.getId());
                // Stores the register-wait fragment's id for the back-key lookup in onBackPressed.
                registerWaitFragmentId = newFragment.getId();
            }
        }
    }

    /**
     * Works like a try-acquire: it increments, returns true only if the count became 1, and
     * otherwise undoes the increment and returns false. Example: 0 becomes 1 and gives true; 1
     * becomes 2, drops back to 1 and gives false.
     */
    public static Boolean restCallCntUp(){
        Boolean cntResult = false;
        restCallCnt++;
        Log.d(TAG, "restCallCnt:" + restCallCnt);
        if(restCallCnt == 1){
            cntResult = true;
        }else{
            restCallCnt--;
        }
        return cntResult;
    }

    /**
     * Releases the slot: it decrements and returns true when the count reaches 0. Called without a
     * successful restCallCntUp first, the count goes from 0 to -1 and it returns false.
     */
    public static Boolean restCallCntDown(){
        Boolean cntResult = false;
        restCallCnt--;
        Log.d(TAG, "restCallCnt:" + restCallCnt);
        if(restCallCnt == 0){
            cntResult = true;
        }
        return cntResult;
    }

    /*
        Check Network State.(Wifi / Mobile Data)
    */
    public void checkNetworkContinue(){

        // Each run sleeps five seconds and then calls checkNetworkContinue again, which starts a
        // fresh thread. Polling therefore continues one thread after another for as long as a
        // Wi-Fi NetworkInfo is returned.
        Thread networkCheckContinue = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // A null Wi-Fi NetworkInfo skips the sleep and the recursive call, which ends
                    // the polling chain.
                    if (ni != null) {
                        boolean isWifiAvail = ni.isAvailable();
                        boolean isWifiConn = ni.isConnected();
                        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        // Mobile info is checked for null separately because it is fetched again
                        // into the same variable.
                        boolean isMobileAvail = ni != null && ni.isAvailable();
                        boolean isMobileConn = ni != null && ni.isConnected();
                        String status = "WiFi Avail = " + isWifiAvail + "// WiFi Conn = "
                                + isWifiConn + "// Mobile // Avail = "
                                + isMobileAvail + "// Conn = " + isMobileConn;

                        Thread.sleep(5000);
                        checkNetworkContinue();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        networkCheckContinue.start();
    }
    
    /*
    Check application foreground state.
    */
    public Boolean isForeGround(){
		// Get the Activity Manager
		ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
		
		// Get a list of running tasks, we are only interested in the last one,
		// the top most so we give a 1 as parameter so we only get the topmost.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		
		// Get the info we need for comparison.
		ComponentName cn = list.get(0).topActivity;
		
		// Check if it matches our package name
		String name = cn.getPackageName();
		
		// getRunningTasks(1) returns only the topmost task. The check is a substring match, so the
		// app counts as foreground when the top activity's package name contains this app's
		// package name.
		Boolean rtn = false;
		
		if(name.indexOf(getPackageName()) > -1) { 
			rtn = true;
		}
    	
    	return rtn;
    }

    //Back key event - Call finishAtTwo()
    @Override
    public void onBackPressed() {
        Log.d(TAG, "FragmentHome finish");
        // On the register-wait tab, the fragment's checkFinishYn decides whether back may start
        // the exit sequence; if it returns false, nothing more happens here. super.onBackPressed
        // is never called, so the default back action does not run.
        if(nowMenuPostion == 1) {
            Log.d(TAG, "register wait fragment");
            RegisterWaitFragment registerWaitFragment = (RegisterWaitFragment)getSupportFragmentManager().findFragmentById(registerWaitFragmentId);
            if(registerWaitFragment.checkFinishYn()){
                Log.d(TAG, "mode : 1");
                finishAtTwo();
            }else{
                Log.d(TAG, "mode != 1. init screen");
            }
        }else{
            Log.d(TAG, "other fragment");
            finishAtTwo();
        }
        return;
    }

    //Back 2 press call finish().
    public void finishAtTwo(){
        // The first press sets app_end, shows the toast and starts a three-second reset thread; a
        // second press inside that window finishes. Example: presses at 0 s and 2 s finish the
        // activity, while presses at 0 s and 4 s only show the toast again.
        if(app_end == 1){
            Log.d(TAG, "kill all");
            finish();
        }else{
            app_end = 1;
            Toast.makeText(this, R.string.noti_back_finish, Toast.LENGTH_SHORT).show();

            Thread doFinish = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                        app_end = 0;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            doFinish.start();
        }
        return;
    }
    
    @Override
    protected void onResume(){
        super.onResume();

        // Back to login screen after leaving the app
        if(CommonConstant.comeBack){
            // comeBack is set by onPause when the app was left without auto-login. It is not
            // cleared here, so LoginActivity opens on every resume while it stays true.
            Intent LoginIntent = new Intent(this, LoginActivity.class);
            startActivity(LoginIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //Check Application Foreground State
        if(!isForeGround()){
            // Only runs when another package's activity is on top, so switching between screens of
            // this app does not trigger the login return.
            if(autoLogin == false){
                CommonConstant.comeBack = true;
                CommonConstant.tempMyID = merchantId;
            }
        }

    }

    public void onDestroy(){
        super.onDestroy();
        // Ends the whole process after destroy, so static state such as restCallCnt, app_end and
        // the network polling thread does not survive to the next launch.
        System.exit(0);
      }
}
