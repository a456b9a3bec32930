/*
 * Builds JSON requests for a waiting-list server and posts them, with one public method per server
 * endpoint, through callServerMethod, which returns the response body or "F". Each Rest method
 * sets controllerName and methodName, joins them to serverName, fills a JSONObject from the passed
 * domain objects plus fixed flags such as activateYn "Y", and stores its text in inputJson before
 * the call. Some methods return the raw body for the caller to parse, while others extract one
 * field such as result or totalCount and map failures to "F", "FAIL" or "0". The URL, JSON and
 * date fields are instance state that every call overwrites, so they only describe the most recent
 * request. RestRegisterNoticeWithImage instead uses the Apache HTTP client for a multipart upload,
 * first writing the image into the app cache directory.
 */
package kr.co.bradevan.waitnumberstorem.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.bradevan.waitnumberstorem.domain.EventNotice;
import kr.co.bradevan.waitnumberstorem.domain.WaitingNumberStore;
import kr.co.bradevan.waitnumberstorem.domain.WaitingPreference;
import kr.co.bradevan.waitnumberstorem.domain.WaitingRecommendation;
import kr.co.bradevan.waitnumberstorem.domain.WaitingUser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * callServerMethod opens a new HttpURLConnection for every request, so no connection is kept
 * between calls.
 */
public class WaitnumberStoreMRest 
{
	String TAG = "WaitnumberStoreMRest";
	
	// REST 통신 데이터
	int responseCode = 0;
	/**
	 * Path pieces that each Rest method sets, from which fullUrl is rebuilt before every request
	 * as serverName + "/" + controllerName + "/" + methodName, for example serverName +
	 * "/waitingMerchantController/login".
	 */
	String controllerName = "";
	String methodName = "";
	/**
	 * Read from CommonConstant when the object is created; RestRegisterNoticeWithImage also reads
	 * the constant again.
	 */
	String serverName = CommonConstant.serverNames;
	int isRunning = 0;
	String fullUrl = "";
	/**
	 * Refreshed from CommonUtils.getNowDate() by most Rest methods and again inside
	 * callServerMethod, and sent as registerDate or modifyDate.
	 */
	String nowDate;
	
	/**
	 * Holds the body of the most recent request, and it keeps that value after the call returns.
	 */
	String inputJson = "";
	
