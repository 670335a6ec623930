package com.evredex.bluestack.util;

import com.evredex.bluestack.open.PayData;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.TreeMap;

/**
 * Bluestack SDK stand-in: signs an order as the SHA-256 hex digest of its filled fields, sorted
 * by name and joined as name=value&amp;..., the signature field itself left out.
 */
public class OrderCreateSignUtil {

    public static String objectForSign(PayData payData) {
        try {
            TreeMap<String, String> fields = new TreeMap<String, String>();
            for (Field field : PayData.class.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(payData);
                if (value != null && !"cp_signature".equals(field.getName())) {
                    fields.put(field.getName(), value.toString());
                }
            }
            StringBuilder text = new StringBuilder();
            for (String name : fields.keySet()) {
                text.append(name).append('=').append(fields.get(name)).append('&');
            }
            return sha256Hex(text.toString());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SHA-256 digest of the text's UTF-8 bytes, in lower-case hex. */
    public static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
