package com.evredex.bluestack.ui.base;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Bluestack SDK stand-in: the base of the SDK's screens. Resources are found by name, and
 * initView runs once a content view is set.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected abstract void initView();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
    }

    public int findResId(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    public int findViewResId(String name) {
        return findResId(name, "id");
    }

    public int findLayoutResId(String name) {
        return findResId(name, "layout");
    }

    public String getPreference(String file, String key, String defaultValue) {
        return getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public void setPreference(String file, String key, String value) {
        getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
