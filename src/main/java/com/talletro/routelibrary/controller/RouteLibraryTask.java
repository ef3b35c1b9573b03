/*
 * Runs one RouteApiType request off the main thread and reports the outcome back on it. The
 * background step checks connectivity, picks the transport from the request type and records any
 * failure in errorCode. onPostExecute then reads that field to choose between OnSuccess and
 * OnFail. errorCode starts as SUCCESS and is changed only in failure branches, so a request that
 * returns null without throwing is still reported through OnSuccess.
 */
package com.talletro.routelibrary.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.talletro.lanlibrary.LanController;
import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RequestType;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.exception.NetworkException;
import com.talletro.routelibrary.exception.TimeoutException;
import com.talletro.routelibrary.model.HttpRequestModel;
import com.talletro.routelibrary.utils.LibraryLoger;
import com.talletro.routelibrary.utils.LibraryPhoneStateUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class RouteLibraryTask extends AsyncTask<RouteApiType, Void, String> {

	/**
	 * Taken from the first execute argument in the background step and read again when notifying,
	 * so the callback receives the same type.
	 */
	private RouteApiType apiType;
	
	private HttpRequestModel model;

	private HashMap<String, String> params;

	private Context mContext;

	private TaskResultListener listener;

	/**
	 * Set to SUCCESS in the constructor and overwritten only by the background step's failure
	 * branches. notifyResult reads it after doInBackground has finished.
	 */
	private ErrorCode errorCode;

	@Override
	protected final String doInBackground(RouteApiType... params) {
		return requestInBackground(params);
	}

	@Override
	protected final void onPostExecute(String result) {
		notifyResult(result);
	}
	
	

	public RouteLibraryTask(Context context, TaskResultListener listener,HashMap<String, String> params,HttpRequestModel model) 
	{
		this.mContext = context;
		this.listener = listener;
		this.params = params;
		this.errorCode = ErrorCode.SUCCESS;
		this.model = model;

	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Only the first varargs element is used. LAN_REQUEST types need Wi-Fi and every other type
	 * needs internet. A failed check returns null with NO_WIFI or NO_INTERNET set, and no request
	 * is made.
	 */
	@SuppressWarnings("deprecation")
	private String requestInBackground(RouteApiType... params) {
		String result = null;
		apiType = params[0];

		if (apiType.getRequestType() == RequestType.LAN_REQUEST) {
			if (!LibraryPhoneStateUtil.isWifiConnect(mContext)) {
				errorCode = ErrorCode.NO_WIFI;

				return result;
			}
		} else {
			if (!LibraryPhoneStateUtil.hasInternet(mContext)) {
				errorCode = ErrorCode.NO_INTERNET;

				return result;
			}
		}
		
		
		// Each transport exception maps to one code: TimeoutException to TIMEOUT_ERROR,
		// NetworkException to NO_INTERNET and IOException to NETWORK_ERROR. In all three cases
		// result stays null.
		try {
			result = fetchResponse(apiType, this.params);
		} catch (TimeoutException e) {
			
			errorCode = ErrorCode.TIMEOUT_ERROR;

		} catch (NetworkException e) {

			errorCode = ErrorCode.NO_INTERNET;

		} catch (IOException e) {

			errorCode = ErrorCode.NETWORK_ERROR;

		}
		
		if (result == null || result.equals("")) {
			
			if (apiType.getRequestType() == RequestType.LAN_REQUEST) {
				
			}else{
				
			}
		}else{
			LibraryLoger.d("The result is:"+result);
		}
		
		return result;
	}

	/**
	 * Callbacks fire only when a listener is set and no HttpRequestModel was given. A SUCCESS code
	 * calls OnSuccess with the raw result, which may be null. Any other non-null code calls OnFail
	 * with that code.
	 */
	private void notifyResult(String result) {

			if (errorCode == ErrorCode.SUCCESS) {
				if (listener != null && model == null) {
					listener.OnSuccess(apiType, result);
				}
			} else if (errorCode != null ){
				if (listener != null && model == null) {
					listener.OnFail(apiType, errorCode);
				}
			}
		super.onPostExecute(result);
	}
	
	/**
	 * Chooses the transport through the code table: 1 is GET, 2 is plain POST, 6 is a LAN request,
	 * and 3 is a secure POST after a server lookup. Codes 4 and 5, and the unset 0, have no case,
	 * so those types return null. Each checked exception is rethrown as its own type.
	 */
	private static String fetchResponse(RouteApiType apiType,
			HashMap<String, String> params) throws TimeoutException,
			NetworkException, IOException {
		String result = null;

		try {
			// Indexes the cached table by ordinal instead of switching on the enum directly.
			switch (getRequestTypeMap()[apiType.getRequestType().ordinal()]) {

			case 1: {

				result = RouteLibraryHandler.doGet(apiType, params);

				break;
			}
			case 2: {

				result = RouteLibraryHandler.doPost(apiType, params);

				break;
			}

			case 6: {

				result = LanController.executeRequest(apiType, params);

				break;
			}
			
			// First posts V3_SERVER with null params and reads "server" only when the reply's
			// status is 1; for example, {"status":1,"server":"s"} gives "s". A missing or other
			// status, a blank server or unparsable JSON all end in NetworkException.
			case 3: {
				
				String server = null;
				
				try {
					String responseUrl = RouteLibraryHandler.doPost(
							RouteApiType.V3_SERVER, null);
					JSONObject serverJson = new JSONObject(responseUrl);
					if (!serverJson.isNull("status")
							&& serverJson.getInt("status") == 1) {
						server = serverJson.getString("server");
					}

				} catch (TimeoutException e) {
					throw new TimeoutException();
				} catch (NetworkException e) {
					throw new NetworkException();
				} catch (IOException e) {
					throw new IOException();
				} catch (JSONException e) {
					throw new NetworkException();
				}

				if (!TextUtils.isEmpty(server)) {
					// Writes the server into the caller's own map under the same key that
					// buildSecurePost looks up to derive its header key. The map passed to
					// doRequest is therefore changed, and it must be non-null on this path.
					params.put("", server);
					result = RouteLibraryHandler.doAcsPost(apiType,
							params);
				} else {
					throw new NetworkException();
				}

				break;
			}

			}
		} catch (TimeoutException e) {
			throw new TimeoutException(e);
		}catch (NetworkException e) {
			throw new NetworkException(e);
		}catch (IOException e) {
			throw new IOException();
		}

		return result;
	}
	
	
	/**
	 * Left unset until the first lookup, then built once and reused.
	 */
	private static int[] requestCodeMap;

	/**
	 * Maps each RequestType ordinal to a small code, and unlisted ordinals stay 0. Each assignment
	 * sits in its own try, so a constant missing at run time is skipped via NoSuchFieldError
	 * instead of breaking the table. HTTP_STREAM maps to 3, the case that does the server lookup,
	 * while HTTP_SERVER maps to 4.
	 */
	private static int[] getRequestTypeMap() {
		if (requestCodeMap != null) {
			return requestCodeMap;
		}
		int[] iArray = new int[RequestType.values().length];
		try {
			iArray[RequestType.HTTP_GET.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			iArray[RequestType.HTTP_POST.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			iArray[RequestType.HTTP_SERVER.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			iArray[RequestType.HTTP_STREAM.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			iArray[RequestType.LAN_MULTICAST_REQUEST.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			iArray[RequestType.LAN_REQUEST.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		requestCodeMap = iArray;
		return requestCodeMap;
	}
}
