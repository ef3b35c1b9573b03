/*
 * Builds POST requests for BaseHttp in two shapes. post sends each parameter as a UTF-8 text part
 * of a multipart body. postSecure serializes the parameters, encodes them with a key derived from
 * one parameter, and sends that key in a header. The plain path returns the body as is, while the
 * secure path has BaseHttp judge the reply by a response header.
 */
package com.talletro.routelibrary.http;

import com.talletro.routelibrary.exception.NetworkException;
import com.talletro.routelibrary.exception.TimeoutException;
import com.talletro.routelibrary.utils.AesEncoder;
import com.talletro.routelibrary.utils.LibraryLoger;
import com.talletro.routelibrary.utils.MD5;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public final class HttpPostRequest {

    private static HttpUriRequest buildFormPost(String url, HashMap<String, String> params) throws IllegalArgumentException, IOException {
		
    	HttpPost httpPost = new HttpPost(url);
		if (params!=null) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			Iterator iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Entry entry = (Entry) iter.next();
				LibraryLoger.d("The params is:  "+entry.getKey()+":"+entry.getValue()+"   ");
				nvps.add(new BasicNameValuePair((String)entry.getKey(), (String)entry.getValue()));
			}
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nvps,HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new IllegalArgumentException(e);
			}
		} else {
			LibraryLoger.d("The params is: NULL");
		}

		return httpPost;
	}
	
    /**
     * Null params give a POST with no entity. Each map entry becomes one text part named by its
     * key, in browser-compatible multipart mode, and parts follow HashMap iteration order.
     */
    private static HttpUriRequest buildMultipartPost(String url, HashMap<String, String> params) throws IllegalArgumentException, IOException {
		HttpPost httpPost = new HttpPost(url);
		if (params != null) {
			Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			while (iterator.hasNext()) {
				Entry<String, String> entry = iterator.next();
					LibraryLoger.d("The params is:  "+(String)entry.getKey()+":"+(String)entry.getValue()+"   ");
					multipartEntity.addPart((String)entry.getKey(), new StringBody((String)entry.getValue(), Charset.forName(HTTP.UTF_8)));
			}
			httpPost.setEntity(multipartEntity);
		}
		return httpPost;
	}
	
	//Transform hashmap to jsonobject
	private static String toJsonString(HashMap params) {
		String paramsStr = "";

		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			paramsStr += JSONObject.quote((String) entry.getKey()) + ":";
			paramsStr += JSONObject.quote((String) entry.getValue()) + ",";
		}
		paramsStr = paramsStr.substring(0, paramsStr.lastIndexOf(","));
		paramsStr += "}";

		return paramsStr;
	}
	
	/**
	 * The key starts empty and becomes MD5.MD52 of the value under the looked-up entry when that
	 * entry exists; if the digest algorithm is unavailable, the empty key is kept. The serialized
	 * params are encoded with that key through AesEncoder, the key is sent in the OAUTH_APP_KEY
	 * header, and the encoded string forms the body. Null params give a bare POST with neither
	 * header nor body.
	 */
	private static HttpUriRequest buildSecurePost(String url, HashMap<String, String> params)
			throws IllegalArgumentException, IOException {
		HttpPost httpPost = new HttpPost(url);
		if (params != null) {
			String key = "";
			if(params.containsKey("")){
				try {
					key = MD5.MD52(params.get(""));
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
			// Serializes the whole map, including the server entry that RouteLibraryTask adds for
			// HTTP_STREAM requests.
			String pm = toJsonString(params);
			String enPm = AesEncoder.getInstance().encode(pm, key);
			httpPost.addHeader(new BasicHeader("OAUTH_APP_KEY", key));
			httpPost.setEntity(new StringEntity(enPm));
		}
		return httpPost;
	}
	
	/**
	 * Passes isCheckHeader true, so a reply without a SUCCESS header comes back as a JSON error
	 * object instead of the body.
	 */
	public static String postSecure(String url, HashMap<String, String> params) throws TimeoutException, NetworkException, IOException {
		LibraryLoger.d("The URL is:  "+url+"  Params is: ");
		HttpUriRequest request = buildSecurePost(url, params);

		return BaseHttp.executeRequest(request, url, true);
	}
    
    /**
     * Passes isCheckHeader false, so the response body is returned whatever the status code.
     */
    public static String post(String url, HashMap<String, String> params) throws TimeoutException, NetworkException, IOException {
    	LibraryLoger.d("The URL is:  "+url+"  Params is: ");
    	HttpUriRequest request = buildMultipartPost(url, params);
		
		return BaseHttp.executeRequest(request, url,false);
	}
}
