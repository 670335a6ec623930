/*
 * Shows a web page inside a dialog-styled activity that has an exit button and an update button.
 * onCreate turns the popup path from the launching intent into a full page address, wires the
 * buttons, configures the WebView and loads the page with the platform's extra headers. Links on
 * the page's own origin stay in the WebView. Other links, downloads and openBrowser calls leave as
 * ACTION_VIEW intents. Page script talks back through the AndroidNativeAPI bridge, which can close
 * the activity, show native alerts that report the choice to window.showAlertDialogCallback, or
 * return the active session as JSON.
 */
package com.prilarel.fvsdkbase.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.prilarel.fvsdkbase.FVPlatformBase;
import com.prilarel.fvsdkbase.FVSessionManager;
import com.prilarel.fvsdkbase.FVUrlBuilder;
import com.prilarel.fvsdkbase.R;
import com.prilarel.fvsdkbase.Utils;

import java.lang.reflect.Method;

import timber.log.Timber;

public class FVUpdateDialog extends Activity {

  /**
   * onDestroy sets this to null, which is why onPageFinished checks it before touching the
   * settings.
   */
  public WebView webView = null;
  private ProgressBar _loading = null;
  private Button _btnExit;
  private Button _btnUpdate;

  /**
   * When false, the exit button is hidden and back presses are ignored, so neither closes the
   * activity. The JavaScript bridge can still call finish.
   */
  private boolean _cancelable = true;

  /**
   * Origin of the loaded page. shouldOverrideUrlLoading compares each clicked link against it.
   */
  private Uri _pageUri = null;

