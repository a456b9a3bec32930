/*
 * Builds the settings screen: it inflates the layout, looks up eight buttons and wires each one to
 * start another screen, two of them a web view given an address from CommonConstant. A Handler
 * field turns incoming messages into a toast or an alert dialog. showMsg and showResultDialog post
 * such messages from a new background thread, and the "showToast" or "showAlert" flag in each
 * message's bundle picks which one appears. onResume resets FragmentHome.app_end each time the
 * fragment comes back to the foreground.
 */
package kr.co.bradevan.waitnumberstorem.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.bradevan.waitnumberstorem.activity.MainNoticeActivity;
import kr.co.bradevan.waitnumberstorem.activity.MainSettingsActivity;
import kr.co.bradevan.waitnumberstorem.activity.MainSettingsAutoLoginActivity;
import kr.co.bradevan.waitnumberstorem.activity.MainSettingsCertiInfoActivity;
import kr.co.bradevan.waitnumberstorem.activity.MainSettingsTodayUserListActivity;
import kr.co.bradevan.waitnumberstorem.activity.MyWebViewActivity;
import kr.co.bradevan.waitnumberstorem.activity.PaymentForm;
import kr.co.bradevan.waitnumberstorem.activity.R;
import kr.co.bradevan.waitnumberstorem.common.CommonConstant;

public class SettingsFragment extends Fragment 
{
	TextView titleBar;
	Button seeMore1CertiInfoBtn, seeMore2SettingAutoLogin, seeMore3EventList, seeMore4Settings, seeMore5CustomerList,
			seeMore6DayveLink, seeMore7CarrotLink, seeMore8PaymentLink;

	/**
	 * Shared by the two web-link buttons; each click replaces it with a fresh intent before
	 * starting it.
	 */
	Intent webIntent;

	private Typeface typefaceNanumGothic 				= null; 
	private Typeface typefaceNanumGothicBold			= null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        View view = inflater.inflate(R.layout.fragment_settings, null);
			
        titleBar = (TextView)view.findViewById(R.id.title_bar); 
        seeMore1CertiInfoBtn = (Button)view.findViewById(R.id.see_more_1_certi_info); 
        seeMore2SettingAutoLogin = (Button)view.findViewById(R.id.see_more_2_setting_auto_login); 
        seeMore3EventList = (Button)view.findViewById(R.id.see_more_3_event_list); 
        seeMore4Settings = (Button)view.findViewById(R.id.see_more_4_settings); 
        seeMore5CustomerList = (Button)view.findViewById(R.id.see_more_5_customer_list);
		seeMore6DayveLink = (Button)view.findViewById(R.id.see_more_6_dayve_link);
		seeMore7CarrotLink = (Button)view.findViewById(R.id.see_more_7_carrot_link);
		seeMore8PaymentLink = (Button)view.findViewById(R.id.see_more_8_payment_link);
				        
        // Typefaces are loaded from the activity's assets on every onCreateView, so the fragment
        // must already be attached when the view is built.
        typefaceNanumGothic = Typeface.createFromAsset(getActivity().getAssets(), "NanumGothic.otf"); 
        typefaceNanumGothicBold = Typeface.createFromAsset(getActivity().getAssets(), "NanumGothicBold.otf"); 

		titleBar.setTypeface(typefaceNanumGothic);
        
        // 인증정보
        seeMore1CertiInfoBtn.setOnClickListener(new View.OnClickListener() 
        {	
		    @Override
		    public void onClick(View v) 
		    {
		    	Intent PrefUserInfoIntent = new Intent(getActivity(), MainSettingsCertiInfoActivity.class);
				startActivity(PrefUserInfoIntent);
			}
		});  
        
        // 자동로그인 설정
        seeMore2SettingAutoLogin.setOnClickListener(new View.OnClickListener() 
        {	
		    @Override
		    public void onClick(View v) 
		    {
		    	Intent PrefAutoLoginIntent = new Intent(getActivity(), MainSettingsAutoLoginActivity.class);
				startActivity(PrefAutoLoginIntent);
			}
		});  


