// Stand-in for vivo's ad SDK (no registry serves it): a placeholder interstitial, a dialog naming the position id.
package com.vivo.mobilead.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;

public class VivoInterstialAd {
    private final Activity mAct;
    private final String mPosId;
    private final IAdListener mListener;

    public VivoInterstialAd(Activity act, String posId, IAdListener listener) {
        mAct = act;
        mPosId = posId;
        mListener = listener;
    }

    public void load() {
        mAct.runOnUiThread(() -> {
            NetworkInfo net = ((ConnectivityManager) mAct.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (net == null || !net.isConnected()) {
                mListener.onAdFailed(new VivoAdError("no network"));
            } else {
                mListener.onAdReady();
            }
        });
    }

    public void showAd() {
        AlertDialog dialog = new AlertDialog.Builder(mAct).setMessage("广告 " + mPosId)
                .setNegativeButton("关闭", null).create();
        dialog.setOnDismissListener(d -> mListener.onAdClosed());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFE082));
        dialog.show();
        mListener.onAdShow();
    }
}
