// Stand-in for vivo's union SDK (no registry serves it): keeps only the order number that VivoUnionSDK reads.
package com.vivo.unionsdk.open;

public class VivoPayInfo {
    final String mTransNo;

    public VivoPayInfo(String productName, String productDesc, String productPrice, String accessKey,
                       String appId, String transNo, String uid) {
        mTransNo = transNo;
    }

    public VivoPayInfo(String productName, String productDesc, String productPrice, String accessKey,
                       String appId, String transNo, String uid, String balance, String vipLevel, String roleLevel,
                       String party, String roleId, String roleName, String serverName, String extInfo) {
        this(productName, productDesc, productPrice, accessKey, appId, transNo, uid);
    }
}
