/*
 * Asks the server whether a newer app build exists and records the answer. The job reads the
 * installed version and sends it through SyncApi.updateVersion. In the reply callback it either
 * stores the offered AppVersion in Config.Version and posts a VersionUpdateEvent on the default
 * EventBus, or clears any stored new version.
 */
package cn.sysarel.mt.jobs;

import android.content.Context;

import cn.sysarel.library.utils.PackageUtils;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.events.VersionUpdateEvent;
import cn.sysarel.mt.http.ApiHttpResponseHandler;
import cn.sysarel.mt.http.SyncApi;
import cn.sysarel.mt.model.AppVersion;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class AppVersionJob extends Job {

    private static final String TAG = "AppVersionJob";
    private Context mContext;

    public AppVersionJob() {
        // Medium priority, and the job queue holds the job until a network connection is
        // available.
        super(new Params(Priority.MID).requireNetwork());
        mContext = AppContext.getInstance();
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        String version = PackageUtils.getAppVersion(AppContext.getInstance());
        SyncApi.updateVersion(mContext, version, new ApiHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {

                    // All three keys are read before anything is stored or cleared, so a missing
                    // key or wrong type throws into the catch below and leaves the saved version
                    // untouched.
                    int update = response.getInt("update");
                    String version = response.getString("version");
                    String downUrl = response.getString("url");
                    AppVersion appVersion = new AppVersion(version, downUrl);
                    // Only the value 1 means a newer version exists; any other number clears the
                    // saved one.
                    if (update == 1){

                        Config.Version.putNewVersion(appVersion);
                        EventBus.getDefault().post(new VersionUpdateEvent(appVersion));
                    }
                    else{

                        Config.Version.clearNewVersion();
                    }

                }catch (Exception e){

                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A throwable from onRun ends the job without a retry.
        return false;
    }
}
