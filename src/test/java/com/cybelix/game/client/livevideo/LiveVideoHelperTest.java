/*
 * Tests the bridge between the game activity and the live-video SDK: creating a video builds a
 * room overlay above the game's GL view, and the SDK start and binding then run on the main
 * looper. SDK callbacks and the activity lifecycle are passed on to the engine and the room. The
 * engine's native side is a shadow that records each call as a string, and private flags on the
 * room, the SDK and the helper are read and reset by reflection. SDK teardown waits a second, and
 * a room created again within it reuses the SDK.
 */
package com.cybelix.game.client.livevideo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cybelix.game.android.app.GameActivityBase;
import com.fenberix.live.sdk.FenberixLive;
import com.fenberix.live.sdk.LvieListener;
import com.fenberix.live.sdk.interfaces.logic.model.BalanceInfo;
import com.fenberix.live.sdk.interfaces.logic.model.UserGiveGiftResp;
import com.fenberix.live.sdk.ui.widget.RoomLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveVideoHelperTest.ShadowLiveVideoHelper.class)
public class LiveVideoHelperTest {
    /** The engine's side: records what reached it, gives the nickname and the balance. */
    @Implements(LiveVideoHelper.class)
    public static class ShadowLiveVideoHelper {
        /**
         * Static because the test runner creates the shadow instances itself; the test reads the
         * same list through its own alias. The copy-on-write list lets other threads add entries
         * while the test reads it.
         */
        static final List<String> calls = new CopyOnWriteArrayList<String>();

        @Implementation public void initCompleteNative() { calls.add("init"); }
        @Implementation public void onBindingRespNative(int code, String p) { calls.add("bind " + code + " " + p); }
        @Implementation public void onLoginRoomRespNative(int code, String room) {
            calls.add("login " + code + " " + room + " as " + FenberixLive.getInstance().getThirdUserName());
        }
        @Implementation public void onUserGiftRespNative(int code, String p) { calls.add("gift " + code + " " + p); }
        @Implementation public void onDisconnectedNotifyNative() { calls.add("disconnected"); }
        @Implementation public long onGetCurrencyBalanceInfoNative() { return 1234L; }
        @Implementation public String getUserNickNameNative() { return "Neo"; }
        @Implementation public void onRechargeClicked() { calls.add("recharge"); }
    }

    private static final List<String> calls = ShadowLiveVideoHelper.calls;
    private ActivityController<GameActivityBase> controller;
    private GameActivityBase activity;

    @Before
    public void setUp() throws Exception {
        // The helper's statics outlive a test, so each test first tears down any SDK left running
        // and clears the room, the init flag and the had-video flag.
        LiveVideoHelper.onDestroy();
        setStatic("mRoomLayout", null);
        setStatic("isInitComplete", false);
        setStatic("mHadLiveVideo", false);
        calls.clear();
        controller = Robolectric.buildActivity(GameActivityBase.class).setup();
        activity = controller.get();
    }

    @Test
    public void createLiveVideoOverlaysTheRoomAndStartsTheSdk() throws Exception {
        assertTrue(LiveVideoHelper.createLiveVideo("42"));
        assertTrue(LiveVideoHelper.getHadLiveVideo());
        RoomLayout room = room();
        LinearLayout overlay = (LinearLayout) room.getParent();
        ViewGroup game = (ViewGroup) activity.mGLSurfaceView.getParent();
        // The overlay sits in the GL view's parent at a higher index, so it is drawn over the
        // game.
        assertSame(game, overlay.getParent());
        assertTrue(game.indexOfChild(overlay) > game.indexOfChild(activity.mGLSurfaceView));
        // Weights 4 and 6 give the room four tenths of the overlay and the other child six tenths.
        assertEquals(4f, ((LinearLayout.LayoutParams) room.getLayoutParams()).weight, 0f);
        assertEquals(6f, ((LinearLayout.LayoutParams) overlay.getChildAt(1).getLayoutParams()).weight, 0f);
        // Creating the overlay calls nothing native; the SDK start and the binding wait for the
        // main looper.
        assertEquals(0, calls.size());

        shadowOf(getMainLooper()).idle();
        assertTrue(flag(room, "mShown"));
        assertEquals(Arrays.asList("init", "bind 0 42"), calls.subList(0, 2));
    }

    @Test
    public void visibilityAudioLoginAndTheActivityLifecycleReachTheRoomAndTheSdk() throws Exception {
        RoomLayout room = startRoom("7");
        View overlay = (View) room.getParent();
        // Hiding marks the room's video closed and hides the whole overlay, and showing undoes
        // both.
        LiveVideoHelper.setLiveVideoVisible(false);
        assertTrue(flag(room, "mVideoClosed"));
        assertEquals(View.GONE, overlay.getVisibility());
        LiveVideoHelper.setLiveVideoVisible(true);
        assertFalse(flag(room, "mVideoClosed"));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        LiveVideoHelper.setDefaultCloseLiveVideo(true);
        assertTrue(flag(FenberixLive.getInstance(), "mVideoDefaultClosed"));

        LiveVideoHelper.setCloseLiveVideo(true);
        assertTrue(flag(room, "mAudioAndVideoClosed"));
        // Resuming reopens audio and video even after setCloseLiveVideo(true), and the next pause
        // closes them again.
        controller.pause().resume();
        assertFalse(flag(room, "mAudioAndVideoClosed"));
        controller.pause();
        assertTrue(flag(room, "mAudioAndVideoClosed"));

        calls.clear();
        // Logging in again binds the same uid once the looper runs.
        LiveVideoHelper.loginRoom();
        shadowOf(getMainLooper()).idle();
        assertEquals("bind 0 7", calls.get(0));
        controller.stop().destroy();
        assertNull(FenberixLive.getInstance());
    }

