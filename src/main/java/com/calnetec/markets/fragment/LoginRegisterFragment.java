/*
 * Shows the entry screen with account login, registration and a Facebook login button, and handles
 * the Facebook sign-in. The Facebook SDK result comes back through onActivityResult into the
 * callback manager. A ProfileTracker then fires when the current profile changes and sends the
 * profile id and picture to the fbLogin endpoint. If a success reply's message marks the account
 * as bound, the user data is stored as in the password login and the screen jumps to the user
 * center. If the message marks it unbound, a Register broadcast carries the Facebook name, id and
 * icon. The plain buttons only broadcast which page the LoginRegisterActivity receiver should
 * show.
 */
package com.calnetec.markets.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.calnetec.markets.App;
import com.calnetec.markets.Entity.Entity;
import com.calnetec.markets.R;
import com.calnetec.markets.activity.LoginRegisterActivity;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.app.AppToast;
import com.calnetec.markets.base.BaseFragment;
import com.calnetec.markets.bean.login.Data;
import com.calnetec.markets.bean.login.LoginBean;
import com.calnetec.markets.broadcast.BroadCastManager;
import com.calnetec.markets.net.BaseRetrofit;
import com.calnetec.markets.utils.PrefUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginRegisterFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = LoginRegisterFragment.class.getSimpleName();
    private View contentView;
    private Button user_login;
    private Button user_register;
    private Context context;
    //创建回调管理器
    private CallbackManager callbackManager;
    //创建Facebook登录按钮
    private LoginButton mLoginButton;
    /**
     * Created in initView and stopped in onDestroy, so onDestroy relies on initView having run.
     */
    ProfileTracker profileTracker;//pro改变监听

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        contentView = rootView;
        context = getHoldingActivity();
        findViews();
        initFaceBookLoginBtn();
        getFaceBookUserInfo();
        judgeLogin();
    }

    /**********判断是不是已经登录*****/
    private void judgeLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            AppConfig.Log.e(TAG, "已经登录了");
        } else {
            AppConfig.Log.e(TAG, "没有登录");
        }
    }

    /***********获取登录成功之后的用户信息*********/
    private void getFaceBookUserInfo() {

        // The tracker fires on any change of the current profile, including a change to null on
        // logout. In that case the first getName() call throws, the empty catch absorbs it, and no
        // request is sent.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                try {

                    //这里的currentProfile中有你想要的东西
                    AppConfig.Log.e(TAG, "currentProfile              getName = " + currentProfile.getName());//String : 用户的全名(只读)
                    AppConfig.Log.e(TAG, "currentProfile         getFirstName = " + currentProfile.getFirstName());//String : 用户的字母书写名字(只读)
                    AppConfig.Log.e(TAG, "currentProfile          getLastName = " + currentProfile.getLastName());//String : 用户的姓加字母(只读)
                    AppConfig.Log.e(TAG, "currentProfile                getId = " + currentProfile.getId());//String : 用户的个性化的ID(只读)
                    AppConfig.Log.e(TAG, "currentProfile        getMiddleName = " + currentProfile.getMiddleName());//String : 用户的中间名母书写方式(只读)
                    AppConfig.Log.e(TAG, "currentProfile           getLinkUri = " + currentProfile.getLinkUri());//Uri : 对应用户的配置文件的Uri(只读)
                    // The picture URI is built at 100 by 100, the same size requestFBlogin sends
                    // to the server.
                    AppConfig.Log.e(TAG, "currentProfile getProfilePictureUri = " + currentProfile.getProfilePictureUri(100, 100));//Uri : 对应用户的头像URI(只读)


                    requestFBlogin(currentProfile);

                } catch (Exception e) {

                }

            }
        };

    }

    /**********第三方登录（目前是 Fbook）**********/
    private void requestFBlogin(Profile currentProfile) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", currentProfile.getId());
        map.put("icon", currentProfile.getProfilePictureUri(100, 100).toString());
        map.put("channel", App.Channel + "");
        map.put("lang", App.lang);

        AppConfig.Log.e(TAG, "map = " + map.toString());

        BaseRetrofit.fbLogin(map, new Callback<LoginBean>() {
            @Override
            public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                // isSuccess() is true only for a 2xx status; any other status shows the network
                // error toast.
                if (response.isSuccess()) {
                    AppConfig.Log.e(TAG, "FB Login url = " + call.request().url());

                    /**
                     * 参数解析
                     * **/
                    LoginBean loginBean = response.body();
                    // Within the success code, the message string picks the path. fb_login_bind
                    // stores the user and leaves, fb_login_no_bind goes on to registration, and
                    // any other message is shown as a toast and stops.
                    if (response.body().getCode() == Entity.Succeed) {

                        if (response.body().getMsg().equals(Entity.fb_login_bind)) {

                            AppConfig.Log.e(TAG, "已经绑定过账户直接登录 转到用户中心");

                            Data userBean = loginBean.getData();
                            AppConfig.Log.e(TAG, "用户 userBean : " + userBean.toString());

                            /**保存用户信息**/
                            PrefUtils.putInt(context, "uid", userBean.getUid());
                            AppConfig.Log.e(TAG, "UID = " + userBean.getUid());
                            PrefUtils.putString(context, "token", userBean.getToken());
                            PrefUtils.putString(context, "email", userBean.getEmail());
                            AppConfig.Log.e(TAG, "EMAIL = " + userBean.getEmail());
                            PrefUtils.putString(context, "icon", userBean.getIcon());
                            AppConfig.Log.e(TAG, "ICON = " + userBean.getIcon());
                            PrefUtils.putString(context, "name", userBean.getName());
                            AppConfig.Log.e(TAG, "ACC = " + userBean.getName());
                            PrefUtils.putString(context, "nickname", userBean.getNickname());
                            AppConfig.Log.e(TAG, "NICKNAME = " + userBean.getNickname());

                            App.isLogin = true;
                            PrefUtils.putBoolean(context, "IsLogin", true);

                            /***结束当前 LoginRegisterFragment***/
                            JumpUserCenter();

                            // The return keeps the registration branch below from running after
                            // the jump to the user center.
                            return;
                        }
                        if (response.body().getMsg().equals(Entity.fb_login_no_bind)) {
                            AppConfig.Log.e(TAG, "没有绑定过 转到注册");
                        } else {
                            AppToast.showToast(response.body().getMsg());
                            return;
                        }

                        // 没有绑定过 转到注册
                        AppConfig.Log.e(TAG, "onResponse fbLogin = " + call.request().url());
                        // In the unbound case the icon comes from the server's data object, not
                        // from the Facebook profile, so that data must be present here too.
                        String iconData = loginBean.getData().getIcon();
                        AppConfig.Log.e(TAG, "--------- 》 iconData = " + iconData);
                        // Name and id come from the profile that triggered this request, captured
                        // by the callback.
                        onGoToRegister(currentProfile.getName().toString(), currentProfile.getId().toString(), iconData);

                    } else if (loginBean.getCode() == Entity.ACCOUNT_ERROR) {

                        Toast.makeText(context, context.getResources().getString(R.string.acc_no_exist), Toast.LENGTH_SHORT).show();
                    } else if (loginBean.getCode() == Entity.ACCOUNT_EXIST) {
                        Toast.makeText(context, context.getString(R.string.acc_exist), Toast.LENGTH_SHORT).show();
                    } else if (loginBean.getCode() == Entity.PASSWD_ERROR) {
                        Toast.makeText(context, context.getString(R.string.pswd_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AppToast.showToast(context.getResources().getString(R.string.network_error));
                }
            }

            @Override
            public void onFailure(Call<LoginBean> call, Throwable t) {
                AppConfig.Log.e(TAG, "onFailure fbLogin = " + call.request().url());
                AppToast.showToast(context.getResources().getString(R.string.network_error));
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the tracker ends profile callbacks, so no fbLogin request starts after this
        // fragment is destroyed.
        profileTracker.stopTracking();
    }

    /**
     * The login button is bound to this fragment through setFragment, so the SDK's login activity
     * returns its result here. Forwarding it to callbackManager is what delivers it to the
     * registered FacebookCallback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the activity result back to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);
        AppConfig.Log.e(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests the email and public_profile permissions and ties the button to this fragment. The
     * registered callback only logs; the server login is driven by the profile tracker, not by
     * onSuccess.
     */
    private void initFaceBookLoginBtn() {
        //创建回调管理器对象
        callbackManager = CallbackManager.Factory.create();
        //绑定布局
        mLoginButton = (LoginButton) contentView.findViewById(R.id.facebook_login_button);
        //设置权限
        mLoginButton.setReadPermissions("email", "public_profile");
        //注册登录授权的回调
        mLoginButton.setFragment(this);
        mLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AppConfig.Log.e(TAG, "Login onSuccess getUserId = " + loginResult.getAccessToken().getUserId());
                AppConfig.Log.e(TAG, "Login onSuccess getApplicationId = " + loginResult.getAccessToken().getApplicationId());

            }

            @Override
            public void onCancel() {
                AppConfig.Log.e(TAG, "Login onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                AppConfig.Log.e(TAG, "Login onError exception = " + exception.getMessage());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same analytics screen-view report as the password login fragment, keyed by this class's
        // name.
        App.getInstance().getDefaultTracker().setScreenName("Image~" + TAG);
        App.getInstance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

    }

    private void findViews() {
        user_login = (Button) contentView.findViewById(R.id.user_login);
        user_login.setOnClickListener(this);
        user_register = (Button) contentView.findViewById(R.id.user_register);
        user_register.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_register_fragment;
    }

    @Override
    public void onClick(View view) {
        // The intent is sent after the switch for every click; both registered buttons set a type
        // before it is sent.
        Intent intent = new Intent();
        intent.setAction(Entity.BroadCastAction);
        switch (view.getId()) {
            case R.id.user_login:
                intent.putExtra(Entity.BroadCast_Type, LoginRegisterActivity.Login);
                break;
            case R.id.user_register:
                intent.putExtra(Entity.BroadCast_Type, LoginRegisterActivity.Register);
                break;
        }
        BroadCastManager.getInstance().sendBroadCast(getActivity(), intent);
    }


    /**
     * Uses the same Register type as the register button, plus three string extras under fixed
     * keys that the receiving side must read by these exact names.
     */
    private void onGoToRegister(String facebookName, String faceBookUserId, String icon) {
        Intent intent = new Intent();
        intent.setAction(Entity.BroadCastAction);
        intent.putExtra(Entity.BroadCast_Type, LoginRegisterActivity.Register);
        intent.putExtra("facebookName", facebookName);
        intent.putExtra("faceBookUserId", faceBookUserId);
        intent.putExtra("faceBookIcon", icon);

        BroadCastManager.getInstance().sendBroadCast(getActivity(), intent);
    }



    /**
     * Broadcasts USER_CENTER_PAGE under the Main_BroadCast_Type action and extra key, then
     * finishes the holding activity, the same way LoginFragment does.
     */
    private void JumpUserCenter() {
        Intent intent = new Intent();
        intent.setAction(Entity.Main_BroadCast_Type);
        intent.putExtra(Entity.Main_BroadCast_Type, Entity.USER_CENTER_PAGE);
        BroadCastManager.getInstance().sendBroadCast(mActivity, intent);

        getHoldingActivity().finish();

    }
}
