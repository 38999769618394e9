/*
 * Copies the package's generated R ids into static constant classes: the SDK's layouts, its view
 * ids and one default gift icon, all reachable through Res.
 */
package com.fenberix.live.sdk.lib;

/**
 * Resource ids of the SDK's screens and list rows, by the names its files use. The values come from
 * the R that aapt generates for this package.
 */
public final class Res {

	/**
	 * Each entry must name a layout file in the package, or R has no such field and this class
	 * does not compile.
	 */
	public static final class layout {
		public static final int live_sdk_user_info_activity_dialog = R.layout.live_sdk_user_info_activity_dialog;
		public static final int live_sdk_gift_list_item = R.layout.live_sdk_gift_list_item;
		public static final int live_sdk_gift_list_sub_item = R.layout.live_sdk_gift_list_sub_item;
		public static final int live_room_list_item = R.layout.live_room_list_item;
	}

	/**
	 * Ids for the user-info dialog, the gift rows and the room rows. Each must be declared in a
	 * resource of the package for R to define it.
	 */
	public static final class id {
		public static final int live_sdk_head_icon_iv = R.id.live_sdk_head_icon_iv;
		public static final int live_sdk_nickname_tv = R.id.live_sdk_nickname_tv;
		public static final int live_sdk_modify_nickname_btn = R.id.live_sdk_modify_nickname_btn;
		public static final int live_sdk_girl_sex_tv = R.id.live_sdk_girl_sex_tv;
		public static final int live_sdk_man_sex_tv = R.id.live_sdk_man_sex_tv;
		public static final int live_sdk_medal_icon_iv = R.id.live_sdk_medal_icon_iv;
		public static final int live_sdk_medal_help_btn = R.id.live_sdk_medal_help_btn;
		public static final int live_sdk_md_userinfo_confirm_btn = R.id.live_sdk_md_userinfo_confirm_btn;
		public static final int live_sdk_layout_gift_item = R.id.live_sdk_layout_gift_item;
		public static final int live_sdk_layout_gift_sub_item = R.id.live_sdk_layout_gift_sub_item;
		public static final int live_sdk_iv_gift_icon = R.id.live_sdk_iv_gift_icon;
		public static final int live_sdk_iv_parent_icon = R.id.live_sdk_iv_parent_icon;
		public static final int live_sdk_txt_gift_name = R.id.live_sdk_txt_gift_name;
		public static final int live_sdk_txt_gift_price = R.id.live_sdk_txt_gift_price;
		public static final int txt_room_id = R.id.txt_room_id;
		public static final int txt_room_name = R.id.txt_room_name;
		public static final int iv_room_icon = R.id.iv_room_icon;
	}

	/**
	 * The only drawable looked up through Res, so it must exist among the package's drawables.
	 */
	public static final class drawable {
		public static final int live_sdk_gift_default_icon = R.drawable.live_sdk_gift_default_icon;
	}
}
