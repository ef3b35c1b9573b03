/*
 * Shows the locally stored shopping cart as a list grouped by seller, with a header row per
 * seller, item rows with quantity buttons and selection checkboxes, and a running total of the
 * selected amounts. On start, updateCart runs on a worker thread. It posts the cart's item codes
 * and quantities to the server, rewrites or deletes local rows from the reply, and signals the
 * handler. The handler then calls ListZl, which rebuilds the rows from the SQLite cart table and
 * posts message 3 to swap them into the displayed list. listItem, nSumJe and nCurrentRow are
 * shared by the handler, the adapter's click listeners and the bulk select methods, and each
 * change is written both to the row map and to the cart table. Checkout goes through saveOrder to
 * OrderActivity, and an OK result reloads the list.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the cart tab; it registers itself as the XListView listener, though pull refresh
 * and load more are switched off when the list is set up.
 */
public class CartFragmentActivity extends Fragment implements XListView.IXListViewListener{
	
	//记录处理

	TextView textTitle;
	/**
	 * Its label doubles as its state: while it reads "全选" the next click selects everything,
	 * otherwise it clears everything.
	 */
	Button buttonRight;
	PopupWindow popupWindow;
	int nScreenHeight,nScreenWidth;
	/**
	 * layoutWait is the loading overlay toggled by showWaitDialog and closeWaitDialog; layoutHj
	 * holds the total and buy area and is hidden when the cart is empty.
	 */
	LinearLayout layoutWait,layoutHj;
	
	MyApplication myApp;

