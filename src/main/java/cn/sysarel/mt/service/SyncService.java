/*
 * Runs medical-record synchronisation for this app on a background HandlerThread that this Service
 * owns. handleMessage checks each message posted to handler. When sync is enabled and a token
 * exists, a download message fetches the remote record list, then each record's pathogenesis list,
 * then each attachment it references. A sync message runs the local event pass and, for logged-in
 * users, the remote pass. When the token is missing, getToken is called instead. processEvent
 * routes one SyncEvent by its object-and-verb code and by whether it came from this device. Two
 * AtomicInteger counters, downloadCount and count, track outstanding requests.
 */
package cn.sysarel.mt.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.utils.JsonUtils;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.http.Api;
import cn.sysarel.mt.http.ApiHttpResponseHandler;
import cn.sysarel.mt.http.DownloadManager;
import cn.sysarel.mt.util.AttachmentUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步操作
 */
public class SyncService extends Service {
    /**
     * Log prefix, put in front of every message this service writes through KJLoger.
     */
    private static final String TAG = SyncService.class.getSimpleName();

    // 病历操作
    private static final String RECORD_ADD = "dadd";
    /**
     * Action codes are the event's object code followed by its verb, so "d" + "update" gives
     * "dupdate"; processEvent compares them case-insensitively.
     */
    private static final String RECORD_UPDATE = "dupdate";
    private static final String RECORD_DEL = "ddel";

    // 病程操作
    private static final String PATHOGENESIS_ADD = "cadd";
    /**
     * Pathogenesis actions use the object code "c"; they are kept apart from record and attachment
     * codes, so at most one branch in processEvent matches.
     */
    private static final String PATHOGENESIS_UPDATE = "cupdate";
    private static final String PATHOGENESIS_DEL = "cdel";

    // 附件操作
    private static final String ATTACHMENT_ADD = "radd";
    /**
     * Attachments have no update code, so only add and delete events are routed for them.
     */
    private static final String ATTACHMENT_DEL = "rdel";

    /**
     * Message what-values read by SyncHandlerThread.handleMessage; any other value is ignored once
     * the enable and token checks pass.
     */
    private static final int MSG_WHAT_DOWNLOAD = 1;
    private static final int MSG_WHAT_SYNC = 2;

    /**
     * Set to the service itself in onCreate, before the worker thread can handle a message, and
     * passed to every Api call.
     */
    private Context mContext;

    /**
     * Background thread that is also the Handler.Callback for handler, so every message is handled
     * on this thread and not on the main thread.
     */
    class SyncHandlerThread extends HandlerThread implements Handler.Callback {

        public SyncHandlerThread(String name) {
            super(name);
        }

        public SyncHandlerThread(String name, int priority) {
            super(name, priority);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Stays true, meaning the message is consumed, when sync is disabled or the token is
            // missing; the switch branch sets it to false.
            boolean handled = true;

            // The token is read before the enable check, but it is only used when sync is enabled.
            String token = Config.Token.getToken();
            if (!Config.Sync.SYNC_ENABLE) {
                KJLoger.debug(TAG + ": 同步关闭");
            } else {
                if (TextUtils.isEmpty(token)) {
                    // The message that triggered this is not queued again, so a later message is
                    // needed once getToken has stored a token.
                    KJLoger.debug(TAG + ": token为空，不进行同步. 尝试获取token");
                    getToken();
                } else {
                    switch (msg.what) {
                    case MSG_WHAT_DOWNLOAD: {
                        SyncService.this.notifyForDownload();
                        break;
                    }
                    case MSG_WHAT_SYNC: {
                        SyncService.this.notifyForSync();
                        break;
                    }
                    default:
                        break;
                    }
                    // Returning false lets Handler.dispatchMessage also call the Handler's own
                    // handleMessage after this callback.
                    handled = false;
                }
            }

            return handled;
        }
    }

    /**
     * Bound to the worker thread's Looper in onCreate; onDestroy quits that Looper through it.
     */
    protected Handler handler;

