/*
 * Runs the terms-agreement screen. It shows two consent checkboxes and two buttons that open the
 * terms page and the privacy page in MyWebViewActivity. The confirm button moves on to
 * CertificationStoreMStep2 only when both boxes are checked. Otherwise the refusal text goes to
 * showResultDialog, which posts a Bundle from a short-lived thread to the handler, and the handler
 * shows the alert on the main thread.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.bradevan.waitnumberstorem.common.CommonConstant;

public class CertificationStoreMStep1 extends Activity {

    String TAG = "CertificationStoreMStep1";
    TextView titleBar;
    CheckBox checkBoxTerms, checkBoxPrivacyTerms;
    Button seeTermsBtn, seePrivacyTermsBtn;
    Button userConfirmBtn;

    private Typeface typefaceNanumGothic = null;
    private Typeface typefaceNanumGothicBold = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.certification_store_m_step1_activity);

        titleBar = (TextView)  findViewById(R.id.title_bar);
        checkBoxTerms = (CheckBox) findViewById(R.id.checkBoxTerms);
        checkBoxPrivacyTerms = (CheckBox) findViewById(R.id.checkBoxPrivacyTerms);
        seeTermsBtn = (Button)  findViewById(R.id.seeTermsBtn);
        seePrivacyTermsBtn = (Button)  findViewById(R.id.seePrivacyTermsBtn);
        userConfirmBtn = (Button)  findViewById(R.id.userConfirmBtn);

        // Both faces are loaded once per onCreate. The regular face goes on the title and checkbox
        // labels, and the bold face goes on the three buttons.
        typefaceNanumGothic = Typeface.createFromAsset(getAssets(), "NanumGothic.otf");
        typefaceNanumGothicBold = Typeface.createFromAsset(getAssets(), "NanumGothicBold.otf");
        titleBar.setTypeface(typefaceNanumGothic);
        checkBoxTerms.setTypeface(typefaceNanumGothic);
        checkBoxPrivacyTerms.setTypeface(typefaceNanumGothic);
        seeTermsBtn.setTypeface(typefaceNanumGothicBold);
        seePrivacyTermsBtn.setTypeface(typefaceNanumGothicBold);
        userConfirmBtn.setTypeface(typefaceNanumGothicBold);

        //show terms of service page
        seeTermsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent webIntent = new Intent(CertificationStoreMStep1.this, MyWebViewActivity.class);
                // The two link buttons differ only in which CommonConstant URL they put under the
                // "loadingURL" extra.
                webIntent.putExtra("loadingURL", CommonConstant.termsPolicyURL1);
                startActivity(webIntent);
            }
        });

        //show privacy terms page
        seePrivacyTermsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent webIntent = new Intent(CertificationStoreMStep1.this, MyWebViewActivity.class);
                webIntent.putExtra("loadingURL", CommonConstant.termsPolicyURL2);
                startActivity(webIntent);
            }
        });

        //go button listener
        userConfirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(checkTheCheckBox()) {
                    Intent intent = new Intent(CertificationStoreMStep1.this, CertificationStoreMStep2.class);
                    startActivity(intent);
                    // finish() drops this screen from the back stack, so pressing Back on step 2
                    // does not return to the agreement screen.
                    finish();
                }else {
                    showResultDialog(getString(R.string.you_did_not_agree));
                }
            }
        });

    }

    /**
     * Gives the anonymous listeners in this class the activity as a Context, because inside them
     * `this` is the listener object.
     */
    public Context returnThis() {
        return this;
    }

    /**
     * Returns true only when both boxes are checked, and false when either one is unchecked. The
     * boxed result is unboxed by the if in the confirm listener.
     */
    public Boolean checkTheCheckBox() {
        if(checkBoxTerms.isChecked() && checkBoxPrivacyTerms.isChecked() ) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, which is
     * the main thread, so dialogs and toasts are created there. A key missing from the Bundle
     * reads as 0, so the toast check and the alert check are independent.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();

            try{
                if(b.getInt("showErrToast") == 1) {
                    Toast.makeText(CertificationStoreMStep1.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
                }

                if(b.getInt("showAlert") == 1) {
                    new AlertDialog.Builder(returnThis())
                            .setTitle(CommonConstant.alertTitle)
                            .setMessage(b.getString("msg"))
                            .setIcon(R.drawable.ic_dialog_img)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // The listener is empty because the positive button already
                                // dismisses the dialog by default.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .setNegativeButton("", null)
                            .show();
                }

            } catch(Exception e) {
                // Errors here are caught and printed, for example an alert requested after the
                // activity has finished, so they do not crash the app.
                e.printStackTrace();
            }
        }
    };

    /**
     * The thread only posts the message and then ends. The call returns at once, and the alert
     * appears after the current click handler has returned.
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

}
