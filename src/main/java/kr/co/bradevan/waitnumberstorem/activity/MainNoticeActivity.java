/*
 * Shows the store's notice list for the merchant id saved in shared preferences, with a local
 * SQLite copy as the data source. A load starts from onResume, the refresh menu item or a
 * pull-down gesture, and the isRunning flag keeps loads from overlapping. A worker task calls the
 * REST service and parses the JSON array into EventNotice objects. It replaces every row of
 * event_notice_info with them and reads the table back into entriesFn, or only reads the saved
 * rows when the call returns "F". UI changes reach the main thread as handler messages whose
 * Bundle keys choose what to do.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.adapter.StoreNoticeListAdapter;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.common.WaitnumberStoreMRest;
import kr.co.bradevan.waitnumberstorem.domain.EventNotice;
import kr.co.bradevan.waitnumberstorem.domain.WaitingNumberStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainNoticeActivity extends ListActivity {

	String TAG = "MainNoticeActivity";

	/**
	 * Message code that makes the handler start backgroundThreadGetNoticeList; onResume and the
	 * refresh menu item send it.
	 */
	public final int	GET_NOTICE_LIST = 401;

	SharedPreferences 	sharedPrefCustom;
	View   emptyView;
	WaitnumberStoreMRest	waitnumberStoreMRest;
	JSONArray 				jsonArray;

	ProgressBar 		pb1;

	private Typeface 	typefaceNanumGothic = null;
	private Typeface 	typefaceNanumGothicBold = null;
	
	String	merchantId = "";	//중개사 아이디
	/**
	 * 0 means idle and 1 means a load is running; the handler's showYN branch and the "F" path in
	 * both tasks set it back to 0.
	 */
	int		isRunning = 0;

	Button topNaviCloseBtn, 	noticeRegisterBtn;
	
	TextView titleBar;
	
	String 				callResult = "";				//Server 에서 전달받은 문자열
	/**
	 * Notices parsed from the latest server reply; they are handed to dbInEntries for saving and
	 * are not shown directly.
	 */
	public ArrayList<EventNotice> 	entries1 = new ArrayList<EventNotice>(); // creates an array
	/**
	 * Backing list for the adapter and for item clicks; getDBData points it at the rows read from
	 * the table.
	 */
	List<EventNotice> entriesFn = new ArrayList<EventNotice>();

	int					listIdxForPullDownRefresh;
	/**
	 * Cleared when parsing fails so the saved rows are kept; processNoticeData sets it back to
	 * true after every run.
	 */
	Boolean				dbSaveEnable	  = true;
	/**
	 * Set to true when a pull-down refresh starts and to false when GetDataTask finishes.
	 */
	Boolean				pullDownRefreshIng = false;

	//DB Query 
	private static final String Q_CREATE_TABLE = "CREATE TABLE event_notice_info (" + 
											 "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
											 "idWaitingEvents TEXT," +
											 "merchantId TEXT," +
											 "companyName TEXT," +
											 "subject TEXT," +
											 "content TEXT," +
											 "imageFileUrl TEXT," +
											 "registerDate TEXT" +
										 ");";

	/**
	 * getDBData reads columns by position, so the column order in Q_CREATE_TABLE must stay as it
	 * is: index 0 is _id and indexes 1 to 7 are the notice fields.
	 */
	private final String Q_GET_LIST = "SELECT * FROM event_notice_info";
	/**
	 * Run before each save, so the table holds only the most recent server list.
	 */
	private static final String Q_INIT_TABLE = "DELETE FROM event_notice_info;";
	
	/**
	 * Opened lazily; getDBData closes it after each read, so the other methods reopen it when it
	 * is null or closed.
	 */
	SQLiteDatabase db   = null;
	
	public List<EventNotice> dbInEntries;
	public List<EventNotice> dbOutEntries;
	
	/**
	 * Runs once from onCreate before any load; it opens the database file and makes sure the
	 * notice table exists.
	 */
	public void initDB() {
		Log.i(TAG, "initDB");
		
		if (db == null) {
			db = openOrCreateDatabase("sqlite_waitNumberStoreDB.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}
		
		checkTableIsCreated(db);
	}
	
	public void checkTableIsCreated(SQLiteDatabase db) {
		Log.i(TAG, "checkTableIsCreated");
		
		try {
			// Counts the sqlite_master entries named event_notice_info; a count of 0 means the
			// table is missing.
			Cursor c = db.query("sqlite_master", new String[] {"count(*)"}, "name=?", new String[] {"event_notice_info"}, null, null, null);
			Integer cnt = Integer.valueOf(0);
	    	
		    c.moveToFirst();
		    while (!c.isAfterLast()) {
		            cnt = Integer.valueOf(c.getInt(0));
		            c.moveToNext();
		    }
		    c.close();
		    	    
		    // The table is created only when it is absent, so saved notices survive restarts.
		    if (cnt.intValue() == 0) {
		    	//notice_info 테이블이 없으면 create...
		    	db.execSQL(Q_CREATE_TABLE);
		    }
			  
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}
	
	/**
	 * Deletes all rows, then inserts one row per entry of dbInEntries in list order, with _id
	 * assigned by AUTOINCREMENT.
	 */
	public void saveDataToDB() {
		Log.i(TAG, "saveDataToDB");
		try {
			
			// The handle may be null, or closed by an earlier getDBData, so it is reopened in
			// either case.
			if (db == null) {
				db = openOrCreateDatabase("sqlite_waitNumberStoreDB.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			}
			
			if(!db.isOpen()) {
				Log.i(TAG, "db is not open.. open db");
				db = openOrCreateDatabase("sqlite_waitNumberStoreDB.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			}
			
			//delete all data
			db.execSQL(Q_INIT_TABLE);
			
			//sqlite에 저장
			int entrySize = dbInEntries.size();
			
			// An empty server list leaves the table empty after the delete, so the empty view is
			// shown next.
			if (entrySize > 0 ) {
				for (int i = 0; i < entrySize; i++) {
					ContentValues initialValues = new ContentValues();
					
					initialValues.put("idWaitingEvents", 	dbInEntries.get(i).getIdWaitingEvents());
					initialValues.put("merchantId", 		dbInEntries.get(i).getMerchantId());
					initialValues.put("companyName", 		dbInEntries.get(i).getCompanyName());
					initialValues.put("subject",			dbInEntries.get(i).getSubject());
					initialValues.put("content", 			dbInEntries.get(i).getContent());
					initialValues.put("imageFileUrl", 		dbInEntries.get(i).getImageFileUrl());
					initialValues.put("registerDate",		dbInEntries.get(i).getRegisterDate());
					
					db.insert("event_notice_info", null, initialValues);
				}
			}
			Log.i(TAG, "saveDataToDB success");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called from worker threads. It fills dbOutEntries from every table row, points entriesFn at
	 * it, closes the database and asks the handler to redraw. The database must already exist,
	 * because db is not checked for null here.
	 */
	public void getDBData() {
		Log.i(TAG, "getDBData");
		
		if(!db.isOpen()) {
			Log.d(TAG, "getDBData-> db is closed. need to open");
			db = openOrCreateDatabase("sqlite_waitNumberStoreDB.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}
		
		try {
			Cursor c = db.rawQuery(Q_GET_LIST, null);
			
			//check exist
			if(c.getCount() == 0) { //NA
				Log.i(TAG, "saved notice data NotExist");
				dbOutEntries = new ArrayList<EventNotice>();
			} else {
				Log.i(TAG, "saved notice data Exist");
				
				dbOutEntries = new ArrayList<EventNotice>(c.getCount());
				
				// Moving to first row
				c.moveToFirst();
				while (!c.isAfterLast()) {

					// Positions 1 to 7 follow the column order of Q_CREATE_TABLE.
					String tmp_idWaitingEvents = c.getString(1);
					String tmp_merchantId = c.getString(2);
					String tmp_companyName = c.getString(3);
					String tmp_subject = c.getString(4);
					String tmp_content = c.getString(5);
					String tmp_imageFileUrl = c.getString(6);
					String tmp_registerDate = c.getString(7);
					
					 dbOutEntries.add(new EventNotice(tmp_idWaitingEvents, tmp_merchantId, tmp_companyName, tmp_subject,
								tmp_content, tmp_imageFileUrl, tmp_registerDate));
				    
					c.moveToNext();
				}
			}
			
			c.close();
			db.close();
			
			entriesFn = dbOutEntries;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Kept outside the try, so the list is redrawn and isRunning is cleared even when the read
		// fails.
		showInfo();
	}
	
	/**
	 * Sets up the buttons, fonts, database and merchant id, and wires pull-down refresh; the first
	 * load comes from onResume, not from here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.w(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_notice_activity);
			
		waitnumberStoreMRest = new WaitnumberStoreMRest();
		
		titleBar = (TextView)findViewById(R.id.title_bar);

		topNaviCloseBtn=(Button)findViewById(R.id.top_navi_close_btn);
        topNaviCloseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
          
        noticeRegisterBtn=(Button)findViewById(R.id.notice_register_btn);
        noticeRegisterBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(MainNoticeActivity.this, MainNoticeWriteActivity.class);
           		startActivity(intent);
            }
        });
        
		typefaceNanumGothic = Typeface.createFromAsset(getAssets(), "NanumGothic.otf");
		typefaceNanumGothicBold = Typeface.createFromAsset(getAssets(), "NanumGothicBold.otf");
		
		titleBar.setTypeface(typefaceNanumGothic);
		noticeRegisterBtn.setTypeface(typefaceNanumGothicBold);

        emptyView =  findViewById(R.id.empty2);
        
        initDB();
        //get Merchant Id
		sharedPrefCustom = getSharedPreferences(CommonConstant.prefName, Context.MODE_PRIVATE);
		// The value sent with every notice request.
		merchantId = sharedPrefCustom.getString ("merchantId","");
	
        // The layout's list view must be a PullToRefreshListView for this cast to succeed.
        PullToRefreshListView listView = (PullToRefreshListView) getListView();
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// When a load is already running, the refresh is completed at once so the header
            	// does not stay in its refreshing state.
            	if(isRunning < 1){
                	isRunning = 1;
                	try {
            			pullDownRefreshIng = true;
                		// Unlike the menu and resume path, this task does not show the progress
                		// bar.
                		new GetDataTask().execute();
            		} catch (Exception e){
            			e.printStackTrace();
            		}
                }
                else {
                	Log.w(TAG, "already running..");
                	((PullToRefreshListView) getListView()).onRefreshComplete();
                }
            }            
        });  
	}
	
	
	/**
	 * The handler posts this so that the AsyncTask's execute call happens on the main thread.
	 */
	class RunnableGetNoticeList implements Runnable{
		@Override
		public void  run(){
			new backgroundThreadGetNoticeList().execute();
		}

	}

	/**
	 * Reached only when the reply could not be parsed and the save was skipped; it just logs.
	 */
	public void alertToUser() {
		Log.d(TAG, "Get Data from Server -> Error Occured..");
		
	}
	
	/**
	 * Sets a new adapter over entriesFn each time the list is shown, and maps clicks back to
	 * entries.
	 */
	public void setListing() {
		getListView().setAdapter(new StoreNoticeListAdapter(MainNoticeActivity.this, entriesFn));

		//Listing on click item
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							
				// When the list has one more row than entriesFn, the pull-down header occupies
				// position 0. For example, a tap on position 3 then opens entry 2.
				if (getListView().getCount() == entriesFn.size()) {
					listIdxForPullDownRefresh = position;
				} else {
					//pull down refresh include..
					listIdxForPullDownRefresh = position - 1;
				}
				
				Intent intent = new Intent(MainNoticeActivity.this, MainNoticeDetailActivity.class);
				
				intent.putExtra("idWaitingEvents", 	entriesFn.get(listIdxForPullDownRefresh).getIdWaitingEvents());
				intent.putExtra("merchantId", 		entriesFn.get(listIdxForPullDownRefresh).getMerchantId());
				intent.putExtra("companyName",		entriesFn.get(listIdxForPullDownRefresh).getCompanyName());
				intent.putExtra("subject", 			entriesFn.get(listIdxForPullDownRefresh).getSubject());
				intent.putExtra("content", 			entriesFn.get(listIdxForPullDownRefresh).getContent());
				intent.putExtra("imageFileUrl", 	entriesFn.get(listIdxForPullDownRefresh).getImageFileUrl());
				intent.putExtra("registerDate", 	entriesFn.get(listIdxForPullDownRefresh).getRegisterDate());

				startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/**
	     * REFRESH Button
	     */
		// Item id 2 must match the case in itemCallback.
		menu.add(0, 2, 0,  getString(R.string.refresh));
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// itemCallback returns true for item 2, so super only handles other items.
		return itemCallback(item) || super.onOptionsItemSelected(item);
	}


	

	/**
	 * Item 2 starts a load if none is running. It returns true even when a load is already
	 * running, because the item is still consumed.
	 */
	public boolean itemCallback(MenuItem item) {
		boolean res = true;
		
		switch (item.getItemId()) {
		case 2:
			if(isRunning < 1){
				isRunning = 1;
				handler.sendEmptyMessage(GET_NOTICE_LIST);
	    	} else {
	    		Log.w(TAG, "already running..");
	    	}
			break;
		
		default:
			res = false;
			break;
		}
		
		return res;
	}
	
	/**
	 * One handler serves every message kind. Bundle.getInt returns 0 for a missing key, so an
	 * empty GET_NOTICE_LIST message passes none of the Bundle checks and reaches only the switch.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				
				Bundle b = msg.getData();
			
				// showYN comes from showInfo after a read: it shows the list or the empty view,
				// clears isRunning and posts a message that hides the progress bar.
				if(b.getInt("showYN") == 1) {
					
					if(entriesFn != null && entriesFn.size() > 0) {
						
						setListing();
						
						getListView().setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						//display empty view
						Log.d(TAG, "no data");
						getListView().setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					
					isRunning = 0;
					
					hidePb();
				}

				// order 1 comes from showPb and order 2 from hidePb; the bar is looked up on first
				// use, and INVISIBLE keeps its layout space.
				if(b.getInt("order") == 1) {
					if (pb1 == null) { 
						pb1 = (ProgressBar) findViewById(R.id.notice_progressbar);
					}
					pb1.setVisibility(View.VISIBLE);
					
				} else if(b.getInt("order") == 2) {
					if (pb1 == null) { 
						
						pb1 = (ProgressBar) findViewById(R.id.notice_progressbar);
					}
					pb1.setVisibility(View.INVISIBLE);
				}
				
				// showErrToast comes from showErrMsg.
				if(b.getInt("showErrToast") == 1) {
					Toast.makeText(MainNoticeActivity.this, getString(R.string.failed_to_open_page), Toast.LENGTH_SHORT).show();
				}

			
				switch (msg.what) {
				case GET_NOTICE_LIST:
					// The handler already runs on the main thread, so runOnUiThread runs the
					// Runnable immediately.
					runOnUiThread(new RunnableGetNoticeList());
			    	break;
					
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Load path for onResume and the refresh menu item: it shows the progress bar, makes a
	 * blocking REST call, then saves and shows the data, or shows the saved rows.
	 */
	public class backgroundThreadGetNoticeList extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "backgroundThreadGetNoticeList");
			WaitingNumberStore waitingNumberStore = new WaitingNumberStore();
			waitingNumberStore.setMerchantId(merchantId);
			
			//로딩중 프로그레스바 돌리기 start
			showPb();

			callResult = waitnumberStoreMRest.RestGetNoticeList(waitingNumberStore);

			// Any reply other than "F" is parsed as a JSON array; on "F" nothing is saved and the
			// rows already in the table are shown.
			if(!callResult.equals("F")) { //response Data Exist
				processNoticeData(callResult);
			} else { //response Data empty, if server not open or etc ,,
				isRunning = 0;
				getDBData();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
		}
		
	}


	/**
	 * Runs on every return to this screen, for example after MainNoticeWriteActivity, and reloads
	 * unless a load is already running.
	 */
	@Override
	public void onResume(){
		super.onResume();
	
		//execute when get data
		if(isRunning < 1){
	    	isRunning = 1;
			handler.sendEmptyMessage(GET_NOTICE_LIST);
		}
	    else {
	    		Log.w(TAG, "already running..");
	    }
	}

	
	/**
	 * Load path for pull-down refresh; it matches backgroundThreadGetNoticeList without the
	 * progress bar, and onPostExecute ends the refresh state on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

	    @Override
	    protected String[] doInBackground(Void... params) {
	    	Log.d(TAG, "backgroundThreadGetNoticeList");
			WaitingNumberStore waitingNumberStore = new WaitingNumberStore();
			waitingNumberStore.setMerchantId(merchantId);

			callResult = waitnumberStoreMRest.RestGetNoticeList(waitingNumberStore);

			if(!callResult.equals("F")) { //response Data Exist
				processNoticeData(callResult);
			} else { //response Data empty, if server not open or etc ,,
				isRunning = 0;
				getDBData();
			}
	        return null;
	    }

	    @Override
	    protected void onPostExecute(String[] result) {
			pullDownRefreshIng = false;
			((PullToRefreshListView) getListView()).onRefreshComplete();
	        super.onPostExecute(result);
	        
	    }
	}
	
	/**
	 * Parses the reply, replaces the table contents when parsing succeeded, then always shows the
	 * list as read back from the table.
	 */
	public void processNoticeData(String callResult) {
		try {
			jsonArray 	= new JSONArray(callResult);
		} catch (JSONException e1) {
			// Not a list: nothing is parsed or saved, and getDBData shows the saved rows.
			jsonArray 	= new JSONArray();
			dbSaveEnable = false;
			e1.printStackTrace();
		}
		
		try {
			// After a parse failure, jsonArray is empty here, so length is 0 and entries1 ends up
			// empty.
			int length = jsonArray.length();
			
			entries1 = new ArrayList<EventNotice>(length);
			
			if (length > 0 ) {
				for (int i = 0; i < length; i++) {
					
					// A non-object element throws JSONException, which is caught below; that
					// clears dbSaveEnable, so the table keeps its old rows.
					JSONObject jsonObj0 	= jsonArray.getJSONObject(i);
					String tmp_idWaitingEvents,	
						   tmp_merchantId, 		
						   tmp_companyName, 		
						   tmp_subject,			
						   tmp_content, 			
						   tmp_imageFileUrl, 		
						   tmp_registerDate;
					
					// Each missing or unreadable field becomes an empty string instead of dropping
					// the notice.
					try	{tmp_idWaitingEvents = jsonObj0.getString("idWaitingEvents");	} catch(Exception e) {tmp_idWaitingEvents  = "";	}
					try	{tmp_merchantId      = jsonObj0.getString("merchantId");		} catch(Exception e) {tmp_merchantId	   = "";	}
					try	{tmp_companyName     = jsonObj0.getString("companyName"); 	} catch(Exception e) {tmp_companyName	   = "";	}
					try	{tmp_subject       	 = jsonObj0.getString("subject");		} catch(Exception e) {tmp_subject		   = "";	}
					try	{tmp_content 	     = jsonObj0.getString("content");		} catch(Exception e) {tmp_content 	   	   = "";	}
					try	{tmp_imageFileUrl 	 = jsonObj0.getString("imageFileUrl");	} catch(Exception e) {tmp_imageFileUrl 	   = "";	}
					try	{tmp_registerDate    = jsonObj0.getString("registerDate");	
						if(tmp_registerDate != null && tmp_registerDate.length() > 19) {
							tmp_registerDate = tmp_registerDate.substring(0, 19);//날짜 자리수가 넘으면 19자리까지만 사용
						}
						
						//서버 날짜 양식 yyyy-MM-ddTHH:mm:ss 를 AM/PM 형식으로 변환
						int hourOfRegisterDate = Integer.parseInt(tmp_registerDate.substring(11, 13)); //hour
						
						String strAMPM = "";
						 
						// Hour 14 becomes 2 with the PM string, hour 0 becomes 12 with AM, and
						// hour 12 becomes 0, then 12 with PM.
						if(hourOfRegisterDate > 11) {
							hourOfRegisterDate = hourOfRegisterDate - 12;
							 strAMPM = getString(R.string.pm_of_day);
						 } else {
							 strAMPM = getString(R.string.am_of_day);
						 }
						if(hourOfRegisterDate == 0) { // 12-hour clock: noon and midnight read 12
							hourOfRegisterDate = 12;
						}
	
						String hourOfRegisterDateStr = Integer.toString(hourOfRegisterDate);
						// Pads to two digits, so 2 becomes "02".
						if(hourOfRegisterDate < 10) {
							hourOfRegisterDateStr = "0" +hourOfRegisterDateStr;
						}
						
						// Joins each numeric part with its unit string. For example, 14:05:09
						// becomes the date parts followed by the PM string, 02 with the hour unit,
						// 05 with the minute unit and 09 with the seconds unit.
						tmp_registerDate = tmp_registerDate.substring(0, 4) + getString(R.string.year) //yyyy년
											+ tmp_registerDate.substring(5, 7) + getString(R.string.month)//MM월
											+ tmp_registerDate.substring(8, 10) + getString(R.string.day) + 
											" " + strAMPM + " " + hourOfRegisterDateStr + getString(R.string.hour) //HH시
											+ tmp_registerDate.substring(14, 16) + getString(R.string.minute) //mm분
											+ tmp_registerDate.substring(17, 19) + getString(R.string.seconds) //ss초
											;	
						
					} catch(Exception e) {tmp_registerDate = ""; }
					
					
					entries1.add(new EventNotice(	tmp_idWaitingEvents, 
													tmp_merchantId, 		
													tmp_companyName, 
													tmp_subject,			
													tmp_content	, 			
													tmp_imageFileUrl, 	
													tmp_registerDate));
					
				}
			
			} //if end
			
		} catch (JSONException e) {
			dbSaveEnable = false;
			e.printStackTrace();
		}
		
		//Save DB Start	---
		dbInEntries = entries1;//db 저장 후 불러오기 위해 entries1값을 넘겨줌
		//dbInEntries 값을 sqlite db에 저장
		try {
			if(dbSaveEnable) {
				saveDataToDB();
			} else {
				alertToUser();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reset so that the next reply is saved unless it fails again.
		dbSaveEnable = true;
		
		//get data from DB row		
		getDBData();
		
	}
	
	
	
	/**
	 * Posts a showYN message; this can be called from worker threads because the message is sent
	 * through runOnUiThread.
	 */
	public void showInfo(){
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
	}
	
	
	/**
	 * Posts order 1 so the handler shows the progress bar.
	 */
	public void showPb() {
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
	
	
	/**
	 * Posts order 2 so the handler hides the progress bar.
	 */
	public void hidePb() {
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
	 * Posts showErrToast so the handler shows the page-failure toast.
	 */
	public void showErrMsg() {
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
}
