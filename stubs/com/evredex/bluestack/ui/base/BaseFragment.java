package com.evredex.bluestack.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Bluestack SDK stand-in: a tab of an SDK screen, its layout and views found by name.
 */
public abstract class BaseFragment extends Fragment {
    protected final BaseActivity host;
    private final String layoutName;

    protected BaseFragment(BaseActivity host, String layoutName) {
        this.host = host;
        this.layoutName = layoutName;
    }

    protected abstract void bindViews(View root);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(host.findLayoutResId(layoutName), container, false);
        bindViews(root);
        return root;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(View root, String name) {
        return (T) root.findViewById(host.findViewResId(name));
    }
}
