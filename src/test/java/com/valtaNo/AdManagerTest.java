/*
 * Drives AdManager inside a Robolectric activity, with the SDK stubs under stubs, and checks what
 * a player would see: views in the content frame, the latest dialog's message and buttons, toasts,
 * Unity log lines and Umeng's cache file. Every test starts from startGame, which gives a new
 * activity and a new AdManager initialised on it. The static act and ads fields carry both to the
 * helpers and to PayTest and Game, which reuse these helpers. Work the stubs post to the main
 * looper runs only when a test calls waitSeconds or press, so each check of the screen follows one
 * of them.
 */
package com.valtaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Read by PayTest and Game after they call startGame; every startGame replaces both.
     */
    static Activity act;
    static AdManager ads;

    /** A fresh game: a new activity and AdManager, set up as the game does. */
    static void startGame() throws Exception {
        // Nulls the static mAdManager field before getInstance, so a test does not start from the
        // instance an earlier test initialised with its own activity.
        Field instance = AdManager.class.getDeclaredField("mAdManager");
        instance.setAccessible(true);
        instance.set(null, null);
        act = Robolectric.buildActivity(Activity.class).setup().get();
        ads = AdManager.getInstance();
        ads.init(act);
    }

    /** Lets the given seconds pass, then runs what the UI thread was handed. */
    static void waitSeconds(double seconds) throws InterruptedException {
        // The real sleep lets other threads post their results, and idle then runs the main-looper
        // tasks already due; waitSeconds(0) only flushes what was posted.
        Thread.sleep((long) (seconds * 1000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // The last dialog shown, even if it has since been dismissed.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static CharSequence message() {
        return shadowOf(dialog()).getMessage();
    }

    static void press(int button) throws Exception {
        // The click's listener may post work, so the looper is flushed before the caller looks at
        // the screen.
        dialog().getButton(button).performClick();
        waitSeconds(0);
    }

    static void offline() {
        // Both ad stubs treat a null active network as offline and call onAdFailed instead of
        // loading.
        shadowOf(act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** As on a device: the installed game is signed, and its activity opens the Umeng session. */
    static void openUmengSession(Activity act) throws Exception {
        // Edits the package info Robolectric reports for com.valtaNo, so a lookup of its
        // signatures sees the certificate read from the cert.der test resource.
        shadowOf(act.getPackageManager()).getInternalMutablePackageInfo("com.valtaNo").signatures =
                new Signature[] {new Signature(AdManagerTest.class.getResourceAsStream("/cert.der").readAllBytes())};
        MobclickAgent.onResume(act);
    }

    /** Whether Umeng's cache holds the text, waiting up to 3 s for its worker. */
    static boolean umengHolds(Activity act, String text) throws Exception {
        File cache = new File(act.getFilesDir(), "mobclick_agent_cached_com.valtaNo0");
        // Up to 30 checks 100 ms apart, with the sleep after each miss, so a full miss costs about
        // 3 s.
        for (int i = 0; i < 30; i++, Thread.sleep(100)) {
            // ISO-8859-1 maps every byte to one char, so a binary cache still reads and ASCII text
            // in it matches as is.
            if (cache.exists() && new String(Files.readAllBytes(cache.toPath()), "ISO-8859-1").contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Before
    public void setUp() throws Exception {
        startGame();
    }

    @Test
    public void bannerIsAddedAtBottomAndShownOnceSized() throws Exception {
        assertTrue(ads.isCanBanner());
        ads.showAd(Constants.Ad_Main_Banner);
        waitSeconds(0);
        ViewGroup content = act.findViewById(android.R.id.content);
        ViewGroup banner = (ViewGroup) content.getChildAt(0);
        // The banner is added to the content frame but stays GONE at first, and it must be VISIBLE
        // 10.5 s later.
        assertEquals(View.GONE, banner.getVisibility());
        waitSeconds(10.5);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Child 0 is the stub's strip naming the position id; child 1 is its 关闭 button, which the
        // stub adds only after setShowClose(true).
        assertEquals("广告 " + Constants.AD_BANNER_POS_ID, ((TextView) banner.getChildAt(0)).getText());
        banner.getChildAt(1).performClick();
        // Pressing close must remove the banner, leaving the content frame with no children.
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void bannerClosedWithinTenSecondsStaysClosed() throws Exception {
        ads.showAd(Constants.Ad_Main_Banner);
        waitSeconds(0);
        ViewGroup content = act.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        // Closed before the 10 s mark, the banner must not come back once that time has passed.
        waitSeconds(10.5);
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void backShowsInterstitial1() throws Exception {
        ads.showAd(Constants.Ad_Main_Back);
        waitSeconds(0);
        assertTrue(dialog().isShowing());
        assertEquals("广告 " + Constants.AD_INTERSTITIAL_POS_ID_1, message());
    }

    @Test
    public void pauseAndFinishShowInterstitial2() throws Exception {
        // Each index must open an interstitial for the second position id; pressing 关闭 dismisses
        // it, which the stub reports as onAdClosed, before the next index runs.
        for (int index : new int[] {Constants.Ad_Game_Pause, Constants.Ad_Game_Finish}) {
            ads.showAd(index);
            waitSeconds(0);
            assertEquals("广告 " + Constants.AD_INTERSTITIAL_POS_ID_2, message());
            press(AlertDialog.BUTTON_NEGATIVE);
        }
    }

    @Test
    public void exitAdIsFollowedByExitDialogAfterTwoSeconds() throws Exception {
        ads.showAd(Constants.Ad_Main_Exit);
        waitSeconds(0);
        assertEquals("广告 " + Constants.AD_INTERSTITIAL_POS_ID_1, message());
        // The exit dialog from the union stub must follow within 2.5 s of the ad showing, with 退出
        // as its positive button.
        waitSeconds(2.5);
        assertEquals("退出", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void exitDialogComesAtOnceWhenExitAdIsClosedOrFails() throws Exception {
        ads.showAd(Constants.Ad_Main_Exit);
        waitSeconds(0);
        // Closing the ad must bring the exit dialog without the wait.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("退出", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());

        // A new game that is offline, where the interstitial stub fails to load, must still reach
        // the exit dialog at once.
        startGame();
        offline();
        ads.showAd(Constants.Ad_Main_Exit);
        waitSeconds(0);
        assertEquals("退出", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void exitDialogCancelKeepsGameAndConfirmFinishesIt() throws Exception {
        ads.doExit();
        // The negative button is the union stub's 取消, which calls onExitCancel; the positive one
        // is 退出, whose onExitConfirm must finish the activity.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(act.isFinishing());
        ads.doExit();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(act.isFinishing());
    }

    @Test
    public void unknownIndexShowsNothing() throws Exception {
        // An index with no ad set for it still returns true, yet neither a dialog nor a banner
        // appears.
        assertTrue(ads.showAd(7));
        waitSeconds(0.2);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ((ViewGroup) act.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void followLevelRecordsUmengEvent() throws Exception {
        openUmengSession(act);
        offline(); // nothing is sent
        ads.followLevel("level_3");
        // Offline, Umeng keeps the event in its cache file, and the app key must be there too.
        assertTrue(umengHolds(act, "level_3"));
        assertTrue(umengHolds(act, "YOUR_UMENG_APPKEY"));
    }

    @Test
    public void adResultTellsUnityTheLastAdIndex() {
        ads.showAd(Constants.Ad_Game_Pause);
        ads.AdResult(true, "");
        ads.AdResult(false, "");
        // The UnityPlayer stub logs each message under the tag Unity as object.method(argument);
        // the test expects 3 as the Ad_Game_Pause index, the last one shown.
        assertEquals("AdObject.AdSucceed(3)", ShadowLog.getLogsForTag("Unity").get(0).msg);
        assertEquals("AdObject.AdFailed(3)", ShadowLog.getLogsForTag("Unity").get(1).msg);
    }

    @Test
    public void showMessageToasts() {
        ads.showMessage("你好");
        // showMessage must show the text as a toast, unchanged.
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }
}
