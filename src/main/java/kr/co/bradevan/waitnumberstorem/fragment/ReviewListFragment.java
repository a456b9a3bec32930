/*
 * Shows a store's review screen: its average rating and a list of member reviews for the merchant
 * id saved in shared preferences. onCreateView sends a message to the handler, which starts one
 * background task to load the rating summary into merchantData; that task then sends the message
 * that starts a second task, which loads the reviews into entriesFn. The second task ends by
 * posting a "showYN" message, and the handler then fills the rating views and the list. Worker
 * code never touches views directly; it posts Bundle flags to the handler, which updates the
 * progress bar, dialogs, toasts and list. onPause sets isFinished, which stops network calls that
 * have not yet started.
 */
package kr.co.bradevan.waitnumberstorem.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.adapter.MemberStoreReviewListAdapter;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.common.WaitnumberStoreMRest;
import kr.co.bradevan.waitnumberstorem.domain.WaitingNumberStore;
import kr.co.bradevan.waitnumberstorem.domain.WaitingRecommendation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewListFragment extends Fragment {

	String TAG = "ReviewListFragment";

	WaitnumberStoreMRest waitnumberStoreMRest;

	/**
	 * Message "what" codes read by the handler's switch; each one starts one of the two loading
	 * steps, in this order.
	 */
	final int SELECT_RECOMMENDATION_INFORMATION = 601;
	final int SELECT_MERCHANT_RECOMMENDATION_LIST = 603;

	TextView titleBar;
	ListView listView;
	View emptyView;
	TextView merchantRatingTextView;
	RatingBar merchantRatingBar;
	View memberStoreReviewMerchantInfoLayout;
	private Typeface typefaceNanumGothic = null;
	private Typeface typefaceNanumGothicBold = null;

	Boolean isFinished = false;
	int isUpdating = 0;
	int dontTwice = 1;
	int isRunning = 0;

	public static Boolean searched = false;

	/**
	 * Filled by processMerchantStoreInfoData and read by the handler when "showYN" arrives.
	 */
	public WaitingNumberStore merchantData = new WaitingNumberStore();

	ProgressBar pb1;

	SharedPreferences sharedPrefCustom;

	String merchantId;

	public List<WaitingRecommendation> entries;
	/**
	 * Stays null until a review list is parsed; the handler treats null and empty alike as "no
	 * reviews".
	 */
	List<WaitingRecommendation> entriesFn = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_review_list, null);

		waitnumberStoreMRest = new WaitnumberStoreMRest();

		titleBar = (TextView) view.findViewById(R.id.title_bar);
		listView = (ListView) view.findViewById(R.id.listview);
		emptyView = view.findViewById(R.id.empty1);
		merchantRatingTextView = (TextView) view.findViewById(R.id.merchant_rating_text);
		merchantRatingBar = (RatingBar) view.findViewById(R.id.merchant_rating_bar);
		memberStoreReviewMerchantInfoLayout = view.findViewById(R.id.member_store_review_merchant_info_layout);


		// Typeface
		typefaceNanumGothic = Typeface.createFromAsset(getActivity().getAssets(), "NanumGothic.otf");
		typefaceNanumGothicBold = Typeface.createFromAsset(getActivity().getAssets(), "NanumGothicBold.otf");

		titleBar.setTypeface(typefaceNanumGothic);
		merchantRatingTextView.setTypeface(typefaceNanumGothic);


		pb1 = (ProgressBar) view.findViewById(R.id.member_store_review_list_progress_bar);

		searched = false;

		//SharedPreferences Manager
		sharedPrefCustom = getActivity().getSharedPreferences(CommonConstant.prefName, Context.MODE_PRIVATE);
		merchantId = sharedPrefCustom.getString("merchantId", "");

		// finish() does not return from this method, so the view is still returned and the first
		// load message is still sent.
		if (merchantId.length() < 1){
			Log.d(TAG, "no saved merchantId");
			getActivity().finish();
		}


		// An empty message carries an empty Bundle, so only the switch on "what" acts on it and
		// the rating load starts.
		handler.sendEmptyMessage(SELECT_RECOMMENDATION_INFORMATION);


		return view;
	}


	public void setListing(){
		// Builds a new adapter on each call from the current entriesFn, so the list always shows
		// the latest parsed reviews.
		listView.setAdapter(new MemberStoreReviewListAdapter(getActivity(), entriesFn));
	}

	private void threadSelectRecommendationInformation(){
		Log.d(TAG, "threadSelectRecommendationInformation");

		new Thread(new Runnable() {
			public void run() {
				selectRecommendationInformation();
			}
		}).start();

	}

	private void selectRecommendationInformation(){

		Log.d(TAG, "selectRecommendationInformation");

		WaitingNumberStore merchantParam = new WaitingNumberStore();
		merchantParam.setMerchantId(merchantId);

		// The call runs only when restCallCntUp returns true, and restCallCntDown is called only
		// inside that branch, so each successful increment is matched by one decrement.
		if (FragmentHome.restCallCntUp()) {
			showPb();

			if(!isFinished){
					String callResult = waitnumberStoreMRest.RestSelectRecommendationInformation(merchantParam);
					isRunning = 0;
					// The REST helper returns "F" on failure; in that case merchantData keeps its
					// earlier values.
					if(!callResult.equals("F")){
						processMerchantStoreInfoData(callResult);
					}
			}

			hidePb();

			FragmentHome.restCallCntDown();

		}

		//SELECT_MERCHANT_RECOMMENDATION_LIST
		handler.sendEmptyMessage(SELECT_MERCHANT_RECOMMENDATION_LIST);

	}

	public void processMerchantStoreInfoData(String callResult){

		try {

			// Each field has its own try, so one missing key falls back to its default and the
			// other fields still load. If the whole string is not valid JSON, the JSONException is
			// caught here and merchantData is left as it was.
			try {
				JSONObject jsonObject;
				jsonObject = new JSONObject(callResult);

				try{
					merchantData.setCompanyName(jsonObject.getString("companyName"));
				} catch(Exception e){
					merchantData.setCompanyName("");
				}

				try{
					merchantData.setEvaluationTotal(jsonObject.getString("totalEvaluation"));
				} catch(Exception e){
					merchantData.setEvaluationTotal("0");
				}
				try{
					merchantData.setEvaluationCount(jsonObject.getString("totalMember"));
				} catch(Exception e){
					merchantData.setEvaluationCount("0");
				}
				try{
					merchantData.setEvaluationValue(jsonObject.getString("averageEvaluation"));
				} catch(Exception e){
					merchantData.setEvaluationValue("0");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			merchantData.setEvaluationTotal("0");
			merchantData.setEvaluationCount("0");
			merchantData.setEvaluationValue("0");
		}

	}

	public void alertToUser(){
		Log.d(TAG, "Get Data from Server -> Error Occured..");
	}

	public void showInfo() {
		// hidePb and the showYN message are posted from separate threads, each going through the
		// handler.
		hidePb();
		new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("showYN", 1);
				message.setData(b);
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * One message can carry several flags, and each is checked on its own. A key that is not in
	 * the Bundle reads as 0, so messages from obtainMessage() (what = 0) skip the switch, and
	 * empty messages act only through the switch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			Bundle b = msg.getData();

			try {
				if (b.getInt("showYN") == 1) {


					// The server can send the literal text "null", which is checked here along
					// with null and empty before parsing.
					if (merchantData.getEvaluationValue() != null && merchantData.getEvaluationValue().length() > 0 && !merchantData.getEvaluationValue().equals("null")){

						// Example: an average of "8.6" and a count of "12.0" give the text
						// "8.6/12명". The bar shows 8.6 / 2 = 4.3, which puts a score out of 10 on
						// a 5-star bar. If parsing fails, the catch below skips the rest of this
						// message, including the list update.
						merchantRatingTextView.setText(merchantData.getEvaluationValue() + "/" + ((int)Float.parseFloat(merchantData.getEvaluationCount())) + "명" );
						merchantRatingBar.setRating(Float.parseFloat(merchantData.getEvaluationValue())/2);

						memberStoreReviewMerchantInfoLayout.setVisibility(View.VISIBLE);

					}

					if (entriesFn != null && entriesFn.size() > 0) {
						setListing();
					} else {
						Log.d(TAG, "no data");
						// With no reviews, the empty view replaces the list.
						listView.setEmptyView(emptyView);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}

					isRunning = 0;
				}

				if (b.getInt("showAlert") == 1) {
					// Uses the activity as the dialog context; it has one OK button that does
					// nothing but close the dialog.
					new AlertDialog.Builder(returnThis())
						.setTitle(CommonConstant.alertTitle)
						.setMessage(b.getString("msg"))
						.setIcon(R.drawable.ic_dialog_img)
						.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).setNegativeButton("", null).show();
				}
				// "order" 1 shows the progress bar and 2 hides it; they come from showPb and
				// hidePb.
				if (b.getInt("order") == 1) {
					pb1.setVisibility(View.VISIBLE);
				} else if (b.getInt("order") == 2) {
					pb1.setVisibility(View.INVISIBLE);
				}
				if (b.getInt("showErrToast") == 1) {
					Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
				}

				switch (msg.what) {
				
				case SELECT_RECOMMENDATION_INFORMATION:

					// A null activity means the fragment is detached, and then the load step is
					// dropped.
					if(getActivity() != null){
						getActivity().runOnUiThread(new RunnableSelectRecommendationInformation());
					}

					break;

				case SELECT_MERCHANT_RECOMMENDATION_LIST:

					if(getActivity() != null){
						getActivity().runOnUiThread(new RunnableSelectMerchantRecommendationList());
					}

					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
        
    public Context returnThis() {
		return getActivity();
	}
    
    /**
     * Posts the alert message from the UI thread; nothing happens when the fragment has no
     * activity.
     */
    public void showResultDialog(final String msg) {
    	if(getActivity() != null){
    		getActivity().runOnUiThread(new Runnable() {
                public void run() {
                	android.os.Message message = handler.obtainMessage();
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
     * Posts through a new thread, so the bar may change a little after this call returns.
     */
    public void showPb() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("order", 1);
				message.setData(b);
				handler.sendMessage(message);
			}
		}).start();
	}
        
    public void hidePb() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("order", 2);
				message.setData(b);
				handler.sendMessage(message);
			}
		}).start();
	}

	public void showMSG() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("showErrToast", 1);
				message.setData(b);
				handler.sendMessage(message);
			}
		}).start();
	}

	class RunnableSelectRecommendationInformation implements Runnable {
		@Override
		public void run() {
			new backgroundSelectRecommendationInformation().execute();
		}
	}

	/**
	 * The first loading step. Unlike selectRecommendationInformation, it does not check isFinished
	 * or the REST call counter, and it shows a dialog when the call fails.
	 */
	public class backgroundSelectRecommendationInformation extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			Log.d(TAG, "backgroundSelectRecommendationInformation");

			WaitingNumberStore merchantParam = new WaitingNumberStore();
			merchantParam.setMerchantId(merchantId);

			// No matching hidePb runs in this task; the list step hides the bar when it ends.
			showPb();

			String callResult = waitnumberStoreMRest.RestSelectRecommendationInformation(merchantParam);
			isRunning = 0;
			if(!callResult.equals("F")){
				processMerchantStoreInfoData(callResult);
			} else {
				showResultDialog(getResources().getString(R.string.request_failed));
			}

			//SELECT_MERCHANT_RECOMMENDATION_LIST
			handler.sendEmptyMessage(SELECT_MERCHANT_RECOMMENDATION_LIST);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	class RunnableSelectMerchantRecommendationList implements Runnable {
		@Override
		public void run() {
			new backgroundSelectMerchantRecommendationList().execute();
		}
	}

	/**
	 * The second loading step. It builds entriesFn from the JSON array and always ends by hiding
	 * the progress bar and posting "showYN", even when it was skipped or failed.
	 */
	public class backgroundSelectMerchantRecommendationList extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			Log.d(TAG, "backgroundSelectMerchantRecommendationList");

			WaitingRecommendation waitingRecommendationParam = new WaitingRecommendation();
			waitingRecommendationParam.setMerchantId(merchantId);

			// isFinished is checked first, so when the fragment is paused the counter is neither
			// raised nor lowered.
			if(!isFinished && FragmentHome.restCallCntUp()){
					String callResult = waitnumberStoreMRest.RestSelectMerchantRecommendationList(waitingRecommendationParam, returnThis());

					if(!callResult.equals("F")) {
						try {
							JSONArray jsonArray = new JSONArray(callResult);

							int len = jsonArray.length();
							// Made before any rows are read. If "F" is returned, entriesFn keeps
							// its earlier value, which is null on the first load.
							entriesFn = new ArrayList<WaitingRecommendation>(len);

							if (len > 0) {
								for (int i = 0; i < len; i++) {
									// An entry that is not an object throws to the outer catch,
									// and the rows added before it stay in the list.
									JSONObject jsonObject = jsonArray.getJSONObject(i);

									String tmp_memberId = "";
									try {
										tmp_memberId = jsonObject.getString("memberId");
									} catch (Exception e) {
									}
									String tmp_registerDate = "";
									try {
										tmp_registerDate = jsonObject.getString("registerDate");

										// The substrings expect "yyyy-MM-dd HH:mm:ss" positions. A
										// string of 10 to 18 characters throws on substring, and
										// the catch then sets the date to empty.
										if(tmp_registerDate.length() > 9){

											int hourOfRegisterDate = Integer.parseInt(tmp_registerDate.substring(11,13));

											String strAMPM = "";

											// Hours 12 to 23 count as PM and have 12 taken off.
											// For example, 14 becomes PM "02"; 12 and 0 read
											// "12". Hours 0 to 11 stay AM.
											if(hourOfRegisterDate > 11){
												strAMPM += getString(R.string.pm_of_day);
												hourOfRegisterDate -= 12;
											} else {
												strAMPM += getString(R.string.am_of_day);
											}
											if(hourOfRegisterDate == 0){
												hourOfRegisterDate = 12;
											}

											String hourOfRegisterDateStr = Integer.toString(hourOfRegisterDate);
											if(hourOfRegisterDate<10){
												hourOfRegisterDateStr = "0" + hourOfRegisterDateStr;
											}


											// Each numeric part is kept as sent and followed by
											// its localized unit string. The hour is the only part
											// that is changed.
											tmp_registerDate = tmp_registerDate.substring(0,4) + getString(R.string.year) +
																tmp_registerDate.substring(5,7) + getString(R.string.month) +
																tmp_registerDate.substring(8,10) + getString(R.string.day) + " " +
																strAMPM + " " + hourOfRegisterDateStr + getString(R.string.hour) +
																tmp_registerDate.substring(14,16) + getString(R.string.minute) +
																tmp_registerDate.substring(17,19) + getString(R.string.seconds);
										}
									} catch (Exception e) {
										tmp_registerDate = "";
									}
									String tmp_evaluation = "0";
									try {
										// Drops the decimal part, so "4.5" becomes "4". On failure
										// the value stays "0".
										tmp_evaluation = ((int)Float.parseFloat(jsonObject.getString("evaluation"))) + "";
									} catch (Exception e) {
									}
									String tmp_content = "";
									try {
										tmp_content = jsonObject.getString("content");
									} catch (Exception e) {}


									// Missing fields come through as the defaults set above, so
									// every array element gives one row.
									entriesFn.add(new WaitingRecommendation(tmp_memberId, tmp_registerDate, tmp_evaluation, tmp_content));
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				FragmentHome.restCallCntDown();
			}

			hidePb();

			isRunning = 0;

			showInfo();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Allows loading again after a pause and resets FragmentHome's app_end flag.
		isFinished = false;
		FragmentHome.app_end = 0;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Loading steps that check isFinished skip their network call while the fragment is
		// paused.
		isFinished = true;
	}

}
