/*
 * Keeps PlayerServicePlus running by binding to it on each start request and, when that binding
 * drops, starting the player service again and rebinding. onCreate builds one binder and one
 * connection object, which the start path and the reconnect path then reuse. Clients that bind to
 * this service receive a ProcessService stub that only reports a name.
 */
package com.belritra.okmusi.service.core;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.belritra.okmusi.ProcessService;
import com.belritra.okmusi.multiLanguage.MultiLanguages;
import com.belritra.okmusi.music.player.PlayerServicePlus;

public class DaemonService extends Service {

    private String TAG = "DaemonService";

    private LocalBinder binder;

    private DaemonServiceConnection connection;


    @Override
    public void onCreate() {
        super.onCreate();
        // The null checks mean each service instance creates its binder and connection only once.
        if (binder == null){
            binder = new LocalBinder();
        }
        if (connection == null){
            connection = new DaemonServiceConnection();
        }
    }

    /**
     * Reached through the default onStartCommand; BIND_AUTO_CREATE creates the player service if
     * it is not already running.
     */
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Intent serviceIntent = new Intent(this, PlayerServicePlus.class);
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //将app的Context.createConfigurationContext(config) 传到service中，service中重新对app的context进行包装，达到修改语言的目的
        super.attachBaseContext(MultiLanguages.attach(newBase));
    }

    /**
     * The AIDL stub that onBind hands to clients.
     */
    class LocalBinder extends ProcessService.Stub{
        @Override
        public String getServiceName() throws RemoteException {
            // Here getClass() resolves to this inner binder class, so the returned string is that
            // class's simple name.
            return getClass().getSimpleName();
        }
    }

    class  DaemonServiceConnection implements ServiceConnection{

        /**
         * Nothing happens on connect, since the open binding is what keeps the player service
         * alive.
         */
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // restart and rebind the player service when it goes away
            startService(new Intent(DaemonService.this, PlayerServicePlus.class));
            Intent serviceIntent = new Intent(DaemonService.this, PlayerServicePlus.class);
            bindService(serviceIntent, connection, BIND_AUTO_CREATE);
        }
    }

}
