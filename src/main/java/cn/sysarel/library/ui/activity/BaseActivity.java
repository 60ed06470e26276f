/*
 * Base class for screens that fixes the order of creation steps and tracks live activities.
 * onCreate adds the instance to a static list and removes the title bar if hiddenActionBar is set.
 * It then calls setRootView, binds @BindView fields against the decor view, and runs initData and
 * initWidget. Clicks on bound views reach widgetClick through onClick. Lifecycle callbacks record
 * activityState, and onDestroy removes the instance from the list so that skipCloseOtherActivity
 * reaches only screens not yet destroyed.
 */
package cn.sysarel.library.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

import cn.sysarel.library.ui.AnnotateUtil;

/**
 * Activity 基类。onCreate 中依次调用 setRootView()、绑定 @BindView 控件、initData()、initWidget()；
 * 控件点击统一交给 widgetClick(View)。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    /** Activity 的生命周期状态 */
    public enum ActivityState {
        RESUME, PAUSE, STOP, DESTROY
    }

    /** 所有已创建、尚未销毁的 Activity，供 skipCloseOtherActivity 关闭 */
    private static final ArrayList<Activity> activities = new ArrayList<Activity>();

    /**
     * Alias of this, set in onCreate, for code that needs an Activity reference.
     */
    protected Activity aty;

    /**
     * Null until the first onResume, and then tracks the latest lifecycle callback.
     */
    public ActivityState activityState;

    /** 是否隐藏 ActionBar，须在 onCreate 之前设置（如在构造方法中） */
    private boolean hiddenActionBar = true;

    /**
     * 设置界面布局，须调用 setContentView
     */
    public abstract void setRootView();

    /** 初始化数据，在控件绑定之后调用 */
    protected void initData() {
    }

    /** 初始化控件，在 initData 之后调用 */
    protected void initWidget() {
    }

    /** 控件点击的处理 */
    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    public void setHiddenActionBar(boolean hidden) {
        this.hiddenActionBar = hidden;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aty = this;
        activities.add(this);
        // requestWindowFeature must run before any content is added, so it comes before
        // setRootView. Changing hiddenActionBar after onCreate has no effect.
        if (hiddenActionBar) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setRootView();
        // Binding needs the layout set in setRootView, and initData and initWidget may then use
        // the bound fields. Reordering these calls leaves those fields null.
        AnnotateUtil.initBindView(this, getWindow().getDecorView());
        initData();
        initWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityState = ActivityState.RESUME;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityState = ActivityState.PAUSE;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityState = ActivityState.STOP;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityState = ActivityState.DESTROY;
        activities.remove(this);
    }

    public void showActivity(Activity aty, Class<?> cls) {
        showActivity(aty, new Intent(aty, cls));
    }

    public void showActivity(Activity aty, Intent it) {
        aty.startActivity(it);
    }

    /**
     * 跳转到新界面并关闭当前界面
     */
    public void skipActivity(Activity aty, Class<?> cls) {
        skipActivity(aty, new Intent(aty, cls));
    }

    /**
     * aty is finished after the target is started, so the new screen replaces it in the back
     * stack.
     */
    public void skipActivity(Activity aty, Intent it) {
        showActivity(aty, it);
        aty.finish();
    }

    /**
     * 跳转到新界面，并关闭其余所有界面（包括当前界面）
     */
    public void skipCloseOtherActivity(Activity aty, Class<?> cls) {
        // The target is started first. Its onCreate runs later, so it is not yet in the list and
        // survives the loop below, while the current screen, which is in the list, is finished.
        showActivity(aty, cls);
        // The loop iterates over a copy because finishing leads, through onDestroy, to removal
        // from the shared list.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }
}
