// Stand-in for vivo's ad SDK (no registry serves it): why an ad failed.
package com.vivo.mobilead.model;

public class VivoAdError {
    private final String mMsg;

    public VivoAdError(String msg) {
        mMsg = msg;
    }

    @Override
    public String toString() {
        return mMsg;
    }
}
