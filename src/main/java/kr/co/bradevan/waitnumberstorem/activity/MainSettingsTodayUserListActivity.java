/*
 * Shows the list that the today-admission-user REST call returns for the merchant, in a
 * pull-to-refresh list with a close button and a progress bar. On creation the merchant id is read
 * from shared preferences, and a handler message starts
 * backgroundThreadSelectTodayAdmissionUserList; a pull gesture starts GetDataTask instead. Each
 * task passes the FragmentHome REST counter gate, calls WaitnumberStoreMRest and hands the JSON
 * text to processTodayUserListData, which builds WaitingUser entries into entriesFn. List,
 * progress-bar and message updates travel as Bundle flags through the one Handler, which applies
 * them on the UI thread. The countOne flag keeps loads from overlapping, and isFinished, set by
 * onPause, makes tasks skip the REST call.
 */
package kr.co.bradevan.waitnumberstorem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kr.co.bradevan.waitnumberstorem.adapter.TodayUserListAdapter;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;
import kr.co.bradevan.waitnumberstorem.common.WaitnumberStoreMRest;
import kr.co.bradevan.waitnumberstorem.domain.WaitingNumberStore;
import kr.co.bradevan.waitnumberstorem.domain.WaitingUser;
import kr.co.bradevan.waitnumberstorem.fragment.FragmentHome;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainSettingsTodayUserListActivity extends Activity {
	/**
	 * Log tag for every Log.d call in this activity.
	 */
	String TAG = "MainSettingsTodayUserListActivity";

    /** ********************************************************************************************************* */
    /* Constant */
    /** ********************************************************************************************************* */
	final public int SELECT_TODAY_ADMISSION_USER_LIST = 801;

    /** ********************************************************************************************************* */
    /* Common Variable */
    /** ********************************************************************************************************* */
    WaitnumberStoreMRest waitnumberStoreMRest;
    
    
    /**
     * Loaded from the app assets in onCreate and set on the title bar and close button.
     */
    private Typeface typefaceNanumGothic = null;
    private Typeface typefaceNanumGothicBold = null;

    /**
     * Set true by onPause and false by onResume; both background tasks skip the REST call while it
     * is true but still release the REST counter.
     */
    Boolean isFinished = false;

    /** ********************************************************************************************************* */
    /* GUI element */
    /** ********************************************************************************************************* */
    // Text
    
    TextView titleBar;

    // Button
    
    Button closeBtn;

    // ListView
    ListView userListView;

    /**
     * Rebuilt on each setGriding call around whatever list entriesFn holds at that moment.
     */
    private TodayUserListAdapter waitingUserListAdapter;
    
    // ProgressBar
    ProgressBar pb1;

    /** ********************************************************************************************************* */
    /* SharedPreferences */
    /** ********************************************************************************************************* */
    Boolean countOne = true;
    /**
     * Static, so it is shared by every instance of this activity; onCreate overwrites it from
     * shared preferences, defaulting to an empty string when no value is stored.
     */
    static String merchantId = "";
    
    /**
     * Private preferences file named by CommonConstant.prefName, opened in onCreate to read
     * merchantId.
     */
    SharedPreferences sharedPrefCustom;
	
	/** ********************************************************************************************************* */
    /* JSONObject */
    /** ********************************************************************************************************* */
	JSONObject jsonObject;
	
	/** ********************************************************************************************************* */
    /* etc Variable */
    /** ********************************************************************************************************* */
	String resultStr;	

	/**
	 * Raw REST reply, written by whichever background task runs; a reply equal to "F" is not
	 * parsed.
	 */
	String callResult = "";
	/**
	 * Row count of the last parsed JSON array; zero leaves entries1 untouched and sets entriesFn
	 * to null.
	 */
	int max = 0;

	
	/**
	 * Per-row scratch fields reused by processTodayUserListData; for every row each one is
	 * reassigned, or reset to an empty string when its key is missing, before the WaitingUser is
	 * built.
	 */
	String tmpIdWaitingUsers = "";
    String tmpUserName = "";
    String tmpQrCode = "";
    String tmpPhoneNumber = "";
    String tmpNumberWaiting = "";
    String tmpCompanion = "";
    String tmpAdmissionYn = "";
    String tmpNextTurnYn = "";
    String tmpActivateYn = "";
    String tmpModifyDate = "";
    String tmpRegisterDate = "";	
	
    /**
     * Replaced with a fresh list each time a non-empty array is parsed; rows that fail to read are
     * left out.
     */
    public ArrayList<WaitingUser> entries1 = new ArrayList<WaitingUser>();
    /**
     * The list the adapter shows: it points at entries1 after a non-empty parse and is null after
     * an empty one, which the handler turns into the empty view.
     */
    List<WaitingUser> entriesFn = new ArrayList<WaitingUser>();
	
	/**
	 * Placeholder shown instead of the list when entriesFn is null or empty.
	 */
	View emptyView;
	
	/**
	 * Creates a new adapter over the current entriesFn and sets it on the list; in this activity
	 * it is called only from the handler, so it runs on the UI thread.
	 */
	public void setGriding() {
		waitingUserListAdapter = new TodayUserListAdapter(returnThis(), entriesFn);

        userListView.setAdapter(waitingUserListAdapter);
	}

	/** ********************************************************************************************************* */
    /* Methods onCreate, initView */
    /** ********************************************************************************************************* */
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature below has to run before setContentView, which it does; reversing
        // the two makes the platform throw.
        super.onCreate(savedInstanceState);

        // ********************************************************************************************************** 
        // Hide Android Title Bar 
        // ********************************************************************************************************** 
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        // ********************************************************************************************************** 
        // Set layout assign 
        // ********************************************************************************************************** 
        setContentView(R.layout.main_settings_tody_user_list_activity);

        // ********************************************************************************************************** 
        // Set the name assign 
        // ********************************************************************************************************** 
         
        // Create Common Object
        waitnumberStoreMRest = new WaitnumberStoreMRest();
        
        // ********************************************************************************************************** 
        // Set the text view assign 
        // ********************************************************************************************************** 
        titleBar = (TextView) findViewById(R.id.title_bar);
         
        // ********************************************************************************************************** 
        // Set the List view and grid view 
        // ********************************************************************************************************** 
        userListView = (ListView) findViewById(R.id.user_list_view);
        
        // The handler also registers this as the list's empty view when no rows are loaded.
        emptyView = findViewById(R.id.empty1);
         
        // ********************************************************************************************************** 
        // Set progressbar 
        // ********************************************************************************************************** 
        pb1  = (ProgressBar) findViewById(R.id.progressbar1);

        // ********************************************************************************************************** 
        // Get All SharedPreferences 
        // ********************************************************************************************************** 
        sharedPrefCustom = returnThis().getSharedPreferences(
        		CommonConstant.prefName, MODE_PRIVATE);
        
        // Read before any load starts, since both tasks copy merchantId into the
        // WaitingNumberStore request.
        merchantId  = sharedPrefCustom.getString("merchantId", "");

        // ********************************************************************************************************** 
        // Set Button assign 
        // ********************************************************************************************************** 
        
        closeBtn = (Button) findViewById(R.id.close_btn);
		
        // ********************************************************************************************************** 
        // Set events in components 
        // ********************************************************************************************************** 
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Closes the screen; onPause then sets isFinished, so a task that has not yet
            	// reached its isFinished check skips the REST call.
            	finish();
            }
        });
		
        // ********************************************************************************************************** 
        // Set setTypeface 
        // ********************************************************************************************************** 
        typefaceNanumGothic = Typeface.createFromAsset(returnThis().getAssets(), "NanumGothic.otf");
        typefaceNanumGothicBold = Typeface.createFromAsset(returnThis().getAssets(), "NanumGothicBold.otf");
        
        titleBar.setTypeface(typefaceNanumGothic);
        
        closeBtn.setTypeface(typefaceNanumGothic);
        
        // ********************************************************************************************************** 
        // Set setEvent of pull refresh 
        // ********************************************************************************************************** 
        
        ((PullToRefreshListView) userListView).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
  			@Override
  			public void onRefresh() {
  				// countOne guards this screen against overlapping loads. It is cleared here
  				// before a task starts, and set back to true at the end of both tasks and of
  				// processTodayUserListData. The layout must supply a PullToRefreshListView for the
  				// casts in this listener.
  				if(countOne) {
        		countOne = false;

        		try {
        			// Set before the task starts and cleared in GetDataTask.onPostExecute.
        			pullDownRefreshIng = true;
        			// Call the asynchronous tasks
        	        new GetDataTask().execute();
        		} catch (Exception e) {
					// An exception here leaves countOne false, so each later pull takes the
					// already-running branch.
					e.printStackTrace();
				}

        	} else {
        		// A pull that arrives while a load is running still ends the refresh animation at
        		// once, without loading.
        		Log.d(TAG, "already running..");
        		((PullToRefreshListView) userListView).onRefreshComplete();
        	}
  			}
        });

        // ********************************************************************************************************** 
        // Calling Thread code 
        // ********************************************************************************************************** 

        if (countOne) {
    		// Cleared here and reset to true at the end of
    		// backgroundThreadSelectTodayAdmissionUserList.
    		countOne = false;

            // The load starts indirectly: the handler matches this what code, posts
            // RunnableSelectTodayAdmissionUserList, and that runnable starts the AsyncTask from
            // the UI thread.
            handler.sendEmptyMessage(SELECT_TODAY_ADMISSION_USER_LIST);
    		
    	} else {
    		Log.d(TAG, "already running..");
    	}
        
    }
    
    // Threads are executed in the background, and the results are displayed in the user interface
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Pull-to-refresh load. Unlike the startup task it does not show the progress bar, and it
		 * asks for a redraw even when the REST gate refuses, so the refresh ends with the current
		 * data on screen. The returned array is always null.
		 */
		@Override
		protected String[] doInBackground(Void... params) {
			Log.d(TAG, "GetDataTask");
			
	    	// A fresh request object per call, carrying only the merchant id.
	    	WaitingNumberStore waitingNumberStore = new WaitingNumberStore();
		    
		    waitingNumberStore.setMerchantId(merchantId);
		    
		    // Access the REST part when the work : start
    		// Check the REST calls 
		    if(FragmentHome.restCallCntUp()) {
		    	// Inside the gate, so the counter taken by restCallCntUp is released below whether
		    	// or not the call is made; when restCallCntUp returns false, neither the call nor
		    	// the decrement happens.
		    	if(!isFinished) {
				    // Calling REST
			        callResult = waitnumberStoreMRest.RestSelectTodayAdmissionUserList(waitingNumberStore);

			        // Process acquired data 

			        if(!callResult.equals("F")) {
			        	// Parsing also resets countOne, hides the progress bar and asks for a
			        	// redraw, so on success the list is drawn twice.
			        	processTodayUserListData(callResult);
			        }
		    	}

	    	 	// If the work is done, reduce the number of REST. 
	    		FragmentHome.restCallCntDown();
			}
		    // Access the REST part when the work : end

		    try {
	    		// Runs after the gate in every case and draws whatever entriesFn holds, which is
	    		// the previous list if nothing new was parsed.
	    		threadShowList();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Released on the background thread before onPostExecute runs, so a new pull may start
			// just before the refresh animation ends.
			countOne = true;

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// onPostExecute runs on the UI thread, where the list view may be touched.
			pullDownRefreshIng = false;
			
	        // Call onRefreshComplete when the list has been refreshed.
			((PullToRefreshListView) userListView).onRefreshComplete();

	        super.onPostExecute(result);
		}
	}

    /**
     * Parses the reply as a JSON array and builds one WaitingUser per element. Each field is read
     * with getString and falls back to an empty string when absent, so a row with missing keys
     * still appears. If the whole reply fails to parse, entriesFn keeps its old value and the hide
     * and redraw are skipped; countOne is reset in both cases.
     */
    public void processTodayUserListData(String callResult) {
        try {
        	Log.d(TAG, "processTodayUserListData callResult:" + callResult);
        	
        	JSONArray jsonArray = new JSONArray(callResult);
        	max = jsonArray.length();
        	
        	if (max > 0) {
    	    	// Sized to the row count; because a new list is made, the list held by the current
    	    	// adapter is not modified here.
    	    	entries1 = new ArrayList<WaitingUser>(max);
            	
            	for (int i = 0; i < max; i++) {
            		 // A JSONException for one element skips only that row; the others are still
            		 // added.
            		 try {
	        			 JSONObject jsonObj = jsonArray.getJSONObject(i);

	        			 try {
		                     tmpIdWaitingUsers = jsonObj.getString("idWaitingUsers");
		                 } catch (Exception e) {
		                	 tmpIdWaitingUsers = "";
		                 }
	        			 
	        			 try {
		                     tmpUserName = jsonObj.getString("userName");
		                 } catch (Exception e) {
		                	 tmpUserName = "";
		                 }
	        			 
	        			 try {
		                     tmpQrCode = jsonObj.getString("qrCode");
		                 } catch (Exception e) {
		                	 tmpQrCode = "";
		                 }
	        			 
	        			 try {
		                     tmpPhoneNumber = jsonObj.getString("phoneNumber");
		                 } catch (Exception e) {
		                	 tmpPhoneNumber = "";
		                 }
	        			 
	        			 try {
		                     tmpNumberWaiting = jsonObj.getString("numberWaiting");
		                 } catch (Exception e) {
		                	 tmpNumberWaiting = "";
		                 }
	        			 
	        			 try {
		                     tmpCompanion = jsonObj.getString("companion");
		                 } catch (Exception e) {
		                	 tmpCompanion = "";
		                 }
	        			 
	        			 try {
		                     tmpAdmissionYn = jsonObj.getString("admissionYn");
		                 } catch (Exception e) {
		                	 tmpAdmissionYn = "";
		                 }
	        			 
	        			 try {
		                     tmpNextTurnYn = jsonObj.getString("nextTurnYn");
		                 } catch (Exception e) {
		                	 tmpNextTurnYn = "";
		                 }
	        			 
	        			 try {
		                     tmpActivateYn = jsonObj.getString("activateYn");
		                 } catch (Exception e) {
		                	 tmpActivateYn = "";
		                 }				                 

	        			 // Formatted register date handed to the list entry
	        			 String registerDateText;

        			// The offsets below read year 0-3, month 5-6, day 8-9, hour 11-12, minute
        			// 14-15 and seconds 17-18. A text shorter than 19 characters or a non-numeric
        			// hour throws and leaves the register date empty.
        			try {
	                     tmpRegisterDate = jsonObj.getString("registerDate");

	                     // Characters beyond the nineteenth are dropped, so only the fixed offsets
	                     // are used.
	                     if(tmpRegisterDate!= null && tmpRegisterDate.length() > 19) {
			                 tmpRegisterDate = tmpRegisterDate.substring(0,19);
			             }
	                     
			                 int hourOfRegisterDate = 0;

			                 String strAMPM = "";

			                 hourOfRegisterDate =
			                         Integer.parseInt(tmpRegisterDate.substring(11,13));

			                 // Converts to a 12-hour clock. An hour of 14 becomes 2 with the PM
			                 // label, 12 stays 12 with PM, 0 becomes 12 with AM, and 9 stays 9 with AM.
			                 if (hourOfRegisterDate > 11) {
			                     hourOfRegisterDate = hourOfRegisterDate - 12;

			                     strAMPM = returnThis().getString(R.string.pm_of_day) + "";
			                 } else {
			                     strAMPM = returnThis().getString(R.string.am_of_day) + "";
			                 }
			                 if (hourOfRegisterDate == 0) {
			                     hourOfRegisterDate = 12;
			                 }

			                 String hourOfRegisterDateStr = Integer.toString(hourOfRegisterDate);

			                 // Pads to two digits, for example 2 becomes "02".
			                 if(hourOfRegisterDate < 10) {
			                     hourOfRegisterDateStr = "0" + hourOfRegisterDateStr;
			                 }

		                	 // Joins the parts with the localized year, month, day, hour, minute
		                	 // and seconds labels. For example, a time part of 14:05:09 gives the
		                	 // PM label, then 02 with the hour label, 05 with the minute label and
		                	 // 09 with the seconds label.
		                	 registerDateText =
		                         tmpRegisterDate.substring(0, 4) + getString(R.string.year)
		                                 + tmpRegisterDate.substring(5, 7) + getString(R.string.month)
		                                 + tmpRegisterDate.substring(8, 10) + getString(R.string.day)
		                                 + " " + strAMPM + " "
		                                 + hourOfRegisterDateStr + getString(R.string.hour)
		                                 + tmpRegisterDate.substring(14, 16) + getString(R.string.minute)
		                                 + tmpRegisterDate.substring(17, 19) + getString(R.string.seconds);
		                	 // tmpRegisterDate is overwritten with the formatted text, but the
		                	 // entry below takes registerDateText.
		                	 tmpRegisterDate = registerDateText;
	                 } catch (Exception e) {
	                	 // Covers a missing key, a short string and a non-numeric hour alike; the
	                	 // row is still added with an empty register date.
	                	 registerDateText = "";
	                 }
	        			 
	        			 try {
		                     tmpModifyDate = jsonObj.getString("modifyDate");
		                 } catch (Exception e) {
		                	 tmpModifyDate = "";
		                 }
	        			 
	        			 // Argument order follows the WaitingUser constructor, with the formatted
	        			 // register date placed before the raw modify date.
	        			 entries1.add(
	        					 new WaitingUser(tmpIdWaitingUsers, tmpUserName, tmpQrCode, tmpPhoneNumber
			            				 , tmpNumberWaiting, tmpCompanion, tmpAdmissionYn, tmpNextTurnYn, tmpActivateYn
			            				 , registerDateText, tmpModifyDate));				        			 
            		 } catch (JSONException e) {
                         e.printStackTrace();
                     }
            	}
            	
            	// entriesFn now refers to the same list object as entries1.
            	entriesFn = entries1;
        	} else {
        		// An empty array clears the list, so the handler shows the empty view.
        		entriesFn = null;
        	}

        	try {
        		// hidePb and the redraw both go through the handler, so they apply on the UI
        		// thread even when this runs inside a background task.
        		hidePb();
        		threadShowList();
        	} catch (Exception e) {
				e.printStackTrace();
			}
        	
		}		
         catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached after success and after a parse failure alike.
        countOne = true;
    }

    /**
     * Starts the AsyncTask from the UI thread; the handler posts it with runOnUiThread, which runs
     * it at once when called on that thread.
     */
    class RunnableSelectTodayAdmissionUserList implements Runnable {
		@Override
        public void run() {
    	   new backgroundThreadSelectTodayAdmissionUserList().execute();
        }
	}

	/**
	 * Startup load. It shows the progress bar only after the REST gate passes, and unlike
	 * GetDataTask it sends no redraw of its own, so the list is drawn only when
	 * processTodayUserListData parses a reply.
	 */
	public class backgroundThreadSelectTodayAdmissionUserList
            extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
        	Log.d(TAG, "backgroundThreadSelectTodayAdmissionUserList");

        	WaitingNumberStore waitingNumberStore = new WaitingNumberStore();
		    
		    waitingNumberStore.setMerchantId(merchantId);
		    
		    // Access the REST part when the work : start
    		// Check the REST calls 
		    if(FragmentHome.restCallCntUp()) {
		    	// Shown only when the gate passes, and hidden again once the call is over.
		    	showPb();

		    	// Still inside the gate, so the counter is released and the bar hidden even when a
		    	// paused screen skips the call.
		    	if(!isFinished) {
				    // Calling REST
			        callResult = waitnumberStoreMRest.RestSelectTodayAdmissionUserList(waitingNumberStore);
        	
			        // Process acquired data 
	
			        if(!callResult.equals("F")) {
	        			processTodayUserListData(callResult);
			        }
        		}
		    	
		    	// If the work is done, reduce the number of REST. 
	    		FragmentHome.restCallCntDown();
	    		// Hidden whatever the call returned; a successful parse hides it too.
	    		hidePb();
			}
		    
        	// Reset even when the gate refused, so a later pull can try again.
        	countOne = true;
        	
        	return null;
        }
                
        @Override
        protected void onPostExecute(Void result) {
        }
    }
	
    /**
     * Gives the anonymous classes and the handler this activity as a Context, since inside them
     * this refers to the inner object.
     */
    public  Context returnThis() {
        return this;
    }

    /** ********************************************************************************************************* */
    /* Methods : Define start */
    /** ********************************************************************************************************* */
    Handler handler = new Handler() {
        // The handler is created with the activity on the main thread, so messages sent from
        // background tasks are applied there. Bundle flags are checked first and msg.what last, so
        // one message could both change views and start a load. Messages from sendEmptyMessage
        // carry an empty Bundle, where every getInt returns 0 and no flag fires. Any exception is
        // printed and the message dropped.
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle b = msg.getData();

                // show control : begin 
                if (b.getInt("showToast") == 1) {
                    // showMsg and showResultDialog put the text under the msg key.
                    Toast.makeText(returnThis(), b.getString("msg"), Toast.LENGTH_SHORT).show();
                }

                // The OK button only closes the dialog.
                if (b.getInt("showAlert") == 1) {
                    new AlertDialog.Builder(returnThis())
                            .setTitle(CommonConstant.alertTitle)
                            .setMessage(b.getString("msg"))
                            .setIcon(R.drawable.ic_dialog_img)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // OK, do nothing.
                                }
                            })
                            .setNegativeButton("", null)
                            .show();
                }

            	if (b.getInt("showListYN") == 1) {
            		
            		// Null and empty are handled alike: both show emptyView in place of the list.
            		if(entriesFn!=null && entriesFn.size() > 0) {
            			setGriding();

            			userListView.setVisibility(View.VISIBLE);
            		
            			emptyView.setVisibility(View.GONE);
            		} else {
            			Log.d(TAG, "no data");

            			// setEmptyView plus the explicit visibility changes hide the list and show
            			// the placeholder right away.
            			userListView.setEmptyView(emptyView);
            			userListView.setVisibility(View.GONE);
            			emptyView.setVisibility(View.VISIBLE);
            		}
            	}
            	
                // order 1 comes from showPb and 2 from hidePb; any other value, including the 0 of
                // messages without it, leaves the bar as it is.
                if (b.getInt("order") == 1) {
                	pb1.setVisibility(ProgressBar.VISIBLE);
    			} else if(b.getInt("order") == 2) {
    				pb1.setVisibility(ProgressBar.GONE);
    			} 
                
                // Calling Thread Start 
                switch (msg.what) {
                    // Only the load request sets what; flag messages obtained without one carry 0
                    // and match no case.
                    case SELECT_TODAY_ADMISSION_USER_LIST:
	            		if(returnThis()!=null) {
	                		runOnUiThread(new RunnableSelectTodayAdmissionUserList());
	                	}
                        break;
                }

            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    };
    
    // Show Message
    public void showMsg(final String msg) {
        // Sends a message flagged showToast with the text, which the handler shows as a short
        // toast.
        if (returnThis() != null) {
            runOnUiThread(new Runnable() {
                @Override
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
    
    // Show dialog
    public void showResultDialog(final String msg) {
        // Same route as showMsg, but flagged showAlert, so the handler shows the text in a dialog
        // with an OK button.
        if (returnThis() != null) {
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
    }

    // Show confirm dialog
    public void showConfirmDialog(
    		final int showConfirmCode
    		, final String msg) {
        // Same route as showMsg, with the code stored under showConfirm next to the text.
        if (returnThis() != null) {
            runOnUiThread(new Runnable() {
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

    // Thread List Show
    public void threadShowList() throws Exception {
    	// Posts through runOnUiThread and then the handler, so the redraw is queued behind
    	// messages already sent, such as a hidePb from the same call.
    	if(returnThis()!=null) {
    		runOnUiThread(new Runnable() {
	    		@Override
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
    
	// Show Progress Bar
    public void showPb() {
    	// Sent from the calling thread, so show and hide reach the handler in the order called.
    	Message message = handler.obtainMessage();
    	Bundle b = new Bundle();

    	b.putInt("order", 1);

    	message.setData(b);
    	handler.sendMessage(message);
    }
    
    // Hide Progress Bar
    public void hidePb() {
    	// Sent straight from the calling thread, like showPb; it can arrive more than once per
    	// load, which only hides the bar again.
    	Message message = handler.obtainMessage();
    	Bundle b = new Bundle();

    	b.putInt("order", 2);

    	message.setData(b);
    	handler.sendMessage(message);
    }

    /** ********************************************************************************************************* */
    /* Methods onResume, onPause */
    /** ********************************************************************************************************* */
    @Override
    public void onResume() {
        // Lets tasks that start after the screen returns make their REST call.
        super.onResume();

        // Finished
        // 화면 실행
        isFinished = false;
    }

    @Override
    public void onPause() {
        // Tasks already past their isFinished check still finish their call and parse after this
        // point.
        super.onPause();

        // Finished
        // 화면 종료
        isFinished = true;
    }

	/**
	 * Set true just before a pull starts GetDataTask and set false in its onPostExecute.
	 */
	Boolean pullDownRefreshIng = false;

}
