/*
 * Runs the launch screen. It logs network availability and the device country, then counts whether
 * a process named CommonConstant.packageNames is running. With exactly one match it waits 2
 * seconds on a worker thread and starts LoginActivity if the stored agreedYN is "Y", or
 * CertificationStoreMStep1 if not, finishing itself either way. With no match it finishes at once.
 * The static count is shared by all instances and is reset in onCreate before each check.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import java.util.List;
import java.util.Locale;

import kr.co.bradevan.waitnumberstorem.common.CommonConstant;

public class IntroActivity extends Activity {

    public String TAG = "IntroActivity";
    /**
     * isRunningProcess updates this field. Because that method stops at the first match, count is
     * 0 or 1 after each reset.
     */
    public static int count = 0;
    ActivityManager.RunningAppProcessInfo runningappprocessinfo = new ActivityManager.RunningAppProcessInfo();

    Intent intent;
    Boolean autoLoginChecked = false;
    SharedPreferences sharedPrefCustom;
    String autoLoginId = "";

    Locale systemLocale = null;
    String strCountry = "";

    public void onCreate(Bundle savedInstanceState) {
        Log.w(TAG, "IntroPage onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.intro_activity);

        // Check WiFi or 3G
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo can return null for a network type, and null is treated as neither
        // available nor connected. The results are only logged, and nothing branches on them.
        NetworkInfo ni=cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiAvail = ni != null && ni.isAvailable();
        boolean isWifiConn = ni != null && ni.isConnected();
        ni=cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobileAvail = ni != null && ni.isAvailable();
        boolean isMobileConn = ni != null && ni.isConnected();
        String status = "WiFi Avail = " + isWifiAvail + "// WiFi Conn = " + isWifiConn + "// Mobile "
                + "// Avail = " + isMobileAvail + "// Conn = " + isMobileConn;

        Log.d(TAG, "status:"+status);

        // The country code is only logged here, and onCreate does not act on it.
        systemLocale = getResources().getConfiguration().locale;
        strCountry = systemLocale.getCountry();
        Log.d(TAG, "strCountry:"+strCountry);

        sharedPrefCustom = getSharedPreferences(CommonConstant.prefName, MODE_PRIVATE);
        // The reset makes the count == 1 test depend only on the check that follows.
        count = 0;
        isRunningProcess(this, CommonConstant.packageNames);

        // count is 1 when a process with the configured name is found, and only then does the app
        // go on to the next screen.
        if(count == 1){
            Thread ct = new Thread(new Runnable() {
                public void run() {
                    try{
                        // The sleep runs on the worker thread, so the intro layout stays on screen
                        // for about 2 seconds. startActivity and finish are then called from that
                        // same worker thread.
                        Thread.sleep(2000); // 2 sec

                        // checkUserAgreed reads the flag that certification step 2 saves after a
                        // successful check.
                        if(checkUserAgreed()) {
                            Log.d(TAG, "agreed checked");

                            // returnThis() supplies the activity, because inside the Runnable
                            // `this` refers to the Runnable.
                            Intent i = new Intent(returnThis(), LoginActivity.class);
                            startActivity(i);
                            finish();
                        }else {
                            Log.d(TAG, "go for certi step1");

                            intent = new Intent(IntroActivity.this, CertificationStoreMStep1.class);
                            startActivity(intent);
                            finish();
                        }

                    }
                    catch(InterruptedException ie){
                        // If the sleep is interrupted, the activity finishes without opening any
                        // next screen.
                        ie.printStackTrace();
                        finish();
                    }
                }
            });
            ct.start();

        }else{
            // On this path count can only be 0, so the decrement gives -1 and the clamp brings it
            // back to 0 before finishing.
            count--;

            if(count < 0)
                count = 0;

            finish();
        }
    }

    public Context returnThis() {
        return this;
    }

    /**
     * Posts the banOtherCountry flag from the main thread, and the handler turns it into the
     * alert.
     */
    public void banOtherCountry() {
        if(returnThis() != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Message message = handler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("banOtherCountry", 1);
                    message.setData(b);
                    handler.sendMessage(message);
                }
            });
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();

            try{
                if(b.getInt("banOtherCountry") == 1) {
                    // The alert's positive button finishes the activity, so confirming the notice
                    // closes the screen.
                    new AlertDialog.Builder(returnThis())
                            .setTitle(CommonConstant.alertTitle)
                            .setMessage("Sorry, This App can be excuted only in Korea.")
                            .setIcon(R.drawable.ic_dialog_img)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            })
                            .setNegativeButton("", null)
                            .show();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each process name is compared with packageName by exact string equality. The loop breaks on
     * the first match, so count is raised at most once per call.
     */
    public static boolean isRunningProcess(Context context, String packageName){
        boolean isRunning = false;
        ActivityManager actMng = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = actMng.getRunningAppProcesses();

        for(ActivityManager.RunningAppProcessInfo rap : list){
            if(rap.processName.equals(packageName)){
                isRunning = true;
                count++;
                Log.d("Log", "count:"+count);
                break;
            }
        }
        return isRunning;
    }

    /**
     * A missing key defaults to "N", so before any certification this returns false. Only the
     * exact value "Y" counts as agreed.
     */
    public Boolean checkUserAgreed() {
        Boolean agreed;
        String agreedYN = sharedPrefCustom.getString("agreedYN", "N");

        if(agreedYN.equals("Y")) {
            Log.d(TAG, "already agree");
            agreed = true;
        }else {
            Log.d(TAG, "did not agree");
            agreed = false;
        }

        return agreed;
    }

}
