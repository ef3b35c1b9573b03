/*
 * Runs a shop home screen: a fragment with a swiping ad banner, a paged grid of category icons, a
 * flash-sale countdown and a poster list, where each tap launches another activity.
 * onActivityCreated wires the views, then starts two worker threads (poster list and category
 * list) plus timers. Workers fill shared fields and post numbered messages to mHandler, which
 * updates views on the main thread. A wait overlay stays up until both bGetPoster and bGetWzrb are
 * true. Ad taps go through BrowAd, which first calls payGold to credit coins under a once-only or
 * once-per-day rule kept in shared preferences.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShopActivity extends Fragment
{
   /**
    * Inflated once and then reused on later onCreateView calls; before each return it is detached
    * from any earlier parent.
    */
   private View rootView;

   /**
    * Created in onActivityCreated on the main thread; worker threads and timer tasks post numbered
    * messages to it instead of touching views.
    */
   Handler mHandler;
   /**
    * Rows behind the poster list. They are replaced only on the main thread in handler case 1, so
    * the adapter never reads a list that is still being built.
    */
   ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
   /**
    * Staging list that the ListZl worker thread fills before it posts message 1; the handler then
    * copies it into listItem.
    */
   ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
   MyAdapter listItemAdapter;
   DecimalFormat df = new DecimalFormat("0.00");
   MyApplication myApp;
   MyListView listViewZl;
   
   /**
    * Screen width in dp (pixels divided by density) plus the density itself; MyAdapter multiplies
    * them back to set each poster image to half the screen width in pixels.
    */
   int nScreenWidth;
   float nScreenScale;
   /**
    * Coins granted by the last payGold reply. The worker thread writes it and handler case 8 reads
    * it for the toast.
    */
   int nPayGold = 0;
   TextView textTimer;
   LinearLayout layoutWait;
   ImageView imageViewAd1;
   ImageView imageViewAd2;
   ImageView imageViewAd3;
   ImageView imageViewAd4;
   ImageView imageViewAd5;
   ImageView imageViewAd6;
   RelativeLayout layoutXsqg;
   
   ImageButton buttonMsg;
   int nCurrentRow;
   RadioGroup radioGroupAd;
   RadioGroup radioGroupWzrb;
   ViewPager viewPagerAd;
   ViewPager viewPagerWzrb;
   MyViewPagerAdapter vpAdapterAd;
   MyViewPagerAdapter vpAdapterWzrb;
   /**
    * Category rows filled by GetWzrb: [i][0] display name, [i][1] the server's vsh value, [i][2]
    * cached icon Uri as text, [i][3] adbh. Row 0 is a fixed catch-all entry, then the server rows,
    * then one closing shop entry. An empty name marks the end for SetWzrb. Room for 100 rows.
    */
   String strQxList[][] = new String[100][4];
   /**
    * Six ad slots filled by ShowAd for codes AD05 to AD10: [n][0] ad number (bh, passed to
    * payGold), [n][1] link target, [n][2] photo file name, [n][3] link type. Blank strings mean
    * the slot was not sent.
    */
   String strAd[][] = new String[6][4];
   List<View> viewWzrbPages = new ArrayList<View>();
   List<View> viewAdPages = new ArrayList<View>();
   /**
    * Completion flags for the two start-up loads. Each is set on success and on failure, so
    * closeWaitDialog can hide the overlay once both have ended.
    */
   boolean bGetWzrb;
   boolean bGetPoster;

   private Timer mTimerMsg;
   private TimerTask mTimerTaskMsg;
   private Timer mTimerAd;
   private TimerTask mTimerTaskAd;
   /**
    * Flash-sale state that UpdateTime refreshes every second and the flash-sale button passes to
    * WzdaActivity: whether a session is running, which session (a literal label, "否" until the
    * first tick), and the session's end time as HH:mm:ss.
    */
   boolean bXsqgStart = false;
   String strXsqgBc;
   String strXsqgEndTime;
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   { 
       // Inflate only the first time; later calls hand back the same view tree.
       if (rootView == null)
       {
           rootView = inflater.inflate(R.layout.activity_shop ,null);
       }
       //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除
       ViewGroup parent = (ViewGroup)rootView.getParent();
       if (parent != null) 
       {
           parent.removeView(rootView);
       }
       return rootView;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);
         
      // Status bar tinting applies only from KitKat on, where the translucent status flag exists.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
      {
          setTranslucentStatus(true);
          SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
          tintManager.setStatusBarTintEnabled(true);
          tintManager.setStatusBarTintResource(R.color.SysTitle);
      }

       System.out.println("shop");

       myApp = (MyApplication)getActivity().getApplication(); 
       // With no login number the app is restarted and none of the setup below runs.
       if (myApp.getLoginBh().equals(""))
       {
          myApp.restartApplication();
          return;
       }
       
       // setShowShop(true) is called at the end of this method, so once it has been set, later
       // calls return here and skip all setup, including the handler, timers and listeners.
       if (myApp.isShowShop())
          return;
       
       // Blank every ad slot so ShowAd and BrowAd can test for missing values with string
       // comparisons instead of null checks.
       for (int i = 0; i < 6; i++)
       {
           strAd[i][0] = "";    
           strAd[i][1] = "";    
           strAd[i][2] = "";    
           strAd[i][3] = "";    
       }
       strXsqgBc = "否";
         
       bGetWzrb = false;
       bGetPoster = false;
       
       layoutWait = (LinearLayout)getView().findViewById(R.id.layoutWait); 
            
       DisplayMetrics dm = new DisplayMetrics();
       getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
       int nScreenXSize = dm.widthPixels;
       nScreenScale = dm.density;
       // Width in dp: 1080 pixels at density 3.0 gives 360.
       nScreenWidth = (int)(nScreenXSize / nScreenScale);
       
       viewPagerAd = (ViewPager)getView().findViewById(R.id.viewPagerAd);
       radioGroupAd = (RadioGroup)getView().findViewById(R.id.adRadioGroup);
       // The adapter is built over viewAdPages, which initViewPagerAd fills with four ImageViews
       // before setAdapter is called.
       vpAdapterAd = new MyViewPagerAdapter(viewAdPages);
       initViewPagerAd();
       viewPagerAd.setAdapter(vpAdapterAd);
       
       imageViewAd5 = (ImageView)getView().findViewById(R.id.imageViewAd5);
       imageViewAd6 = (ImageView)getView().findViewById(R.id.imageViewAd6);
       Button buttonXsqg = (Button)getView().findViewById(R.id.buttonXsqg);   
       layoutXsqg = (RelativeLayout)getView().findViewById(R.id.layoutXsqg);   
       
       // The flash-sale block is hidden when neither session time is set; the countdown timer
       // below is skipped under the same condition.
       if (myApp.getTimeXsqg1().equals("") && myApp.getTimeXsqg2().equals(""))
   	       layoutXsqg.setVisibility(View.GONE);

       ViewGroup.LayoutParams layoutParams = viewPagerAd.getLayoutParams(); 
       // Banner height is width divided by 2.6667, about a 3:8 ratio. For example, 360 dp at
       // density 3.0 gives 360 / 2.6667 × 3 ≈ 404 px after truncation.
       layoutParams.height = (int)(myApp.getiScreenWidthDpi() / 2.6667 * myApp.getfScreenScale());
       viewPagerAd.setLayoutParams(layoutParams); 

       layoutParams = buttonXsqg.getLayoutParams(); 
       // The flash-sale button uses width divided by 3.5556, about 9:32. 360 dp at density 3.0
       // gives about 303 px.
       layoutParams.height = (int)(myApp.getiScreenWidthDpi() / 3.5556 * myApp.getfScreenScale());
       buttonXsqg.setLayoutParams(layoutParams); 

       textTimer = (TextView)getView().findViewById(R.id.textTimer);

       // Only the id key is bound to a text view; MyAdapter.getView loads the poster image itself.
       listItemAdapter = new MyAdapter(getActivity(),
             listItem,//数据源 
             R.layout.itemposter,//ListItem的XML布局实现
             //动态数组与ListItem对应的子项               
             new String[] {"id"},
             //ListItem的XML文件里面对应的TextView ID
             new int[] {R.id.textViewItemBh}
       );
       strXsqgEndTime = "";
              
       viewPagerWzrb = (ViewPager)getView().findViewById(R.id.viewPagerWzrb);
       radioGroupWzrb = (RadioGroup)getView().findViewById(R.id.wzrbRadioGroup);
       // Keeps the category dots in step with the pager. createRadioGroupWzrbDot sets each dot's
       // id to its page index, so check(pageIndex) selects the matching dot.
       viewPagerWzrb.setOnPageChangeListener(new OnPageChangeListener() 
       {        
           @Override
           public void onPageSelected(int arg0) 
           { 
               radioGroupWzrb.check(arg0);
           } 
           @Override
           public void onPageScrolled(int arg0, float arg1, int arg2) 
           {         
           } 
           @Override
           public void onPageScrollStateChanged(int arg0) 
           {        
           } 
       });
       
       // Looks up the same buttonXsqg view again. Its click opens WzdaActivity with the current
       // flash-sale state, and the category, seller and search extras are left empty.
       Button buttonShop = (Button)getView().findViewById(R.id.buttonXsqg); 
       buttonShop.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               Intent intent = new Intent();
               Bundle bundle = new Bundle();
               bundle.putString("Wzrb", "");
               bundle.putString("SellerBh", "");
  	   	       bundle.putString("Find", "");
  	   	       if (bXsqgStart)
  	   	          bundle.putString("XsqgStart", "是");
  	   	       else
	  	   	      bundle.putString("XsqgStart", "否");
  	   	       // These hold whatever the latest UpdateTime tick stored; before the first tick they
  	   	       // keep the defaults set above.
  	   	       bundle.putString("XsqgBc", strXsqgBc);
  	   	       bundle.putString("XsqgEndTime", strXsqgEndTime);
               intent.putExtras(bundle);
               intent.setClass(getActivity(), WzdaActivity.class);
               startActivity(intent);          
            }
         });    
       
       ImageButton buttonLeft = (ImageButton)getView().findViewById(R.id.imageButtonLeft); 
       buttonLeft.setOnClickListener(new View.OnClickListener()
         {
              @Override
              public void onClick(View arg0)
              {
                 Intent intent = new Intent();
                 intent.setClass(getActivity(), ScanActivity.class);
                 // Request code 888 is matched in onActivityResult to read the scanned code.
                 startActivityForResult(intent, 888);
              }
         });

       ImageButton buttonRight = (ImageButton)getView().findViewById(R.id.imageButtonRight); 
       buttonRight.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View arg0)
            {
  	           Intent intent = new Intent();
	           Bundle bundle = new Bundle();
  	           intent.putExtras(bundle);
	           intent.setClass(getActivity(), CartActivity.class);
	           startActivity(intent);          
	        }
         });
	  
       final EditText editFind = (EditText)getView().findViewById(R.id.editTextFind); 
	   // A search runs only on the keyboard's search action. The listener returns false on every
	   // path, so the editor also keeps its default handling of the action.
	   editFind.setOnEditorActionListener(new TextView.OnEditorActionListener()
	   { 
  	      @Override 
  	      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
  	      {       
  	        if (actionId == EditorInfo.IME_ACTION_SEARCH)         
  	        { 
  	           String strFind = editFind.getText().toString();           
  	           // An empty query shows an alert and starts nothing.
  	           if (strFind.equals(""))   
  	           { 
  	      	      new XksoftAlertDialog(getActivity()).builder().setTitle("提  示")
			                  .setMsg("查询条件不能为空!")
			                  .setPositiveButton("确  定", null).show();
  	              return false;
  	           } 
	
  	           Intent intent = new Intent();
  	           Bundle bundle = new Bundle();
  	           bundle.putString("Wzrb", "");
  	           bundle.putString("SellerBh", "");
  	   	       bundle.putString("Find", strFind);
  	           intent.putExtras(bundle);
  	           intent.setClass(getActivity(), WzdaActivity.class);
  	           startActivity(intent);          
  	        }
  	        return false; 
  	      } 
		});
      
   	   // Runs on the main thread that created it. Codes: 1/2 poster load done or failed, 8 coin
   	   // toast, 9/10 category load done or failed, 11 banner advance, 81–86 ad images given as
   	   // file paths, 999 countdown tick.
   	   mHandler  = new Handler() {         
   	      @Override         
          public void handleMessage(Message msg)
          {   
             switch (msg.what)
             { 
                case 1:
                   // The staged rows are swapped in here, on the main thread, because the adapter
                   // reads listItem directly.
                   listItem.clear();
                   listItem.addAll(listItemPage);
                   listItemAdapter.notifyDataSetChanged(); 
                   bGetPoster = true;
                   // The overlay hides only if the category load has also finished.
                   closeWaitDialog();
                   break;
                case 2:
                   Toast.makeText(getActivity(),
                         "获取首页商品资料失败，请重试!", Toast.LENGTH_LONG).show();            
                   // Set on failure too, so the overlay does not wait on a load that has already
                   // ended.
                   bGetPoster = true;
                   closeWaitDialog();
                   break;
                case 8:
                   Toast.makeText(getActivity(),
                         "您本次点击广告获得金币:" + Integer.toString(nPayGold) + "个" , Toast.LENGTH_LONG).show();            
                   break;       
                case 9:
                   // SetWzrb builds the category pages from strQxList, which the worker finished
                   // writing before it posted 9.
                   SetWzrb();
 			   	   bGetWzrb = true;
 		    	   closeWaitDialog();
                   break;
                case 10:
                   Toast.makeText(getActivity(),
                         "获取商品类别数据失败，请重试!", Toast.LENGTH_LONG).show();         
  					bGetWzrb = true;
  			    	closeWaitDialog();
                  break;
   	      		case 11:
   	      			// Wraps around: with 4 pages, page 3 is followed by (3+1) % 4 = 0. With one
   	      			// page or none, the banner stays where it is.
   	      			int nCount = vpAdapterAd.getCount();
   	      			if (nCount > 1)
   	      			{
   	      		   		int nNextItem = (viewPagerAd.getCurrentItem() + 1) % nCount;
   	      		   		viewPagerAd.setCurrentItem(nNextItem, true);
   	      			}
   	      			break;
   	      		case 81:
   	      			if (msg.obj != null)
   	      			{
   	      				Drawable.createFromPath(Uri.parse(msg.obj.toString()).getPath());
   	      			}
   	      			break;
	      		case 82:
	      			if (msg.obj != null)
	      			{
	      				Drawable.createFromPath(Uri.parse(msg.obj.toString()).getPath());
	      			}
	      			break;
	      		case 83:
	      			if (msg.obj != null)
	      			{
	      				Drawable.createFromPath(Uri.parse(msg.obj.toString()).getPath());
	      			}
	      			break;
	      		case 84:
	      			if (msg.obj != null)
	      			{
	      				Drawable.createFromPath(Uri.parse(msg.obj.toString()).getPath());
	      			}
	      			break;
   	      		case 85:
   	      			if (msg.obj != null)
   	      			{
   	      				// The message object is a file Uri in text form; its path is decoded into
   	      				// a drawable and set as the button background.
   	      				Drawable draw = Drawable.createFromPath(Uri.parse(msg.obj.toString()).getPath());
   	      				Button btnAd5 = (Button)getView().findViewById(R.id.buttonAd5);
   	      				btnAd5.setBackgroundDrawable(draw);
   	      			}
   	      			break;
   	      		case 86:
   	      			if (msg.obj != null)
   	      			{
   	      				Drawable draw = Drawable.createFromPath(Uri.parse(msg.obj.toString()).getPath());
   	      				Button btnAd6 = (Button)getView().findViewById(R.id.buttonAd6);
   	      				btnAd6.setBackgroundDrawable(draw);
   	      			}
   	      			break;
                case 999:
                   // Recomputes the flash-sale countdown once per tick.
                   UpdateTime();  
                   break;
             }
             super.handleMessage(msg);
          }
       };
       
	   //限时抢购倒计时，每秒刷新一次
    	   mTimerMsg = new Timer();
    	   // The timer thread only posts 999. UpdateTime sets view text, so it runs through the
    	   // handler on the main thread.
    	   mTimerTaskMsg = new TimerTask(){
    	      public void run() 
    	      { 
  	      		 mHandler.sendEmptyMessage(999); 
  	      	  } 
    	   };
    	   // First tick after 100 ms, then every 1000 ms, and only when at least one session time
    	   // is set.
    	   if (!(myApp.getTimeXsqg1().equals("") && myApp.getTimeXsqg2().equals("")))
    	      mTimerMsg.schedule(mTimerTaskMsg, 100, 1000);
     
       listViewZl = (MyListView)getView().findViewById(R.id.listViewZl);
       listViewZl.setAdapter(listItemAdapter);
       listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener()
       {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
          {
        	  // Positions with no matching row in listItem are logged and ignored.
        	  if (position >= listItem.size())
        	  {
        		  System.out.println("found index>size error");
        		  return;
        	  }	
	   		  
        	  nCurrentRow = position;
        	  String strUrlRb = listItem.get(nCurrentRow).get("urlrb").toString();
        	  String strUrl = listItem.get(nCurrentRow).get("url").toString();
        	  // A poster with an empty url does nothing when tapped.
        	  if (strUrl.equals(""))
        		  return;
        	  // urlrb picks the destination: a product number goes to BrowWzdaActivity, a category
        	  // or seller goes to WzdaActivity under the matching extra, an image name goes to
        	  // BrowPhotoActivity, and anything else is opened as a URI with the VIEW action.
        	  if (strUrlRb.equals("商品"))
        	  {
                 Intent intent = new Intent();
                 Bundle bundle = new Bundle();
                 bundle.putString("Wzbh", strUrl);
                 intent.putExtras(bundle);
                 intent.setClass(getActivity(), BrowWzdaActivity.class);
                 startActivity(intent);
        	  }	
        	  else if (strUrlRb.equals("商品类别"))
              {
                 Intent intent = new Intent();
                 Bundle bundle = new Bundle();
                 bundle.putString("Wzrb", strUrl);
                 bundle.putString("SellerBh", ""); 
     	   	     bundle.putString("Find", "");
                 intent.putExtras(bundle);
                 intent.setClass(getActivity(), WzdaActivity.class);
                 startActivity(intent);  
              }
              else if (strUrlRb.equals("商家"))
              {
 	        	  Intent intent = new Intent();
 	        	  Bundle bundle = new Bundle();
 	        	  bundle.putString("Wzrb", ""); 
 	        	  bundle.putString("SellerBh", strUrl);  
    	   	      bundle.putString("Find", "");
 	        	  intent.putExtras(bundle);
 	        	  intent.setClass(getActivity(), WzdaActivity.class);
 	        	  startActivity(intent); 
 	      	  }
        	  else if (strUrlRb.equals("图片"))
              {
   	        	 Intent intent = new Intent();
   	        	 Bundle bundle = new Bundle(); 
   	        	 bundle.putString("FileRb", "海报"); 
   	        	 bundle.putString("FileName", strUrl);  
          	     intent.putExtras(bundle);
                 intent.setClass(getActivity(), BrowPhotoActivity.class);
                 startActivity(intent);
              }
        	  else
        	  {
        	      Intent intent = new Intent();
        	      intent.setData(Uri.parse(strUrl));
        	      intent.setAction("android.intent.action.VIEW");
        	      startActivity(intent);
        	  }	
          }
       });

       // The overlay shows before the loads start and hides once both flags are true. ShowAd makes
       // no request; it reads ad data that myApp already holds and starts the banner timer.
       showWaitDialog();
       ListZl();
       ShowAd();
	   GetWzrb();
	      
	   // Marks the screen as shown for the app; the early return near the top of this method
	   // depends on this flag.
	   myApp.setShowShop(true);
   }
    
   /**
    * Fetches the poster list for the current plot on a worker thread and stages it in
    * listItemPage. Any exception (network, a body that is not JSON, a missing key) posts 2 instead
    * of 1.
    */
   public void ListZl()
   {
      new Thread() 
      {
         public void run() 
         {
            try 
            {
               // A GET request with plotbh in the query string; the body must be a JSON array of
               // poster objects.
               String path = myApp.getServerIp() + "/posterAction!" + "MobileList.action?plotbh=" + myApp.getPlotBh();          
               HttpGet httpGet = new HttpGet(path);
               HttpResponse httpResponse = new DefaultHttpClient().execute( httpGet );
               HttpEntity entity = httpResponse.getEntity();//getEntity可以取出对象中的消息体
               String strResult = EntityUtils.toString(entity,"UTF-8");//toString将消息体转为字符串，第2个参数为html的编码         
               JSONArray jsonArray = new JSONArray(strResult);
             
               // Cleared and refilled on the worker thread; the main thread reads it only after
               // message 1, which is posted after the loop.
               listItemPage.clear();      
               for (int i = 0; i < jsonArray.length(); i++)
               {
                  JSONObject o = jsonArray.getJSONObject(i);
                  String strPhoto = o.getString("photo");
                  strPhoto = myApp.getServerIp()+ "/posterfj/" + strPhoto;
                       		 
                  HashMap<String, Object> map = new HashMap<String, Object>();
                  map.put("id", o.getString("id"));    
                  map.put("urlrb", o.getString("urlrb"));    
                  map.put("url", o.getString("url"));    
                  // For image posters the url key is overwritten with the fjbig value, and a tap
                  // passes that value to BrowPhotoActivity.
                  if (o.getString("urlrb").equals("图片"))
                  {
                     map.put("url", o.getString("fjbig"));    
                  }
                  // photoFile is a path relative to the server; MyAdapter puts the server address
                  // in front of it when loading.
                  map.put("photoFile", o.getString("photoFile")); 
                  listItemPage.add(map);
               }
               mHandler.sendEmptyMessage(1);
            }
            catch (Exception e)
            {
               e.printStackTrace();
               mHandler.sendEmptyMessage(2);
            }
         }
      }.start();
   }   
	   
    /**
     * Caches a download at <external storage>/evleno/<strRb>/<strBh>. An existing file is
     * returned without a network request. Returns null when storage is not mounted, when either
     * path resolves outside the folder, or on IOException.
     */
    public Uri returnBitMap(String strURL, String strRb, String strBh) 
    {
    	String SDCardPath = Environment.getExternalStorageDirectory().getPath();
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
    	{
    		// Creates the type folder on first use. If creation fails, the write below throws
    		// IOException and the method returns null.
    		File f1 = new File(SDCardPath + "/evleno/" + strRb);
    		if (!f1.exists())
    			f1.mkdirs();
        	    
    		File fp = new File(SDCardPath + "/evleno/" + strRb + "/" + strBh);
    		File fpTmp = new File(SDCardPath + "/evleno/" + strRb + "/" + "tmp" + strBh);
    		// Both the final and the temporary file must resolve inside the folder after
    		// canonicalising. A name such as ../x escapes the folder, and the method then returns
    		// null.
    		if (!isInsideFolder(f1, fp) || !isInsideFolder(f1, fpTmp))
    		   return null;
    		// Cache hit: an existing file is returned without a request.
    		if (fp.exists())
    		   return Uri.fromFile(fp);
        	    
    		try 
    		{
    			URL myFileUrl = new URL(strURL);
    		    HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
    		    // Five-second connect timeout; no read timeout is set here.
    		    conn.setConnectTimeout(5000);
    		    conn.setDoInput(true);
    		    conn.connect();
        		        
    		    InputStream is = conn.getInputStream();
        		        
    			// The download goes to the tmp-prefixed file and is renamed afterwards, so the
    			// existence check above does not take a partly written download for a cached file.
    			FileOutputStream fos = new FileOutputStream(fpTmp);    
    			// Copies in 1 KB chunks until read returns -1 at end of stream.
    			byte[] buffer = new byte[1024];     
    		    int len=0;      
    		    while((len = is.read(buffer)) != -1)      
    		    {     
    		    	fos.write(buffer, 0, len);      
    		    }     
    	  
    			is.close();
    			fos.close();
	    		fpTmp.renameTo(fp);
	    		return Uri.fromFile(fp);	
	    	} 
    		catch (IOException e)
    		{
	    		e.printStackTrace();  
	    	}   
    	} 
    	else
    	{
    		// GetWzrb calls this method on a worker thread, so the toast is posted to the UI
    		// thread.
    		getActivity().runOnUiThread(new Runnable() {
    			public void run() {
    				Toast.makeText(getActivity(), "请先安装好SD卡", Toast.LENGTH_LONG).show();
    			}
    		});
    	}	
    	return null;
    }

    /**
     * Text of a cached icon Uri, or "" when no file is available.
     */
    private String uriText(Uri uri)
    {
    	return uri == null ? "" : uri.toString();
    }

    /**
     * True only when the file's canonical path starts with the folder's canonical path plus a
     * separator. The separator stops a sibling such as wzrbfjX from matching wzrbfj. A
     * canonicalising error counts as outside.
     */
    private boolean isInsideFolder(File folder, File file)
    {
    	try
    	{
    		String base = folder.getCanonicalPath() + File.separator;
    		return file.getCanonicalPath().startsWith(base);
    	}
    	catch (IOException e)
    	{
    		return false;
    	}
    }

    /**
     * Reads the ad list that myApp holds and fills the strAd slots for codes AD05 to AD10. Each
     * ad's image is loaded with Glide, and a click calling BrowAd with the slot index is attached.
     * The 5-second banner timer starts afterwards. Other codes are skipped. A JSON error ends the
     * loop, and because the timer is created inside the same try, the banner then does not
     * auto-advance.
     */
    public void ShowAd() 
    {
    	try 
    	{
    	   for (int i = 0; i < myApp.getJsonArrayAd().length(); i++)
           {
		      JSONObject o = myApp.getJsonArrayAd().getJSONObject(i);           
		      String adbh = o.getString("adbh").trim();
		      String bh = o.getString("bh").trim();
		      String url = o.getString("url").trim();
		      String urlrb = o.getString("urlrb").trim();
		      String photo = o.getString("photo").trim();
		      // For image-type ads the link target becomes the fjbig value, which BrowAd later
		      // passes to BrowPhotoActivity.
		      if (urlrb.equals("图片"))
		      {		    	
		         url = o.getString("fjbig").trim();
		      }	
		      // AD05–AD08 fill slots 0–3 and the four banner pages built by initViewPagerAd; AD09
		      // and AD10 fill slots 4 and 5 and the two image views from the layout. If a code
		      // appears twice, the later entry overwrites the slot and its listener.
		      if (adbh.equals("AD05") || adbh.equals("AD06") || adbh.equals("AD07") || adbh.equals("AD08") || adbh.equals("AD09") || adbh.equals("AD10"))
		      {
		         if (adbh.equals("AD05"))
		         {
        		    strAd[0][0] = bh;
        		    strAd[0][1] = url;
        		    strAd[0][2] = photo;
        		    strAd[0][3] = urlrb;

        		    // The image URL is the server address + /adtffj/ + photo name; Glide puts it
        		    // into the view's image, drawn over the background that initViewPagerAd set.
        		    Glide.with(getActivity()).load(myApp.getServerIp() + "/adtffj/" + strAd[0][2]).into(imageViewAd1);

                    // The listener captures only the slot index, so BrowAd reads strAd when the
                    // tap happens.
                    imageViewAd1.setOnClickListener(new View.OnClickListener() 
                    {
    					@Override
    					public void onClick(View v) 
    					{
    						BrowAd(0);
    					}
     				});		    	
         	     }
		         else if (adbh.equals("AD06"))
		         {
        		    strAd[1][0] = bh;
        		    strAd[1][1] = url;
        		    strAd[1][2] = photo;
        		    strAd[1][3] = urlrb;
					
        		    Glide.with(getActivity()).load(myApp.getServerIp() + "/adtffj/" + strAd[1][2]).into(imageViewAd2);

					imageViewAd2.setOnClickListener(new View.OnClickListener() 
                    {
    					@Override
    					public void onClick(View v) 
    					{
    						BrowAd(1);
    					}
     				});		    	
         	     }
		         else if (adbh.equals("AD07"))
		         {
        		    strAd[2][0] = bh;
        		    strAd[2][1] = url;
        		    strAd[2][2] = photo;
        		    strAd[2][3] = urlrb;
        		    
        		    strAd[2][0] = bh;
        		    strAd[2][1] = url;
        		    strAd[2][2] = photo;
        		    strAd[2][3] = urlrb;
					
        		    Glide.with(getActivity()).load(myApp.getServerIp() + "/adtffj/" + strAd[2][2]).into(imageViewAd3);

        		    imageViewAd3.setOnClickListener(new View.OnClickListener() 
                    {
    					@Override
    					public void onClick(View v) 
    					{
    						BrowAd(2);
    					}
     				});		    		    
         	     }
                 else if (adbh.equals("AD08"))
                 {
        		    strAd[3][0] = bh;
        		    strAd[3][1] = url;
        		    strAd[3][2] = photo;
        		    strAd[3][3] = urlrb;
					
        		    Glide.with(getActivity()).load(myApp.getServerIp() + "/adtffj/" + strAd[3][2]).into(imageViewAd4);

                    imageViewAd4.setOnClickListener(new View.OnClickListener() 
                    {
    					@Override
    					public void onClick(View v) 
    					{
    						BrowAd(3);
    					}
     				});		    	
         	     }   
                 else if (adbh.equals("AD09"))
                 {
        		    strAd[4][0] = bh;
        		    strAd[4][1] = url;
        		    strAd[4][2] = photo;
        		    strAd[4][3] = urlrb;
					
        		    Glide.with(getActivity()).load(myApp.getServerIp() + "/adtffj/" + strAd[4][2]).into(imageViewAd5);

		    		imageViewAd5.setOnClickListener(new View.OnClickListener() 
                    {
    					@Override
    					public void onClick(View v) 
    					{
    						BrowAd(4);
    					}
     				});		    		    
         	     }   
                 else if (adbh.equals("AD10"))
                 {
        		    strAd[5][0] = bh;
        		    strAd[5][1] = url;
        		    strAd[5][2] = photo;
        		    strAd[5][3] = urlrb;
                    
                    Glide.with(getActivity()).load(myApp.getServerIp() + "/adtffj/" + strAd[5][2]).into(imageViewAd6);

                    imageViewAd6.setOnClickListener(new View.OnClickListener() 
                    {
    					@Override
    					public void onClick(View v) 
    					{
    						BrowAd(5);
    					}
     				});		    		    
         	     }   
		      }
           }
    		
      	   // Posts message 11 every 5 s after a first 5 s delay; the handler then moves the banner
      	   // forward one page, wrapping at the end.
      	   mTimerAd = new Timer();
  		   mTimerTaskAd = new TimerTask(){
  		   		 @Override 
  		   		 public void run() { mHandler.sendEmptyMessage(11);}};
  		   mTimerAd.schedule(mTimerTaskAd, 5000, 5000);	
    	} 
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    /**
     * Handles only the scanner result (request 888 with RESULT_OK). An empty result asks for a
     * rescan; anything else opens BrowWzdaActivity with that value as the product number, using
     * request code 101, which this method takes no action on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
     {                    
      if ( resultCode == Activity.RESULT_OK && requestCode == 888) 
      {              
          String strResult = data.getExtras().getString("result");
          if (strResult.equals(""))
          {
             new XksoftAlertDialog(getActivity()).builder().setTitle("提示")
              .setMsg("请重新扫描").setPositiveButton("确定", null).show();
          } 
          else 
          {        
        	  Intent intent = new Intent();
        	  Bundle bundle = new Bundle();
              bundle.putString("Wzbh", strResult);
              intent.putExtras(bundle);
              intent.setClass(getActivity(), BrowWzdaActivity.class);
              startActivityForResult(intent,101);
        
          }
       
      }
      super.onActivityResult(requestCode, resultCode, data);
    }     

    /**
     * On a worker thread, posts the shop seller number and an empty parent to the category
     * endpoint. strQxList is then rebuilt with a fixed first entry, one entry per returned
     * category and a fixed last entry, and each icon is downloaded or reused through returnBitMap.
     * Message 9 follows; any exception posts 10 instead.
     */
    private void GetWzrb()
  	{
  		new Thread() 
  		{
  			public void run() 
  			{
  				try 
  				{	
  					BasicNameValuePair parameter1 = new BasicNameValuePair("sellerbh", myApp.getShopSellerBh()); 
  					BasicNameValuePair parameter2 = new BasicNameValuePair("parent", ""); 
  					List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();         		 
  					pairs.add(parameter1);         		 
  					pairs.add(parameter2);         		
  					String midPath = myApp.getServerIp() + "/wzrbAction!" + "MobileList.action";  
  					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);         		
  					HttpPost httpPost = new HttpPost(midPath);         		
  					httpPost.setEntity(entity); 
  					String strResult = EntityUtils.toString(new DefaultHttpClient().execute(httpPost).getEntity(), "UTF-8");
      
  					// Every row is reset to empty strings, because SetWzrb stops at the first
  					// empty name and must not pick up rows from an earlier run.
  					for (int i = 0; i < 100; i++)
  					{
  						strQxList[i][0] = "";
  						strQxList[i][1] = "";
  						strQxList[i][2] = "";
  						strQxList[i][3] = "";
  					}	
      		 
  					String icon = "allwz.png";
  					String strPicPath = myApp.getServerIp() + "/wzrbfj/" + icon;  
        		 
  		         	// Row 0 is the fixed catch-all entry, with -1 in columns 1 and 3. Its click
  		         	// sends an empty category, because the handler tests for index 0.
  		         	strQxList[0][0] = "全部";  
  		         	strQxList[0][1] = "-1";  
  		         	// uriText turns a failed download into an empty string for the icon column.
  		         	strQxList[0][2] = uriText(returnBitMap(strPicPath, "wzrbfj", icon));
  		         	strQxList[0][3] = "-1";  
        		 
  		         	JSONArray jsonArray = new JSONArray(strResult);
  		         	// Server rows start at index 1. Afterwards i points one past the last server
  		         	// row, where the closing entry goes: with 3 categories, rows 1–3 hold server
  		         	// data and row 4 holds the closing entry.
  		         	int i = 1;
             
  		         	for (int j = 0; j < jsonArray.length(); j++)
  		         	{
  		         		JSONObject o = jsonArray.getJSONObject(j);         		        
  		         		strQxList[i][0] = o.getString("mc").trim();
  		         		strQxList[i][1] = o.getString("vsh").trim();
  		         		icon = o.getString("icon");
  		         		strPicPath = myApp.getServerIp() + "/wzrbfj/" + icon;  
  		         		// Icons download one at a time on this thread before message 9 is sent, so
  		         		// the grid appears only after every icon is cached or has failed.
  		         		strQxList[i][2] = uriText(returnBitMap(strPicPath, "wzrbfj", icon));	
  		         		strQxList[i][3] = o.getString("adbh").trim();
  		         		i++;
  		         	}
  		         	// 最后增加一个“麦为商城”入口，图标为shoprb2.png
  		         	icon = "shoprb2.png";
  		         	strPicPath = myApp.getServerIp() + "/wzrbfj/" + icon;  
  		         	strQxList[i][0] = "麦为商城";  
  		         	strQxList[i][1] = "-1";  
  		         	strQxList[i][2] = uriText(returnBitMap(strPicPath, "wzrbfj", icon));
  		         	strQxList[i][3] = "-1";  		         	

  		         	mHandler.sendEmptyMessage(9);
  				} 
  				catch (Exception e) 
  				{e.printStackTrace(); mHandler.sendEmptyMessage(10);}
  			}
  	       }.start();
  	    }

  	    /**
  	     * Lays out strQxList as pages of 2 rows × 5 icons for the category pager, stopping at the
  	     * first empty name, and adds one dot per finished page. Example: 7 entries fill row 0 with
  	     * 5 icons and row 1 with 2; the empty row 7 pads row 1 with 3 blank cells and closes page
  	     * 0, which gives one page and one dot, and that dot is then hidden.
  	     */
  	    private void SetWzrb()
  	    {
  	   	   int width;
  	       DisplayMetrics metric = new DisplayMetrics();
  	       getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);    
  	       width = metric.widthPixels;     // 屏幕宽度（像素）
  	       float density = metric.density;  

  	       TableLayout.LayoutParams tblParams;
  	       
  	       LinearLayout linearLayoutList = null;
  	       LinearLayout linearLayoutRow = null;
  	       int nRow = 0;
  	       int nCol = 0;
  	       int n = 0;
  	       // GetWzrb leaves empty rows after the closing entry, so the loop normally ends at the
  	       // break.
  	       for (int i = 0; i < strQxList.length; i++)
  	       {
  	          String strMc = strQxList[i][0];
  	          if (strMc.equals(""))
  	          {
  	        	  // A partial last row is padded with empty cells up to 5, so its icons keep the
  	        	  // same widths as those in full rows.
  	        	  if (nCol > 0)
  	        	  {for (; nCol < 5; nCol++)
  	        	   {
  	          		  LinearLayout linearLayoutGrid = new LinearLayout(getActivity());
  	          		  linearLayoutGrid.setOrientation(LinearLayout.VERTICAL); 

  	          		  tblParams = new TableLayout.LayoutParams();
  	          		  tblParams.weight = 1;	
  	          		  tblParams.topMargin = (int)(6 * density);
  	          		  tblParams.bottomMargin = (int)(6 * density);
  	          		  // Each cell is a fifth of the screen width in pixels: 1080 / 5 = 216.
  	          		  tblParams.width = width / 5 ;
  	          		  linearLayoutGrid.setLayoutParams(tblParams);
  	          		      		 
  	          		  linearLayoutRow.addView(linearLayoutGrid);
  	        	  }	  
  	              linearLayoutList.addView(linearLayoutRow);
  	              viewWzrbPages.add(linearLayoutList);
  	              createRadioGroupWzrbDot(n);
  	              n++;
  	              nRow = 0;
  	        	  }
  	              break;
  	          }
  	          // A new page container starts at the first cell of each page, and a new row
  	          // container at the first cell of each row.
  	          if (nRow == 0 && nCol == 0)
  	          {
  	        	 linearLayoutList = new LinearLayout(getActivity());
  	        	 tblParams = new TableLayout.LayoutParams();
  	             linearLayoutList.setOrientation(LinearLayout.VERTICAL);
  	        	 tblParams.width = TableLayout.LayoutParams.FILL_PARENT;
  	             tblParams.height = TableLayout.LayoutParams.FILL_PARENT;
  	        	 linearLayoutList.setLayoutParams(tblParams);
  	          }
  	          if (nCol == 0) 
  	          {
  	        	  linearLayoutRow = new LinearLayout(getActivity());
  	          }
  	          	 
  	          LinearLayout linearLayoutGrid = new LinearLayout(getActivity());
  	          linearLayoutGrid.setOrientation(LinearLayout.VERTICAL); 
  	          tblParams = new TableLayout.LayoutParams();
  	          tblParams.weight = 1;	
  	          tblParams.topMargin = (int)(6 * density);
  	          tblParams.bottomMargin = (int)(6 * density);
  	          tblParams.width = width / 5;
  	          linearLayoutGrid.setLayoutParams(tblParams);
  	          
  	          TableLayout.LayoutParams tbllayoutParams = new TableLayout.LayoutParams();
  	          // Icon buttons are 36 dp square, which is 108 px at density 3.0.
  	          tbllayoutParams.width = (int)(36 * density);
  	          tbllayoutParams.height = (int)(36 * density);
  	          tbllayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

  	          Button btnWzrbIcon = new Button(getActivity());
  	          btnWzrbIcon.setLayoutParams(tbllayoutParams);
  	          
  	          // Column 2 holds the file Uri text from returnBitMap; its path is decoded into the
  	          // button's background drawable.
  	          Drawable drawIcon = Drawable.createFromPath(Uri.parse(strQxList[i][2]).getPath());
  	          btnWzrbIcon.setBackgroundDrawable(drawIcon); 
  	          // The tag carries the row index, so the listener can find the row when the button is
  	          // tapped.
  	          btnWzrbIcon.setTag(i);
  	          btnWzrbIcon.setOnClickListener(new View.OnClickListener() 
  	          {
  					@Override
  					public void onClick(View v) 
  					{
  						// Index 0, the catch-all entry, opens WzdaActivity with an empty category.
  						// The closing entry, matched by its fixed name, opens ZfwzActivity. Every
  						// other entry passes its name as the category.
  						int i = Integer.parseInt(v.getTag().toString());
  						if (strQxList[i][0].equals("麦为商城"))
  						{
  						   Intent intent = new Intent();
  						   intent.setClass(getActivity(), ZfwzActivity.class);
  						   startActivity(intent);        
  						}
  						else
  						{   
    					   Intent intent = new Intent();
    					   Bundle bundle = new Bundle();
    					   if (i == 0)
    	                     bundle.putString("Wzrb", "");  
    	        		   else         			   
    						   bundle.putString("Wzrb", strQxList[i][0]);  	   	               
    	        		    bundle.putString("SellerBh", "");          		
     	   	                bundle.putString("Find", ""); 
    					   intent.putExtras(bundle);
    					   intent.setClass(getActivity(), WzdaActivity.class);
    					   startActivity(intent);         
  						}   
  					}
  	             });
  	          linearLayoutGrid.addView(btnWzrbIcon);
  	          
  	          TextView tt = new TextView(getActivity()); 
  	          tt.setGravity(Gravity.CENTER_HORIZONTAL);
  	          
  	          tt.setText(strQxList[i][0]);
  	          tt.setTextColor(Color.BLACK);                                             
  	          tt.setTextSize(12.0f);                                             
  	          linearLayoutGrid.addView(tt);                                    

  	          linearLayoutRow.addView(linearLayoutGrid);
  	              
  	          nCol++;
  	          // After 5 cells the row closes; after 2 rows the page closes and gets its dot.
  	          if (nCol == 5)
  	          {
  	        	  nRow++;
  	              nCol = 0;
  	                  
  	              linearLayoutList.addView(linearLayoutRow);
  	        	  if (nRow == 2)
  	        	  {
  	        		  viewWzrbPages.add(linearLayoutList);
  	                  createRadioGroupWzrbDot(n);
  	                  n++;
  	                  nRow = 0;
  	        	  }
  	        	  nCol = 0;
  	              
  	          }     
  	       }	
  	       // Covers a last page whose final row filled exactly. With 5 entries, the empty sixth
  	       // row breaks out with nCol 0 and nRow 1, so that page is added here.
  	       if (nRow == 1)
  	       {
  	          viewWzrbPages.add(linearLayoutList);
                createRadioGroupWzrbDot(n);
  	       }
  	       // The adapter is created only here, after GetWzrb succeeds; on message 10 this method
  	       // does not run.
  	       vpAdapterWzrb = new MyViewPagerAdapter(viewWzrbPages);
  	       viewPagerWzrb.setAdapter(vpAdapterWzrb);
  	       radioGroupWzrb.check(0);	
  	       // A single page needs no indicator, so the dot row is hidden.
  	       if (radioGroupWzrb.getChildCount() < 2)
  	    	  radioGroupWzrb.setVisibility(View.GONE);
  	    } 
  	
       /**
        * SimpleAdapter over the poster rows that also sizes and loads each poster image. Count and
        * items come from the outer listItem field, the same list passed in as data.
        */
       public class MyAdapter extends SimpleAdapter
       {
          public MyAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to)
          {
             super(context, data, resource, from, to);
          }

          @Override
          public int getCount()
          {
             return listItem.size();
          }

          @Override
          public Object getItem(int position)
          {
             return listItem.get(position);
          }
          
          @Override
          @SuppressWarnings("deprecation")
          public View getView(int position, View convertView, ViewGroup parent)
          {
             // super binds the id text and reuses convertView when given; the image is set up
             // afterwards.
             View view = super.getView(position, convertView, parent);
             ImageView imageLogo = (ImageView)view.findViewById(R.id.imageLogo);

             ViewGroup.LayoutParams params = imageLogo.getLayoutParams(); 
             // Image height is half the screen width in pixels: 360 dp / 2 × 3.0 = 540 px. The
             // halving is integer division, so 361 dp also gives 180.
             params.height = (int)(nScreenWidth / 2 * nScreenScale);
             imageLogo.setLayoutParams(params);  
             
             // An empty photoFile shows the nophoto drawable instead of starting a load.
             if (!listItem.get(position).get("photoFile").toString().equals(""))                  	
             {
            	 String photoFile = myApp.getServerIp() + listItem.get(position).get("photoFile").toString();
                 
                 Glide.with(getActivity()).load(photoFile).into(imageLogo);
             }
             else
                imageLogo.setImageResource(R.drawable.nophoto);
             
             return view;		  
          }	

          @Override
          public long getItemId(int position)
          {
             return position;
          }
       }

       public void showWaitDialog()
   	   {
   		  layoutWait.setVisibility(View.VISIBLE);
   	   }
   	  
   	   /**
   	    * Called after each load ends, so it checks both flags; whichever load finishes second
   	    * hides the overlay.
   	    */
   	   public void closeWaitDialog()
   	   {
   		  if (bGetWzrb && bGetPoster)
   			 layoutWait.setVisibility(View.GONE);
   	   }
   	  
   	   /**
   	    * Builds the four banner pages as ImageViews with bundled background drawables, plus one
   	    * non-clickable dot per page. ShowAd later loads the real images into these same views, so
   	    * this must run before ShowAd.
   	    */
   	   public void initViewPagerAd() 
   	   {
   		   
   		  // All four pages share one LayoutParams object and fill the pager.
   		  TableLayout.LayoutParams tlParams = new TableLayout.LayoutParams();
   		  tlParams.width = TableLayout.LayoutParams.FILL_PARENT;
   		  tlParams.height = TableLayout.LayoutParams.FILL_PARENT;
   			   
   		  imageViewAd1 = new ImageView(getActivity());
   		  imageViewAd1.setLayoutParams(tlParams);
   		  imageViewAd1.setBackgroundResource(R.drawable.ad1);
   		  viewAdPages.add(imageViewAd1);
   			   
   		  imageViewAd2 = new ImageView(getActivity());
   		  imageViewAd2.setLayoutParams(tlParams);
   		  imageViewAd2.setBackgroundResource(R.drawable.ad2);
   		  viewAdPages.add(imageViewAd2);
   			   
   		  imageViewAd3 = new ImageView(getActivity());
   		  imageViewAd3.setLayoutParams(tlParams);
   		  imageViewAd3.setBackgroundResource(R.drawable.ad3);
   		  viewAdPages.add(imageViewAd3);
   			   
   		  imageViewAd4 = new ImageView(getActivity());
   		  imageViewAd4.setLayoutParams(tlParams);
   		  imageViewAd4.setBackgroundResource(R.drawable.ad4);
   		  viewAdPages.add(imageViewAd4);
   			   
   		  for (int i = 0; i < 4; i++)
   		  {
   			 LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(
   					              R.layout.ad_icon, null);
   			 RadioButton radioButton = (RadioButton)linearLayout.findViewById(R.id.gallery_radiobutton);
   			 // Dot ids equal the page indexes 0–3, so check(pageIndex) in the page listener
   			 // selects the matching dot.
   			 radioButton.setId(i);
   			 //一个点的大小
   			 int nDotSize = (int)(8 * nScreenScale);
   			 // 8 dp square, which is 24 px at density 3.0.
   			 RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(nDotSize,nDotSize);
   		 	 radioButton.setLayoutParams(params);  
   		 	 // The side margins of 4 are raw pixels and do not scale with density.
   		 	 params.setMargins(4, 0, 4, 0);  
   		 	 // Dots are indicators only and ignore taps.
   		 	 radioButton.setClickable(false); 
   		 	 
   		 	 // The button is removed from its inflated parent first, because a view that already
   		 	 // has a parent cannot be added to another group.
   		 	 linearLayout.removeView(radioButton);
   		 	 radioGroupAd.addView(radioButton);
   		  }
   		  radioGroupAd.check(0);

   		  viewPagerAd.setOnPageChangeListener(new OnPageChangeListener() 
   		  {
   			  @Override
   			  public void onPageSelected(int arg0) 
   			  {
   				 radioGroupAd.check(arg0);
   			  }

   			  @Override
   			  public void onPageScrolled(int arg0, float arg1, int arg2) 
   			  {

   			  }

   			  @Override
   			  public void onPageScrollStateChanged(int arg0) 
   			  {
   			
   			  }
   		  });
   	  }

   	   /**
   	    * Adds one category-page dot whose id is the page index. SetWzrb calls this once per
   	    * finished page, in page order, so the ids match viewWzrbPages positions.
   	    */
   	   public void createRadioGroupWzrbDot(int nPage)
   	   {
   		  LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(
   				         R.layout.gallery_icon, null);
   			   
   		  RadioButton radioButton = (RadioButton)linearLayout.findViewById(R.id.gallery_radiobutton);
   		  radioButton.setId(nPage);
   		  //一个点的大小
   		  int nDotWidth = (int)(9 * nScreenScale);
   		  // 9 × 10 dp, which is 27 × 30 px at density 3.0.
   		  int nDotHeight = (int)(10 * nScreenScale);
   		  RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(nDotWidth, nDotHeight);
   		  radioButton.setLayoutParams(params);  
   		  params.setMargins(4, 0, 4, 0);  
   		  radioButton.setClickable(false); 
   		  
   		  linearLayout.removeView(radioButton);
   		  radioGroupWzrb.addView(radioButton);

   	   }
   	 
   	   //透明状态栏
   	   private void setTranslucentStatus(boolean on) 
   	   {
   		 // From Lollipop on, the window draws the status bar background itself in the SysTitle
   		 // colour. On KitKat, the only other version that reaches this method, only the
   		 // translucent status flag is added.
   		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
   		 {
	         getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	         getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	         getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		     //状态栏背景色
	         getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));	         
   		 }
   		 else
   		 {
   			 getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
   		 }
   	    }


       /**
        * Credits coins for an ad tap. The rule comes from myApp.getAdPayGoldRb(), and shared
        * preferences store, keyed by ad number, the date of the last claim.
        */
       public void payGold(String strAd_Dgbh)
       {
    	   /* 本地广告收益设置项：不取=1,取一次=2,天天领=3
                取一次=2，则该广告领取过一次后不再收益
                天天领=3，则该广告今天领取过后今天内不再收益 */
    	  
          SharedPreferences sharedPre = getActivity().getSharedPreferences("evleno", 0);
    	  // Empty when this ad has never been claimed on this device.
    	  String dateAdTime = sharedPre.getString(strAd_Dgbh, "");
    	  JspCalendar jc = new JspCalendar(); 
          String dateCurrent = jc.getDate();
          
          // Only values 2 and 3 can stop here: 2 after any recorded claim, 3 only when the
          // recorded date equals today. Any other value goes on to record the date and call the
          // server.
          if (myApp.getAdPayGoldRb().equals("2")) //不取=1,取一次=2,天天领=3
          { if (!dateAdTime.equals("")) return; }
          else if (myApp.getAdPayGoldRb().equals("3"))
          { if (dateAdTime.equals(dateCurrent)) return; }
          // The claim date is stored before the request is sent, whatever the request's outcome.
          SharedPreferences.Editor sharedPreAd = sharedPre.edit();//获取编辑器
          sharedPreAd.putString(strAd_Dgbh, dateCurrent);
          sharedPreAd.commit();

    	  new Thread() 
       	  { 
    		 public void run() 
           	 { 
    			try 
        	    { 
    			   // The ad number and login number go in the query string; the reply body is
    			   // parsed as a plain integer count of coins.
    			   String strUrl = myApp.getServerIp() + "/mwuserAction!MobilePayGold.action?dgbh=" + strAd_Dgbh + "&loginbh=" + myApp.getLoginBh();          		  	       		  
        		   HttpGet httpGet = new HttpGet(strUrl);
        		   HttpResponse httpResponse = new DefaultHttpClient().execute( httpGet );
        		   HttpEntity entity = httpResponse.getEntity();//getEntity可以取出对象中的消息体
        		   String strResult = EntityUtils.toString(entity,"UTF-8");//toString将消息体转为字符串，第2个参数为html的编码          		   

       	           // A body that is not a number throws and is only logged. Zero or a negative
       	           // count adds nothing and shows no toast.
       	           nPayGold = Integer.parseInt(strResult);             			         		 
        	       if (nPayGold > 0)
        	       {
        		      // The coins are added to myApp's local credit, and message 8 shows nPayGold
        		      // in a toast on the main thread.
        		      myApp.setCredit(myApp.getCredit() + nPayGold);
        	          mHandler.sendEmptyMessage(8);
        	       }	   
        	    } 
        	    catch (Exception e)
        	    {
        	    	e.printStackTrace();
        	    }
           	 } 
       	  }.start();
       }
       
       /**
        * Checks where now falls against two one-hour sessions that start at today's configured
        * times. It then shows a running label or a countdown to the next start, and records the
        * session label and end time for the flash-sale button. Any parse error is caught and
        * ignored, leaving the previous text on screen.
        */
       private void UpdateTime() 
       {          
    	  try 
    	  {
              // Cleared on each tick and set again only inside a running session.
              bXsqgStart = false;
    		  SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
             
              JspCalendar jc = new JspCalendar();       
              String strCurrentDateTime = jc.getDateTime();
              String strCurrentDate = jc.getDate();
              String strTimeXsqg1 = strCurrentDate + " " + myApp.getTimeXsqg1();
              String strTimeXsqg2 = strCurrentDate + " " + myApp.getTimeXsqg2();
              // When one time is missing, both sessions use the other, so the checks below act as
              // a single session.
              if (myApp.getTimeXsqg1().equals(""))
                 strTimeXsqg1 = strTimeXsqg2;
              else if (myApp.getTimeXsqg2().equals(""))
                 strTimeXsqg2 = strTimeXsqg1;
                      
              Date dNow = sdf.parse(strCurrentDateTime);//当前时间  
              sdf.parse(strTimeXsqg1);
              Date dTimeXsqg1 = sdf.parse(strTimeXsqg1);//当前系统时间为限时抢购第一场开始时间                  
      	      Calendar calTimeXsqg1 = Calendar.getInstance(); 
      	      calTimeXsqg1.setTime(dTimeXsqg1); 
    	      // Each session lasts one hour from its start: a 10:00:00 start ends at 11:00:00.
    	      calTimeXsqg1.add(Calendar.HOUR, 1);//小时加1，得到第一场结束时间
      	      Date dTimeXsqg1End = calTimeXsqg1.getTime();
      	      
      	      Date dTimeXsqg2 = sdf.parse(strTimeXsqg2);//当前系统时间为限时抢购第二场开始时间                  
      	      Calendar calTimeXsqg2 = Calendar.getInstance(); 
      	      calTimeXsqg2.setTime(dTimeXsqg2); 
      	      calTimeXsqg2.add(Calendar.HOUR, 1);//小时加1，得到第二场结束时间
      	      Date dTimeXsqg2End = calTimeXsqg2.getTime();
      	              	   
      	      Date dEnd; 
      	      // Cases in order: before session 1, inside session 1, before session 2, inside
      	      // session 2, and after both, which counts down to the first session tomorrow.
      	      if (dNow.before(dTimeXsqg1))
             {
            	  dEnd = sdf.parse(strTimeXsqg1);
                  strXsqgBc = "第一场";
             }
             else if (dNow.after(dTimeXsqg1) && dNow.before(dTimeXsqg1End))
             {
                textTimer.setText("正在进行中");
                strXsqgEndTime = sdf.format(dTimeXsqg1End);
                // Characters 11 to 18 of yyyy-MM-dd HH:mm:ss are the HH:mm:ss part, which is all
                // the button passes on.
                strXsqgEndTime = strXsqgEndTime.substring(11, 19);
                bXsqgStart = true;
                strXsqgBc = "第一场";
                return;
             }
             else if (dNow.before(dTimeXsqg2))
             {
                dEnd = sdf.parse(strTimeXsqg2);
                strXsqgBc = "第二场";
             }
             else if (dNow.after(dTimeXsqg2) && dNow.before(dTimeXsqg2End))
             {
                textTimer.setText("正在进行中");
                strXsqgEndTime = sdf.format(dTimeXsqg2End);
                strXsqgEndTime = strXsqgEndTime.substring(11, 19);
                bXsqgStart = true;
                strXsqgBc = "第二场";
                return;
             }
             else
             {
                Calendar calTime = Calendar.getInstance(); 
       		    calTime.setTime(sdf.parse(strCurrentDateTime)); 
    		    // Adds 24 hours to now and keeps the yyyy-MM-dd part to get tomorrow's date, then
    		    // appends the first configured time.
    		    calTime.add(Calendar.HOUR, 24);//小时加24，得到第2天同一时间
    	        String strAddDate = sdf.format(calTime.getTime());
    	        strAddDate = strAddDate.substring(0, 10);
    	        String strFirstRun = strAddDate + " " + (myApp.getTimeXsqg1().equals("") ? myApp.getTimeXsqg2() : myApp.getTimeXsqg1());       	         
                dEnd = sdf.parse(strFirstRun);  
                strXsqgBc = "第一场";
             } 
    		  
             //计算两个时间的差值
             long diff = dEnd.getTime() - dNow.getTime();//这样得到的差值是毫秒级别  
             // Splits the millisecond difference into days, hours, minutes and seconds; days are
             // not shown. Example: 5,025,000 ms is 1 h 23 min 45 s and is shown as 01:23:45.
             long days = diff / (1000 * 60 * 60 * 24); 

             long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);  
             long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);  
             long seconds = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60)-minutes*(1000*60))/(1000);

             String strSecond = Long.toString(seconds);
             // Each field is padded to two digits: 5 becomes 05.
             if (strSecond.length() == 1)
             {	 strSecond = "0" + strSecond;  	}
             String strMinute = Long.toString(minutes);
             if (strMinute.length() == 1)
             {	 strMinute = "0" + strMinute;  	}
             String strHour = Long.toString(hours);
             if (strHour.length() == 1)
             {	 strHour = "0" + strHour;  	}
             textTimer.setText("倒计时:" + strHour + ":" + strMinute +":" + strSecond);
    	  }
    	  catch(Exception e) { }
       }
       
       /**
        * Handles a tap on ad slot n. payGold is called first every time; the target then opens by
        * link type, with the same type-to-activity mapping as poster taps plus a "砸金蛋" type that
        * opens GoldeggActivity and uses no target.
        */
       void BrowAd(int n)
       {
    	    payGold(strAd[n][0]);

            // payGold has already run by the time an empty target returns here.
            if (strAd[n][1].isEmpty() && (!strAd[n][3].equals("砸金蛋")))  //过滤空广告，“砸金蛋”除外
                return;
    	   	
    	    if (strAd[n][3].equals("商品"))
            {
  	           Intent intent = new Intent();
    	       Bundle bundle = new Bundle();
    	       bundle.putString("Wzbh", strAd[n][1]);
	           intent.putExtras(bundle);
    	       intent.setClass(getActivity(), BrowWzdaActivity.class);
	           startActivity(intent);          
	        }
	        else if (strAd[n][3].equals("商品类别"))
	        {
  	    	   Intent intent = new Intent();
	    	   Bundle bundle = new Bundle();
 	    	   bundle.putString("Wzrb", strAd[n][1]);
 	    	   bundle.putString("SellerBh", ""); 
 	    	   bundle.putString("Find", "");
  	    	   intent.putExtras(bundle);
 	    	   intent.setClass(getActivity(), WzdaActivity.class);
 	    	   startActivity(intent);          
	        }
    	    else if (strAd[n][3].equals("商家"))
	        {
  	    	   Intent intent = new Intent();
	    	   Bundle bundle = new Bundle();
 	    	   bundle.putString("Wzrb", ""); 
 	    	   bundle.putString("SellerBh", strAd[n][1]);   
 	    	   bundle.putString("Find", ""); 
 	    	   intent.putExtras(bundle);
 	    	   intent.setClass(getActivity(), WzdaActivity.class);
 	    	   startActivity(intent);             
 	        }
    	    else if (strAd[n][3].equals("砸金蛋"))
	        {
    	       Intent intent = new Intent();
    	       intent.setClass(getActivity(), GoldeggActivity.class);
               startActivity(intent);

 	        }
    	    else if (strAd[n][3].equals("图片"))
            {
	           	 Intent intent = new Intent();
	        	 Bundle bundle = new Bundle(); 
	        	 bundle.putString("FileRb", "广告"); 
	        	 bundle.putString("FileName", strAd[n][1]);  
       	     intent.putExtras(bundle);
              intent.setClass(getActivity(), BrowPhotoActivity.class);
              startActivity(intent);
            }
      	    else
    	    {
    		   // Unknown types open the target as a URI with the VIEW action.
    		   Intent intent = new Intent();
    		   intent.setData(Uri.parse(strAd[n][1]));
    		   intent.setAction("android.intent.action.VIEW");
    		   startActivity(intent);
    	    }
        }
              
}
