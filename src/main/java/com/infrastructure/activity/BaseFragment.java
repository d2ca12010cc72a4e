package com.infrastructure.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: inflates getLayoutId(), then runs initData, initView,
 * bindListeners and loadData once the view exists. It keeps the host activity, a main-thread
 * handler, and the flags the host reads when it adds, shows and refreshes the fragment.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * True while the fragment is attached to its host.
     */
    public boolean added = false;
    /**
     * When true, the host calls refresh() the next time it shows the fragment.
     */
    public boolean needRefresh = false;
    protected BaseActivity mContext;
    private View rootView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView(View view, Bundle savedInstanceState);

    /**
     * Sets the view listeners, after initView has looked the views up.
     */
    protected void bindListeners() {
    }

    /**
     * Loads the fragment's data. Subclasses call super first; the pending refresh is then done.
     */
    public void loadData() {
        needRefresh = false;
    }

    public void refresh() {
        loadData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (BaseActivity) context;
        added = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        added = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(savedInstanceState);
        initView(view, savedInstanceState);
        bindListeners();
        loadData();
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    protected Handler getHandler() {
        return handler;
    }
}
