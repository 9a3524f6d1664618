// Stand-in for vivo's union SDK (no registry serves it): a plain exit dialog, and a billing stand-in that never takes money.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;

public class VivoUnionSDK {
    public static void exit(Activity act, VivoExitCallback callback) {
        act.runOnUiThread(() -> new AlertDialog.Builder(act).setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", (d, which) -> callback.onExitConfirm())
                .setNegativeButton("取消", (d, which) -> callback.onExitCancel()).show());
    }

    /** Always answers unpaid. */
    public static void pay(Activity act, VivoPayInfo info, VivoPayCallback callback) {
        callback.onVivoPayResult(info.mTransNo, false, "未支付");
    }
}
