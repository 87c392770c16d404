/*
 * Hosts four account screens (login-or-register choice, login, register, forgotten password) in
 * one fragment container and switches between them with showFragment. Switches come from initView,
 * the back key, and local broadcasts whose integer type is one of the four screen codes; each
 * broadcast also carries Facebook name, id and icon values that are kept in static fields and
 * passed to the register screen. mCurrentPosition records the screen last shown and drives
 * back-key navigation. Leaving the activity tells the main screen to open its home page.
 */
package com.calnetec.markets.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.calnetec.markets.App;
import com.calnetec.markets.Entity.Entity;
import com.calnetec.markets.R;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.base.BaseActivity;
import com.calnetec.markets.broadcast.BroadCastManager;
import com.calnetec.markets.fragment.ForgetPswdFragment;
import com.calnetec.markets.fragment.LoginFragment;
import com.calnetec.markets.fragment.LoginRegisterFragment;
import com.calnetec.markets.fragment.RegisterFragment;

public class LoginRegisterActivity extends BaseActivity {

	private static final String TAG = LoginRegisterActivity.class.getSimpleName();

	/**
	 * Screen codes used by showFragment, mCurrentPosition and the broadcast type extra; any other
	 * value adds no screen.
	 */
	public static final int Login_Register = 1;
	public static final int Login = 2;
	public static final int Register = 3;
	public static final int ForGetPswd = 4;

	/**
	 * Zero until the first showFragment call, which happens from initView.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Latest instance of each screen, kept in static fields and consulted by hideFragment.
	 */
	private static LoginRegisterFragment loginRegisterFragment;
	private static LoginFragment loginFragment;
	private static RegisterFragment registerFragment;
	private static ForgetPswdFragment forgetPswdFragment;

	private LocalReceiver mReceiver;
	/**
	 * Start as "0" and are overwritten by each received broadcast; getStringExtra returns null for
	 * an absent extra, so a broadcast without them sets these to null.
	 */
	private static String faceBookName = "0";
	private static String faceBookUserId = "0";
	private static String faceBookIcon = "0";

	@Override
	protected void onResume() {
		super.onResume();
		App.getInstance().getDefaultTracker().setScreenName("Image~" + TAG);
		App.getInstance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Entity.BroadCastAction);
			mReceiver = new LocalReceiver();
			// Registered here and removed in onDestroy; a registration error is printed and
			// ignored.
			BroadCastManager.getInstance().registerReceiver(this, mReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadCastManager.getInstance().unregisterReceiver(this, mReceiver);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_login_register;
	}

	@Override
	protected void initView() {
		showFragment(Login_Register);
	}

	/**
	 * Every call hides all fragments created so far and adds a new instance, so earlier instances
	 * remain in the container, hidden; only the earlier LoginRegisterFragment is removed, which
	 * stops its Facebook profile tracker. commitAllowingStateLoss lets a broadcast switch screens
	 * even after state has been saved.
	 */
	private void showFragment(int position) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		hideFragment(t);
		switch (position) {
			case Login_Register:
				mCurrentPosition = Login_Register;
				loginRegisterFragment = new LoginRegisterFragment();
				t.add(R.id.user_fragment_container, loginRegisterFragment);
				break;
			case Login:
				mCurrentPosition = Login;
				loginFragment = new LoginFragment();
				t.add(R.id.user_fragment_container, loginFragment);
				break;
			case Register:
				mCurrentPosition = Register;
				AppConfig.Log.e(TAG, "  faceBookName = " + faceBookName);
				AppConfig.Log.e(TAG, "faceBookUserId = " + faceBookUserId);
				AppConfig.Log.e(TAG, "  faceBookIcon = " + faceBookIcon);
				registerFragment = new RegisterFragment(faceBookName, faceBookUserId, faceBookIcon);
				t.add(R.id.user_fragment_container, registerFragment);
				break;
			case ForGetPswd:
				mCurrentPosition = ForGetPswd;
				forgetPswdFragment = new ForgetPswdFragment();
				t.add(R.id.user_fragment_container, forgetPswdFragment);
				break;
		}
		t.commitAllowingStateLoss();
	}

	private void hideFragment(FragmentTransaction ft) {
		if (loginRegisterFragment != null)
			ft.remove(loginRegisterFragment);
		if (loginFragment != null)
			ft.hide(loginFragment);
		if (registerFragment != null)
			ft.hide(registerFragment);
		if (forgetPswdFragment != null)
			ft.hide(forgetPswdFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the screens: Login or Register return to Login_Register, ForGetPswd
		// returns to Login, and anything else leaves the activity. Other keys go on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCurrentPosition == Login) {
				showFragment(Login_Register);
			} else if (mCurrentPosition == Register) {
				// A half-finished sign-up with a still valid Facebook token logs the user out of
				// Facebook before returning to the choice screen.
				if (!RegisterFragment.isregister) {
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
					boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
					if (isLoggedIn) {
						AppConfig.Log.e(TAG, "已经登录了 但是没有注册 ");
						LoginManager.getInstance().logOut();
					} else
						AppConfig.Log.e(TAG, "没有登录");
				}
				showFragment(Login_Register);
			} else if (mCurrentPosition == ForGetPswd) {
				showFragment(Login);
			} else {
				onBackPressed();
			}
		}
		// True for the back key so the default handling, which would finish the activity, does not
		// run on top of the navigation above.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Tells the main screen to switch to its home page before this activity closes; the back
		// key reaches here only from the choice screen.
		Intent intent = new Intent();
		intent.setAction(Entity.Main_BroadCast_Type);
		intent.putExtra(Entity.Main_BroadCast_Type, Entity.HOME_PAGE);
		BroadCastManager.getInstance().sendBroadCast(mActivity, intent);
		finish();
	}

	class LocalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type gives 0, which matches no screen, so the existing fragments are
			// hidden or removed and nothing new is added.
			int type = intent.getIntExtra(Entity.BroadCast_Type, 0);
			faceBookName = intent.getStringExtra("facebookName");
			faceBookUserId = intent.getStringExtra("faceBookUserId");
			faceBookIcon = intent.getStringExtra("faceBookIcon");
			showFragment(type);
		}
	}
}
