/*
 * Runs a scripted session against AdManager so its behaviour can be watched step by step on
 * standard output. Steps come from the play system property as a comma-separated list of "word
 * argument" pairs, for example -Dplay="showAd 3, wait 11, tap 关闭", and each is sent to an
 * AdManager call or a UI action. After every step the main looper is idled, then any new toast,
 * every showing dialog and every child of the content frame are printed with their words. It
 * reuses AdManagerTest's setup and PayTest's trade server, so the same stubs answer as in the
 * tests.
 */
package com.valtaNo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The Unity game's part, to try the library by hand; not a test (mvn test leaves it out). See README. */
@RunWith(RobolectricTestRunner.class)
public class Game {
    @Test
    public void play() throws Exception {
        // Sends Log output, including the Unity stub's messages, to the console.
        ShadowLog.stream = System.out;
        // Uses the same key as PayTest's accepted orders, so doPay gets past the order step.
        HttpServer server = PayTest.startTradeServer("YOUR_VIVO_SIGN_KEY");
        AdManagerTest.startGame();
        Activity act = AdManagerTest.act;
        AdManager ads = AdManagerTest.ads;
        AdManagerTest.openUmengSession(act);
        ViewGroup content = act.findViewById(android.R.id.content);
        int toasts = 0;
        // An unset property gives one empty step, which prints unknown step.
        for (String step : System.getProperty("play", "").split(",")) {
            // The first word picks the action and the trimmed rest is its argument, so "tap 关闭"
            // gives word tap and arg 关闭.
            String word = step.trim().split(" ")[0];
            String arg = step.trim().substring(word.length()).trim();
            System.out.println("> " + step.trim());
            switch (word) {
                // A non-number argument makes parseInt throw, which ends the run.
                case "showAd": System.out.println("returns " + ads.showAd(Integer.parseInt(arg))); break;
                case "doPay":
                    ads.doPay(Integer.parseInt(arg), new AdListener() {
                        public void AdSucceed() {
                            System.out.println("listener: AdSucceed");
                        }

                        public void AdFailed() {
                            System.out.println("listener: AdFailed");
                        }
                    });
                    break;
                case "followLevel":
                    // Umeng has nowhere to send to here: offline, it keeps the event in its cache, where this looks
                    NetworkInfo net = act.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
                    // The network is saved first and restored afterwards, so later steps run
                    // online again.
                    AdManagerTest.offline();
                    ads.followLevel(arg);
                    System.out.println("Umeng's cache holds " + arg + ": " + AdManagerTest.umengHolds(act, arg));
                    shadowOf(act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(net);
                    break;
                case "AdResult": ads.AdResult(Boolean.parseBoolean(arg), ""); break;
                case "showMessage": ads.showMessage(arg); break;
                case "doExit": ads.doExit(); break;
                case "isCanBanner": System.out.println("returns " + ads.isCanBanner()); break;
                case "tap":
                    boolean pressed = false;
                    for (Dialog d : ShadowDialog.getShownDialogs()) {
                        // Because && binds tighter than ||, only showing dialogs are searched, and
                        // once one button is pressed the rest are skipped.
                        pressed = pressed || d.isShowing() && press(d.getWindow().getDecorView(), arg);
                    }
                    // The content frame, where the banner sits, is tried only when no dialog had
                    // the button.
                    if (!pressed && !press(content, arg)) System.out.println("no button " + arg);
                    break;
                case "wait": Thread.sleep(Long.parseLong(arg) * 1000); break;
                default: System.out.println("unknown step");
            }
            // Flushes the main-looper work the step posted before the screen is printed.
            shadowOf(Looper.getMainLooper()).idle();
            // Comparing the count rather than the text means a repeated message still prints, and
            // an old toast is not printed again.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // The list can also hold dialogs that have since been dismissed.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) System.out.println("dialog:" + texts(d.getWindow().getDecorView()));
            }
            for (int c = 0; c < content.getChildCount(); c++) {
                View v = content.getChildAt(c);
                // The shown or hidden mark comes from the child's own visibility, since texts()
                // does not look at parents.
                System.out.println("view:" + texts(v) + (v.getVisibility() == View.VISIBLE ? " (shown)" : " (hidden)"));
            }
            if (act.isFinishing()) System.out.println("activity finishing");
        }
        server.stop(0);
        Thread.sleep(1000); // Umeng's worker ends before the game does
    }

    /** The words that a view shows, buttons in brackets. */
    private static String texts(View v) {
        String all = "";
        // Visibility is checked on each text view alone, so a GONE banner still lists its words
        // and the caller marks it hidden; empty text views add nothing.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
            String text = ((TextView) v).getText().toString();
            all = v instanceof Button ? " [" + text + "]" : " " + text;
        }
        // Depth-first through groups, in child order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all += texts(((ViewGroup) v).getChildAt(i));
        return all;
    }

    /** Presses the button with that word, if one shows. */
    private static boolean press(View v, String word) {
        // isShown needs the view and all its ancestors visible, so a button in a hidden banner is
        // never pressed. The result is performClick's, true when a click listener ran.
        if (v instanceof Button && v.isShown() && ((Button) v).getText().toString().equals(word)) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            // Stops at the first match.
            if (press(((ViewGroup) v).getChildAt(i), word)) return true;
        }
        return false;
    }
}
