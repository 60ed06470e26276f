/*
 * Shows the splash screen, choosing the root background by a fixed time window and then running a
 * one-second fade. The version check starts when the fade begins, and the app moves to
 * RecordIndexActivity when it ends. On first install, initData empties the sync event table before
 * clearing the first-install flag.
 */
package cn.sysarel.mt;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.ui.activity.BaseSplash;
import cn.sysarel.mt.activity.RecordIndexActivity;
import cn.sysarel.mt.db.model.SyncEventModel;
import cn.sysarel.mt.util.DebugUtils;
import cn.sysarel.mt.util.UmengWrapper;

public class SplashActivity extends BaseSplash
{
    private static final String TAG = SplashActivity.class.getSimpleName();
    public static String UUID;
    private View view;
    
    public static float mScreenWidth;
    public static float mScreenHeight;
    public static float mScaleDensity;
    
    // Time window (epoch millis) in which the New Year splash background is shown
    private static final long NEW_YEAR_START = 1424102400000L;
    private static final long NEW_YEAR_END = 1425571200000L;
    
    @Override
    public void setRootView()
    {
        view = LayoutInflater.from(this).inflate(R.layout.background, null);
        setContentView(view);
        // setSplash looks up R.id.root, so it has to run after setContentView has installed the
        // inflated layout.
        setSplash();
        // The override below ignores its argument and does nothing, so the null is never used.
        setRootBackground(null);
    }
    
    @Override
    protected void initData()
    {
        super.initData();
        DebugUtils.debugDensity();
        // The table is cleared before the flag is written. If the app stops between the two steps,
        // the cleanup repeats on the next launch instead of being skipped.
        if (firstsInstall())
        {
            SyncEventModel.getInstance().clearTable();  // clear event table on first install
            Config.Common.setNotFirstInstall();
        }
    }
    
    @Override
    protected void setRootBackground(ImageView view)
    {
    }

    @Override
    protected void initWidget()
    {
        AnimationSet as = new AnimationSet(true);
        // Fades from 20% to 90% opacity over 1000 ms. The listener ties checkVersion to the start
        // and redirectTo to the end, so the splash lasts about one second.
        AlphaAnimation aa = new AlphaAnimation(0.2f, 0.9f);
        aa.setDuration(1000);
        as.addAnimation(aa);
        as.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
                checkVersion();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                redirectTo();
            }
        });
        this.view.startAnimation(as);
    }

    @Override
    protected void redirectTo()
    {
        Intent intent = new Intent(this, RecordIndexActivity.class);
        intent.putExtra(Config.BUNDLE_SPLASH_TO_INDEX, true);
        skipActivity(this, intent);
    }

    @Override
    protected boolean firstsInstall()
    {
        return Config.Common.isFirstInstall();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        UmengWrapper.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        UmengWrapper.onPause(this);
    }
    
    private void setSplash()
    {
        long currentTime = System.currentTimeMillis();
        
        KJLoger.d(TAG, "currentTime:" + currentTime + " NEW_YEAR_START: " + NEW_YEAR_START +  " NEW_YEAR_END: " + NEW_YEAR_END + 
                " currentTime >= NEW_YEAR_START: " + (currentTime >= NEW_YEAR_START) +
                " currentTime <= NEW_YEAR_END: " + (currentTime <= NEW_YEAR_END));
        View root = findViewById(R.id.root);
        // Both bounds are inclusive; any time outside the window gets the regular logo background.
        if (currentTime >= NEW_YEAR_START && currentTime <= NEW_YEAR_END)
        {
            root.setBackgroundResource(R.drawable.bg_logo_ny);
        } else {
            root.setBackgroundResource(R.drawable.bg_logo);
        }
    }   
}
