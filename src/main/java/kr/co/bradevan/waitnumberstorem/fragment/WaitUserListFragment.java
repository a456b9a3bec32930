/*
 * Shows a store's waiting queue and lets staff admit or cancel waiting teams, using REST calls
 * through WaitnumberStoreMRest. Work moves through the handler. A message code starts an
 * AsyncTask, and each task stores its parsed result in fields, then posts a bundle-flag message
 * back so the handler updates views or opens a dialog. A full refresh runs as a chain: today's
 * totals, then the waiting count, then the recent and waiting lists. Every successful admission or
 * cancellation restarts that chain. The entranceMode flag makes the list step admit the head team
 * instead of only drawing, the static countOne flag decides whether a refresh may start, and
 * isFinished, set while paused, skips most requests.
 */
package kr.co.bradevan.waitnumberstorem.fragment;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.co.bradevan.waitnumberstorem.activity.MainSettingsTodayUserListActivity;
import kr.co.bradevan.waitnumberstorem.activity.PullToRefreshListView;
import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.adapter.WaitingUserListAdapter;
import kr.co.bradevan.waitnumberstorem.adapter.WaitingUserRecentListAdapter;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.common.SwipeListViewFragment;
import kr.co.bradevan.waitnumberstorem.common.WaitnumberStoreMRest;
import kr.co.bradevan.waitnumberstorem.domain.WaitingNumberStore;
import kr.co.bradevan.waitnumberstorem.domain.WaitingUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 대기 고객 목록 화면
 * 스와이프로 대기 취소, 길게 눌러 입장 처리
 */
public class WaitUserListFragment extends SwipeListViewFragment {
	String TAG = "WaitUserListFragment";

	View emptyView, emptyRecentView;
	/**
	 * Static, so shared by every instance of this fragment. A refresh start sets it false, and the
	 * fetch and parse steps set it back to true. While it is false, the initial load in
	 * onCreateView is skipped and a pull refresh ends at once.
	 */
	static Boolean countOne = true;// 중복 실행 방지
	
	/**
	 * Values of msg.what that the handler's switch maps to background tasks. Bundle flags on a
	 * message are handled before the switch, so one message can update views and start a task.
	 */
	public final int GET_WAIT_PERSON_NUMBER = 601;// 대기인 수 조회
	public final int GET_WAIT_LIST = 603;// 대기목록인원 조회
	public final int SELECT_REGISTER_TEAM_AND_USER = 604;// 당일입장인원 및 팀수 조회
	public final int ENTRANCE_NEXT_PERSON = 605;// 다음 순번 대기인원 입장
	public final int UPDATE_USER_ADMISSIONYN_AND_USER_NEXTTURNYN = 606;// 다음 순번 대기인원 입장 및 다음 순서 입장 알림으로 변경
	public final int ENTRANCE_OTHER_PERSON = 607;// 다음 순번이 아닌 대기인원 입장
	public final int UPDATE_DEACTIVATE_USER = 608;// 대기인원 취소

	TextView titleBar;// 상단 타이틀바
	TextView todayVisitCount;//"오늘방문건수 : "
	TextView todayVisitTeam;//"오늘방문인원 : "
	// 대기인원 ListView 및 EmptyView
	ListView waitUserListView;
	ListView waitUserRecentListView;
	
	Button mainHomeNextTurnEnterBtn;// 다음 순번 입장
	TextView mainHomeWaitUserNumber;
	/**
	 * Store id sent with every request. It is read from preferences in onCreateView and
	 * readFromPrefs, and is "" when the key is missing.
	 */
	static String merchantId = "";
	TextView mainHomeWaitUserNumberTotal;
	ProgressBar pb1;

	SharedPreferences sharedPrefCustom;

	WaitnumberStoreMRest waitnumberStoreMRest;
	/**
	 * Waiting teams in queue order as last parsed. Index 0 is the head that the next-turn path
	 * admits. It is null after an empty list or a pull refresh that saw a zero count. Swipe and
	 * long-click positions index into it after the offset adjustment.
	 */
	List<WaitingUser> entriesFn;

	private WaitingUserListAdapter waitingUserListAdapter;
	/**
	 * Recently admitted teams in reversed server order, or null when the server returned none.
	 */
	List<WaitingUser> entriesRecentFn;
	private WaitingUserRecentListAdapter waitingUserRecentListAdapter;
	TextView mainWaitStatusWaitTeamTotal;
	/**
	 * Set by a long click and read by backgroundThreadEntranceOtherPerson as an index into
	 * entriesFn.
	 */
	int firstEntrancePosition;
	/**
	 * Set by a swipe and read by backgroundThreadUpdateDeactivateUser as an index into entriesFn.
	 */
	public int cancelPosition;

	private Typeface typefaceNanumGothic = null;
	private Typeface typefaceNanumGothicBold = null;

	/**
	 * Waiting count text from the server, forced to "0" when it is missing or the literal "null".
	 * A pull refresh fetches the lists only when it is not "0".
	 */
	String totalCount;
	/**
	 * Latest raw REST response. Every task writes this one field, so its value is only meaningful
	 * right after the call that set it.
	 */
	String resultStr;

	String todayTotalTeam;
	String todayTotalCount;

	/**
	 * True from onPause until onResume. Most tasks check it before calling the server and skip the
	 * call while it is true.
	 */
	Boolean isFinished = false;

	/**
	 * True from the moment an admission is confirmed until the admission task has run. While it is
	 * true, the list step skips the recent-list fetch and dispatches the admission instead of
	 * drawing.
	 */
	Boolean entranceMode = false;
	/**
	 * Threshold read from preferences. Only 3, 5, 7 and 10 pick an extra team to notify; any other
	 * value is sent as 0.
	 */
	int additionalPushOption = 0;
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	String nowTime ="";
	Boolean needRefreshYn = false;
	Boolean newSearch = true;
	/**
	 * Starts true and is cleared after the first WaitingUser either parser builds. Only the first
	 * entry created since the fragment was made gets true, and later refreshes pass false.
	 */
	Boolean tmpFirstItem = true;
	String nextIdWaitingUsers = "";
	int max = 0;
	Date today;
	String nowDate;

	Boolean pullDownRefreshIng = false;



