/*
 * Builds the MD5 signature for vivo trade requests, and TradeServer recomputes it over the posted
 * form with its own key to accept or refuse an order.
 */
package com.valtaNo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VivoSignUtils {
    /** MD5 of the sorted name=value pairs, less signature, signMethod and empty values, then "&" and MD5 of the key. */
    public static String getVivoSign(Map<String, String> params, String key) {
        List<String> pairs = new ArrayList<String>();
        // Copying into a TreeMap orders keys by String comparison whatever the caller's map order
        // is, and a null key would throw here. Example: {b=二, a=1, orderDesc=, signature=x} gives
        // a=1&b=二.
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()
                    && !e.getKey().equals("signature") && !e.getKey().equals("signMethod")) {
                pairs.add(e.getKey() + "=" + e.getValue());
            }
        }
        // Empty params still sign, giving md5("&" + md5(key)).
        return md5(String.join("&", pairs) + "&" + md5(key));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, …) reads the digest as positive, and %032x keeps leading zeros, so the
            // result is always 32 lowercase hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
