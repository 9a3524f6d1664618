// Stand-in for vivo's union SDK (no registry serves it).
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(String transNo, boolean success, String msg);
}