	/**
	 * Handler created without a Looper argument binds to the looper of the thread that constructs
	 * the fragment. Background tasks post here to reach the views and dialogs.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// sendEmptyMessage carries no data, so getData returns an empty Bundle and every
				// getInt flag below reads 0. For those messages only the switch acts.
				Bundle b = msg.getData();

				// show Toast
				if(b.getInt("showToast")==1) {
					Toast.makeText(getActivity(), b.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				// show alert
				if(b.getInt("showAlert")==1) {
					// Result dialog: the positive button only closes it.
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

				// confirm and enter user
				if(b.getInt("confirmAndEnterUser")==1) {
					// On yes, admission goes through GET_WAIT_PERSON_NUMBER and then GET_WAIT_LIST
					// rather than admitting directly. processWaitStatusData then admits the head
					// of the freshly fetched list, not the list shown on screen.
					new AlertDialog.Builder(returnThis())
					.setTitle(CommonConstant.alertTitle)
					.setMessage(getActivity().getString(R.string.confirm_wait_user_enter))
					.setIcon(R.drawable.ic_dialog_img)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) {
							entranceMode = true;
							handler.sendEmptyMessage(GET_WAIT_PERSON_NUMBER);
						}
					})
					.setNegativeButton(getActivity().getString(R.string.no), null)
					.show();
				// confirm and enter user 2
				} else if(b.getInt("confirmAndEnterUser")==2) {
					// On yes, the team is admitted at once with ENTRANCE_OTHER_PERSON, using
					// firstEntrancePosition against entriesFn as currently held. No refetch
					// happens first.
					new AlertDialog.Builder(returnThis())
					.setTitle(CommonConstant.alertTitle)
					.setMessage(getActivity().getString(R.string.confirm_wait_user_first_enter))
					.setIcon(R.drawable.ic_dialog_img)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) {
							entranceMode = true;
							handler.sendEmptyMessage(ENTRANCE_OTHER_PERSON);
						}
					})
					.setNegativeButton(getActivity().getString(R.string.no), null)
					.show();
				}
				
				// confirm and cancel user
				if(b.getInt("confirmAndCancelUser")==1) {
					// On yes, backgroundThreadUpdateDeactivateUser cancels the team at
					// cancelPosition.
					new AlertDialog.Builder(returnThis())
					.setTitle(CommonConstant.alertTitle)
					.setMessage(getActivity().getString(R.string.confirm_wait_user_cancel))
					.setIcon(R.drawable.ic_dialog_img)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) {
							handler.sendEmptyMessage(UPDATE_DEACTIVATE_USER);
						}
					})
					.setNegativeButton(getActivity().getString(R.string.no), null)
					.show();
				}

				// showWaitNum
				if(b.getInt("showWaitNum")==1) {
					// totalCount was written by the background task before it posted this flag.
					mainHomeWaitUserNumber.setText(totalCount);
				}

				// showListYN
				if(b.getInt("showListYN")==1) {	// 리스트를	보여줌
					//show waiting users grid
					if(entriesFn!=null && entriesFn.size()>0) {
						setGriding();
						waitUserListView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						Log.d(TAG,"no data");
						waitUserListView.setEmptyView(emptyView);
						waitUserListView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}


					//show recent users grid
					if(entriesRecentFn!=null && entriesRecentFn.size()>0) {
						setRecentGriding();
						waitUserRecentListView.setVisibility(View.VISIBLE);
					} else {
						Log.d(TAG,"no recent user data");
						waitUserRecentListView.setVisibility(View.GONE);
					}
				}

				// showTodayTotalCount
				if(b.getInt("showTodayTotalCount")==1) {
					// Both values were normalized to "0" by processTodayTotalCountTodayData when
					// missing.
					mainHomeWaitUserNumberTotal.setText(todayTotalCount);
					mainWaitStatusWaitTeamTotal.setText(todayTotalTeam + "");
				}

				// show pb
				if(b.getInt("order")==1) {
					// show pb
					pb1.setVisibility(View.VISIBLE);
				} else if(b.getInt("order")==2) {
					pb1.setVisibility(View.GONE);
				}

				// Each case starts its AsyncTask through runOnUiThread, since AsyncTask must be
				// executed from the main thread. The getActivity check drops the request once the
				// fragment has no activity.
				switch (msg.what) {

				case GET_WAIT_PERSON_NUMBER:// 등록대기인원 카운트
					if(getActivity()!=null) getActivity().runOnUiThread(new RunnableGetWaitPersonNumber());
					break;
				case GET_WAIT_LIST:// 등록대기인원 리스트
					if(getActivity()!=null) getActivity().runOnUiThread(new RunnableGetWaitList());
					break;
				case SELECT_REGISTER_TEAM_AND_USER:// 오늘등록인원, 팀, 입장인원 카운트
					if(getActivity()!=null) getActivity().runOnUiThread(new RunnableSelectRegisterTeamAndUser());
					break;
				case ENTRANCE_NEXT_PERSON:// 다음 순번 대기인원 입장
					if(getActivity()!=null) getActivity().runOnUiThread(new RunnableEntranceNextPerson());
					break;
				case UPDATE_USER_ADMISSIONYN_AND_USER_NEXTTURNYN:// 다음 순번 대기인원 입장 및 다음팀 입장 알림으로 변경
					if(getActivity()!=null) getActivity().runOnUiThread(new RunnableUpdateUserAdmissionYnAndUserNextTurnYn());
					break;
				case ENTRANCE_OTHER_PERSON:// 다음 순번이 아닌 대기인원 입장
					if(getActivity()!=null) getActivity().runOnUiThread(new RunnableEntranceOtherPerson());
					break;
				case UPDATE_DEACTIVATE_USER:// 대기인원 취소
					if(getActivity()!=null) getActivity().runOnUiThread(new RunnableUpdateDeactivateUser());
					break;
				}

			} catch(Exception e) {
				e.printStackTrace();
			}

		} 
	};

	/**
	 * A new adapter is built on every draw instead of notifying the old one, so the adapter always
	 * wraps the current entriesRecentFn list object.
	 */
	public void setRecentGriding() {
		waitingUserRecentListAdapter = new WaitingUserRecentListAdapter(getActivity(), this, entriesRecentFn);
		waitUserRecentListView.setAdapter(waitingUserRecentListAdapter);
	}

	/**
	 * 리스트 채우기
	 */
	public void setGriding() {
		// Rebuilt for the same reason as the recent list. getSwipeItem later calls
		// notifyDataSetChanged on this adapter after flipping a flag on an entry in place.
		waitingUserListAdapter = new WaitingUserListAdapter(getActivity(), this, entriesFn);
		waitUserListView.setAdapter(waitingUserListAdapter);
	}

	/**
	 * Gives SwipeListViewFragment the list whose swipes and clicks it reports back through
	 * getSwipeItem and the click callbacks.
	 */
	@Override
	public ListView getListView() {
		return waitUserListView;
	}

