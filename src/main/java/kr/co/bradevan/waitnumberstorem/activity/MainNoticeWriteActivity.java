/*
 * Lets a store user write a notice with a title, a body and an optional picture, and register it
 * with the server. The register button checks that both text fields are filled. The shared handler
 * then starts an AsyncTask, which builds an EventNotice, resizes any picked bitmap and makes
 * either the text-only or the image REST call. Progress, dialogs and form resets are requested by
 * helper methods that post Bundle-tagged Messages to the handler, which applies them on the main
 * thread. The isRunning flag and selectedImg are shared by the click listeners, the task and the
 * handler.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.common.CommonUtils;
import kr.co.bradevan.waitnumberstorem.common.WaitnumberStoreMRest;
import kr.co.bradevan.waitnumberstorem.domain.EventNotice;

import org.json.JSONArray;

public class MainNoticeWriteActivity extends Activity{

	String TAG = "MainNoticeWriteActivity";
	View parentLayout;
	
	Button topNaviCloseBtn;
	Button selectImgBtn;
	/**
	 * null means there is no image, and register then takes the text-only call. A pick sets it;
	 * the delete button and a successful register clear it.
	 */
	public Bitmap selectedImg = null;
	Button deleteImgBtn;
	Button registerBtn;
	ImageView selectImgThumbView;
	EditText noticeWriteTitle;
	EditText noticeWriteContent;
	
	ProgressBar pb1;
	SharedPreferences sharedPrefCustom;
	
	WaitnumberStoreMRest waitnumberStoreMRest;

	/**
	 * Request code for the gallery pick; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	public final int REQ_CODE_PICK_PICTURE = 601;
	
	/**
	 * The Message what value that makes the handler start the register task. Messages from the
	 * helper methods leave what at 0 and carry their command in Bundle keys instead.
	 */
	public final int REGISTER_NOTICE = 602;
	
	//define Bitmap Image
	public final int MAX_WIDTH = CommonConstant.EVENT_IMAGE_SIZE_BIG;
	/**
	 * Together with MAX_WIDTH, this is the target size for uploaded pictures: resizeBitmapImage
	 * uses MAX_WIDTH x MAX_HEIGHT for landscape images and swaps the two otherwise.
	 */
	public final int MAX_HEIGHT = CommonConstant.EVENT_IMAGE_SIZE_SMALL;
	InputMethodManager imm;
	
	TextView titleBar;
	TextView eventRegisterWriteGuideTxt;
	private Typeface typefaceNanumGothic = null;
	private Typeface typefaceNanumGothicBold = null;
	JSONArray jsonArray;
	/**
	 * Filled from shared preferences at the end of onCreate, defaulting to empty, and sent as the
	 * notice's merchant id.
	 */
	String merchantId = "";
	/**
	 * 1 while a register is pending, 0 otherwise. The register button starts a new task only at 0,
	 * so repeated taps don't send duplicates; the task sets it back to 0 on either outcome.
	 */
	int isRunning=0;
	/**
	 * Raw reply of the REST call. Only the exact string SUCCESS counts as success, and an
	 * exception sets it to empty so that it reads as a failure.
	 */
	String callResult = "";
	String tempstr = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_notice_write_activity);
        waitnumberStoreMRest = new WaitnumberStoreMRest();
        parentLayout = findViewById(R.id.notice_write_parent_layout);
        
        topNaviCloseBtn = (Button)findViewById(R.id.top_navi_close_btn);
        topNaviCloseBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        titleBar = (TextView)findViewById(R.id.title_bar);
        
        selectImgBtn = (Button) findViewById(R.id.select_img_btn);
        deleteImgBtn = (Button) findViewById(R.id.delete_img_btn);
        registerBtn = (Button) findViewById(R.id.register_btn);
        
        selectImgThumbView = (ImageView) findViewById(R.id.select_img_thumb_view);
        
        noticeWriteTitle = (EditText)findViewById(R.id.notice_write_title);
        noticeWriteContent = (EditText)findViewById(R.id.notice_write_content);
        
        eventRegisterWriteGuideTxt = (TextView)findViewById(R.id.event_register_write_guide_txt);
        
        pb1 = (ProgressBar) findViewById(R.id.notice_write_progressbar);
        
        typefaceNanumGothic = Typeface.createFromAsset(getAssets(),"NanumGothic.otf");
		typefaceNanumGothicBold = Typeface.createFromAsset(getAssets(),"NanumGothicBold.otf");
		
		titleBar.setTypeface(typefaceNanumGothic);
		eventRegisterWriteGuideTxt.setTypeface(typefaceNanumGothic);
		registerBtn.setTypeface(typefaceNanumGothicBold);
		
		// Tapping the background dismisses the keyboard; the title field's window token stands for
		// the whole window.
		parentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(noticeWriteTitle.getWindowToken(), 0); //hide keyboard
			}
		});
		
		selectImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(noticeWriteTitle.getWindowToken(), 0); //hide keyboard
				Intent imgSelectIntent = new Intent(Intent.ACTION_PICK);
				imgSelectIntent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
				imgSelectIntent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
				startActivityForResult(imgSelectIntent, REQ_CODE_PICK_PICTURE);
			}
		});
		
		deleteImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(noticeWriteTitle.getWindowToken(), 0); //hide keyboard
				try{
					// Shows the placeholder drawable in the thumbnail, then nulls selectedImg so
					// that register sends no image. selectedImg holds the placeholder bitmap only
					// for the setImageBitmap call.
					BitmapDrawable bmpDrawableNoImg = (BitmapDrawable) getResources().getDrawable(R.drawable.sub7_4);
					selectedImg = bmpDrawableNoImg.getBitmap();
					selectImgThumbView.setImageBitmap(selectedImg);
					selectedImg = null;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
        
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//입력값 체크 후 다음 단계로...
				if((noticeWriteTitle.getText()+"").length()<1){
					// Appending an empty string turns the Editable into text, so an empty title
					// gives length 0 and shows the subject hint in a dialog. The content check
					// runs only when the title is filled.
					showResultDialog(getString(R.string.register_event_subject_hint));
				}else if((noticeWriteContent.getText()+"").length()<1){
					showResultDialog(getString(R.string.register_event_content_hint));
				}else if(isRunning == 0){
					// Goes through the handler, which starts backgroundThreadRegisterNotice on the
					// main thread, as AsyncTask.execute expects. isRunning stays 1 until it ends.
					isRunning = 1;
					handler.sendEmptyMessage(REGISTER_NOTICE);
				}
			}
		});
		
		Log.d(TAG, "now mil :"+CommonUtils.getNowDateMiliSec());
        // merchantId stays empty if nothing was stored under the merchantId key.
        sharedPrefCustom = getSharedPreferences(CommonConstant.prefName, MODE_PRIVATE);
		merchantId = sharedPrefCustom.getString("merchantId", "");
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(noticeWriteTitle.getWindowToken(), 0); //hide keyboard
		
	}

	public void alertToUser(){
		Log.d(TAG, "Get Data from Server -> Error Occured..");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CODE_PICK_PICTURE && resultCode == RESULT_OK){
			Uri curImgURI = data.getData();
			try {
				// If decoding fails, the exception is only logged and selectedImg keeps its
				// earlier value, so the thumbnail below shows the previous bitmap, or is cleared
				// if that was null.
				selectedImg = MediaStore.Images.Media.getBitmap(getContentResolver(), curImgURI);
			} catch (Exception e) {
				e.printStackTrace();
			}
			selectImgThumbView.setImageBitmap(selectedImg);
		}
	}
	
	/**
	 * Scales to a fixed size and does not keep the source's exact aspect ratio. Width greater than
	 * height gives maxWidth x maxHeight; anything else gives maxHeight x maxWidth. For example,
	 * with 800 and 600, a 4000x3000 photo becomes 800x600, while 3000x4000 and 1000x1000 both
	 * become 600x800.
	 */
	public Bitmap resizeBitmapImage(Bitmap source, int maxWidth, int maxHeight){
    	int width = source.getWidth();
    	int height = source.getHeight();
    	
    	Bitmap resizedBitmapImage;
    	
    	if(width>height){
    		resizedBitmapImage = Bitmap.createScaledBitmap(source, maxWidth, maxHeight, true);
    	}else{
    		resizedBitmapImage = Bitmap.createScaledBitmap(source, maxHeight, maxWidth, true);
    	}
    	return resizedBitmapImage;
    }
	
	/**
	 * Wraps the task start so the handler can pass it to runOnUiThread. The handler already runs
	 * on the main thread, so the runnable executes immediately.
	 */
	class RunnableRegisterNotice implements Runnable {
        @Override
        public void run() {
        	new backgroundThreadRegisterNotice().execute();
        }
    }
	
	/**
	 * Does the whole register on a worker thread, including handling the result. onPreExecute and
	 * onPostExecute are empty, so every progress, dialog and reset step goes through the helper
	 * methods that post to the handler.
	 */
	public class backgroundThreadRegisterNotice extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "backgroundThreadRegisterNotice");
			
			EventNotice eventNoticeParam = new EventNotice();
			eventNoticeParam.setMerchantId(merchantId);
			eventNoticeParam.setSubject(noticeWriteTitle.getText().toString());
			eventNoticeParam.setContent(noticeWriteContent.getText().toString());
			eventNoticeParam.setMerchantId(merchantId);
			eventNoticeParam.setMerchantId(merchantId);
			
			//CASE0. 이미지가 없으면 이미지 url을 비움
			if(selectedImg==null){
				eventNoticeParam.setImageFileUrl("");
			}
			//CASE1. 이미지가 있으면 지정된 사이즈로 리사이징 후 등록
			else{
				Log.d(TAG, "img size:"+selectedImg.getWidth()+"x"+selectedImg.getHeight());
				// Overwrites selectedImg with the resized copy, and that copy is what the
				// EventNotice carries to the image call.
				selectedImg = resizeBitmapImage(selectedImg, MAX_WIDTH, MAX_HEIGHT); 
				Log.d(TAG, "img size2:"+selectedImg.getWidth()+"x"+selectedImg.getHeight());
				eventNoticeParam.setImageFile(selectedImg);
			}
			
			//Register Notice to server
			showPb();
			try {
				// The same null test as above picks the call: text-only when there is no image,
				// otherwise the image call, which also receives this activity as a Context.
				if(selectedImg==null){
					callResult = waitnumberStoreMRest.RestRegisterNotice(eventNoticeParam);
				}else{
					callResult = waitnumberStoreMRest.RestRegisterNoticeWithImage(eventNoticeParam, returnThis());
				}
				
				Log.d(TAG, "callResult::"+callResult);
				
			} catch (Exception e) {
				callResult = "";
				e.printStackTrace();
			}
			// Runs after both outcomes, because the catch sets callResult instead of leaving the
			// method.
			hidePb();
			
			// On success the form is cleared, and a dialog whose OK button closes the activity is
			// shown. On failure the inputs stay so the user can retry. isRunning returns to 0 in
			// both branches.
			if(callResult.equals("SUCCESS")){
				initScreen();
				isRunning = 0;
    			showResultDialogAndFinish(getString(R.string.event_register_success));
    		}else{
    			isRunning = 0;
    			showResultDialog(getString(R.string.event_register_fail));
    		}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
		}
	}
	
	/**
	 * Gives inner classes the activity as a Context, for the image upload call and the dialog
	 * builders.
	 */
	public Context returnThis(){
		return this;
	}
	
	/**
	 * Hides the progress bar and posts showYN; in the handler, that key only resets isRunning to
	 * 0.
	 */
	public void showInfo(){
		hidePb();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage(); 
				Bundle b = new Bundle();
				b.putInt("showYN", 1);
				message.setData(b);
				handler.sendMessage(message);
			}
		});
	};
	
	/**
	 * Posts initScreen, on which the handler restores the placeholder thumbnail, empties both
	 * fields and drops selectedImg.
	 */
	public void initScreen(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage(); 
				Bundle b = new Bundle();
				b.putInt("initScreen", 1);
				message.setData(b);
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * The order key sets progress visibility: 1 shows pb1 and 2 hides it.
	 */
	public void showPb(){
		runOnUiThread(new Runnable() {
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
	public void hidePb(){
		runOnUiThread(new Runnable() {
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
	
	/**
	 * showAlert 1 gives a dialog whose OK button only dismisses it, whereas
	 * showResultDialogAndFinish uses 4, whose OK button also finishes the activity.
	 */
	public void showResultDialog(final String msg){
		runOnUiThread(new Runnable() {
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
	public void showResultDialogAndFinish(final String msg){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("showAlert", 4);
				b.putString("msg", msg);
				message.setData(b);
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * showErrToast 1 makes the handler show a short toast with the page-open failure text.
	 */
	public void showErrMsg(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("showErrToast", 1);
				message.setData(b);
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Checks every known key in each message's Bundle. A missing int key reads as 0, so one
	 * message can trigger several actions and a message with no known key does nothing. Any
	 * exception is logged and that message is dropped.
	 */
	Handler handler = new Handler(){
		@Override
    	public void handleMessage(Message msg){
    		try{
	    		Bundle b = msg.getData();
	    		
	    		if(b.getInt("showYN")==1){
					isRunning = 0;
				}
	    		
	    		if(b.getInt("initScreen")==1){
					selectImgThumbView.setImageDrawable(getResources().getDrawable(R.drawable.design_register_event_no_image));
					noticeWriteTitle.setText("");
					noticeWriteContent.setText("");
					
					selectedImg = null;
				}
	    		
	    		if(b.getInt("showAlert")==1){
	    			new AlertDialog.Builder(returnThis())
	    			.setTitle(CommonConstant.alertTitle)
	    			.setMessage(b.getString("msg"))
	    			.setIcon(R.drawable.ic_dialog_img)
	    			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { 
							
						}
	    			})
	    			.setNegativeButton("", null).show();	
	    		}else if(b.getInt("showAlert")==4){
	    			new AlertDialog.Builder(returnThis())
	    			.setTitle(CommonConstant.alertTitle)
	    			.setMessage(b.getString("msg"))
	    			.setIcon(R.drawable.ic_dialog_img)
	    			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { 
							finish();
						}
	    			})
	    			.setNegativeButton("", null).show();	
	    		}
	    		
	    		if(b.getInt("order")==1){
	    			pb1.setVisibility(View.VISIBLE);
	    		}else if(b.getInt("order")==2){
	    			pb1.setVisibility(View.INVISIBLE);
	    		}
	    		if(b.getInt("showErrToast")==1){
	    			Toast.makeText(MainNoticeWriteActivity.this, getString(R.string.failed_to_open_page), Toast.LENGTH_SHORT).show();
	    		}
	    		
	    		// Only REGISTER_NOTICE uses what; Bundle messages from the helpers arrive with
	    		// what 0 and match no case.
	    		switch (msg.what) {
				case REGISTER_NOTICE:
					runOnUiThread(new RunnableRegisterNotice());
					break;
				}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    };

}
