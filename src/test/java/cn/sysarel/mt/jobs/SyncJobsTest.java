/*
 * Runs the app under Robolectric from launch against the in-process server from Screens.server(),
 * checking manual sync, background sync across two devices, how the upload queue behaves around
 * uploads, the WiFi-only sync setting, feedback, the hotline and the update check. setUp makes
 * each test start as a fresh install on mobile data with sync enabled. Tests register an account
 * through the server, log in through the UI and save data through the model singletons the way the
 * editing screens do. They then poll the server's endpoints with a token of their own through
 * ok(). newInstall resets process-wide statics by reflection, and a test that changes Build.DEVICE
 * restores it in a finally block.
 */
package cn.sysarel.mt.jobs;

import static cn.sysarel.mt.Screens.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import cn.sysarel.library.KJConfig;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.NetConUtils;
import cn.sysarel.mt.R;
import cn.sysarel.mt.Screens;
import cn.sysarel.mt.activity.LoginActivity;
import cn.sysarel.mt.activity.RecordIndexActivity;
import cn.sysarel.mt.activity.SettingActivity;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.db.model.SyncEventModel;
import cn.sysarel.mt.events.RecordSyncCompleteEvent;
import cn.sysarel.mt.events.SyncStatusEvent;
import cn.sysarel.mt.model.ModelFactory;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 同步与设置（J24 手动同步、J25 后台同步与登录后下载、J33 仅 WiFi 同步、J34 意见反馈、J35 客服电话、J36 版本检查），
 * 对着进程内的服务器替代品，从应用启动开始操作。
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    /**
     * One password serves three paths: register() passes it to Screens.account, token() sends its
     * MD5 to /uLogin, and Screens.logIn types it into the login screen.
     */
    private static final String PWD = "secret1";
    /**
     * A sentinel for network(), which turns it into having no active network at all.
     */
    private static final int NO_NETWORK = -1;

    private Application app;

    @Before
    public void setUp() {
        // The order matters here: newInstall wipes the database, preferences and singletons, then
        // network() puts the device on mobile data. On mobile data the WiFi-only auto-sync holds
        // saves in the local queue until a manual sync.
        app = RuntimeEnvironment.getApplication();
        Screens.server();
        Config.Sync.SYNC_ENABLE = true;
        newInstall("robolectric");
        network(ConnectivityManager.TYPE_MOBILE);
    }

    /** J24：手动同步先上传本机的改动，再下载别的设备的病历；进度框、结束提示，列表重新载入 */
    @Test
    public void manualSyncUploadsThenDownloadsOtherDevices() throws Exception {
        String tel = register();
        String token = token(tel);
        // nanoTime keeps this record id distinct from those created by other tests or runs.
        String otherDid = "other_" + System.nanoTime();
        // The record is uploaded under another device id, so for the logged-in app it is a record
        // only the download step can bring in.
        Screens.post("other-device", "/disease/upload", "token", token, "did", otherDid,
                "patient_name", "李四", "visit_date", "2015-03-01", "diagnosis", "[\"感冒\"]");
        Activity home = Screens.logIn(Screens.launch(), tel, PWD);
        SyncStatus status = new SyncStatus();
        EventBus.getDefault().register(status);
        // 移动网络且仅 WiFi 自动同步：保存不会自动上传
        MedicalRecord record = saveRecord("王五");
        saveCourse(record);

        // 第二次点击紧跟第一次，在同步完成之前
        home.findViewById(R.id.iv_menu_sync).performClick();
        // The second click lands while the first sync is still running and must only show the
        // in-progress toast, not start another sync.
        home.findViewById(R.id.iv_menu_sync).performClick();
        assertEquals("正在同步中...", ShadowToast.getTextOfLatestToast());
        Screens.await(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()), 20000);

        // 同步向首页报告开始与成功（开始后的进度框要等 200 ms 才出现，同步更快时没有它）
        assertEquals(Arrays.asList(NodeJob.RUNNING_STATUS_START, NodeJob.RUNNING_STATUS_SUCCESS), status.seen);
        // The locally saved record must have reached the server, which shows that the upload step
        // ran.
        assertTrue(ok("/disease/get", token, "did", record.getMid()));
        // Both names in the home list show that the list was reloaded with the uploaded record and
        // the downloaded one.
        Screens.await(() -> Screens.texts(home).contains("李四") && Screens.texts(home).contains("王五"), 5000);

        // 本机删除下载来的病历，再同步：服务器上也删除
        MedicalRecordModel.getInstance().deleteMedicalRecordCascade(MedicalRecordModel.getInstance().getMedicalRecordBymId(otherDid));
        // Clearing the toast keeps the await below from matching the success toast of the first
        // sync.
        ShadowToast.reset();
        click(home, R.id.iv_menu_sync);
        Screens.await(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertFalse(ok("/disease/get", token, "did", otherDid));
    }

    /** J24 的前提：没有网络提示网络未连接；未登录时的对话框通往登录 */
    @Test
    public void syncGates() {
        RecordIndexActivity home = (RecordIndexActivity) Screens.launch();
        network(NO_NETWORK);
        // With no active network, pull-to-refresh stops at the no-connection toast.
        home.onRefresh();
        assertEquals(app.getString(R.string.network_no_connection), ShadowToast.getTextOfLatestToast());

        network(ConnectivityManager.TYPE_MOBILE);
        click(home, R.id.iv_menu_sync);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_message_sync_unlogin), dialogText(dialog));
        // Confirming the not-logged-in dialog must start LoginActivity.
        confirm(dialog);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // 首页的列表还没装好时，一份病历同步完成：首页处理事件不出错
        ShadowLog.reset();
        // The activity is only created, never started, so its list is not set up yet when the
        // event arrives.
        Robolectric.buildActivity(RecordIndexActivity.class).create();
        EventBus.getDefault().post(new RecordSyncCompleteEvent("m1"));
        // EventBus logs an exception thrown by a subscriber under its tag, so no throwable in
        // those logs means the handler coped.
        assertTrue(ShadowLog.getLogsForTag(EventBus.TAG).stream().noneMatch(log -> log.throwable != null));
    }

    /** J25：本地保存即在后台上传；另一台设备（另一个 Build.DEVICE、空的应用）登录同一账号后，病历、病程、附件与缩略图都下载下来 */
    @Test
    public void backgroundSyncReachesSecondDevice() throws Exception {
        // On WiFi the WiFi-only rule lets each save trigger a background upload with no manual
        // sync.
        network(ConnectivityManager.TYPE_WIFI);
        String tel = register();
        String token = token(tel);
        byte[] photo = "photo bytes".getBytes(StandardCharsets.UTF_8);
        try {
            // The install happens inside try so that the finally block restores Build.DEVICE even
            // if a wait times out.
            newInstall("device-a");
            Screens.logIn(Screens.launch(), tel, PWD);
            MedicalRecord record = saveRecord("赵六");
            Pathogenesis course = saveCourse(record);
            // 先等病程上传完，再加附件
            Screens.await(() -> ok("/diseaseCourse/get", token, "cid", course.getPid())
                    && SyncEventModel.getInstance().loadAllLocalEvent().isEmpty() && !SyncJob.hasRunningJob(), 20000);
            Attachment image = saveImage(course, photo);
            Screens.await(() -> ok("/disease/get", token, "did", record.getMid())
                    && ok("/diseaseCourse/get", token, "cid", course.getPid())
                    && ok("/resource/get/", token, "rid", image.getAid())
                    && SyncEventModel.getInstance().loadAllLocalEvent().isEmpty()
                    && !SyncJob.hasRunningJob(), 20000);

            // A second install under another Build.DEVICE, with an empty database and preferences,
            // logs into the same account; logging in alone must start the download.
            newInstall("device-b");
            Activity home = Screens.logIn(Screens.launch(), tel, PWD);
            Screens.await(() -> {
                Attachment a = AttachmentModel.getInstance().getAttachmentBymId(image.getAid());
                return a != null && a.getThumbFilepath() != null;
            }, 20000);
            Attachment downloaded = AttachmentModel.getInstance().getAttachmentBymId(image.getAid());
            // The thumbnail file written by the download must hold the same bytes that were saved
            // on device-a.
            assertArrayEquals(photo, Files.readAllBytes(new File(downloaded.getThumbFilepath()).toPath()));
            assertEquals(course.getPid(), downloaded.getPid());
            assertEquals("CT", PathogenesisModel.getInstance().getPathogenesisBymId(course.getPid()).getItemtype());
            Screens.await(() -> Screens.texts(home).contains("赵六"), 5000);
        } finally {
            // Puts back the device name that setUp's newInstall gives every other test.
            ReflectionHelpers.setStaticField(Build.class, "DEVICE", "robolectric");
        }
    }

    /** J25：上传之后、下载处理本机上传的回声之前保存的改动，和上传途中保存的改动，都留待上传 */
    @Test
    public void editsAfterAndDuringUploadStayQueued() throws Throwable {
        // With sync disabled, saves start no jobs, so this thread can run the upload and download
        // jobs by hand in a known order; the token is set directly instead of logging in.
        Config.Sync.SYNC_ENABLE = false;
        Config.Token.setToken(token(register()));
        MedicalRecord record = saveRecord("周八");
        // Uploads the record's single queued event, as a background job would.
        new RecordPostJob(SyncEventModel.getInstance().loadSyncEventBy("d", record.getMid()).get(0)).onRun();
        // This edit comes after the upload but before the download sees the server's echo of it,
        // so the download must not drop the new queue entry.
        record.setPatientName("周八八");
        MedicalRecordModel.getInstance().insertOrReplace(record);
        new SyncDownloadJob().onBaseRun();
        List<SyncEvent> queued = SyncEventModel.getInstance().loadSyncEventBy("d", record.getMid());
        // Exactly one entry is left: the edit made after the upload.
        assertEquals(1, queued.size());

        Thread upload = new Thread(() -> {
            try {
                new RecordPostJob(queued.get(0)).onRun();
            } catch (Throwable e) {
                throw new AssertionError(e);
            }
        });
        // 服务器回答之前病历又改了一次
        synchronized (Screens.server()) {
            upload.start();
            Thread.sleep(500);
            record.setPatientName("周九");
            MedicalRecordModel.getInstance().insertOrReplace(record);
        }
        upload.join();
        // The edit made during the upload must still be queued on its own entry once the upload
        // finishes.
        assertEquals(1, SyncEventModel.getInstance().loadSyncEventBy("d", record.getMid()).size());
    }

    /** J33：关闭仅 WiFi 同步要先确认；设置保留；移动网络下的后台同步随之放行 */
    @Test
    public void wifiOnlySettingGatesBackgroundSync() throws Exception {
        String tel = register();
        String token = token(tel);
        Activity home = Screens.logIn(Screens.launch(), tel, PWD);
        // jobCounter is read by reflection; if it has not moved after the save, no SyncJob was
        // created.
        AtomicInteger syncJobs = ReflectionHelpers.getStaticField(SyncJob.class, "jobCounter");
        int before = syncJobs.get();
        MedicalRecord record = saveRecord("孙七");
        // 移动网络且仅 WiFi 自动同步：不启动同步，改动留在本地等待上传
        assertEquals(before, syncJobs.get());
        // The save still queued its change locally for a later upload.
        assertEquals(1, SyncEventModel.getInstance().loadSyncEventBy("d", record.getMid()).size());

        click(home, R.id.iv_menu_setting);
        // The settings screen is built from the intent that the home screen's menu click started.
        ActivityController<SettingActivity> settings =
                Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // WiFi-only is on by default after a fresh install.
        assertEquals(R.drawable.ic_sync_setting_wifi_checked, wifiIcon(settings.get()));
        click(settings.get(), R.id.linear_wifi);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dailog_select_wifi), dialogText(dialog));
        confirm(dialog);
        // After confirmation the right-hand icon switches to unchecked.
        assertEquals(R.drawable.ic_sync_setting_wifi_unchecked, wifiIcon(settings.get()));
        // Destroying this instance and opening a new settings screen shows that the choice was
        // stored, not only held in this activity.
        settings.pause().stop().destroy();

        assertEquals(R.drawable.ic_sync_setting_wifi_unchecked, wifiIcon(Screens.open(home, R.id.iv_menu_setting)));
        record.setPatientName("孙七七");
        MedicalRecordModel.getInstance().insertOrReplace(record);
        // With WiFi-only off, a save on mobile data now uploads in the background without a manual
        // sync.
        Screens.await(() -> ok("/disease/get", token, "did", record.getMid()), 20000);
    }

    /** J34：未登录须填手机号或邮箱；内容为空有提示；提交成功弹出对话框，服务器收到 */
    @Test
    public void feedbackNeedsContactAndMessage() {
        Activity feedback = openFeedback();
        EditText contact = (EditText) feedback.findViewById(R.id.edit_tel_and_email);
        EditText message = (EditText) feedback.findViewById(R.id.edit_text_message);

        // With both fields empty, the missing-contact toast comes first.
        click(feedback, R.id.bu_send);
        assertEquals(app.getString(R.string.toast_product_error_phonenumber_or_email), ShadowToast.getTextOfLatestToast());
        contact.setText("doctor");
        click(feedback, R.id.bu_send);
        // Text that is neither a phone number nor an email sets an error on the contact field
        // instead of a toast.
        assertEquals(app.getString(R.string.toast_product_error_phonenumber), String.valueOf(contact.getError()));
        contact.setText("doctor@example.com");
        click(feedback, R.id.bu_send);
        // A valid email with an empty message reaches the empty-content check.
        assertEquals(app.getString(R.string.hint_please_feedback), ShadowToast.getTextOfLatestToast());

        // nanoTime makes the content unique, so the server's last feedback entry can be matched to
        // this submission.
        String content = "希望能导出PDF " + System.nanoTime();
        message.setText(content);
        click(feedback, R.id.bu_send);
        Screens.await(() -> app.getString(R.string.dialog_feedback_success_message).equals(dialogText(ShadowDialog.getLatestDialog())), 10000);
        // The server keeps every feedback it receives in order, so the last entry is this one.
        Map<String, String> sent = Screens.server().feedback().get(Screens.server().feedback().size() - 1);
        assertEquals(content, sent.get("content"));
        assertEquals("doctor@example.com", sent.get("contact"));
        confirm(ShadowDialog.getLatestDialog());
        // Confirming the success dialog closes the feedback screen.
        assertTrue(feedback.isFinishing());
    }

    /** J35：先确认，再拨打客服电话 */
    @Test
    public void hotlineAsksThenDials() {
        Activity feedback = openFeedback();
        click(feedback, R.id.text_tel_number);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_now_calling_tel), dialogText(dialog));
        confirm(dialog);
        Intent call = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled must be the one in the text_tel string resource.
        assertEquals("tel:" + app.getString(R.string.text_tel), call.getDataString());
    }

    /** J36：服务器没有新版本时"已经是最新版本"；有新版本时设置页与启动后都弹出更新对话框，"更新"打开下载地址 */
    @Test
    public void updateCheck() {
        Activity home = Screens.launch();
        Activity settings = Screens.open(home, R.id.iv_menu_setting);
        // The label says 已经是最新版本, while the toast awaited below says 已经是最新版; the two texts differ.
        assertEquals("已经是最新版本", ((TextView) settings.findViewById(R.id.text_update)).getText().toString());
        click(settings, R.id.linear_update);
        Screens.await(() -> "已经是最新版".equals(ShadowToast.getTextOfLatestToast()), 10000);

        String url = "http://127.0.0.1/mt-9.9.apk";
        // From here the server reports version 9.9 with this download url.
        Screens.server().setLatestVersion("9.9", url);
        try {
            click(settings, R.id.linear_update);
            Screens.await(() -> "发现新版本，是否更新?".equals(dialogText(ShadowDialog.getLatestDialog())), 10000);
            confirm(ShadowDialog.getLatestDialog());
            Intent view = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());

            // The dialog is captured so the next await only matches a dialog shown after the fresh
            // launch.
            Dialog shown = ShadowDialog.getLatestDialog();
            Screens.launch();
            Screens.await(() -> ShadowDialog.getLatestDialog() != shown
                    && "发现新版本，是否更新?".equals(dialogText(ShadowDialog.getLatestDialog())), 10000);
        } finally {
            // Resets the server's reported version so later tests see no update.
            Screens.server().setLatestVersion("0", "");
        }
    }

    // ---------- 辅助 ----------

    /**
     * 模拟在 device 上新装的应用：删掉本应用的数据库与设置，清掉进程里的单例（数据库会话、各 Model、事件总线、同步计数）。
     * 旧的会话不关闭：上一个"安装"留下的界面仍在读它
     */
    private void newInstall(String device) {
        app.deleteDatabase(Config.DB.DEF_DB_NAME);
        // commit() writes synchronously, so the next launch reads empty preferences.
        app.getSharedPreferences(KJConfig.SETTING_FILE, Context.MODE_PRIVATE).edit().clear().commit();
        Screens.reset();
        // With the default instance cleared, the next EventBus.getDefault() builds a new bus,
        // dropping subscribers from earlier activities and tests.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(SyncJob.class, "sRunningJob", null);
        ReflectionHelpers.setStaticField(SyncJob.class, "sFinishJobId", 0);
        // Clearing the running job, the finished-job id and the job counter lets every test count
        // jobs from zero and never wait on a job from an earlier install.
        ReflectionHelpers.<AtomicInteger>getStaticField(SyncJob.class, "jobCounter").set(0);
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", device);
    }

    /** 当前网络：ConnectivityManager.TYPE_WIFI / TYPE_MOBILE，或 NO_NETWORK */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active NetworkInfo means no connection; any other type becomes a connected
        // network of that type.
        shadowOf(cm).setActiveNetworkInfo(type == NO_NETWORK ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** 经服务器的接口注册一个新手机号 */
    private static String register() throws Exception {
        // Builds 139 plus eight digits from the microsecond clock. For example, nanoTime
        // 123456789012345 gives 123456789012 microseconds, mod 10^8 gives 56789012, and the number
        // is 13956789012.
        String tel = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
        Screens.account(tel, PWD);
        return tel;
    }

    /** 测试自己的登录 token，用来查看服务器上的数据 */
    private static String token(String tel) throws Exception {
        // Logs in through the API instead of the UI, so the test holds its own token for reading
        // server data.
        return Screens.post(null, "/uLogin", "tel", tel, "password", NetConUtils.getMD5(PWD)).getJSONObject("result").getString("token");
    }

    /**
     * True when the server answers with code 1. Failures become AssertionError, an unchecked
     * exception, so ok() can be called inside the lambdas passed to Screens.await.
     */
    private static boolean ok(String path, String token, String key, String id) {
        try {
            return Screens.post(null, path, "token", token, key, id).getInt("code") == 1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private Activity openFeedback() {
        Activity home = Screens.launch();
        // Goes from home to settings to the feedback screen.
        return Screens.open(Screens.open(home, R.id.iv_menu_setting), R.id.linear_feedback);
    }

    /** 与新建病历、病程、附件的界面相同：ModelFactory 建立，Model 保存 */
    private MedicalRecord saveRecord(String name) {
        // Saving through the model also queues a local sync event for the record, which the queue
        // assertions in these tests depend on.
        MedicalRecord record = ModelFactory.buildMedicalRecord(app);
        record.setPatientName(name);
        MedicalRecordModel.getInstance().insertOrReplace(record);
        return record;
    }

    private Pathogenesis saveCourse(MedicalRecord record) {
        Pathogenesis course = ModelFactory.buildPathogenesis(app, record);
        course.setItemtype("CT");
        PathogenesisModel.getInstance().insertOrReplace(course);
        return course;
    }

    private Attachment saveImage(Pathogenesis course, byte[] bytes) throws Exception {
        // A timestamp keeps each image file name distinct within the original-image folder.
        File file = new File(Config.Storage.getImageOriginalFolder(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Files.write(file.toPath(), bytes);
        Attachment attachment = ModelFactory.buildAttachment(app, course);
        attachment.setFilepath(file.getAbsolutePath());
        attachment.setFiletype("image");
        attachment.setFileName(file.getName());
        attachment.setTimelength(0);
        AttachmentModel.getInstance().insertOrReplace(attachment);
        // 如病程界面：重新读取附件列表，关闭时保存病程
        course.resetAttachList();
        PathogenesisModel.getInstance().insertOrReplace(course);
        return attachment;
    }

    /** 同步发给首页的状态，由同步的工作线程发出 */
    public static class SyncStatus {
        /**
         * Copy-on-write because the sync worker thread adds to the list while the test thread
         * reads it.
         */
        final List<Integer> seen = new CopyOnWriteArrayList<>();

        /**
         * EventBus of this package delivers events to public methods named onEvent, on the thread
         * that posts.
         */
        public void onEvent(SyncStatusEvent event) {
            seen.add(event.getStatus());
        }
    }

    /** ViewUtils.getCommonDialog 的提示文字 */
    private static String dialogText(Dialog dialog) {
        // Returns null when there is no dialog or it has no tvMentionInfo view, so await
        // conditions stay false instead of throwing.
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.tvMentionInfo);
        return text == null ? null : text.getText().toString();
    }

    private static void confirm(Dialog dialog) {
        // Presses the dialog's confirm button, then calls Screens.idle(0) before the caller checks
        // the outcome.
        dialog.findViewById(R.id.linSure).performClick();
        Screens.idle(0);
    }

    private static int wifiIcon(Activity settings) {
        // Index 2 of getCompoundDrawables is the right-hand drawable; the shadow reports the
        // resource id it was created from.
        return shadowOf(((TextView) settings.findViewById(R.id.button_wifi)).getCompoundDrawables()[2]).getCreatedFromResId();
    }
}
