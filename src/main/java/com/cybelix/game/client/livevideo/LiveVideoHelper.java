/*
 * Bridges the game's native code and a live-video room SDK through static entry points. onCreate
 * builds the single helper and captures the activity. createLiveVideo then, on the UI thread, gets
 * the SDK instance with this helper as listener and adds a room view beside the game's GL surface.
 * SDK callbacks for init, binding, gifts, disconnects and balance requests are passed on to native
 * methods. All state sits in static fields shared by these entry points, and most room calls are
 * posted to the UI thread and do nothing until the activity, SDK or room layout exists.
 */
package com.cybelix.game.client.livevideo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cybelix.game.android.app.GameActivityBase;
import com.cybelix.game.android.utils.UIThread;
import com.fenberix.live.sdk.LvieListener;
import com.fenberix.live.sdk.FenberixLive;
import com.fenberix.live.sdk.interfaces.logic.model.BalanceInfo;
import com.fenberix.live.sdk.interfaces.logic.model.UserGiveGiftResp;
import com.fenberix.live.sdk.ui.widget.OnRoomListener;
import com.fenberix.live.sdk.ui.widget.RoomLayout;

public class LiveVideoHelper implements LvieListener {
    private final static String TAG = LiveVideoHelper.class.getSimpleName();

    /**
     * Each static entry point reads these fields instead of taking arguments, so onCreate must run
     * before any of them has an effect.
     */
    private static GameActivityBase    gameActivity = null;
    private static LiveVideoHelper     liveVideoHelper = null;
    private static RoomLayout          mRoomLayout = null;
    private static FenberixLive           yvLive = null;
    /**
     * Set only by initComplete and cleared by onDestroy; it gates loginRoom, onResume and onPause.
     */
    private static boolean             isInitComplete = false;
    /**
     * Turns true once createLiveVideo finds a helper, and false only when destroyLiveVideo finds
     * the room's parent row.
     */
    private static boolean             mHadLiveVideo = false;

    /**
     * Row holding the room view and the side column; destroyLiveVideo detaches it, and the delayed
     * teardown checks whether it is still attached.
     */
    private LinearLayout mRoomParentLayout = null;
    private LinearLayout mOtherContentLayout;

    private String m_uid;

    public LiveVideoHelper() {
        new Handler(Looper.myLooper());
        // If getInstance returns null here, every entry point that checks the activity silently
        // does nothing.
        gameActivity = GameActivityBase.getInstance();
        // Storing this instance statically is what lets the static methods and the room listeners
        // reach the UID and the parent row.
        liveVideoHelper = this;
    }