	/**
	 * Asks the server to start certification for the user's phone number. Returns the response's
	 * result field, or "F" when the call fails, the body is not JSON, or result is missing.
	 */
	public String RestCertificationStep1(WaitingUser waitUserParam)
	{
		String plusResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		controllerName = "waitingCertificationController";
		methodName = "requestCertification";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		// A failure while filling the object is only printed, and the object built so far is still
		// sent; every Rest method below follows this pattern.
		try 
		{
			obj.put("phoneNumber", waitUserParam.getPhoneNumber());
			obj.put("activateYn", "Y");
		    obj.put("modifyDate", this.nowDate);
		    obj.put("registerDate", this.nowDate);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		String callResult = callServerMethod(fullUrl, inputJson);		
		// callServerMethod returns exactly "F" on any exception or on a status other than 200 or
		// 204, so this guard skips parsing in that case.
		if ( !callResult.equals("F") )
		{
			try 
			{
				// A 204 reply produces an empty body, so new JSONObject("") throws here and the
				// method returns "F".
				JSONObject object = new JSONObject(callResult);
				try
				{
					plusResult = object.getString("result").toString();
				}
				catch(Exception e)
				{
					plusResult = "F";
					e.printStackTrace();
				}
			}
			catch (JSONException e) 
			{
				plusResult = "F";
			}			
		}
		
		// Logs the extracted result rather than the raw body.
		Log.d(TAG, "callResult:" + plusResult);
		
		// 실패 시 F
		return plusResult;
	}
	
	/**
	 * Sends the phone number together with the certification number taken from the user. Return
	 * values follow the same rules as RestCertificationStep1: the result field, or "F" for a
	 * transport failure, an unparseable body or a missing result.
	 */
	public String RestCertificationStep2(WaitingUser waitUserParam)
	{
		String plusResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		controllerName = "waitingCertificationController";
		methodName = "requestAdmission";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("phoneNumber", waitUserParam.getPhoneNumber());
			obj.put("certificationNumber", waitUserParam.getCertiNum());
			obj.put("activateYn", "Y");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		String callResult = callServerMethod(fullUrl, inputJson);		
		if ( !callResult.equals("F") )
		{
			try 
			{
				JSONObject object = new JSONObject(callResult);
				try
				{
					plusResult = object.getString("result").toString();
				}
				catch(Exception e)
				{
					plusResult = "F";
					e.printStackTrace();
				}
			}
			catch (JSONException e) 
			{
				plusResult = "F";
			}			
			
		}
		
		return plusResult;
	}
	
	// 로그인
	public String RestLogin(WaitingNumberStore waitingNumberStoreParam)
	{
		// Returns the login response's totalCount as text; for example, a body of {"totalCount":1}
		// gives "1", because getString turns the number into its text. Any failure yields "0", so
		// a failed call looks the same as a count of zero.
		String callResult = "F";
		String plusResult = "0";
		
		// URL
		controllerName = "waitingMerchantController";
		methodName = "login";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", waitingNumberStoreParam.getMerchantId());
			obj.put("password", waitingNumberStoreParam.getPassword());
			obj.put("restrictionYn", "Y");
		    obj.put("activateYn", "Y");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		if ( !callResult.equals("F") )
		{
			try 
			{
				JSONObject object = new JSONObject(callResult);

				try
				{
					plusResult = object.getString("totalCount");
				}
				catch(Exception e)
				{
					plusResult = "0";
				}			
			}
			catch (JSONException e) 
			{
				plusResult = "0";
			}			
		}
		else
		{
			plusResult = "0";
		}
		
		return plusResult;
	}
	
	// 회원조회
	public String RestSelectMerchantInformation(WaitingNumberStore waitingNumberStoreParam)
	{
		// Returns the raw response text for the caller to parse, or "F" on failure. nowDate is not
		// refreshed here because no date is sent.
		String callResult = "F";
		
		// URL
		controllerName = "waitingMerchantController";
		methodName = "selectMerchantInformation";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", waitingNumberStoreParam.getMerchantId());
			obj.put("activateYn", "Y");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		return callResult;
	}
	
	/**
	 * Sends the new additionalNoti value and returns what the server echoes under additionalNoti,
	 * but only when it equals the value sent. For example, sending "3" and receiving
	 * {"additionalNoti":"3"} returns "3", while receiving "2" returns "F".
	 */
	public String RestUpdateAdditionalNoti(WaitingPreference waitingPreferenceParam)
	{
		String callResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		// URL
		controllerName = "waitingMerchantController";
		methodName = "updateAdditionalNoti";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", waitingPreferenceParam.getMerchantId());
			obj.put("additionalNoti", waitingPreferenceParam.getAdditionalNoti());
			obj.put("activateYn", "Y");
			obj.put("modifyDate", this.nowDate);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		Log.d(TAG, "callResult::" + callResult);
		
		
		if ( !callResult.equals("F") )
		{
			try 
			{
				JSONObject object = new JSONObject(callResult);
				try 
				{
					callResult = object.getString("additionalNoti");
					// If getAdditionalNoti() is null, this equals call throws, and the catch below
					// turns the result into "F".
					if ( !waitingPreferenceParam.getAdditionalNoti().equals(callResult) )
					{
						// DB에 입력한 값과 다를 때
						callResult = "F";
					}
				}
				catch (Exception e2)
				{
					callResult = "F";
				}
				
			} 
			catch (JSONException e) 
			{
				callResult = "F";
			}			
		}
		else
		{
			// 실패(F) 콜백 받았다면
			callResult = "F";
		}
			
		return callResult;
	}
	
	/**
	 * runModeParam chooses which one of userName (2), phoneNumber (3) or qrCode (4) carries the
	 * typed input, and the other two are sent empty. Returns totalCount as text, "F" on a
	 * transport failure or a non-JSON body, and "1" when the body is JSON but has no totalCount.
	 */
	public String RestSelectDuplicationUser(int runModeParam, WaitingNumberStore waitingNumberStoreParam, WaitingUser waitingUserParam)
	{
		String callResult = "F";
		
		// URL
		controllerName = "waitingUserController";
		methodName = "selectDuplicationUser";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", waitingNumberStoreParam.getMerchantId());
		
			// 2: 이름, 3: 전화번호, 4: QR 코드
			if (runModeParam == 2)
			{
				obj.put("qrCode", "");
				obj.put("phoneNumber", "");
				obj.put("userName", waitingUserParam.getInputText());
			}
			else if (runModeParam == 3)
			{
				obj.put("qrCode", "");
				obj.put("phoneNumber", waitingUserParam.getInputText());
				obj.put("userName", "");
			}
			else if (runModeParam == 4)
			{
				obj.put("qrCode", waitingUserParam.getInputText());
				obj.put("phoneNumber", "");
				obj.put("userName", "");
			}
			
			// For a mode other than 2, 3 or 4, none of the three lookup keys is added, so the
			// request carries only merchantId and these two flags.
			obj.put("admissionYn", "N");
		    obj.put("activateYn", "Y");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		
		if ( !callResult.equals("F") )
		{
			try 
			{
				JSONObject object = new JSONObject(callResult);
				try
				{
					callResult = object.getString("totalCount");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// A missing totalCount falls back to "1" rather than "0", so the caller sees a
					// non-zero count.
					callResult = "1";
				}
			}
			catch (JSONException e) 
			{
				callResult = "F";
			}			
			
		}
		else
		{
			callResult = "F";
		}
		
		return callResult;
	}
	
	/**
	 * Posts merchantId, activateYn "Y" and today's date as registerDate, then returns the raw
	 * response or "F".
	 */
	public String RestSelectRegisterTeamAndUser(WaitingNumberStore waitingNumberStoreParam)
	{
		String callResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		// URL
		controllerName = "waitingUserController";
		methodName = "selectRegisterTeamAndUser";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", waitingNumberStoreParam.getMerchantId());
			obj.put("activateYn", "Y");
			obj.put("registerDate", nowDate);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		return callResult;
	}
	
	/**
	 * Sends the same endpoint and the same three keys as RestSelectRegisterTeamAndUser, and
	 * returns the raw response or "F".
	 */
	public String RestSelectUserTotalCountToday(WaitingNumberStore waitingNumberStoreParam)
	{
		String callResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		// URL
		controllerName = "waitingUserController";
		methodName = "selectRegisterTeamAndUser";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", waitingNumberStoreParam.getMerchantId());
			obj.put("activateYn", "Y");
			obj.put("registerDate", nowDate);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		return callResult;
	}
	
	/**
	 * Requests today's user list filtered to admissionYn "N" and activateYn "Y", and returns the
	 * unparsed body or "F" on failure.
	 */
	public String RestGetWaitList(WaitingNumberStore waitingNumberStoreParam)
	{
		String callResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		// URL
		controllerName = "waitingUserController";
		methodName = "selectUserList";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", waitingNumberStoreParam.getMerchantId());
			obj.put("registerDate", nowDate);
			obj.put("admissionYn", "N");
			obj.put("activateYn", "Y");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		return callResult;
	}
	
	/**
	 * Sends the same four keys as RestSelectTodayAdmissionUserList and differs only in the
	 * endpoint. Returns the raw body or "F".
	 */
	public String RestSelectRecentAdmissionUserList(WaitingNumberStore waitingNumberStoreParam)
	{
		String callResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		// URL
		controllerName = "waitingUserController";
		methodName = "selectRecentAdmissionUserList";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", waitingNumberStoreParam.getMerchantId());
			obj.put("admissionYn", "Y");
			obj.put("activateYn", "Y");
			obj.put("registerDate", nowDate);		
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		return callResult;
	}
	
	public String RestSelectTodayAdmissionUserList(WaitingNumberStore waitingNumberStoreParam)
	{
		String callResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		// URL
		controllerName = "waitingUserController";
		methodName = "selectTodayAdmissionUserList";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", waitingNumberStoreParam.getMerchantId());
			obj.put("registerDate", nowDate);
			obj.put("admissionYn", "Y");
			obj.put("activateYn", "Y");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		return callResult;
	}
	
	/**
	 * Registers a waiting user and returns the server's result field. A transport failure, or a
	 * JSON body without result, gives "FAIL". A body that is not JSON at all is returned
	 * unchanged, because that catch leaves callResult holding the raw text.
	 */
	public String RestRegUser(int runModeParam, String totalCountParam, WaitingNumberStore waitingNumberStoreParam, WaitingUser waitingUserParam)
	{
		String callResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		
		// URL
		controllerName = "waitingUserController";
		methodName = "registerUser";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", waitingNumberStoreParam.getMerchantId());
			
			// 2: 이름, 3: 전화번호, 4: QR 코드
			if (runModeParam == 2)
			{
				obj.put("qrCode", "");
				obj.put("phoneNumber", "");
				obj.put("userName", waitingUserParam.getInputText());
				// 동반인 추가
				obj.put("companion", waitingUserParam.getCompanion());
			}
			else if (runModeParam == 3)
			{
				obj.put("qrCode", "");
				obj.put("phoneNumber", waitingUserParam.getInputText());
				obj.put("userName", "");
				// 동반인 추가
				obj.put("companion", waitingUserParam.getCompanion());
			}
			else if (runModeParam == 4)
			{
				obj.put("qrCode", waitingUserParam.getInputText());
				obj.put("phoneNumber", "");
				obj.put("userName", "");
				// 동반인 추가
				obj.put("companion", waitingUserParam.getCompanion());
			}
			
			// 이 부분을 totalCount 와 비교해서 다음 순서로 할 지 보내야 한다.
			if (totalCountParam.equals("0"))
			{
				// 0일 때는 없으므로 바로 다음 만석(Y)으로 보낸다.
				obj.put("nextTurnYn", "Y");
			}
			else
			{
				// 아니면 대기자가 있으므로 순번대기(N) 상태로 보낸다.
				obj.put("nextTurnYn", "N");
			}
			
			// If totalCountParam is null, the equals above throws, so these flags and dates are
			// never added, yet the partial object is still sent.
			obj.put("admissionYn", "N");
		    obj.put("activateYn", "Y");
		    obj.put("modifyDate", this.nowDate);
		    obj.put("registerDate", this.nowDate);
		    // registrationId and receiveNotificationYn are always sent empty by this method.
		    obj.put("registrationId", "");
		    obj.put("receiveNotificationYn", "");

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		if ( !callResult.equals("F") )
		{
			try 
			{
				JSONObject object = new JSONObject(callResult);
				try
				{
					callResult = object.getString("result");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					callResult = "FAIL";
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}			
		}
		else
		{
			callResult = "FAIL";
		}
		
		return callResult;
	}
	
	
	// 대기 상태 -> 취소 상태로 변경하는 로직
	public String RestUpdateDeactivateUser(WaitingNumberStore waitingNumberStoreParam, WaitingUser waitingUserParam)
	{
		// Sets the given waiting user's activateYn to "N" with a fresh modifyDate. Returns the
		// result field, "FAIL" when the call fails or result is missing, and the raw body when it
		// is not JSON.
		String callResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		Log.d(TAG, "merchantId::" + waitingNumberStoreParam.getMerchantId());
		Log.d(TAG, "idWaitingUsers::" + waitingUserParam.getIdWaitingUsers());
		// URL
		controllerName = "waitingUserController";
		methodName = "updateDeactivateUser";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;	
		Log.d(TAG, "fullUrl::" + fullUrl);
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("activateYn", "N");
			obj.put("modifyDate", this.nowDate);
			obj.put("merchantId", waitingNumberStoreParam.getMerchantId());
			obj.put("idWaitingUsers", waitingUserParam.getIdWaitingUsers());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		if ( !callResult.equals("F") )
		{
			try 
			{
				JSONObject object = new JSONObject(callResult);
				try
				{
					callResult = object.getString("result");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					callResult = "FAIL";
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}			
		}
		else
		{
			callResult = "FAIL";
		}
		
		return callResult;
		
	}
	
	/**
	 * Sends two user ids in one request. getIdWaitingUsers() goes under idWaitingUserDeactivateYn
	 * with the admission, next-turn and activate flags all "N". getIdWaitingUsersNextTurnYn() goes
	 * under idWaitingUsersNextTurnYn with nextTurnNextTurnYn "Y". The result field is returned
	 * under the same "FAIL" and raw-body rules as RestUpdateDeactivateUser.
	 */
	public String RestUpdateDeactivateUserAndNextTurnYn(WaitingNumberStore waitingNumberStoreParam, WaitingUser waitingUserParam)
	{
		String callResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		Log.d(TAG, "nowDate::" + nowDate);
		Log.d(TAG, "merchantId::" + waitingNumberStoreParam.getMerchantId());
		Log.d(TAG, "idWaitingUsers::" + waitingUserParam.getIdWaitingUsers());
		Log.d(TAG, "getIdWaitingUsersNextTurnYn::" + waitingUserParam.getIdWaitingUsersNextTurnYn());
		// URL
		controllerName = "waitingUserController";
		methodName = "updateDeactivateUserAndUserNextTurnYn";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;		
		Log.d(TAG, "fullUrl::" + fullUrl);
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", waitingNumberStoreParam.getMerchantId());
			obj.put("idWaitingUserDeactivateYn", waitingUserParam.getIdWaitingUsers());
			obj.put("deactivateAdmissionYn", "N");
			obj.put("deactivateNextTurnYn", "N");
			obj.put("deactivateActivateYn", "N");
			obj.put("idWaitingUsersNextTurnYn", waitingUserParam.getIdWaitingUsersNextTurnYn());
			obj.put("nextTurnAdmissionYn", "N");
			obj.put("nextTurnNextTurnYn", "Y");
			obj.put("activateYn", "Y");
			obj.put("modifyDate", this.nowDate);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		if ( !callResult.equals("F") )
		{
			try 
			{
				JSONObject object = new JSONObject(callResult);
				try
				{
					callResult = object.getString("result");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					callResult = "FAIL";
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}			
		}
		else
		{
			callResult = "FAIL";
		}
		
		return callResult;
	}
	
	// 알림 리스트
	public String RestGetNoticeList(WaitingNumberStore waitingNumberStoreParam)
	{
		// Returns the merchant's active event list as raw text, or "F".
		String callResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		// URL
		controllerName = "waitingEventController";
		methodName = "selectMerchantEventList";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", waitingNumberStoreParam.getMerchantId());
			obj.put("activateYn", "Y");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		return callResult;
	}
	
	// 알림 상세
	public String RestGetNoticeDetail(EventNotice eventNoticeParam)
	{
		// Looks up one event by idWaitingEvents and merchantId, and returns the raw body or "F".
		String callResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		// URL
		controllerName = "waitingEventController";
		methodName = "selectEventInformation";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("idWaitingEvents", eventNoticeParam.getIdWaitingEvents());
			obj.put("merchantId", eventNoticeParam.getMerchantId());
			obj.put("activateYn", "Y");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		return callResult;
	}
	
	// 대기자 수 조회
	public String RestGetWaitPersonNumber(WaitingNumberStore waitingNumberStoreParam)
	{
		// Counts today's active users that are not yet admitted through selectUserTotalCount. The
		// body is returned unparsed, so the caller has to extract the count.
		String callResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		// URL
		controllerName = "waitingUserController";
		methodName = "selectUserTotalCount";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", waitingNumberStoreParam.getMerchantId());
			obj.put("registerDate", nowDate);
			obj.put("admissionYn", "N");
			obj.put("activateYn", "Y");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		return callResult;
	}
	
	// 만석 중에 다음 입장으로 클릭했을 때
	public String RestEntranceNextPerson(WaitingNumberStore waitingNumberStoreParam, WaitingUser waitingUserParam)
	{
		
		// Sets admissionYn "Y" and nextTurnYn "N" for the given user. Unlike the deactivate
		// methods there is no else branch, so a transport failure returns "F", while a JSON body
		// without result returns "FAIL" and a non-JSON body comes back unchanged.
		String callResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		// URL
		controllerName = "waitingUserController";
		methodName = "updateUserAdmissionYn";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", waitingNumberStoreParam.getMerchantId());
			obj.put("nextTurnYn", "N");
			obj.put("admissionYn", "Y");
			obj.put("activateYn", "Y");
			obj.put("modifyDate", this.nowDate);
			obj.put("idWaitingUsers", waitingUserParam.getIdWaitingUsers());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		if ( !callResult.equals("F") )
		{
			try 
			{
				JSONObject object = new JSONObject(callResult);
				try
				{
					callResult = object.getString("result");
				}
				catch(Exception e)
				{
					callResult = "FAIL";
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}			
		}
		
		return callResult;
	}
	
	// 순번대기 중에 다음 입장으로 클릭했을 때
	public String RestUpdateUserAdmissionYnAndUserNextTurnYn(WaitingNumberStore waitingNumberStoreParam, WaitingUser waitingUserParam)
	{
		// Fills idWaitingUsersAdmissionYn and idWaitingUsersNextTurnYn from the parameter's
		// getAdmissionYn() and getNextTurnYn(), plus the additionalNoti turn and id values. It
		// also sends the flag pairs admission* = (Y, N) and nextTurn* = (N, Y). Return rules match
		// RestEntranceNextPerson.
		String callResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		// URL
		controllerName = "waitingUserController";
		methodName = "updateUserAdmissionYnAndUserNextTurnYn";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", waitingNumberStoreParam.getMerchantId());
			obj.put("idWaitingUsersAdmissionYn", waitingUserParam.getAdmissionYn());
			obj.put("idWaitingUsersNextTurnYn", waitingUserParam.getNextTurnYn());
			// 다음대기번호 user의 turn 값
			obj.put("additionalNotiUserTurn", waitingUserParam.getAdditionalNotiUserTurn());
			// 다음대기번호 user의 id 값
			obj.put("additionalNotiUserId", waitingUserParam.getAdditionalNotiUserId());
			obj.put("admissionAdmissionYn", "Y");
			obj.put("admissionNextTurnYn", "N");
			obj.put("nextTurnAdmissionYn", "N");
			obj.put("nextTurnNextTurnYn", "Y");
			obj.put("activateYn", "Y");
			obj.put("modifyDate", this.nowDate);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		if ( !callResult.equals("F") )
		{
			try 
			{
				JSONObject object = new JSONObject(callResult);
				try
				{
					callResult = object.getString("result");
				}
				catch(Exception e)
				{
					callResult = "FAIL";
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}			
		}
		
		return callResult;
	}
	
	// 대기자 중에 해당 대기자 클릭하여 입장으로 클릭했을 때
	public String RestEntranceOtherPerson(WaitingNumberStore waitingNumberStoreParam, WaitingUser waitingUserParam)
	{
		// Builds exactly the same request as RestEntranceNextPerson against the same
		// updateUserAdmissionYn endpoint, with the same return rules.
		String callResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		// URL
		controllerName = "waitingUserController";
		methodName = "updateUserAdmissionYn";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", waitingNumberStoreParam.getMerchantId());
			obj.put("nextTurnYn", "N");
			obj.put("admissionYn", "Y");
			obj.put("activateYn", "Y");
			obj.put("modifyDate", this.nowDate);
			obj.put("idWaitingUsers", waitingUserParam.getIdWaitingUsers());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		if ( !callResult.equals("F") )
		{
			try 
			{
				JSONObject object = new JSONObject(callResult);
				try
				{
					callResult = object.getString("result");
				}
				catch(Exception e)
				{
					callResult = "FAIL";
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}			
		}
		
		return callResult;
	}
	
	// 가맹점 추천 목록 조회
	public String RestSelectMerchantRecommendationList(WaitingRecommendation waitingRecommendationParam, Context contextParam)
	{
		// Posts merchantId with activateYn "Y" and returns the raw body or "F".
		String callResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		// URL
		controllerName = "waitingMemberRecommendationController";
		methodName = "selectMerchantRecommendationList";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", waitingRecommendationParam.getMerchantId());
			obj.put("activateYn", "Y");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		return callResult;
	}
	
	public String RestSelectRecommendationInformation(WaitingNumberStore merchantParam)
	{
		String callResult = "F";
		
		// Uses waitingRecommendationController, not the waitingMemberRecommendationController of
		// the list method above, and returns the raw body or "F".
		controllerName = "waitingRecommendationController";
		methodName = "selectRecommendationInformation";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;
		
		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", merchantParam.getMerchantId());
			obj.put("activateYn", "Y");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		return callResult;		
	}
	
	// 이미지 파일 없는 이벤트 등록
	public String RestRegisterNotice(EventNotice eventNoticeParam)
	{
		// Registers an event with an empty imageFileUrl. Returns the result field, or "F" for a
		// transport failure or any parse problem.
		String callResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		
		// URL
		controllerName = "waitingEventController";
		methodName = "registerEvent";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;		

		// JSON 파라미터 셋팅
		JSONObject obj = new JSONObject(); 
		
		try 
		{
			obj.put("merchantId", eventNoticeParam.getMerchantId());
			obj.put("subject", eventNoticeParam.getSubject());
			obj.put("content", eventNoticeParam.getContent());
			obj.put("imageFileUrl", "");
			obj.put("activateYn", "Y");
			obj.put("modifyDate", this.nowDate);
			obj.put("registerDate", this.nowDate);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		inputJson = obj.toString();
		
		
		// 통신
		callResult = callServerMethod(fullUrl, inputJson);
		
		if ( !callResult.equals("F") )
		{
			Log.d(TAG, "callResult:" + callResult);
			try 
			{
				// Any failure here, whether the JSON is bad or result is missing, lands in the
				// catch below.
				callResult = new JSONObject(callResult).getString("result").toString();
			}
			catch(Exception e)
			{
				// 실패는 F로 이뤄진다.
				callResult = "F";
				e.printStackTrace();
			}			
		}	
		
		return callResult;
	}
	
	// 이미지 파일 있는 이벤트 등록 REST
	public String RestRegisterNoticeWithImage(EventNotice eventNoticeParam
			, Context context) throws ClientProtocolException, IOException
	{
		// Returns the upload response's result field. Returns "F" when building or sending the
		// request fails, when no entity comes back, or when the body has no result. An IOException
		// can still escape while the entity is being read.
		String plusResult = "F";
		
		nowDate = CommonUtils.getNowDate();
		
		// URL : 이미지 파일 업로드 할 때 사용
		serverName = CommonConstant.serverNames;
		controllerName = "waitingEventController";
		methodName = "registerEventWithImage";
		fullUrl = serverName + "/" + controllerName + "/" + methodName;		

		// A fresh client is created for each upload, and both branches below shut down its
		// connection manager.
		HttpClient httpclient = new DefaultHttpClient();
		HttpEntity resEntity =  null;
		File file = null;
		
	    try {
	            httpclient.getParams().setParameter(
	                    "http.protocol.version", HttpVersion.HTTP_1_1);
	            HttpPost httppost = new HttpPost(fullUrl);
	            MultipartEntity mpEntity = new MultipartEntity();
	            mpEntity.addPart("merchantId",new StringBody(eventNoticeParam.getMerchantId()));
	            // subject and content get an explicit UTF-8 text/plain type so that non-ASCII text
	            // such as Korean keeps its encoding; the other string parts use the
	            // single-argument constructor.
	            mpEntity.addPart("subject",new StringBody(eventNoticeParam.getSubject(), ContentType.create("text/plain", "UTF-8")));
	            mpEntity.addPart("content",new StringBody(eventNoticeParam.getContent(), ContentType.create("text/plain", "UTF-8")));
	            mpEntity.addPart("imageFileUrl",new StringBody(""));
	            mpEntity.addPart("activateYn",new StringBody("Y"));
	            mpEntity.addPart("modifyDate",new StringBody(this.nowDate));
	            mpEntity.addPart("registerDate",new StringBody(this.nowDate));
	            
	            // 파일 추가
	            Bitmap selectedImg = eventNoticeParam.getImageFile(); 
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();     
	   		    // PNG is lossless, so Bitmap.compress ignores the quality value 0. A null bitmap
	   		    // throws here, and the catch then leaves resEntity null, which leads to "F".
	   		    selectedImg.compress(Bitmap.CompressFormat.PNG, 0, bos); 
	   		    byte[] data = bos.toByteArray();
	   		    
	   		    Log.d(TAG, "img size3:" + data.length);
	   		    // Forms the name from the merchant id, an underscore, the millisecond stamp and
	   		    // ".png"; for example, merchant "m100" gives "m100_" followed by the stamp and
	   		    // ".png".
	   		    String fileName = eventNoticeParam.getMerchantId() + "_" +  CommonUtils.getNowDateMiliSec() + ".png";
	   		    Log.d(TAG, "fileName::" +  fileName);
	   		    // 안드로이드 sdcard에 쓰지 않고, 특정 디렉토리 cache 사용
	   		    file = new File(context.getCacheDir(), fileName);
	   		    // createNewFile does nothing if the file already exists, and FileOutputStream then
	   		    // overwrites it from the start.
	   		    file.createNewFile();
	    	    FileOutputStream fos = new FileOutputStream(file);
	    	    // The finally block closes the stream even if the write fails, and it runs before
	    	    // FileBody reads the file.
	    	    try {
	    	        fos.write(data);
	    	        fos.flush();
	    	    } finally {
	    	        fos.close();
	    	    }

	   		    // FileBody reads the file from disk when the request executes, so the file must
	   		    // still exist until execute returns; it is deleted only after that.
	   		    ContentBody cbFile = new FileBody(file, "image/png");
	   			mpEntity.addPart("file", cbFile);

	            httppost.setEntity(mpEntity);
	            resEntity = httpclient.execute(httppost).getEntity();
	    } catch (Exception e) {
	            e.printStackTrace();
	    } 
		// The request has been sent (or has failed) by now, so the cache copy is no longer needed.
		if ( file != null )
		{
			file.delete();
		}

		
		if ( resEntity != null )
		{
			// The body is read into a string before the shutdown, because shutting down the
			// connection manager releases the connection that the entity is read from.
			String tmpStr = EntityUtils.toString(resEntity);
			httpclient.getConnectionManager().shutdown();
			
			try 
			{
				JSONObject jsonObject = new JSONObject(tmpStr); 

				plusResult = jsonObject.getString("result").toString();
			} 
			catch (Exception error) 
			{
				plusResult = "F";
				error.printStackTrace();

			}
		}		
		else
		{
			httpclient.getConnectionManager().shutdown();
			plusResult = "F";
		}
		
		return plusResult;
	}
	
	
	/**
	 * Posts inputJson as a UTF-8 application/json body to fullUrl and returns the response text,
	 * or "F". Both parameters shadow the fields of the same names, so those fields are not read
	 * here. A status of 200 or 204 yields the body, which is empty for 204; any other status, and
	 * any exception, yields "F".
	 */
	public String callServerMethod(String fullUrl, String inputJson)
	{
		String callResult = "";
		
		nowDate = CommonUtils.getNowDate();
		// 통신
		try 
		{
			URL postUrl = new URL(fullUrl);
			HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
			connection.setConnectTimeout(CommonConstant.serverConnectTimeOut);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			// Redirects are not followed, so a 3xx reply reaches the status check below and
			// becomes "F".
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			
			OutputStream os = connection.getOutputStream();
			os.write(inputJson.getBytes("UTF-8"));
			os.flush();
			os.close();
			
			responseCode = connection.getResponseCode();
			
			// For a 4xx or 5xx status, getInputStream throws IOException, and the outer catch
			// turns that into "F" before the status check runs.
			InputStream in = connection.getInputStream();
			
			if ( responseCode == 200 || responseCode == 204 )
			{
				// Reads the body line by line, dropping the original line endings and adding "\n"
				// after each line. For example, {"a":1} comes back as {"a":1} plus a newline,
				// which JSONObject still parses.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in), 8192);
				StringBuilder builder = new StringBuilder();
				
				try 
				{
					while (true) 
					{
						String line = reader.readLine();
						
						if (line == null)
						{
							break;
						}
						
						builder.append(line).append("\n");
					}

				} 
				catch (IOException e) 
				{
					// A read error partway through is only printed, and the lines read so far are
					// still returned.
					e.printStackTrace();
				}
				
				callResult = builder.toString();
			}
			else
			{
				callResult = "F";
			}
			in.close();
			
		}
		catch (Exception e) 
		{
			// 통신 중 에러 발생 시 F
			e.printStackTrace();
			callResult = "F";
		}
		
		isRunning = 0;
		
		return callResult;
	}
}