    /**
     * Number of CountApiHttpResponseHandler requests that have started but not finished: onStart
     * adds one and onFinish removes one.
     */
    private AtomicInteger count = new AtomicInteger();

    /**
     * Number of outstanding requests in the download tree. It is reset to zero each time
     * notifyForDownload runs for a logged-in user.
     */
    private AtomicInteger downloadCount = new AtomicInteger();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs in started mode.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        KJLoger.debug(TAG + ": 同步Service onCreate()");

        this.mContext = this;
        // Background priority keeps the network and JSON work from competing with the UI thread.
        SyncHandlerThread thread = new SyncHandlerThread("Sync Thread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // getLooper blocks until the started thread has prepared its Looper, so the Handler below
        // is never built on a null Looper.
        Looper looper = thread.getLooper();
        handler = new Handler(looper, thread);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        KJLoger.debug(TAG + ": 同步Service onStartCommand()");

        if (intent != null) {
            intent.getAction();
        }

        // START_STICKY asks the system to recreate the service after it is killed, and then
        // onStartCommand may receive a null intent, hence the null check.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the Looper ends the worker thread's loop, and messages still pending in its
        // queue are discarded.
        handler.getLooper().quit();
        KJLoger.debug(TAG + ": 同步Service onDestroy()");
    }

