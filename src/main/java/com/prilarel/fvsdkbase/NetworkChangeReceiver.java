/*
 * Forwards connectivity broadcasts to the platform object and to FVSocket, treating any status
 * other than not connected as available. The platform is reached by reflection: the static
 * getInstance of a class named by string is called and the result is cast to FVPlatformBase.
 */
package com.prilarel.fvsdkbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

public class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
        int status = NetworkUtil.getConnectivityStatus(context);

        if (status != NetworkUtil.TYPE_NOT_CONNECTED) {
            // The platform is told first. Because its reflective call catches every exception,
            // FVSocket is still notified when that class is absent or the cast fails.
            invokeFVPlatformOnNetworkAvailable();
            FVSocket.getInstance().onNetworkAvailable();
        } else {
            invokeFVPlatformOnNetworkDisconnected();
            FVSocket.getInstance().onNetworkDisconnected();
        }
	}

    private void invokeFVPlatformOnNetworkAvailable(){
        try {
            String className = "com.prilarel.fvsdk.FVPlatform";
            Class<?> clazz = Class.forName(className);
            Method getInstance = clazz.getMethod("getInstance");
            // invoke with a null receiver works only because getInstance is static.
            FVPlatformBase fvp = (FVPlatformBase)getInstance.invoke(null);
            fvp.onNetworkAvailable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invokeFVPlatformOnNetworkDisconnected(){
        try {
            String className = "com.prilarel.fvsdk.FVPlatform";
            Class<?> clazz = Class.forName(className);
            Method getInstance = clazz.getMethod("getInstance");
            FVPlatformBase fvp = (FVPlatformBase)getInstance.invoke(null);
            fvp.onNetworkDisconnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
