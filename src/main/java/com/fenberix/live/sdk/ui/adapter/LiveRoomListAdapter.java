/*
 * Shows chat rooms in a list view. Each row has the room id, the name and a background image whose
 * height is fixed from the screen width. The image is read from a file whose path is built from
 * the room URL. When no bitmap results and the counter allows, a download to that path starts with
 * an anonymous listener. That listener lowers the counter for any status and, on success, messages
 * handler, whose notifyDataSetChanged makes getView decode the file on the next pass.
 */
package com.fenberix.live.sdk.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberix.live.sdk.interfaces.logic.b.b;
import com.fenberix.live.sdk.interfaces.logic.model.RoomInfo;
import com.fenberix.live.sdk.interfaces.util.a_2;
import com.fenberix.live.sdk.interfaces.util.c;
import com.fenberix.live.sdk.lib.Res;
import com.fenberix.live.sdk.ui.constants.DemoConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *	聊天室列表
 */
public class LiveRoomListAdapter extends BaseAdapter{
	
	protected static final String TAG= "LiveRoomListAdapter";
	private int height;
	private Context context;
	/**
	 * Counts room image downloads started and not yet finished. Both branches of the listener
	 * decrement it.
	 */
	final AtomicInteger roomIconThread=new AtomicInteger();
	public LiveRoomListAdapter(Context context,List<RoomInfo> roomInfos) {
		this.context=context;
		this.roomInfos=roomInfos;
		// Image height is a quarter of the screen width less a_2.a(context, 7.0F). On a
		// 1080-pixel-wide screen the quarter is 270 before that subtraction.
		height = context.getResources().getDisplayMetrics().widthPixels/4 - a_2.a(context, 7.0F);	
	}
	/**
	 * Field initializers run before the constructor body, so this empty list is always replaced by
	 * the constructor's argument.
	 */
	private List<RoomInfo> roomInfos=new ArrayList<RoomInfo>();
	@Override
	public int getCount() {
		// getCount and getItem use the list without a null check, so the list passed in must be
		// non-null.
		return roomInfos.size();
	}
	@Override
	public Object getItem(int position) {
		return roomInfos.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * The no-argument Handler delivers to the looper of the thread that created the adapter, where
	 * notifyDataSetChanged then runs.
	 */
	public Handler handler =new Handler() {
		public void handleMessage(android.os.Message msg) {
			notifyDataSetChanged();
		};
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=View.inflate(context, Res.layout.live_room_list_item, null);
			holder.roomIdTv=(TextView) convertView.findViewById(Res.id.txt_room_id);
			holder.roomNameTv=(TextView) convertView.findViewById(Res.id.txt_room_name);
			holder.roomBgIv=(ImageView) convertView.findViewById(Res.id.iv_room_icon);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		RoomInfo roomInfo=roomInfos.get(position);
		if (roomInfo!=null) {
		
			Long roomId =roomInfo.getRoomId();//获取房间id
			String roomName =roomInfo.getRoomName();//获取房间name
			roomInfo.getRoomPeoples();//获取房间人数
			holder.roomNameTv.setText(roomName);
			holder.roomIdTv.setText("ID:"+roomId);
			// This fixes the image height for every row, new or recycled, and drops the image a
			// recycled row kept from its last room.
			holder.roomBgIv.getLayoutParams().height = height; 
			holder.roomBgIv.invalidate();
			holder.roomBgIv.setImageDrawable(null);
			String fileNameUrl=	roomInfo.getRoomUrl();
			// A room with a blank or null URL ends with no image and starts no download.
			if (fileNameUrl==null ||fileNameUrl.trim().length()<=0) {
				return convertView;
			}
			// This path is checked, decoded and passed as the download target, so a finished
			// download is decoded on the next redraw.
			String fileName= com.fenberix.live.sdk.interfaces.a.c.b().i()+DemoConstants.gift_path+File.separator+c.a(fileNameUrl);
			 Bitmap bitmap = null;
				try {
					if (c.d(fileName)) {bitmap= BitmapFactory.decodeFile(fileName);}
				} catch (Exception e) {
				}
				// The check passes while the counter is 0 through 3, so up to four downloads can
				// be in flight.
				if(bitmap==null&&roomIconThread.get()<=3){
					roomIconThread.incrementAndGet();
					new com.fenberix.live.sdk.interfaces.logic.a.a_2("1", fileNameUrl, fileName, new b() {
							@Override
							public void onDownloadProgress(String resourceId, int position,
									int length, int percent) {
								
							}
							@Override
							public void onDownloadFinished(int status, String url, String filePath,
									int position) {
								// Status 1 is success. Any other status frees the slot and passes
								// the path to c.b.
								switch (status) {
								case 1:
									 Log.d(TAG, "礼物icon下载成功："+filePath);
									 roomIconThread.decrementAndGet();
									 // The message carries nothing. Receiving it just refreshes
									 // every row.
									 handler.obtainMessage().sendToTarget();
									break;
								default:
									roomIconThread.decrementAndGet();
									 Log.d(TAG, "礼物icon下载失败："+filePath);
									 c.b(filePath);
									break;
								}
							}
						}, 0).start();
				}else {
					// When a download was just started the bitmap is null, so the row shows no
					// image until the redraw.
					if (bitmap!=null) {
						holder.roomBgIv.setImageBitmap(bitmap);
					}
				} 
		}
		return convertView;
	}
	/**
	 * 聊天室列表适配
	 */
	static class ViewHolder{
		TextView roomIdTv,roomNameTv;//房间id/房间名称
		ImageView roomBgIv;//房间背景图片
	}
}
