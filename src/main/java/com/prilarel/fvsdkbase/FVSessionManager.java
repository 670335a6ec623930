/*
 * Keeps one process-wide FVSession. init must be called with a context to load the saved copy;
 * until then the default session, which is never opened, is active. The session is written back on
 * setActiveSession, onDestroy and direct saveSessions calls, and commit writes synchronously.
 */
package com.prilarel.fvsdkbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import timber.log.Timber;

/**
 * Holds the single active session and persists it to "prilarelSessions" under a key for each
 * location.
 */
public class FVSessionManager {
	private static FVSessionManager _instance = null;
    
    public FVSession activeSession = new FVSession();

	public static FVSessionManager getInstance() {
		if(_instance==null) {
			synchronized (FVSessionManager.class) {
				if(_instance==null) {
					_instance = new FVSessionManager();
				}
			}
		}
		return _instance;
	}
    
    public FVSession getActiveSession() {
        return activeSession;
    }
    
    public void setActiveSession( Context context, FVSession activeSession ) {
        this.activeSession = activeSession;
        saveSessions( context );
    }

    public void init( Context context ){
        restoreSessions( context );
    }
    
    public void onDestroy( Context context ) {
        saveSessions( context );
    }

    public void saveSessions( Context context)
    {
        // A session without a user id, such as the default one, is never written, so it cannot
        // overwrite a stored login.
        if (activeSession == null || Utils.isNullOrEmpty(activeSession.getUserId())) {
            return;
        }

        final SharedPreferences activeSp = context.getSharedPreferences("prilarelSessions", Context.MODE_PRIVATE);
        SharedPreferences.Editor activeEditor =  activeSp.edit();
        activeEditor.putString(activeSessionStoragePath(), activeSession.toJsonObject().toString());

        activeEditor.commit();
    }

    private void restoreSessions( Context context )
    {
        final SharedPreferences sp = context.getSharedPreferences("prilarelSessions", Context.MODE_PRIVATE);
        String jsonString = sp.getString(activeSessionStoragePath(), "");
        if(!TextUtils.isEmpty(jsonString)) {
            // A malformed stored string keeps the default, closed session.
            FVSession restored = FVSession.createSessionFromString(jsonString);
            if (restored != null) activeSession = restored;
        }else{
            Timber.e("can't restore sessions from %s", activeSessionStoragePath());
        }
    }

    public String activeSessionStoragePath()
    {
        // The key depends on the current location, so changing the location between a save and a
        // restore reads a different entry.
        return "fvactivesession-" + FVUrlBuilder.getInstance().getCurrentLocation();
    }
}
