/*
 * Shows a payment form prefilled with the stored merchant ID and name, where the user picks one of
 * two products and one of two payment methods. Confirm passes the choices as String extras to
 * MyWebViewActivity. The product radio group keeps the formatted amount on screen and the raw
 * amount in payment_payment_amount_hidden in step, and only the raw amount is sent. The static
 * paymentForm field exposes the running instance so MyWebViewActivity can finish this screen after
 * payment. showResultDialog lets any thread request an alert through the shared handler.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.common.CommonUtils;

public class PaymentForm extends Activity {	
	SharedPreferences sharedPrefCustom;
	TextView titleBar;
	
	String merchantId, merchantName;
	
	EditText payment_bradevan_name;
	EditText payment_store_id;
	EditText payment_store_name; 
	EditText payment_service_name; 
	EditText payment_payment_amount;
	RadioGroup payment_product_name;
	RadioGroup payment_payment_method;
	RadioButton payment_product_radio1;
	RadioButton payment_product_radio2; 
	RadioButton payment_payment_method_radio1;
	RadioButton payment_payment_method_radio2;
	
	
	Button confirm_btn;
	Button cancel_btn;
	
	String TAG = "PaymentForm";
	
	private Typeface typefaceNanumGothic = null;	
	private Typeface typefaceNanumGothicBold = null;
	
	/**
	 * Set to the latest instance in onCreate and never cleared here;
	 * MyWebViewActivity.finishActivityForPayment finishes whatever it points to.
	 */
	public static Activity paymentForm;	
	
	/**
	 * Unformatted amount sent as the "amt" extra; the EditText shows only the
	 * CommonUtils.numFormatForShow form of it.
	 */
	String payment_payment_amount_hidden = CommonConstant.paymentAmtForOptionA;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_form);
		
		paymentForm = this;
		
		// Missing keys fall back to empty strings, so the store ID and name fields then start
		// blank.
		sharedPrefCustom = getSharedPreferences(CommonConstant.prefName, Context.MODE_PRIVATE);		
		merchantId = sharedPrefCustom.getString("merchantId", "");
		merchantName = sharedPrefCustom.getString("merchantName", "");
		
		titleBar = (TextView) findViewById(R.id.title_bar);
		payment_bradevan_name = (EditText) findViewById(R.id.payment_bradevan_name);
		payment_store_id = (EditText) findViewById(R.id.payment_store_id);
		payment_store_id.setText(merchantId);
		payment_store_name = (EditText) findViewById(R.id.payment_store_name);
		payment_store_name.setText(merchantName);
		payment_service_name = (EditText) findViewById(R.id.payment_service_name); 
		payment_payment_amount = (EditText) findViewById(R.id.payment_payment_amount);
		// Starts with option A's amount, set both as displayed text and raw value, before any
		// product change has been seen.
		payment_payment_amount.setText(CommonUtils.numFormatForShow(CommonConstant.paymentAmtForOptionA));
		payment_payment_amount_hidden = CommonConstant.paymentAmtForOptionA;
		payment_product_name = (RadioGroup) findViewById(R.id.payment_product_name);
		payment_payment_method = (RadioGroup) findViewById(R.id.payment_payment_method);
		payment_product_radio1 = (RadioButton) findViewById(R.id.payment_product_radio1);
		payment_product_radio2 = (RadioButton) findViewById(R.id.payment_product_radio2); 
		payment_payment_method_radio1 = (RadioButton) findViewById(R.id.payment_payment_method_radio1);
		payment_payment_method_radio2 = (RadioButton) findViewById(R.id.payment_payment_method_radio2);
		
		
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		
		typefaceNanumGothic = Typeface.createFromAsset(getAssets(), "NanumGothic.otf");
		typefaceNanumGothicBold = Typeface.createFromAsset(getAssets(), "NanumGothicBold.otf");
		
		titleBar.setTypeface(typefaceNanumGothic);
		
		// Reads the buttons' checked state rather than checkedId; when neither button is checked,
		// the amount keeps its last value.
		payment_product_name.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {           
            public void onCheckedChanged(RadioGroup group, int checkedId){
                if (payment_product_radio1.isChecked()) {
                    payment_payment_amount.setText(CommonUtils.numFormatForShow(CommonConstant.paymentAmtForOptionA));
                    payment_payment_amount_hidden = CommonConstant.paymentAmtForOptionA;
                } else if (payment_product_radio2.isChecked()) {
                	payment_payment_amount.setText(CommonUtils.numFormatForShow(CommonConstant.paymentAmtForOptionB));
                	payment_payment_amount_hidden = CommonConstant.paymentAmtForOptionB;
                }
                
            }
        });
		
		confirm_btn.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				// Every extra is a String that MyWebViewActivity reads with getStringExtra and
				// Uri-encodes into its POST body; it appends these payment fields only when
				// loadingURL contains "MobilePay".
				Intent webIntent = new Intent(PaymentForm.this, MyWebViewActivity.class);
				webIntent.putExtra("loadingURL", CommonConstant.paymentRequestURL);	
				// Method radio 1 sends pgcode "1"; any other state, including neither checked,
				// sends "2".
				if (payment_payment_method_radio1.isChecked()) {
					webIntent.putExtra("pgcode", "1");
				} else {
					webIntent.putExtra("pgcode", "2");
				}
				
				webIntent.putExtra("clientid", "YOUR_CLIENT_ID");
				webIntent.putExtra("clientname", getString(R.string.payment_form_bradevan));
				// Appending "" turns the Editable into its String text.
				webIntent.putExtra("userid", payment_store_id.getText() + "");
				webIntent.putExtra("ordnm", payment_store_name.getText() + "");
				webIntent.putExtra("svcnm", payment_service_name.getText() + "");
				webIntent.putExtra("amt", payment_payment_amount_hidden);
				// Radio 1 gives ordno "4001" and radio 1's tag as pname; any other state gives
				// "4002" with radio 2's tag.
				if (payment_product_radio1.isChecked()) {
					webIntent.putExtra("ordno", "4001");
					webIntent.putExtra("pname", payment_product_radio1.getTag() + "");
				} else {
					webIntent.putExtra("ordno", "4002");
					webIntent.putExtra("pname", payment_product_radio2.getTag() + "");
				}
				
				webIntent.putExtra("etcparam", "");
				webIntent.putExtra("returnurl", CommonConstant.paymentResultURL);
				webIntent.putExtra("notiurl", CommonConstant.paymentNotiURL);
				webIntent.putExtra("backurl", CommonConstant.paymentBackURL);
				startActivity(webIntent);
			}
		});
		
		cancel_btn.setOnClickListener(new View.OnClickListener() {    				
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Returns this activity so the handler's anonymous class has a Context for the dialog.
	 */
	public Context returnThis(){
		return this;
	}
	
	/**
	 * Sends a message with showAlert 1 and the text under "msg" from a new thread, so it can be
	 * called from any thread; the handler builds the dialog.
	 */
	public void showResultDialog(final String msg) {
		Thread temp = new Thread(new Runnable() {
    		public void run() {
    			Message message = handler.obtainMessage();
    			
    			Bundle b = new Bundle();
    			b.putInt("showAlert", 1);
    			b.putString("msg", msg);
    			
    			message.setData(b);
    			
    			handler.sendMessage(message);
    		}
    		
    	});
    	
    	temp.start();
	}
	
	/**
	 * showErrToast shows "msg" as a toast, and showAlert shows it in a dialog whose OK button only
	 * closes it; missing keys read as 0. Exceptions raised while building either are caught and
	 * printed.
	 */
	Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	Bundle b = msg.getData();
	    	
	    	try{
	    		if( b.getInt("showErrToast") == 1 ){
		    		Toast.makeText(PaymentForm.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
		    	}
	    		
	    		if( b.getInt("showAlert") == 1 ){
	    			new AlertDialog.Builder(returnThis())
					.setTitle(CommonConstant.alertTitle)
					.setMessage( b.getString("msg") )
					.setIcon(R.drawable.ic_dialog_img)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						   //dummy
						}
					})
					.setNegativeButton("", null)
					.show();   
		    	}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    }
	};
}
