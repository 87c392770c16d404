/*
 * A full-area status overlay for content screens, switching between a spinning loading state, a
 * load-failed state and a no-data state by toggling the visibility of child views from one
 * inflated layout. loadSuccess hides the whole overlay, and show brings it back in the loading
 * state. The refresh button, visible in the failed and no-data states, returns the overlay to
 * loading and notifies the registered OnReloadListener so the caller can fetch again.
 */
package com.calnetec.markets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnetec.markets.R;

/**
 * 过渡页面
 */
public class TransitionView extends RelativeLayout implements View.OnClickListener {

    /**
     * 重新加载ListView
     */
    private OnReloadListener onReloadListener;

    /**
     * Clears the backgrounds of the root layout and the loading, error and no-data views so
     * whatever lies beneath shows through; the refresh button keeps its own background.
     */
    public void setBgTouMing() {
        loading.setBackgroundColor(getResources().getColor(R.color.transparent));
        loadingTextView.setBackgroundColor(getResources().getColor(R.color.transparent));
        errorView.setBackgroundColor(getResources().getColor(R.color.transparent));
        nodataTX.setBackgroundColor(getResources().getColor(R.color.transparent));
        nodataTX1.setBackgroundColor(getResources().getColor(R.color.transparent));
        nodata.setBackgroundColor(getResources().getColor(R.color.transparent));
        mRootLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * 重新加载ListView
     */
    public interface OnReloadListener {
        /**
         * Called after the overlay has already switched back to the loading state.
         */
        void onReload();
    }

    /**
     * 设置重新加载
     */
    public void setOnReloadListener(OnReloadListener onReloadListener) {
        this.onReloadListener = onReloadListener;
    }

    /**
     * Result of inflating into this view, so it is this view itself; child lookups go through it.
     */
    private RelativeLayout netErrorView;
    /**
     * 正在加载
     */

    private ImageView loading;
    /**
     * Container around the loading image; the loading, failed and no-data states toggle it along
     * with the image.
     */
    private RelativeLayout loading_img_layout;
    private TextView loadingTextView;
    /**
     * 加载失败
     */
    private ImageView errorView;
    /**
     * Refresh button, shown only in the failed and no-data states; its clicks go to onClick.
     */
    private Button reflesh;
    /**
     * 无数据
     */
    private ImageView nodata;

    private LinearLayout mRootLayout;
    /**
     * Upper and lower message lines shared by the failed and no-data states, each of which
     * overwrites their text.
     */
    private TextView nodataTX;

    private TextView nodataTX1;


    public TransitionView(Context context) {
        super(context);
        initView(context);
    }

    public TransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the layout here and returns this view, which is why
        // the cast to RelativeLayout holds.
        netErrorView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.transitionview, this);
        mRootLayout = (LinearLayout) netErrorView.findViewById(R.id.root);
        loading = (ImageView) netErrorView.findViewById(R.id.loading);
        loading_img_layout = (RelativeLayout) netErrorView.findViewById(R.id.loading_img_layout);
        // The spinner animation starts once here; state changes only hide or show the image and do
        // not restart it.
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_loading);
        loading.startAnimation(loadingAnimation);
        loadingTextView = (TextView) netErrorView.findViewById(R.id.loadingTextView);
        errorView = (ImageView) netErrorView.findViewById(R.id.errorView);
        reflesh = (Button) netErrorView.findViewById(R.id.reflesh);
        nodata = (ImageView) netErrorView.findViewById(R.id.nodata);
        nodataTX = (TextView) netErrorView.findViewById(R.id.nodataTX);
        nodataTX1 = (TextView) netErrorView.findViewById(R.id.nodataTX1);
        // Only the refresh button is wired to onClick, so the click handler needs no check of
        // which view was clicked.
        reflesh.setOnClickListener(this);
    }

    /**
     * 完成
     */
    public void loadSuccess() {
        // Hides the whole overlay; the inner state is left as it is until show or another state
        // method resets it.
        setVisibility(View.GONE);
    }

    public void show() {
        // Resetting to loading before becoming visible keeps a stale failed or no-data state from
        // appearing.
        reLoad();
        setVisibility(View.VISIBLE);
    }

    /**
     * 加载失败
     */
    public void loadFail() {
        loading.setVisibility(View.GONE);
        loadingTextView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        reflesh.setVisibility(View.VISIBLE);
        nodataTX.setVisibility(View.VISIBLE);
        nodataTX1.setVisibility(View.VISIBLE);
        nodata.setVisibility(View.GONE);
        // Replaces any text from setEmptyText with the standard failure messages.
        nodataTX.setText(getResources().getString(R.string.loadfail));
        nodataTX1.setText(getResources().getString(R.string.againtry));
        loading_img_layout.setVisibility(View.GONE);
    }

    /**
     * 重新加载
     */
    public void reLoad() {
        // Does not change this view's own visibility; after loadSuccess, show must be called
        // instead to bring the overlay back.
        loading.setVisibility(View.VISIBLE);
        loading_img_layout.setVisibility(View.VISIBLE);
        loadingTextView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        reflesh.setVisibility(View.GONE);
        nodataTX.setVisibility(View.GONE);
        nodataTX1.setVisibility(View.GONE);
        nodata.setVisibility(View.GONE);
    }

    /**
     * 无数据
     */
    public void emptyView() {
        loading.setVisibility(View.GONE);
        loading_img_layout.setVisibility(View.GONE);
        loadingTextView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // Unlike loadFail, the error image stays hidden and the no-data image shows, but both
        // states offer the refresh button.
        reflesh.setVisibility(View.VISIBLE);
        nodataTX.setVisibility(View.VISIBLE);
        nodataTX1.setVisibility(View.VISIBLE);
        nodata.setVisibility(View.VISIBLE);
        // Overwrites custom text, so custom messages must be set with setEmptyText after this
        // call.
        nodataTX.setText(getResources().getString(R.string.nomoredata));
        nodataTX1.setText(getResources().getString(R.string.waitagaintry));
    }

    /**
     * 设置空数据文字
     *
     * @param upStr
     * @param downStr
     */
    public void setEmptyText(String upStr, String downStr) {
        // Only changes the text; it neither switches state nor makes the lines visible.
        nodataTX.setText(upStr);
        nodataTX1.setText(downStr);
    }

    @Override
    public void onClick(View view) {
        // The overlay switches to loading before the listener runs; with no listener it simply
        // stays in the loading state.
        reLoad();
        if (onReloadListener != null) {
            onReloadListener.onReload();
        }
    }
}