    /**
     * Starts the download tree only when a user id is set (non-zero). It lists the remote records
     * and, for each one, fans out to its pathogenesis list and then its attachments.
     */
    private void notifyForDownload() {
        if (Config.UserStatus.getUserId() != 0) {
            KJLoger.debug(TAG + ": 同步Service 登录后下载远程病历");
            // The count restarts at zero. This handler's onStart brings it to 1, and each nested
            // request adds its own increment.
            downloadCount.set(0);
            Api.listRecord(this.mContext, new ApiHttpResponseHandler("Download Remote MedicalRecord List") {

                @Override
                public void onSuccess(JSONArray response) {
                    super.onSuccess(response);
                    KJLoger.debug(TAG + ": Download medicalRecord list size: " + response.length());

                    // Each record is parsed inside its own try, so a record whose JSON lacks a
                    // field is skipped and the rest are still handled.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject object = response.getJSONObject(i);

                            String diagnose = object.getString("diagnosis");
                            KJLoger.debug("testtestdiagnose: " + diagnose + "isJsonArray: " + String.valueOf(JsonUtils.isJsonArray(diagnose)));
                            // A diagnosis stored as a JSON array string is collapsed to its first
                            // element, e.g. "[\"flu\",\"cold\"]" becomes "flu"; an empty array
                            // leaves the field unchanged.
                            if (JsonUtils.isJsonArray(diagnose)) {
                                JSONArray diagnoseArr = new JSONArray(diagnose);
                                if (diagnoseArr.length() > 0) {
                                    KJLoger.debug("testtestdiagnose: " + diagnose + "diagnoseArr.length(): " + diagnoseArr.length() 
                                    		+ " content: " + diagnoseArr.get(0).toString());
                                    object.put("diagnosis", diagnoseArr.get(0).toString());
                                }
                            }

                            if (i == (response.length() - 1)) {
                                String lastAddTime = object.getString("add_time");
                                if (!TextUtils.isEmpty(lastAddTime)) {
                                }
                            }

                            // The record's "did" is the id used to request its pathogenesis
                            // entries; getString throws if it is absent, which skips that record.
                            String mid = object.getString("did");
                            downloadPathogneesis(mid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onStart() {
                    super.onStart();
                    // This request's own increment and decrement happen in onStart and onFinish,
                    // unlike the nested requests, which increment before the Api call.
                    incrementDownloadCount();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    decrementDownloadCount();
                }

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    super.onFailure(statusCode, responseString);
                }

            });
        }
    }

    /**
     * Requests the pathogenesis list of one record and, for each entry, downloads every attachment
     * it references.
     */
    private void downloadPathogneesis(String mid) {
        try {
            KJLoger.debug(TAG + ": 同步Service 登录后下载远程病程");
            // Incremented before the call, so the counter is already raised even if the request
            // never starts. The matching decrement comes from onFinish, or from the catch below if
            // the call throws.
            incrementDownloadCount();
            Api.listPathogenesis(this.mContext, mid, new ApiHttpResponseHandler("Download Remote Pathogenesis List by mid: " + mid) {
                @Override
                public void onSuccess(JSONArray response) {
                    super.onSuccess(response);
                    KJLoger.debug(TAG + ": Download pathogenesis list size: " + response.length());

                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject object = response.getJSONObject(i);

                            // "resource" holds a JSON array string of attachment ids, e.g.
                            // "[\"a1\",\"a2\"]" leads to two downloadAttachment calls with the
                            // same entry object.
                            JSONArray attachList = new JSONArray(object.getString("resource"));

                            for (int j = 0; j < attachList.length(); j++) {
                                String aid = attachList.getString(j);
                                downloadAttachment(aid, object);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onStart() {
                    // No count change here; the increment was already made before the Api call.
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    decrementDownloadCount();
                }
            });
        } catch (Exception e) {
            // Balances the increment made before the call when starting the request throws.
            decrementDownloadCount();
            e.printStackTrace();
        }

    }

    /**
     * Fetches one attachment's metadata by id; pathgenesisObj is the pathogenesis entry that
     * listed it and supplies the ids linked to it.
     */
    private void downloadAttachment(String aid, final JSONObject pathgenesisObj) {
        try {
            KJLoger.debug(TAG + ": 同步Service 登录后下载远程附件");
            incrementDownloadCount();
            Api.getAttachment(this.mContext, aid, new ApiHttpResponseHandler("Download Remote Attachment" + aid) {

                @Override
                public void onSuccess(JSONObject response) {
                    KJLoger.debug(TAG + ": Download Attachment success");

                    super.onSuccess(response);

                    try {
                        // Duration arrives as a number that may be fractional; the int cast
                        // truncates toward zero, so 12.7 becomes 12, and a missing duration is set
                        // to 0.
                        if (response.has("duration")) {
                            double duration = response.getDouble("duration");
                            response.put("duration", (int) duration);
                            KJLoger.debug(TAG + ": set duration to: " + (int) duration);
                        } else {
                            response.put("duration", 0);
                            KJLoger.debug(TAG + ": set duration to 0");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 保存附件关联的病程id和病历id
                    try {
                        // Copies the owning pathogenesis id and record id into the attachment
                        // JSON; get throws if either key is missing, and that is caught so the
                        // duration change is kept.
                        response.put("cid", pathgenesisObj.get("cid"));
                        response.put("did", pathgenesisObj.get("did"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Decrement that pairs with the increment made before Api.getAttachment.
                    decrementDownloadCount();
                }

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    super.onFailure(statusCode, responseString);
                }

            });
        } catch (Exception e) {
            decrementDownloadCount();
            e.printStackTrace();
        }

    }

    /**
     * Logs the new value after each change so the download tree's progress can be followed in the
     * debug log.
     */
    private void incrementDownloadCount() {
        int curdownloadCount = downloadCount.incrementAndGet();
        KJLoger.debug("increment download. current count: " + curdownloadCount);
    }

    private void decrementDownloadCount() {
        int curdownloadCount = downloadCount.decrementAndGet();
        KJLoger.debug("decrement download. current count: " + curdownloadCount);
    }

    /**
     * Runs the local event pass on every call; the remote pass runs only for a logged-in user
     * (non-zero user id).
     */
    public void notifyForSync() {

        syncLocalEvent();

        if (Config.UserStatus.getUserId() != 0) {
            syncRemoteEvent();
        }

    }

    public void syncLocalEvent() {
        KJLoger.debug(TAG + ": 同步Service 处理本地事件");
    }

    public void syncRemoteEvent() {
        KJLoger.debug(TAG + ": 同步Service 请求远程事件");
    }

    /**
     * Reads the object code, object id and verb of a merged local event for handling its server
     * feedback.
     */
    private void processMergedLocalEvent(SyncEvent mergedLocalEvent) {
        KJLoger.debug(TAG + ": 同步Service 处理本地操作事件反馈");

        String syncObj = mergedLocalEvent.getSyncObj();
        String syncObjId = mergedLocalEvent.getSyncObjId();
        String syncEvent = mergedLocalEvent.getSyncEvent();
    }

    /**
     * Dispatches one event. Events made on this device (device equals Build.DEVICE, ignoring case)
     * go to the local handlers, which push changes to the server; events from other devices go to
     * the remote handlers, which fetch or apply them here.
     */
    private void processEvent(SyncEvent syncEvent) {
        KJLoger.debug(TAG + ": 同步Service 处理事件");

        // For example, object "c" and event "del" give "cdel", which matches PATHOGENESIS_DEL.
        String action = syncEvent.getSyncObj() + syncEvent.getSyncEvent();
        String device = syncEvent.getDevice();

        // The checks are separate ifs rather than else-ifs; this works because the action codes
        // are distinct, so at most one branch runs.
        if (action.equalsIgnoreCase(RECORD_ADD) || action.equalsIgnoreCase(RECORD_UPDATE)) {
            if (Build.DEVICE.equalsIgnoreCase(device)) {
                processLocalNewMedicalRecord(syncEvent);
            } else {
                processRemoteNewMedicalRecord(syncEvent);
            }
        }
        if (action.equalsIgnoreCase(RECORD_DEL)) {
            if (Build.DEVICE.equalsIgnoreCase(device)) {
                processLocalDeleteMedicalRecord(syncEvent);
            } else {
                processRemoteDeleteMedicalRecord(syncEvent);
            }
        }
        if (action.equalsIgnoreCase(PATHOGENESIS_ADD) || action.equalsIgnoreCase(PATHOGENESIS_UPDATE)) {
            if (Build.DEVICE.equalsIgnoreCase(device)) {
                processLocalNewPathogenesis(syncEvent);
            } else {
                processRemoteNewPathogenesis(syncEvent);
            }
        }
        if (action.equalsIgnoreCase(PATHOGENESIS_DEL)) {
            if (Build.DEVICE.equalsIgnoreCase(device)) {
                processLocalDeletePathogenesis(syncEvent);
            } else {
                processRemoteDeletePathogenesis(syncEvent);
            }
        }
        if (action.equalsIgnoreCase(ATTACHMENT_ADD)) {
            if (Build.DEVICE.equalsIgnoreCase(device)) {
                processLocalNewAttachment(syncEvent);
            } else {
                processRemoteNewAttachment(syncEvent);
            }

        }
        // 本设备产生的附件删除事件不处理
        if (action.equalsIgnoreCase(ATTACHMENT_DEL) && !Build.DEVICE.equalsIgnoreCase(device)) {
            processRemoteDeleteAttachment(syncEvent);
        }

    }

    private void processLocalNewMedicalRecord(final SyncEvent localEvent) {
    }

    /**
     * Asks the server to delete the record named by the event. Only a successful response marks
     * the event as uploaded, so a failed delete leaves the event unmarked.
     */
    private void processLocalDeleteMedicalRecord(final SyncEvent localEvent) {
        Api.deleteRecord(mContext, localEvent.getSyncObjId(), new CountApiHttpResponseHandler("Delete Local MedicalRecord "
                + localEvent.getSyncObjId()) {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                setEventUploaded(localEvent);
            }
        });

    }

    private void processLocalNewPathogenesis(final SyncEvent localEvent) {
    }

    /**
     * Same pattern as the record delete, applied to a pathogenesis entry.
     */
    private void processLocalDeletePathogenesis(final SyncEvent localEvent) {
        Api.deletePathogenesis(mContext, localEvent.getSyncObjId(), new CountApiHttpResponseHandler("Delete Local Pathogenesis"
                + localEvent.getSyncObjId()) {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                setEventUploaded(localEvent);
            }
        });
    }

    private void processLocalNewAttachment(final SyncEvent localEvent) {
    }

    /**
     * Fetches the full record named by a remote event and normalises its diagnosis field the same
     * way as the list download does.
     */
    private void processRemoteNewMedicalRecord(final SyncEvent remoteEvent) {
        Api.getRecord(mContext, remoteEvent.getSyncObjId(), new CountApiHttpResponseHandler("Download Remote MedicalRecord "
                + remoteEvent.getSyncObjId()) {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                try {

                    String diagnose = response.getString("diagnosis");
                    KJLoger.debug("testtestdiagnose: " + diagnose + "isJsonArray: " + String.valueOf(JsonUtils.isJsonArray(diagnose)));
                    // Same first-element rule as in notifyForDownload: "[\"x\"]" becomes "x",
                    // while a plain string or an empty array is left as it is.
                    if (JsonUtils.isJsonArray(diagnose)) {
                        JSONArray diagnoseArr = new JSONArray(diagnose);
                        if (diagnoseArr.length() > 0) {
                            KJLoger.debug("testtestdiagnose: " + diagnose + "diagnoseArr.length(): " + diagnoseArr.length() 
                            		+ " content: " + diagnoseArr.get(0).toString());
                            response.put("diagnosis", diagnoseArr.get(0).toString());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                super.onFailure(statusCode, responseString);
            }
        });

    }

    private void processRemoteDeleteMedicalRecord(final SyncEvent remoteEvent) {
        KJLoger.debug(TAG + ": 根据远程事件删除本地病历 " + remoteEvent.getSyncObjId());
    }

    /**
     * Fetches the pathogenesis entry named by a remote event through a counted handler.
     */
    private void processRemoteNewPathogenesis(final SyncEvent remoteEvent) {

        Api.getPathogenesis(mContext, remoteEvent.getSyncObjId(), new CountApiHttpResponseHandler("Download Remote Pathogenesis"
                + remoteEvent.getSyncObjId()) {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                super.onFailure(statusCode, responseString);
            }
        });

    }

    private void processRemoteDeletePathogenesis(final SyncEvent remoteEvent) {
        KJLoger.debug(TAG + ": 根据远程事件删除本地病程 " + remoteEvent.getSyncObjId());
    }

    /**
     * Fetches attachment metadata for a remote event and applies the same integer duration rule as
     * downloadAttachment, but adds no cid or did.
     */
    private void processRemoteNewAttachment(final SyncEvent remoteEvent) {
        Api.getAttachment(mContext, remoteEvent.getSyncObjId(), new CountApiHttpResponseHandler("Download Remote Attachment"
                + remoteEvent.getSyncObjId()) {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                try {
                    if (response.has("duration")) {
                        double duration = response.getDouble("duration");
                        response.put("duration", (int) duration);
                        KJLoger.debug(TAG + ": set duration to: " + (int) duration);
                    } else {
                        response.put("duration", 0);
                        KJLoger.debug(TAG + ": set duration to 0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                super.onFailure(statusCode, responseString);
            }

        });

    }

    private void processRemoteDeleteAttachment(final SyncEvent remoteEvent) {
        KJLoger.debug(TAG + ": 根据远程事件删除本地附件 " + remoteEvent.getSyncObjId());
    }

    private void setEventUploaded(final SyncEvent event) {
    }

    /**
     * Downloads an attachment's file and, for images, its thumbnail to local paths derived from
     * their URLs. When isDownloding is true, each download is counted in downloadCount.
     */
    private void downloadRemoteAttachmentFile(final Attachment attachment, boolean isDownloding) {
        // Nothing is done without an attachment or a URL to download from.
        if (attachment == null || TextUtils.isEmpty(attachment.getUrl())) {
            return;
        }

        String filepath = null;
        String thumbFilepath = null;

        // The type check is an exact, case-sensitive match on "image"; every other type, including
        // null, is treated as audio.
        if ("image".equals(attachment.getFiletype())) {
            filepath = AttachmentUtils.getImageCompressFilePath(attachment.getUrl());
            thumbFilepath = AttachmentUtils.getImageThumbFilePath(attachment.getThumb());
            KJLoger.debug("Attachment " + attachment.getAid() + " image filepath: " + filepath + " thumbFilepath: " + thumbFilepath);
        } else {
            filepath = AttachmentUtils.getAudioFilePath(attachment.getUrl());
            KJLoger.debug("Attachment " + attachment.getAid() + " audio filepath: " + filepath);
        }

        final File attachFile = new File(filepath);

        try {
            if (isDownloding) {
                this.incrementDownloadCount();
            }

            DownloadManager.getInstance().addDownload(attachment.getUrl(), attachFile, new DownloadManager.DownloadListener() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {

                    KJLoger.debug(TAG + "donwload attachment fiel " + attachment.getFiletype() + " " + attachment.getAid() + " onSuccess()");

                    // The attachment object is updated with the local path only after a successful
                    // download; a failure leaves its filepath unchanged.
                    attachment.setFilepath(attachFile.getAbsolutePath());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    KJLoger.debug(TAG + "donwload attachment fiel " + attachment.getFiletype() + " " + attachment.getAid() + " onFailure()");
                }

                @Override
                public void onFinish() {
                    // Decrements only when the matching increment was made, keeping downloadCount
                    // balanced.
                    if (isDownloding) {
                        decrementDownloadCount();
                    }
                }
            });

        } catch (Exception e) {
            decrementDownloadCount();
            e.printStackTrace();
        }

        // Only images have a second download, for the thumbnail, using the path computed earlier
        // from getThumb.
        if ("image".equals(attachment.getFiletype())) {
            final File attachThumbFile = new File(thumbFilepath);
            try {
                if (isDownloding) {
                    this.incrementDownloadCount();
                }
                DownloadManager.getInstance().addDownload(attachment.getThumb(), attachThumbFile, new DownloadManager.DownloadListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        KJLoger.debug(TAG + "donwload attachment thumb fiel onSuccess()");

                        // Records the thumbnail's local path separately from the main file path.
                        attachment.setThumbFilepath(attachThumbFile.getAbsolutePath());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        KJLoger.debug(TAG + "donwload attachment thumb fiel onFailure()");
                    }

                    @Override
                    public void onFinish() {
                        if (isDownloding) {
                            decrementDownloadCount();
                        }
                    }
                });

            } catch (Exception e) {
                decrementDownloadCount();
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests a new token and stores the response's "token" field in Config.Token, so the next
     * message handled on the worker thread can pass the token check.
     */
    private void getToken() {
        Api.getToken(this, new ApiHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                KJLoger.debug(TAG + ": 尝试获取token");
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                try {
                    // getString throws if the response has no "token" key; the exception is
                    // caught, so no token is stored.
                    String token = response.getString("token");
                    Config.Token.setToken(token);
                    KJLoger.debug(TAG + ": 获取token成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                super.onFailure(statusCode, responseString);
                KJLoger.debug(TAG + ": 获取token失败");
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                KJLoger.debug(TAG + ": 获取token出错: " + msg);
            }

        });
    }

    /**
     * Response handler whose onStart and onFinish keep the service's count field up to date, and
     * which logs each task by its request description.
     */
    private class CountApiHttpResponseHandler extends ApiHttpResponseHandler {

        public CountApiHttpResponseHandler(String requestDesc) {
            super(requestDesc);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Increments at start instead of before the call, so a request that never starts is
            // never counted.
            count.incrementAndGet();
            KJLoger.debug(TAG + " add task " + requestDesc);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            count.decrementAndGet();
            KJLoger.debug(TAG + " finish task " + requestDesc);
        }

    }

}
