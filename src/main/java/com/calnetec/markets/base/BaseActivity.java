/*
 * Abstract base for the app's activities: onCreate hides the title bar, inflates the layout from
 * getContentViewId, calls initView and then handleIntent with the launch intent, and registers the
 * instance in the shared mActivities list, which onDestroy removes it from. The static activity
 * field holds whichever instance is between onResume and onPause, and onResume also forces
 * portrait. The title-bar helpers look up fixed view ids in the current layout and do nothing when
 * the layout lacks them. killAll finishes every registered activity, clears the app cache and ends
 * the process.
 */
package com.calnetec.markets.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnetec.markets.App;
import com.calnetec.markets.R;
import com.calnetec.markets.utils.DataCleanManager;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";
    /**
     * 当前的Activity跟上下文
     */
    public Activity mActivity;
    /**
     * 实例
     */
    public static BaseActivity activity;
    /**
     * 全部的Activity
     */
    public final static List<BaseActivity> mActivities = new LinkedList<BaseActivity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除应用程序的标题栏
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // This must follow supportRequestWindowFeature, because window features have to be
        // requested before any content is set.
        setContentView(getContentViewId());
        initView();
        // Assigned only after initView returns, so a subclass's initView still sees mActivity as
        // null.
        mActivity = this;
        Intent intent = getIntent();
        if (intent != null)
            handleIntent(intent);

        // Guarded by the same lock that killAll takes when it copies the list.
        synchronized (mActivities) {
            mActivities.add(this);
        }
    }

    /**
     * 设置头部左侧监听
     */
    public void setTitleLeftBackClickListener(View.OnClickListener onClickListener) {
        ImageView left_back = (ImageView) findViewById(R.id.back_btn);
        if (left_back != null) {
            left_back.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置右侧图片
     */
    public void setTitleRightImgRes(int res) {
        ImageView img = (ImageView) findViewById(R.id.ll_search_img);
        if (img != null) {
            img.setImageResource(res);
        }
    }

    /**
     * 设置头部右侧监听
     */
    public void setTitleRightClickListener(View.OnClickListener onClickListener) {
        ImageView reload = (ImageView) findViewById(R.id.ll_search_img);
        if (reload != null) {
            reload.setOnClickListener(onClickListener);
        }
    }


    /**
     * 设置标题
     */
    public TextView setTitle(String pm) {
        TextView title = (TextView) findViewById(R.id.title);
        if (title != null) {
            // A null argument shows the activity's own title instead.
            title.setText(pm == null ? getTitle() : pm);
        }
        return title;
    }

    /**
     * 隐藏头部按钮
     */
    public void hideTitleLeftBtn() {
        ImageView left_back = (ImageView) findViewById(R.id.back_btn);
        if (left_back != null) {
            left_back.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏头部按钮
     */
    public void hideTitleRightBtn() {
        ImageView reload = (ImageView) findViewById(R.id.ll_search_img);
        if (reload != null) {
            reload.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int kCode, KeyEvent kEvent) {
        if (KeyEvent.KEYCODE_BACK == kCode) {

            // With exactly one back-stack entry, Back finishes the activity instead of popping
            // that last fragment; with zero or several entries the default handling runs.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                finish();
                return true;
            }

        }
        return super.onKeyDown(kCode, kEvent);
    }


    protected void handleIntent(Intent intent) {

    }

    /**
     * 返回一个contentView
     */
    protected abstract int getContentViewId();

    /**
     * 初始化UI
     */
    protected abstract void initView();


    /**
     * 打开一个新的Activity
     */
    public void launcherActivity(Class activity) {
        Intent intent = new Intent(BaseActivity.this, activity);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Set here and cleared in onPause, so this static refers only to a resumed BaseActivity
        // and is null otherwise.
        activity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activity = null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (mActivities) {
            mActivities.remove(this);
        }
    }

    /**
     * 结束所有的Activity
     */
    public void killAll() {
        List<BaseActivity> copy;
        // The list is copied under the lock and finished from the copy, so removals made by
        // onDestroy cannot change the list while it is iterated.
        synchronized (mActivities) {
            copy = new LinkedList<BaseActivity>(mActivities);
        }
        for (BaseActivity activity : copy) {
            activity.finish();
        }
        DataCleanManager.clearAllCache(App.getInstance()); //清除应用缓存
        // The process is killed straight after finish is requested, so the finished activities'
        // later lifecycle callbacks may never run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void go2Activity(Context context, Class<?> to, Bundle bundle) {
        // A null bundle becomes an empty one, so putExtras always receives a value.
        if (bundle == null) {
            bundle = new Bundle();
        }
        Intent intent = new Intent(context, to);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
