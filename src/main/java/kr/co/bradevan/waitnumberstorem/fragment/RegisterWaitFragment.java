/*
 * Runs a screen for putting people on a waiting list, either by name, by phone number or by a
 * scanned QR code. The screen keeps the current waiting count up to date. Clicks switch between
 * four layouts and record the chosen mode in runMode. Confirming a registration starts a chain
 * passed through the shared handler: a yes/no dialog, then a duplicate check, then a fetch of the
 * waiting list to count its entries, then the registration call. Each network step runs in its own
 * AsyncTask. Any widget change requested from those background tasks is posted back to the handler
 * as a Message, with either a Bundle flag or a request code in what.
 */
package kr.co.bradevan.waitnumberstorem.fragment;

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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.common.WaitnumberStoreMRest;
import kr.co.bradevan.waitnumberstorem.domain.WaitingNumberStore;
import kr.co.bradevan.waitnumberstorem.domain.WaitingUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterWaitFragment extends Fragment {

    String TAG = "RegisterWaitFragment";

    /**
     * REST client built in onCreateView and used by every background task for the duplicate check,
     * list, registration and count calls.
     */
    WaitnumberStoreMRest waitnumberStoreMRest;

    Button mainHome1RegisterByName;
    Button mainHome1RegisterByPhonenumber;
    Button mainHome1RegsterByQR;

    EditText mainHome2UserName;
    Button mainHome2ConfirmBtn;
    Button mainHome2CancelBtn;

    EditText mainHome3UserPhonenumber;
    Button mainHome3ConfirmBtn;
    Button mainHome3CancelBtn;

    Button mainHome4qrScanBtn;
    Button mainHome4ConfirmBtn;
    Button mainHome4CancelBtn;

    TextView nowWaitingPersonNum;

    TextView home1RegisterWaitTitle;

    View homeLayout1;
    View homeLayout2;
    View homeLayout3;
    View homeLayout4;

    TextView total_person_number2;
    EditText personNumber2;

    TextView total_person_number3;
    EditText personNumber3;

    TextView total_person_number4;
    EditText personNumber4;

    /**
     * Loaded from shared preferences in onCreateView, defaulting to an empty string, and sent as
     * the merchant id on every REST request; being static, it is shared by all instances of this
     * fragment.
     */
    static String merchantId = "";
    static String countryCode ;
    static String languageCode ;

    InputMethodManager imm;

    ProgressBar pb1;

    /**
     * Request codes sent as Message.what; handleMessage's switch turns each into a new AsyncTask,
     * so the registration chain runs 301, then 302, then 303, and 305 refreshes the displayed
     * count on its own.
     */
    public final int SELECT_DUPLICATION_USER = 301;
    public final int GET_WAIT_LIST = 302;
    public final int REG_USER = 303;
    public final int GET_WAIT_PERSON_NUMBER = 305;

    SharedPreferences sharedPrefCustom;

    private Typeface typefaceNanumGothic = null;
    private Typeface typefaceNanumGothicBold = null;

    View parentLayout;

    /**
     * True between onPause and onResume; the list, registration and count tasks check it and skip
     * their REST call while it is true.
     */
    Boolean isFinished = false;//프래그먼트 작업이 완료되었는지.

    /**
     * Read by the duplicate check and registration calls to tell the server which kind of input is
     * in inputText, and by backgroundThreadRegUser to choose which party-size field to send.
     */
    int runMode = 1;//1:메인화면, 2:이름으로 등록, 3:전화번호로 등록, 4:QR코드로 등록

    JSONObject jsonObject;

    String resultStr = "";
    String callResult = "";
    String tempstr = "";
    /**
     * Set by backgroundThreadGetWaitList to the number of entries in the fetched list, as a
     * string, and passed to RestRegUser; it stays null until that list has been fetched once.
     */
    String totalCount;//대기번호
    /**
     * Written by the count task on a background thread and read on the UI thread when the
     * showWaitNum flag arrives; it falls back to "0" when the server gives no usable value.
     */
    String waitPersonNumber = "";
    String userID = "";
    /**
     * Value to register, shared by every mode: the name and phone confirm buttons overwrite it
     * from their fields, a QR scan writes it in onActivityResult, and the QR confirm button reads
     * it as it stands; init resets it to empty.
     */
    String inputText = "";

    //대기줄
    public ArrayList<WaitingUser> entries1 = new ArrayList<WaitingUser>();
    List<WaitingUser> entriesFn = new ArrayList<WaitingUser>();
    int max = 0;
    String nextIdWaitingUsers = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        View view = inflater.inflate(R.layout.fragment_register_wait, null);

        waitnumberStoreMRest = new WaitnumberStoreMRest();
        // Private preferences file named by CommonConstant.prefName; it must already hold the
        // merchant id, or every request goes out with an empty one.
        sharedPrefCustom = getActivity().getSharedPreferences(CommonConstant.prefName, Context.MODE_PRIVATE);
        merchantId = sharedPrefCustom.getString("merchantId", "");

        homeLayout1 = view.findViewById(R.id.main_home_select_reg_type_layout1);
        homeLayout2 = view.findViewById(R.id.main_home_select_reg_type_layout2);
        homeLayout3 = view.findViewById(R.id.main_home_select_reg_type_layout3);
        homeLayout4 = view.findViewById(R.id.main_home_select_reg_type_layout4);

        home1RegisterWaitTitle = (TextView) view.findViewById(R.id.home_1_register_wait_title);
        home1RegisterWaitTitle.setText(getActivity().getString(R.string.tab_home));

        nowWaitingPersonNum = (TextView) view.findViewById(R.id.now_waiting_person_num);
        mainHome1RegisterByName = (Button) view.findViewById(R.id.main_home1_register_by_name);
        mainHome1RegisterByPhonenumber = (Button) view.findViewById(R.id.main_home1_register_by_phonenumber);
        mainHome1RegsterByQR = (Button) view.findViewById(R.id.main_home1_regster_by_qr);

        mainHome2UserName = (EditText) view.findViewById(R.id.main_home2_user_name);
        mainHome2ConfirmBtn = (Button) view.findViewById(R.id.main_home2_confirm_btn);
        mainHome2CancelBtn = (Button) view.findViewById(R.id.main_home2_cancel_btn);

        mainHome3UserPhonenumber = (EditText) view.findViewById(R.id.main_home3_user_phonenumber);
        mainHome3ConfirmBtn = (Button) view.findViewById(R.id.main_home3_confirm_btn);
        mainHome3CancelBtn = (Button) view.findViewById(R.id.main_home3_cancel_btn);

        mainHome4qrScanBtn = (Button) view.findViewById(R.id.main_home4_qr_scan_btn);
        mainHome4ConfirmBtn = (Button) view.findViewById(R.id.main_home4_confirm_btn);
        mainHome4CancelBtn = (Button) view.findViewById(R.id.main_home4_cancel_btn);

        total_person_number2 = (TextView) view.findViewById(R.id.total_person_number2);
        total_person_number3 = (TextView) view.findViewById(R.id.total_person_number3);
        total_person_number4 = (TextView) view.findViewById(R.id.total_person_number4);

        personNumber2 = (EditText) view.findViewById(R.id.person_number2);
        personNumber3 = (EditText) view.findViewById(R.id.person_number3);
        personNumber4 = (EditText) view.findViewById(R.id.person_number4);

        // Both fonts are loaded from the app's assets on each view creation and applied below,
        // regular for titles and counts, bold for buttons and party-size labels.
        typefaceNanumGothic = Typeface.createFromAsset(getActivity().getAssets(), "NanumGothic.otf");
        typefaceNanumGothicBold = Typeface.createFromAsset(getActivity().getAssets(), "NanumGothicBold.otf");

        home1RegisterWaitTitle.setTypeface(typefaceNanumGothic);
        nowWaitingPersonNum.setTypeface(typefaceNanumGothic);
        mainHome1RegisterByName.setTypeface(typefaceNanumGothicBold);
        mainHome1RegisterByPhonenumber.setTypeface(typefaceNanumGothicBold);
        mainHome1RegsterByQR.setTypeface(typefaceNanumGothicBold);
        total_person_number2.setTypeface(typefaceNanumGothicBold);
        total_person_number3.setTypeface(typefaceNanumGothicBold);
        total_person_number4.setTypeface(typefaceNanumGothicBold);
        mainHome2ConfirmBtn.setTypeface(typefaceNanumGothicBold);
        mainHome2CancelBtn.setTypeface(typefaceNanumGothicBold);
        mainHome3ConfirmBtn.setTypeface(typefaceNanumGothicBold);
        mainHome3CancelBtn.setTypeface(typefaceNanumGothicBold);
        mainHome4qrScanBtn.setTypeface(typefaceNanumGothicBold);
        mainHome4ConfirmBtn.setTypeface(typefaceNanumGothicBold);
        mainHome4CancelBtn.setTypeface(typefaceNanumGothicBold);

        pb1 = (ProgressBar) view.findViewById(R.id.main_home_select_reg_type_progressbar);

        /**
         * 이름으로 등록.
         */
        mainHome1RegisterByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mainHome1RegisterByName click");

                // Mode 2 swaps the choice layout for the name layout; the cancel buttons,
                // checkFinishYn and the success dialog are the ways back to mode 1.
                runMode = 2;
                home1RegisterWaitTitle.setText(getActivity().getString(R.string.register_by_name));
                homeLayout1.setVisibility(View.GONE);
                homeLayout2.setVisibility(View.VISIBLE);
                mainHome2UserName.setVisibility(View.VISIBLE);
            }
        });

        /**
         * 전화번호로 등록
         */
        mainHome1RegisterByPhonenumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mainHome1RegisterByPhonenumber click");

                // Mode 3 shows the phone layout; its confirm button requires at least ten
                // characters before asking for confirmation.
                runMode = 3;
                home1RegisterWaitTitle.setText(getActivity().getString(R.string.register_by_phone_number));
                homeLayout1.setVisibility(View.GONE);
                homeLayout3.setVisibility(View.VISIBLE);
                mainHome3UserPhonenumber.setVisibility(View.VISIBLE);
            }
        });

        /**
         * QR코드로 등록.
         */
        mainHome1RegsterByQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mainHome1RegsterByQR click");

                // Mode 4 shows the QR layout without a text field; the value comes only from a
                // scan, through onActivityResult.
                runMode = 4;
                home1RegisterWaitTitle.setText(getActivity().getString(R.string.register_by_qr));
                homeLayout1.setVisibility(View.GONE);
                homeLayout4.setVisibility(View.VISIBLE);
            }
        });

        /**
         * QR스캔 버튼
         */
        mainHome4qrScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mainHome4qrScanBtn click");

                // The intent is limited to the ZXing package, so the scan can only be handled by
                // an activity in that package; if starting it throws, the error is only logged and
                // the screen stays as it is.
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.setPackage("com.google.zxing.client.android");
                try {
                    // Request code 1 is the one onActivityResult checks to read SCAN_RESULT.
                    startActivityForResult(intent, 1);//QR스캔 완료후 1로 돌아옴.
                } catch (Exception e) {
                    Log.i(TAG, "error occured");
                }
            }//onClick
        });//mainHome4qrScanBtn

        /**
         * 이름으로 등록, 확인 버튼
         */
        mainHome2ConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mainHome2ConfirmBtn click");

                // Forces a party size of at least one: an empty field or a value such as "0"
                // becomes "1", while "3" is kept and later sent as the companion count.
                if(new StringBuilder().append(personNumber2.getText()).toString().length() < 1 || Integer.parseInt(new StringBuilder().append(personNumber2.getText()).toString()) < 1){
                    personNumber2.setText("1");
                }

                // Read at click time, so the name typed now replaces any earlier scan or phone
                // entry held in inputText.
                inputText = new StringBuilder().append(mainHome2UserName.getText()).toString();

                if(inputText.length() < 1){
                    // An empty name stops here with an info dialog; no request is sent.
                    showResultDialog(getString(R.string.input_your_name));
                    return;
                }else {//대기 등록 진행.

                    Log.d(TAG, "reg by name");
                    //알림창 출력
                    showConfirmDialog(2, inputText + getString(R.string.get_user_reg_confirm));

                }

            }//onClick
        });//mainHome2ConfirmBtn

        /**
         * 이름으로 등록, 취소 버튼
         */
        mainHome2CancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mainHome2CancelBtn click");
                // Returns to mode 1 first, then hides the sub-layouts and clears all inputs; the
                // three cancel buttons share this sequence.
                runMode = 1;
                goHomeMain();
                init();
            }
        });

        /**
         * 전화번호로 등록, 확인 버튼.
         */
        mainHome3ConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mainHome3ConfirmBtn click");

                // Same party-size floor as the name form, applied to this form's own field.
                if(new StringBuilder().append(personNumber3.getText()).toString().length() < 1 || Integer.parseInt(new StringBuilder().append(personNumber3.getText()).toString()) < 1){
                    personNumber3.setText("1");
                }

                inputText = new StringBuilder().append(mainHome3UserPhonenumber.getText()).toString();

                if(inputText.length() < 1){
                    showResultDialog(getString(R.string.input_your_phone_number));
                    return;
                }else if(inputText.length() < 10 ){
                    showResultDialog(getString(R.string.wrong_phone_number));
                    return;
                }else {

                    Log.d(TAG, "reg by phone number");

                    //알림창 출력
                    showConfirmDialog(2, inputText + getString(R.string.get_user_reg_confirm));
                }

            }//onClick
        });//mainHome3ConfirmBtn

        /**
         * 전화번호로 등록, 취소 버튼
         */
        mainHome3CancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mainHome2CancelBtn click");
                runMode = 1;
                goHomeMain();
                init();
            }
        });

        /**
         * QR스캔으로 등록, 확인 버튼.
         */
        mainHome4ConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mainHome4ConfirmBtn click");

                // Same party-size floor as the other forms, applied to the QR form's field.
                if(new StringBuilder().append(personNumber4.getText()).toString().length() < 1 || Integer.parseInt(new StringBuilder().append(personNumber4.getText()).toString()) < 1){
                    personNumber4.setText("1");
                }

                // inputText is not read from any widget here, so it holds whatever the last scan
                // produced; after init or a cancel it is empty, and the user is asked to scan
                // first.
                if(inputText.length() < 1){
                    showResultDialog(getString(R.string.scan_your_qr_code));
                    return;
                }else {//대기 등록 진행.
                    Log.d(TAG, "reg by QR");

                    //알림창 출력
                    showConfirmDialog(2, inputText + getString(R.string.get_user_reg_confirm));
                }

            }//onClick
        });//mainHome4ConfirmBtn

        /**
         * QR스캔으로 등록. 취소 버튼
         */
        mainHome4CancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mainHome4CancelBtn click");
                runMode = 1;
                goHomeMain();
                init();
            }
        });

        // Tapping the background of the layout closes the soft keyboard.
        parentLayout = view.findViewById(R.id.main_home_select_reg_type_parent_layout);
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();//키보드 숨김
            }
        });

        // Fetches the current waiting count as soon as the view is created; the message has no
        // Bundle, so only the switch in handleMessage reacts to it.
        handler.sendEmptyMessage(GET_WAIT_PERSON_NUMBER);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.d(TAG, "onActivityResult");
        // Only the scan started with request code 1 is handled; any other result is ignored.
        if (requestCode == 1) {//QR
            if (resultCode == getActivity().RESULT_OK) {
                // On RESULT_OK the intent carries the scan text under SCAN_RESULT; a cancelled
                // scan only logs and leaves inputText unchanged.
                userID = intent.getStringExtra("SCAN_RESULT");
                Log.d(TAG, "userID::" + userID);

                if(userID.startsWith("http://") || userID.startsWith("https://")){
                    userID = userID.substring(userID.indexOf("://") + 3);
                    Log.d(TAG, "userID::" + userID);
                }

                inputText = userID;

                // An empty scan result leaves the scan button's label as it was, but inputText is
                // still set to the empty string.
                if(inputText.length() > 0){
                    setInputTextToScanButton();
                }
            } else if (resultCode == getActivity().RESULT_CANCELED) {
                Log.d(TAG, "canceled");
            }
        }

    }//onActivityResult

    /**
     * 변수들 초기화
     */
    public void init() {
        // Every UI helper below follows the same pattern: when attached, post to the UI thread a
        // handler Message whose Bundle holds one flag; handleMessage then does the widget work.
        // These messages keep what at 0, so they never match a request code in the switch.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message message = handler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("init", 1);
                    message.setData(b);
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * QR스캔한 텍스트를 버튼으로 출력.
     */
    public void setInputTextToScanButton() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message message = handler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("setInputTextToScanButton", 1);
                    message.setData(b);
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * 대기 등록 화면에서 처음 화면으로 이동.
     */
    public void goHomeMain() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message message = handler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("goHomeMain", 1);
                    message.setData(b);
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * 현재 대기 번호 출력.
     */
    public void showWaitNum() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message message = handler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("showWaitNum", 1);
                    message.setData(b);
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Context for the dialogs built in handleMessage; it is null once the fragment is detached.
     */
    public Context returnThis() {
        return getActivity();
    }

    /**
     * 프래그먼트를 종료 해도 되는 상태인지 확인.
     * @return
     */
    public Boolean checkFinishYn() {
        // Returns true when the main choice screen is already shown; otherwise it resets to mode
        // 1, clears the inputs and returns false, so a caller can keep the fragment open for one
        // more step.
        Boolean returnVal = true;

        if (runMode == 1) {
            returnVal = true;
        } else {
            runMode = 1;
            goHomeMain();
            init();
            returnVal = false;
        }

        return returnVal;
    }

    /**
     * 키보드 숨김
     */
    public void hideKeyboard() {
        // The window token of the name field is used for every form; all fields share one window,
        // so this closes the keyboard whichever field has focus.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mainHome2UserName.getWindowToken(), 0);
    }

    /**
     * Shows a dialog with a single OK button that leaves the current form and inputs untouched; it
     * is used for validation errors and failed requests.
     */
    public void showResultDialog(final String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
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
        }
    }

    /**
     * 메시지창 출력 후 처음 화면으로 이동.
     * @param msg
     */
    public void showResultDialogAndFinish(final String msg) {
        // Flag value 9 selects the dialog whose OK button returns to the home layout, clears the
        // inputs and reloads the waiting count.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message message = handler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("showAlert", 9);
                    b.putString("msg", msg);
                    message.setData(b);
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Only showConfirmCode 2 is handled in handleMessage; any other code builds no dialog.
     */
    public void showConfirmDialog(final int showConfirmCode, final String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message message = handler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("showConfirm", showConfirmCode);
                    b.putString("msg", msg);
                    message.setData(b);
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Order 1 shows the progress bar and order 2 hides it; the tasks call hidePb on several paths,
     * and hiding twice only sets INVISIBLE again.
     */
    public void showPb() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message message = handler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("order", 1);
                    message.setData(b);
                    handler.sendMessage(message);
                }
            });
        }
    }

    public void hidePb() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message message = handler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("order", 2);
                    message.setData(b);
                    handler.sendMessage(message);
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Resets isFinished so background tasks make their REST calls again, and sets the shared
        // FragmentHome.app_end to 0.
        super.onResume();
        isFinished = false;
        FragmentHome.app_end = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before any later task checks it, so a task created after the pause skips its REST
        // call and only hides the progress bar.
        isFinished = true;
    }

    /**
     * Single entry point for UI work and for starting tasks. Each Bundle flag is checked in turn,
     * so one message could trigger several blocks. A missing key reads as 0 and matches nothing.
     * The request-code switch is checked last, and any exception in the whole method is caught and
     * printed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle b;

            try {
                b = msg.getData();

                // Copies the count set by backgroundThreadGetWaitPersonNumber into the display.
                if (b.getInt("showWaitNum")==1) {
                    nowWaitingPersonNum.setText(waitPersonNumber);
                }

                // Hides all three forms and both text fields and brings back the choice layout and
                // title; runMode is not changed here, so callers set it themselves.
                if (b.getInt("goHomeMain") == 1) {
                    hideKeyboard();//키보드 내려줌.
                    home1RegisterWaitTitle.setText(getActivity().getString(R.string.tab_home));
                    homeLayout1.setVisibility(View.VISIBLE);
                    homeLayout2.setVisibility(View.GONE);
                    homeLayout3.setVisibility(View.GONE);
                    homeLayout4.setVisibility(View.GONE);
                    mainHome2UserName.setVisibility(View.GONE);
                    mainHome3UserPhonenumber.setVisibility(View.GONE);
                }

                // Resets inputs to their starting state: empty name and phone, empty inputText and
                // userID, the default scan button label and a party size of 1 in all three forms.
                if (b.getInt("init") == 1) {
                    mainHome2UserName.setText("");
                    mainHome3UserPhonenumber.setText("");
                    userID = "";
                    inputText = "";

                    mainHome4qrScanBtn.setText(getString(R.string.qr_code_scan));
                    personNumber2.setText("1");
                    personNumber3.setText("1");
                    personNumber4.setText("1");
                }

                if (b.getInt("setInputTextToScanButton") == 1) {
                    mainHome4qrScanBtn.setText(inputText);
                }

                // Flag 1 is a plain notice. The empty negative button text leaves the dialog with
                // one usable button.
                if (b.getInt("showAlert") == 1) {//알림창. 프래그먼트 계속 사용
                    new AlertDialog.Builder(returnThis())
                            .setTitle(CommonConstant.alertTitle)
                            .setMessage(b.getString("msg"))
                            .setIcon(R.drawable.ic_dialog_img)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ;
                                }
                            })
                            .setNegativeButton("", null).show();
                } else if (b.getInt("showAlert") == 9) {//알림창. 확인 후 처음 화면으로 이동
                    // Success path of registration. Its OK button runs goHomeMain, then init, then
                    // reloads the count; runMode stays at 2, 3 or 4 until another action sets it
                    // to 1.
                    new AlertDialog.Builder(returnThis())
                            .setTitle(CommonConstant.alertTitle)
                            .setMessage(b.getString("msg"))
                            .setIcon(R.drawable.ic_dialog_img)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    goHomeMain();
                                    init();
                                    handler.sendEmptyMessage(GET_WAIT_PERSON_NUMBER);
                                }
                            })
                            .setNegativeButton("", null).show();
                }

                // Cancelable confirmation. Choosing no or dismissing it ends the chain here with
                // nothing sent.
                if (b.getInt("showConfirm") == 2) {


                    new AlertDialog.Builder(returnThis())
                            .setTitle(CommonConstant.alertTitle)
                            .setMessage(b.getString("msg"))
                            .setIcon(R.drawable.ic_dialog_img)

                            .setCancelable(true)

                            .setPositiveButton( getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Yes starts the chain: duplicate check, then list
                                            // fetch, then registration, each step started by the
                                            // one before it.
                                            handler.sendEmptyMessage(SELECT_DUPLICATION_USER);//확인
                                        }
                                    })
                            .setNegativeButton(getString(R.string.no), null).show();
                }

                if (b.getInt("order") == 1) {
                    pb1.setVisibility(View.VISIBLE);
                } else if (b.getInt("order") == 2) {
                    pb1.setVisibility(View.INVISIBLE);
                }

                // Reached for messages sent with sendEmptyMessage. Each case posts a Runnable to
                // the UI thread because an AsyncTask is created and started there.
                switch (msg.what) {

                    case SELECT_DUPLICATION_USER: {//중복체크
                        if(getActivity() != null){
                            getActivity().runOnUiThread(new RunnableSelectDuplicationUser());
                        }
                        break;
                    }
                    case GET_WAIT_LIST: {
                        if(getActivity() != null){
                            getActivity().runOnUiThread(new RunnableGetWaitList());
                        }
                        break;
                    }
                    case REG_USER: {//대기등록하기
                        if(getActivity() != null){
                            getActivity().runOnUiThread(new RunnableRegUser());
                        }
                        break;
                    }
                    case GET_WAIT_PERSON_NUMBER: {//현재 대기번호 가져오기.
                        if(getActivity() != null){
                            getActivity().runOnUiThread(new RunnableGetWaitPersonNumber());
                        }
                        break;
                    }
                }//end switch
            } catch (Exception e) {
                e.printStackTrace();
            }

        }//end handleMessage
    };//end Handler(handler)

    /**
     * 중복 항목 체크.
     */
    class RunnableSelectDuplicationUser implements Runnable {
        /**
         * Creates a new task on each run, since an AsyncTask instance can be executed only once.
         */
        public void run() {
            new backgroundThreadSelectDuplicationUser().execute();
        }
    }

    public class backgroundThreadSelectDuplicationUser extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(Void... arg0) {

            Log.d(TAG, "backgroundThreadSelectDuplicationUser");

            WaitingNumberStore w = new WaitingNumberStore();
            WaitingUser wu = new WaitingUser();
            w.setMerchantId(merchantId);
            // The duplicate check sends only the merchant id, the current inputText and runMode.
            wu.setInputText(inputText);

            showPb();

            // The reply is a string code: "0" means the value is free, "1" means already
            // registered, and any other value is treated as an error.
            callResult = waitnumberStoreMRest.RestSelectDuplicationUser(runMode, w, wu);

            hidePb();

            if(callResult.equals("0")){
                Log.d(TAG, "it can be registered");

                // Moves on to counting the waiting list; this task does not call restCallCntUp or
                // restCallCntDown and does not check isFinished.
                handler.sendEmptyMessage(GET_WAIT_LIST);
            }else if(callResult.equals("1")){
                Log.d(TAG, "already registered");

                hidePb();
                showResultDialog(getString(R.string.already_registered));
            }else {
                Log.d(TAG, "failed");

                hidePb();
                showResultDialog(getString(R.string.error_message));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {}
    }

    /**
     * 대기자 목록 가져오기.
     */
    class RunnableGetWaitList implements Runnable {
        public void run() {
            new backgroundThreadGetWaitList().execute();
        }
    }

    public class backgroundThreadGetWaitList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(Void... arg0) {

            Log.d(TAG, "backgroundThreadGetWaitList");

            // Fetches the store's whole waiting list to count its entries before registering.
            WaitingNumberStore w = new WaitingNumberStore();

            w.setMerchantId(merchantId);

            // When restCallCntUp returns false, the task does nothing: no progress bar, no dialog
            // and no REG_USER, so the chain stops silently.
            if(FragmentHome.restCallCntUp()){

                showPb();

                // When paused, the request is skipped and the chain stops, but the progress bar is
                // still hidden and the counter still released below.
                if(!isFinished){
                    callResult = waitnumberStoreMRest.RestGetWaitList(w);

                    // "F" is the failure marker from RestGetWaitList. On "F" or unparsable JSON,
                    // REG_USER is not sent and the error dialog tells the user.
                    if(!callResult.equals("F")){
                        try {
                            JSONArray jsonArray;

                            // Any JSON array is accepted; only its length is used. A reply of
                            // "[{},{},{}]" gives max 3 and totalCount "3".
                            jsonArray = new JSONArray(callResult);
                            max = jsonArray.length();
                            totalCount = Integer.toString(max);

                            Log.d(TAG, "totalCount::" + totalCount);

                            // Sent only after totalCount has been set, so backgroundThreadRegUser
                            // always sends the count from this fetch.
                            handler.sendEmptyMessage(REG_USER);
                        } catch (JSONException e) {
                            hidePb();
                            e.printStackTrace();
                            showResultDialog(getString(R.string.error_message));
                        }
                    }else {
                        showResultDialog(getString(R.string.error_message));
                    }

                }

                // Runs on every path inside the counter check, so restCallCntDown stays paired
                // with the successful restCallCntUp above.
                hidePb();
                FragmentHome.restCallCntDown();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {}
    }

    /**
     * 대기등록
     */
    class RunnableRegUser implements Runnable {
        public void run() {
            new backgroundThreadRegUser().execute();
        }
    }

    public class backgroundThreadRegUser extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(Void... arg0) {

            Log.d(TAG, "backgroundThreadRegUser");

            // Builds the request from shared fields read on the background thread: merchantId,
            // inputText, runMode and the party size of the active form.
            WaitingUser wu = new WaitingUser();
            WaitingNumberStore w = new WaitingNumberStore();
            w.setMerchantId(merchantId);

            wu.setInputText(inputText);

            // runMode picks which party-size field to send: mode 3 sends personNumber3's text.
            // Modes outside 2 to 4 leave companion unset.
            if(runMode == 2){//이름
                wu.setCompanion(new StringBuilder().append(personNumber2.getText()).toString());
            }else if(runMode == 3){//전화번호
                wu.setCompanion(new StringBuilder().append(personNumber3.getText()).toString());
            }else if(runMode == 4){//QR코드
                wu.setCompanion(new StringBuilder().append(personNumber4.getText()).toString());
            }

            if(FragmentHome.restCallCntUp()){

                showPb();

                if(!isFinished){
                    // Sends the mode, the list count from backgroundThreadGetWaitList, the
                    // merchant and the user with their party size.
                    callResult = waitnumberStoreMRest.RestRegUser(runMode,
                                                                  totalCount,
                                                                  w,
                                                                  wu);

                    // Only "fail" or "FAIL" counts as failure; any other reply, including an empty
                    // string, is treated as success.
                    if(callResult.equals("fail") || callResult.equals("FAIL")){
                        Log.d(TAG, "FAIL");

                        hidePb();
                        showResultDialog(getString(R.string.wait_register_fail));
                    }else {
                        Log.d(TAG, "SUCCESS");

                        // Success dialog with flag 9; its OK button resets the screen and reloads
                        // the waiting count.
                        showResultDialogAndFinish(getString(R.string.wait_register_success));
                    }
                }

                // Hides the progress bar and releases the counter after the success or failure
                // dialog has been queued, and also when the request was skipped.
                hidePb();
                FragmentHome.restCallCntDown();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {}
    }

    /**
     * 대기번호 갖고오기.
     */
    class RunnableGetWaitPersonNumber implements Runnable {
        public void run() {
            new backgroundThreadGetWaitPersonNumber().execute();
        }
    }

    public class backgroundThreadGetWaitPersonNumber extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(Void... arg0) {

            Log.d(TAG, "backgroundThreadGetWaitPersonNumber");

            WaitingNumberStore w = new WaitingNumberStore();

            w.setMerchantId(merchantId);

            // Same call counter as the list and registration tasks; when it refuses, the displayed
            // count is not refreshed.
            if(FragmentHome.restCallCntUp()){

                // The progress bar is shown only when the request really goes out, unlike the list
                // and registration tasks, which show it before checking isFinished.
                if(!isFinished) {
                    showPb();

                    // "F" marks a failed call and leaves the displayed count unchanged, with no
                    // dialog.
                    callResult = waitnumberStoreMRest.RestGetWaitPersonNumber(w);

                    if (!callResult.equals("F")) {

                        try {

                            // A reply that is not a JSON object is only logged; showWaitNum is not
                            // called and the old count stays.
                            jsonObject = new JSONObject(callResult);
                            try {
                                // A totalCount of JSON null, an empty value or a missing key all
                                // end up as "0", so {"totalCount":null} shows 0 and
                                // {"totalCount":7} shows 7.
                                waitPersonNumber = jsonObject.getString("totalCount");

                                if (waitPersonNumber == null || waitPersonNumber.equals("null") || waitPersonNumber.length() < 1) {
                                    waitPersonNumber = "0";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                waitPersonNumber = "0";
                            }

                            // Called only after a valid JSON object, so the display is updated
                            // even when the value fell back to "0".
                            showWaitNum();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    hidePb();
                }
                // Released only when restCallCntUp succeeded, keeping the counter balanced; when
                // paused, this is the only step that runs.
                FragmentHome.restCallCntDown();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {}
    }



}//end RegisterWaitFragment
