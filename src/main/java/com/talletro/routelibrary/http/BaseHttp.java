/*
 * Runs one prepared HttpClient request on a fresh client, turns the response into a string and
 * maps timeout and I/O failures to the library's exception types. With header checking on, the
 * outcome is decided by a response header, and failures become a small JSON error object. With it
 * off, the body is returned whatever the status code. Every result is finally reshaped into JSON
 * that carries the request URL.
 */
package com.talletro.routelibrary.http;

import com.talletro.routelibrary.exception.NetworkException;
import com.talletro.routelibrary.exception.TimeoutException;
import com.talletro.routelibrary.utils.LibraryLoger;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public final class BaseHttp {

	private static final String TAG = "BaseHttp";

	/**
	 * Shared by the connect, read and pool timeouts, so changing it changes all three.
	 */
	private static final int DEFAULT_TIMEOUT = 15000;
	
	private static final int CONNECT_TIMEOUT = DEFAULT_TIMEOUT;

	private static final int READ_TIMEOUT = DEFAULT_TIMEOUT;

	private static String ENCODING = "UTF-8";

	/**
	 * A client is created for each call and closed in the finally block whether the request
	 * succeeds or throws.
	 */
	protected static String executeRequest(final HttpUriRequest request,
			String url, boolean isCheckHeader) throws TimeoutException,
			NetworkException, IOException {

		String result = "";
		HttpClient httpClient = null;

		try {
			httpClient = createClient(url, CONNECT_TIMEOUT, READ_TIMEOUT,
					DEFAULT_TIMEOUT);

			LibraryLoger.d(TAG,"buildClient after");

			HttpResponse response = httpClient.execute(request);

			LibraryLoger.d(TAG,"response after");

			// The header value must equal SUCCESS, ignoring case, for the body to be read. A
			// missing header counts as an empty code and takes the error branch.
			if (isCheckHeader) {
				Header requestHeader = response.getFirstHeader("");
				String errorCode = requestHeader == null ? "" : requestHeader.getValue();
				StringBuilder sBuilder = new StringBuilder();

				if (errorCode.equalsIgnoreCase("SUCCESS")) {
					sBuilder.append(EntityUtils.toString(response.getEntity(),
							ENCODING));
				} else {
					
					try {
						// Builds an error object with status "0" and an error_code of "1125" for
						// ERROR_SYS_USERNAME_OR_PWD or "-10" for any other code. Callers therefore
						// get JSON even when no usable body was read.
						JSONObject sysError = new JSONObject();
						sysError.put("", errorCode);
						sysError.put("status", "0");
						if (errorCode.equalsIgnoreCase("ERROR_SYS_USERNAME_OR_PWD")) {
							sysError.put("error_code", "1125");
						}else{
							sysError.put("error_code", "-10");
						}
						
						sBuilder.append(sysError.toString());
						
						
					} catch (JSONException e) {
						sBuilder.append("");
						sBuilder.append(errorCode);
						sBuilder.append("\"");
						sBuilder.append(",\"status\":\"");
						sBuilder.append("0\"");
						sBuilder.append(",\"error_code\":\"");
						sBuilder.append("");
					}
				}

				result = sBuilder.toString();
			} else {

				// A missing entity gives an empty result. The status code is only logged, so a 404
				// or 500 body is returned just like a 200 one.
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					result = EntityUtils.toString(entity, ENCODING);
					
					int statusCode = response.getStatusLine().getStatusCode();
					
					LibraryLoger.d("statuscode is:"+statusCode);
					
					LibraryLoger.d("The result is:  "+result);
					
					switch (statusCode) {
					case 200:
						LibraryLoger.d("200");
					}
						
					
				}else {
					result = "";
				}
			}

		} catch (ConnectionPoolTimeoutException e) {
			// ConnectionPoolTimeoutException extends ConnectTimeoutException, and these and
			// SocketTimeoutException are all IOExceptions. Their catches must come before the
			// general IOException catch so they surface as TimeoutException.
			LibraryLoger.d("ConnectionPoolTimeoutException");

			throw new TimeoutException(e.getMessage(), e);
		} catch (ConnectTimeoutException e) {

			LibraryLoger.e(e.getMessage());
			LibraryLoger.d("ConnectTimeoutException");
			throw new TimeoutException(e.getMessage(), e);
		} catch (SocketTimeoutException e) {

			LibraryLoger.e(e.getMessage());
			LibraryLoger.d("SocketTimeoutException");
			throw new TimeoutException(e.getMessage());
			
		} catch (ParseException e) {

			// HttpCore's ParseException is unchecked, so it is caught explicitly and turned into
			// an IOException for callers.
			LibraryLoger.e(e.getMessage());
			LibraryLoger.d("The ParseException is:");
			e.printStackTrace();
			
			throw new IOException();
			
		} catch (IOException e) {

			LibraryLoger.e(e.getMessage());
			LibraryLoger.d("The result is:"+result);
			LibraryLoger.d("The IOException is:");
			e.printStackTrace();
			
			throw new IOException();
			
		} finally{
			
			if (httpClient != null) {
				LibraryLoger.d("closeClient");
				HttpClientHelper.closeClient(httpClient);				
			}
		} 

		LibraryLoger.d(TAG,"The result is:"+result);
		
		if (result == null || result.equals("")) {
			try {
			JSONObject jsonObject = new JSONObject();
				jsonObject.put("URL", url);
				result = jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			try{
				JSONObject jsonObject = new JSONObject(result);
				jsonObject.put("URL", url);
				result = jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Builds the client through HttpClientHelper.buildClient, passing the URL and the class's
	 * three timeout constants.
	 */
	private static HttpClient createClient(String url, int connectTimeout, int readTimeout, int poolTimeout) throws IOException{
		return (HttpClientHelper.buildClient(url, CONNECT_TIMEOUT, READ_TIMEOUT, DEFAULT_TIMEOUT));
	}
}
