/*
 * Base DialogFragment that subclasses complete by supplying a layout id and a convertView
 * callback. Chainable setters record margin, size, dim, position, animation, cancel and
 * full-screen guide options. onStart applies them to the dialog window each time the fragment
 * starts, and onSaveInstanceState with onCreate carries them across recreation. Setters must run
 * before the dialog starts to affect its first showing. show adds the fragment through a
 * transaction that tolerates state loss.
 */
package com.example.smartlaw.view.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.example.smartlaw.R;

public abstract class BaseSuperDialog extends DialogFragment {

    /**
     * Bundle keys, one per saved option; each must be the same in onSaveInstanceState and
     * onCreate.
     */
    private static final String MARGIN = "margin";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String DIM = "dim_amount";
    private static final String BOTTOM = "show_bottom";
    private static final String CANCEL = "out_cancel";
    private static final String ANIM = "anim_style";
    private static final String LAYOUT = "layout_id";
    private static final String GUIDE = "guide_view";

    /**
     * margin, width and height pass through dp2px. A value of 0 selects the default: screen width
     * minus both margins, or wrap content for height.
     */
    private int margin;
    private int width;
    private int height;
    private float dimAmount = 0.5f;
    private boolean showBottom;
    private boolean outCancel = true;
    private int animStyle;
    private boolean isGuideView = false;
    /**
     * Protected so subclasses can read it. It is filled from intLayoutId in onCreate.
     */
    protected int layoutId;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SuperDialog);

        // intLayoutId is asked first, then any saved value replaces it, so a recreated dialog
        // inflates the same layout as before.
        layoutId = intLayoutId();

        // Without saved state the fields keep whatever the setters recorded before showing.
        if (savedInstanceState != null) {
            margin = savedInstanceState.getInt(MARGIN);
            width = savedInstanceState.getInt(WIDTH);
            height = savedInstanceState.getInt(HEIGHT);
            dimAmount = savedInstanceState.getFloat(DIM);
            showBottom = savedInstanceState.getBoolean(BOTTOM);
            outCancel = savedInstanceState.getBoolean(CANCEL);
            animStyle = savedInstanceState.getInt(ANIM);
            layoutId = savedInstanceState.getInt(LAYOUT);
            isGuideView = savedInstanceState.getBoolean(GUIDE);
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        // convertView runs each time the view is created, including after recreation, so subclass
        // binding must not assume it runs only once.
        convertView(ViewHolder.create(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on every start, so setter changes made while the dialog is hidden take effect
        // the next time it starts.
        initParams();
    }
        private void initParams(){
            Window window = getDialog().getWindow();
        if(window != null){
            WindowManager.LayoutParams mParams = window.getAttributes();
            mParams.dimAmount = dimAmount;
            if(showBottom){
                mParams.gravity = Gravity.BOTTOM;
                // A bottom dialog with no animation gets DefaultAnimation. Because the field
                // itself is assigned, that choice is also saved with the state.
                if (animStyle == 0) {
                    animStyle = R.style.DefaultAnimation;
                }
            }
            // Guide mode fills the whole window and ignores width, height and margin.
            if(isGuideView){
                mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            }else {
                if(width==0){
                    // Example: if getScreenWidth returns 1080 and dp2px turns a margin of 16 into
                    // 48, the width is 1080 - 2 × 48 = 984 pixels.
                    mParams.width = Utils.getScreenWidth(getContext()) - Utils.dp2px(getContext(),margin) *2 ;
                }else {
                    mParams.width = Utils.dp2px(getContext(),width);
                }
                if(height==0){
                    mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }else {
                    mParams.height = Utils.dp2px(getContext(),height);
                }
            }
            // animStyle stays 0 when none was chosen and the dialog is not at the bottom.
            window.setWindowAnimations(animStyle);
            window.setAttributes(mParams);
        }
            // Outside the null check, so the cancel option is applied even when there is no
            // window.
            setCancelable(outCancel);
    }
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves every option, layoutId included, so onCreate can restore the exact configuration.
        outState.putInt(MARGIN, margin);
        outState.putInt(WIDTH, width);
        outState.putInt(HEIGHT, height);
        outState.putFloat(DIM, dimAmount);
        outState.putBoolean(BOTTOM, showBottom);
        outState.putBoolean(CANCEL, outCancel);
        outState.putInt(ANIM, animStyle);
        outState.putInt(LAYOUT, layoutId);
        outState.putBoolean(GUIDE, isGuideView);
    }

    /**
     * 设置Dialog的左右边距
     * @param margin
     * @return
     */
    public BaseSuperDialog setMargin(int margin) {
        // Setters only record values and return this for chaining; nothing reaches the window
        // until onStart.
        this.margin = margin;
        return this;
    }

    public BaseSuperDialog setWidth(int width) {
        this.width = width;
        return this;
    }

    /**
     * 设置Dialog的高
     * @param height
     * @return
     */
    public BaseSuperDialog setHeight(int height) {
        this.height = height;
        return this;
    }

    /**
     * 设置背景昏暗度
     * @param dimAmount
     * @return
     */
    public BaseSuperDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    /**
     * 是否底部显示
     * @param showBottom
     * @return
     */
    public BaseSuperDialog setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    public BaseSuperDialog setGuideView(boolean isGuideView){
        this.isGuideView=isGuideView;
        return this;
    }

    /**
     * 设置是否可以取消
     * @param outCancel
     * @return
     */
    public BaseSuperDialog setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    /**
     * 设置弹出和退出动画
     * @param animStyle
     * @return
     */
    public BaseSuperDialog setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    /**
     * 显示Dialog，以当前时间作为tag
     * @param manager  FragmentManager
     * @return
     */
    public BaseSuperDialog show(FragmentManager manager) {
        // The tag is the current time in milliseconds, so separate calls normally get different
        // tags and can add several instances.
        this.show(manager, String.valueOf(System.currentTimeMillis()));
        return this;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // commitAllowingStateLoss lets this run after the host has saved its state without an
            // IllegalStateException. Any exception from the transaction is caught and dropped, so
            // a failed show stays silent.
            manager.beginTransaction().add(this,tag).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }


/**
 * 视图转换监听
 *
 */
    public abstract void convertView(ViewHolder holder, BaseSuperDialog dialog);
    /**
     * 设置布局id
     * @return
     */
    public abstract int intLayoutId();
}
