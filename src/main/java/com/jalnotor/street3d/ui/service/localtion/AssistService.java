/*
 * Bound service with no behavior of its own; its binder only returns the service instance to the
 * client that binds.
 */
package com.jalnotor.street3d.ui.service.localtion;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 辅助service
 */
public class AssistService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        AssistBinder binder=new AssistBinder();
        return binder;
    }

    public class  AssistBinder extends Binder {
        public AssistService getService(){
            return AssistService.this;
        }
    }

}
