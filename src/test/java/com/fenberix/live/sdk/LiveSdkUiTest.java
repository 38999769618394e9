/*
 * Exercises the live SDK's user-info screen, web page and list adapters against a local HTTP
 * server that answers every path with one PNG. Each test starts from a fresh SDK instance bound to
 * user u1 as "Ann" with a head-icon URL, and clears the static selections the screens keep.
 * Pictures download off the main thread and post their results back, so tests wait with await,
 * which keeps running the main looper. hits counts requests per path to show each picture is
 * fetched once, and gate can hold every answer to test how many downloads run at once.
 */
package com.fenberix.live.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberix.live.sdk.activity.FenberixWebViewActivity;
import com.fenberix.live.sdk.activity.UserInfoActivity;
import com.fenberix.live.sdk.constant.LiveConstants;
import com.fenberix.live.sdk.gift.protocol.GiftInfo;
import com.fenberix.live.sdk.interfaces.a.c;
import com.fenberix.live.sdk.interfaces.logic.model.QueryUserWealthResp;
import com.fenberix.live.sdk.interfaces.logic.model.RoomInfo;
import com.fenberix.live.sdk.lib.Res;
import com.fenberix.live.sdk.ui.adapter.GiftInfoAdapter;
import com.fenberix.live.sdk.ui.adapter.GiftInfoSubitemAdapter;
import com.fenberix.live.sdk.ui.adapter.LiveRoomListAdapter;
import com.fenberix.live.sdk.ui.constants.DemoConstants;
import com.fenberix.live.sdk.ui.dialog.GiftMainMenuDialog;
import com.fenberix.live.sdk.ui.dialog.GiftSubitemMenuDialog;
import com.fenberix.live.sdk.ui.utils.FileUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The SDK's user-info screen and list adapters, with pictures from a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveSdkUiTest {
    /**
     * Written by the server's threads and read by the test, hence a concurrent map; each request
     * adds one to its path's count.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /**
     * A latch already at zero lets answers go straight out, while a swapped-in latch of one holds
     * every answer until it counts down; volatile so the server threads see the swap.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private HttpServer server;
    private FenberixLive live;
    private byte[] png;
    private Application app;
    /**
     * Lets a test wait until an adapter has asked to redraw after a download.
     */
    private int redraws;

    @Before
    public void setUp() throws Exception {
        // As on a device: a missing or broken file decodes to null; the SD card is there.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These statics carry over between tests, so the open screen and both gift selections are
        // cleared.
        UserInfoActivity.mActivity = null;
        GiftMainMenuDialog.selectGiftInfo = null;
        GiftSubitemMenuDialog.selectGiftInfo = null;
        png = Files.readAllBytes(Paths.get("src/main/res/drawable/live_sdk_gift_default_icon.png"));
        // /img/* answers the PNG, /cut/* breaks off after 20 bytes of it; answers wait for the gate.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            try {
                // Waits at most five seconds, and after a timeout the answer goes out anyway.
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ex.sendResponseHeaders(200, png.length);
            // The header always promises the full length, so a /cut/ answer of 20 bytes ends early
            // and the download cannot complete.
            ex.getResponseBody().write(png, 0, path.startsWith("/cut/") ? 20 : png.length);
            ex.close();
        });
        server.start();
        // A listener whose every method returns null, so SDK callbacks go nowhere.
        LvieListener quiet = (LvieListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {LvieListener.class}, (p, m, a) -> null);
        live = FenberixLive.getInstance(Robolectric.buildActivity(Activity.class).setup().get(),
                "app", 0, 0, quiet, false, false);
        live.binding("u1");
        live.setNickname("Ann", false);
        live.modifyUserInfo(url("/img/head.png"), "Ann", (byte) 1);
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round runs the looper and then checks; the deadline is tested only after a failed
        // check, so a condition that holds on the last round still passes.
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(10)) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UserInfoActivity open(boolean canModify) {
        Intent intent = new Intent(app, UserInfoActivity.class).putExtra("canModifyUserInfo", canModify);
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int color(View view, int id) {
        return ((TextView) view.findViewById(id)).getCurrentTextColor();
    }

    /** The resource an image view shows: -1 for a downloaded picture. */
    private static int resource(View view, int id) {
        ImageView image = view.findViewById(id);
        // 0 when the view has no drawable at all.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private void countRedraws(BaseAdapter adapter) {
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws++;
            }
        });
    }

    @Test
    public void userInfoShowsUserWithIconsDownloadedOnce() throws Exception {
        UserInfoActivity a = open(true);
        View screen = a.getWindow().getDecorView();
        assertEquals("Ann", text(screen, Res.id.live_sdk_nickname_tv));
        // With sex 1 from setUp the girl label takes the highlight color and the man label the
        // unselected grey.
        assertEquals(0xFFFF275F, color(screen, Res.id.live_sdk_girl_sex_tv));
        assertEquals(0xFF484848, color(screen, Res.id.live_sdk_man_sex_tv));
        await(() -> resource(screen, Res.id.live_sdk_head_icon_iv) == -1);
        // The downloaded head icon is also saved, as the only file in the live/headicon folder.
        assertEquals(1, new File(c.b().i() + "/live/headicon").list().length);

        // A second screen reads the saved icon.
        assertEquals(-1, resource(open(true).getWindow().getDecorView(), Res.id.live_sdk_head_icon_iv));
        // One request across both screens.
        assertEquals(1, hits("/img/head.png"));

        // Only a wealth reply that succeeded brings the medal.
        a.handler.obtainMessage(38, new QueryUserWealthResp(1,
                new QueryUserWealthResp.Medal(url("/img/no.png")))).sendToTarget();
        a.handler.obtainMessage(38, new QueryUserWealthResp(LiveConstants.RESULT_REQ_OK,
                new QueryUserWealthResp.Medal(url("/img/medal.png")))).sendToTarget();
        await(() -> resource(screen, Res.id.live_sdk_medal_icon_iv) == -1);
        assertEquals(1, hits("/img/medal.png"));
        // The failed reply does not even start a download.
        assertEquals(0, hits("/img/no.png"));
    }

    @Test
    public void nicknameDialogSendsTheNameButNotABlankOne() {
        UserInfoActivity a = open(true);
        View button = a.findViewById(Res.id.live_sdk_modify_nickname_btn);
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = (EditText) shadowOf(dialog).getView();
        assertEquals("修改昵称", shadowOf(dialog).getTitle().toString());
        assertEquals("Ann", edit.getText().toString());
        edit.setText("abcdefghijklmnopqrstuvwxyz");
        // The field caps input at 24 characters, so 26 letters are cut to 24.
        assertEquals(24, edit.length());
        edit.setText("Bob");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the looper runs, both the screen and the SDK's user name hold the new name.
        assertEquals("Bob", text(a.getWindow().getDecorView(), Res.id.live_sdk_nickname_tv));
        assertEquals("Bob", live.getThirdUserName());

        button.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Two spaces count as blank, so the name stays Bob.
        assertEquals("Bob", live.getUserInfo().getNickName());
    }

    @Test
    public void sexPickShowsConfirmWhichSendsIt() {
        View screen = open(true).getWindow().getDecorView();
        View confirm = screen.findViewById(Res.id.live_sdk_md_userinfo_confirm_btn);
        screen.findViewById(Res.id.live_sdk_man_sex_tv).performClick();
        // Picking a sex stages it: the confirm button appears, the picked label takes the selected
        // color and the other goes grey.
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals(0xFF0096FF, color(screen, Res.id.live_sdk_man_sex_tv));
        assertEquals(0xFF484848, color(screen, Res.id.live_sdk_girl_sex_tv));
        confirm.performClick();
        assertEquals(View.GONE, confirm.getVisibility());
        // Confirming hides the button again and stores 0 for the man label.
        assertEquals(Byte.valueOf((byte) 0), live.getUserInfo().getSex());

        // A screen opened with canModifyUserInfo false ignores sex, nickname and icon clicks and
        // shows no dialog.
        UserInfoActivity locked = open(false);
        locked.findViewById(Res.id.live_sdk_man_sex_tv).performClick();
        locked.findViewById(Res.id.live_sdk_modify_nickname_btn).performClick();
        locked.findViewById(Res.id.live_sdk_head_icon_iv).performClick();
        assertEquals(View.GONE, locked.findViewById(Res.id.live_sdk_md_userinfo_confirm_btn).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Clicks the head icon and picks a row in the source dialog: 0 opens the gallery chooser with
     * request 2, 1 the camera with request 1; the crop that follows either one uses request 0.
     */
    private static IntentForResult choose(UserInfoActivity a, int item) {
        a.findViewById(Res.id.live_sdk_head_icon_iv).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void galleryPictureIsCroppedAndUploaded() throws Exception {
        UserInfoActivity a = open(true);
        ShadowActivity sa = shadowOf(a);
        IntentForResult pick = choose(a, 0);
        assertEquals(2, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File picked = new File(a.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png);
        // Delivering the picked file starts a crop of that same file, writing to a new file in the
        // Camera folder named yaya_crop_ plus fourteen digits.
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        IntentForResult crop = sa.getNextStartedActivityForResult();
        assertEquals(0, crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        String cropped = ((Uri) crop.intent.getParcelableExtra("output")).getPath();
        assertTrue(cropped, cropped.matches(c.b().i() + "/Camera/yaya_crop_\\d{14}\\.png"));
        // A cancelled crop uploads nothing.
        sa.callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        // Runs the looper so a toast, had one been posted, would show before the check.
        idle();
        assertNull(ShadowToast.getLatestToast());
        // Once the cropped file exists, an OK crop result uploads it and logs the path.
        Files.write(Paths.get(cropped), png);
        sa.receiveResult(crop.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(ShadowLog.getLogsForTag("UserInfoActivity").stream()
                .anyMatch(l -> l.msg.equals("上传图片返回信息：" + cropped)));
    }

    @Test
    public void avatarFailuresAreToldToTheUser() throws Exception {
        UserInfoActivity a = open(true);
        // No cropped file yet: nothing is sent.
        shadowOf(a).callOnActivityResult(0, Activity.RESULT_OK, null);
        idle();
        assertEquals("头像上传失败", ShadowToast.getTextOfLatestToast());

        IntentForResult camera = choose(a, 1);
        assertEquals(1, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to a file named osc_camera_ in the Camera folder, and its OK result
        // starts a crop of that file.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(photo.getPath().startsWith(c.b().i() + "/Camera/osc_camera_"));
        Files.write(Paths.get(photo.getPath()), png);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(photo, crop.intent.getData());
        // The crop saves nothing, so the upload answers -1.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("上传图片失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void medalHelpOpensTheWebPage() {
        UserInfoActivity a = open(true);
        a.findViewById(Res.id.live_sdk_medal_help_btn).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(FenberixWebViewActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(FenberixWebViewActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The web screen's first content view is the WebView, and it loads the URL the help button
        // passed in the URL extra.
        assertEquals(intent.getStringExtra("URL"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void giftRowsShowPriceParentSelectionAndIcon() throws Exception {
        // The third argument "1" makes Rose a parent row; the fourth is the price, which currency
        // type "1" shows in hundredths (1250 becomes 12.5) and type "2" as it is (30 stays 30).
        GiftInfo parent = new GiftInfo(1, "Rose", "1", 0, "1", "元", null);
        GiftInfo car = new GiftInfo(2, "Car", "0", 1250, "1", "元", url("/img/car.png"));
        GiftInfo kiss = new GiftInfo(3, "Kiss", "0", 30, "2", "金币", null);
        GiftMainMenuDialog.selectGiftInfo = car;
        GiftInfoAdapter adapter = new GiftInfoAdapter(app, Arrays.asList(parent, car, kiss));
        countRedraws(adapter);
        View r0 = adapter.getView(0, null, null);
        View r1 = adapter.getView(1, null, null);
        View r2 = adapter.getView(2, null, null);
        // A parent row shows a fixed prompt instead of a price, plus the parent icon that other
        // rows hide.
        assertEquals("选择类型", text(r0, Res.id.live_sdk_txt_gift_price));
        assertEquals(View.VISIBLE, r0.findViewById(Res.id.live_sdk_iv_parent_icon).getVisibility());
        assertEquals(View.GONE, r1.findViewById(Res.id.live_sdk_iv_parent_icon).getVisibility());
        assertEquals("Car", text(r1, Res.id.live_sdk_txt_gift_name));
        assertEquals("12.5元", text(r1, Res.id.live_sdk_txt_gift_price));
        assertEquals("30金币", text(r2, Res.id.live_sdk_txt_gift_price));
        // The row whose gift is the main dialog's selection is drawn selected.
        assertTrue(r1.isSelected());
        assertFalse(r2.isSelected());
        // Until its download lands, a gift with an icon URL shows the default icon.
        assertEquals(Res.drawable.live_sdk_gift_default_icon, resource(r1, Res.id.live_sdk_iv_gift_icon));

        // Once the adapter has asked to redraw, drawing the recycled row again shows the
        // downloaded picture, fetched once.
        await(() -> redraws > 0);
        adapter.getView(1, r1, null);
        assertEquals(-1, resource(r1, Res.id.live_sdk_iv_gift_icon));
        assertEquals(1, hits("/img/car.png"));

        // The subitem adapter takes its selection from the subitem dialog instead.
        GiftSubitemMenuDialog.selectGiftInfo = kiss;
        GiftInfoSubitemAdapter sub = new GiftInfoSubitemAdapter(app, Arrays.asList(car, kiss));
        assertFalse(sub.getView(0, null, null).isSelected());
        assertTrue(sub.getView(1, null, null).isSelected());
    }

    @Test
    public void subitemPricesInHundredthsCarryTheCurrencyName() {
        GiftInfoSubitemAdapter sub = new GiftInfoSubitemAdapter(app, Arrays.asList(
                new GiftInfo(1, "a", "0", 1999, "1", "元", null), new GiftInfo(2, "b", "0", 5, "1", "元", null),
                new GiftInfo(3, "c", "0", 7, "2", "金币", null)));
        // Type "1" prices are hundredths, 1999 giving 19.99 and 5 giving 0.05, while type "2"
        // prices are whole, 7 giving 7.
        String[] prices = {"19.99元", "0.05元", "7金币"};
        for (int i = 0; i < 3; i++) {
            assertEquals(prices[i], text(sub.getView(i, null, null), Res.id.live_sdk_txt_gift_price));
        }
    }

    @Test
    public void atMostThreeIconDownloadsAndFailedOnesAreDeleted() throws Exception {
        List<GiftInfo> gifts = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            gifts.add(new GiftInfo(i, "g" + i, "0", 1, "2", "", url("/cut/" + i + ".png")));
        }
        GiftInfoSubitemAdapter sub = new GiftInfoSubitemAdapter(app, gifts);
        // With three downloads held open, the fourth row's download does not start and its state
        // stays 0.
        gate = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            sub.getView(i, null, null);
        }
        assertEquals(0, gifts.get(3).iconDownloadState);
        // Releasing the gate lets the held downloads fail on their cut-short answers.
        gate.countDown();
        // A failed download frees its slot and leaves no file behind.
        await(() -> {
            // Each round redraws row 3 so its download can start, and the loop ends once its state
            // is 2.
            sub.getView(3, null, null);
            return gifts.get(3).iconDownloadState == 2;
        });
        await(() -> hits("/cut/3.png") == 1);
        for (GiftInfo gift : gifts) {
            File icon = new File(DemoConstants.gift_path, FileUtil.getNewFileNameByUrl(gift.getIconUrl()));
            await(() -> !icon.exists());
        }
        // A failed download is not tried again: redrawing row 0 keeps the default icon and its URL
        // stays at one hit.
        View row = sub.getView(0, null, null);
        assertEquals(Res.drawable.live_sdk_gift_default_icon, resource(row, Res.id.live_sdk_iv_gift_icon));
        assertEquals(1, hits("/cut/0.png"));
    }

    @Test
    public void roomRowsShowIdNameAndDownloadedBackground() throws Exception {
        RoomInfo withImage = new RoomInfo(7L, "Hall", 3, url("/img/room.png"));
        RoomInfo plain = new RoomInfo(8L, "Den", 1, null);
        LiveRoomListAdapter adapter = new LiveRoomListAdapter(app, Arrays.asList(withImage, plain));
        countRedraws(adapter);
        View r0 = adapter.getView(0, null, null);
        View r1 = adapter.getView(1, null, null);
        assertEquals("ID:7", text(r0, Res.id.txt_room_id));
        assertEquals("Den", text(r1, Res.id.txt_room_name));
        android.util.DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // The icon height is a quarter of the screen width less 7 dp rounded to pixels; on a
        // 320-pixel-wide screen at density 1.0 that is 80 - 7 = 73.
        assertEquals(dm.widthPixels / 4 - (int) (7 * dm.density + 0.5f),
                r0.findViewById(Res.id.iv_room_icon).getLayoutParams().height);
        // No picture and no resource until the download lands.
        assertEquals(0, resource(r0, Res.id.iv_room_icon));

        await(() -> redraws > 0);
        adapter.getView(0, r0, null);
        assertEquals(-1, resource(r0, Res.id.iv_room_icon));
        // The map holds exactly one path, so nothing else was requested, not even setUp's
        // head-icon URL.
        assertEquals(Map.of("/img/room.png", 1), hits);
        // The row, recycled for a room without an image, drops the last one.
        assertEquals(0, resource(adapter.getView(1, r0, null), Res.id.iv_room_icon));
    }
}
