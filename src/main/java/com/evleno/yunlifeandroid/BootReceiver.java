/*
 * Handles boot, screen-on and push-notification broadcasts. A received notification has its JSON
 * extras read and is stored as an unread row in the pushmsg table, and the app's unread-push
 * counter goes up by one. An opened notification is forwarded as a MESSAGE_RECEIVED_ACTION
 * broadcast for screens to handle. Boot and screen-on broadcasts take no action.
 */
package com.evleno.yunlifeandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

 public class BootReceiver extends BroadcastReceiver {
    
	 MyApplication myApp;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = null;
        if(context==null || intent==null) return;
        bundle = intent.getExtras();
        myApp=(MyApplication)context.getApplicationContext();
                        
		String strAction=intent.getAction();
        
        if (Intent.ACTION_BOOT_COMPLETED.equals(strAction) || Intent.ACTION_SCREEN_ON.equals(strAction))
        {
	        //开机和亮屏广播不作处理
        }
        else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String strMessage=bundle.getString(JPushInterface.EXTRA_ALERT);  
            String strExtras=bundle.getString(JPushInterface.EXTRA_EXTRA); 
            String strMsgRb="";
            String strExtraRb="";
            String strExtra="";
            if (strExtras!=null  && !strExtras.equals("") && !strExtras.equals("{}"))
            {
              try 
              {
                  // The three keys are read in order, so a missing key stops at that point: if
                  // "extrarb" is absent, strMsgRb keeps its value while strExtraRb and strExtra
                  // stay "".
                  JSONObject extrasJson = new JSONObject(strExtras);
                  if (extrasJson.length() > 0) 
                  {
                	  strMsgRb=extrasJson.getString("msgrb");
                	  strExtraRb=extrasJson.getString("extrarb"); 
                      strExtra=extrasJson.getString("extra");                 	  
                  } 
              } 
              catch (JSONException e) 
              {
              }            	
            }
            // A notification is stored even when its extras are missing or unreadable, with empty
            // type and extra fields.
            saveMsg(strMsgRb,strMessage,strExtraRb,strExtra);  //保存未读信息
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) 
        {
		       processCustomMessage("NOTIFICATION",context,bundle);    //用户打开了通知，转发给界面

        } 
     }	 	        
    
    //消息通过BROADCAST直接传递给ACTIVITY
    private void processCustomMessage(String strMsgtype,Context context, Bundle bundle) 
    {
    	String strMessage=bundle.getString(JPushInterface.EXTRA_ALERT);
    	String strExtras=bundle.getString(JPushInterface.EXTRA_EXTRA);
    	// Null extras become "{}", which parses to an empty object, so the forwarded intent then
    	// has no "extras" entry; extras that fail to parse are left out the same way.
    	if (strExtras==null) strExtras="{}";
        Intent msgIntent = new Intent("com.evleno.yunlifeandroid.MESSAGE_RECEIVED_ACTION");
        msgIntent.putExtra("message", strMessage);
        msgIntent.putExtra("msgtype", strMsgtype);        
        if (strExtras!=null && !strExtras.equals(""))  //拼接扩展信息
        {
            try 
            {
                JSONObject extrasJson = new JSONObject(strExtras);
                if (extrasJson.length() > 0) {
                    msgIntent.putExtra("extras", strExtras);
                }
            } 
            catch (JSONException e) 
            {
            }        	
        }
        context.sendBroadcast(msgIntent);
    }
    
    //PUSH消息接收，未打开时保存到本地数据库，以新信息的方式提醒用户
    public void saveMsg(String strMsgRb,String strMessage,String strExtraRb,String strExtra)
    {		
    	try
    	{
		    //打开或创建用户库
	        SQLiteDatabase  database = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);   //打开本地数据库
	        
	        // String.valueOf turns a null argument into the text "null", so a notification with no
	        // alert text is stored as that word; flagread 0 marks the row as unread.
	        database.execSQL("insert into pushmsg (rb,rq,message,extrarb,extra,flagread,xm1,xm2) "+
	        " values (?,?,?,?,?,0,'','')",
	        	new Object[]{String.valueOf(strMsgRb), new JspCalendar().getDateTime(), String.valueOf(strMessage),
	        	String.valueOf(strExtraRb), String.valueOf(strExtra)});   
                        	
	        database.close();
	        
	        // The counter goes up only after the insert succeeds; any failure in opening the
	        // database or inserting skips it.
	        myApp.setiPushMsg(myApp.getiPushMsg()+1);	        
    	}
    	catch (Exception e)
    	{
    	    System.out.println("接收保存信息出错");
    	}
    }    
}
