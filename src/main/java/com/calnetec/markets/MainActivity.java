/*
 * Hosts the app's main screen, where a bottom radio group switches between three fragments that
 * share one container and are hidden and shown rather than replaced. initView() registers a
 * receiver that lets other code pick a tab by broadcast, wires a Facebook login callback that
 * onActivityResult() feeds, logs the signing key hash and asks the server whether a newer build
 * exists. Setting up the views also requests the phone-state permission, and both outcomes end in
 * init(), which posts a map of device details to the server. Device identifiers and the activity
 * itself sit in static fields shared by those static methods.
 */
package com.calnetec.markets;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.calnetec.markets.Entity.Entity;
import com.calnetec.markets.activity.LoginRegisterActivity;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.base.BaseActivity;
import com.calnetec.markets.bean.InitBean;
import com.calnetec.markets.bean.Update;
import com.calnetec.markets.bean.UpdateBean;
import com.calnetec.markets.broadcast.BroadCastManager;
import com.calnetec.markets.fragment.CategoryFragment;
import com.calnetec.markets.fragment.HomeFragment;
import com.calnetec.markets.fragment.UserCenterFragment;
import com.calnetec.markets.net.BaseRetrofit;
import com.calnetec.markets.utils.BaseUtils;
import com.calnetec.markets.utils.DownLoadUtils;
import com.calnetec.markets.view.CustomDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private HomeFragment homeFragment;
    private UserCenterFragment userCenterFragment;
    private CategoryFragment categoryFragment;
    private static HashMap<Integer, Fragment> fragments;
    private RadioGroup main_radio_group;
    private RadioButton main_bottom_home, main_bottom_user, main_bottom_category;
    /**
     * Time in milliseconds of the last Back press on the home page that showed the exit toast; it
     * starts at 0, so the first such press always shows the toast.
     */
    private long mExitTime;
    /**
     * Holds one of the Entity page constants, set by showFragment(); BackPressed() reads it to
     * choose between going home and exiting.
     */
    private int mCurrentPage = 0;
    private static final String TAG = "MainActivity";
    private CallbackManager callbackManager;
    private LocalReceiver mReceiver;
    /**
     * Set in initView() and cleared in onDestroy(); the static init() passes it to getPhontFBL()
     * for the screen resolution.
     */
    private static MainActivity activity;
    /**
     * imei, imsi and uuid are filled only by the permission-granted callback and stay unset when
     * READ_PHONE_STATE is denied; mac is filled by init() on both paths.
     */
    public static String uuid;
    public static String imei;
    public static String imsi;
    public static String mac;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here; every other key goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackPressed();
        }
        // Returning true for Back consumes the key, so the activity is not finished by the default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // Stored before findViews() because findViews() starts the permission request, whose
        // callback may call init(), which reads this field.
        activity = this;
        findViews();
        try {
            // The action name Entity.Main_BroadCast_Type is also the extra key LocalReceiver reads
            // the page from.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Entity.Main_BroadCast_Type);
            mReceiver = new LocalReceiver();
            BroadCastManager.getInstance().registerReceiver(this, mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initFaceBookBtn();

        getKeyHash();

        checkUpdate();

    }

    /**
     * Takes a SHA-1 digest of each signing certificate and logs it Base64-encoded; nothing is
     * returned or stored, and a lookup or algorithm failure only logs the exception name.
     */
    private void getKeyHash() {
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest per signature, so each logged hash covers one certificate only.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String KeyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                AppConfig.Log.e("KeyHash:", "KeyHash:" + KeyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppConfig.Log.e(TAG, "NameNotFoundException");

        } catch (NoSuchAlgorithmException e) {
            AppConfig.Log.e(TAG, "NoSuchAlgorithmException");
        }

    }

    private void initFaceBookBtn() {

        // The callback manager must exist before any activity result arrives, because
        // onActivityResult() forwards every result to it without a null check.
        callbackManager = CallbackManager.Factory.create();
        // Success, cancel and error are only logged; no login state is changed here.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AppConfig.Log.e(TAG, "onSuccess");
                    }

                    @Override
                    public void onCancel() {
                        AppConfig.Log.e(TAG, "onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        AppConfig.Log.e(TAG, "onError");

                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to the Facebook callback manager first, which dispatches a login
        // outcome to the callback registered in initFaceBookBtn().
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void findViews() {
        main_radio_group = (RadioGroup) findViewById(R.id.main_radio_group);
        main_bottom_home = (RadioButton) findViewById(R.id.main_bottom_home);
        main_bottom_user = (RadioButton) findViewById(R.id.main_bottom_user);
        main_bottom_category = (RadioButton) findViewById(R.id.main_bottom_category);
        main_radio_group.setOnCheckedChangeListener(this);
        // Home is shown directly rather than through a radio button, so mCurrentPage starts at the
        // home page.
        showFragment(Entity.HOME_PAGE);
        // The permission request starts here, so the device report is sent once each time the
        // views are set up.
        requestPermissions();
    }

    /**
     * A dialog is offered only when the server flags an update (isUpdate == 1) and
     * compareVersion() returns 1 for the server's version code against the installed one, both
     * turned into strings by concatenating with "". The positive button hands the APK URL to the
     * download manager; the negative one does nothing.
     */
    private void checkUpdate(){
        BaseRetrofit.getUpdate(new Callback<UpdateBean>() {
            @Override
            public void onResponse(Call<UpdateBean> call, Response<UpdateBean> response) {
                AppConfig.Log.e(TAG, "url = " + call.request().url());
                final Update update = response.body().getData();
                if (update.getIsUpdate() == 1){

                    int isupdate = BaseUtils.compareVersion(update.getVersionCode() + "", BaseUtils.getVersionCode(MainActivity.this) + "");
                    if (isupdate != 0){
                        if (isupdate == 1){
                            CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
                            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DownLoadUtils.intoDownloadManager(update.getApkUrl());
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.create().show();
                        }

                    }
                }
                // Recomputed only for the log line below; this value does not affect the dialog.
                int isupdate = BaseUtils.compareVersion(update.getVersionCode() + "", BaseUtils.getVersionCode(MainActivity.this) + "");
                AppConfig.Log.e(TAG, "isupdate = " + isupdate +",getVersionCode = " + BaseUtils.getVersionCode(MainActivity.this));
            }

            // Network failures are dropped silently, with no retry and no dialog.
            @Override
            public void onFailure(Call<UpdateBean> call, Throwable t) {

            }
        });
    }

    /**
     * Static, so it reaches a context through App.getInstance(). Both answers end in init(), so
     * the device report is sent whether or not READ_PHONE_STATE is granted.
     */
    private static void requestPermissions() {
        PermissionsUtil.requestPermission(App.getInstance(), new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                // These three identifiers are read only after the grant; on denial they keep
                // whatever value they had before.
                imsi = BaseUtils.getIMSI(App.getInstance());
                imei = BaseUtils.getIMEI(App.getInstance());
                uuid = BaseUtils.getDeviceUuid(App.getInstance());
                init();
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                init();
            }
        }, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Builds the device report as string pairs and posts it with BaseRetrofit.init(); the reply is
     * only logged.
     */
    private static void init() {

        Map<String, String> map = new HashMap<>();
        // The MAC address is read on both permission paths, unlike the identifiers set in the
        // grant callback.
        mac = BaseUtils.getMac(App.getInstance());
        map.put("imei", imei);
        map.put("imsi", imsi);
        map.put("mac", mac);
        map.put("uuid", uuid);
        map.put("device_version", Build.VERSION.RELEASE);
        // Concatenating with "" turns a null into the text "null" instead of a null map value.
        map.put("device_type", "" + Build.TYPE);
        map.put("os_version", "" + Build.VERSION.RELEASE);
        map.put("os_flag", "Android");
        map.put("resolution", BaseUtils.getPhontFBL(activity));
        // Always sent as an empty string.
        map.put("mode", "");
        map.put("app_version", BaseUtils.getVersionCode(App.getInstance()) + "");
        map.put("producer", BaseUtils.getPhone() + "");
        // Only codes 1 to 5 add a network key; for example 4 sends "4G", while any other code
        // leaves the key out of the map entirely.
        int state = BaseUtils.getNetworkState(App.getInstance());
        switch (state) {
            case 1: {
                map.put("network", "WIFI");
            }
            break;
            case 4: {
                map.put("network", "4G");
            }
            break;
            case 2: {
                map.put("network", "2G");
            }
            break;
            case 3: {
                map.put("network", "3G");
            }
            break;
            case 5: {
                map.put("network", "MOBILE");
            }
            break;

        }
        AppConfig.Log.e(TAG, "map = " + map.toString());
        BaseRetrofit.init(new Callback<InitBean>() {
            @Override
            public void onResponse(Call<InitBean> call, Response<InitBean> response) {
                // Any exception while reading the reply, such as a null body, is swallowed, so a
                // bad reply only loses the log line.
                try {
                    AppConfig.Log.e(TAG, "init url = " + call.request().url());
                    if (response.body().getCode() == Entity.Succeed) {
                        AppConfig.Log.e(TAG, "init 成功了");
                    } else {
                        AppConfig.Log.e(TAG, "init 失败了");
                    }
                } catch (Exception e) {

                } finally {

                }

            }

            @Override
            public void onFailure(Call<InitBean> call, Throwable t) {
            }
        }, map);
    }


    /**
     * Hides every fragment already created, then shows the requested one, creating it and adding
     * it to fragment_container on first use. Fragments are never removed, so each keeps its state
     * across tab switches. An index matching no case leaves all of them hidden and mCurrentPage
     * unchanged.
     */
    private void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragment(transaction);
        switch (index) {
            case Entity.HOME_PAGE:
                if (homeFragment != null) {
                    transaction.show(homeFragment);
                } else {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.fragment_container, homeFragment);
                }
                mCurrentPage = Entity.HOME_PAGE;
                break;
            case Entity.USER_CENTER_PAGE:
                if (userCenterFragment != null) {
                    transaction.show(userCenterFragment);
                } else {
                    userCenterFragment = new UserCenterFragment();
                    transaction.add(R.id.fragment_container, userCenterFragment);
                }
                mCurrentPage = Entity.USER_CENTER_PAGE;
                break;
            case Entity.CATEGORY_PAGE:
                if (categoryFragment != null) {
                    transaction.show(categoryFragment);
                } else {
                    categoryFragment = new CategoryFragment();
                    transaction.add(R.id.fragment_container, categoryFragment);
                }
                mCurrentPage = Entity.CATEGORY_PAGE;
                break;

        }
        // commitAllowingStateLoss lets this run even after the activity's state has been saved,
        // for instance from a broadcast, at the cost that the change may not survive a restore.
        transaction.commitAllowingStateLoss();

    }

    /**
     * Off the home page, Back returns home by checking the home button, which reaches
     * showFragment() through onCheckedChanged(). On home, two presses within 2000 ms exit. A press
     * at 10000 after one at 9000 is 1000 apart and calls killAll(). A press at 12000 is 3000
     * apart, so it shows the toast again and restarts the window.
     */
    private void BackPressed() {
        if (mCurrentPage != Entity.HOME_PAGE) {
            main_bottom_home.setChecked(true);
        } else {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this,getResources().getString(R.string.again_exit), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                killAll();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view to the analytics tracker on each resume, under the name
        // Image~MainActivity.
        App.getInstance().getDefaultTracker().setScreenName("Image~" + "MainActivity");
        App.getInstance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's currently checked id rather than checkedId; the two agree when the
        // listener fires after a check.
        int radioButton = group.getCheckedRadioButtonId();
        switch (radioButton) {
            case R.id.main_bottom_home:

                showFragment(Entity.HOME_PAGE);
                break;
            case R.id.main_bottom_category:

                showFragment(Entity.CATEGORY_PAGE);
                break;
            case R.id.main_bottom_user:
                // Without login the user tab opens the login screen instead. The shown fragment
                // and mCurrentPage stay as they were while the user button stays checked.
                if (App.isLogin) {


                    showFragment(Entity.USER_CENTER_PAGE);
                } else {
                    launcherActivity(LoginRegisterActivity.class);

                }
                break;

        }

    }


    /**
     * Hides only fragments already created; a null one has not been added to the transaction yet.
     */
    private void hideFragment(FragmentTransaction ft) {
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }
        if (userCenterFragment != null) {
            ft.hide(userCenterFragment);
        }
        if (categoryFragment != null) {
            ft.hide(categoryFragment);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initView() and lets go of the static activity.
        BroadCastManager.getInstance().unregisterReceiver(this, mReceiver);
        activity = null;
    }

    /**
     * Lets other parts of the app switch tabs by sending the Main_BroadCast_Type action with a
     * page constant in the extra of the same name; a missing extra reads as 0.
     */
    class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra(Entity.Main_BroadCast_Type, 0);
            // Called directly because setChecked() fires onCheckedChanged only when the button's
            // state actually changes. Re-selecting the already checked tab would otherwise show
            // nothing. Any type but 1 and 2 shows the category page, as its tab is checked below.
            showFragment(type == Entity.HOME_PAGE || type == Entity.USER_CENTER_PAGE ? type : Entity.CATEGORY_PAGE);
            // Checking a button that was not checked also fires onCheckedChanged(), which shows
            // the same page again, or for the user tab without login opens the login screen.
            if (type == Entity.HOME_PAGE) {
                main_bottom_home.setChecked(true);
            } else if (type == Entity.USER_CENTER_PAGE) {
                main_bottom_user.setChecked(true);
            } else {
                main_bottom_category.setChecked(true);
            }

        }
    }


}
