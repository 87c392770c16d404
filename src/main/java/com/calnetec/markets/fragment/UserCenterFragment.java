/*
 * Shows the signed-in user's profile (nickname, name, email, avatar) and lets the user change the
 * avatar or open the edit, history, help and about screens. The profile is read from PrefUtils on
 * every onResume, so values saved by other screens show up when the user returns here. Changing
 * the avatar runs as a chain: tapping the icon requests permissions, then opens a gallery with a
 * square crop, then shows the cropped file at once, then compresses it and posts it as Base64. A
 * successful upload stores the server's relative icon path under "icon" and reloads the image from
 * the server.
 */
package com.calnetec.markets.fragment;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.calnetec.markets.App;
import com.calnetec.markets.Entity.Entity;
import com.calnetec.markets.R;
import com.calnetec.markets.activity.EditUserActivity;
import com.calnetec.markets.activity.GameHistoryActivity;
import com.calnetec.markets.activity.WebViewActivity;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.app.AppToast;
import com.calnetec.markets.base.BaseActivity;
import com.calnetec.markets.base.BaseFragment;
import com.calnetec.markets.utils.BaseUtils;
import com.calnetec.markets.utils.HttpUtils;
import com.calnetec.markets.utils.PrefUtils;
import com.calnetec.markets.view.CircleImageView;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Holds the class's simple name, "UserCenterFragment". It serves as the log tag and also forms
     * part of the analytics screen name sent in onResume.
     */
    private static final String TAG = UserCenterFragment.class.getSimpleName();

    /**
     * The root view passed to initView. findViews and the upload callback look child views up from
     * it, so it must be set before either one runs.
     */
    private View contentView;
    private TextView username, email, nick_name, history, about,help;
    private CircleImageView user_icon;
    private RelativeLayout user_info;


    /**
     * Assigns contentView before findViews, because findViews reads it. The title bar shows only
     * the user-center title, with both side buttons hidden.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        contentView = view;
        hideTitleLeftBtn();
        hideTitleRightBtn();
        setTitle(getResources().getString(R.string.user_center));

        findViews();

    }

    /**
     * Click listeners go only on the user info row, the icon, help, about and history, and onClick
     * dispatches on those ids. The nickname, name and email views only display text.
     */
    private void findViews() {

        user_info = contentView.findViewById(R.id.user_info);
        user_info.setOnClickListener(this);
        nick_name = contentView.findViewById(R.id.nick_name);
        email = contentView.findViewById(R.id.email);
        username = contentView.findViewById(R.id.username);
        user_icon = contentView.findViewById(R.id.user_icon);
        user_icon.setOnClickListener(this);
        help = contentView.findViewById(R.id.help);
        help.setOnClickListener(this);
        about = contentView.findViewById(R.id.about);
        about.setOnClickListener(this);
        history = contentView.findViewById(R.id.history);
        history.setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {

        return R.layout.user_center_fragment;
    }


    /**
     * The profile is refreshed before the analytics hit, so the fields update on each return to
     * this screen. When no "name" preference is stored, or it is empty, the hit uses "nobody". For
     * example, a stored name "player1" gives the screen name "Image~UserCenterFragment,player1".
     */
    @Override
    public void onResume() {
        super.onResume();
        setUserInfo();
        String userName = "nobody";

        if (PrefUtils.getString(App.getInstance(), "name") != null && !PrefUtils.getString(App.getInstance(), "name").equals("")) {
            userName = PrefUtils.getString(App.getInstance(), "name");
        }
        App.getInstance().getDefaultTracker().setScreenName("Image~" + TAG + "," + userName);
        App.getInstance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

    }

    //设置用户数据
    private void setUserInfo() {


        AppConfig.Log.e(TAG, "设置一次用户的数据 /// nickname = " + PrefUtils.getString(App.getInstance(), "nickname"));
        AppConfig.Log.e(TAG, "本地地址 = " + PrefUtils.getString(App.getInstance(), "LoactionIconRes"));

        // Each text view is set only when its preference is non-null and non-empty. A missing
        // value leaves the view's current text as it is instead of clearing it.
        if (PrefUtils.getString(App.getInstance(), "nickname") != null && !PrefUtils.getString(App.getInstance(), "nickname").equals("")) {
            nick_name.setText(PrefUtils.getString(App.getInstance(), "nickname"));
        }
        if (PrefUtils.getString(App.getInstance(), "name") != null && !PrefUtils.getString(App.getInstance(), "name").equals("")) {
            username.setText(PrefUtils.getString(App.getInstance(), "name"));
        }
        if (PrefUtils.getString(App.getInstance(), "email") != null && !PrefUtils.getString(App.getInstance(), "email").equals("")) {

            email.setText(PrefUtils.getString(App.getInstance(), "email"));
        }


        // The stored "icon" is a path relative to the API host, so it is appended to the host
        // before loading. The stub drawable covers loading, errors and the case where no icon is
        // stored. The local "LoactionIconRes" path is only logged here and never displayed.
        if (PrefUtils.getString(App.getInstance(), "icon") != null && !PrefUtils.getString(App.getInstance(), "icon").equals("")) {

            Picasso.with(App.getInstance()).load("http://api.arcade-hub.example/" + PrefUtils.getString(App.getInstance(), "icon")).placeholder(R.drawable.icon_stub).error(R.drawable.icon_stub).into(user_icon);
            AppConfig.Log.e(TAG, "联网设置");

        } else {

            Picasso.with(App.getInstance()).load(R.drawable.icon_stub).into(user_icon);
        }

    }


    //选择照片
    private void selectIcon() {

        // Opens a single-selection image picker that forces a crop with a single 3:3 option. The
        // picker uses Fresco to load thumbnails, and the subscriber gets the result once the crop
        // is confirmed.
        RxGalleryFinal
                .with(getActivity())
                .image()
                .radio()
                .cropAspectRatioOptions(0, new AspectRatio("3:3", 30, 30 ))
                .crop()
                .imageLoader(ImageLoaderType.FRESCO)
                .subscribe(new RxBusResultDisposable<ImageRadioResultEvent>() {
                    @Override
                    protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
                        // Uses the path of the cropped file, not the original image, for both the
                        // local preview and the upload.
                        String path = imageRadioResultEvent.getResult().getCropPath();

                        // If the icon view is gone, the path is not saved and nothing is uploaded.
                        // When it exists, the local file is shown before the upload starts, so the
                        // user sees the new avatar while the request is still running.
                        if (user_icon != null) {

                            //保存本地头像地址
                            PrefUtils.putString(App.getInstance(), "LoactionIconRes", path);
                            Picasso.with(App.getInstance()).load(new File(path)).placeholder(R.drawable.icon_stub).error(R.drawable.icon_stub).into(user_icon);
                            updateUserIcon(path);

                        }
                    }
                })
                .openGallery();
    }

    /**
     * Turns the cropped file into a bitmap through BaseUtils.compressPixel and passes it straight
     * to upLoadIcon. That call needs a non-null bitmap.
     */
    private void updateUserIcon(String path) {


        Bitmap bitmap = BaseUtils.compressPixel(path);
        upLoadIcon(bitmap);
    }


    private void upLoadIcon(Bitmap bitmap) {

        //把图片转换成Base64字符串上传
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 100, so any size reduction comes from compressPixel and not
        // from this step.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] photodata = baos.toByteArray();

        // Base64.DEFAULT adds line breaks to the encoded text. The server receives the string
        // exactly as encoded.
        String image_string = Base64.encodeToString(photodata, Base64.DEFAULT);

        HashMap<String, String> hashMap = new HashMap<>();


        // The uid is stored as an int but is sent as a string form field, next to the saved token.
        hashMap.put("user", "" + PrefUtils.getInt(getActivity(), "uid"));
        hashMap.put("token", PrefUtils.getString(getActivity(), "token"));

        // The prefix makes the payload a JPEG data URI, which the server receives in the "file"
        // field.
        image_string = "data:image/jpeg;base64," + image_string;

        hashMap.put("file", image_string);
        // OkHttp calls both callbacks on a background thread. That is why the view update below is
        // posted back to the UI thread.
        HttpUtils.getInstance().httpPost_map("http://api.arcade-hub.example/v2/upload", hashMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                AppConfig.Log.e(TAG, "上传头像 onFailure url = " + call.request().url());
                AppToast.showToast(App.getInstance().getString(R.string.network_error));

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {


                AppConfig.Log.e(TAG, "上传头像 111 onResponse url = " + call.request().url());

                // The response body can be read only once, so it is kept in jsonStr for parsing
                // and for the error log.
                final String jsonStr = response.body().string();
                AppConfig.Log.e(TAG, "上传头像 111--->  json : " + jsonStr);

                try {
                    JSONObject json = new JSONObject(jsonStr);

                    int code = json.getInt("code");

                    // Only the Entity.Succeed code is treated as success. In that case "data"
                    // holds the new relative icon path, which is saved so that the next
                    // setUserInfo loads it from the server.
                    if (Entity.Succeed == code) {

                        final String iconUri = json.getString("data");

                        PrefUtils.putString(getHoldingActivity(), "icon", iconUri);

                        AppConfig.Log.e(TAG, "111 提交以后的头像地址 = " + iconUri);



                        // Looks the icon view up again from contentView if the field is null, so
                        // the reload has a target.
                        if (user_icon == null) {

                            user_icon = (CircleImageView) contentView.findViewById(R.id.user_icon);
                        }

                        // Picasso's into() has to run on the main thread, so the load from the
                        // server is posted through the host activity.
                        getHoldingActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Picasso.with(App.getInstance()).load("http://api.arcade-hub.example/" + iconUri).placeholder(R.drawable.icon_stub).error(R.drawable.icon_stub).into(user_icon);

                                AppConfig.Log.e(TAG, "上传成功 设置头像 更新头像成功");
                            }
                        });
                    } else {

                        // A non-success code shows the server's "msg" text to the user.
                        AppConfig.Log.e(TAG, "code = " + code);

                        AppToast.showToast(json.getString("msg"));

                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks "code", "data" or "msg", ends here
                    // and shows the generic network error.
                    e.printStackTrace();
                    AppConfig.Log.e(TAG, "e --- " + e.getMessage() + ",json = " + jsonStr);
                    AppToast.showToast(App.getInstance().getString(R.string.network_error));
                }

            }
        });

    }


    /**
     * 权限
     */
    private void requestCamera() {
        // The gallery opens only after both CAMERA and WRITE_EXTERNAL_STORAGE are granted. A
        // denial does nothing, so the user gets no feedback.
        PermissionsUtil.requestPermission(App.getInstance(), new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                //用户授予了权限
                selectIcon();

            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                //用户拒绝了该权限
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Each screen opens from the static BaseActivity.activity, not from this fragment's own host.
     * Help and about both open WebViewActivity, and pass their page through the "title" and "url"
     * bundle keys.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info://编辑用户
                go2Activity(BaseActivity.activity, EditUserActivity.class, null);
                break;
            case R.id.user_icon://头像
                requestCamera();
                break;
            case R.id.history://游戏记录
                go2Activity(BaseActivity.activity, GameHistoryActivity.class, null);
                break;
            case R.id.help://帮助
                // The title comes from the resources of that same static activity, so the text
                // follows its current locale.
                Bundle help = new Bundle();
                help.putString("title",BaseActivity.activity.getResources().getString(R.string.help));
                help.putString("url","http://arcade-hub.example/qa/help.html");
                go2Activity(BaseActivity.activity, WebViewActivity.class, help);
                break;
            case R.id.about://关于
                Bundle about = new Bundle();
                about.putString("title",BaseActivity.activity.getResources().getString(R.string.about));
                about.putString("url","http://arcade-hub.example/qa/about.html");
                go2Activity(BaseActivity.activity, WebViewActivity.class, about);
                break;

        }
    }
}