    @Test
    public void roomLoginBalanceGiftDisconnectionAndRechargeReachTheEngine() throws Exception {
        RoomLayout room = startRoom("5");
        // The login entry reads the SDK's user name, which is the nickname "Neo" the shadow hands
        // out.
        assertEquals(Arrays.asList("init", "bind 0 5", "login 0 Live room 1 as Neo"), calls);

        final List<Message> sdkGot = new ArrayList<Message>();
        Handler sdkHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message after handling it, so a copy is kept for the
                // assertions.
                sdkGot.add(Message.obtain(msg));
            }
        };
        // The helper instance implements the SDK listener, so calling its methods here plays the
        // SDK's part.
        LvieListener listener = (LvieListener) getStatic("liveVideoHelper");
        // The balance request is answered on the given handler with what 31 and the shadow's
        // balance 1234.
        listener.onGetCurrencyBalanceInfo(sdkHandler, 31);
        listener.onUserGiveGiftResp(0, "rose", new UserGiveGiftResp());
        listener.onDisconnectedNotify();
        LinearLayout content = (LinearLayout) ((LinearLayout) room.getParent()).getChildAt(1);
        content.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(31, sdkGot.get(0).what);
        assertEquals(1234L, ((BalanceInfo) sdkGot.get(0).obj).getBalance());
        assertEquals(Arrays.asList("gift 0 rose", "disconnected", "recharge"), calls.subList(3, calls.size()));
    }

    @Test
    public void destroyRemovesTheOverlayAndTearsTheSdkDownASecondLater() throws Exception {
        RoomLayout room = startRoom("9");
        // Destroying removes the room view and clears the had-video flag at once, but the SDK
        // stays until a full second has passed: still there at 999 ms, gone at 1000.
        LiveVideoHelper.destroyLiveVideo();
        assertNull(activity.findViewById(R.id.live_sdk_liveroom));
        assertFalse(LiveVideoHelper.getHadLiveVideo());
        assertFalse(flag(room, "mShown"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNotNull(FenberixLive.getInstance());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNull(FenberixLive.getInstance());

        calls.clear();
        LiveVideoHelper.loginRoom();
        // With the room gone, pause no longer closes it, resume no longer reopens what
        // setCloseLiveVideo closed, and loginRoom reaches nothing.
        controller.pause();
        assertFalse(flag(room, "mAudioAndVideoClosed"));
        LiveVideoHelper.setCloseLiveVideo(true);
        controller.resume();
        assertTrue(flag(room, "mAudioAndVideoClosed"));
        shadowOf(getMainLooper()).idle();
        assertEquals(0, calls.size());
    }

    @Test
    public void aRoomCreatedAgainWithinTheSecondKeepsItsSdk() throws Exception {
        startRoom("9");
        LiveVideoHelper.destroyLiveVideo();
        // Creating a room again before the second is up keeps the same SDK object past the pending
        // teardown, and a new login binds the new uid 10.
        startRoom("10");
        FenberixLive live = FenberixLive.getInstance();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(live, FenberixLive.getInstance());
        calls.clear();
        LiveVideoHelper.loginRoom();
        shadowOf(getMainLooper()).idle();
        assertEquals("bind 0 10", calls.get(0));
    }

    @Test
    public void callsBeforeInitDoNothing() throws Exception {
        // With no video created these calls do nothing and throw nothing.
        LiveVideoHelper.setLiveVideoVisible(false);
        LiveVideoHelper.setCloseLiveVideo(true);
        Object helper = getStatic("liveVideoHelper");
        // With the helper instance cleared, createLiveVideo refuses and sets no flag.
        setStatic("liveVideoHelper", null);
        assertFalse(LiveVideoHelper.createLiveVideo("1"));
        assertFalse(LiveVideoHelper.getHadLiveVideo());
        setStatic("liveVideoHelper", helper);

        assertTrue(LiveVideoHelper.createLiveVideo("3"));
        // loginRoom and pause before the looper has run change nothing: the room stays open and
        // the engine sees a single startup.
        LiveVideoHelper.loginRoom();
        controller.pause();
        assertFalse(flag(room(), "mAudioAndVideoClosed"));
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("init", "bind 0 3", "login 0 Live room 1 as Neo"), calls);
    }

    @Test
    public void destroyBeforeAnyLayoutKeepsTheFlag() throws Exception {
        // Created from a thread other than the main one, the room is not built right away, and
        // this test never runs the main looper.
        Thread engine = new Thread(new Runnable() {
            public void run() {
                LiveVideoHelper.createLiveVideo("8");
            }
        });
        engine.start();
        engine.join();
        assertNull(activity.findViewById(R.id.live_sdk_liveroom));
        // A destroy that finds no room leaves the had-video flag set.
        LiveVideoHelper.destroyLiveVideo();
        assertTrue(LiveVideoHelper.getHadLiveVideo());
    }

    /**
     * Runs the main looper after creating, so the SDK has started and bound the uid before the
     * room is returned.
     */
    private RoomLayout startRoom(String uid) {
        assertTrue(LiveVideoHelper.createLiveVideo(uid));
        shadowOf(getMainLooper()).idle();
        return room();
    }

    private RoomLayout room() {
        return (RoomLayout) activity.findViewById(R.id.live_sdk_liveroom);
    }

    /**
     * getDeclaredField looks only at the target's own class, so the field must be declared there
     * and not in a superclass.
     */
    private static boolean flag(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getBoolean(target);
    }

    private static Object getStatic(String name) throws Exception {
        Field f = LiveVideoHelper.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field f = LiveVideoHelper.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