	@Override
	public void getSwipeItem(boolean isRight, int position) {
		// When the list view's row count differs from entriesFn size, positions are shifted down
		// by one. With 5 entries and a count of 6, a swipe on position 3 targets entry 2.
		if(waitUserListView.getCount()==entriesFn.size()) {
			cancelPosition=position;
		} else {
			cancelPosition=position-1;
		}
		// A right swipe hides the entry's cancel button and a left swipe shows it. Only the model
		// flag changes, and the adapter redraws from it.
		if (isRight) {
			entriesFn.get(cancelPosition).setShowCancelBtnYn(false);
		}else{
			entriesFn.get(cancelPosition).setShowCancelBtnYn(true);
		}

		waitingUserListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClickListener(ListAdapter adapter, int position) {
	}

	@Override
	public void onItemLongClickListener(ListAdapter adapter, int position) {
		// Same position offset as getSwipeItem: with a count of 6 and 5 entries, a long click on
		// position 1 maps to entry 0.
		if(waitUserListView.getCount()==entriesFn.size()) {
			firstEntrancePosition=position;
		} else {
			firstEntrancePosition=position-1;
		}
		

		// Entry 0 is the head, so it uses the normal next-turn confirmation. Any other entry asks
		// whether to admit it ahead of the queue.
		if(firstEntrancePosition!=0) {
			confirmAndEnterUser2();//다른팀을 선순위로 입장시키겠습니까?
		}else {
			//입장시키겠습니까?
			confirmAndEnterUser();
		}
	}

	/**
	 * oncreateview
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Binds views, fonts and listeners, reads the store id, then starts the first refresh
		// chain unless countOne shows another run is active.
		View view = inflater.inflate(R.layout.fragment_wait_user_list, null);

		waitnumberStoreMRest = new WaitnumberStoreMRest();

		titleBar = (TextView)view.findViewById(R.id.title_bar);// 전체 타이틀바
		todayVisitCount = (TextView)view.findViewById(R.id.today_visit_count);// 오늘 방문건수
		todayVisitTeam = (TextView)view.findViewById(R.id.today_visit_team);// 오늘 방문팀
		
		waitUserListView = (ListView)view.findViewById(R.id.wait_user_list_view);
		emptyView = view.findViewById(R.id.empty1);

		waitUserRecentListView = (ListView)view.findViewById(R.id.wait_user_recent_list_view);
		emptyRecentView = view.findViewById(R.id.empty_recent1);
		pb1 = (ProgressBar)view.findViewById(R.id.main_wait_status_progressbar);

		sharedPrefCustom = getActivity().getSharedPreferences(
				CommonConstant.prefName, Context.MODE_PRIVATE);

		merchantId	= sharedPrefCustom.getString("merchantId", "");

		mainHomeNextTurnEnterBtn = (Button) view.findViewById(R.id.main_wait_status_next_turn_enter_btn);
		mainHomeWaitUserNumber = (TextView) view.findViewById(R.id.main_wait_status_wait_user_number);// 등록대기수
		mainHomeWaitUserNumberTotal = (TextView) view.findViewById(R.id.main_wait_status_wait_user_total);// 오늘 총 대기수
		mainWaitStatusWaitTeamTotal = (TextView) view.findViewById(R.id.main_wait_status_wait_team_total);// 오늘 총 팀수

		// 폰트 생성
		typefaceNanumGothic = Typeface.createFromAsset(getActivity().getAssets(), "NanumGothic.otf");
		typefaceNanumGothicBold = Typeface.createFromAsset(getActivity().getAssets(), "NanumGothicBold.otf");

		titleBar.setTypeface(typefaceNanumGothic);
		todayVisitCount.setTypeface(typefaceNanumGothic);
		todayVisitTeam.setTypeface(typefaceNanumGothic);
		
		mainHomeWaitUserNumberTotal.setTypeface(typefaceNanumGothic);
		mainWaitStatusWaitTeamTotal.setTypeface(typefaceNanumGothic);
		mainHomeNextTurnEnterBtn.setTypeface(typefaceNanumGothicBold);

		mainHomeNextTurnEnterBtn.setOnClickListener(new View.OnClickListener() {// 다음순번 입장시킬 때 클릭이벤트
			public void onClick(View v) {
				Log.d(TAG,"mainHomeNextTurnEnterBtn click");
				// The next-turn button does nothing while the list is null or empty, since there
				// is no head team to admit.
				if(entriesFn!=null && entriesFn.size()>=1) {
					confirmAndEnterUser();// 다음 순번 손님을 입장시키겠습니다.
				} else {
					Log.d(TAG,"no waiting users..");
				}

			}
		});

		mainHomeWaitUserNumberTotal.setOnClickListener(new View.OnClickListener() {// 오늘방문팀/인원 클릭시 새창으로 today list 화면 보여주기
			public void onClick(View v) {
				Log.d(TAG,"show today customer list");
				Intent intent = new Intent(getActivity(), MainSettingsTodayUserListActivity.class);
				startActivity(intent);
			}
		});


		((PullToRefreshListView)waitUserListView).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			// A pull refresh runs GetDataTask only when countOne is free and claims it first, so
			// it cannot overlap the handler chain or another pull.
			public void onRefresh() {
				// Do work to refresh the list here.
				if(countOne) {
					countOne=false;
					try {
						pullDownRefreshIng = true;
						new GetDataTask().execute();
					} catch (Exception e) {
						e.printStackTrace();	
					}
				} else {
					// Another run holds countOne, so the pull spinner is closed at once instead of
					// waiting.
					Log.d(TAG, "already running..");
					((PullToRefreshListView)waitUserListView).onRefreshComplete();
				}

			}
		});


		//init	
		if(countOne) {
			// entranceMode is cleared so the chain that starts here only draws and admits no one.
			countOne=false;
			entranceMode = false;
			handler.sendEmptyMessage(SELECT_REGISTER_TEAM_AND_USER);
		} else {
			Log.d(TAG, "already running..");
		}

		return view;
	}


	/**
	 * 2. 초기화 메시지 전달 
	 */
	public void init() {
		if(getActivity()!=null) {
			getActivity().runOnUiThread(new Runnable() {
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
	 * 3. 대기인원수 보여주기 
	 */
	public void showWaitNum() {
		// Posts a showWaitNum flag message. Background tasks call it after writing totalCount, and
		// the handler applies the text.
		if(getActivity()!=null) {
			getActivity().runOnUiThread(new Runnable() {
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
	 * 5. 다음 순번 사용자 입장 
	 */
	public void confirmAndEnterUser() {
		// Opens the next-turn confirmation. Used by the button and by a long click on the head
		// entry.
		if(getActivity()!=null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Message message = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("confirmAndEnterUser", 1);
					message.setData(b);
					handler.sendMessage(message);
				}
			});
		}
	}

	/**
	 * 6. 다음 순번이 아닌 firstEntrancePosition 번째 손님  선순위 사용자 입장 
	 */
	public void confirmAndEnterUser2() {
		// Opens the out-of-order confirmation for the team at firstEntrancePosition.
		if(getActivity()!=null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Message message = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("confirmAndEnterUser", 2);
					message.setData(b);
					handler.sendMessage(message);
				}
			});
		}
	}

	/**
	 * 7. 대기자 cancelPosition 번째 손님 취소 
	 */
	public void confirmAndCancelUser() {
		// Opens the cancel confirmation for the team at cancelPosition.
		if(getActivity()!=null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Message message = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("confirmAndCancelUser", 1);
					message.setData(b);
					handler.sendMessage(message);
				}
			});
		}
	}


