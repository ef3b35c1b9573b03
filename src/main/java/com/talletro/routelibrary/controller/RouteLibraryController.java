/*
 * Dispatches a request according to its RouteApiType. Multicast LAN types go straight to
 * LanController and return no task. Every other type is wrapped in a RouteLibraryTask that runs in
 * the background and reports through the listener. The static setters store the hosts that
 * RouteLibraryHandler later puts in front of each API path, so they should be called before any
 * HTTP request starts.
 */
package com.talletro.routelibrary.controller;

import android.content.Context;

import com.talletro.lanlibrary.LanController;
import com.talletro.routelibrary.common.RequestType;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.model.HttpRequestModel;
import com.talletro.routelibrary.utils.LibraryLoger;
import com.talletro.routelibrary.utils.HttpClientUtils;

import java.util.HashMap;
import java.util.concurrent.Executors;

public class RouteLibraryController {

	private static RouteLibraryController instance;

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static RouteLibraryController getInstance() {
		if (instance == null) {
			instance = new RouteLibraryController();
		}
		return instance;
	}
	
	public RouteLibraryTask doRequest(Context context, RouteApiType apiType, HashMap<String, String> params, TaskResultListener listener){
		   
        return startRequest(context, apiType, params, listener,null);
    }
    

	/**
	 * A non-null model does not stop the task from running, but notifyResult then skips both
	 * listener callbacks, so the caller gets neither OnSuccess nor OnFail.
	 */
	public RouteLibraryTask doRequest(Context context, RouteApiType apiType, HashMap<String, String> params, TaskResultListener listener,HttpRequestModel model){
	   
	   return startRequest(context, apiType, params, listener, model);
   }
    
    
    /**
     * Returns null for LAN_MULTICAST_REQUEST, whose params and listener are handed to
     * LanController. Every other type returns the task that was just started.
     */
    private RouteLibraryTask startRequest(Context context, RouteApiType apiType, HashMap<String, String> params, TaskResultListener listener,HttpRequestModel model) {
    	
    	if (apiType != null) {
    		LibraryLoger.d("The doRequest name is:"+apiType.name());
    	}
    	
    	if(apiType.getRequestType() == RequestType.LAN_MULTICAST_REQUEST) {  
    		doLanRequest(apiType, params, listener);          
            return null;
        } else {
        	RouteLibraryTask task = new RouteLibraryTask(context,listener,params,model);
            // Where executors are supported, the task runs on a newly created cached thread pool;
            // otherwise execute() uses AsyncTask's default executor.
            if(HttpClientUtils.isExecutorSupported()){ 
                task.executeOnExecutor(Executors.newCachedThreadPool(), new RouteApiType[]{apiType});
            }else{
                task.execute(new RouteApiType[]{apiType});
            }
            return task;
        }
    	
    }
    
    private static void doLanRequest(RouteApiType apiType, HashMap<String, String> params, TaskResultListener listener) {
    	
    	if (apiType != null) {
    		LibraryLoger.d("The doContinueRequest name is:"+apiType.name());
    	}
    	
    	LanController.executeRequest(apiType, params, listener);
        
    }
    
    /**
     * Calls LanController.stopRequest(), which takes no type. apiType only feeds the log line, so
     * a null apiType is accepted.
     */
    public void doContinueStopRequest(RouteApiType apiType){
    	
    	if (apiType != null) {
    		LibraryLoger.d("The doContinueRequest name is:"+apiType.name());
    	}
        LanController.stopRequest();
    }
    
    
    public static void setLibraryPath(String host) {
    	RouteLibraryHandler.setHost(host);
    }
    
    public static void setTalletroAESLibraryPath(String host) {
    	RouteLibraryHandler.setAcsUrl(host);
    }
}
