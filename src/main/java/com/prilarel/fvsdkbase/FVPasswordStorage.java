/*
 * Keeps per-account passwords in a private SharedPreferences file, encrypting each with
 * FVAESEncryptor on save and decrypting it on read. setApplicationContext must be called before
 * savePassword or getPassword, because both open the preferences through that context. getInstance
 * lazily creates one shared instance, but the constructor is public, so other instances can exist
 * with their own context.
 */
package com.prilarel.fvsdkbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class FVPasswordStorage {
    private static String TAG = FVPasswordStorage.class.getCanonicalName();
    private static FVPasswordStorage _instance = null;

    public static FVPasswordStorage getInstance() {
        if (_instance == null) {
            synchronized (FVPasswordStorage.class) {
                if (_instance == null) {
                    _instance = new FVPasswordStorage();
                }
            }
        }
        return _instance;
    }

    private Context applicationContext;

    /**
     * Name of the preferences file; each account name is a key and its encrypted password the
     * value.
     */
    final private String _spKey = "kPrilarelAccountStorage";

    public FVPasswordStorage() {
        applicationContext = null;
    }

    public void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public void savePassword(String accountName, String password) {
        // Any exception, from encryption or a missing context alike, leaves storage unchanged and
        // is not reported to the caller.
        try {
            String hashedPassword = FVAESEncryptor.encrypt(password);
            SharedPreferences sp = applicationContext.getSharedPreferences(_spKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(accountName, hashedPassword);
            // commit writes synchronously, so the value is stored before this method returns.
            ed.commit();
        } catch (Exception e) {
            return;
        }
    }

    public String getPassword(String accountName) {
        SharedPreferences sp = applicationContext.getSharedPreferences(_spKey, Context.MODE_PRIVATE);
        // An unknown account gives "", and then no decryption is attempted and "" is returned.
        String hashedPassword = sp.getString(accountName, "");
        String password = "";
        if (!TextUtils.isEmpty(hashedPassword)) {
            password = FVAESEncryptor.decrypt(hashedPassword);
        }
        return password;
    }
}
