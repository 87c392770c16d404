/*
 * Profile editing screen for the signed-in user: it shows the stored nickname, account name and
 * avatar, and lets the user submit a new nickname, pick and crop a new avatar, or log out. Profile
 * data lives in shared preferences (uid, token, nickname, name, icon path); onResume reads it to
 * fill the views, and the server callbacks write it back after success. A nickname is posted as a
 * form map to the profile endpoint and handled by the callback field. An avatar goes through a
 * permission request, the gallery picker with crop, local display, conversion to a Bitmap, and a
 * base64 JPEG upload. Logging out clears the login flags, ends any live Facebook session and
 * broadcasts a request for the main screen to show its home page.
 */
package com.calnetec.markets.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calnetec.markets.App;
import com.calnetec.markets.Entity.Entity;
import com.calnetec.markets.Entity.Http;
import com.calnetec.markets.Entity.Key;
import com.calnetec.markets.R;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.app.AppToast;
import com.calnetec.markets.base.BaseActivity;
import com.calnetec.markets.broadcast.BroadCastManager;
import com.calnetec.markets.listener.HttpCallback;
import com.calnetec.markets.utils.BaseUtils;
import com.calnetec.markets.utils.DialogUtil;
import com.calnetec.markets.utils.HttpUtils;
import com.calnetec.markets.utils.PrefUtils;
import com.calnetec.markets.view.CircleImageView;
import com.calnetec.markets.view.MsgDialog;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the back, submit, avatar and logout views wired in
 * findViews, so onClick dispatches on the view id.
 */
