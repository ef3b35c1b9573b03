/*
 * Lets the user pick a province, city and district from three cascading spinners filled from a
 * local SQLite database, and returns the choice to the caller. Choosing a province loads its
 * cities into the second spinner, and the city choice in turn loads that city's districts. Each
 * listener records the chosen name in the shared province, city and district fields, which the OK
 * button sends back. provinceSpinner must run before InitPca, because InitPca searches the
 * province adapter to preselect a default. A separate path looks up the device IP, queries a
 * remote lookup service on a background thread, and reports through mHandler.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SelPcaActivity extends Activity {
	
	private Spinner provinceSpinner; 
	private Spinner citySpinner = null;
	private Spinner districtSpinner = null;
	/**
	 * Names of the current selections, written by the spinner listeners and by InitPca; they stay
	 * null until that level gets a selection and are returned as they are by the OK button.
	 */
	private String province = null;
	private String city = null;
	private String district = null;
	private Handler mHandler;
	
	/**
	 * The database is opened and closed around each query, and db is reassigned every time, so it
	 * refers only to the handle opened most recently.
	 */
	private DBManager dbm; //声明一个DBManager引用
	private SQLiteDatabase db; //声明一个SQLiteDatabase引用
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selpca);
		
		//-------------------------------------------------------------------------
		//透明状态栏
		if (Build.VERSION.SDK_INT >= 19){
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);//通知栏所需颜色 
		}
		TextView textViewTitle = (TextView)findViewById(R.id.textTitle);
		textViewTitle.setText("选择省、市、区");
		
        provinceSpinner = (Spinner) findViewById(R.id.spinner1);
        citySpinner = (Spinner)findViewById(R.id.spinner2);
        districtSpinner = (Spinner)findViewById(R.id.spinner3);
        
        provinceSpinner.setPrompt("省/直辖市");
        citySpinner.setPrompt("城市");
        districtSpinner.setPrompt("地区");
        
        //为Spinner添加事件监听
        provinceSpinner.setOnItemSelectedListener(new ProvinceOnSelectedListener());
        districtSpinner.setOnItemSelectedListener(new DistrictOnSelectedListener());
        citySpinner.setOnItemSelectedListener(new CityOnSelectedListener());
        
        dbm = new DBManager(SelPcaActivity.this);
        
        //数据初始化，读取本地数据库
        provinceSpinner();
		
		// Runs on the main thread and receives getPca's outcome: what 1 carries the response body
		// in obj, which this branch does not use, and what 2 signals any failure of the request
		// and shows an error toast.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch (msg.what){
				 	case 1:
				   break;
				   
				   case 2:
					Toast.makeText(SelPcaActivity.this, "获取当前省市时出现错误！", Toast.LENGTH_LONG).show();
				   break;
				}
				super.handleMessage(msg);
			}
		};
		
		Button buttonCancel = (Button)findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		Button buttonOK = (Button)findViewById(R.id.buttonOk);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			    // The caller reads back the keys Province, City and Area; each value is the last
			    // name recorded for that level, so it can be null if that spinner never had a
			    // selection.
			    Intent intent = new Intent();  
			    Bundle bundle = new Bundle();      //创建Bundle对象  
			    bundle.putString("Province",province);  
			    bundle.putString("City",city);  
			    bundle.putString("Area",district);  			    
			    intent.putExtras(bundle);          //装入intent  
			    SelPcaActivity.this.setResult(RESULT_OK,intent); //RESULT_OK为Activity系统常量，状态码为-1，表示此页面下的内容操作成功将data返回到上一页面  
			    SelPcaActivity.this.finish();
			}
		});
		
		//------------------------------------------
		InitPca();
		
	}
	
	//从本地数据库中查询省级数据 
    public void provinceSpinner(){
		// Unlike the city and district queries, the open happens outside the try, so an exception
		// from it is not caught here.
		dbm.openDatabase();
		db = dbm.getDatabase();
    	
    	List<CommonItem> privince_list = new ArrayList<CommonItem>();  
        Cursor cursor = null;  
        try{  
            //通过rawQuery执行sql  
            cursor = db.rawQuery("select * from province" , null);  
            // The row's own code is stored through setPcode, because citySpinner later uses it as
            // the parent code to match city rows.
            while (cursor.moveToNext()){  
                String pcode = cursor.getString(cursor.getColumnIndex("code"));  
                cursor.getInt(cursor.getColumnIndex("id"));  
                byte[] b = cursor.getBlob(2);  //列值得类型是二进制类型，得到此列的值  
                String name = new String(b, "gbk"); //按gbk编码转换为汉字  
                CommonItem common = new CommonItem();  
                common.setName(name);  
                common.setPcode(pcode);  
                privince_list.add(common);  
            }  
            
        } catch (Exception e){  
            e.printStackTrace();  
            
        } finally{  
        	dbm.closeDatabase();
        	db.close(); //关闭数据库
            if(cursor != null){  
                cursor.close();  
            }  
        }              
        // Installing a non-empty adapter makes the spinner select its first item, which fires
        // ProvinceOnSelectedListener and starts the city and district cascade.
        CommonAdapter mProvinceAdapter = new CommonAdapter(SelPcaActivity.this,privince_list); 
        provinceSpinner.setAdapter(mProvinceAdapter);  
    }
    
    //从本地数据库中查询市级数据
    public void citySpinner(String pcode){
		
    	// Rebuilds the city list for one province. pcode is the chosen province's code and is
    	// matched against the pcode column of the city table; for example, a province with code A
    	// loads every city row whose pcode is A.
    	List<CommonItem> city_list = new ArrayList<CommonItem>();  

        Cursor cursor = null;  
        try{  
        	dbm.openDatabase();
    		db = dbm.getDatabase();
    		
    		
            //通过rawQuery执行sql 
    		String sql = "select * from city where pcode=?";
            // The code is bound as a query argument rather than joined into the SQL text.
            cursor = db.rawQuery(sql , new String[]{pcode});  
            while(cursor.moveToNext()){  
                String ccode = cursor.getString(cursor.getColumnIndex("code"));  
                byte[] b = cursor.getBlob(2);  
                String name = new String(b, "gbk");  
                CommonItem cJsCommon = new CommonItem();  
                cJsCommon.setName(name);  
                // Each city's own code goes into setPcode so that districtSpinner can use it as
                // the parent code for districts.
                cJsCommon.setPcode(ccode);     
                city_list.add(cJsCommon);  
            }  
        }catch (Exception e){  
            e.printStackTrace();  
        }finally{  
        	dbm.closeDatabase();
        	db.close(); //关闭数据库
            if(cursor != null){  
                cursor.close();  
            }  
        }  
        // Replacing the adapter resets the city spinner to its first entry, which triggers
        // CityOnSelectedListener and reloads the districts for that city.
        CommonAdapter mcityAdapter = new CommonAdapter(SelPcaActivity.this,city_list);         
        citySpinner.setAdapter(mcityAdapter);        
    }
    
    //从本地数据库中查询区级数据
    public void districtSpinner(String pcode){
		
    	// Same pattern as citySpinner, one level down: pcode is a city code, and every district
    	// row with that pcode is listed.
    	List<CommonItem> district_list = new ArrayList<CommonItem>();  

        Cursor cursor = null;  
        try{  
        	
        	dbm.openDatabase();
    		db = dbm.getDatabase();
    		
        	//通过rawQuery执行sql 
    		String sql = "select * from district where pcode=?";
            cursor = db.rawQuery(sql , new String[]{pcode});  
            while(cursor.moveToNext()){  
                String ccode = cursor.getString(cursor.getColumnIndex("code"));  
                byte[] b = cursor.getBlob(2);  
                String name = new String(b, "gbk");  
                CommonItem cJsCommon = new CommonItem();  
                cJsCommon.setName(name);  
                cJsCommon.setPcode(ccode);     
                district_list.add(cJsCommon);  
            }  
        }catch (Exception e){  
            e.printStackTrace();  
        }finally{  
        	dbm.closeDatabase();
        	db.close(); //关闭数据库
            if(cursor != null){  
                cursor.close();  
            }  
        }  
        CommonAdapter mDistrictAdapter = new CommonAdapter(SelPcaActivity.this,district_list);        

        // A new adapter selects its first district, which fires DistrictOnSelectedListener to
        // record it and toast the full selection.
        districtSpinner.setAdapter(mDistrictAdapter);
        
    }
    
	/**
	 * 设置状态栏背景状态
	 */
	private void setTranslucentStatus(boolean on) {
		// On API 21 and above the window draws its own status bar background in SysTitle and
		// clears the translucent status flag; on API 19 and 20 the translucent flag is set
		// instead.
		if (Build.VERSION.SDK_INT >= 21) {
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	        getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));
		}
		else{
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
		}
	}
	
	/**
	 * Stores the province name and refills the city spinner with that province's cities.
	 */
	class ProvinceOnSelectedListener implements AdapterView.OnItemSelectedListener{  
	      
        @Override    
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {    
            //选中Spinner,执行更新适配器
        	province = ((CommonItem) parent.getItemAtPosition(position)).getName();
        	// The item's pcode holds the province's own code, which serves as the parent key for
        	// cities.
        	String pcode = ((CommonItem) parent.getItemAtPosition(position)).getPcode();
        	System.out.println("cjs-1");
        	citySpinner(pcode);        	
        }   
        @Override    
        public void onNothingSelected(AdapterView<?> parent) {    
            
        }  
    }  
    
    /**
     * Stores the city name and refills the district spinner with that city's districts.
     */
    class CityOnSelectedListener implements AdapterView.OnItemSelectedListener{  
    	  
        @Override    
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {    
            //选中Spinner,执行更新适配器
        	city = ((CommonItem) parent.getItemAtPosition(position)).getName();
        	String pcode = ((CommonItem) parent.getItemAtPosition(position)).getPcode();
        	System.out.println("cjs-2");
        	districtSpinner(pcode);
        	
        }   
        @Override    
        public void onNothingSelected(AdapterView<?> parent) {    
            
        }  
    } 
    
    /**
     * Last level of the cascade: it only records the district and shows province, city and
     * district together in a short toast.
     */
    class DistrictOnSelectedListener implements AdapterView.OnItemSelectedListener{  
  	  
        @Override    
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {    
            //选中Spinner,显示当前选择
        	district = ((CommonItem) parent.getItemAtPosition(position)).getName();
        	Toast.makeText(SelPcaActivity.this, province+" "+city+" "+district, Toast.LENGTH_SHORT).show();    
        }   
        @Override    
        public void onNothingSelected(AdapterView<?> parent) {    
            
        }  
    }
    
    /**
     * Runs the lookup on a new thread because network calls cannot run on the main thread; the
     * result reaches mHandler as what 1 with the body, or as what 2 on any exception.
     */
    public void getPca(){
    	new Thread(){  
    	      
    		@Override        		
            public void run() { 
    			try{  
    				// getIPAddress can return an empty string, in which case the ip parameter is
    				// sent empty.
    				String url = "http://ip.taobao.com/service/getIpInfo.php?ip="+ getIPAddress();
    				System.out.println("url:"+url);
	                HttpGet httpGet = new HttpGet (url);  	                  	                  
	                DefaultHttpClient httpClient = new DefaultHttpClient();  
	                HttpResponse httpResponse = httpClient.execute(httpGet);  	  
	                String result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");

	        		//显示获取字符串结果
	        		System.out.println("result:"+ result);
	        		
	        		Message message = new Message();
		    		message.what = 1;
		    		message.obj = result;
		    		SelPcaActivity.this.mHandler.sendMessage(message);	        		
	                
	            }catch(Exception e){
	            	
	            	SelPcaActivity.this.mHandler.sendEmptyMessage(2);
	            }
    		}
    	}.start();               
	                          
    }
    
    /**
     * Returns the device's IPv4 address as dotted text. It returns an empty string when there is
     * no connectivity service, when the active network is missing or not connected, or when the
     * network is neither mobile nor Wi-Fi.
     */
    public String getIPAddress() {  
        String result = "";  
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (manager == null) {  
            return result;  
        }  
  
        NetworkInfo ni = manager.getActiveNetworkInfo();  
        if (ni == null || !ni.isConnected()) {  
            return result;  
        }  
  
        // On mobile data every interface is scanned and the first non-loopback IPv4 address found
        // is returned; if none matches or the scan throws, control falls through and the empty
        // result is returned.
        if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {  
            try{            	
            	Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();            	            	
            	while (en.hasMoreElements()) {  
                    NetworkInterface nif = en.nextElement();
                    Enumeration<InetAddress> inet = nif.getInetAddresses();                    
                    while (inet.hasMoreElements()) {  
                        InetAddress ip = inet.nextElement();                        
                        if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {                        	
                            return ip.getHostAddress();  
                            
                        }  
                    }  
                }  
            } catch (SocketException e) {  
                e.printStackTrace();  
            }  
        } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
        	
            // Wi-Fi reports its address as a packed int, which intIP2StringIP turns into dotted
            // form.
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();  
            result = intIP2StringIP(ipAddress);             
        }   
        return result;  
    }
    
    /**
     * Reads octets from the lowest byte upward. For example, 0x0100A8C0 gives 0xC0=192, 0xA8=168,
     * 0x00=0 and 0x01=1, so the result is 192.168.0.1. The top octet is masked after shifting, so
     * a sign-extended negative int still yields 0 to 255.
     */
    public static String intIP2StringIP(int ip) {  
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)  
                + "." + (ip >> 24 & 0xFF);  
    }  
    
    /**
     * Preselects the province whose trimmed name is 浙江省, sets the province field and loads its
     * cities directly. If no such row exists, nothing is preselected and the fields stay as the
     * listeners leave them.
     */
    private void InitPca(){
    	// The cast holds because provinceSpinner always installs a CommonAdapter.
    	CommonAdapter mProvinceAdapter = (CommonAdapter)provinceSpinner.getAdapter(); //得到SpinnerAdapter对象
			
    	for(int index=0; index<mProvinceAdapter.getCount(); index++){  
    		if ( ((CommonItem)mProvinceAdapter.getItem(index)).getName().trim().equals("浙江省")) {
    			  			
    			provinceSpinner.setSelection(index);     //Spinner跳到该项 
    			province = "浙江省";
    			String pcode = ((CommonItem)mProvinceAdapter.getItem(index)).getPcode().trim();
    			citySpinner(pcode);
    			break;
    		}    		
    	}
    }
    
}
