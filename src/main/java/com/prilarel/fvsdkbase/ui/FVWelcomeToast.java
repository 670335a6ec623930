/*
 * Shows a long toast near the top centre of the screen, built from the fva_popup layout with a
 * message and an optional icon. getInstance lazily creates one shared instance. Both showToast
 * overloads route to the same private method, and the shorter one passes no icon.
 */
package com.prilarel.fvsdkbase.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilarel.fvsdkbase.R;

import timber.log.Timber;

public class FVWelcomeToast {
  
    private static FVWelcomeToast _instance;
     
    public static FVWelcomeToast getInstance() {
		
      // The outer check skips the lock once the instance exists. The inner check inside the lock
      // keeps two racing threads from each creating one.
      if (_instance == null)
      {
          synchronized (FVWelcomeToast.class)
          {
              if (_instance == null)
              {
                 _instance = new FVWelcomeToast();
              }
          }
      }
      
      return _instance;
    }
       
    public void showToast(Activity activity, Drawable icon, String message) {
      _showToast(activity, icon, message);
    }
    
    public void showToast(Activity activity, String message) {
      _showToast(activity, null, message);
    }
      
    @SuppressLint("InflateParams")
	private void _showToast(Activity activity, Drawable icon, String message) {
        Timber.d("show toast: %s", message);
        
        // A null activity shows nothing.
        if (activity != null)
        {
            View toastView  = activity.getLayoutInflater().inflate(R.layout.fva_popup, null);

            ImageView toastIcon;
            TextView toastMessage;

            // With a null icon, the image view keeps whatever the layout gives it.
            if (icon != null)
            {
                toastIcon  = (ImageView)toastView.findViewById(R.id.toastPopupIcon);
                toastIcon.setImageDrawable(icon);
            }

            toastMessage  = (TextView)toastView.findViewById(R.id.toastPopupMessage);
            toastMessage.setText(message);

            // The toast is built on the application context, and the inflated view replaces the
            // default toast content.
            Toast toast = new Toast(activity.getApplicationContext());
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastView);
            toast.show();
        }
    }
        
  }
