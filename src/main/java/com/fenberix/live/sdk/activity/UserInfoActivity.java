/*
 * Shows the current user's profile in a half-width window pinned to the bottom-left corner, and
 * lets the user change the avatar, nickname and sex through the SDK singleton. onCreate sizes the
 * window, binds the views, fills them from the cached UserInfo, starts a wealth query, and then
 * wires click handlers that the canModifyUserInfo intent extra can switch off. An avatar change
 * runs as a chain of activity results: gallery or camera, then the system crop, then an upload of
 * protraitPath. Wealth results, edited UserInfo, upload status and downloaded image paths all
 * arrive as Messages on the public handler, which updates the views.
 */
package com.fenberix.live.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yaya.live.android.util.Log;
import com.fenberix.live.sdk.FenberixLive;
import com.fenberix.live.sdk.constant.LiveConstants;
import com.fenberix.live.sdk.interfaces.a.c;
import com.fenberix.live.sdk.interfaces.logic.a.a_2;
import com.fenberix.live.sdk.interfaces.logic.b.b;
import com.fenberix.live.sdk.interfaces.logic.model.QueryUserWealthResp;
import com.fenberix.live.sdk.interfaces.logic.model.UserInfo;
import com.fenberix.live.sdk.interfaces.util.StringUtils;
import com.fenberix.live.sdk.interfaces.util.f;
import com.fenberix.live.sdk.lib.Res;
import com.fenberix.live.sdk.ui.dialog.UpdateUserInfoDialog;
import com.fenberix.live.sdk.ui.utils.ImageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class UserInfoActivity extends Activity {

	private static final String TAG="UserInfoActivity";
	/**
	 * Set in onCreate. onDestroy clears it only while it still points at this instance, so
	 * destroying an older instance never wipes the reference held by a newer one.
	 */
	public static UserInfoActivity mActivity = null;
	
	
	ImageView live_sdk_head_icon_iv;//用户头像
	
	TextView live_sdk_nickname_tv;//用户昵称
	private Button live_sdk_modify_nickname_btn;//修改昵称
	
	TextView live_sdk_girl_sex_tv;//变更性别按钮（女）
	TextView live_sdk_man_sex_tv;//变更性别按钮（男）
	
	ImageView live_sdk_medal_icon_iv;//勋章图标
	private Button live_sdk_medal_help_btn;//查看帮助
	
	
	Button live_sdk_md_userinfo_confirm_btn;//确定按钮
	
	
	
	 /**
	  * The next four fields are shared between the temp-file helpers and onActivityResult.
	  * protraitPath is written by getCameraTempFile and again by getUploadTempFile, so when the
	  * crop result (code 0) returns, it names the crop output file that uploadPhotoPic sends.
	  */
	 private Uri cropUri;
	 private Uri origUri;
	 private String protraitPath;
	 private File protraitFile;
	 

	 
	 /**
	  * Counts the icon downloads in flight, for the avatar and the medal together. Each download
	  * increments it before starting and decrements it in every branch of onDownloadFinished. A
	  * new download starts only while the count read beforehand is 3 or less.
	  */
	 final AtomicInteger headIconThread=new AtomicInteger();//头像下载线程数
	 /**
	  * Set true just before upLoadPic is called. It is reset when uploadPhotoPic starts and again
	  * by handler message 49.
	  */
	 boolean isUploadHeadPic=false;//是否上传头像
	 
	 /**
	  * These are ARGB colours. The selected sex label gets girlSexColor or manSexColor, and the
	  * other label gets setNoCheck.
	  */
	 int girlSexColor=0xFFFF275F;//选中女性按钮颜色
	 int manSexColor=0xFF0096FF;//选中男性按钮颜色
	 int setNoCheck=0xFF484848;//未选择颜色
	 
	 /**
	  * Read from the "canModifyUserInfo" extra, defaulting to true. When it is false, the avatar,
	  * nickname and sex handlers do nothing, while the medal help and confirm buttons still
	  * respond.
	  */
	 Boolean canModifyUserInfoState=true;//是否允许修改用户信息
	 
	 /**
	  * Holds the staged sex choice. -1 means nothing has been picked, and 0 or 1 follow the getSex
	  * convention noted in initData. The confirm button sends it only when it is not -1.
	  */
	 Byte checkByte=(byte) -1;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById searches it. initView must
		// run before initData and setOnclick, because both dereference the bound views.
		setContentView(Res.layout.live_sdk_user_info_activity_dialog);
		
		mActivity=this;
		// A tap outside this dialog-sized window finishes the activity.
		setFinishOnTouchOutside(true);
		canModifyUserInfoState=getIntent().getBooleanExtra("canModifyUserInfo",true);
		windowDeploy();
		initView();
		initData();
		setOnclick();
	}

	@Override
	protected void onDestroy() {
		if (mActivity == this) {
			mActivity = null;
		}
		super.onDestroy();
	}
	
	
	/**
	 * @描述 （用户详细信息）
	 */
	private void initData() {
        // The wealth query is sent first. The handler's case 38 accepts a QueryUserWealthResp and
        // passes it on to dealQueryUserWealthResp, which leads to the medal icon download.
        FenberixLive instance=FenberixLive.getInstance();
        if (instance != null) {
        	instance.queryMineWealth("WEALTH");
        	UserInfo userInfo=instance.getUserInfo();
        	if(userInfo!=null){
        		// The label shows getThirdUserName, while the nickname dialog pre-fills from
        		// UserInfo.getNickName, so the two can differ.
        		String nickName=instance.getThirdUserName();//昵称
        		Byte sex=userInfo.getSex();//性别 0:男 1:女
        		live_sdk_nickname_tv.setText(nickName);
        		
        		// A null URL leaves the default image in place. Otherwise the cached file is used,
        		// or a download is started.
        		if(userInfo.getIconUrl()!=null){//如果有图片
        			dealDownLoadUserHeadIcon(userInfo.getIconUrl());
        		}
        		// Any value other than 1, including null, marks male as selected.
        		if(sex!=null&&sex.byteValue()==(byte)1){//标记的性别是女
        			live_sdk_girl_sex_tv.setTextColor(girlSexColor);
        			live_sdk_man_sex_tv.setTextColor(setNoCheck);
        			
        		}else{//男
        			live_sdk_girl_sex_tv.setTextColor(setNoCheck);
        			live_sdk_man_sex_tv.setTextColor(manSexColor);
        		}
        	}
        }
	}



	/**
	 * 局部布局
	 */
	private void initView() {
		 //用户头像
		live_sdk_head_icon_iv = (ImageView) findViewById(Res.id.live_sdk_head_icon_iv);
		
		
		//用户昵称
		live_sdk_nickname_tv = (TextView) findViewById(Res.id.live_sdk_nickname_tv);
		
		//修改昵称按钮
		live_sdk_modify_nickname_btn=(Button) findViewById(Res.id.live_sdk_modify_nickname_btn);
		
		//女性按钮
		live_sdk_girl_sex_tv = (TextView) findViewById(Res.id.live_sdk_girl_sex_tv);
		
		//男性按钮
		live_sdk_man_sex_tv = (TextView) findViewById(Res.id.live_sdk_man_sex_tv);
		
		//勋章图标
		live_sdk_medal_icon_iv = (ImageView) findViewById(Res.id.live_sdk_medal_icon_iv);
		
		//3查看勋章帮助按钮
		live_sdk_medal_help_btn=(Button) findViewById(Res.id.live_sdk_medal_help_btn);
		
		//确定按钮
		live_sdk_md_userinfo_confirm_btn=(Button) findViewById(Res.id.live_sdk_md_userinfo_confirm_btn);

		
	}

	 public void setOnclick(){
		 
		 
		 //头像按钮 
		 live_sdk_head_icon_iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(canModifyUserInfoState){
						imageChooseItem();
					}
				}
			});
		 
			//1修改昵称按钮
		  live_sdk_modify_nickname_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canModifyUserInfoState){
					 // The dialog opens with a null name when there is no SDK instance or no
					 // UserInfo.
					 String name =null;
			        	final FenberixLive instance=FenberixLive.getInstance();
			        	if(instance!=null){
			        		UserInfo userInfo=instance.getUserInfo();
			        		if(userInfo!=null){
			        			name =userInfo.getNickName();
			        		}
			        	}
				UpdateUserInfoDialog updateDialog=new UpdateUserInfoDialog(UserInfoActivity.this,"修改昵称",name,24, new com.fenberix.live.sdk.interfaces.logic.b.a_2() {
					
					@Override
					public void onClick(View view, boolean isYes, String name) {
						// Only a confirmed, non-blank name is sent. It goes out untrimmed, as the
						// only non-null argument of modifyUserInfo, so the other fields are left
						// as they are.
						if(isYes){
							if(name!=null&&name.trim().length()>0){
								instance.modifyUserInfo(null, name, null);
							}
						}
						
					}
				});
				updateDialog.show();
				}
			}
		});
		 
		 
		//2修改性别按钮（女）
		 live_sdk_girl_sex_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(canModifyUserInfoState){
						// Picking a sex only stages it: the confirm button appears and checkByte
						// holds the choice, and nothing is sent until confirm is clicked. Because
						// checkByte was just set to 1, the female branch is the one that runs.
						live_sdk_md_userinfo_confirm_btn.setVisibility(View.VISIBLE);
						checkByte=(byte) 1;
						if(checkByte!=null&&checkByte.byteValue()==(byte)1){//标记的性别是女
								
								live_sdk_girl_sex_tv.setTextColor(girlSexColor);
								live_sdk_man_sex_tv.setTextColor(setNoCheck);
								
							}else{//男
								live_sdk_girl_sex_tv.setTextColor(setNoCheck);
								live_sdk_man_sex_tv.setTextColor(manSexColor);
							}
					}
				}
			});
			
			//2修改性别按钮（男）
		 live_sdk_man_sex_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(canModifyUserInfoState){
						// This mirrors the female handler. checkByte is set to 0, so the else
						// branch runs and marks male.
						live_sdk_md_userinfo_confirm_btn.setVisibility(View.VISIBLE);
						checkByte=(byte) 0;
						if(checkByte!=null&&checkByte.byteValue()==(byte)1){//标记的性别是女
							
							live_sdk_girl_sex_tv.setTextColor(girlSexColor);
							live_sdk_man_sex_tv.setTextColor(setNoCheck);
							
						}else{//男
							live_sdk_girl_sex_tv.setTextColor(setNoCheck);
							live_sdk_man_sex_tv.setTextColor(manSexColor);
						}
					}
				}
			});
		 
			//3查看勋章帮助按钮
			 live_sdk_medal_help_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the web view activity on a fixed medal help page, passed under the
						// "URL" extra. This is not gated by canModifyUserInfoState.
						Intent intent = new Intent(UserInfoActivity.this, FenberixWebViewActivity.class);//这里用到是Html
						intent.putExtra("URL", "http://www.livesdk.example:8080/base-function/medal.jsp");
						startActivity(intent);
					}
				});
			 
			//4点击确定按钮
			 live_sdk_md_userinfo_confirm_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final FenberixLive instance=FenberixLive.getInstance();
						// Only the staged sex is sent. The button is hidden as soon as the request
						// is handed off, before any reply arrives.
						if(instance!=null&&checkByte.byteValue()!=-1){
							instance.modifyUserInfo(null, null, checkByte);	
							live_sdk_md_userinfo_confirm_btn.setVisibility(View.GONE);
						}
					}
				});

	 }
	 

	 /**
	     * 选择上传图片方式
	     */
	    public void imageChooseItem() {
	        // Item index 0 (gallery) and index 1 (camera) match the cases in the switch below.
	        CharSequence[] items = {"手机相册", "手机拍照"};
	        //图片来源
	        new AlertDialog.Builder(this).setTitle("自定义头像")
	                .setIcon(android.R.drawable.btn_star)
	                .setItems(items, new DialogInterface.OnClickListener() {
	                           
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                switch (which) {
	                    case 0:
	                        startImagePick();
	                        break;
	                    case 1:
	                        startActionCamera();
	                        break;
	                    default:
	                        break;
	                }
	            }

	                }).create().show();
	    }
	    
	  
	
		 /**
	     * 选择图片裁剪
	     */
	    final void startImagePick( ){
	        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);//"android.intent.action.GET_CONTENT"
	        intent.addCategory(Intent.CATEGORY_OPENABLE);
	        intent.setType("image/*");
	        // Request code 2 is routed by onActivityResult to startActionCrop with the returned
	        // Uri.
	        startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
	    }
	    
	    /**
	    * 相机拍照
	    */
	    final void startActionCamera( ){
	        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        // The camera writes to the file URI prepared by getCameraTempFile. That URI is null
	        // when external storage is not mounted. Request code 1 then crops origUri.
	        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());//MediaStore.EXTRA_OUTPUT其实就等于字符串output
	        startActivityForResult(cameraIntent, 1);
	    }
	    
	    
	     /**
	     * 用intent发起剪切请求,调用系统自带剪切
	     */
	    private void startActionCrop(Uri data){
	    	
	        // Asks the system crop activity for a 1:1 selection scaled to 85x85, written to the
	        // file from getUploadTempFile. If ImageUtils.getPath returns null, new File(null)
	        // throws NullPointerException before anything is started. Request code 0 triggers the
	        // upload.
	        Intent intent = new Intent("com.android.camera.action.CROP");//调用Android系统自带的一个图片剪裁页面,
	        File originalFile = new File(ImageUtils.getPath(UserInfoActivity.this, data));
	        intent.setDataAndType(Uri.fromFile(originalFile), "image/*");//setDataAndType(uri,类型);
	        intent.putExtra("output", getUploadTempFile(data));
	        intent.putExtra("crop", "true");
	        intent.putExtra("aspectX", 1);// 裁剪框比例
	        intent.putExtra("aspectY", 1);
	        intent.putExtra("outputX", 85);// 输出图片大小
	        intent.putExtra("outputY", 85);
	        intent.putExtra("scale", true);
	        intent.putExtra("scaleUpIfNeeded",true);//黑边
	        startActivityForResult(intent, 0);
	        
	    }
	    
	     /**
	     * 裁剪保存临时文件
	     *
	     */
	    private Uri getUploadTempFile(Uri uri) {
	        String storageState = Environment.getExternalStorageState();
	        // When storage is not mounted, the method returns null without touching any field.
	        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
	            File savedir = new File(c.b().i() +"/Camera/");
	            if (!savedir.exists()) {
	                // Creates the Camera folder the first time it is used.
	                savedir.mkdirs();
	            }
	        } else {
	            f.a(UserInfoActivity.this,
	                            "无法保存上传的头像，请检查SD卡是否挂载");
	            return null;
	        }
	        // 使用了SimpleDateFormat格式化时间得到String格式字符串，最后拼接成String并格式化成yyyyMMddHHmmss格式
	        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	        // Resolves a file path from the Uri two ways, trying the non-standard form first,
	        // because the extension is taken from that path.
	        String tempPath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
	        
	        if(StringUtils.isEmpty(tempPath)){
	            tempPath = ImageUtils.getAbsoluteImagePath(UserInfoActivity.this, uri);
	        }
	        String extension = com.fenberix.live.sdk.interfaces.util.c.e(tempPath);
	        // If c.e yields an empty string, jpg is used, so the name always has an extension.
	        if(StringUtils.isEmpty(extension)){
	            extension = "jpg";
	        }
	        // The name is the prefix, a 14-digit timestamp at second precision, a dot and the
	        // extension. Two crops in the same second therefore produce the same name.
	        String upLoadImageFileName = "yaya_crop_" + timeStamp + "." + extension;
	        protraitPath = c.b().i() + "/Camera/" + upLoadImageFileName;
	        protraitFile = new File(protraitPath);
	        cropUri = Uri.fromFile(protraitFile);
	        return cropUri;
	    }
    
    
	    /**
	     * 获取照相临时文件
	     */
	    private Uri getCameraTempFile() {
	        String storageState = Environment.getExternalStorageState();
	        // Follows the same mounted-storage check as getUploadTempFile. Only this method sets
	        // origUri.
	        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
	            File savedir = new File(c.b().i() + "/Camera/");
	            if (!savedir.exists()) {
	                savedir.mkdirs();
	            }
	        } else {
	            f.a(UserInfoActivity.this,
	                            "无法保存上传的头像，请检查SD卡是否挂载");
	            return null;
	        }
	        // 用当前时间给取得的图片命名
	        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	        String fileName = "osc_camera_" + timeStamp + ".jpg";
	        protraitPath = c.b().i() + "/Camera/" + fileName;
	        protraitFile = new File(protraitPath);
	        cropUri = Uri.fromFile(protraitFile);
	        // origUri keeps the photo location for request code 1. cropUri and protraitPath are
	        // replaced later by getUploadTempFile when the crop starts.
	        origUri = cropUri;
	        return cropUri;
	    }
	    
		
		 /**
	     * 处理返回的数据，并封装Intent
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Request codes form a chain: 2 (gallery) and 1 (camera) both lead to
	        // startActionCrop(), which comes back as 0 and uploads protraitPath. A cancelled step
	        // ends the chain; an exception ends it at that step and tells the user.
	        if (resultCode != RESULT_OK) {
	            return;
	        }
	        switch (requestCode) {
	            case 0:// 裁剪完成，上传头像
	                try {
	                    uploadPhotoPic();
	                } catch (Exception e) {
	                }
	                break;
	            case 1:// 从相机回来，startActionCrop()函数用于执行裁剪的动作
	                try {
	                    startActionCrop(origUri);
	                } catch (Exception e) {
	                    f.a(UserInfoActivity.this, "头像上传失败");
	                }
	                break;
	            case 2:// 从图库中获得图片回来，开始启用裁剪功能
	                try {
	                    // The gallery result carries the chosen image as data.getData().
	                    startActionCrop(data.getData());
	                } catch (Exception e) {
	                    f.a(UserInfoActivity.this, "头像上传失败");
	                }
	                break;
	            default:
	                break;
	        }
	    }
	    
	    
	      /**
	     * 上传头像
	     */
	     public void uploadPhotoPic() {
	    	// The flag is cleared first, so a failed or skipped upload leaves it false. An empty
	    	// protraitPath means no crop target was prepared, and it is reported as an upload
	    	// failure.
	    	isUploadHeadPic=false;
	        if (StringUtils.isEmpty(protraitPath)) {
	            f.a(UserInfoActivity.this, "头像上传失败");
	        }else {
	            String upLoadImageFileName = com.fenberix.live.sdk.interfaces.util.c.e(protraitPath);
	            FenberixLive instance=FenberixLive.getInstance();
	            if(instance!=null){
	            	isUploadHeadPic=true;
	            	// The first argument is c.e applied to the crop file path. The third argument
	            	// is the fixed string "0".
	            	instance.upLoadPic(upLoadImageFileName, protraitPath,"0");
	            }else{
	            	 f.a(UserInfoActivity.this, "头像上传失败,请先初始化SDK");
	            }
	        }
	        
	    }
	     

	     /**
	      * 下载头像
	      * @param avatarUrl
	      */
	     public void dealDownLoadUserHeadIcon(String avatarUrl) {
				// The URL is converted with ConvertUrl first. The cache path is the c.b().i()
				// directory plus /live/headicon/ plus c.a of the converted URL. If that file
				// decodes, message 1000 is posted right away. If it does not, a download starts
				// while the thread count allows. When the count is too high and nothing is cached,
				// the request is dropped.
				String gifIconUrl = ImageUtils.ConvertUrl(avatarUrl);
				if(StringUtils.isNotEmpty(gifIconUrl)){
					Bitmap bitMap =null;
					String gifPath = com.fenberix.live.sdk.interfaces.a.c.b().i();
					gifPath = gifPath.concat("/live"+"/headicon" + File.separator + com.fenberix.live.sdk.interfaces.util.c.a(gifIconUrl));
					try{
						bitMap = BitmapFactory.decodeFile(gifPath);
					}catch (Exception e){}
					// Worked example: with three downloads counted, 3<=3 passes and the count
					// becomes 4. With four counted, the check fails until a callback lowers the
					// count.
					if (bitMap ==null && StringUtils.isNotEmpty(gifPath) && headIconThread.get()<=3) {
						headIconThread.incrementAndGet();
						a_2 httpThread = new a_2("1", gifIconUrl,gifPath, new b() {

									@Override
									public void onDownloadProgress(String resourceId,
											int position, int length, int percent) {

									}

									@Override
									public void onDownloadFinished(int eventType,
											String resourceId, String file, int opType) {

										// eventType 1 is treated as success: the slot is released
										// and the file path is posted as message 1000, so decoding
										// and display happen on the handler's thread. Any other
										// value releases the slot and passes the file to c.b.
										switch (eventType) {
										case 1:
											Log.d(TAG, "礼物icon下载成功：" + file);
											headIconThread.decrementAndGet();
											Message message=handler.obtainMessage(1000);
											message.obj=file;
											message.sendToTarget();
											break;
										default:
											headIconThread.decrementAndGet();
											Log.d(TAG, "礼物icon下载失败：" + file);
											com.fenberix.live.sdk.interfaces.util.c.b(file);
											break;
										}

									}

								}, 0);
						httpThread.start();
					} else {
						if(bitMap!=null){
							Message message=handler.obtainMessage(1000);
							message.obj=gifPath;
							message.sendToTarget();
						}
					}
				}
			
		}
	     
	     
	     /**
	      * 下载勋章图标覆盖
	      * @param giftIconUrl
	      */
	     public void dealDownLoadMedalIcon(String giftIconUrl) {
	    	 
	    	 
				// Follows the same flow as the avatar download, with three differences. The URL
				// arrives already converted, the file is decoded only if c.d reports that it
				// exists, and the result goes out as message 1001. Both icons share the headicon
				// folder and the thread counter.
				if(StringUtils.isNotEmpty(giftIconUrl)){
					Bitmap bitMap =null;
					String gifPath = com.fenberix.live.sdk.interfaces.a.c.b().i();
					gifPath = gifPath.concat("/live"+"/headicon" + File.separator + com.fenberix.live.sdk.interfaces.util.c.a(giftIconUrl));
					try{
						boolean isExists=com.fenberix.live.sdk.interfaces.util.c.d(gifPath);
						if(isExists){
							bitMap = BitmapFactory.decodeFile(gifPath);
						}
					}catch (Exception e){}
					if (bitMap ==null && StringUtils.isNotEmpty(gifPath) && headIconThread.get()<=3) {
						headIconThread.incrementAndGet();
						a_2 httpThread = new a_2("1", giftIconUrl,gifPath, new b() {

									@Override
									public void onDownloadProgress(String resourceId,
											int position, int length, int percent) {

									}

									@Override
									public void onDownloadFinished(int eventType,
											String resourceId, String file, int opType) {

										switch (eventType) {
										case 1:
											Log.d(TAG, "礼物icon下载成功：" + file);
											headIconThread.decrementAndGet();
											Message message=handler.obtainMessage(1001);
											message.obj=file;
											message.sendToTarget();
											break;
										default:
											headIconThread.decrementAndGet();
											Log.d(TAG, "礼物icon下载失败：" + file);
											com.fenberix.live.sdk.interfaces.util.c.b(file);
											break;
										}

									}

								}, 0);
						httpThread.start();
					} else {
						if(bitMap!=null){
							Message message=handler.obtainMessage(1001);
							message.obj=gifPath;
							message.sendToTarget();
						}
					}
				}
		}
	     
	     
	      /**
	       * Created during field initialisation, while the activity is being constructed. It has
	       * no Looper argument, so it binds to that thread's looper, and handleMessage runs there.
	       */
	      public Handler handler = new Handler() {
	    	    @Override
	    	    public void handleMessage(Message msg) {
	    	        switch (msg.what) {
	    	        
	    	        case 38://查询用户财富返回
	    	            // The instanceof test also rejects a null obj, so a malformed reply is
	    	            // ignored.
	    	            if (msg.obj != null && msg.obj instanceof QueryUserWealthResp) {
	    	                QueryUserWealthResp queryResp = (QueryUserWealthResp) msg.obj;
	    	              
	    	                dealQueryUserWealthResp(queryResp);
	    	            }
	    	            break;

	    	        // On an edited UserInfo, the avatar, the nickname label and the sex colours
	    	        // are refreshed from the reply, and the new nickname is also passed to
	    	        // a_2.a().a. A null sex shows male, as in initData.
	    	        case 48://修改用户信息回调
	    	        	 if (msg.obj != null && msg.obj instanceof UserInfo) {
	    	        		 UserInfo userinfo=(UserInfo) msg.obj;
	    	        		 if(userinfo!=null){
	    	        			 Log.i(TAG, "修改用户信息返回"+userinfo.toString());
		    	        		f.b(UserInfoActivity.this, "修改用户信息成功。");

		    	        		if(userinfo.getIconUrl()!=null){//如果有图片
		    	        			dealDownLoadUserHeadIcon(userinfo.getIconUrl());
		    	        		}
		    	        		
		    	        		String nickName=userinfo.getNickName();//昵称
		    	        		 if(nickName!=null){
		    	        			 live_sdk_nickname_tv.setText(nickName);
		    	        			 com.fenberix.live.sdk.a_2 sdk = com.fenberix.live.sdk.a_2.a();
		    	        			 if(sdk!=null){
		                          		sdk.a(nickName, false);
		                          		}
		    	        		 }
		    	        		
		    	        		
		    	        		Byte sex=userinfo.getSex();//性别 0:男 1:女

		    	        		if(sex!=null&&sex.byteValue()==(byte)1){//标记的性别是女
		    		        			live_sdk_girl_sex_tv.setTextColor(girlSexColor);
		    		        			live_sdk_man_sex_tv.setTextColor(setNoCheck);
		    		        			
		    		        		}else{//男
		    		        			live_sdk_girl_sex_tv.setTextColor(setNoCheck);
		    		        			live_sdk_man_sex_tv.setTextColor(manSexColor);
		    		        		}
	    	        		 }
	    	        	 }
	    	           
	    	            break;
	    	        case 49://上传头像返回
	    	        	// arg1 0 logs the obj as a String, and -1 shows a failure notice. Any
	    	        	// other value only clears the upload flag.
	    	        	int state=msg.arg1;
	    	        	isUploadHeadPic=false;
	    	        	switch(state){
	    	        	case 0:
	    	        		Log.i(TAG, "上传图片返回信息："+((String)msg.obj).toString());
	    	        		break;
	    	        	case -1:
	    	        		f.b(UserInfoActivity.this, "上传图片失败！");
	    	        		break;
	    	        	}
	    	        	break;
	    	      
	    	            
	    	      // A path that fails to decode leaves the current avatar unchanged. A successful
	    	      // decode is rounded with getRoundedBitmap before it is shown.
	    	      case 1000:
					if (msg.obj != null && msg.obj instanceof String) {
						String tempDrawablePath=(String)msg.obj;
						Bitmap drawable=null;
						try{
							drawable = BitmapFactory.decodeFile(tempDrawablePath);
						}catch (Exception e){}
						if(drawable !=null) {
							Bitmap bmp=ImageUtils.getRoundedBitmap(drawable);
							live_sdk_head_icon_iv.setImageBitmap(bmp);
						}
					}
	    	        	break;
	    	        	
	    	      // Unlike case 1000, obj is cast without a type check, and the medal is shown
	    	      // unrounded.
	    	      case 1001:
						String tempDrawablePathMedal=(String)msg.obj;
						Bitmap drawableMedal=null;
						try{
							drawableMedal = BitmapFactory.decodeFile(tempDrawablePathMedal);
						}catch (Exception e){}
						if(drawableMedal !=null) {
							
							live_sdk_medal_icon_iv.setImageBitmap(drawableMedal);
						}
		    	break;
	    	  
	        }
	       }
	    };
	    private Window window = null;
	    /**
	     * Pins the window to the bottom-left and gives it half the display width. For example, a
	     * 1080-pixel-wide display gives a 540-pixel window.
	     */
	    public void windowDeploy() {
			window = getWindow(); // 获取窗口对象
			WindowManager.LayoutParams params = window.getAttributes(); // 获取窗口参数
			params.gravity = Gravity.BOTTOM | Gravity.LEFT; // 设置窗口显示位置
			params.width = window.getWindowManager().getDefaultDisplay().getWidth() / 2; // 设置窗口宽度
			window.setAttributes(params); // 将参数设置到当前窗口
		}
	    
	    
	    /**
	     * 查询用户财富回复
	     * @param rsp
	     */
	    public  void dealQueryUserWealthResp(QueryUserWealthResp rsp){
	        // The medal download happens only on RESULT_REQ_OK. The URL is converted here, because
	        // dealDownLoadMedalIcon does not convert it, unlike dealDownLoadUserHeadIcon.
	        if(LiveConstants.RESULT_REQ_OK.equals(rsp.getResult())){//查询用户成功
	          
	        	String medalIconUrl=ImageUtils.ConvertUrl(rsp.getMedal().getMedalIconUrl());//勋章图标
	    		dealDownLoadMedalIcon(medalIconUrl);//下载勋章图标
	        
	        }
	    }
 
}
