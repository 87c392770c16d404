/*
 * Shows a sign-up form and, when the register button is pressed, checks the nickname, email,
 * username and password on the device before posting them through BaseRetrofit. The request sent
 * depends on the static Facebook profile fields set by the three-argument constructor: if all
 * three are null a plain account is registered, otherwise a Facebook-linked one. The network
 * callbacks set the static isregister flag, which goToBackLoginRegisterFragment reads to decide
 * whether to sign the user out of Facebook on the way back. Screen changes are made by sending
 * broadcasts through BroadCastManager, which the activities act on, rather than by replacing
 * fragments here.
 */
package com.calnetec.markets.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.calnetec.markets.App;
import com.calnetec.markets.Entity.Entity;
import com.calnetec.markets.R;
import com.calnetec.markets.activity.LoginRegisterActivity;
import com.calnetec.markets.activity.WebViewActivity;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.app.AppToast;
import com.calnetec.markets.base.BaseFragment;
import com.calnetec.markets.bean.RegisterBean;
import com.calnetec.markets.bean.login.Data;
import com.calnetec.markets.bean.login.LoginBean;
import com.calnetec.markets.broadcast.BroadCastManager;
import com.calnetec.markets.net.BaseRetrofit;
import com.calnetec.markets.utils.BaseUtils;
import com.calnetec.markets.utils.DialogUtil;
import com.calnetec.markets.utils.PrefUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/***
 * 注册界面
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Used as the log tag and as part of the analytics screen name built in onResume.
     */
    private static final String TAG = RegisterFragment.class.getSimpleName();
    /**
     * Static, so these values are shared by every instance and outlive this fragment; only the
     * three-argument constructor writes them, and the no-argument constructor leaves earlier
     * values in place.
     */
    private static String faceBookName, faceBookUserId, faceBookIcon;
    private EditText et_nickname, et_email, et_password;
    private Button btn_register;
    private View contentView;
    private Context context;
    private TextView privacy_policy, terms_of_service;
    private ImageView back;
    private EditText et_username;
    /**
     * Filled from the edit texts each time a form check runs; after a check passes, password holds
     * the BaseUtils.md5 result instead of the typed text.
     */
    public String nickname, username, email, password;
    /**
     * Static flag, set true only when the server reports success and set false on every failure
     * path; goToBackLoginRegisterFragment reads it.
     */
    public static boolean isregister = false;

    public RegisterFragment() {
    }

    /**
     * Stores the Facebook profile in the static fields so findViews can prefill the nickname and
     * the register button can choose the Facebook request.
     */
    public RegisterFragment(String name, String userid, String icon) {
        faceBookName = name;
        faceBookUserId = userid;
        faceBookIcon = icon;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The screen name becomes "Image~RegisterFragment"; the name is set on the shared tracker
        // before the screen-view hit so the hit carries it.
        App.getInstance().getDefaultTracker().setScreenName("Image~" + TAG);
        App.getInstance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // contentView and context must be set before findViews runs, because findViews and every
        // click handler use them.
        contentView = view;
        context = getActivity();
        findViews();
    }

    private void findViews() {
        back = (ImageView) contentView.findViewById(R.id.back);
        back.setOnClickListener(this);
        et_nickname = (EditText) contentView.findViewById(R.id.et_nickname);
        et_email = (EditText) contentView.findViewById(R.id.et_email);
        et_username = (EditText) contentView.findViewById(R.id.et_username);

        // A null name is only logged, and the value "0" also leaves the nickname field empty; any
        // other name, for example "Ann Lee", is copied into the field as a default the user may
        // edit.
        if (null == faceBookName) {
            AppConfig.Log.e(TAG, "123123 == null");
        } else if (!faceBookName.equals("0")) {
            et_nickname.setText(faceBookName);
        }

        AppConfig.Log.e(TAG, "facebook 登录成功 name = " + faceBookName + " ,id = " +
                faceBookUserId + " ,icon = " + faceBookIcon);

        et_password = (EditText) contentView.findViewById(R.id.et_password);
        terms_of_service = (TextView) contentView.findViewById(R.id.terms_of_service);
        terms_of_service.setOnClickListener(this);
        privacy_policy = (TextView) contentView.findViewById(R.id.privacy_policy);
        privacy_policy.setOnClickListener(this);
        btn_register = (Button) contentView.findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.register_fragment;
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back arrow, both policy links and the register button, telling
        // them apart by view id.
        switch (v.getId()) {
            case R.id.back:
                goToBackLoginRegisterFragment();
                break;
            case R.id.terms_of_service:
                // WebViewActivity receives the page to open through the "title" and "url" bundle
                // keys.
                Bundle service = new Bundle();
                service.putString("title", context.getResources().getString(R.string.terms_of_service));
                service.putString("url", "http://appsite.example/qa/service.html");
                go2Activity(context, WebViewActivity.class, service);
                break;
            case R.id.privacy_policy:
                Bundle privacy_policy = new Bundle();
                privacy_policy.putString("title", context.getResources().getString(R.string.privacy_clause));
                privacy_policy.putString("url", "http://appsite.example/qa/privacy.html");
                go2Activity(context, WebViewActivity.class, privacy_policy);
                break;

            case R.id.btn_register: // [注册按钮]
                // The plain path runs only when all three Facebook values are null; if any one is
                // set, the Facebook path runs and passes the other values on even when they are
                // null.
                if (faceBookName == null && faceBookUserId == null && faceBookIcon == null) {
                    goRegister();
                } else {
                    goFBRegister(faceBookName, faceBookUserId, faceBookIcon);
                }
                break;

            default:
                break;
        }

    }

    /**
     * FB注册
     */
    private void goFBRegister(String name, String userid, String icon) {


        // Rereads every field on each press, so edits made after a failed attempt are picked up.
        nickname = et_nickname.getText().toString();
        email = et_email.getText().toString();
        username = et_username.getText().toString();
        password = et_password.getText().toString();

        // The nickname must be 3 to 30 characters inclusive: "ab" (2) fails, "abc" (3) passes.
        // Checks run in order and only the first failure is shown.
        if (nickname.length() > 30 || nickname.length() < 3) {
            AppToast.showToast(context.getResources().getString(R.string.nickname_condition));
        } else if (!BaseUtils.checkEmail(email)) {
            AppToast.showToast(context.getResources().getString(R.string.email_condition));
        } else {
            // Matches any single character from U+4E00 to U+9FA5, the common CJK ideograph range;
            // find() rejects a value holding even one such character.
            Pattern pat = Pattern.compile("[\u4e00-\u9fa5]");
            // The username must be 6 to 20 characters with no CJK ideograph, so "user01" passes
            // and "user1" fails.
            if (username.length() < 6 || username.length() > 20 || pat.matcher(username).find()) {
                AppToast.showToast(context.getResources().getString(R.string.user_condition));
            } else if (password.length() < 6 || password.length() > 20 || pat.matcher(password).find()) {
                Toast.makeText(context, context.getResources().getString(R.string.password_condition), Toast.LENGTH_SHORT).show();
            } else {
                // The connectivity check comes before the dialog is shown, so an offline attempt
                // shows only the long toast and sends nothing.
                if (!BaseUtils.isNetworkAvalible(App.getInstance())) {
                    Toast.makeText(context, context.getResources().getString(R.string.network_error),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Replaces the typed password with the BaseUtils.md5 result, and that result
                    // is what goes into the "passwd" entry.
                    password = BaseUtils.md5(password);
                    Map<String, String> map = new HashMap<>();
                    map.put("email", email);
                    map.put("nickname", nickname);
                    // The Facebook request also carries userid and icon, which the plain request
                    // in goRegister does not send.
                    map.put("userid", userid);
                    map.put("icon", icon);
                    map.put("name", username);
                    map.put("passwd", password);
                    map.put("channel", "" + App.Channel);
                    // The loading dialog stays up until a callback dismisses it; each branch of
                    // onResponse and onFailure reaches dismissDialog.
                    DialogUtil.showDialog(context, "loding...");
                    AppConfig.Log.e(TAG, "map = " + map.keySet());
                    BaseRetrofit.fbRegister(map, new Callback<LoginBean>() {

                        @Override
                        public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                            AppConfig.Log.e(TAG, "FB 注册 onResponse Url = " + call.request().url());
                            // Retrofit's isSuccess covers only the HTTP status; the server's own
                            // result is read from the body code on the next lines.
                            if (response.isSuccess()) {
                                LoginBean bean = response.body();
                                if (bean.getCode() == Entity.Succeed) {
                                    isregister = true;
                                    Data userBean = bean.getData();
                                    AppConfig.Log.e(TAG, "用户 userBean : " + userBean.toString());
                                    // Saves the returned account fields to preferences under the
                                    // keys "uid", "token", "email", "icon", "name" and "nickname",
                                    // which other screens can read.
                                    PrefUtils.putInt(context, "uid", userBean.getUid());
                                    AppConfig.Log.e(TAG, "UID = " + userBean.getUid());
                                    PrefUtils.putString(context, "token", userBean.getToken());
                                    AppConfig.Log.e(TAG, "TOKEN saved");
                                    PrefUtils.putString(context, "email", userBean.getEmail());
                                    AppConfig.Log.e(TAG, "EMAIL = " + userBean.getEmail());
                                    PrefUtils.putString(context, "icon", userBean.getIcon());
                                    AppConfig.Log.e(TAG, "ICON = " + userBean.getIcon());
                                    PrefUtils.putString(context, "name", userBean.getName());
                                    AppConfig.Log.e(TAG, "ACC = " + userBean.getName());
                                    PrefUtils.putString(context, "nickname", userBean.getNickname());
                                    AppConfig.Log.e(TAG, "NICKNAME = " + userBean.getNickname());
                                    // Sets the in-memory login flag and also stores "IsLogin" in
                                    // preferences, so the logged-in state is kept for later
                                    // launches.
                                    App.isLogin = true;
                                    PrefUtils.putBoolean(context, "IsLogin", true);
                                    // Runs last, after everything is saved, because it finishes
                                    // the hosting activity.
                                    JumpUserCenter();
                                } else {
                                    isregister = false;
                                    AppToast.showToast("" + bean.getMsg());
                                }
                            } else {
                                isregister = false;
                                AppToast.showToast(context.getResources().getString(R.string.network_error));
                            }
                            // Dismissed after either outcome, whether the server accepted or
                            // rejected the request.
                            DialogUtil.dismissDialog();

                        }

                        @Override
                        public void onFailure(Call<LoginBean> call, Throwable t) {
                            AppConfig.Log.e(TAG, "FB 注册 onFailure Url = " + call.request().url());
                            // Transport failures give the same network-error toast as a
                            // non-success HTTP status.
                            AppToast.showToast(context.getResources().getString(R.string.network_error));
                            DialogUtil.dismissDialog();
                            isregister = false;

                        }

                    });
                }
            }
        }
    }

    /**
     * Runs the same field checks, in the same order and with the same toasts, as the register
     * methods, but builds no request and stores nothing beyond the public fields.
     */
    private void noEmptyJedge() {
        nickname = et_nickname.getText().toString();
        email = et_email.getText().toString();
        username = et_username.getText().toString();
        password = et_password.getText().toString();

        if (nickname.length() > 30 || nickname.length() < 3) {
            AppToast.showToast(context.getResources().getString(R.string.nickname_condition));
        } else if (!BaseUtils.checkEmail(email)) {
            AppToast.showToast(context.getResources().getString(R.string.email_condition));
        } else {
            Pattern pat = Pattern.compile("[\u4e00-\u9fa5]");
            if (username.length() < 6 || username.length() > 20 || pat.matcher(username).find()) {
                AppToast.showToast(context.getResources().getString(R.string.user_condition));
            } else if (password.length() < 6 || password.length() > 20 || pat.matcher(password).find()) {
                Toast.makeText(context, context.getResources().getString(R.string.password_condition), Toast.LENGTH_SHORT).show();
            } else {
                if (!BaseUtils.isNetworkAvalible(App.getInstance())) {
                    Toast.makeText(context, context.getResources().getString(R.string.network_error),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /***
     * 返回：发送广播切回登录注册界面
     **/
    private void goToBackLoginRegisterFragment() {
        // Tells the login/register activity, through a broadcast carrying Login_Register, to
        // switch back to its first screen; this fragment does not remove itself.
        Intent intent = new Intent();
        intent.setAction(Entity.BroadCastAction);
        intent.putExtra(Entity.BroadCast_Type, LoginRegisterActivity.Login_Register);
        BroadCastManager.getInstance().sendBroadCast(getActivity(), intent);


        // fb 如果没有注册 退出登录
        if (isregister == false) {
            // Because isregister is static, a success earlier in the process keeps it true and
            // skips this step; otherwise a live, unexpired Facebook token is logged out so the
            // incomplete Facebook sign-up is not kept.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            if (isLoggedIn) {
                AppConfig.Log.e(TAG, "已经登录了 但是没有注册 ");
                LoginManager.getInstance().logOut();
            } else {
                AppConfig.Log.e(TAG, "没有登录");
            }
        }
    }

    /**
     * [普通注册账号]
     */
    private void goRegister() {
        // Runs the same checks as goFBRegister; only the request and its handling differ.
        nickname = et_nickname.getText().toString();
        email = et_email.getText().toString();
        username = et_username.getText().toString();
        password = et_password.getText().toString();


        if (nickname.length() > 30 || nickname.length() < 3) {
            AppToast.showToast(context.getResources().getString(R.string.nickname_condition));
        } else if (!BaseUtils.checkEmail(email)) {
            AppToast.showToast(context.getResources().getString(R.string.email_condition));
        } else {
            Pattern pat = Pattern.compile("[\u4e00-\u9fa5]");
            if (username.length() < 6 || username.length() > 20 || pat.matcher(username).find()) {
                AppToast.showToast(context.getResources().getString(R.string.user_condition));
            } else if (password.length() < 6 || password.length() > 20 || pat.matcher(password).find()) {
                Toast.makeText(context, context.getResources().getString(R.string.password_condition), Toast.LENGTH_SHORT).show();
            } else {
                if (!BaseUtils.isNetworkAvalible(App.getInstance())) {
                    Toast.makeText(context, context.getResources().getString(R.string.network_error),
                            Toast.LENGTH_LONG).show();
                } else {
                    password = BaseUtils.md5(password);
                    // The plain request sends email, nickname, channel, name and the digested
                    // passwd, with no Facebook userid or icon.
                    Map<String, String> map = new HashMap<>();
                    map.put("email", email);
                    map.put("nickname", nickname);
                    map.put("channel", "" + App.Channel);
                    map.put("name", username);
                    map.put("passwd", password);
                    DialogUtil.showDialog(context, "loding...");
                    AppConfig.Log.e(TAG, "map = " + map.keySet());
                    BaseRetrofit.postRegister(map, new Callback<RegisterBean>() {

                        @Override
                        public void onResponse(Call<RegisterBean> call, Response<RegisterBean> response) {
                            AppConfig.Log.e(TAG, "注册 onResponse Url = " + call.request().url());
                            // An empty body clears the flag and closes the dialog, then returns
                            // with no toast.
                            RegisterBean registerBean = response.body();
                            if (registerBean == null) {
                                isregister = false;
                                DialogUtil.dismissDialog();
                                return;
                            }
                            int code = registerBean.getCode();
                            // Unlike the Facebook path, success here saves nothing and does not
                            // log in; it only returns to the login/register screen.
                            if (code == Entity.Succeed) {
                                isregister = true;
                                AppToast.showToast(context.getResources().getString(R.string.register_succed));
                                // The 500 ms delay leaves time for the success toast to appear
                                // before the broadcast switches screens; the Handler posts on the
                                // looper of the thread that runs this callback.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        //jump to Login View
                                        goToBackLoginRegisterFragment();
                                    }
                                }, 500);
                            } else if (code == Entity.ACCOUNT_EXIST) {
                                // An existing account is handled the same way as any other
                                // rejection: the server's message is shown and the flag cleared.
                                AppToast.showToast("" + registerBean.getMsg());
                                isregister = false;
                            } else {
                                isregister = false;
                                AppToast.showToast("" + registerBean.getMsg());
                            }
                            // Reached by every branch except the early null-body return, which
                            // closes the dialog itself.
                            DialogUtil.dismissDialog();
                        }

                        @Override
                        public void onFailure(Call<RegisterBean> call, Throwable t) {
                            AppConfig.Log.e(TAG, "注册 onFailure Url = " + call.request().url());
                            AppToast.showToast(context.getResources().getString(R.string.network_error));
                            DialogUtil.dismissDialog();
                            isregister = false;
                        }

                    });
                }
            }
        }
    }

    /**
     * Sends a broadcast with action and extra key Main_BroadCast_Type and the value
     * USER_CENTER_PAGE, then finishes the hosting activity. The broadcast is sent first so the
     * request goes out before the activity closes.
     */
    private void JumpUserCenter() {
        Intent intent = new Intent();
        intent.setAction(Entity.Main_BroadCast_Type);
        intent.putExtra(Entity.Main_BroadCast_Type, Entity.USER_CENTER_PAGE);
        BroadCastManager.getInstance().sendBroadCast(mActivity, intent);
        getHoldingActivity().finish();
    }

}