	/**
	 * 9. 대기테이블 리스트 보여주기 
	 * @throws Exception
	 */
	public void threadShowList() throws Exception {
		// Asks the handler to draw both lists from entriesFn and entriesRecentFn as they stand
		// when the message is handled.
		if(getActivity()!=null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Message message = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("showListYN", 1);
					message.setData(b);
					handler.sendMessage(message);
				}
			});
		}
	}

	/**
	 * 11. 오늘입장인원 수, 팀수 표시 
	 * @throws Exception
	 */
	public void threadShowTodayTotalCount() throws Exception {
		// Asks the handler to show todayTotalCount and todayTotalTeam.
		if(getActivity()!=null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Message message = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("showTodayTotalCount", 1);
					message.setData(b);
					handler.sendMessage(message);
				}
			});
		}
	}

	/** TODAY LIST 처리
	 */
	public void processTodayTotalCountTodayData(String resultStr) {

		try {
			// Reads registerTeamCount and registerPersonCount. A missing key, empty text or "null"
			// becomes "0", and a body that is not a JSON object sets both to "0". For example,
			// {"registerTeamCount":"4"} yields team "4" and person "0".
			JSONObject jsonObj = new JSONObject(resultStr);

			try {
				todayTotalTeam 	= jsonObj.getString("registerTeamCount");
				if(todayTotalTeam==null || todayTotalTeam.length()<1 || todayTotalTeam.equals("null"))	todayTotalTeam="0";
			} catch (Exception e) {
				todayTotalTeam = "0";
			}
			try {
				todayTotalCount = jsonObj.getString("registerPersonCount");
				if(todayTotalCount==null || todayTotalCount.length()<1 || todayTotalCount.equals("null"))	todayTotalCount="0";
			} catch (Exception e) {
				todayTotalCount = "0";
			}

		} catch(Exception e) {
			
			todayTotalTeam = "0";
			todayTotalCount = "0";
			e.printStackTrace();
		}
		try {
			threadShowTodayTotalCount();// 오늘입장인원 수, 팀수 표시 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Frees countOne even when parsing failed, so a later refresh can start.
		countOne=true;
	}

	/**
	 * 최근입장 대기팀 데이터 처리
	 */
	public void processRecentWaitStatusData(String resultStr) {

		try {
			// A body that is not a JSON array leaves entriesRecentFn unchanged. An empty array
			// sets it to null.
			JSONArray jsonArray = new JSONArray(resultStr);
			max = jsonArray.length();
			if(max > 0) {
				// 데이터 있음
				entriesRecentFn = new ArrayList<WaitingUser>(max);
				// Each missing field becomes "" instead of failing the entry. Only an element that
				// is not a JSON object is skipped, and it is only logged.
				for(int i=0;i<max;i++) {
					JSONObject jsonObj = null;
					try {
						jsonObj = jsonArray.getJSONObject(i);

						String tmpIdWaitingUsers;
						try {
							tmpIdWaitingUsers 	= jsonObj.getString("idWaitingUsers");
						} catch (Exception e) {
							tmpIdWaitingUsers = "";
						}
						String tmpUserName;
						try {
							tmpUserName 	= jsonObj.getString("userName");
						} catch (Exception e) {
							tmpUserName = "";
						}
						String tmpQrCode;
						try {
							tmpQrCode 	= jsonObj.getString("qrCode");
						} catch (Exception e) {
							tmpQrCode = "";
						}
						String tmpPhoneNumber;
						try {
							tmpPhoneNumber 	= jsonObj.getString("phoneNumber");
						} catch (Exception e) {
							tmpPhoneNumber = "";
						}
						String tmpNumberWaiting;
						try {
							tmpNumberWaiting 	= jsonObj.getString("numberWaiting");
						} catch (Exception e) {
							tmpNumberWaiting = "";
						}
						String tmpCompanion;
						try {
							tmpCompanion 	= jsonObj.getString("companion");
						} catch (Exception e) {
							tmpCompanion = "";
						}
						String tmpAdmissionYn;
						try {
							tmpAdmissionYn 	= jsonObj.getString("admissionYn");
						} catch (Exception e) {
							tmpAdmissionYn = "";
						}
						String tmpNextTurnYn;
						try {
							tmpNextTurnYn 	= jsonObj.getString("nextTurnYn");
						} catch (Exception e) {
							tmpNextTurnYn = "";
						}
						String tmpActivateYn;
						try {
							tmpActivateYn 	= jsonObj.getString("activateYn");
						} catch (Exception e) {
							tmpActivateYn = "";
						}
						String tmpRegisterDate;
						try {
							tmpRegisterDate 	= jsonObj.getString("registerDate");
							// Keeps the first 19 characters, the length of the "yyyy-MM-dd
							// HH:mm:ss" layout that the substring offsets below assume.
							if(tmpRegisterDate!=null && tmpRegisterDate.length()>19) {
								tmpRegisterDate	= tmpRegisterDate.substring(0, 19);
							}
							// The hour becomes a 12-hour value with a zero pad. 14 becomes PM
							// "02", 12 stays PM "12", 9 becomes AM "09", and 0 becomes AM "12". A
							// short or unparsable date leaves registerDate empty.
							int hourOfRegisterDate = Integer.parseInt(tmpRegisterDate.substring(11, 13));
							String hourOfRegisterDateStr;
							String strAMPM;
							if (hourOfRegisterDate > 11) {// 12시 이후는 오후
								if (hourOfRegisterDate > 12) {
									hourOfRegisterDate = hourOfRegisterDate - 12;
								}
								strAMPM = getActivity().getString(R.string.pm_of_day)+"";
							} else {
								strAMPM = getActivity().getString(R.string.am_of_day)+"";
								if (hourOfRegisterDate == 0) {
									hourOfRegisterDate = 12;
								}
							}
							hourOfRegisterDateStr = Integer.toString(hourOfRegisterDate);
							if(hourOfRegisterDate<10)	hourOfRegisterDateStr = "0"+hourOfRegisterDateStr;
							// Takes year 0-4, month 5-7, day 8-10, minute 14-16 and second 17-19
							// from the trimmed text, with localized unit strings between them.
							// Only the hour is rewritten.
							tmpRegisterDate = tmpRegisterDate.substring(0, 4) + getString(R.string.year)+ tmpRegisterDate.substring(5, 7)+ getString(R.string.month)+ tmpRegisterDate.substring(8, 10)+ getString(R.string.day)+ " "+ strAMPM +" "+hourOfRegisterDateStr+ getString(R.string.hour)+ tmpRegisterDate.substring(14, 16)+ getString(R.string.minute)+ tmpRegisterDate.substring(17, 19)+ getString(R.string.seconds);

						} catch (Exception e) {
							tmpRegisterDate = "";
						}
						String tmpModifyDate;
						try {
							tmpModifyDate 	= jsonObj.getString("modifyDate");
						} catch (Exception e) {
							tmpModifyDate = "";
						}

						// tmpFirstItem is true only for the very first entry built since the
						// fragment was created.
						WaitingUser entry = new WaitingUser(tmpIdWaitingUsers, tmpUserName, tmpQrCode, tmpPhoneNumber, tmpNumberWaiting, tmpCompanion, tmpAdmissionYn, tmpNextTurnYn, tmpActivateYn, tmpRegisterDate, tmpModifyDate, tmpFirstItem);// 대기자 정보 클래스 WaitingUser
						tmpFirstItem = false;
						entriesRecentFn.add(entry);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The reversed copy replaces the parsed list, so the handler draws the last server
				// entry first.
				entriesRecentFn = reverseEntriesRecentFn(entriesRecentFn);
			} else {
				// 데이터 없음
				entriesRecentFn = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 최근입장 대기팀 배열 순서 거꾸로 맨뒤에 최근 입장된 데이터를 우선 출력하기 위함.
	 * @param entriesRecentFn 최근입장테이블 데이터 배열
	 */
	public List<WaitingUser> reverseEntriesRecentFn(List<WaitingUser> entriesRecentFn) {
		// Builds a new list in reverse order: [A, B, C] becomes [C, B, A]. The input list is left
		// as it was.
		List<WaitingUser> tempEntriesRecentFn = new ArrayList<WaitingUser>(entriesRecentFn.size());
		for(int i=0;i<entriesRecentFn.size();i++) {
			tempEntriesRecentFn.add(entriesRecentFn.get(entriesRecentFn.size()-1-i));
		}
		return tempEntriesRecentFn;
	}

	/**
	 *  대기열 테이블 데이터 처리
	 */
	public void processWaitStatusData(String resultStr) {

		try {
			// As in the recent list, a body that is not a JSON array leaves entriesFn unchanged,
			// and an empty array sets it to null and max to 0.
			JSONArray jsonArray = new JSONArray(resultStr);
			max = jsonArray.length();
			if(max > 0) {
				// 데이터 있음
				entriesFn = new ArrayList<WaitingUser>(max);
				for(int i=0;i<max;i++) {
					JSONObject jsonObj = null;
					try {
						jsonObj = jsonArray.getJSONObject(i);

						String tmpIdWaitingUsers;
						try {
							tmpIdWaitingUsers 	= jsonObj.getString("idWaitingUsers");
						} catch (Exception e) {
							tmpIdWaitingUsers = "";
						}
						String tmpUserName;
						try {
							tmpUserName 	= jsonObj.getString("userName");
						} catch (Exception e) {
							tmpUserName = "";
						}
						String tmpQrCode;
						try {
							tmpQrCode 	= jsonObj.getString("qrCode");
						} catch (Exception e) {
							tmpQrCode = "";
						}
						String tmpPhoneNumber;
						try {
							tmpPhoneNumber 	= jsonObj.getString("phoneNumber");
						} catch (Exception e) {
							tmpPhoneNumber = "";
						}
						String tmpNumberWaiting;
						try {
							tmpNumberWaiting 	= jsonObj.getString("numberWaiting");
						} catch (Exception e) {
							tmpNumberWaiting = "";
						}
						String tmpCompanion;
						try {
							tmpCompanion 	= jsonObj.getString("companion");
						} catch (Exception e) {
							tmpCompanion = "";
						}
						String tmpAdmissionYn;
						try {
							tmpAdmissionYn 	= jsonObj.getString("admissionYn");
						} catch (Exception e) {
							tmpAdmissionYn = "";
						}
						String tmpNextTurnYn;
						try {
							tmpNextTurnYn 	= jsonObj.getString("nextTurnYn");
						} catch (Exception e) {
							tmpNextTurnYn = "";
						}
						String tmpActivateYn;
						try {
							tmpActivateYn 	= jsonObj.getString("activateYn");
						} catch (Exception e) {
							tmpActivateYn = "";
						}
						String tmpRegisterDate;
						try {
							tmpRegisterDate 	= jsonObj.getString("registerDate");
							if(tmpRegisterDate!=null && tmpRegisterDate.length()>19) {
								tmpRegisterDate	= tmpRegisterDate.substring(0, 19);
							}

							// Same 12-hour conversion as processRecentWaitStatusData. A short or
							// unparsable date leaves registerDate empty.
							int hourOfRegisterDate = Integer.parseInt(tmpRegisterDate.substring(11, 13));
							String hourOfRegisterDateStr;
							String strAMPM;
							if (hourOfRegisterDate > 11) {// 12시 이후는 오후
								if (hourOfRegisterDate > 12) {
									hourOfRegisterDate = hourOfRegisterDate - 12;
								}
								strAMPM = getActivity().getString(R.string.pm_of_day)+"";
							} else {
								strAMPM = getActivity().getString(R.string.am_of_day)+"";
								if (hourOfRegisterDate == 0) {
									hourOfRegisterDate = 12;
								}
							}
							hourOfRegisterDateStr = Integer.toString(hourOfRegisterDate);
							if(hourOfRegisterDate<10)	hourOfRegisterDateStr = "0"+hourOfRegisterDateStr;
							tmpRegisterDate = tmpRegisterDate.substring(0, 4) + getString(R.string.year)+ tmpRegisterDate.substring(5, 7)+ getString(R.string.month)+ tmpRegisterDate.substring(8, 10)+ getString(R.string.day)+ " "+ strAMPM +" "+hourOfRegisterDateStr+ getString(R.string.hour)+ tmpRegisterDate.substring(14, 16)+ getString(R.string.minute)+ tmpRegisterDate.substring(17, 19)+ getString(R.string.seconds);

						} catch (Exception e) {
							tmpRegisterDate = "";
						}
						String tmpModifyDate;
						try {
							tmpModifyDate 	= jsonObj.getString("modifyDate");
						} catch (Exception e) {
							tmpModifyDate = "";
						}

						// Entries are added in server order, so index 0 is the team the admission
						// tasks treat as the head.
						WaitingUser entry = new WaitingUser(tmpIdWaitingUsers, tmpUserName, tmpQrCode, tmpPhoneNumber, tmpNumberWaiting, tmpCompanion, tmpAdmissionYn, tmpNextTurnYn, tmpActivateYn, tmpRegisterDate, tmpModifyDate, tmpFirstItem);// 대기자 정보 클래스 WaitingUser
						tmpFirstItem = false;
						entriesFn.add(entry);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// 데이터 없음
				entriesFn = null;
			}

			// With no one left on the list there is no one to admit: entrance mode ends and the
			// empty list is drawn below.
			if(max==0) entranceMode = false;
			//entranceMode일 때만 바로 입장처리 진행하기 위해..
			if(entranceMode==true) {//		입장처리 및 다음 순번 대기인원 입장 화면 알림으로 세팅

				Log.d(TAG,"entranceMode//totalCount::"+totalCount);
				// The list just parsed, not totalCount fetched before it, decides how the head is
				// admitted. With one team only the head is admitted. With more, the update task
				// also reads entriesFn.get(1) to mark the second team as next.
				if(max > 0) {
					if(max == 1) { // 입장처리 및 다음 순번 대기인원 입장 
						handler.sendEmptyMessage(ENTRANCE_NEXT_PERSON);
					} else { //입장처리 및 다음 순번 대기그룹 대기화면 알림으로 세팅	
						handler.sendEmptyMessage(UPDATE_USER_ADMISSIONYN_AND_USER_NEXTTURNYN);
					}
				}

				//entranceMode 아닐 때는 그냥 그려주는 역할만 진행
			} else {
				// Without an admission pending, the progress bar is hidden and both lists are
				// redrawn.
				try {
					hidePb();
					threadShowList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			needRefreshYn = false;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Frees countOne after the list step, whether it drew, dispatched an admission or failed
		// to parse.
		countOne=true;
	}

	/**
	 * Rereads the store id and the extra-notification threshold, so a changed preference applies
	 * to the next admission.
	 */
	public void readFromPrefs() {
		sharedPrefCustom = getActivity().getSharedPreferences(CommonConstant.prefName, Context.MODE_PRIVATE);
		merchantId	= sharedPrefCustom.getString("merchantId", "");
		additionalPushOption = sharedPrefCustom.getInt("additionalPushOption", 0);
	}

	/**
	 * 등록대기 인원 api 처리
	 *
	 */
	// 등록대기 인원수 조회
	class RunnableGetWaitPersonNumber implements Runnable {
		/**
		 * Started by the handler for GET_WAIT_PERSON_NUMBER, either in the refresh chain or after
		 * the next-turn confirmation.
		 */
		public void run() {
			new backgroundThreadGetWaitPersonNumber().execute();
		}
	}

	/**
	 * Fetches the waiting count into totalCount, then always hands off to the list step through
	 * GET_WAIT_LIST.
	 */
	public class backgroundThreadGetWaitPersonNumber extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
		}
		protected Void doInBackground(Void... unused) {// AsyncTask doInBackground 다른 쓰레드에게 부하가 걸리는 작업을 모두 할 수 있음
			Log.d(TAG,"backgroundThreadGetWaitPersonNumber");
			WaitingNumberStore entry =new WaitingNumberStore();// 매장정보 클래스 WaitingNumberStore , 매장id만 파라미터로 넘기면 됨

			entry.setMerchantId(merchantId);
			// The request runs only when FragmentHome.restCallCntUp returns true, and
			// restCallCntDown is called after it in the same branch.
			if(FragmentHome.restCallCntUp()) {

				// Only the admission path shows the progress bar here. The plain chain already
				// showed it in backgroundThreadSelectRegisterTeamAndUser.
				if(entranceMode==true) {//입장모드일 때는 프로그래스바 보여줌
					showPb();
				}

				if(isFinished==false) {
					resultStr = waitnumberStoreMRest.RestGetWaitPersonNumber(entry);
					// A response of "F" is skipped, so totalCount keeps its previous value.
					if(!resultStr.equals("F")) {
						try {
							JSONObject jsonObject = new JSONObject(resultStr); 
							try {
								totalCount 	= jsonObject.getString("totalCount");
								if(totalCount==null || totalCount.equals("null"))	totalCount="0";
							} catch (Exception e) {
								totalCount = "0";
							}
							showWaitNum();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				FragmentHome.restCallCntDown();
			}
			// countOne is freed before the list step starts, so a pull refresh may begin while the
			// list is still loading.
			countOne=true;
			// totalCount is forced to "0" when it is still null. The later totalCount.equals call
			// in GetDataTask then cannot throw. The list request is sent even when the count
			// request did not run.
			if(totalCount==null || totalCount.equals("null")) {
				Log.d(TAG,"totalCount==null");
				totalCount="0";
			}
			handler.sendEmptyMessage(GET_WAIT_LIST);// 등록대기인원 리스트 조회
			return null;
		}

		protected void onPostExecute(Void unused) {
		}
	}


	// 대기인 리스트 조회
	class RunnableGetWaitList implements Runnable {
		public void run() {
			new backgroundThreadGetWaitList().execute();
		}
	}

	/**
	 * Fetches the recent list, then the waiting list. Parsing the waiting list decides between
	 * drawing and admitting.
	 */
	public class backgroundThreadGetWaitList extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
		}

		protected Void doInBackground(Void... unused) {// AsyncTask doInBackground 다른 쓰레드에게 부하가 걸리는 작업을 모두 할 수 있음
			Log.d(TAG,"backgroundThreadGetWaitList");
			WaitingNumberStore entry =new WaitingNumberStore();// 매장정보 클래스 WaitingNumberStore , 매장id만 파라미터로 넘기면 됨

			entry.setMerchantId(merchantId);
			if(FragmentHome.restCallCntUp()) {
				if(isFinished==false) {
					// During an admission the recent list is not fetched, so only the waiting list
					// is refreshed before the head is admitted.
					if(entranceMode==false) {
						resultStr = waitnumberStoreMRest.RestSelectRecentAdmissionUserList(entry);// 최근 입장 목록 조회
						if(!resultStr.equals("F")) {
							processRecentWaitStatusData(resultStr);//	최근입장 대기팀 데이터 처리
						}
					}
					// The waiting list is requested even when the recent list returned "F".
					resultStr = waitnumberStoreMRest.RestGetWaitList(entry);
					if(!resultStr.equals("F")) {
						processWaitStatusData(resultStr);//대기열 테이블 데이터 처리
					}
				}

				FragmentHome.restCallCntDown();
			}
			countOne=true;
			return null;
		}	
	}

	// 오늘입장인원수 조회
	class RunnableSelectRegisterTeamAndUser implements Runnable {
		public void run() {
			new backgroundThreadSelectRegisterTeamAndUser().execute();
		}
	}

	public class backgroundThreadSelectRegisterTeamAndUser extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
		}

		/**
		 * First step of the refresh chain. It shows the progress bar, loads today's totals and
		 * always posts GET_WAIT_PERSON_NUMBER, even when the response was "F". Unlike the other
		 * tasks, it runs without the FragmentHome counter or the isFinished check.
		 */
		protected Void doInBackground(Void... unused) {// AsyncTask doInBackground 다른 쓰레드에게 부하가 걸리는 작업을 모두 할 수 있음
			Log.d(TAG,"backgroundThreadSelectRegisterTeamAndUser");
			WaitingNumberStore entry =new WaitingNumberStore();// 매장정보 클래스 WaitingNumberStore , 매장id만 파라미터로 넘기면 됨

			entry.setMerchantId(merchantId);
			showPb();
			resultStr = waitnumberStoreMRest.RestSelectRegisterTeamAndUser(entry);
			if(!resultStr.equals("F")) {
				processTodayTotalCountTodayData(resultStr);
			}
			handler.sendEmptyMessage(GET_WAIT_PERSON_NUMBER);
			return null;
		}
	}

	// 다음 순번 인원 입장
	class RunnableEntranceNextPerson implements Runnable {
		public void run() {
			new backgroundThreadEntranceNextPerson().execute();
		}
	}

	/**
	 * Admits the only waiting team, dispatched by processWaitStatusData when the fresh list held
	 * exactly one entry.
	 */
	public class backgroundThreadEntranceNextPerson extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {}
		protected Void doInBackground(Void... unused) {// AsyncTask doInBackground 다른 쓰레드에게 부하가 걸리는 작업을 모두 할 수 있음
			Log.d(TAG,"backgroundThreadEntranceNextPerson");

			WaitingNumberStore entry =new WaitingNumberStore();// 매장정보 클래스 WaitingNumberStore , 매장id만 파라미터로 넘기면 됨
			entry.setMerchantId(merchantId);


			WaitingUser entry2 =new WaitingUser();// 대기자정보 클래스
			// The id is read from entriesFn before the counter and isFinished checks, so the list
			// must still hold at least one entry here.
			entry2.setIdWaitingUsers(entriesFn.get(0).getIdWaitingUsers());// 대기 번호 받아서 매개변수로 전달

			if(FragmentHome.restCallCntUp()) {
				if(isFinished==false) {

					resultStr = waitnumberStoreMRest.RestEntranceNextPerson(entry, entry2);

					// entranceMode ends after the call, whatever the outcome. It stays true only
					// when isFinished skipped the call.
					entranceMode=false;
					if(resultStr.equals("fail") || resultStr.equals("FAIL")) {
						Log.d(TAG,"entranceNextPerson FAIL");

					} else if(resultStr.equals("SUCCESS")) {
						Log.d(TAG,"entranceNextPerson SUCCESS");
						// On success, the refresh chain restarts from today's totals, with
						// entranceMode now false, and a result dialog is shown.
						needRefreshYn = true;
						handler.sendEmptyMessage(SELECT_REGISTER_TEAM_AND_USER);//오늘입장인원, 팀수 카운트 앱으로 조회
						showResultDialog(getActivity().getString(R.string.enter_success));// 입장처리했습니다. 
					} else {
						Log.d(TAG,"entranceNextPerson FAIL");
					}

				}

				// The bar is hidden on every outcome. Failures only log and show no dialog.
				hidePb();
				FragmentHome.restCallCntDown();
			}
			return null;
		}
	}

	// 다음 순번이 아닌 특정 1명 입장
	class RunnableEntranceOtherPerson implements Runnable {
		public void run() {
			new backgroundThreadEntranceOtherPerson().execute();
		}
	}

	public class backgroundThreadEntranceOtherPerson extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {}
		protected Void doInBackground(Void... unused) {// AsyncTask doInBackground 다른 쓰레드에게 부하가 걸리는 작업을 모두 할 수 있음
			Log.d(TAG,"backgroundThreadEntranceOtherPerson");

			WaitingNumberStore entry =new WaitingNumberStore();// 매장정보 클래스 WaitingNumberStore , 매장id만 파라미터로 넘기면 됨
			entry.setMerchantId(merchantId);


			WaitingUser entry2 =new WaitingUser();// 대기자정보 클래스
			// Uses firstEntrancePosition against entriesFn as currently held, since this path does
			// not refetch the list before admitting.
			entry2.setIdWaitingUsers(entriesFn.get(firstEntrancePosition).getIdWaitingUsers());// 대기 번호 받아서 매개변수로 전달

			if(FragmentHome.restCallCntUp()) {
				// The bar is shown here because the out-of-order path skips the count step that
				// shows it for next-turn admissions.
				showPb();
				if(isFinished==false) {

					resultStr = waitnumberStoreMRest.RestEntranceOtherPerson(entry, entry2);

					entranceMode=false;
					if(resultStr.equals("fail") || resultStr.equals("FAIL")) {
						Log.d(TAG,"entranceNextPerson FAIL");

					} else if(resultStr.equals("SUCCESS")) {
						Log.d(TAG,"entranceNextPerson SUCCESS");
						needRefreshYn = true;
						handler.sendEmptyMessage(SELECT_REGISTER_TEAM_AND_USER);//오늘입장인원, 팀수 카운트 앱으로 조회
						showResultDialog(getActivity().getString(R.string.enter_success));// 입장시켰습니다. 
					} else {
						Log.d(TAG,"entranceNextPerson FAIL");
					}

				}

				hidePb();
				FragmentHome.restCallCntDown();
			}
			return null;
		}
	}


	// 입장처리 및 다음 순번 대기인원 입장 화면 알림으로 세팅	
	class RunnableUpdateUserAdmissionYnAndUserNextTurnYn implements Runnable {
		public void run() {
			new backgroundThreadUpdateUserAdmissionYnAndUserNextTurnYn().execute();
		}
	}

	public class backgroundThreadUpdateUserAdmissionYnAndUserNextTurnYn extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {}
		protected Void doInBackground(Void... unused) {// AsyncTask doInBackground 다른 쓰레드에게 부하가 걸리는 작업을 모두 할 수 있음
			Log.d(TAG,"backgroundThreadUpdateUserAdmissionYnAndUserNextTurnYn");

			WaitingNumberStore entry =new WaitingNumberStore();// 매장정보 클래스 WaitingNumberStore , 매장id만 파라미터로 넘기면 됨
			entry.setMerchantId(merchantId);

			WaitingUser entry2 =new WaitingUser();// 대기자정보 클래스
			// The admissionYn and nextTurnYn fields carry ids here: the first team to admit and
			// the second team to mark as next. The dispatch in processWaitStatusData guarantees at
			// least two entries.
			entry2.setAdmissionYn(entriesFn.get(0).getIdWaitingUsers());// 입장시킬 첫번째 대기팀 id
			entry2.setNextTurnYn(entriesFn.get(1).getIdWaitingUsers());// 다음 순번 알림으로 변경할 두번째 대기팀 id

			// Reset before reading preferences so an unreadable value falls back to 0.
			additionalPushOption = 0;
			String additionalNotiUserId="";// 추가 알림을 받을 대기자 id
			
			readFromPrefs();
			// The option is also a list index: with option 5 and 8 teams, entriesFn.get(5) gets
			// the extra notice, but with 4 teams the option drops to 0 and the id stays "".
			if(additionalPushOption==3) {// 3번	알림
				if(entriesFn.size()>3) {
					additionalNotiUserId = entriesFn.get(3).getIdWaitingUsers();
				} else {
					additionalPushOption=0;
				}
			} else if(additionalPushOption==5) {// 5번	알림
				if(entriesFn.size()>5) {
					additionalNotiUserId = entriesFn.get(5).getIdWaitingUsers();
				} else {
					additionalPushOption=0;
				}
			} else if(additionalPushOption==7) {// 7번	알림
				if(entriesFn.size()>7) {
					additionalNotiUserId = entriesFn.get(7).getIdWaitingUsers();
				} else {
					additionalPushOption=0;
				}
			} else if(additionalPushOption==10) {// 10번	알림
				if(entriesFn.size()>10) {
					additionalNotiUserId = entriesFn.get(10).getIdWaitingUsers();
				} else {
					additionalPushOption=0;
				}
			} else {
				additionalPushOption=0;
			}

			// The id and its turn number are sent as a pair, so a zero turn always goes with an
			// empty id.
			entry2.setAdditionalNotiUserId(additionalNotiUserId);
			entry2.setAdditionalNotiUserTurn(additionalPushOption+"");

			if(FragmentHome.restCallCntUp()) {

				if(isFinished==false) {
					// entranceMode is cleared after the call, and only a "SUCCESS" reply restarts
					// the refresh chain.
					resultStr = waitnumberStoreMRest.RestUpdateUserAdmissionYnAndUserNextTurnYn(entry, entry2);

					entranceMode=false;
					if(resultStr.equals("fail") || resultStr.equals("FAIL")) {
						Log.d(TAG,"entranceNextPerson FAIL");
						hidePb();
					} else if(resultStr.equals("SUCCESS")) {
						Log.d(TAG,"entranceNextPerson SUCCESS");
						needRefreshYn = true;
						handler.sendEmptyMessage(SELECT_REGISTER_TEAM_AND_USER);//오늘입장인원, 팀수 카운트 앱으로 조회
						showResultDialog(getActivity().getString(R.string.enter_success));// 입장처리했습니다. 
					} else {
						Log.d(TAG,"entranceNextPerson FAIL");
						hidePb();
					}

				}

				// Hidden again on every outcome, including success, where the restarted chain
				// shows it anew.
				hidePb();
				FragmentHome.restCallCntDown();
			}
			return null;
		}
	}


	/**
	 * Supplies the activity as the dialog context. AlertDialog.Builder needs a Context, and the
	 * handler's code runs inside an anonymous class.
	 */
	public Context returnThis() {
		return getActivity();
	}

	/**
	 * Posts a toast through the handler so it can be called from a background task.
	 */
	public void showMsg(final String msg) {
		if(getActivity()!=null) {
			getActivity().runOnUiThread(new Runnable() {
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
	}

	/**
	 * Posts an alert through the handler. The admission and cancel tasks use it from their
	 * background threads.
	 */
	public void showResultDialog(final String msg) {
		if(getActivity()!=null) {
			getActivity().runOnUiThread(new Runnable() {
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

	public void showConfirmDialog(final int showConfirmCode,final String msg) {
		if(getActivity()!=null) {
			getActivity().runOnUiThread(new Runnable() {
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
	 * Posts the show flag from a new thread. The handler applies it on its own looper, so the call
	 * returns without waiting.
	 */
	public void showPb() {
		new Thread(new Runnable() {
			public void run() {
				Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("order", 1);
				message.setData(b);
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Same as showPb with the hide flag. Because each call uses its own thread, a show and a hide
	 * posted close together can reach the handler in either order.
	 */
	public void hidePb() {
		new Thread(new Runnable() {
			public void run() {
				Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("order", 2);
				message.setData(b);
				handler.sendMessage(message);
			}
		}).start();
	}


	//screen rotate or press home button
	@Override
	public void onResume() {
		// Allows network calls again and sets FragmentHome.app_end to 0.
		super.onResume();
		isFinished = false;
		FragmentHome.app_end=0;
	}

	@Override
	public void onPause() {
		// From here until onResume, tasks that check isFinished skip their server calls.
		super.onPause();
		//onstop, back button

		isFinished = true;
	}





	//pulldown refresh
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Pull refresh done in one task instead of the handler chain. It runs today's totals, the
		 * waiting count, and then the lists in sequence on one background thread.
		 */
		@Override
		protected String[] doInBackground(Void... params) {
			Log.d(TAG,"GetDataTask");

			{	// 오늘	팀수,인원수 당일 등록인원 수 새로	가져옴
				//대기인원 대기팀 인원 조회
				WaitingNumberStore entry =new WaitingNumberStore();// 매장정보 클래스 WaitingNumberStore , 매장id만 파라미터로 넘기면 됨
				entry.setMerchantId(merchantId);
				if(FragmentHome.restCallCntUp()) {
					if(isFinished==false) {
						// Uses RestSelectUserTotalCountToday, unlike the chain's first step, which
						// calls RestSelectRegisterTeamAndUser. Both feed the same parser.
						resultStr = waitnumberStoreMRest.RestSelectUserTotalCountToday(entry);
						if(!resultStr.equals("F")) {
							processTodayTotalCountTodayData(resultStr);
						}
					}

					FragmentHome.restCallCntDown();
				}
			}

			//	대기인원 수 업데이트
			{	// 등록	대기인원	수 다시	가져옴  
				WaitingNumberStore entry =new WaitingNumberStore();// 매장정보 클래스 WaitingNumberStore , 매장id만 파라미터로 넘기면 됨
				entry.setMerchantId(merchantId);
				if(FragmentHome.restCallCntUp()) {
					if(isFinished==false) {

						resultStr = waitnumberStoreMRest.RestGetWaitPersonNumber(entry);
						if(!resultStr.equals("F")) {
							try {
								JSONObject jsonObject = new JSONObject(resultStr); 
								try {
									totalCount 	= jsonObject.getString("totalCount");
									if(totalCount==null || totalCount.equals("null"))	totalCount="0";
								} catch (Exception e) {
									totalCount = "0";
								}
								showWaitNum();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					FragmentHome.restCallCntDown();
				}
			}

			//	대기인원 리스트보여주기
			{
				// 리스트보여주기
				if(!totalCount.equals("0")) {
					// The lists are fetched only when the count just read is not "0". In
					// entranceMode the recent list is skipped, as in backgroundThreadGetWaitList.
					WaitingNumberStore entry =new WaitingNumberStore();// 매장정보 클래스 WaitingNumberStore , 매장id만 파라미터로 넘기면 됨
					entry.setMerchantId(merchantId);
					if(FragmentHome.restCallCntUp()) {
						if(isFinished==false) {
							if(entranceMode==false) {
								resultStr = waitnumberStoreMRest.RestSelectRecentAdmissionUserList(entry);// 최근 입장 목록 조회
								if(!resultStr.equals("F")) {
									processRecentWaitStatusData(resultStr);//	최근입장 대기팀 데이터 처리
								}
							}
							resultStr = waitnumberStoreMRest.RestGetWaitList(entry);
							if(!resultStr.equals("F")) {
								processWaitStatusData(resultStr);//대기열 테이블 데이터 처리
							}
						}

						FragmentHome.restCallCntDown();
					}

					// 대기인원이 0일 때 리스트 비움
				} else {
					// A zero count clears the waiting list without a request and draws the empty
					// view. The recent list is left as it was.
					entriesFn = null;
					try {
						threadShowList();  //  대기 리스트 그려주기 2
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Frees countOne only after all three steps, so no other refresh starts in between.
			countOne=true;
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the main thread and closes the pull spinner whatever the steps did.
			pullDownRefreshIng = false;
			((PullToRefreshListView)waitUserListView).onRefreshComplete();

			super.onPostExecute(result);
		}
	}


	//대기고객에게 입장 취소 화면 알림으로 세팅
	class RunnableUpdateDeactivateUser implements Runnable {
		public void run() {
			new backgroundThreadUpdateDeactivateUser().execute();
		}
	}

	public class backgroundThreadUpdateDeactivateUser extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
		}

		/**
		 * Cancels the team at cancelPosition, set by the last swipe, after the user confirms.
		 */
		protected Void doInBackground(Void... unused) {// AsyncTask doInBackground 다른 쓰레드에게 부하가 걸리는 작업을 모두 할 수 있음
			Log.d(TAG,"backgroundThreadUpdateDeactivateUser");

			WaitingNumberStore entry =new WaitingNumberStore();// 매장정보 클래스 WaitingNumberStore , 매장id만 파라미터로 넘기면 됨
			entry.setMerchantId(merchantId);

			WaitingUser entry2 =new WaitingUser();// 대기자정보 클래스
			// Reads the entry before the counter and isFinished checks, so cancelPosition must
			// still be a valid index into entriesFn.
			entry2.setIdWaitingUsers(entriesFn.get(cancelPosition).getIdWaitingUsers());// 대기번호를 매개변수로 던져야함

			if(FragmentHome.restCallCntUp()) {
				showPb();

				if(isFinished==false) {

					// Cancelling the head while others wait uses the combined call, which also
					// passes the second team's id to be marked as next. A single team or a
					// non-head team uses the plain deactivate call.
					if(cancelPosition==0 && entriesFn.size()>1) {
						Log.d(TAG,"cancel 1p and update");
						entry2.setIdWaitingUsers(entriesFn.get(cancelPosition).getIdWaitingUsers());// 대기번호를 매개변수로 던져야함
						entry2.setIdWaitingUsersNextTurnYn(entriesFn.get(cancelPosition+1).getIdWaitingUsers());// 다음입장처리할 사람(두번째 대기순번) 의 대기번호를 매개변수로 던져야함

						Log.d(TAG,"entriesFn.get(cancelPosition).getIdWaitingUsers():"+entriesFn.get(cancelPosition).getIdWaitingUsers());// idWaitingUsers
						Log.d(TAG,"entriesFn.get(cancelPosition+1).getIdWaitingUsers():"+entriesFn.get(cancelPosition+1).getIdWaitingUsers());// idWaitingUsersNextTurnYn

						resultStr = waitnumberStoreMRest.RestUpdateDeactivateUserAndNextTurnYn(entry, entry2);
					} else {
						Log.d(TAG,"cancel 1p");
						entry2.setIdWaitingUsers(entriesFn.get(cancelPosition).getIdWaitingUsers());// 대기번호를 매개변수로 던져야함
						resultStr = waitnumberStoreMRest.RestUpdateDeactivateUser(entry, entry2);
					}



					// Unlike the admission tasks, every outcome here shows a dialog, and only
					// "SUCCESS" restarts the refresh chain.
					if(resultStr.equals("fail") || resultStr.equals("FAIL")) {
						Log.d(TAG,"cancel wait Person FAIL");
						showResultDialog(getActivity().getString(R.string.request_failed));
					} else if(resultStr.equals("SUCCESS")) {
						Log.d(TAG,"cancel wait Person SUCCESS");
						needRefreshYn = true;
						handler.sendEmptyMessage(SELECT_REGISTER_TEAM_AND_USER);//오늘입장인원, 팀수 카운트 앱으로 조회
						showResultDialog(getActivity().getString(R.string.wait_cancel_success));
					} else {
						Log.d(TAG,"cancel wait Person FAIL");
						showResultDialog(getActivity().getString(R.string.request_failed));
					}
				}

				// Runs after any outcome, or after isFinished skipped the request, and releases
				// the FragmentHome counter taken above.
				hidePb();
				FragmentHome.restCallCntDown();
			}
			return null;
		}	
	}
}
