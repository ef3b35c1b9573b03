/*
 * Builds full URLs from the stored hosts and each RouteApiType path, then hands them to the GET,
 * plain POST or secure POST helpers. Both hosts are static and shared by all callers, and they are
 * set through RouteLibraryController.
 */
package com.talletro.routelibrary.controller;

import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.exception.NetworkException;
import com.talletro.routelibrary.exception.TimeoutException;
import com.talletro.routelibrary.http.HttpGetRequest;
import com.talletro.routelibrary.http.HttpPostRequest;
import com.talletro.routelibrary.utils.LibraryLoger;

import java.io.IOException;
import java.util.HashMap;

public class RouteLibraryHandler {
	
	private static String host = "";
	private static String acsUrl = "";
	
	protected static void setHost(String host0) {
		host = host0;
	}
	
	protected static void setAcsUrl(String host0){
		acsUrl = host0;
	}
	
	protected static String doGet(RouteApiType apiType, HashMap<String, String> params) throws TimeoutException, NetworkException, IOException{
		
		String url = "https://"+(host.equals("")? "": host)+apiType.getmURL();
																		
		LibraryLoger.d("The URL in get is:"+url);
		
		return HttpGetRequest.get(url, params);
	} 
	
	protected static String doPost(RouteApiType apiType, HashMap<String, String> params) throws TimeoutException, NetworkException, IOException{
		
		String url = "https://"+(host.equals("")? "": host)+apiType.getmURL();
		
		LibraryLoger.d("The URL in post is:"+url);
		
		return HttpPostRequest.post(url, params);
	}
	
	protected static String doAcsPost(RouteApiType apiType, HashMap<String, String> params) throws TimeoutException, NetworkException, IOException{
		
		String url = "";
		if (acsUrl.equals("")) {
			throw new RuntimeException("Please input the valid contoso acs URL");
		}else {
			if (acsUrl.startsWith("https://")) {
				url = acsUrl+apiType.getmURL();
			}else {
				url = "https://"+acsUrl+apiType.getmURL();
			}
		}
		
		LibraryLoger.d("The URL in post is:"+url);
		
		// Goes through postSecure, which encodes the body and has BaseHttp judge the reply by a
		// response header.
		return HttpPostRequest.postSecure(url, params);
	}
}
