/*
 * Lets a user ask for a password-reset email. The email field, submit button and back image are
 * bound once the layout is inflated, and all clicks go through one handler. On submit, the email
 * is trimmed and checked locally. Only a non-empty address that passes BaseUtils.checkEmail is
 * sent, with the app channel, through BaseRetrofit, while a loading dialog shows and the button is
 * disabled and dimmed. The shared callback field restores the button and closes the dialog on
 * every outcome, then toasts success, the server's message or a network error.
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
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.calnetec.markets.App;
import com.calnetec.markets.Entity.Entity;
import com.calnetec.markets.R;
import com.calnetec.markets.activity.LoginRegisterActivity;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.app.AppToast;
import com.calnetec.markets.base.BaseFragment;
import com.calnetec.markets.bean.RegisterBean;
import com.calnetec.markets.broadcast.BroadCastManager;
import com.calnetec.markets.net.BaseRetrofit;
import com.calnetec.markets.utils.BaseUtils;
import com.calnetec.markets.utils.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPswdFragment extends BaseFragment implements View.OnClickListener {
    private Context context;
    private View contentView;
    private ImageView back;
    private Button forget_pswd_btn;
    private EditText mEmailEditText;

    @Override
    public void onResume() {

        super.onResume();


        // The screen name is "Image~" plus TAG. A screen-view hit is sent on each resume, so
        // returning to this screen is logged again.
        App.getInstance().getDefaultTracker().setScreenName("Image~" + TAG);
        App.getInstance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());


    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        // initView must run before any click: findViews attaches the listeners, and the callback
        // later reads context for its strings.
        contentView = root;
        context = getActivity();
        findViews();
    }


    private static final String TAG = ForgetPswdFragment.class.getSimpleName();

    private void findViews() {

        forget_pswd_btn = (Button) contentView.findViewById(R.id.forget_pswd_btn);
        forget_pswd_btn.setOnClickListener(this);

        back = (ImageView) contentView.findViewById(R.id.back);
        back.setOnClickListener(this);
        mEmailEditText = (EditText) contentView.findViewById(R.id.et_email);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forget_password;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction(Entity.BroadCastAction);
        switch (v.getId()) {
            case R.id.forget_pswd_btn:
                onforgetPswd();
                break;
            case R.id.back:

                // The Login screen is asked for on the back button. The intent is built on every click
                // but only sent here.
                intent.putExtra(Entity.BroadCast_Type, LoginRegisterActivity.Login);
                BroadCastManager.getInstance().sendBroadCast(getActivity(), intent);
                break;

            default:
                break;
        }

    }

    private void onforgetPswd() {
        // The dialog opens before validation, so each failing branch below must dismiss it itself,
        // or the loading dialog would stay on screen.
        DialogUtil.showDialog(getHoldingActivity(), "loading...");
        String email = mEmailEditText.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            DialogUtil.dismissDialog();
            Toast.makeText(context, context.getResources().getString(R.string.email_is_not_null), Toast.LENGTH_SHORT).show();
        } else if (!BaseUtils.checkEmail(email)) {
            DialogUtil.dismissDialog();
            Toast.makeText(context, context.getResources().getString(R.string.email_condition), Toast.LENGTH_SHORT).show();
        } else {
            // 请求网络
            Map<String, String> map = new HashMap<String, String>();
            map.put("email", email);
            // Appending an empty string turns the channel, whatever its type, into the String the
            // map needs.
            map.put("channel", App.Channel + "");
            BaseRetrofit.getForgetPswd(map, callback);
            // The button is disabled only once the request is queued, which blocks a second submit
            // while one is pending. Every path in the callback enables it again and resets alpha
            // to 1.0.
            forget_pswd_btn.setEnabled(false);
            forget_pswd_btn.setAlpha(0.7f);
        }

    }

    /**
     * One callback instance serves every request. It touches the button and context, so these must
     * still exist when a reply or failure arrives.
     */
    Callback<RegisterBean> callback = new Callback<RegisterBean>() {
        @Override
        public void onResponse(Call<RegisterBean> call, Response<RegisterBean> response) {

            // The request URL is logged at error level for every reply, whatever its outcome.
            AppConfig.Log.e(TAG, "忘记密码 url = " + call.request().url());
            // A code of 1 counts as success. Any other code shows the server's own message
            // instead, and a reply without a body (an HTTP error) the network error.
            if (response.body() != null && response.body().getCode() == Entity.Succeed) {
                DialogUtil.dismissDialog();
                AppToast.showToast(context.getResources().getString(R.string.send_ok));
                forget_pswd_btn.setEnabled(true);
                forget_pswd_btn.setAlpha(1.0f);

            } else {
                forget_pswd_btn.setEnabled(true);
                forget_pswd_btn.setAlpha(1.0f);
                DialogUtil.dismissDialog();
                AppToast.showToast(response.body() != null ? response.body().getMsg() : context.getResources().getString(R.string.network_error));
            }
        }

        @Override
        public void onFailure(Call<RegisterBean> call, Throwable t) {
            // A failure, such as no connection, gets the same cleanup as a rejected reply: toast,
            // button restored, dialog dismissed.
            AppToast.showToast(context.getResources().getString(R.string.network_error));
            forget_pswd_btn.setEnabled(true);
            forget_pswd_btn.setAlpha(1.0f);
            DialogUtil.dismissDialog();
        }
    };
}
