/*
 * Runs phone-number certification. The user requests a code for a number and then confirms it with
 * a 4-digit code. Each button sends an empty message whose what code makes the handler start an
 * AsyncTask. The task's doInBackground shows the progress bar through handler messages, calls
 * WaitnumberStoreMRest, and reports the reply by posting Bundles back to the same handler.
 * tempPhoneNum remembers the number a code was requested for, and confirmation is refused unless
 * the field still holds that number. On "SUCCESS_ADMISSION" the number is saved in shared
 * preferences, a toast is shown, and the app returns to IntroActivity.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.common.WaitnumberStoreMRest;
import kr.co.bradevan.waitnumberstorem.domain.WaitingUser;

public class CertificationStoreMStep2 extends Activity {

    String TAG = "CertificationStoreMStep2";
    TextView titleBar;
    EditText userPhoneNumber, userCertiNumber;
    Button requestCertiNumBtn, certiNumConfirmBtn;

    View parentLayout;
    InputMethodManager imm;

    /**
     * These are message what codes for the handler's switch. Bundle-flag messages come from
     * obtainMessage() with what 0, so they match neither case.
     */
    public final int CERTIFICATION_STEP1 = 101;
    public final int CERTIFICATION_STEP2 = 102;

    private Typeface typefaceNanumGothic = null;
    private Typeface typefaceNanumGothicBold = null;

    WaitnumberStoreMRest waitnumberStoreMRest;
    SharedPreferences sharedPrefCustom;
    ProgressBar pb1;

    /**
     * phoneNum is set only when confirm is pressed. tempPhoneNum is set only when a code is
     * requested.
     */
    String phoneNum = "";
    String tempPhoneNum = "";

    /**
     * certified is set after a successful save. callResult holds the last server reply and is
     * written from the background tasks.
     */
    Boolean certified = false;
    String callResult = "", certiResult = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.certification_store_m_step2_activity);

        waitnumberStoreMRest = new WaitnumberStoreMRest();
        titleBar = (TextView)  findViewById(R.id.title_bar);
        requestCertiNumBtn = (Button)  findViewById(R.id.requestCertiNumBtn);

        certiNumConfirmBtn = (Button)  findViewById(R.id.certiNumConfirmBtn);
        userPhoneNumber = (EditText)  findViewById(R.id.userPhoneNumber);
        userCertiNumber = (EditText)  findViewById(R.id.userCertiNumber);
        typefaceNanumGothic = Typeface.createFromAsset(getAssets(), "NanumGothic.otf");
        typefaceNanumGothicBold = Typeface.createFromAsset(getAssets(), "NanumGothicBold.otf");

        titleBar.setTypeface(typefaceNanumGothic);
        userPhoneNumber.setTypeface(typefaceNanumGothic);
        userCertiNumber.setTypeface(typefaceNanumGothic);
        requestCertiNumBtn.setTypeface(typefaceNanumGothicBold);
        certiNumConfirmBtn.setTypeface(typefaceNanumGothicBold);
        parentLayout = findViewById(R.id.certi_step2_parent_layout);
        parentLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                hideKeyboard();
            }

        });

        // IntroActivity opens the same preference file name and reads agreedYN from it on launch.
        sharedPrefCustom = getSharedPreferences(CommonConstant.prefName, MODE_PRIVATE);
        // phoneNum is still "" at this point, so the number field starts empty.
        userPhoneNumber.setText(phoneNum);

        //request certification text number button
        requestCertiNumBtn.setText(R.string.request_certi_num);
        requestCertiNumBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                // Appending "" turns the Editable into a String, and an empty field gives "". This
                // value is the one the confirm check compares against later.
                tempPhoneNum = userPhoneNumber.getText()+"";
                if(tempPhoneNum.length() > 0) {
                    try{
                        // The message is queued on the main thread, and the handler then starts
                        // the step-1 task.
                        handler.sendEmptyMessage(CERTIFICATION_STEP1);

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else {
                    showResultDialog(getString(R.string.no_phone_num));
                }
            }
        });

        //certification process finish button
        certiNumConfirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                phoneNum = userPhoneNumber.getText()+"";
                if(phoneNum.length() < 1) {
                    showResultDialog(getString(R.string.no_phone_num));
                    return;
                }

                // Only the length is checked: exactly 4 characters passes, while 3 or 5 are
                // rejected before any server call.
                if((userCertiNumber.getText()+"").length() != 4) {
                    showResultDialog(getString(R.string.input_certi_4nums));
                    return;
                }

                // If a code was requested for one number and the field was edited afterwards, the
                // two strings differ and confirmation stops here.
                if(!phoneNum.equals(tempPhoneNum)) {
                    showResultDialog(getString(R.string.certi_no_certi_num_with_that_phone_num));
                    return;
                }

                try{
                    handler.sendEmptyMessage(CERTIFICATION_STEP2);

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Called from doInBackground, so commit() writes synchronously off the main thread.
     * agreedQrCode also receives the phone number. When phoneNum is empty no keys are written, but
     * commit still runs and the success message is still shown.
     */
    public void userCertifiedComplete2() {
        SharedPreferences.Editor updateDone = sharedPrefCustom.edit();

        if(phoneNum.length() > 0) {
            updateDone.putString("agreedYN", "Y");
            updateDone.putString("agreedPhoneNum", phoneNum);
            updateDone.putString("agreedQrCode", phoneNum);
        }
        updateDone.commit();

        // showAlert 2 makes the handler show a toast, start IntroActivity and finish this screen.
        // IntroActivity then finds agreedYN "Y" and goes to LoginActivity.
        showResultDialog2(getString(R.string.certi_success));
        certified = true;
    }

    /**
     * Any view's token identifies the window, so using the code field's token hides the keyboard
     * whichever field is focused.
     */
    public void hideKeyboard() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userCertiNumber.getWindowToken(), 0);
    }

    /**
     * Posts the certi_fail_msg text with showErrToast set, so the handler shows it as a short
     * toast instead of an alert.
     */
    public void alertMsg() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                Bundle b = new Bundle();

                String alrtMsg = getString(R.string.certi_fail_msg);

                b.putInt("showErrToast", 1);
                b.putString("msg", alrtMsg);
                message.setData(b);
                handler.sendMessage(message);
            }
        });
        t.start();
    }

    /**
     * Runs on the UI thread.
     */
    Handler handler = new Handler() {
        // Flags are checked one after another, so a single message could trigger several actions.
        // The what switch runs last, and only the empty messages sent by the buttons match a case.
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();

            try{
                if(b.getInt("showErrToast") == 1) {
                    Toast.makeText(CertificationStoreMStep2.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
                }

                if(b.getInt("showAlert") == 1) {
                    new AlertDialog.Builder(returnThis())
                            .setTitle(CommonConstant.alertTitle)
                            .setMessage(b.getString("msg"))
                            .setIcon(R.drawable.ic_dialog_img)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .setNegativeButton("", null)
                            .show();
                }

                if(b.getInt("showAlert") == 2) {
                    Toast.makeText(CertificationStoreMStep2.this, b.getString("msg"), Toast.LENGTH_SHORT).show();

                    // The success path starts IntroActivity, which checks the saved agreedYN value
                    // on launch.
                    Intent intent = new Intent(CertificationStoreMStep2.this, IntroActivity.class);
                    startActivity(intent);

                    finish();
                }

                if(b.getInt("order") == 1) {
                    // The progress bar is looked up on first use and then cached in pb1, and both
                    // branches share the same lookup.
                    if(pb1 == null) {
                        pb1 = (ProgressBar) findViewById(R.id.certi_progressbar2);
                    }
                    // View.INVISIBLE, below, hides the bar but keeps its space in the layout.
                    pb1.setVisibility(View.VISIBLE);
                } else
                if(b.getInt("order") == 2) {
                    if(pb1 == null) {
                        pb1 = (ProgressBar) findViewById(R.id.certi_progressbar2);
                    }
                    pb1.setVisibility(View.INVISIBLE);
                }

                // runOnUiThread runs its Runnable at once when called on the main thread, as here.
                // That keeps AsyncTask.execute on the main thread, where the framework requires
                // it.
                switch(msg.what){
                    case CERTIFICATION_STEP1:
                        runOnUiThread(new RunnableCertificationStep_1());
                        break;

                    case CERTIFICATION_STEP2:
                        runOnUiThread(new RunnableCertificationStep_2());
                        break;
                }


            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Context returnThis() {
        return this;
    }

    /**
     * Like the step-1 version, this posts showAlert 1 so the alert is built on the handler's
     * thread.
     */
    public void showResultDialog(final String msg) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("showAlert", 1);
                b.putString("msg", msg);
                message.setData(b);
                handler.sendMessage(message);
            }
        });
        t.start();
    }

    // shows a toast, then returns to the intro screen
    public void showResultDialog2(final String msg) {
        // The value 2 selects the branch that shows a toast and navigates, not the plain alert.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("showAlert", 2);
                b.putString("msg", msg);
                message.setData(b);
                handler.sendMessage(message);
            }
        });
        t.start();
    }

    /**
     * Requests the progress bar through the handler, so it can be called from doInBackground.
     * Sent from the calling thread, so show and hide reach the handler in the order called.
     */
    public void showPb() {
        // From doInBackground, the order-1 message sets the bar VISIBLE.
        Message message = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("order", 1);
        message.setData(b);
        handler.sendMessage(message);
    }

    public void hidePb() {
        Message message = handler.obtainMessage();
        Bundle b = new Bundle();
        // Order 2 makes the handler set the bar INVISIBLE, so its space is still kept in the
        // layout.
        b.putInt("order", 2);
        message.setData(b);
        handler.sendMessage(message);
    }


    /**
     * The wrapper lets the handler's switch start the task through runOnUiThread. Each press
     * creates a new task, because a single AsyncTask instance can run only once.
     */
    class RunnableCertificationStep_1 implements Runnable {
        public void run(){
            new backgroundThreadCertificationStep_1().execute();
        }
    }

    class RunnableCertificationStep_2 implements Runnable {
        public void run(){
            new backgroundThreadCertificationStep_2().execute();
        }
    }

    // ============ Step1 Background Thread==============
    public class backgroundThreadCertificationStep_1 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG, "backgroundThreadCertificationStep_1");

            // Show and hide are posted from this one thread, so the handler receives them in order
            // and the bar is hidden after the call returns.
            showPb();

            WaitingUser waitUser = new WaitingUser();
            // The number is read from the field when the task runs, not from tempPhoneNum.
            waitUser.setPhoneNumber(userPhoneNumber.getText()+"");
            Log.d(TAG, "userPhoneNumber:"+userPhoneNumber.getText());

            // This call blocks the background thread until the server replies.
            callResult = waitnumberStoreMRest.RestCertificationStep1(waitUser);

            hidePb();

            // Only the exact string "SUCCESS" counts as sent. Any other reply shows the
            // request-failed message.
            if(callResult.equals("SUCCESS")) {
                showResultDialog(getString(R.string.certi_num_req_success));
            }else {
                showResultDialog(getString(R.string.certi_num_req_fail));
            }

            return null;
        }
    }

    // ============ Step2 Background Thread==============
    public class backgroundThreadCertificationStep_2 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG, "backgroundThreadCertificationStep_2");

            showPb();

            WaitingUser waitUser = new WaitingUser();
            waitUser.setPhoneNumber(userPhoneNumber.getText()+"");
            // The code typed by the user is sent together with the number it was requested for.
            waitUser.setCertiNum(userCertiNumber.getText()+"");

            callResult = waitnumberStoreMRest.RestCertificationStep2(waitUser);

            hidePb();

            // Only the exact reply "SUCCESS_ADMISSION" saves the agreement. Every other reply
            // shows the certi_fail alert and leaves the preferences unchanged.
            if(callResult.equals("SUCCESS_ADMISSION")) {
                Log.i(TAG, "SUCCESS_ADMISSION");
                userCertifiedComplete2();

            }else {
                Log.i(TAG, "FAIL_ADMISSION");
                showResultDialog(getString(R.string.certi_fail));
            }

            return null;
        }
    }

}
