/*
 * Fills gift rows of a list view from a list of GiftInfo. Each row shows the gift's name, then
 * either its price or a parent marker, a highlight taken from the static
 * GiftMainMenuDialog.selectGiftInfo, and an icon cached on disk. getView decodes the icon from a
 * file under DemoConstants.gift_path. If that fails, it starts a FileDownloadThread that writes to
 * the same path, with this adapter as listener. onDownloadFinished frees the download slot and, on
 * success, posts to mHandler. Its notifyDataSetChanged makes getView run again and find the file.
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
import com.fenberix.live.sdk.ui.dialog.GiftMainMenuDialog;
import com.fenberix.live.sdk.ui.download.FileDownloadThread;
import com.fenberix.live.sdk.ui.listener.OnDownloadListener;
import com.fenberix.live.sdk.ui.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GiftInfoAdapter extends BaseAdapter implements OnDownloadListener{
	private final String TAG="GiftInfoAdapter"; 
	private LayoutInflater myInflater = null;
	/**
	 * The constructor replaces this empty list with its argument, which may be null. getCount and
	 * getItem treat null as an empty list.
	 */
	private List<GiftInfo> mList= new ArrayList<GiftInfo>();
	private  Context mContext;
	/**
	 * Counts downloads started by getView that have not yet reached onDownloadFinished. A new one
	 * starts only while this is below 3.
	 */
	private final AtomicInteger threadNum = new AtomicInteger();
	
	
	public GiftInfoAdapter(Context context, List<GiftInfo> list){
		this.mContext = context;
		myInflater = LayoutInflater.from(context);
		this.mList = list;
	}
	 
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mList == null ||  position>=mList.size()) ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			
			convertView = myInflater.inflate(Res.layout.live_sdk_gift_list_item, null);
			
			 holder = new ViewHolder();
			
			 holder.live_sdk_layout_gift_item = (LinearLayout) convertView.findViewById(Res.id.live_sdk_layout_gift_item);
			 holder.iv_gift_icon = (ImageView)convertView.findViewById(Res.id.live_sdk_iv_gift_icon);
			 holder.iv_parent_icon = (ImageView)convertView.findViewById(Res.id.live_sdk_iv_parent_icon);
			 holder.txt_gift_name = (TextView) convertView.findViewById(Res.id.live_sdk_txt_gift_name);
			 holder.txt_gift_price = (TextView) convertView.findViewById(Res.id.live_sdk_txt_gift_price);
			 
			 convertView.setTag(holder);
				
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		 // Resets a recycled row to the default icon, so it doesn't keep the previous gift's image
		 // while this gift's file is missing.
		 holder.clear();
		
		 GiftInfo gift = mList.get(position); 
		 
		 holder.txt_gift_name.setText(gift.getName());
		 // Node "1" marks a parent gift: it shows the parent icon and "选择类型" instead of a price,
		 // and is never selected.
		 if("1".equals(gift.getNode())){
			 holder.iv_parent_icon.setVisibility(View.VISIBLE);
			 holder.txt_gift_price.setText("选择类型");
			 holder.live_sdk_layout_gift_item.setSelected(false);
		 }else{
			 holder.iv_parent_icon.setVisibility(View.GONE);
			 if("1".equals(gift.getCurrencyType())){
					// Currency type "1" keeps the price in hundredths: a price of 1050 shows as
					// 10.5 plus the currency name, and 1000 shows as 10.0.
					holder.txt_gift_price.setText(gift.getPrice().intValue()/100.0+""+gift.getCurrencyName());
			}else{
				holder.txt_gift_price.setText(gift.getPrice()+""+gift.getCurrencyName());
			}
			 // Rows match the selection by id, so a null selection, or one without an id, leaves
			 // every row unselected.
			 if(null != GiftMainMenuDialog.selectGiftInfo  
						&& null != GiftMainMenuDialog.selectGiftInfo.getId()
						&& GiftMainMenuDialog.selectGiftInfo.getId().equals(gift.getId())){
					holder.live_sdk_layout_gift_item.setSelected(true);
				} else {
					 holder.live_sdk_layout_gift_item.setSelected(false);
				}
		 }
		 
		 // This path is read here and also handed to the download as its target, so a finished
		 // download is found by this decode on the next redraw.
		 String fileName = DemoConstants.gift_path+File.separator+FileUtil.getNewFileNameByUrl(gift.getIconUrl());
		 Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeFile(fileName); //读取本地下载文件
			} catch (Exception e) {  
			}
			 // 0: download not started, 2: download started
			 if(bitmap==null && gift.iconDownloadState==0 && gift.getIconUrl() != null &&  gift.getIconUrl().length() > 0 && threadNum.get() < 3){
				 // Marked before starting, so later getView calls for this gift skip the download.
				 // onDownloadFinished doesn't reset it, so after a failure this gift keeps the
				 // default icon.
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
		LinearLayout live_sdk_layout_gift_item;
		ImageView iv_gift_icon;
		ImageView iv_parent_icon;
		TextView txt_gift_name,txt_gift_price;
		
		 void clear() {
			iv_gift_icon.setImageResource(Res.drawable.live_sdk_gift_default_icon);
		}
	}
	
	/**
	 * A no-argument Handler runs on the looper of the thread that built the adapter, so the
	 * refresh runs there whichever thread reports the download.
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
		// Decremented for every status, so a failed download also frees its slot.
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
