/*
 * Takes a front-camera photo and uploads it for face verification. onResume opens the camera, and
 * either onResume or surfaceCreated starts the preview, while onPause and surfaceDestroyed release
 * it. The button autofocuses and, on success, takes a picture. mpictureCallback writes the JPEG to
 * the shared file, workPhoto rotates it in place, and saveFeature posts it with the login number
 * on a worker thread. The server reply picks message 1 or 2, whose handler shows a dialog on the
 * main thread.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FeatureActivity extends Activity implements SurfaceHolder.Callback{

	MyApplication myApp;
	private Camera mCamera;
	private SurfaceView mPreview;
	private SurfaceHolder mHolder;
    /**
     * The photo is always written to strRootDir/evleno/feature.jpg; the evleno folder is made
     * before the first write.
     */
    String strRootDir = Environment.getExternalStorageDirectory().getPath();
    private Handler mHandler;
    
    EditText editBh;
    
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feature);
	    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);//通知
	    }
	    myApp=(MyApplication)getApplication();
	    editBh=(EditText)findViewById(R.id.editTextBh);
	    editBh.setText(myApp.getLoginBh());
	    //标题	    	    	    	    
	    TextView textTitle=(TextView)findViewById(R.id.textTitle);	 
	    
	    textTitle.setText("人脸认证");
	    mPreview=(SurfaceView)findViewById(R.id.surfaceViewPhoto);
	    mHolder=mPreview.getHolder();
	    mHolder.addCallback(this);
	    // Created on the main thread, so messages from the upload thread show their dialogs on the
	    // UI thread; 1 ends the activity once confirmed, 2 keeps it open for another try.
	    mHandler = new Handler() {
	        public void handleMessage(Message msg) {   
	        	switch (msg.what) {
	            case 1:
                    XksoftAlertDialog alertDialog1 = new XksoftAlertDialog(FeatureActivity.this).builder();
                    alertDialog1.setTitle("提示");
                    alertDialog1.setMsg("拍照上传成功");
                    alertDialog1.setPositiveButton("确定", new View.OnClickListener() {
                	    public void onClick(View v) 
                	    {
                	    	FeatureActivity.this.finish(); 
                	    }                    	
                    });
                    alertDialog1.show();   	               	            		
	            	break;
	            case 2:
                    XksoftAlertDialog alertDialog2 = new XksoftAlertDialog(FeatureActivity.this).builder();
                    alertDialog2.setTitle("提示");
                    alertDialog2.setMsg("拍照上传失败,请检查重试!");
                    alertDialog2.setPositiveButton("确定", null);
                    alertDialog2.show();
                    // takePicture stops the preview, so it is restarted after a failure to let the
                    // user retry; the null check covers a camera already released by onPause.
                    if (mCamera != null) { mCamera.startPreview(); }
	            	break;
	            default:
	            	break;
	        	}   
	        	super.handleMessage(msg);   
	        }        
	    };  	         
	    //返回
	    ImageButton imageButtonLeft=(ImageButton)this.findViewById(R.id.imageButtonLeft);	
	    imageButtonLeft.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
		    	FeatureActivity.this.finish();  
	    	} 
	    });
	    //拍照上传
	    Button buttonOk=(Button)this.findViewById(R.id.buttonOk);
	    buttonOk.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		System.out.println("开始拍照");
	    	    Toast toast = Toast.makeText(FeatureActivity.this, "正在拍照上传!", Toast.LENGTH_LONG);
	        	toast.show();
	    		Camera.Parameters parameters = mCamera.getParameters();
	    		parameters.setPictureFormat(PixelFormat.JPEG);
	    		parameters.setPreviewSize(640,480);
	    		parameters.setPictureSize(640,480);
	    		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
	    		// The picture is taken only when focus succeeds; if focusing fails, no photo,
	    		// upload or dialog follows and the toast is the only feedback.
	    		mCamera.autoFocus(new Camera.AutoFocusCallback(){
	    			@Override
	    			public void onAutoFocus(boolean success, Camera camera) {
	    				System.out.println("摄像头聚焦成功");
	    				if(success)
	    				{
	    					mCamera.takePicture(null, null, mpictureCallback);
	    				}
	    			}});
	    	} 
	    });
	}
	

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        android.view.WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);       
    }

	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);

	}
	
   //恢复相机
	@Override
	protected void onResume(){
		super.onResume();
		// When the surface already exists, for example after coming back from another screen,
		// surfaceCreated does not fire again, so the preview is started here; otherwise
		// surfaceCreated starts it.
		if (null == mCamera) {
			System.out.println("创建摄像头");
			mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);	
			if (mHolder.getSurface() != null && mHolder.getSurface().isValid()) {
				setStartPreview(mCamera, mHolder);
			}
		}
	}
	@Override
	protected void onPause(){
		super.onPause();
		releaseCamera();
	}

	private void setStartPreview(Camera camera, SurfaceHolder holder) {
		try {
			System.out.println("开启预览界面-开始");
			camera.setPreviewDisplay(holder);
			// Turns only the on-screen preview by 90 degrees; the captured picture is unaffected
			// and workPhoto rotates the saved file separately.
			camera.setDisplayOrientation(90);
			camera.startPreview();
			
			Camera.Parameters parameters=mCamera.getParameters();	
			parameters.setPictureFormat(PixelFormat.JPEG);
			parameters.setPreviewSize(640,480);
			parameters.setPictureSize(640,480);
			mCamera.setParameters(parameters);
			System.out.println("开启预览界面-完成");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			// Clearing the field lets onResume reopen the camera and makes a second call, such as
			// surfaceDestroyed after onPause, do nothing.
			mCamera = null;
			System.out.println("释放摄像头");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		System.out.println("surfacechanged");
		
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfacecreated");
		setStartPreview(mCamera,mHolder);
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfacedestroyed");
    	releaseCamera();
	}
	
    /**
     * Runs on the thread that opened the camera, here the main thread from onResume, so writing
     * and rotating the file happen there and only the upload moves to a worker.
     */
    private Camera.PictureCallback mpictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
        	System.out.println("拍照返回");
        	try {
	            File file = new File(strRootDir + "/evleno/feature.jpg");
	            file.getParentFile().mkdirs();
	            FileOutputStream os = new FileOutputStream(file);
	            os.write(data);
	            os.close();
	            System.out.println("开始旋转压缩");
	            // workPhoto catches its own IOException, so the upload still starts even if
	            // rewriting the rotated file fails.
	            workPhoto(strRootDir + "/evleno/feature.jpg");
	            System.out.println("开始上传");
	            saveFeature();
        	} catch (IOException e) {
	            e.printStackTrace();
	        }
        };
    };	    


    public void workPhoto(String inputfile)
	{	
		try {
			Matrix matrix = new Matrix(); 
			// Rotating by 270 degrees swaps width and height, so a 640x480 capture becomes
			// 480x640.
			matrix.postRotate(270); 
			Bitmap bm=BitmapFactory.decodeFile(inputfile );
			System.out.println("bitmap width:"+bm.getWidth()+",height:"+bm.getHeight());
			Bitmap tbitmap=Bitmap.createBitmap(bm,0,0,bm.getWidth(),bm.getHeight(),matrix,true);
			// The original bitmap is recycled only once a rotated copy exists, and bm then points
			// at the copy written below.
			if(tbitmap!=null){bm.recycle();bm=tbitmap; }

	        File file = new File(strRootDir + "/evleno/feature.jpg");
	        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));

	        // Quality 100 overwrites the captured file with the rotated image; saveFeature later
	        // reads this same path.
	        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	        bos.flush();  
	        bos.close();  
	        bm.recycle();  
		 }catch(IOException e){
			 e.printStackTrace();
		 }
    }	

    private void saveFeature()
    {
		new Thread() {
			@Override
			public void run() {		
				try{
					String sServerIp=myApp.getServerIp();
					String sPath=sServerIp+"/mwuserAction!MobileFeature.action";
					File file = new File(strRootDir + "/evleno/feature.jpg");		
			        MultipartEntity entity = new MultipartEntity();//创建一个具有多个部分的实体。默认设置使用Apache HttpClient和文件描述文件内容类型,使用字符对应的字符体,语言环境的字符集和文件名编码。

			        // Three parts are sent: loginbh with the login number, upfileFileName with
			        // feature.jpg, and upfile with the photo bytes.
			        StringBody contentPart = new StringBody(myApp.getLoginBh(), Charset.forName("UTF-8"));
			        entity.addPart("loginbh", contentPart);

			        StringBody contentPart2 = new StringBody(file.getName(), Charset.forName("UTF-8"));
			        entity.addPart("upfileFileName", contentPart2);

			        FileBody fb=new FileBody(file);
			        entity.addPart("upfile", fb);

	                HttpPost mHttpPost=new HttpPost(sPath);
	                mHttpPost.setEntity(entity);
					HttpResponse mhttpResponse=new DefaultHttpClient().execute(mHttpPost);	
	                
			    	String sbuf=EntityUtils.toString(mhttpResponse.getEntity(),"UTF-8");
			    	// Only a body of exactly "true" counts as success; any other text, or an
			    	// exception below, sends message 2.
			    	if(sbuf.equals("true")){mHandler.sendEmptyMessage(1);}
			    	else{mHandler.sendEmptyMessage(2);}
			        
	            }
	            catch(Exception e)
	            {           	
	        	    e.printStackTrace();	
	        	    mHandler.sendEmptyMessage(2);		        		        	
	            }				
			}
		}.start();
    }	
}
