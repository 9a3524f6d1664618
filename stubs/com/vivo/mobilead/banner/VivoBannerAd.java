// Stand-in for vivo's ad SDK (no registry serves it): a placeholder banner strip naming the position id.
package com.vivo.mobilead.banner;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;

public class VivoBannerAd {
    private final LinearLayout mView;
    private boolean mShowClose;
    private int mRefresh;

    public VivoBannerAd(Activity act, String posId, IAdListener listener) {
        mView = new LinearLayout(act);
        // loads after the caller has placed the view, which is empty until then
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo net = ((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (net == null || !net.isConnected()) {
                listener.onAdFailed(new VivoAdError("no network"));
                return;
            }
            TextView strip = new TextView(act);
            strip.setText("广告 " + posId);
            strip.setTextColor(0xFF000000);
            mView.setBackgroundColor(0xFF90CAF9);
            mView.addView(strip, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (mShowClose) {
                Button close = new Button(act);
                close.setText("关闭");
                close.setOnClickListener(v -> listener.onAdClosed());
                mView.addView(close);
            }
            listener.onAdReady();
        });
    }

    public void setShowClose(boolean showClose) {
        mShowClose = showClose;
    }

    /**
     * Only stores the value, which nothing here reads, so this stub never reloads the banner,
     * unlike vivo's SDK, where it sets the auto-refresh interval in seconds.
     */
    public void setRefresh(int seconds) {
        mRefresh = seconds;
    }

    public View getAdView() {
        return mView;
    }

    public void destroy() {
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}
