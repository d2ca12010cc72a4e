/*
 * Activity base that swaps and toggles BaseFragment screens inside the container given by
 * getContainerId, using the support fragment manager. replaceFragment pushes each new screen onto
 * the back stack. goBack pops it and finishes the activity once only one entry is left.
 */
package com.jalnotor.street3d.base;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.infrastructure.activity.BaseFragment;

@SuppressLint({"ResourceAsColor"})
public abstract class MyBaseFragmentActivity extends MyBaseActivity {
    protected abstract int getContainerId();

    protected FragmentManager fragmentManager;

    public void goBack() {
        // With three entries goBack pops to two. With one entry the activity finishes, so the
        // first pushed screen stays until then.
        if (this.fragmentManager.getBackStackEntryCount() > 1) {
            this.fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    public void replaceFragment(BaseFragment fragment) {
        if (fragment != null) {
            // commitAllowingStateLoss lets this run after the state is saved, at the cost of
            // losing the change if the activity is restored. showFragment uses plain commit
            // instead.
            this.fragmentManager.beginTransaction().replace(getContainerId(), fragment).addToBackStack(fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        }
    }

    // Shows the fragment, adding it first if it has not been added yet, and hides the other one
    public void showFragment(BaseFragment fragment, BaseFragment fragmentToHide) {
        if (fragment != null) {
            if (!fragment.added) {
                if (fragmentToHide == null) {
                    this.fragmentManager.beginTransaction().add(getContainerId(), fragment).show(fragment).commit();
                } else {
                    this.fragmentManager.beginTransaction().add(getContainerId(), fragment).show(fragment).hide(fragmentToHide).commit();
                }
            } else if (fragmentToHide == null) {
                this.fragmentManager.beginTransaction().show(fragment).commit();
            } else {
                this.fragmentManager.beginTransaction().show(fragment).hide(fragmentToHide).commit();
            }
        }
    }

    protected void onCreate(Bundle bundle) {
        // Set before super.onCreate because that call runs initContentView, where subclasses may
        // already show or replace fragments.
        this.fragmentManager = getSupportFragmentManager();
        super.onCreate(bundle);
    }
}
