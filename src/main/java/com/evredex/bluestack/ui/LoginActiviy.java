/*
 * Hosts a two-page login and register pager and decides at startup how to sign in. Credentials
 * saved in preferences are tried first, then a JSON file on external storage, and only when both
 * are missing or unreadable is the login layout shown. The radio-button tabs and the ViewPager
 * drive each other, with currentTab and a sliding indicator kept in step by the page listener.
 * Network calls go through DataProcessManager with helper callbacks. onLoginSuccess stores or
 * clears credentials, fills Config, reports code 0 to the static callbackListener, submits a log
 * and finishes the activity, and onDestroy reports -21 to the same listener.
 */
package com.evredex.bluestack.ui;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evredex.bluestack.config.Config;
import com.evredex.bluestack.dataflow.DataProcessManager;
import com.evredex.bluestack.entity.request.LogRequest;
import com.evredex.bluestack.entity.request.LoginRequest;
import com.evredex.bluestack.entity.request.RegisterRequest;
import com.evredex.bluestack.open.BSCallbackListener;
import com.evredex.bluestack.open.LoginResult;
import com.evredex.bluestack.ui.base.BaseActivity;
import com.evredex.bluestack.ui.base.BaseFragment;
import com.evredex.bluestack.util.FileUtil;
import com.evredex.bluestack.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginActiviy extends BaseActivity {

	/**
	 * Preference file for remembered credentials; onLoginSuccess writes the three keys below, and
	 * onCreate reads back only guid and token.
	 */
	public static final String LOGIN_FILE = "login";
	public static final String LOGIN_FILE_ACCESSTOKEN_KEY = "accessToken";
	public static final String LOGIN_FILE_GUID_KEY = "guid";
	public static final String LOGIN_FILE_USERNAME_KEY = "userName";
	// 登录方式
	public static int LOGIN_TYPE_ACCOUNT = 1;
	public static int LOGIN_TYPE_MOBILE = 2;
	public static int LOGIN_TYPE_ACCESSTOKEN = 3;

	/** 注册方式 */
	public static int REGISTER_TYPE_ACCOUNT = 1;

	/**
	 * Static, so it outlives any one activity instance; it gets 0 with a LoginResult on success
	 * and -21 with null from onDestroy, and no callback is made while it is null.
	 */
	public static BSCallbackListener<LoginResult> callbackListener;

	/**
	 * Login page sits at index 0 and register at index 1; tab handling and indicator offsets rely
	 * on this order.
	 */
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>(2);

	ViewPager viewPager;
	/**
	 * Index of the page the indicator sits on; onPageSelected reads it as the animation start
	 * before overwriting it.
	 */
	int currentTab = 0;
	RadioGroup tabGroup;
	ImageView indicator;
	/**
	 * Half the content frame width in pixels, set in initView; page i's indicator starts at i
	 * times this width.
	 */
	int indicatorWidth;

	TabCheckedListener tabCheckedListener = new TabCheckedListener();

	class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A tab click and a page change both end up checking a radio button, so the guard
			// skips moving the pager when it is already on that page.
			if (checkedId == findViewResId("rb_login")) {
				if (currentTab != 0) {
					viewPager.setCurrentItem(0, true);
				}
			} else if (checkedId == findViewResId("rb_register")) {
				if (currentTab != 1) {
					viewPager.setCurrentItem(1, true);
				}
			}
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// With indicatorWidth 300, going from page 0 to 1 slides the indicator from x 0 to x
			// 300 over 200 ms, and setFillAfter keeps it at 300.
			int margin = indicatorWidth * position;
			TranslateAnimation an = new TranslateAnimation(
					indicatorWidth * currentTab, margin, 0, 0);
			an.setDuration(200);
			an.setFillAfter(true);
			indicator.startAnimation(an);
			// Must change only after the animation is built, since the start offset uses the old
			// value; checking the button next fires TabCheckedListener, which sees a matching
			// currentTab and does nothing.
			currentTab = position;
			((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	class LoginPagerAdapter extends FragmentPagerAdapter {

		private List<BaseFragment> pages;

		LoginPagerAdapter(FragmentManager fm, List<BaseFragment> pages) {
			super(fm);
			this.pages = pages;
		}

		@Override
		public Fragment getItem(int position) {
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}
	}

	/** 登录成功：保存或清除本地登录信息，回调并上报日志 */
	static void onLoginSuccess(LoginActiviy activity, boolean remember,
			String guid, String accessToken, String userName) {
		// Remembering saves all three values so the next onCreate can log in by token; otherwise
		// guid and token are blanked, which makes onCreate skip the token path, while the stored
		// user name is left as it was.
		if (remember) {
			activity.setPreference(LOGIN_FILE, LOGIN_FILE_GUID_KEY, guid);
			activity.setPreference(LOGIN_FILE, LOGIN_FILE_ACCESSTOKEN_KEY, accessToken);
			activity.setPreference(LOGIN_FILE, LOGIN_FILE_USERNAME_KEY, userName);
		} else {
			activity.setPreference(LOGIN_FILE, LOGIN_FILE_GUID_KEY, "");
			activity.setPreference(LOGIN_FILE, LOGIN_FILE_ACCESSTOKEN_KEY, "");
		}
		// Config receives the credentials in both cases, so this session works even when nothing
		// is remembered.
		Config.setAccessToken(accessToken);
		Config.setGuid(guid);
		Config.setUserName(userName);
		if (callbackListener != null) {
			LogUtil.i("login is successful,and call the cp back");
			LoginResult result = new LoginResult(guid, accessToken);
			callbackListener.callback(0, result);
		}
		// The log with type "1" is sent with no callback, and finishing the activity then leads to
		// onDestroy and its own listener call.
		LogRequest logRequest = new LogRequest();
		logRequest.setLogType("1");
		DataProcessManager.getInstance().logSubmit(activity, logRequest, null);
		activity.finish();
	}

	/** 显示 token 过期信息 */
	static void onTokenOutdated(LoginActiviy activity) {
		// Shows the outdated-token message and falls back to the login layout so the user can sign
		// in by hand.
		activity.showToast(activity.getResources().getString(
				activity.findResId("bs_login_tip_token_outdate", "string")));
		activity.showLoginUI();
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager) findViewById(findViewResId("viewpger_login"));
		tabGroup = (RadioGroup) findViewById(findViewResId("group_tab_title"));
		indicator = (ImageView) findViewById(findViewResId("iv_indicator"));
		tabGroup.setOnCheckedChangeListener(tabCheckedListener);

		// 求指示器长度
		ViewGroup.LayoutParams params = indicator.getLayoutParams();
		// 注意，这里是计算指示器的宽度，父容器宽度 均分两份后是指示器的宽度

		indicatorWidth = (int) this.getResources().getDimension(
				findResId("bs_login_frame_width_content", "dimen")) / 2;
		// The dimension is truncated to int before halving, e.g. 601.5 px becomes 601 and then 300
		// px per tab.
		params.width = indicatorWidth;
		indicator.setLayoutParams(params);

		// Adding order here fixes the page indexes that TabCheckedListener uses: login 0, register
		// 1.
		LoginFragment login = new LoginFragment(this);
		RegisterFragment register = new RegisterFragment(this);
		fragments.add(login);
		fragments.add(register);

		LoginPagerAdapter pagerAdapter = new LoginPagerAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(0);
	}

	public void login(LoginRequest loginRequest, boolean isLast) {
		// The remember flag goes into the request as 1 or 0 and is also handed to the response
		// callback along with this activity.
		loginRequest.setIs_remeber(isLast ? 1 : 0);
		DataProcessManager.getInstance().login(this, loginRequest,
				new i(this, isLast));
	}

	public void loginByToken(final String guid, final String accessToken) {
		DataProcessManager.getInstance().loginByToken(this, guid, accessToken,
				new k(this));
	}

	public void register(RegisterRequest registerRequest) {
		DataProcessManager.getInstance().register(this, registerRequest,
				new h(this, registerRequest));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(findResId("DialogNotitleBarTheme", "style"));

		// Both saved values must be non-empty to try a token login, so after an unremembered login
		// the blanked token forces the file lookup.
		String guidStr = getPreference(LOGIN_FILE, LOGIN_FILE_GUID_KEY, "");
		String accessTokenStr = getPreference(LOGIN_FILE,
				LOGIN_FILE_ACCESSTOKEN_KEY, "");
		LogUtil.d("读取本地guid:" + guidStr);
		// Only whether a token exists is logged; the token itself is masked.
		LogUtil.d("读取本地accessToken:" + (TextUtils.isEmpty(accessTokenStr) ? "" : "******"));
		if (!TextUtils.isEmpty(accessTokenStr)
				&& !TextUtils.isEmpty(guidStr)) {
			loginByToken(guidStr, accessTokenStr);
		} else {

				// 如果APP无登录信息 则获取客户端接口登录信息
				String filePath = Environment.getExternalStorageDirectory() + "/windows/BstSharedFolder";
				// Fallback source is a bsgpconfig JSON file in the shared folder under external
				// storage; if it is absent, the not-logged-in path runs.
				File file = new File(filePath, "bsgpconfig");
				LogUtil.i("登录信息路径：" + filePath);
				if (!file.exists()) {
					LogUtil.i("客户端登录文件不存在");
					showClientNotLoggedIn();
					return;
				}

				// 文件存在 读取信息
				try {
					String result = FileUtil.readData(new FileInputStream(file),
							"UTF-8");
					// optString yields an empty string for absent keys, so a missing guid or token
					// falls into the not-logged-in branch below.
					JSONObject jsonObject = new JSONObject(result);
					String guid = jsonObject.optString("guid");
					String token = jsonObject.optString("token");
					if (TextUtils.isEmpty(guid) || TextUtils.isEmpty(token)) {
						// 无登录信息
						LogUtil.i("客户端未登录");
						showClientNotLoggedIn();
						return;
					}

					LogUtil.i("获取到客户端登录信息");
					LogUtil.d("bs-guid:" + guid);
					LogUtil.d("bs-accessToken:" + "******");
					loginByToken(guid, token);

				} catch (Exception e) {
					// Any read or JSON parse failure is handled the same as finding no login info.
					LogUtil.e("获取客户端登录信息失败");
					e.printStackTrace();
					showClientNotLoggedIn();
				}
				
		}

	}

	/** 显示 客户端 未登录信息 */
	private void showClientNotLoggedIn() {
		// Common fallback for each failed auto-login source: a toast, then the login layout.
		String bs_login_tip_bs_client_not_login = this.getResources().getString(
				findResId("bs_login_tip_bs_client_not_login", "string"));
		// 显示客户端未登录信息
		showToast(bs_login_tip_bs_client_not_login);
		showLoginUI();
	}

	protected void showLoginUI() {
		// The layout is set only here, so nothing is shown while a token login is pending until a
		// failure path calls this.
		setContentView(findLayoutResId("bs_activity_login"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Fires whenever the activity is destroyed with a listener set, including right after
		// onLoginSuccess has reported 0.
		if(callbackListener != null){
			LogUtil.i("login is exit,and call the cp back");
			callbackListener.callback(-21, null);
		}
			
	}

}
