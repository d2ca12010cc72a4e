/*
 * AlertDialog that sends findViewById to the view last given to setView and calls onViewSet after
 * each setView, so subclasses can bind their widgets there. Before any setView, lookups go to the
 * dialog itself.
 */
package com.jalnotor.street3d.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

/**
 * 在setView设置的视图中查找控件的AlertDialog
 */
public abstract class BaseAlertDialog extends AlertDialog {
    private View contentView;
    
    protected BaseAlertDialog(@NonNull Context context) {
        this(context, 0);
    }
    
    @Override
    @Nullable
    public View findViewById(@IdRes int id) {
        return contentView != null ? contentView.findViewById(id) : super.findViewById(id);
    }
    
    @Override
    public void setView(View view) {
        super.setView(view);
        // Stored before onViewSet, so lookups inside that hook already search the new view.
        contentView = view;
        onViewSet();
    }
    
    protected BaseAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
    
    protected abstract void onViewSet();
}