  /**
   * Starts a new FVUpdateDialog from the given activity. The extras must include
   * FV_POPUP_URL_PATH, because onCreate reads the intent extras without a null check.
   * FV_CANCELABLE is optional and defaults to true.
   */
  public void startWithExtras(Activity fromActivity, Bundle extras) {
    Intent myIntent = new Intent();
    myIntent.setClass(fromActivity, FVUpdateDialog.class);
    myIntent.putExtras(extras);
    fromActivity.startActivity(myIntent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Touches outside the dialog window never dismiss it, whatever _cancelable says.
    setFinishOnTouchOutside(false);

    Bundle data = getIntent().getExtras();
    String path = data.getString(FVSdkUIConsts.FV_POPUP_URL_PATH);

    // FVUrlBuilder expands the path into a full address. The same string is parsed here for the
    // origin check and later passed to loadUrl, so both refer to the same page.
    Uri.Builder uri = FVUrlBuilder.getInstance().createURLBuilder(path);
    _pageUri = Uri.parse(uri.toString());
    _cancelable = data.getBoolean(FVSdkUIConsts.FV_CANCELABLE, true);

    // The theme is applied before setContentView so the inflated layout picks up the dialog style.
    setTheme(R.style.FVCustomDialog);
    setContentView(R.layout.fva_update_dialog);

    this._loading = (ProgressBar) findViewById(R.id.loading);

    this._btnExit = (Button) findViewById(R.id.btnExit);
    this._btnUpdate = (Button) findViewById(R.id.btnUpdate);

    if (!this._cancelable) {
    	this._btnExit.setVisibility(View.GONE);
    }
    
    this._btnExit.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FVUpdateDialog.this.finish();
		}
	});
    
    this._btnUpdate.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
			    // The platform class is looked up by name at run time, and its static getInstance
			    // is invoked reflectively. Any failure, such as a missing class, a missing method
			    // or a bad cast, is caught and printed, and the dialog stays open unchanged.
			    String className = "com.prilarel.fvsdk.FVPlatform"; 
			    Class<?> c = Class.forName(className);
			    Method getInstance = c.getMethod("getInstance");
			    FVPlatformBase fvp = (FVPlatformBase) getInstance.invoke(null);
			    fvp.fvUpdate(FVUpdateDialog.this); 
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

    webView = (WebView) findViewById(R.id.webview);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri target = Uri.parse(url);
        // A link with the same origin as _pageUri is reloaded here with the extra headers. Any
        // other link is handed to the system as an ACTION_VIEW intent.
        if (Utils.isSameOrigin(_pageUri, target)) {
          view.loadUrl(url, FVPlatformBase.getExtraHeaders());
        } else {
          Utils.startActivityIfHandled(FVUpdateDialog.this, new Intent(Intent.ACTION_VIEW, target));
        }
        // Returning true in both branches stops the WebView from loading the URL by itself.
        // Same-origin pages therefore load only through the loadUrl call above, which carries the
        // headers.
        return true;
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // A certificate error cancels the request, so the resource with that error does not load.
        handler.cancel();
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        Timber.d("Webview on start");

        // The spinner reappears on every navigation, and onProgressChanged hides it again at 100.
        _loading.setVisibility(View.VISIBLE);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        Timber.d("Webview on finished");

        // images are held back on older devices until the page has loaded
        if (FVUpdateDialog.this.webView != null && !FVUpdateDialog.this.webView.getSettings().getLoadsImagesAutomatically()) {
          // On KitKat and later images are already enabled, so the check above skips this line.
          FVUpdateDialog.this.webView.getSettings().setLoadsImagesAutomatically(true);
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        Timber.d("Webview on error: %s", description);
      }

      @Override
      @TargetApi(Build.VERSION_CODES.M)
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // From API 23 the WebView reports errors through this overload. It does not call super, so
        // the older overload above is not reached from here; this one both logs and passes the
        // description to Utils.jsonError.
        Timber.d("Webview on error: %s", error.getDescription().toString());
        Utils.jsonError(error.getDescription().toString());
      }

    });
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // Progress runs from 0 to 100 and drives the bar directly. At exactly 100 the bar is
        // hidden.
        FVUpdateDialog.this._loading.setProgress(newProgress);
        if (newProgress == 100) {
          FVUpdateDialog.this._loading.setVisibility(View.GONE);
        }
      }
    });

    WebSettings settings = webView.getSettings();
    // JavaScript must be on for the AndroidNativeAPI bridge to be reachable from the page. DOM
    // storage and the database give page script local storage.
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    
    // Before KitKat, images are held back until onPageFinished enables them. The web database path
    // is also set explicitly under the app's data directory.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
      settings.setLoadsImagesAutomatically(true);
    } else { 
      settings.setLoadsImagesAutomatically(false);
      settings.setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/"); 
    } 

    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    // This replaces the whole user agent rather than appending to it, so servers see only this
    // fixed string.
    settings.setUserAgentString("fvacwebview android");
    settings.setAppCacheEnabled(true);
    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

    settings.setUseWideViewPort(true);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    settings.setTextSize(WebSettings.TextSize.NORMAL);

    webView.setDownloadListener(new MyDownloadListener());
    // Exposes the JSInterface methods to page script as window.AndroidNativeAPI.
    webView.addJavascriptInterface(new JSInterface(), "AndroidNativeAPI");
    webView.setHorizontalScrollBarEnabled(false);
    webView.setVerticalScrollBarEnabled(false);
    webView.setBackgroundColor(Color.TRANSPARENT);
    // Loads the built address, not the raw path from the extras.
    webView.loadUrl(uri.toString(), FVPlatformBase.getExtraHeaders());
  }

  @Override
  protected void onDestroy() {

    // The WebView is stopped and destroyed before super.onDestroy, and the field is cleared so
    // later client callbacks skip it.
    if (webView != null) {
      webView.stopLoading();
      webView.destroy();
      webView = null;
    }

    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    if (_cancelable) {
      super.onBackPressed();
    }
  }



  /**
   * Page script calls these methods on a WebView background thread. Any work that touches views is
   * therefore posted to the UI thread with runOnUiThread.
   */
  private class JSInterface {
    @JavascriptInterface
    public void closeWebviewWithResult(final String resultstr) {
      // resultstr is only logged; the activity finishes whatever its value.
      Timber.d("JSInterface closeWebviewWithResult: %s", resultstr);

      FVUpdateDialog.this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          FVUpdateDialog.this.finish();
        }
      });
    }

    @JavascriptInterface
    public void showAlertDialog(final String title,
                                final String message,
                                final String cancelBtnTitle,
                                final String okBtnTitle) {
      FVUpdateDialog.this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // The page gets its answer asynchronously: each button loads a javascript: URL that
          // calls window.showAlertDialogCallback with 'ok' or 'cancel'. Closing the alert any
          // other way sends nothing back.
          AlertDialog.Builder builder = new AlertDialog.Builder(FVUpdateDialog.this);
          builder.setTitle(title);
          builder.setMessage(message);
          builder.setPositiveButton(okBtnTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              FVUpdateDialog.this.webView.loadUrl("javascript:window.showAlertDialogCallback('ok')");
            }
          });
          builder.setNegativeButton(cancelBtnTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              FVUpdateDialog.this.webView.loadUrl("javascript:window.showAlertDialogCallback('cancel')");
            }
          });
          builder.show();
        }
      });
    }

    @JavascriptInterface
    public String getActiveSession() {
      // Serialises the current session to a JSON string on the calling bridge thread.
      return FVSessionManager.getInstance().getActiveSession().toJsonObject().toString();
    }

    @JavascriptInterface
    public void openBrowser(final String url) {
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      Utils.startActivityIfHandled(FVUpdateDialog.this, browserIntent);
    }

  }



  /**
   * The WebView does not fetch downloads itself. Each download URL is handed to another app as an
   * ACTION_VIEW intent.
   */
  private class MyDownloadListener implements DownloadListener {
    public void onDownloadStart(String url,
                                String userAgent,
                                String contentDisposition,
                                String mimetype,
                                long contentLength) {
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      Utils.startActivityIfHandled(FVUpdateDialog.this, intent);
    }
  }
}
