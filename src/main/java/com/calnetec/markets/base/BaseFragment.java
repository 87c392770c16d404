/*
 * Abstract base for fragments hosted by a BaseActivity: onAttach keeps the host, onCreateView
 * inflates getLayoutId into a root view and hands it to initView, and the title-bar helpers search
 * that root for fixed ids and ignore any that are absent.
 */
package com.calnetec.markets.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnetec.markets.R;

public abstract class BaseFragment extends Fragment {
    /**
     * Set in onCreateView; every title helper dereferences it, so calling one before onCreateView
     * throws NullPointerException.
     */
    private View mRootView;
    private String TAG = "BaseFragment";
    protected BaseActivity mActivity;

    protected BaseActivity getHoldingActivity() {
        return mActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Because of this cast, a host that is not a BaseActivity fails here with
        // ClassCastException.
        mActivity = (BaseActivity) context;
    }

    /**
     * 布局ID
     */
    protected abstract int getLayoutId();

    /**
     * 设置布局
     */
    protected abstract void initView(View view, Bundle savedInstanceState);

    /**
     * fragemnt 启动一个activity
     */
    public void launcherActivity(Class activity) {
        // getHoldingActivity is null until onAttach has run.
        Intent intent = new Intent(getHoldingActivity(), activity);
        startActivity(intent);
    }

    /**
     * 设置头部左侧监听
     */
    public void setTitleLeftBackClickListener(View.OnClickListener onClickListener) {
        ImageView left_back = (ImageView) mRootView.findViewById(R.id.back_btn);
        if (left_back != null) {
            left_back.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置头部右侧监听
     */
    public void setTitleRightClickListener(View.OnClickListener onClickListener) {
        ImageView reload = (ImageView) mRootView.findViewById(R.id.ll_search_img);
        if (reload != null) {
            reload.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置标题
     */
    public TextView setTitle(String pm) {
        TextView title = (TextView) mRootView.findViewById(R.id.title);
        if (title != null) {
            // Unlike the activity version, null goes straight to setText rather than falling back
            // to a default title.
            title.setText(pm);
        }
        return title;
    }

    /**
     * 隐藏头部按钮
     */
    public void hideTitleLeftBtn() {
        ImageView left_back = (ImageView) mRootView.findViewById(R.id.back_btn);
        if (left_back != null) {
            left_back.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏头部按钮
     */
    public void hideTitleRightBtn() {
        ImageView reload = (ImageView) mRootView.findViewById(R.id.ll_search_img);
        if (reload != null) {
            reload.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        initView(mRootView, savedInstanceState);
        return mRootView;
    }

    public static void go2Activity(Context context, Class<?> to, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        Intent intent = new Intent(context, to);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
