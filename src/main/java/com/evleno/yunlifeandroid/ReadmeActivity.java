/*
 * Shows a text document downloaded from the app's server: the register agreement, the privacy text
 * or the about text, chosen by the Rb extra. onCreate sets the title and starts a thread that
 * calls returnText to save the file on external storage, then sends the saved path as message 1.
 * The handler reads that file with ReadTxtFile and puts its text in the view. When the download
 * fails or storage is not mounted the path is null and the view stays empty. Any other Rb value
 * leaves the title unset and starts no download.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("NewApi")
public class ReadmeActivity extends Activity
{
    private Handler mHandler;
    TextView textMessage;
    MyApplication myApp;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readme);
        
        System.out.println("test-1110");
        
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysTitle);
		}
        
        myApp = (MyApplication) this.getApplication();
        
        Bundle extras = getIntent().getExtras();
        // The caller must supply an Rb string, which selects both the title and the file to
        // download.
        String rb = extras.getString("Rb");
        
        textMessage = (TextView)this.findViewById(R.id.textViewMessage);
        
        TextView textTitle = (TextView) this.findViewById(R.id.textTitle);

		ImageButton imageButtonLeft = (ImageButton)this.findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new OnClickListener()   
		   {   
		    	public void onClick(View v)   
		    	{              		    			            			    	
		    	   finish();            		    	                           	            
		    	}              	            	    
		    });   

	    // The handler runs on the UI thread, so the text view is set here while the download
	    // itself stays on the worker thread.
	    mHandler = new Handler(){  
	            public void handleMessage(Message msg) {   
	                switch (msg.what) {	                  	       
	                case 1:	   		                	    	    		                
	                	// no local file when the download failed
	                	if (msg.obj != null)
	                	{
	        	        	textMessage.setText(ReadTxtFile(msg.obj.toString()));
	                	}
	        	    	
	                   	break;
	                }   
	                super.handleMessage(msg);   
	            }   
	    }; 
	    
	    if (rb.equals("register"))
	    {
	    	 textTitle.setText("用户注册协议");
	    	 new Thread(){    
	 	        public void run() {   
	 	        	Message message = new Message();
	 	        	message.what = 1;   
	 	        	// The URL is the server base from MyApplication plus the file name, and the
	 	        	// same name is used for the local copy.
	 	        	String strUrl = myApp.getServerIp()+"/register.txt";
		            message.obj = returnText(strUrl,"register.txt");
		            mHandler.sendMessage(message);  	        		    		            
	 	        }    
	 	    }.start();   	
	    }else if (rb.equals("private"))
	    {
	    	 textTitle.setText("隐私政策");
	    	 new Thread(){    
	 	        public void run() {   
	 	        	Message message = new Message();
	 	        	message.what = 1;   
	 	        	String strUrl = myApp.getServerIp()+"/private.txt";
		            message.obj = returnText(strUrl,"private.txt");
		            mHandler.sendMessage(message);  	        		    		            
	 	        }    
	 	    }.start();   	
	    }else if (rb.equals("about"))
	    {
	    	 textTitle.setText("关于平台 V"+myApp.getSoftVer());
	    	 new Thread(){    
	 	        public void run() {   
	 	        	Message message = new Message();
	 	        	message.what = 1;   
	 	        	String strUrl = myApp.getServerIp()+"/about.txt";
		            message.obj = returnText(strUrl,"about.txt");
		            mHandler.sendMessage(message);  	        		    		            
	 	        }    
	 	    }.start();   	
	    }
    }  
    
    /**
     * Downloads url to evleno/filename on external storage and returns that path. Returns null
     * when storage is not mounted or an IOException occurs. Runs on a worker thread.
     */
    public String returnText(String url,String filename)
    {
		// The file is saved under the evleno folder on external storage, which exists only while
		// the storage state is MEDIA_MOUNTED.
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();

	    if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
	    {   
	    	File filepath = new File(sdcardPath + "/evleno");
		    if( !filepath.exists() )  
		    {  
		    	// mkdirs also creates any missing parent folders.
		    	filepath.mkdirs();
		    } 
		    
		    File file = new File(sdcardPath+ "/evleno/"+filename);

		    try
		    {
		        URL mUrl = new URL(url);
		        HttpURLConnection mHttpURLConnection = (HttpURLConnection)mUrl.openConnection();
		        // Connect timeout of 5000 ms.
		        mHttpURLConnection.setConnectTimeout(5 * 1000);
		        mHttpURLConnection.setDoInput(true);
		        mHttpURLConnection.connect();
		           
		        // The download is written to a tmp-prefixed file and renamed only after the copy
		        // completes, so an interrupted transfer is never left under the final name.
		        File tmpFile = new File(sdcardPath+ "/evleno/tmp"+filename);
		        InputStream is = mHttpURLConnection.getInputStream();
		        FileOutputStream fos = new FileOutputStream(tmpFile);
		
		        byte[] buffer = new byte[1024]; 
		        int len; 
		               
		        // Copies in 1024-byte chunks until read returns -1 at end of stream.
		        while((len = is.read(buffer)) != -1)
		        { 
		            fos.write(buffer, 0, len);
		        }
		        is.close();
		        fos.close();
		        
		        tmpFile.renameTo(file);
		        
		        return sdcardPath+ "/evleno/"+filename;
		    }
		    catch(IOException e)
		    {
		        e.printStackTrace();
		    }
	    }else
	    {
	    	// called from a worker thread, the toast has to run on the UI thread
	    	runOnUiThread(new Runnable() {
	    		public void run() {
	    			Toast.makeText(ReadmeActivity.this, "请先安装好SD卡", Toast.LENGTH_LONG).show();
	    		}
	    	});
	    }
		  
	    // Reached after an IOException or when storage is missing; the handler then skips
	    // ReadTxtFile.
	    return null;
    }
    
    /**
     * Reads the file line by line with the default charset and ends each line with "\n", so any
     * non-empty result ends in a newline. Any IOException, including a missing file, returns what
     * was read so far, "" at worst.
     */
    public static String ReadTxtFile(String strFilePath) {
        String path = strFilePath;
        String content = "";
        File file = new File(path);
           
        try {
            InputStream instream = new FileInputStream(file);
            InputStreamReader inputreader
            = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line = "";

            while (( line = buffreader.readLine()) != null) {
                content += line + "\n";
            }
            instream.close();
        }
        catch (IOException e) {
        }
        return content;
    }
    
    private void setTranslucentStatus(boolean on) {
        // Same status bar handling as in the message list: from Lollipop the window colors the bar
        // itself, while on API 19 and 20 the translucent flag is set for SystemBarTintManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { 
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));
        } else {

        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
  
  
}
