/*
 * Turns a URL and an optional parameter map into a GET URL with a query string, then runs it
 * through BaseHttp without header checking.
 */
package com.talletro.routelibrary.http;

import com.talletro.routelibrary.exception.NetworkException;
import com.talletro.routelibrary.exception.TimeoutException;
import com.talletro.routelibrary.utils.LibraryLoger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public final class HttpGetRequest {

	
    /**
     * Executes with isCheckHeader false, so the body comes back as BaseHttp shapes it, with the
     * URL added.
     */
    private static String fetchGet(String url) throws TimeoutException, NetworkException, IOException{
        HttpUriRequest request = buildGet(url);
        
        LibraryLoger.d("HttpGetURL = "+url);
        
        return BaseHttp.executeRequest(request, url,false);
    }

    private static HttpUriRequest buildGet(String url){
        HttpUriRequest request = new HttpGet(url);

        return request;
    }

    /**
     * Null params leave the URL untouched. Any non-null map adds "?", so an empty map gives url
     * followed by "?". Keys and values are form-encoded in UTF-8 and joined by "&" in HashMap
     * iteration order; for example, {q="a b"} gives url?q=a+b.
     */
    public static String get(String url, HashMap<String, String> params) throws TimeoutException, NetworkException, IOException{

        StringBuffer builder = new StringBuffer();
        builder.append(url);

        if(null != params){
                
                builder.append("?");                
                boolean isFirst = true;
                for(Map.Entry<String, String> param : params.entrySet()){
                        if(isFirst){
                                isFirst = false;
                        }else{
                                builder.append("&");
                        }
                        // encode the url param
	                    try {
	                        builder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
	                        builder.append("=").append(URLEncoder.encode(param.getValue(),"UTF-8"));
	                    } catch (UnsupportedEncodingException e) {
	                        // Java always supports UTF-8, but the checked exception still has to
	                        // be handled, so it is rethrown as NetworkException.
	                        throw new NetworkException(e);
	                    }   
                }
        }

        String urlget = builder.toString();
        return fetchGet(urlget);
    }
}