    /**
     * Returns true as soon as the helper exists and the UID is stored, before the posted UI work
     * has run, so true does not mean the SDK or room exist yet. It returns false if onCreate never
     * ran or if an exception is thrown on the calling thread; exceptions inside the posted
     * Runnable are not caught here.
     */
    public static boolean createLiveVideo(final String uid) {
        try {
            if (null != liveVideoHelper) {
                mHadLiveVideo = true;
                liveVideoHelper.setUID(uid);

                if (null != gameActivity) {
                    gameActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Display display = gameActivity.getWindowManager().getDefaultDisplay();
                            // The SDK is created with the full display size and this helper as
                            // listener; its later initComplete callback binds the UID stored
                            // above.
                            yvLive = FenberixLive.getInstance(gameActivity, "500088", display.getWidth(),
                                    display.getHeight(), liveVideoHelper, true, false);

                            // Runs after getInstance because configLiveVideo sets the screen ratio
                            // only when the SDK field is already set.
                            liveVideoHelper.createVideoLayout();
                        }
                    });
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void destroyLiveVideo() {
        if (null != gameActivity) {
            gameActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Log.e(TAG, "destroyLiveVideo");
                        // The room view is torn down before its parent row is detached, both on
                        // the UI thread.
                        if (null != mRoomLayout) {
                            mRoomLayout.destoryRoomView();
                            Log.e(TAG, "room destroyed");
                        }

                        if (liveVideoHelper != null && liveVideoHelper.mRoomParentLayout != null) {
                            mHadLiveVideo = false;
                            ViewGroup mViewLayout = (ViewGroup) liveVideoHelper.mRoomParentLayout
                                    .getParent();
                            if (mViewLayout != null) {
                                mViewLayout.removeView(liveVideoHelper.mRoomParentLayout);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The SDK is torn down one second later, so the posted view removal above can run
            // first. A room created again meanwhile is shown, and keeps its SDK.
            UIThread.runDelayed(new Runnable() {
                public void run() {
                    // onDestroy clears the SDK and the ready flag, so a later createLiveVideo gets
                    // a fresh instance and must wait for initComplete again.
                    if (liveVideoHelper != null && (liveVideoHelper.mRoomParentLayout == null
                            || liveVideoHelper.mRoomParentLayout.getParent() == null)) {
                        liveVideoHelper.onDestroy();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Reflects only create and destroy requests, not whether the SDK finished initializing.
     */
    public static boolean getHadLiveVideo() {
        return mHadLiveVideo;
    }

    /**
     * Sets the SDK's default video state; if the SDK was destroyed before the Runnable runs,
     * nothing happens.
     */
    public static void  setDefaultCloseLiveVideo(final boolean bClose) {
        if (null != gameActivity) {
            gameActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (null != yvLive) {
                        yvLive.setVideoDefaultState(bClose);
                    }
                }
            });
        }
    }

    /**
     * onPause passes true and onResume passes false to this same room call.
     */
    public static void setCloseLiveVideo(final boolean bClose) {
        if (null != gameActivity) {
			gameActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (mRoomLayout != null) {
						mRoomLayout.setAudioAndVideoState(bClose);
					}
				}
			});
		}
    }

    public static void setLiveVideoVisible(final boolean bVisible) {
        if (null != gameActivity) {
            gameActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (null != mRoomLayout) {
                        Log.e(TAG, "set visibility");
                        // The room call takes a closed flag, so the value is inverted: visible
                        // true sends false. GONE rather than INVISIBLE means the hidden row takes
                        // no layout space.
                        mRoomLayout.setVideoState(!bVisible);

                        if (liveVideoHelper.mRoomParentLayout != null) {
                            liveVideoHelper.mRoomParentLayout.setVisibility(bVisible ? View.VISIBLE
                                    : View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Unlike most entry points this runs on the caller's thread; the field is copied to a local so
     * it cannot become null between the check and the call.
     */
    public static void loginRoom() {
        FenberixLive live = yvLive;
        if (isInitComplete && null != live) {
            live.binding(liveVideoHelper.getUID());
        }
    }

    /**
     * The height is 88 percent of the display: on a 1080 px high display, 1080 * 0.88 = 950.4,
     * truncated to 950.
     */
    private RelativeLayout.LayoutParams createRelativeLayoutParams() {
        RelativeLayout.LayoutParams relParams = null;
        if (null != gameActivity) {
            Display display = gameActivity.getWindowManager().getDefaultDisplay();
            relParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(display.getHeight() * 0.88));
            relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }

        return relParams;
    }

    /**
     * Builds a horizontal row that fills its parent and splits it 4:6 by weight between the room
     * view and a vertical content column.
     */
    private void createVideoLayout() {
        mRoomParentLayout = new LinearLayout(gameActivity);
        LinearLayout.LayoutParams mOutLayoutLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mOutLayoutLp.gravity = Gravity.CENTER;

        mRoomParentLayout.setOrientation(LinearLayout.HORIZONTAL);
        mRoomParentLayout.setLayoutParams(mOutLayoutLp);

        mRoomLayout = new RoomLayout(gameActivity);
        mRoomLayout.setId(R.id.live_sdk_liveroom);
        // Width 0 with weight 4 lets the weights alone set the width, so the room gets 4/10 of the
        // row and the column gets 6/10.
        LinearLayout.LayoutParams mRoomLayoutLp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.FILL_PARENT);

        mRoomLayoutLp.weight = 4f;
        mRoomLayoutLp.gravity = Gravity.CENTER;
        Display display = gameActivity.getWindowManager().getDefaultDisplay();

        // Margins are 9 and 3 percent of display height: on a 1080 px display, 97 px on top and 32
        // px at the bottom after truncation.
        mRoomLayoutLp.topMargin = (int)(display.getHeight() * 0.09f);
        mRoomLayoutLp.bottomMargin = (int)(display.getHeight() * 0.03f);
        mRoomParentLayout.addView(mRoomLayout, mRoomLayoutLp);

        ///////////////// 第二部分, 自己设计 /////////////////
        mOtherContentLayout = new LinearLayout(gameActivity);
        LinearLayout.LayoutParams mOtherContentLayoutLp = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.FILL_PARENT);
        mOtherContentLayoutLp.gravity = Gravity.CENTER;
        mOtherContentLayoutLp.weight = 6f;
        mOtherContentLayout.setGravity(Gravity.CENTER);
        mOtherContentLayout.setOrientation(LinearLayout.VERTICAL);
        mRoomParentLayout.addView(mOtherContentLayout, mOtherContentLayoutLp);

        ////////////////
        RelativeLayout relativeLayout = ((RelativeLayout)gameActivity.mGLSurfaceView.getParent());
        // The GL surface's parent must be a RelativeLayout or the cast throws; the row is added
        // after the surface in that parent.
        relativeLayout.addView(mRoomParentLayout);

        // The room receives the side column and display only after the row is in the view
        // hierarchy.
        mRoomLayout.setParams(mOtherContentLayout, display);

        configLiveVideo();

        Log.e(TAG, "LiveVideoHelper createLiveVideo");
    }

    private void configLiveVideo() {
        if (null != yvLive) {
            // The ratio is a static SDK setting, changed only when an SDK instance exists.
            FenberixLive.liveScreenRatio = 0.4;
        }

        if (null != mRoomLayout) {
            // The room is put on top of other surfaces and made non-focusable, and switching rooms
            // is turned off.
            mRoomLayout.setZOrderMediaOverlay(true);
            mRoomLayout.setZOrderOnTop(true);
            mRoomLayout.setFocusable(false);
            mRoomLayout.setFocusableInTouchMode(false);
            mRoomLayout.setCanChangeRoom(false);
            /* 设置屏蔽登录房间成功通知条开关 */
            mRoomLayout.setCloseLoginRoomSucceedToast(false);

            /* 设置房间视频界面状态监听者 */
            mRoomLayout.setOnVideoStateListener(new RoomLayout.OnVideoStateListener() {
                @Override
                public void onOpenFullScreen() {
                    /* 打开房间全屏时触发事件 */
                }

                @Override
                public void onCloseFullScreen() {
                    /* 关闭房间全屏时触发事件 */
                }

                // A recharge tap is handed straight to native code.
                @Override
                public void onClickRecharge() {
                    /* 点击充值按钮 */
                    liveVideoHelper.onRechargeClicked();
                }
            });

            // 设置房间层监听者
            mRoomLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    /* 如果有需要，可以在这里自定义引导层，非必要做法 */
                }
            });

            // 设置房间状态监听者
            mRoomLayout.setOnRoomListener(new OnRoomListener() {
                // The native nickname is pushed to the SDK before the login result is forwarded to
                // native code.
                @Override
                public void onLoginRoomResp(int rescode, String roomName) {
                    /* 登录房间结果 */
                    if (null != yvLive) {
                        String nickName = getUserNickNameNative();
                        yvLive.setNickname(nickName, true);
                    }

                    onLoginRoomRespNative(rescode, roomName);
                }
            });
        }
    }

    public void setUID(String uid) {
        m_uid = uid;
    }

    public String getUID() {
        return m_uid;
    }

    public static void onCreate() {
        new LiveVideoHelper();
    }

    public static void onResume() {
        // Nothing resumes before initComplete, even if the SDK and room already exist.
        if (isInitComplete) {
            if (null != yvLive) {
                if (null != gameActivity) {
                    FenberixLive.onResume(gameActivity);
                }
            }

            if (null != mRoomLayout) {
                // False reopens the audio and video that onPause closed by passing true.
                mRoomLayout.setAudioAndVideoState(false);
            }
        }
    }

    public static void onPause() {
        if (isInitComplete) {
            if (null != mRoomLayout) {
                mRoomLayout.setAudioAndVideoState(true);
            }
        }
    }

    /**
     * Only the SDK is released here; the room view and row are left to destroyLiveVideo.
     */
    public static void onDestroy() {
        if (null != yvLive) {
            yvLive.onDestroy();
            yvLive = null;
            isInitComplete = false;

            Log.e(TAG, "destroyed");
        }
    }

    /**
     * The ready flag is set first so loginRoom and the lifecycle hooks work from here on. Then the
     * room is shown, the UID stored by createLiveVideo is bound, video defaults to not closed, and
     * native code is told last.
     */
    @Override
    public void initComplete() {
        // 初始化完成后才能调用后续方法；
        isInitComplete = true;
        if (null != mRoomLayout) {
            mRoomLayout.showRoomView();
        }

        if (null != yvLive) {
            yvLive.binding(liveVideoHelper.getUID());
            yvLive.setVideoDefaultState(false);
        }

        initCompleteNative();

        Log.e(TAG, "initcomplete");
    }

    @Override
    public void onBindingResp(int rescode, String param) {
        /* 绑定uid回调 */
        onBindingRespNative(rescode, param);
        Log.e(TAG, "onBindingResp");
    }

    @Override
    public void onUserGiveGiftResp(int rescode, String param, UserGiveGiftResp resp) {
        /* 展示礼物返回参数 */
        onUserGiftRespNative(rescode, param);
        Log.e(TAG, "onUserGiveGiftResp");
    }

    @Override
    public void onDisconnectedNotify() {
        /* 断开连接时通知 */
        onDisconnectedNotifyNative();
        Log.e(TAG, "onDisconnectedNotify");
    }

    /**
     * The balance comes back synchronously from native code, is wrapped with a fixed currency
     * name, and is delivered as a message with the caller's what code.
     */
    @Override
    public void onGetCurrencyBalanceInfo(Handler mHandler, int what) {
        /* 返回用户余额 */
        long diamondNums = onGetCurrencyBalanceInfoNative();
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBalance(diamondNums);
        balanceInfo.setName("豪钻");
        // obtainMessage sets mHandler as the target, so sendToTarget delivers the balance to that
        // handler.
        Message msg = mHandler.obtainMessage(what);
        msg.obj = balanceInfo;
        msg.sendToTarget();

        Log.e(TAG, "onGetCurrencyBalanceInfo");
    }

    /**
     * Each native callback receives the SDK's result code and string unchanged.
     */
    public native void onLoginRoomRespNative(int rescode, String roomName);
    public native void onBindingRespNative(int rescode, String param);    /* 用户相关事件回调 */
    public native void onUserGiftRespNative(int rescode, String param);
    public native void onDisconnectedNotifyNative();
    public native long onGetCurrencyBalanceInfoNative();
    public native void initCompleteNative();
    public native String getUserNickNameNative();
    public native void onRechargeClicked();
}
