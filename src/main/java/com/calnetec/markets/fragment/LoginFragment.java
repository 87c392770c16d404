/*
 * Checks the username and password typed on the login screen, hashes the password with MD5 and
 * posts it, with language and channel, to the login endpoint through BaseRetrofit. On a success
 * code the returned user fields go into preferences and the global login flag is set. A broadcast
 * then asks the main screen to open the user center, and the hosting activity is finished. Back
 * and forgot-password do not navigate directly; they broadcast a page type from
 * LoginRegisterActivity for its receiver to act on. Views are looked up in initView, so onClick
 * and goToLogin depend on that having run first.
 */
package com.calnetec.markets.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.calnetec.markets.utils.BaseUtils;
import com.calnetec.markets.utils.DialogUtil;
import com.calnetec.markets.utils.PrefUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = LoginFragment.class.getSimpleName();
    public String user_id = "";
    /**
     * password holds the typed text until every check passes, then is overwritten with its MD5
     * hash before the request; username keeps the raw typed text.
     */
    public String password = "";
    public String username = "";
    private Context context;
    private View contentView;
    private ImageView back;
    private EditText et_username;
    private EditText et_password;
    private TextView forget_password;
    private Button user_logining;

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is "Image~" plus this class's simple name, and a screen-view hit is sent
        // on every resume.
        App.getInstance().getDefaultTracker().setScreenName("Image~" + TAG);
        App.getInstance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // context is kept for goToLogin and its callbacks, which use it for strings, toasts,
        // preferences and the progress dialog.
        context = getActivity();
        contentView = rootView;
        findViews();
    }

    /**
     * The three clickable views all use this fragment as their listener, so onClick tells them
     * apart by view id.
     */
    private void findViews() {
        back = (ImageView) contentView.findViewById(R.id.back);
        back.setOnClickListener(this);
        et_username = (EditText) contentView.findViewById(R.id.et_username);
        et_password = (EditText) contentView.findViewById(R.id.et_password);
        forget_password = (TextView) contentView.findViewById(R.id.forget_password);
        forget_password.setOnClickListener(this);
        user_logining = (Button) contentView.findViewById(R.id.user_logining);
        user_logining.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.loagin_fragment;
    }


    @Override
    public void onClick(View view) {
        // One intent with the shared broadcast action is built for every click, but only the back
        // and forgot-password branches add a type and send it; the login branch never sends it.
        Intent intent = new Intent();
        intent.setAction(Entity.BroadCastAction);
        switch (view.getId()) {
            case R.id.back:
                // Back asks the broadcast receiver for the Login_Register page by type instead of
                // popping this fragment itself.
                intent.putExtra(Entity.BroadCast_Type, LoginRegisterActivity.Login_Register);
                BroadCastManager.getInstance().sendBroadCast(getActivity(), intent);
                break;
            case R.id.user_logining:
                //立即登录
                goToLogin();
                break;
            case R.id.forget_password:
                //忘记密码
                intent.putExtra(Entity.BroadCast_Type, LoginRegisterActivity.ForGetPswd);
                BroadCastManager.getInstance().sendBroadCast(getActivity(), intent);
                break;

        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty username, empty
     * password, username rules, password rules, then network availability. A request is sent only
     * when all of them pass.
     */
    private void goToLogin() {


        username = et_username.getText().toString();
        password = et_password.getText().toString();

        if (TextUtils.isEmpty(username)) {
            AppToast.showToast(context.getResources().getString(R.string.user_name_is_not_null));
            return;
        } else if (TextUtils.isEmpty(password)) {
            AppToast.showToast(context.getResources().getString(R.string.password_is_not_null));
            return;
        } else {
            // The pattern matches any single character in the CJK ideograph range U+4E00 to
            // U+9FA5, and find() rejects input that contains even one such character.
            Pattern pat = Pattern.compile("[\u4e00-\u9fa5]");

            // Length counts UTF-16 chars, so "abc12" (5) is rejected, "abc123" (6) and any 20-char
            // name pass, and 21 chars fail.
            if (username.length() < 6 || username.length() > 20 || pat.matcher(username).find()) {

                AppToast.showToast(context.getResources().getString(R.string.user_condition));
                return;

            }
            if (password.length() < 6 || password.length() > 20 || pat.matcher(password).find()) {
                AppToast.showToast(context.getResources().getString(R.string.password_condition));
                return;
            }

            // The offline case only shows a toast; no dialog has been shown yet, so nothing needs
            // to be dismissed.
            if (!BaseUtils.isNetworkAvalible(App.getInstance())) {
                AppToast.showToast(context.getResources().getString(R.string.network_error));
            } else {
                // After hashing, the field holds only the digest, and that digest is what goes
                // into the "passwd" form value.
                password = BaseUtils.md5(password);
                Map<String, String> map = new HashMap<>();
                map.put("user", username);
                map.put("passwd", password);
                map.put("lang", App.lang);
                map.put("channel", App.Channel + "");

                // The progress dialog stays up until one of the callback branches below dismisses
                // it.
                DialogUtil.showDialog(context, "loding...");


                BaseRetrofit.postLogin(map, new Callback<LoginBean>() {
                    @Override
                    public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                        AppConfig.Log.e(TAG, "登录 onResponse = " + call.request().url());
                        // A null body, which Retrofit gives for a non-2xx status, is reported as a
                        // network error.
                        LoginBean loginBean = response.body();
                        if (loginBean == null) {
                            DialogUtil.dismissDialog();
                            AppToast.showToast(context.getResources().getString(R.string.network_error));
                            return;
                        }
                        // On the success code the user data is stored. Three error codes map to
                        // their own toasts, and any other code shows nothing; it only dismisses
                        // the dialog further down.
                        if (Entity.Succeed == loginBean.getCode()) {

                            /**
                             * 参数解析
                             * **/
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

                            // Both the in-memory App flag and the persisted "IsLogin" preference
                            // are set to true.
                            App.isLogin = true;
                            PrefUtils.putBoolean(context, "IsLogin", true);

                            /***结束当前 LoginFragment***/
                            JumpUserCenter();
                        } else if (loginBean.getCode() == Entity.ACCOUNT_ERROR) {

                            Toast.makeText(context, context.getResources().getString(R.string.acc_no_exist), Toast.LENGTH_SHORT).show();
                        } else if (loginBean.getCode() == Entity.ACCOUNT_EXIST) {
                            Toast.makeText(context, context.getString(R.string.acc_exist), Toast.LENGTH_SHORT).show();
                        } else if (loginBean.getCode() == Entity.PASSWD_ERROR) {
                            Toast.makeText(context, context.getString(R.string.pswd_error), Toast.LENGTH_SHORT).show();
                        }


                        // This runs after every non-null response, including the success path
                        // after the activity has already been asked to finish.
                        DialogUtil.dismissDialog();


                    }

                    @Override
                    public void onFailure(Call<LoginBean> call, Throwable t) {
                        // Transport failures dismiss the dialog and show the same generic network
                        // toast as a null body.
                        AppConfig.Log.e(TAG, "登录 onFailure = " + call.request().url());
                        DialogUtil.dismissDialog();
                        AppToast.showToast(context.getResources().getString(R.string.network_error));
                    }
                });

            }

        }
    }


    /**
     * Uses the action Main_BroadCast_Type, with the same string reused as the extra key that
     * carries USER_CENTER_PAGE. It then finishes the holding activity so the whole login flow
     * closes. mActivity comes from BaseFragment.
     */
    private void JumpUserCenter() {
        Intent intent = new Intent();
        intent.setAction(Entity.Main_BroadCast_Type);
        intent.putExtra(Entity.Main_BroadCast_Type, Entity.USER_CENTER_PAGE);
        BroadCastManager.getInstance().sendBroadCast(mActivity, intent);

        getHoldingActivity().finish();


    }
}