	/**
	 * nCurrentRow is the listItem index of the row last acted on; handler case 6 removes that
	 * index, so the delete listener sets it before sending message 6.
	 */
	int nCurrentRow,nCurrentPage,nTotalPage;
    XListView listViewZl;  
	MyAdapter listItemAdapter; 	
	/**
	 * Rows shown by the adapter and edited by the listeners. Each map holds string values;
	 * groupflag "1" marks a seller header row and "0" an item row, and xz "1" or "0" is the row's
	 * selection.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Filled by ListZl on its worker thread and copied into listItem only in handler case 3 on the
	 * UI thread, so the visible list is not cleared while it is being rebuilt.
	 */
	ArrayList<HashMap<String, Object>> listItemPage=new ArrayList<HashMap<String, Object>>();
    private Handler mHandler;	
    String[] strPhoneList;
    /**
     * Every money value is formatted with two decimals and stored in the row maps as that text,
     * then parsed back with Double.parseDouble; e.g. 12.5 is stored as "12.50".
     */
    DecimalFormat df=new DecimalFormat("0.00");
    TextView textSumJe;
    /**
     * Total of je over selected item rows. The quantity, delete and item checkbox listeners adjust
     * it step by step, while ListZl, checkAll and the group checkbox recompute it from scratch.
     */
    double nSumJe;
    /**
     * Number chosen in the dial dialog; reset to the first entry each time the dialog opens.
     */
    String strSelectPhone;
    
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates only; all view lookups wait for onActivityCreated, where getView() is
		// available.
		return inflater.inflate(R.layout.activity_cart, container, false);
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists from KitKat on, so the status bar tint is applied only
		// there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {        
			setTranslucentStatus(true);        
			SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());        
			tintManager.setStatusBarTintEnabled(true);        
			tintManager.setStatusBarTintResource(R.color.SysYellow);}
		
		myApp=(MyApplication)getActivity().getApplication();
		// The service phone setting is a comma-separated list; e.g. "a,b" gives two entries, which
		// switches the call button to a chooser dialog.
		strPhoneList=myApp.getServicePhone().split(",");
	    nCurrentPage=1;
	    //处理记录 
	    layoutWait=(LinearLayout) getView().findViewById(R.id.layoutWait);
	    textTitle=(TextView)getView().findViewById(R.id.textTitle);
	    textTitle.setText("购物车");
	    // Binds the eight keys to the row layout's views. Header rows have empty strings for the
	    // item fields, so their item texts come out blank, and sellermc fills the group name view.
	    listItemAdapter = new MyAdapter(getActivity(), listItem, R.layout.itemcart,
				new String[] { "mc","gglist","dwlist","djlist","sllist","jelist","logo","sellermc"},
				new int[] {R.id.textViewItemMc,R.id.textViewItemGg,R.id.textViewItemDw,R.id.textViewItemDj,
		         R.id.textViewItemSl,R.id.textViewItemJe,R.id.imageLogo,R.id.textViewItemGroupmc});	
	    nSumJe=0.00;
	    textSumJe=(TextView)getView().findViewById(R.id.textSumJe);
	    textSumJe.setText("0.00元");
	    
	    // Shown only when the cart is empty; tapping it switches the host to the tab tagged
	    // "tabshop".
	    final ImageView imageViewCart=(ImageView)getView().findViewById(R.id.imageViewCart);  
	    imageViewCart.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				myApp.getmTabHost().setCurrentTabByTag("tabshop");
			}
	    });
	    imageViewCart.setVisibility(View.GONE);
	    layoutHj=(LinearLayout)getView().findViewById(R.id.layoutHj);
	    // Message codes: 1 sync finished or nothing to sync, so rebuild the list; 2 sync failed; 3
	    // list built; 4 build failed; 6 row deleted; 7 quantity changed. The handler is created on
	    // the UI thread, so the worker threads use it to reach the views.
	    mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case 1:
					textTitle.setText("购物车");	
					// Message 1 comes from updateCart, so local rows are read only after the
					// server's changes have been applied to the table.
					ListZl();
					break;
				case 2:
					Toast.makeText(getActivity(), "同步更新时出现错误!", Toast.LENGTH_LONG).show();
					closeWaitDialog();
					break;					
				case 3:
					closeWaitDialog();
					textSumJe.setText(df.format(nSumJe)+"元");
					// Copies into the same list object rather than replacing it, because the
					// adapter was built on listItem and its getCount and getItem read that field.
					listItem.clear(); listItem.addAll(listItemPage); 
					listItemAdapter.notifyDataSetChanged();
	                listViewZl.stopRefresh();
	                listViewZl.stopLoadMore();	
	                
	                // 设置更新时间
	                listViewZl.setRefreshTime(new JspCalendar().getDateTime());
	                
	                // With no rows, show the shop shortcut image and hide the total bar and the
	                // select-all button.
	                if (listItem.size()<1)
	                {
	                	imageViewCart.setVisibility(View.VISIBLE);
	                	layoutHj.setVisibility(View.GONE);
	                	buttonRight.setVisibility(View.GONE);	
	                	
	                }
	                else
	                {
	                	imageViewCart.setVisibility(View.GONE);	
	                	layoutHj.setVisibility(View.VISIBLE);     
	                	buttonRight.setVisibility(View.VISIBLE);
	                }
					break;
				case 4:
					Toast.makeText(getActivity(), "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
	                listViewZl.stopRefresh();
	                listViewZl.stopLoadMore();	
				    closeWaitDialog();
				    break;
				case 6:
					textSumJe.setText(df.format(nSumJe)+"元");
					// The total was already reduced by the delete listener before message 6 was
					// sent, so only the display and the list change here.
					listItem.remove(nCurrentRow);
					listItemAdapter.notifyDataSetChanged();	
					break;
				case 7:
					textSumJe.setText(df.format(nSumJe)+"元");
					listItemAdapter.notifyDataSetChanged();				
					break;
				}				
				super.handleMessage(msg);
			}
		};
		
		// Checkout is checked and started in saveOrder.
		Button buttonBuy=(Button)getView().findViewById(R.id.buttonBuy);
		buttonBuy.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					saveOrder();
				}
		    });		
		
		buttonRight=(Button)getView().findViewById(R.id.imageButtonRight);
		buttonRight.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) 
			{
				if (buttonRight.getText().toString().equals("全选"))
				{
					checkAll();
					buttonRight.setText("全不选");
				}
				else
				{
					unCheckAll();
					buttonRight.setText("全选");
				}

			}	
        });
		
		ImageButton buttonLeft=(ImageButton)getView().findViewById(R.id.imageButtonLeft);
		buttonLeft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) 
			{
				// With two or more numbers a single-choice dialog picks one; with one number the
				// call goes out directly.
				if (strPhoneList.length>=2)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("请选择号码");
					builder.setIcon(android.R.drawable.ic_dialog_info);
	
					// 设置一个单项选择下拉框
					/**
					 * 第一个参数为号码列表，第二个参数为默认选中的索引，第三个参数为每个选项的监听器
					 */
					strSelectPhone=strPhoneList[0];
					builder.setSingleChoiceItems(strPhoneList, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {	
									strSelectPhone=strPhoneList[which];
								}
							});
					builder.setNeutralButton("拔  号", new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
			        		Intent intent = new Intent();
			        		intent.setAction(Intent.ACTION_DIAL);
			        		intent.setData(Uri.parse("tel:"+strSelectPhone));
			        		startActivity(intent);
						}
					});					
		
					builder.setNegativeButton("取  消", null);
					builder.create().show();
				}
				else
				{
	        		Intent intent = new Intent();
	        		intent.setAction(Intent.ACTION_DIAL);
	        		// Single number case: the whole service phone string is used as the tel:
	        		// target.
	        		intent.setData(Uri.parse("tel:"+myApp.getServicePhone()));
	        		startActivity(intent);					
				}

			}	
        });	    
	    // No service number configured, so the call button is hidden but keeps its space.
	    if (myApp.getServicePhone().isEmpty())
	    {
	    	buttonLeft.setVisibility(View.INVISIBLE);
	    }
        
	    listViewZl=(XListView)getView().findViewById(R.id.listViewZl);
	    // Both pull gestures are off, so pulling does not trigger onRefresh or onLoadMore.
	    listViewZl.setPullLoadEnable(false);
	    listViewZl.setPullRefreshEnable(false);
	    listViewZl.setXListViewListener(this);	    
	    listViewZl.setAdapter(listItemAdapter);//绑定到当前适配器
	    listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	            public void onItemClick(AdapterView<?> parent,
	                            View itemView, int nWhichRow, long id)
	            {
	            	
	                    // List positions are offset by one from listItem indices here, so position
	                    // 1 maps to row 0.
	                    nWhichRow--;
	                    if(nWhichRow>=listItem.size()) 
	                    {
	                    	System.out.println("found index>size error");
	                    	return;
	                    }
	                    nCurrentRow=nWhichRow;
	   
	            }
	    });
	    
	    // The overlay is closed later by handler case 2, 3 or 4.
	    showWaitDialog();
	    updateCart();
	}
	
	/**
	 * Reads the cart on a worker thread, sorted by sellerbh, and emits a header row whenever the
	 * seller changes. E.g. rows for sellers A, A, B become header A, item, item, header B, item,
	 * which is five rows. Image downloads through returnBitMap also happen on this thread.
	 */
	public void ListZl()
    {
         //处理记录
         new Thread()
         {
                 public void run()
                 {
         		try {
         			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
         			nSumJe=0.00;
         			listItemPage.clear();
         			// Marks every cart row selected before reading, which matches the xz "1" given
         			// to every map, so after a reload nSumJe is the sum of all je.
         			db.execSQL("update cart set xz=1");  
         			Cursor cur = db.rawQuery("select id,wzbh,wzmc,gg,dw,dj,sl,je,photo,sellerbh,sellermc,qsje,yfje from cart order by sellerbh", null);// 执行查询语句
         			cur.moveToFirst();//让游标移到第一条记录的位置
         			// strSellerbh tracks the seller of the current group; a header row is added
         			// each time a row's seller differs from it.
         			String strSellerbh=""; String strTmp="";
         			while (!cur.isAfterLast()) {//判断游标是否已经移动到了末尾 
         				strTmp=cur.getString(9);
         				if (!strTmp.equals(strSellerbh))
         				{
         					HashMap<String, Object> map = new HashMap<String, Object>();
         					// Header row: item fields are empty and numeric ones "0", while qsje
         					// and yfje come from the group's first cart row so that the adapter
         					// can show the free-shipping text.
         					map.put("id", "");	map.put("mc", ""); map.put("bh", "");
         					map.put("gg","");	map.put("dw", ""); map.put("dj", "0");
         					map.put("sl", "0");	map.put("je", "0"); map.put("photo","");
         					map.put("sellerbh",cur.getString(9)); map.put("sellermc",cur.getString(10));
         					map.put("xz","1"); map.put("qsje",cur.getString(11)); map.put("yfje",cur.getString(12));
         					
         					map.put("bhlist","");
         					map.put("gglist","");
         					map.put("dwlist","");
         					map.put("djlist","");
         					map.put("sllist","");
         					map.put("jelist","");
         					map.put("logo",R.drawable.nophoto);
         					map.put("groupmc",cur.getString(10));
         					map.put("groupflag","1");
         					listItemPage.add(map); strSellerbh=strTmp;
         				}
         				// Item row built from the same cursor row as any header just added.
         				HashMap<String, Object> map = new HashMap<String, Object>();
         				map.put("id", cur.getString(0));
         				map.put("mc", cur.getString(2));
         				map.put("bh", cur.getString(1));
         				map.put("gg", cur.getString(3));
         				map.put("dw", cur.getString(4));
         				map.put("dj", df.format(cur.getDouble(5)));
         				map.put("sl", cur.getString(6));
         				map.put("je", df.format(cur.getDouble(7)));
         				map.put("photo", cur.getString(8));
         				map.put("sellerbh", cur.getString(9));
         				map.put("sellermc",cur.getString(10));
         				map.put("xz","1");	
         				// Only header rows carry qsje and yfje; item rows keep them empty.
         				map.put("qsje","");
         				map.put("yfje","");
      
         				nSumJe+=cur.getDouble(7);
         				
         				map.put("bhlist","编号:"+cur.getString(1));
         				map.put("gglist","规格:"+cur.getString(3));
         				map.put("dwlist","单位:"+cur.getString(4));
         				map.put("djlist","单价:"+df.format(cur.getDouble(5)));
         				map.put("sllist","数量:"+cur.getString(6));
         				map.put("jelist","￥"+df.format(cur.getDouble(7)));
         				
         				// The local thumbnail name is the photo name prefixed with "s", fetched
         				// from <server>/sailwzfj/<sellerbh>/<name> when not cached.
         				String strFile="s"+cur.getString(8).trim();
         				String strFileDir=myApp.getServerIp()+"/sailwzfj/"+cur.getString(9)+"/"+strFile;
        				// A blank photo name uses the placeholder drawable; otherwise the logo is
        				// a file Uri, which is null when the download fails or storage is not
        				// mounted.
        				if (cur.getString(8).trim().equals(""))
        					map.put("logo", R.drawable.nophoto);
        				else
        					map.put("logo",returnBitMap(strFileDir,"wzdafj",strFile));	                     
        				map.put("groupmc","");
        				map.put("groupflag","0");
        				listItemPage.add(map);	         				
         				cur.moveToNext();//移到下条记录
         			}
         			cur.close();//关闭游标
         			db.close(); //关闭数据库

       				// Sent only after the cursor and database are closed; any exception while
       				// reading sends 4 instead.
       				mHandler.sendEmptyMessage(3);
         		} catch (Exception e) {
         			e.printStackTrace();
         			mHandler.sendEmptyMessage(4);
         		}                         
         }                         
         }.start();
    }
	
    /**
     * Returns a file Uri for an image cached under <external storage>/ausun/<dirpath>/<filepath>,
     * downloading it first if absent. It returns null on an IO error, or when external storage is
     * not mounted, in which case a toast is posted. It is called from ListZl's worker thread.
     */
    public Uri returnBitMap(String url,String dirpath,String filepath) 
    { 
        String myJpgPath = ""; 
        myJpgPath = Environment.getExternalStorageDirectory().getPath(); 
        Uri myUri=null;
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdCardExist)  
        { 
        	File vDirPath = new File(myJpgPath+"/ausun/"+dirpath);
        	if (!vDirPath.exists()) vDirPath.mkdirs();
        	
        	File vFilePath=new File(myJpgPath+"/ausun/"+dirpath+"/"+filepath);            
            // The file name is the only cache key, so an existing file is returned as it is,
            // without any request.
            if (vFilePath.exists())//判断文件是否存在，如果存在，则直接从文件中获取图片    
            {
                return Uri.fromFile(vFilePath);
            }
            else//否则下载网络图片，先写入临时文件再改名保存到本地目录
            { 
                URL myurl = null; 
                try 
                { 
                    myurl = new URL(url); 
                    HttpURLConnection conn = (HttpURLConnection) myurl.openConnection(); 
                    conn.setConnectTimeout(5000); 
                    conn.setDoInput(true); 
                    conn.connect(); 
                    
                    // Downloads into a "tmp"-prefixed file and renames it afterwards, so an
                    // interrupted copy never sits under the final name that the existence check
                    // treats as complete.
                    File vNetPath = new File(myJpgPath+"/ausun/"+dirpath+"/tmp"+filepath);            
                    InputStream is = conn.getInputStream();//获得图片的数据流 
                            
                    FileOutputStream fos = new FileOutputStream(vNetPath);
                    byte[] buf = new byte[1024]; 
                    int ch;
                    while ((ch = is.read(buf)) != -1) fos.write(buf, 0, ch); 
                    is.close();
                    fos.close();
                    
                    vNetPath.renameTo(vFilePath);
                    return Uri.fromFile(vFilePath);
                } 
                catch (IOException e) 
                { 
                    e.printStackTrace(); 
                    return myUri; 
                } 
            }                
        }
        // Toasts need the UI thread, and this method runs on ListZl's worker thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), "请先安装好SD卡", Toast.LENGTH_LONG).show(); 
            }
        });
        return myUri;            
    } 	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 301 is the request code saveOrder uses for OrderActivity. After an OK result the list is
		// rebuilt from the local table without a server sync.
		if (resultCode==android.app.Activity.RESULT_OK && requestCode==301)
		{
			this.ListZl();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	// 填充栏目适配器
	public class MyAdapter extends SimpleAdapter 
	{
	        /**
	         * Binds views through SimpleAdapter's from/to mapping, but count and items come from
	         * the outer listItem, the same list passed in as data.
	         */
	        public MyAdapter(Context context, List<? extends Map<String, ?>> data,
	                        int resource, String[] from, int[] to) 
	        {
	                super(context, data, resource, from, to);
	        }

	        public int getCount() 
	        {
	                return listItem.size();
	        }

	        public Object getItem(int position) 
	        {
	                return listItem.get(position);
	        }

	        public long getItemId(int position) 
	        {
	                return position;
	        }

	    	@Override
	    	public View getView(int position, View convertView, ViewGroup parent) 
	    	{
	    		// The superclass fills texts and images. The rest sets per-row state and listeners
	    		// on every call, because recycled views still carry the previous row's tags and
	    		// handlers.
	    		View view = super.getView(position, convertView, parent);
	            ImageButton b1=(ImageButton)view.findViewById(R.id.imageButtonDel);
	            ImageButton b2=(ImageButton)view.findViewById(R.id.imageButtonAddOne);
	            ImageButton b3=(ImageButton)view.findViewById(R.id.imageButtonDelOne);	   
	            CheckBox c1=(CheckBox)view.findViewById(R.id.checkBoxXz);
	            CheckBox cGroup=(CheckBox)view.findViewById(R.id.checkBoxGroup);
	            
	            TextView textViewItemGroupYf=(TextView)view.findViewById(R.id.textViewItemGroupYf);
	           
	            // qsje is compared as text, so only exactly "0.00" reads as free shipping; e.g.
	            // "99.00" gives 满99.00包邮.
	            String strQsje=listItem.get(position).get("qsje").toString();
	            String strYfje=listItem.get(position).get("yfje").toString();
	            if (strQsje.equals("0.00"))
	            {
	            	textViewItemGroupYf.setText("包邮");
	            }
	            else
	            {
	            	textViewItemGroupYf.setText("满"+strQsje+"包邮");
	            }
	            
	            // Each button and checkbox keeps its row position as the tag, and the listeners
	            // read it back into nCurrentRow.
	            b1.setTag(position);  //返回代表item的int
	            b2.setTag(position); 
	            b3.setTag(position); 
	            c1.setTag(position);
	            cGroup.setTag(position);
	            
	            b1.setOnClickListener(new View.OnClickListener(){
	            	public void onClick(View v) 
	    			{
	            		// Subtracts the row amount from the total only if the row is selected. It
	            		// then deletes every cart row with that wzbh on the UI thread and leaves
	            		// the list removal to handler case 6.
	            		nCurrentRow=Integer.parseInt(v.getTag().toString());
	            		String strBh=listItem.get(nCurrentRow).get("bh").toString(); 
	            		String strJe=listItem.get(nCurrentRow).get("je").toString();
	            		if (listItem.get(nCurrentRow).get("xz").toString().equals("1"))
	            		{
	            			nSumJe-=Double.parseDouble(strJe);
	            		}
	    	        	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);// 打开sqlite数据库
	    	        	db.execSQL("delete from cart where wzbh=?", new Object[]{strBh});
	    	        	db.close();	    	        	
	    	        	mHandler.sendEmptyMessage(6);
	    			}
	            });		
	            
	            b2.setOnClickListener(new View.OnClickListener(){
	            	public void onClick(View v) 
	    			{	    						
	    					nCurrentRow=Integer.parseInt(v.getTag().toString());
		            		String strBh=listItem.get(nCurrentRow).get("bh").toString(); 	
	    					String strDj=listItem.get(nCurrentRow).get("dj").toString();
	    					String strSl=listItem.get(nCurrentRow).get("sl").toString();
	    					String strJe=listItem.get(nCurrentRow).get("je").toString();
	    					// E.g. dj "12.50", sl "2", je "25.00" become sl 3 and je "37.50". The
	    					// total rises by 12.50 only when the row is selected, and the SQL
	    					// mirrors this with sl+1 and je+dj.
	    					int nSl=Integer.parseInt(strSl)+1; double dSumDj=Double.parseDouble(strJe)+Double.parseDouble(strDj);
	    					listItem.get(nCurrentRow).put("sl", Integer.toString(nSl));
	    					listItem.get(nCurrentRow).put("je", df.format(dSumDj));
	    					listItem.get(nCurrentRow).put("sllist","数量:"+Integer.toString(nSl));
	    					listItem.get(nCurrentRow).put("jelist", "￥"+df.format(dSumDj));
	    					
	    					if (listItem.get(nCurrentRow).get("xz").toString().equals("1"))
	    					{
	    						nSumJe+=Double.parseDouble(strDj);
	    					}
	    	        	    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);// 打开sqlite数据库
	    	        	    db.execSQL("update cart set sl=sl+1,je=je+dj where wzbh=?", new Object[]{strBh});
	    	        		db.close();	
	    	        		mHandler.sendEmptyMessage(7);
	    			}
	            });	
	            
	            b3.setOnClickListener(new View.OnClickListener(){
	            	public void onClick(View v) 
	    			{
	            			nCurrentRow=Integer.parseInt(v.getTag().toString());
		            		String strBh=listItem.get(nCurrentRow).get("bh").toString(); 		            		
	            			String strDj=listItem.get(nCurrentRow).get("dj").toString();
	    					String strSl=listItem.get(nCurrentRow).get("sl").toString();
	    					String strJe=listItem.get(nCurrentRow).get("je").toString();
	    					// A quantity of 1 is the floor: minus does nothing then, and removal
	    					// is left to the delete button.
	    					if (strSl.equals("1")) return;
	    					
	    					// E.g. dj "12.50", sl "3", je "37.50" become sl 2 and je "25.00", with
	    					// the total lowered by 12.50 only when the row is selected.
	    					int nSl=Integer.parseInt(strSl)-1; double dSumDj=Double.parseDouble(strJe)-Double.parseDouble(strDj);
	    					listItem.get(nCurrentRow).put("sl", Integer.toString(nSl));
	    					listItem.get(nCurrentRow).put("je", df.format(dSumDj));
	    					listItem.get(nCurrentRow).put("sllist","数量:"+Integer.toString(nSl));
	    					listItem.get(nCurrentRow).put("jelist", "￥"+df.format(dSumDj));
	    					
	    					if (listItem.get(nCurrentRow).get("xz").toString().equals("1"))
	    					{
	    						nSumJe-=Double.parseDouble(strDj);
	    					}
	    	        	    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);// 打开sqlite数据库
	    	        	    db.execSQL("update cart set sl=sl-1,je=je-dj where  wzbh=?", new Object[]{strBh});
	    	        		db.close();	
	    	        		mHandler.sendEmptyMessage(7);
	    			}
	            });		            
	            c1.setOnClickListener(new View.OnClickListener(){
	            	public void onClick(View v) 
	    			{
	            		nCurrentRow=Integer.parseInt(v.getTag().toString());
		            	String strXz=listItem.get(nCurrentRow).get("xz").toString();
	    				String strBh=listItem.get(nCurrentRow).get("bh").toString(); 
	    				String strJe=listItem.get(nCurrentRow).get("je").toString();
	    				// xz is concatenated into the SQL, but it is only ever "0" or "1" as set
	    				// in the branches below.
	    				String xz="0";
	    				if (strXz.equals("0")) 
		            	{
		            		nSumJe+=Double.parseDouble(strJe);
		            		listItem.get(nCurrentRow).put("xz","1");
		            		xz="1";
		            	}
		        		else
		        		{
		        			nSumJe-=Double.parseDouble(strJe);
		        			listItem.get(nCurrentRow).put("xz","0");
		        		}
		        		
	    	        	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);// 打开sqlite数据库
	    	        	db.execSQL("update cart set xz="+xz+" where wzbh=?", new Object[]{strBh});
	    	        	db.close();	    				
	    				                    			
	    				// The click runs on the UI thread and the checkbox has already toggled
	    				// itself, so only the total text is refreshed, without notifying the
	    				// adapter.
	    				textSumJe.setText(df.format(nSumJe)+"元");
	    			}
	            });
	            
	            cGroup.setOnClickListener(new View.OnClickListener(){
	            	public void onClick(View v) 
	    			{
	            		nCurrentRow=Integer.parseInt(v.getTag().toString());
		            	String strXz=listItem.get(nCurrentRow).get("xz").toString();
	    				String strSellerbh=listItem.get(nCurrentRow).get("sellerbh").toString(); 
	    				String strWhere="where sellerbh=?";
	    				
	    				// The total is recomputed from scratch over all item rows, skipping
	    				// headers, not just this seller's; e.g. selecting seller B while A's items
	    				// stay selected sums both sellers.
	    				nSumJe=0.00;
	            		if (strXz.equals("0")) 
		            	{
		    	        	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);// 打开sqlite数据库
		    	        	db.execSQL("update cart set xz=1 "+strWhere, new Object[]{strSellerbh});
		    	        	db.close();
		    	        	
		    	        	for (int i=0; i<listItem.size();i++)
		    	        	{
		    	        		if (listItem.get(i).get("groupflag").toString().equals("1")) continue;
		    	        		if (listItem.get(i).get("sellerbh").toString().equals(strSellerbh))
		    	        		listItem.get(i).put("xz","1");
		    	        		if (listItem.get(i).get("xz").toString().equals("1"))
		    	        		{
		    	        			String strJe=listItem.get(i).get("je").toString();
		    	        			nSumJe+=Double.parseDouble(strJe);
		    	        		}
		    	        	}
		    	        	textSumJe.setText(df.format(nSumJe)+"元");		    	        	
		    	        	listItemAdapter.notifyDataSetChanged();
		            		// The header's own flag is set after the loop, because the loop skips
		            		// header rows.
		            		listItem.get(nCurrentRow).put("xz","1");
		            	}
		        		else
		        		{
		    	        	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);// 打开sqlite数据库
		    	        	db.execSQL("update cart set xz=0 "+strWhere, new Object[]{strSellerbh});
		    	        	db.close();
		    	        	
		    	        	for (int i=0; i<listItem.size();i++)
		    	        	{
		    	        		if (listItem.get(i).get("groupflag").toString().equals("1")) continue;		    	        		
		    	        		if (listItem.get(i).get("sellerbh").toString().equals(strSellerbh))
		    	        		listItem.get(i).put("xz","0");
		    	        		if (listItem.get(i).get("xz").toString().equals("1"))
		    	        		{
		    	        			String strJe=listItem.get(i).get("je").toString();
		    	        			nSumJe+=Double.parseDouble(strJe);
		    	        		}
		    	        	}		
		    	        	textSumJe.setText(df.format(nSumJe)+"元");		    	        	
		    	        	listItemAdapter.notifyDataSetChanged();		    	        	
		        			listItem.get(nCurrentRow).put("xz","0");
		        		}

	    			}
	            });
	            	            	            
	    		// Header rows show their state on cGroup and item rows on c1. groupflag values are
	    		// stored as Strings, so equals("1") on the Object works.
	    		if (listItem.get(position).get("xz").toString().equals("0"))
	    		{
	    			if (listItem.get(position).get("groupflag").equals("1"))
	    			{
	    				cGroup.setChecked(false);
	    			}
	    			else
	    			{
	    				c1.setChecked(false);
	    			}
	    		}
	    		else
	    		{
	    			if (listItem.get(position).get("groupflag").equals("1"))
	    			{
	    				cGroup.setChecked(true);
	    			}
	    			else
	    			{
	    				c1.setChecked(true);
	    			}	    			
	    		}
	    		   		
	    		// Header rows show the seller layout and hide the item details; item rows do the
	    		// reverse.
	    		if (listItem.get(position).get("groupflag").equals("1"))
	    		{
		             RelativeLayout layout=(RelativeLayout)view.findViewById(R.id.layoutGroup);	 
		             layout.setVisibility(View.VISIBLE);
		             
		             LinearLayout layoutWzda=(LinearLayout)view.findViewById(R.id.layoutWzda);
		             layoutWzda.setVisibility(View.GONE);
	    		}
	    		else
	    		{
	    			
		             RelativeLayout layout=(RelativeLayout)view.findViewById(R.id.layoutGroup);	 
		             layout.setVisibility(View.GONE);
		             
		             LinearLayout layoutWzda=(LinearLayout)view.findViewById(R.id.layoutWzda);
		             layoutWzda.setVisibility(View.VISIBLE);
	    		}
	            return view;
	    	}
	}	

	/**
	 * Empty because pull refresh is disabled on the list.
	 */
	@Override
	public void onRefresh() {
				
	}

	@Override
	public void onLoadMore() {
			
		
	}
	
	/**
	 * Requires at least one selected item row, and header rows are ignored. The intent carries an
	 * empty bundle, so the selection exists only in the cart table's xz column and in listItem.
	 */
	public void saveOrder()
	{
		boolean bFlag=false;
		for (int i=0; i<listItem.size();i++)
		{
			if (listItem.get(i).get("xz").toString().equals("1") && listItem.get(i).get("groupflag").toString().equals("0"))
        	{
				bFlag=true;
				break;
        	}			
		}
		
		if (bFlag==false)
		{
			new XksoftAlertDialog(getActivity()).builder().setTitle("提示")
			.setMsg("亲！请先选择购物车中的商品！").setPositiveButton("确定", null).show();				
			return;
		}
		
	    Intent intent=new Intent();
	    intent.setClass(getActivity(), OrderActivity.class);
	    intent.putExtras(new Bundle());
	    startActivityForResult(intent,301); 	
	}
	
	/**
	 * Posts [{"bh":...,"sl":...}] as the form field "goods" and expects a JSON array back. Items
	 * with onsail "是" get fresh details, are reselected and have je recomputed as sl times djs;
	 * e.g. sl 3 and djs "9.90" give je 29.70. Other items are deleted. Any exception sends message
	 * 2 instead of 1.
	 */
	public void updateCart()
	{
		//处理记录
		new Thread()
		{
	        public void run()
	        {
	        	try {
        			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);// 打开sqlite数据库
        			Cursor cur = db.rawQuery("select id,wzbh,sl from cart", null);// 执行查询语句
        			
        			JSONArray jsonArray = new JSONArray();
        			cur.moveToFirst();//让游标移到第一条记录的位置
        			while (!cur.isAfterLast()) {//判断游标是否已经移动到了末尾        				
   					 JSONObject jsonObject = new JSONObject();   			
   					 try {
						jsonObject.put("bh",cur.getString(1));	
						jsonObject.put("sl",cur.getString(2));
	 				 } catch (JSONException e) {
						e.printStackTrace();
					 }
   					 jsonArray.put(jsonObject);	     
        			 cur.moveToNext();//移到下条记录
        			}
   			    	cur.close();//关闭游标
   			    	
   			    	// An empty cart skips the request and sends 1 directly, which rebuilds an
   			    	// empty list and, through case 3, shows the empty state.
   			    	if (jsonArray.length()<1) 
   			    	{
   			    	    mHandler.sendEmptyMessage(1); return;
   			    	}
   			    	
   			    	String sendServer=jsonArray.toString();
   			    	NameValuePair ps=new BasicNameValuePair("goods",sendServer);
   					
   					List<NameValuePair> postDataList= new ArrayList<NameValuePair>();
   					postDataList.add(ps);
					String strUrl=myApp.getServerIp()+"/sailwzAction!MobileUpdate.action";
					UrlEncodedFormEntity postEntity =new UrlEncodedFormEntity(postDataList,"UTF-8");
					HttpPost post = new HttpPost(strUrl);
					post.setEntity(postEntity);
					org.apache.http.HttpResponse response = new DefaultHttpClient().execute(post);
								
					String responseText = EntityUtils.toString(response.getEntity(),"UTF-8");
					// On a network or parse failure, message 2 only shows a toast and hides the
					// overlay; ListZl is not called, so the list stays empty.
					JSONArray resultJson=new JSONArray(responseText);
					for (int i=0;i<resultJson.length();i++)
					{
						JSONObject json=resultJson.getJSONObject(i);
						String strBh=json.getString("bh");
						String strSellermc=json.getString("sellermc");
						String strMc=json.getString("mc");
						String strGg=json.getString("gg");
						String strDw=json.getString("dw");
						String strDj=json.getString("djs");
						String strPhoto=json.getString("photo");
						String strQsje=json.getString("qsje");
						String strYfje=json.getString("yfje");						
						
						String strSql="";
						Object[] sqlArgs;
						if (json.getString("onsail").equals("是"))
						{						
							// The price is passed twice: once for the dj column and once as the
							// multiplier for je.
							strSql="update cart set xz=1,wzmc=?,gg=?,dw=?,dj=?,je=sl*?,photo=?,sellermc=?,qsje=?,yfje=? where  wzbh=?";
							sqlArgs=new Object[]{strMc,strGg,strDw,strDj,strDj,strPhoto,strSellermc,strQsje,strYfje,strBh};
						}
						else
						{
							strSql="delete from cart where wzbh=?";	
							sqlArgs=new Object[]{strBh};
						}						
			        	db.execSQL(strSql,sqlArgs);
					}
		        	db.close();	
	    			mHandler.sendEmptyMessage(1);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        		mHandler.sendEmptyMessage(2);
	        	}                
		    }                         
	        }.start();				
	}

	
	/**
	 * Selects every row in the table and in listItem. Headers get xz "1" too, so their group
	 * checkboxes show as checked, but only item rows add to the total.
	 */
	public void checkAll()
	{
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);// 打开sqlite数据库
    	db.execSQL("update cart set xz=1");
    	db.close();
	
    	nSumJe=0.00;
    	 for (int i=0; i<listItem.size();i++)
    	 {    		
    		listItem.get(i).put("xz","1");
    		if (listItem.get(i).get("groupflag").toString().equals("1")) continue;
    		String strJe=listItem.get(i).get("je").toString(); 
    		nSumJe+=Double.parseDouble(strJe);
    	}
    	 
    	textSumJe.setText(df.format(nSumJe)+"元");
    	listItemAdapter.notifyDataSetChanged();		
	}
	
	/**
	 * Clears every row's flag, headers included, so the total becomes 0.00 without any summing.
	 */
	public void unCheckAll()
	{
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);// 打开sqlite数据库
    	db.execSQL("update cart set xz=0");
    	db.close();
	
    	nSumJe=0.00;
    	 for (int i=0; i<listItem.size();i++)
    	 {    		
    		listItem.get(i).put("xz","0");
    	}
    	 
    	textSumJe.setText(df.format(nSumJe)+"元");
    	listItemAdapter.notifyDataSetChanged();		
	}
	
	public void showWaitDialog()
	{
		layoutWait.setVisibility(View.VISIBLE);
	}
	
	public void closeWaitDialog()
	{	
		layoutWait.setVisibility(View.GONE);
	}
	
	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS on the activity window's attributes, then writes them
	 * back, since changing the copy alone has no effect.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {        
		Window win = getActivity().getWindow();        
		WindowManager.LayoutParams winParams = win.getAttributes();        
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;        
		if (on) {            
			winParams.flags |= bits;       
		} 
		else 
		{            
			winParams.flags &= ~bits;        
		}        
		win.setAttributes(winParams);    
	}		
}
