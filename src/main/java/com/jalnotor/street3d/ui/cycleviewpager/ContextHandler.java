/*
 * Handler that holds a Context in a package-visible field for code that uses it.
 */
package com.jalnotor.street3d.ui.cycleviewpager;

import android.content.Context;
import android.os.Handler;

public class ContextHandler extends Handler {
    Context context;

    public ContextHandler(Context context){
        this.context=context;
    }
}