public class EditUserActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = EditUserActivity.class.getSimpleName();
    /**
     * mDoneSubmit is enabled and disabled by MyTextListener and by the nickname callback; mTips is
     * the hint shown while the nickname has exactly one character.
     */
    private TextView mDoneSubmit, mTips , login_out;
    private ImageView back;
    private CircleImageView user_icon ;
    private EditText edit_nick_name;
    private TextView name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_edit_user;
    }

    @Override
    protected void initView() {
        findViews();
    }

    private void findViews() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        mDoneSubmit = (TextView) findViewById(R.id.done_submit);
        mDoneSubmit.setOnClickListener(this);

        // 点击修改头像
        user_icon = findViewById(R.id.user_icon);
        user_icon.setOnClickListener(this);

        edit_nick_name = (EditText) findViewById(R.id.edit_nick_name);

        // Submit starts grey and disabled, so nothing can be sent until the text listener accepts
        // an edit.
        mDoneSubmit.setTextColor(getResources().getColor(R.color.gray_b8b8b8));
        mDoneSubmit.setEnabled(false);
        edit_nick_name.addTextChangedListener(new MyTextListener());

        name = (TextView) findViewById(R.id.name);

        mTips = (TextView) findViewById(R.id.ed_tv_tips);

        login_out = findViewById(R.id.login_out);
        login_out.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.done_submit:
                BaseUtils.hideKeyboard(this); // 收起输入法
                // The value is captured into a field so the success callback saves exactly what
                // was sent, even if the box changes while the request is in flight.
                nickname = edit_nick_name.getText().toString() ;
                HashMap<String, String> hashMap = new HashMap<>();
                // "lang" is always sent; uid is added only when the stored value is non-zero, and
                // token only when it is neither null nor empty.
                hashMap.put("lang", "" + App.lang);
                if (PrefUtils.getInt(App.getInstance(), Key.UID) != 0) {
                    AppConfig.Log.e(TAG, "简单存储 = " + Key.UID + " " + PrefUtils.getInt(App.getInstance(), Key.UID));
                    hashMap.put(Key.UID, "" + PrefUtils.getInt(App.getInstance(), Key.UID));
                }
                if (PrefUtils.getString(App.getInstance(), Key.TOKEN) != null && !PrefUtils.getString(App.getInstance(), Key.TOKEN).equals("")) {
                    hashMap.put(Key.TOKEN, PrefUtils.getString(App.getInstance(), Key.TOKEN));
                }
                hashMap.put(Key.NICKNAME, nickname );
                // The avatar goes through the separate upload endpoint, so this request leaves the
                // icon empty.
                hashMap.put(Key.ICON, "");    // 暂时不改头像
                // 日志中不输出 token
                HashMap<String, String> logMap = new HashMap<>(hashMap);
                logMap.remove(Key.TOKEN);
                AppConfig.Log.e(TAG, "------" + "map" + "------ " + logMap.toString());
                // Every branch of the nickname callback, success or failure, dismisses this
                // loading dialog.
                DialogUtil.showDialog(this, "loading...");
                HttpUtils.getInstance().httpPost_map(Http.PROFILE, hashMap, callback);

                break;
            case R.id.user_icon:
                // An avatar change starts with a permission request; the gallery opens only once
                // permission is granted.
                requestCamera();
                break;
            case R.id.login_out:
                // Only the positive button logs out; the negative one just closes the dialog.
                final MsgDialog msgDialog = new MsgDialog(this, 1);
                msgDialog.setTitleTV(getResources().getString(R.string.login_out).toString().trim());
                msgDialog.setOnNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        msgDialog.dismiss();
                    }
                });
                msgDialog.setOnPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        msgDialog.dismiss();
                        // Logout sends the home-page broadcast before finish, so the main screen
                        // switches to its home page as this screen closes.
                        loginOutByFaceBook();
                        finish();
                    }
                });
                msgDialog.show();
                break;
        }
    }

    /***
     * 退出登录
     * 1. 取消登录标识 , FaceBook 已登录时 同时退出 FaceBook
     * 2. 发送广播 让主页面跳转到首页
     */
    private void loginOutByFaceBook() {
        // The in-memory flag is cleared here and the stored IsLogin flag below, so both read as
        // logged out.
        App.isLogin = false ;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A missing or expired Facebook token counts as already logged out, so LoginManager.logOut
        // runs only for a live session.
        boolean loggedOut = accessToken == null || accessToken.isExpired();
        if (loggedOut){
            AppConfig.Log.e(TAG , "没有登录");
        } else{
            AppConfig.Log.e(TAG , "已经登录了 但是没有注册");
            LoginManager.getInstance().logOut();
        }
        PrefUtils.putBoolean(App.getInstance(), Key.IsLogin, false);
        goToMainActivityHomePage();
    }
    // 跳转主界面
    private void goToMainActivityHomePage(){
        // The broadcast action and the extra key are both Main_BroadCast_Type; the extra value
        // HOME_PAGE selects the page to show.
        Intent intent = new Intent();
        intent.setAction(Entity.Main_BroadCast_Type);
        intent.putExtra(Entity.Main_BroadCast_Type, Entity.HOME_PAGE);
        BroadCastManager.getInstance().sendBroadCast(mActivity, intent);
    }
    /***
    申请相机权限 :
     */
    private void requestCamera() {
        // Camera and storage-write permissions are requested together; denial does nothing, so the
        // gallery does not open.
        PermissionsUtil.requestPermission(App.getInstance(), new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                // 已获得权限后 选择头像
                selectIcon();
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /***
    相册选择头像
     更新用户头像
     展示用户头像
     */
    private void selectIcon() {
        // This opens a single-image picker with crop; AspectRatio("3:3", 30, 30) fixes the crop to
        // a square, and thumbnails load through Fresco.
        RxGalleryFinal.with(App.getInstance())
                .image()
                .radio()
                .cropAspectRatioOptions(0, new AspectRatio("3:3", 30, 30))
                .crop()
                .imageLoader(ImageLoaderType.FRESCO)
                .subscribe(new RxBusResultDisposable<ImageRadioResultEvent>() {
                    @Override
                    protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
                        // getCropPath is the cropped file, which is the one shown and uploaded.
                        String path =  imageRadioResultEvent.getResult().getCropPath();
                        // The cropped path is stored under LoactionIconRes and shown at once from
                        // the local file, before the upload result is known.
                        if (user_icon != null){
                            PrefUtils.putString(App.getInstance(), Key.LoactionIconRes, path);
                            Picasso.with(App.getInstance())
                                    .load(new File(path))
                                    .placeholder(R.drawable.icon_stub)
                                    .error(R.drawable.icon_stub)
                                    .into(user_icon);
                            updateUserIcon(path);
                        }
                    }
                })
                .openGallery();
    }
    private void updateUserIcon(String pathImg) {
        // BaseUtils.compressPixel turns the file at the path into a Bitmap, which is encoded and
        // uploaded.
        Bitmap userIcon = BaseUtils.compressPixel(pathImg);
        upLoadIcon(userIcon);
    }
    private void upLoadIcon(final Bitmap userBipMap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The Bitmap is re-encoded as JPEG at quality 100; Base64.DEFAULT wraps its output with
        // line breaks, so the field value spans several lines.
        userBipMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] photodata = baos.toByteArray();
        String image_string = Base64.encodeToString(photodata, Base64.DEFAULT);
        HashMap<String, String> hashMap = new HashMap<>();
        // The upload names the user "user" rather than Key.UID, and it sends uid and token as
        // stored, without the presence checks the nickname request makes.
        hashMap.put("user", "" + PrefUtils.getInt(App.getInstance(), Key.UID));
        hashMap.put(Key.TOKEN, PrefUtils.getString(App.getInstance(), Key.TOKEN));
        // The file field carries a data URI string in the form data:image/jpeg;base64,<encoded
        // bytes>, not raw bytes.
        image_string = "data:image/jpeg;base64," + image_string;
        hashMap.put("file", image_string);
        HttpUtils.getInstance().httpPost_map(Http.UPLOAD_USER_ICON, hashMap, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppConfig.Log.e(TAG, "上传头像 " + "onFailure url = " + call.request().url());
                AppToast.showToast(App.getInstance().getString(R.string.network_error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                AppConfig.Log.e(TAG, "上传头像 111 " + "onResponse url = " + call.request().url());
                // OkHttp's body().string() reads and closes the body, so the body can be read only
                // once.
                String json = response.body().string();
                AppConfig.Log.e(TAG, "上传头像 111" + "---> " + " json : " + json);
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.getInt("code");
                    // On success "data" holds the icon path relative to the API base; it is saved
                    // under Key.ICON, so setUserIcon can rebuild the full URL on a later resume.
                    if (Entity.Succeed == code) {
                        final String iconUri = object.getString("data");
                        PrefUtils.putString(EditUserActivity.this, Key.ICON, iconUri);
                        AppConfig.Log.e(TAG, "111 " + "提交以后的头像地址 = " + iconUri );
                        if (user_icon == null){
                            user_icon = findViewById(R.id.user_icon);
                        }
                        // The thread only posts the Picasso call through runOnUiThread, so the
                        // view is updated on the main thread whatever thread delivers this
                        // response.
                        new Thread(){
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 得更改的是  EditUserActivity 页面的 头像
                                        Picasso.with(App.getInstance())
                                                .load(Http.URL + iconUri)
                                                .placeholder(R.drawable.icon_stub)
                                                .error(R.drawable.icon_stub)
                                                .into(user_icon);
                                        AppConfig.Log.e(TAG, "上传成功 " +"设置头像 111" + " 更新头像成功") ;
                                    }
                                });
                            }
                        }.start();


                    } else {
                        // Any other code shows the server's "msg". A missing "code", "data" or
                        // "msg" makes org.json throw JSONException, which the catch below reports
                        // as a network error.
                        String msg = object.getString("msg");
                        AppToast.showToast(msg);
                        AppConfig.Log.e(TAG, "code = " + code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppConfig.Log.e(TAG, "e" + e.getMessage());
                    AppToast.showToast(App.getInstance().getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * This field holds the last submitted nickname; onClick sets it before the request and the
     * callback reads it to persist the new name.
     */
    private String nickname = "";

    @Override
    protected void onResume() {
        super.onResume();
        // setUserInfo runs on every resume, so the views reflect the stored values each time the
        // screen returns to the front.
        setUserInfo();
        String account = PrefUtils.getString(App.getInstance() ,Key.NAME);
        // The analytics screen name is "Image~" plus TAG plus the account, falling back to
        // "nobody", which gives for example Image~EditUserActivity,nobody.
        if (account == null || account.equals("")){
            account = "nobody" ;
        }
        App.getInstance().getDefaultTracker().setScreenName("Image~" + TAG+","+ account);
        App.getInstance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    // 提交昵称后的回调
    private HttpCallback callback = new HttpCallback() {
        @Override
        public void requestSuccess(String json) {
            JsonObject jsonObject = (JsonObject) new JsonParser().parse(json);
            AppConfig.Log.e(TAG, "修过昵称-------- json = " + json);
            int code = jsonObject.get("code").getAsInt();
            if (code == Entity.Succeed) {
                // 修改成功后 保存昵称
                AppConfig.Log.e(TAG, "code = 1,更改成功以后的 " + Key.NICKNAME + " = " + nickname) ;
                // The nickname is saved so setUserInfo shows it on the next resume; submit is
                // greyed out again until the next accepted edit.
                PrefUtils.putString(EditUserActivity.this, Key.NICKNAME, nickname);

                mDoneSubmit.setTextColor(getResources().getColor(R.color.gray_b8b8b8));
                mDoneSubmit.setEnabled(false);
                AppToast.showToast(getResources().getString(R.string.edit_success));

                DialogUtil.dismissDialog();
            } else if (code == Entity.AUTH_INVALID) {
                // Token 过期了 , 请重新登录
                AppToast.showToast(getResources().getString(R.string.re_login));
                DialogUtil.dismissDialog();
            } else {
                AppToast.showToast(jsonObject.get("msg").getAsString());
                DialogUtil.dismissDialog();
            }
        }

        @Override
        public void requestFailure(IOException e) {
            // A transport failure gets a long toast and dismisses the loading dialog opened in
            // onClick.
            Toast.makeText(App.getInstance(), getResources().getString(R.string.edit_fail), Toast.LENGTH_LONG).show();
            DialogUtil.dismissDialog();
        }
    };

    //-------------------------- 监听 输入框文字的变化 --------------------------------------
    class MyTextListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Since && binds tighter than ||, the test reads (length >= 2 and not empty) or length
            // == 0. So lengths 0 and 2 or more pass, while a single character disables submit and
            // shows mTips.
            if (edit_nick_name.getText().toString().length() >= 2 && !edit_nick_name.getText().toString().equals("") || edit_nick_name.getText().toString().length() == 0) {
                // 输入的字符不少于两个  或者已经没有字符了
                if (before == 0 && start == 0) {
                    // 第一次 输入字符
                } else {
                    mDoneSubmit.setTextColor(getResources().getColor(R.color.blue));
                    mDoneSubmit.setEnabled(true);
                }
                mTips.setVisibility(TextView.INVISIBLE);
            } else {
                mDoneSubmit.setTextColor(getResources().getColor(R.color.gray_b8b8b8));
                mDoneSubmit.setEnabled(false);
                mTips.setVisibility(TextView.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Only non-empty stored values overwrite the views; empty ones leave whatever the layout or an
     * earlier resume put there.
     */
    private void setUserInfo() {
        String nick = PrefUtils.getString(App.getInstance(), Key.NICKNAME);
        if (nick != null && !nick.equals("")) {
            edit_nick_name.setText(PrefUtils.getString(App.getInstance(), Key.NICKNAME));
        }
        String account = PrefUtils.getString(App.getInstance(), Key.NAME);
        if (account != null && !account.equals("")) {
            // The account name is shown with an "@" prefix, for example "@name".
            name.setText("@" + PrefUtils.getString(App.getInstance(), Key.NAME));
        }

        setUserIcon() ;
    }
    // 用户头像
    private void setUserIcon() {
        // 联网设置 头像
        String icon = PrefUtils.getString(App.getInstance(), Key.ICON);
        // The stored icon is a server-relative path loaded from the API base plus that path; with
        // no stored icon the stub drawable is shown instead.
        if (icon != null && !icon.equals("")) {
            Picasso.with(App.getInstance())
                    .load(Http.URL + PrefUtils.getString(App.getInstance(), Key.ICON))
                    .placeholder(R.drawable.icon_stub)
                    .error(R.drawable.icon_stub)
                    .into(user_icon);
            AppConfig.Log.e(TAG, "联网设置-- ICON = " + Http.URL + PrefUtils.getString(App.getInstance(), Key.ICON) ) ;
        } else {
            Picasso.with(App.getInstance())
                    .load(R.drawable.icon_stub)
                    .into(user_icon);
        }
    }

}