        // 이벤트 정보
        seeMore3EventList.setOnClickListener(new View.OnClickListener() 
        {
		    @Override
		    public void onClick(View v) 
		    {
		    	Intent PushListIntent = new Intent(getActivity(), MainNoticeActivity.class);
				startActivity(PushListIntent);
			}
		});
        
        // 설정
        seeMore4Settings.setOnClickListener(new View.OnClickListener() 
        {	
		    @Override
		    public void onClick(View v) 
		    {
                Intent intent = new Intent(getActivity(), MainSettingsActivity.class);
                startActivity(intent);
			}
		});
        
        // 고객 목록
        seeMore5CustomerList.setOnClickListener(new View.OnClickListener() 
        {	
		    @Override
		    public void onClick(View v) 
		    {
		    	Intent intent = new Intent(getActivity(), MainSettingsTodayUserListActivity.class);
				startActivity(intent);
			}
		});

		// 데이브
		seeMore6DayveLink.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The address goes under the extra key "loadingURL", so it must match the key
				// MyWebViewActivity reads.
				webIntent = new Intent(getActivity(), MyWebViewActivity.class);
				webIntent.putExtra("loadingURL", CommonConstant.adDayveURL);
				startActivity(webIntent);
			}
		});

		// 당근
		seeMore7CarrotLink.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				webIntent = new Intent(getActivity(), MyWebViewActivity.class);
				webIntent.putExtra("loadingURL", CommonConstant.adCarrotURL);
				startActivity(webIntent);
			}
		});

		// 결제
		seeMore8PaymentLink.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), PaymentForm.class);
				startActivity(intent);
			}
		});

        return view;
    }
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates this fragment, so the
	 * toasts and dialogs below run on that thread even when the messages are sent from worker
	 * threads.
	 */
	Handler handler = new Handler() 
	{
		public void handleMessage(android.os.Message msg) 
		{
			try
			{
				// A flag missing from the bundle reads as 0, so a message from showMsg shows only
				// a toast and one from showResultDialog shows only a dialog.
				Bundle b = msg.getData();
				
				if(b.getInt("showToast") == 1)
				{
					Toast.makeText(getActivity(), b.getString("msg"), Toast.LENGTH_SHORT).show(); 
				}
				
				if(b.getInt("showAlert") == 1)
				{
					// The positive button's listener is empty, so the click only closes the
					// dialog; the negative button gets an empty label and no listener.
					new AlertDialog.Builder(getActivity())
		            .setTitle(CommonConstant.alertTitle)
		            .setMessage(b.getString("msg"))
		            .setIcon(R.drawable.ic_dialog_img)
		            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
		            {
		                public void onClick(DialogInterface dialog, int whichButton)
		                {
		                }
		            })
		            .setNegativeButton("", null)
		            .show();
				}
			}
			catch(Exception e)
			{
				// Any exception while building the toast or dialog is printed and dropped, so a
				// failed message does not affect later ones.
				e.printStackTrace();
			}
		}
	};
	
	public void showMsg(final String msg)
	{
		// The worker thread only builds the message and hands it to the handler, so the toast
		// appears on the handler's thread. The call returns at once; for example, showMsg("done")
		// queues a bundle with showToast=1 and msg="done".
		new Thread(new Runnable()
		{
			public void run() 
			{
				Message message = handler.obtainMessage();
		        Bundle b = new Bundle();
		        b.putInt("showToast", 1);
		        b.putString("msg", msg);    	  	          
		        message.setData(b);
		      
		        handler.sendMessage(message);
				return;
			}

		}).start();
	}
	
	public void showResultDialog(final String msg)
	{
		new Thread(new Runnable()
		{
			public void run() 
			{
				// Same path as showMsg, but it sets showAlert, so handleMessage shows a dialog
				// titled with CommonConstant.alertTitle instead of a toast.
				Message message = handler.obtainMessage();
		        Bundle b = new Bundle();
		        b.putInt("showAlert", 1);
		        b.putString("msg",  msg);    	  	          
		        message.setData(b);
		      
		        handler.sendMessage(message);
				return;
			}

		}).start();
	}
	
	public void onResume() 
    {
        super.onResume();

		// Runs on every resume, including after returning from any screen opened above, so app_end
		// is back at 0 whenever this fragment is in front.
		FragmentHome.app_end = 0;
    }
}
