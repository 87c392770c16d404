/*
 * LinearLayout that draws border lines over its children; which sides, line width, colour and
 * insets are read once from BorderView attributes when the view is inflated from XML. dispatchDraw
 * either outlines all four edges when borders is set, or draws each side whose own flag is set,
 * using the fields that init fills.
 */
package com.calnetec.markets.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calnetec.markets.R;

/**
 * 边框使用的简单线性布局 BaseLinearLayout， 可以处理已边框显示为主题，宽度以边框为主题  父类使用 LinearLayout 基本功能都使用
 */

public class BaseLinearLayout extends LinearLayout {
    private static final String TAG = "BaseLinearLayout";

    /**
     * Skips init, so a view built in code keeps every border flag false and draws no border.
     */
    public BaseLinearLayout(Context context) {
        super(context);
    }

    public BaseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private int mColor;//边框颜色
    boolean borders = false;//四周同时显示
    boolean borderLeft = false;//左边
    boolean borderTop = false;//上边
    boolean borderRight = false;//右边
    boolean borderBottom = false;//低边


    //边框粗度
    private float mLineWidth = 1;
    //左边距始
    private float mPaddingLeft = 0;
    //右边距始
    private float mPaddingRight = 0;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the border lines land on top of them.
        super.dispatchDraw(canvas);
        Paint dashedPaint = new Paint();
        int color = dashedPaint.getColor();

        dashedPaint.setColor(this.mColor);
        dashedPaint.setStrokeWidth(mLineWidth);
        // borders takes precedence: when true, the per-side flags and both insets are ignored.
        if (borders) {
            //四边显示

            canvas.drawLine(0, 0, 0, getHeight() - 1, dashedPaint);//左边
            canvas.drawLine(0, 0, getWidth() - 1, 0, dashedPaint);//顶边
            // getWidth() - 1 is the last pixel column, e.g. a 100-px-wide view draws its right
            // edge at x = 99; the stroke is centred on that line, so part of a thick line falls
            // outside the view.
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, dashedPaint);//右边框
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, dashedPaint);//底边

        } else {

            if (borderLeft)
                canvas.drawLine(0, 0, 0, getHeight(), dashedPaint);//左边
            // The top line is inset only on the left; mPaddingRight does not shorten it.
            if (borderTop)
                canvas.drawLine(0 + mPaddingLeft, 0, getWidth() - 1, 0, dashedPaint);//顶边
            if (borderRight)
                canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, dashedPaint);//右边框
            // Inset at both ends: for width 200 and 16-px insets the line runs from x = 16 to x =
            // 183.
            if (borderBottom)
                canvas.drawLine(0 + mPaddingLeft, getHeight() - 1, getWidth() - 1 - mPaddingRight, getHeight() - 1, dashedPaint);//低边
        }

        dashedPaint.setColor(color);
    }

    /**
     * 初始化必要属性
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BorderView);
        // getDimension turns dp or sp values into pixels; an unset width falls back to 1 px.
        mLineWidth = typedArray.getDimension(R.styleable.BorderView_borderLineWidth, 1f);//线宽
        mPaddingLeft = typedArray.getDimension(R.styleable.BorderView_borderPaddingLeft, 0);//左边距
        mPaddingRight = typedArray.getDimension(R.styleable.BorderView_borderPaddingRight, 0);//右边距
        mColor = typedArray.getColor(R.styleable.BorderView_borderLineColor, 0xff888888);//线颜色

        borders = typedArray.getBoolean(R.styleable.BorderView_borders, false);
        borderLeft = typedArray.getBoolean(R.styleable.BorderView_borderLeft, false);
        borderTop = typedArray.getBoolean(R.styleable.BorderView_borderTop, false);
        borderRight = typedArray.getBoolean(R.styleable.BorderView_borderRight, false);
        borderBottom = typedArray.getBoolean(R.styleable.BorderView_borderBottom, false);
        // The TypedArray must not be read after recycle, so every attribute is copied into a field
        // first.
        typedArray.recycle();
    }
}
