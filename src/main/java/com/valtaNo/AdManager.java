/*
 * Drives the game's vivo banner and interstitial ads, in-app payment and exit dialog from one
 * shared instance, and reports back to Unity. init must run first with the host Activity: it
 * stores the Activity and builds both interstitials, which every later call relies on. showAd
 * stores an ad index in shared state that the interstitial callbacks and AdResult read later, so
 * the exit flow starts only for the exit index. Payment sends a signed Volley POST to get an
 * order, then opens the vivo union SDK pay screen, and reports to the AdListener given to doPay.
 * The isClickCancel and isShowExit flags let ad callbacks and doExit agree on when the exit dialog
 * may open.
 */
package com.valtaNo;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;
import com.vivo.mobilead.banner.VivoBannerAd;
import com.vivo.mobilead.interstitial.VivoInterstialAd;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    /**
     * Created on the first getInstance call and then kept, so every caller shares the same
     * Activity, ad index, listener and exit flags.
     */
    private static AdManager mAdManager = null;
    public static AdManager getInstance() {
        if(mAdManager == null){
            mAdManager = new AdManager();
        }
        return mAdManager;
    }

    /**
     * Set by init and null until then, so showAd, doPay and showMessage need init to have run.
     */
    private Activity mAct;
    /**
     * Last placement requested, one of the Constants.Ad_* codes. The interstitial callbacks
     * compare it with Ad_Main_Exit when they fire, and AdResult sends it to Unity.
     */
    private int mAdIndex = 0;
    /**
     * Replaced on each doPay, so order and pay results always go to the most recent listener.
     */
    private AdListener mAdListener = null;

    /**
     * Both interstitials are built here once because showAd only calls load on them. The banner is
     * built later, on demand.
     */
    public void init(Activity act){
        mAct = act;
        Log.i("AdManager","AdManager.init");
        initInterstitial1();
        initInterstitial2();
    }

    /**
     * The index is stored before dispatch so that callbacks arriving later can see which placement
     * caused the load. Interstitial loads do not display anything themselves; onAdReady shows the
     * ad. Always returns true, whether or not an ad appears, and unknown indices do nothing.
     */
    public boolean showAd(int adIndex) {
    	mAdIndex = adIndex;
        switch (mAdIndex) {
            case Constants.Ad_Main_Banner:
                // Banner creation adds views, so it is posted to the UI thread, and it happens
                // only when isCanBanner allows it. Each call creates and adds a new banner.
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isCanBanner()) {
                            initBanner();
                        }
                    }
                });
                break;
            // Back and exit both use the first interstitial; pause and finish use the second.
            case Constants.Ad_Main_Back:{
                mVivoInterstialAd1.load();
                break;}
            case Constants.Ad_Main_Exit:
                // With the exit index stored, the first interstitial's callbacks then drive
                // doExit: at once on failure, two seconds after showing, or on close.
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mVivoInterstialAd1.load();
                    }
                });
                break;
            case Constants.Ad_Game_Pause:{
                mVivoInterstialAd2.load();
                break;}
            case Constants.Ad_Game_Finish:{
                mVivoInterstialAd2.load();
                break;}
            default:break;
        }
        return true;
    }

    /////////////////////////////////横幅
    private VivoBannerAd mVivoBanner = null;
    /**
     * Builds a banner pinned to the bottom centre and adds it over the Activity content. Its
     * position is set by hand from the screen size and the measured ad size. If the view measures
     * zero height, it is added hidden and a one-shot timer places and shows it ten seconds later.
     * Must run on the UI thread, which showAd ensures.
     */
    private void initBanner() {
        // 创建VivoBannerAd
        mVivoBanner = new VivoBannerAd(mAct,
                Constants.AD_BANNER_POS_ID,
                new IAdListener() {

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdReady() {

                    }

                    @Override
                    public void onAdFailed(VivoAdError vivoAdError) {

                    }

                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onAdClosed() {
                        // Destroying the banner and clearing the field makes the delayed placement
                        // task find null and do nothing.
                        mVivoBanner.destroy();
                        mVivoBanner = null;
                    }
                });
        // Turns on the close button, whose onAdClosed callback above releases the banner.
        mVivoBanner.setShowClose(true);
        mVivoBanner.setRefresh(30);
        View adView = mVivoBanner.getAdView();
        int bannerHeight = 0;
        if (adView != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            WindowManager wm = (WindowManager) this.mAct.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            // The view is not attached yet, so measuring with UNSPECIFIED specs gives its natural
            // size before any layout pass.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            adView.measure(w,h);
            // bannerHeight keeps the raw measured height so that a zero can trigger the retry
            // below. The fallback sizes apply only to positioning.
            int adHeight = bannerHeight = adView.getMeasuredHeight();
            int adWidth = adView.getMeasuredWidth();
            if(adHeight == 0){
                adHeight = 113;
            }
            if(adWidth==0){
                adWidth=720;
            }
            // Centres horizontally and sits on the bottom edge. For example, a 1080x1920 screen
            // with a 720x113 ad gives x = 540 - 360 = 180 and y = 1920 - 113 = 1807.
            adView.setX(dm.widthPixels/2-adWidth/2);
            adView.setY(dm.heightPixels-adHeight);
            // A zero-height view is still added but stays GONE until the delayed task shows it.
            adView.setVisibility(bannerHeight == 0 ? View.GONE : View.VISIBLE);
            mAct.addContentView(adView, layoutParams);
        }
        // 尚未测得高度时，延迟10秒后重新定位并显示
        if (bannerHeight == 0){
            // Timer runs this task on its own background thread, so the view work is posted back
            // to the UI thread.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stops if the banner was closed and destroyed during the ten-second
                            // wait.
                            if (mVivoBanner == null || mVivoBanner.getAdView() == null) return;
                            View adView = mVivoBanner.getAdView();
                            mVivoBanner.setRefresh(30);
                            WindowManager wm = (WindowManager) mAct.getSystemService(Context.WINDOW_SERVICE);
                            DisplayMetrics dm = new DisplayMetrics();
                            wm.getDefaultDisplay().getMetrics(dm);
                            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            adView.measure(w,h);
                            int adHeight = adView.getMeasuredHeight();
                            int adWidth = adView.getMeasuredWidth();
                            if(adHeight == 0){
                                adHeight = 113;
                            }
                            if(adWidth==0){
                                adWidth=720;
                            }
                            adView.setX(dm.widthPixels/2-adWidth/2);
                            adView.setY(dm.heightPixels-adHeight);
                            // Unlike the first pass, this shows the view even if it still measures
                            // zero, using the fallback size to place it.
                            adView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 10000);
        }
    }
    //////////////////////////////////////////////////////
    ///////////////////////////////////////插屏1
    VivoInterstialAd mVivoInterstialAd1 = null;
    /**
     * Builds the interstitial used for back and exit. Its listener shows the ad as soon as it has
     * loaded and, when the stored index is the exit placement, leads into doExit.
     */
    private void initInterstitial1(){
        // 创建插屏广告
        mVivoInterstialAd1 = new VivoInterstialAd(mAct,
                Constants.AD_INTERSTITIAL_POS_ID_1,
                new IAdListener() {

                    @Override
                    public void onAdShow() {
                        // For the exit placement, the exit dialog opens two seconds after the ad
                        // appears, unless doExit has already shown it.
                        if(mAdIndex == Constants.Ad_Main_Exit)
                        {
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    if(!isShowExit){
                                        doExit();
                                    }
                                }
                            };
                            Timer timer = new Timer();
                            timer.schedule(task, 2000);
                        }
                    }

                    @Override
                    public void onAdReady() {
                        // load only fetches the ad; it is displayed here once ready.
                        mVivoInterstialAd1.showAd();
                    }

                    @Override
                    public void onAdFailed(VivoAdError vivoAdError) {
                        Log.i("vivo","reason: "+vivoAdError);
                        // If the exit ad cannot load, the exit dialog opens at once so that
                        // quitting is not held up by the ad.
                        if(mAdIndex == Constants.Ad_Main_Exit)
                        {
                            doExit();
                        }
                    }

                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onAdClosed() {
                        // Closing the exit ad opens the exit dialog unless it is already open or
                        // the player has just cancelled it. The cancel mark is cleared on the next
                        // doExit.
                        if(mAdIndex == Constants.Ad_Main_Exit && isClickCancel==false && !isShowExit)
                        {
                            doExit();
                        }
                    }
                });
    }

    //////////////////////////////////////////////////////////
    ///////////////////////////////////////插屏2
    VivoInterstialAd mVivoInterstialAd2 = null;
    /**
     * Same wiring as the first interstitial, for pause and finish. Its exit branches run only if
     * mAdIndex holds the exit index when a callback fires, since showAd never loads this ad for
     * that index.
     */
    private void initInterstitial2(){
        // 创建插屏广告
        mVivoInterstialAd2 = new VivoInterstialAd(mAct,
                Constants.AD_INTERSTITIAL_POS_ID_2,
                new IAdListener() {
                    @Override
                    public void onAdShow() {
                        if(mAdIndex == Constants.Ad_Main_Exit)
                        {
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    if(!isShowExit){
                                        doExit();
                                    }
                                }
                            };
                            Timer timer = new Timer();
                            timer.schedule(task, 2000);
                        }
                    }

                    @Override
                    public void onAdReady() {
                        mVivoInterstialAd2.showAd();
                    }

                    @Override
                    public void onAdFailed(VivoAdError vivoAdError) {
                        Log.i("vivo","reason: "+vivoAdError);
                        if(mAdIndex == Constants.Ad_Main_Exit)
                        {
                            doExit();
                        }
                    }

                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onAdClosed() {
                        if(mAdIndex == Constants.Ad_Main_Exit && isClickCancel==false && !isShowExit)
                        {
                            doExit();
                        }
                    }
                });
    }
    //////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////调用unity
    public void followLevel(String level) {
        // Sends the given string to Umeng analytics as a custom event id.
        MobclickAgent.onEvent(mAct, level);
    }
    /**
     * Sends AdSucceed or AdFailed to the Unity GameObject named AdObject, with the stored index as
     * text; for example, index 2 is sent as "2".
     */
    public void AdResult(boolean result,String unused){
        if(result){
            UnityPlayer.UnitySendMessage("AdObject", "AdSucceed", ""+mAdIndex);
        }
        else{
            UnityPlayer.UnitySendMessage("AdObject", "AdFailed", ""+mAdIndex);
        }
    }
    ///////////////////////////////////////////////////////

    public void showMessage(final String message){
        // Posted to the UI thread because a Toast must be shown there, so callers on any thread
        // can use this method.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mAct,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /////////////////////////////////////////支付///////////////////////////////
    private final String storeId = "YOUR_VIVO_CP_ID";
    /**
     * cpId and appId are sent in every order request, and the key signs it. appId is also passed
     * to VivoPayInfo, so the order and the pay screen name the same app.
     */
    private final String appId = "YOUR_VIVO_APP_ID";
    private final String signkey = "YOUR_VIVO_SIGN_KEY";
    /**
     * Filled from each successful order response just before the pay screen opens.
     */
    private VivoPayInfo mVivoPayInfo;
    public void doPay(int index, AdListener adListener){
        // Stored before the request starts because both the order-request callbacks and the pay
        // callback report through mAdListener. The order uses an empty account name.
        mAdListener = adListener;
        pay("");
    }
    /**
     * 支付回调
     */
    private VivoPayCallback mVivoPayCallback = new VivoPayCallback() {
        // Last step of a purchase: shows a toast and forwards the SDK's success flag to the
        // listener stored by doPay.
        @Override
        public void onVivoPayResult(String transNo, boolean success, String msg) {
            if (success) {
                Toast.makeText(mAct, "支付成功", Toast.LENGTH_SHORT).show();
                mAdListener.AdSucceed();
            } else {
                Toast.makeText(mAct, "支付失败", Toast.LENGTH_SHORT).show();
                mAdListener.AdFailed();
            }
        }
    };
    private int mPayType = 1;
    /**
     * Set when the player cancels the exit dialog; until doExit runs again, it stops an exit ad's
     * close callback from reopening the dialog.
     */
    boolean isClickCancel = false;
    /**
     * True from doExit until the player cancels. It keeps the delayed task and close callbacks
     * from opening a second dialog.
     */
    boolean isShowExit = false;
    /**
     * Clears the cancel mark and marks the dialog as shown before opening it. Confirming finishes
     * the Activity; cancelling sets isClickCancel and clears isShowExit so a later exit ad can
     * open the dialog again.
     */
    public void doExit(){
        isClickCancel=false;
        isShowExit = true;
        VivoUnionSDK.exit(mAct, new VivoExitCallback() {
            @Override
            public void onExitConfirm() {
                mAct.finish();
            }

            @Override
            public void onExitCancel() {
                isClickCancel = true;
                isShowExit = false;
            }
        });
    }

    private int getAmountByIndex(int index){
        return 0;
    }

    private String getNameByIndex(int index){
        return "";
    }

    private String getDescByIndex(int index){
        return "";
    }

    /**
     * Builds the order fields, signs them, and POSTs them as form parameters to the trade
     * endpoint, whose address can be overridden through the vivo.trade.url system property. A
     * respCode of 200 supplies the accessKey and orderNumber that open the vivo pay screen. Any
     * other code, or a network error, reports failure to mAdListener.
     */
    private void pay(final String accountName){
        final Map<String, String> params = new HashMap<String, String>();
        //订单价格
        params.put("orderAmount", "1");
        //商品描述
        params.put("orderDesc", "");
        //商品标题
        params.put("orderTitle","");
        // Gives a 14-digit local timestamp, from year down to seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        //订单时间
        params.put("orderTime", sdf.format(new Date()));
        // cpId and appId are added before signing, so the signature covers them. signature and
        // signMethod are added afterwards and are not part of the signed data.
        params.put("cpId",storeId);
        params.put("appId",appId);
        //商户订单号
        params.put("cpOrderNumber",UUID.randomUUID().toString().replaceAll("-", ""));
        //接口版本号
        params.put("version","1.0");

        //扩展信息
        params.put("extInfo","extInfo_test");
        //根据以上参数和商户密钥生成签名
        String signature = VivoSignUtils.getVivoSign(params,signkey);
        //支付签名
        params.put("signature",signature);
        //签名方法
        params.put("signMethod","MD5");
        //联网获取交易流水号和accessKey

        RequestQueue mQueue = Volley.newRequestQueue(mAct);
        StringRequest tradeRequest = new StringRequest(Request.Method.POST, System.getProperty("vivo.trade.url", "https://pay.vivo.com.cn/vcoin/trade"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject respJsonObject = null;
                try {
                    respJsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only respCode 200 means an order was created; anything else ends the purchase
                // with a failure callback.
                if (JsonParser.getString(respJsonObject, "respCode").equals("200")) {
                    mVivoPayInfo = new VivoPayInfo("", "", "1",
                            JsonParser.getString(respJsonObject, "accessKey"), appId,
                            JsonParser.getString(respJsonObject, "orderNumber"),accountName);
                    mVivoPayInfo = new VivoPayInfo("","", "1",
                            JsonParser.getString(respJsonObject, "accessKey"), appId,
                            JsonParser.getString(respJsonObject, "orderNumber"),
                            accountName/*账号*/, "余额","VIP等级", "15", "工会", "角色Id", "角色名称", "区服名称", "扩展参数");

                    // Opens the vivo pay screen; the final result arrives in mVivoPayCallback.
                    VivoUnionSDK.pay(mAct, mVivoPayInfo, mVivoPayCallback);
                } else {
                    Toast.makeText(mAct, "获取订单错误", Toast.LENGTH_SHORT).show();
                    mAdListener.AdFailed();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(mAct, "获取参数错误", Toast.LENGTH_SHORT).show();
                        // A network or HTTP failure ends the purchase the same way as a rejected
                        // order.
                        mAdListener.AdFailed();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Each payment creates a new request queue; start begins sending the queued trade request.
        mQueue.add(tradeRequest);
        mQueue.start();
    }

    /**
     * Returns true only once the device's current date is past a cutoff fixed in the code, so the
     * result follows the device clock. Before that date, showAd skips the banner.
     */
    public boolean isCanBanner(){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so 1 is added to compare with calendar month numbers.
        int month = calendar.get(Calendar.MONTH) +1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if((year>=2019&&month>=6&&day>26)||(year>=2019&&month>=7) || (year>2019)){
            return true;
        }
        return false;
    }
}
