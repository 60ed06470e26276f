/*
 * Shows the user agreement page from the app's assets in a WebView, with a back icon that finishes
 * the activity and analytics calls on resume and pause.
 */
package cn.sysarel.mt.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.sysarel.library.ui.activity.BaseActivity;
import cn.sysarel.mt.R;
import cn.sysarel.mt.util.UmengWrapper;

@SuppressLint("SetJavaScriptEnabled")
public class UserArgumentActivity extends BaseActivity{

    private WebView textMsg;

    @Override
    public void setRootView() {
        setContentView(R.layout.user_arguement);
        textMsg = (WebView) findViewById(R.id.myWebView);
        WebSettings webSettings =  textMsg.getSettings();
        // JavaScript and file access are enabled for the local asset page, and SINGLE_COLUMN
        // layout fits its content to the view width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        textMsg.loadUrl("file:///android_asset/userProtol.html");
        ((ImageView)findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengWrapper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengWrapper.onPause(this);
    }

}
