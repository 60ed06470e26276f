/*
 * Fetches an API token as a high-priority, persisted, network-bound job and stores it in
 * Config.Token on success. Only the newest instance built in this process sends the request;
 * failures and errors are only logged, and the job is not re-run after a throwable.
 */
package cn.sysarel.mt.jobs;

import cn.sysarel.library.KJLoger;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.http.ApiHttpResponseHandler;
import cn.sysarel.mt.http.SyncApi;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class TokenFetchJob extends Job {
    private static final String TAG = TokenFetchJob.class.getSimpleName();

    private final int id;
    /**
     * Newest-wins scheme: an instance older than one made since in this process sends no request.
     * The counter starts again at 0 in a new process, so a job restored there still runs.
     */
    private static final AtomicInteger jobCounter = new AtomicInteger(0);

    public TokenFetchJob() {
        super(new Params(Priority.HIGH).requireNetwork().persist());
        this.id = jobCounter.incrementAndGet();
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // With instances 1 and 2 built, instance 1 sees 1 < 2 and returns without a request; equal
        // or higher ids go on to run.
        if (id < jobCounter.get()) {
            KJLoger.d(TAG, "id " + id + " onRun() abandon.");
            return;
        }

        // 请求Token
        SyncApi.getToken(AppContext.getInstance(), new ApiHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                KJLoger.d(TAG, "尝试获取token");
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // A missing "token" field throws JSONException, which is caught and printed,
                    // leaving the stored token unchanged.
                    String token = response.getString("token");
                    Config.Token.setToken(token);
                    KJLoger.d(TAG, "获取token成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                super.onFailure(statusCode, responseString);
                KJLoger.d(TAG, "获取token失败");
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                KJLoger.d(TAG, "获取token出错: " + msg);
            }
        });
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A throwable from onRun ends the job instead of retrying it.
        return false;
    }
}
