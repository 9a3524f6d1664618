/*
 * Holds the vivo app and ad placement ids that AdManager passes to the SDK, and the index codes
 * callers give showAd. Indices 0 to 4 select banner, back, exit, pause and finish, and AdResult
 * reports the chosen index to Unity.
 */
package com.valtaNo;

public final class Constants {

    public static final String APP_ID = "YOUR_VIVO_AD_APP_ID";
    public static final String AD_APP_ID = APP_ID;

    public static final String AD_BANNER_POS_ID = "YOUR_BANNER_POS_ID";
    public static final String AD_INTERSTITIAL_POS_ID_1 = "YOUR_INTERSTITIAL_POS_ID_1";
    public static final String AD_INTERSTITIAL_POS_ID_2 = "YOUR_INTERSTITIAL_POS_ID_2";
    public static final String AD_YUANSHENG_POS_ID = "YOUR_NATIVE_POS_ID";


    public static final int Ad_Main_Banner = 0;
    public static final int Ad_Main_Back = 1;
    public static final int Ad_Main_Exit = 2;
    public static final int Ad_Game_Pause = 3;
    public static final int Ad_Game_Finish = 4;
}
