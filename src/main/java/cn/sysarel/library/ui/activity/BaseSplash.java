/*
 * Abstract splash screen built on BaseActivity. Subclasses supply the redirect, the first-install
 * check and the background image, and checkVersion queues an AppVersionJob on the app's job
 * manager.
 */
package cn.sysarel.library.ui.activity;

import android.widget.ImageView;

import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.jobs.AppVersionJob;

/**
 * 启动页基类
 */
public abstract class BaseSplash extends BaseActivity {

    /** 跳转到启动页之后的界面 */
    protected abstract void redirectTo();

    /** 是否首次安装 */
    protected abstract boolean firstsInstall();

    /** 设置启动页背景 */
    protected abstract void setRootBackground(ImageView view);

    /**
     * 后台检查新版本，结果以 VersionUpdateEvent 发出（同 KJBaseActivity.checkVersion）
     */
    protected void checkVersion() {
        // Returns at once, and the job itself runs in the background.
        AppContext.getInstance().getJobManager().addJobInBackground(new AppVersionJob());
    }
}
