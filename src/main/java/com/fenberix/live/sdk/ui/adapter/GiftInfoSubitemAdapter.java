/*
 * Binds gift sub-item rows: name, price, and a highlight when the row's id matches the static
 * GiftSubitemMenuDialog.selectGiftInfo. There is no parent-node case. Icons come from a file named
 * after the icon URL under DemoConstants.gift_path. A missing icon is fetched by a
 * FileDownloadThread to that same path, and threadNum limits how many start. Results return
 * through onDownloadFinished, which releases the count and, on success, messages mHandler, so
 * notifyDataSetChanged redraws rows with the cached file.
 */
package com.fenberix.live.sdk.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberix.live.sdk.gift.protocol.GiftInfo;
import com.fenberix.live.sdk.lib.Res;
import com.fenberix.live.sdk.ui.constants.DemoConstants;
import com.fenberix.live.sdk.ui.dialog.GiftSubitemMenuDialog;
import com.fenberix.live.sdk.ui.download.FileDownloadThread;
import com.fenberix.live.sdk.ui.listener.OnDownloadListener;
import com.fenberix.live.sdk.ui.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GiftInfoSubitemAdapter extends BaseAdapter implements OnDownloadListener{
	private final String TAG="GiftInfoSubitemAdapter"; 
	private LayoutInflater myInflater = null;
	/**
	 * Overwritten by the constructor argument, possibly with null. Only getCount and getItem guard
	 * against a null list.
	 */
	private List<GiftInfo> mList= new ArrayList<GiftInfo>();
	private  Context mContext;
	/**
	 * Number of icon downloads in flight. getView starts one only while fewer than 3 are running,
	 * and onDownloadFinished lowers it.
	 */
	private final AtomicInteger threadNum = new AtomicInteger();
	
	
	public GiftInfoSubitemAdapter(Context context, List<GiftInfo> list){
		this.mContext = context;
		myInflater = LayoutInflater.from(context);
		this.mList = list;
	}
	/**
	 * 返回Item数目.
	 */
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}
	/**
	 * 获取Item内容.
	 */
	@Override
	public Object getItem(int position) {
		return (mList == null ||  position>=mList.size()) ? null : mList.get(position);
	}

	/**
	 * 获取Item的id.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			
			convertView = myInflater.inflate(Res.layout.live_sdk_gift_list_sub_item, null);
			
			 holder = new ViewHolder();
			
			 holder.live_sdk_layout_gift_sub_item = (LinearLayout) convertView.findViewById(Res.id.live_sdk_layout_gift_sub_item);
			 holder.iv_gift_icon = (ImageView)convertView.findViewById(Res.id.live_sdk_iv_gift_icon);
			 holder.txt_gift_name = (TextView) convertView.findViewById(Res.id.live_sdk_txt_gift_name);
			 holder.txt_gift_price = (TextView) convertView.findViewById(Res.id.live_sdk_txt_gift_price);
			 
			 convertView.setTag(holder);
				
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		 // Puts back the default icon first, so a reused row never shows another gift's image when
		 // this gift has no cached file.
		 holder.clear();
		
		 GiftInfo gift = mList.get(position); 
		 
		 holder.txt_gift_name.setText(gift.getName());
		if("1".equals(gift.getCurrencyType())){
			// Type "1" prices are stored in hundredths: 250 displays as 2.5 followed by the
			// currency name.
			holder.txt_gift_price.setText(gift.getPrice().intValue()/100.0+""+gift.getCurrencyName());
		}else{
			holder.txt_gift_price.setText(gift.getPrice()+""+gift.getCurrencyName());
		}
		// Selection is matched on id. With no selected gift, or a selected gift lacking an id, no
		// row is highlighted.
		if(null != GiftSubitemMenuDialog.selectGiftInfo  
				&& null != GiftSubitemMenuDialog.selectGiftInfo.getId()
				&& GiftSubitemMenuDialog.selectGiftInfo.getId().equals(gift.getId())){
			holder.live_sdk_layout_gift_sub_item.setSelected(true);
		} else {
			 holder.live_sdk_layout_gift_sub_item.setSelected(false);
		}
		 // Both the cache read and the download target use this path. That is how a completed
		 // download shows up on the next getView.
		 String fileName = DemoConstants.gift_path+File.separator+FileUtil.getNewFileNameByUrl(gift.getIconUrl());
		 Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeFile(fileName); //读取本地下载文件
			} catch (Exception e) { 
			} 
			  // 0: download not started, 2: download started
			  if(bitmap==null && gift.iconDownloadState==0 && gift.getIconUrl() != null && gift.getIconUrl().length() > 0 && threadNum.get() < 3){
				 // Set to 2 before the thread starts, so this gift is downloaded at most once. A
				 // failure leaves it at 2 and the default icon stays.
				 gift.iconDownloadState = 2;
					try {
						threadNum.incrementAndGet();
						Log.d(TAG, "开始下载礼物icon : "+gift.getIconUrl());
						new FileDownloadThread("", gift.getIconUrl(), fileName, this,position).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
			  }
			  
			 if(bitmap != null){
				 holder.iv_gift_icon.setImageBitmap(bitmap); 
			 }
		
		return convertView;
	}
	

	static class ViewHolder{
		LinearLayout live_sdk_layout_gift_sub_item;
		ImageView iv_gift_icon;
		TextView txt_gift_name,txt_gift_price;
		
		 void clear() {
			iv_gift_icon.setImageResource(Res.drawable.live_sdk_gift_default_icon);
		}
	}
	
	/**
	 * Bound to the looper of the thread that constructed the adapter. notifyDataSetChanged
	 * therefore runs there, not in the download callback's thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			notifyDataSetChanged();
		}
	};
	@Override
	public void onDownloadProgress(String resourceId, int position, int length, int percent) {
		 
	}
	@Override
	public void onDownloadFinished(int status, String url, String filePath,
			int position) {
		// Released before checking the status, so failures free a slot too.
		threadNum.decrementAndGet();
		
		switch (status) {
		case 1: 
			 Log.d(TAG, "礼物icon下载成功："+filePath);
			 mHandler.sendEmptyMessage(0);
			break;
		default:
			 Log.d(TAG, "礼物icon下载失败："+filePath);
			 FileUtil.deleteDownloadFile(filePath);//删除文件
			break;
		}
	}
}
