/*
 * Drives the attachment screens of a medical course through Robolectric from the real entry
 * points: camera shots, album picks, audio notes, video recordings, the paging viewer with
 * download, deletion and playback, and the two viewers opened straight from an Intent. Each test
 * builds its own record and course through the models and walks the UI from launch with the
 * Screens helpers. The test then plays the system's part: it fires surface callbacks, hands
 * activity results back to the caller and taps confirmation dialogs. Finally it checks the
 * attachment table and the files on disk, polling where the app works in the background.
 */
package cn.sysarel.mt.activity;

import static cn.sysarel.mt.Screens.click;
import static cn.sysarel.mt.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysarel.mt.Config;
import cn.sysarel.mt.R;
import cn.sysarel.mt.Screens;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.model.ModelFactory;
import cn.sysarel.mt.util.AttachmentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * 病程附件：相机拍照、相册选图、录音、录像、附件浏览（下载）与删除（J18-J23），以及无人启动的两个附件浏览界面（J40）。
 * 相机、麦克风、播放器是 Robolectric 的设备替身；系统该做的事（界面的 Surface 建好、把结果交回）由测试来做。
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentJobsTest {

    /**
     * Incremented by course() so each record gets a distinct patient name; it is static, so it
     * keeps counting across every test run in this JVM.
     */
    private static int count;

    private Application app;

    @Before
    public void setUp() {
        // Fetched per test because Robolectric gives every test a fresh application, whose files
        // and cache directories back the fixture files below.
        app = RuntimeEnvironment.getApplication();
        // 只测本地数据：保存时不启动同步；应用的单例用本测试的数据库
        Config.Sync.SYNC_ENABLE = false;
        // Resetting here, after sync is disabled and before any record is saved, makes the models
        // used by course() and attach() write into this test's database.
        Screens.reset();
        // 设备：插着存储卡，有一个后置摄像头
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Camera id 0 is described as back-facing; the camcorder profile below is registered under
        // the same id 0.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Registers a QUALITY_HIGH camcorder profile for camera 0, since the video test records
        // through the recording screen on this device.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2, 12000000, 30, 1920, 1080, 3, 96000, 48000, 1));
    }

    /** J18 相机拍两张，保存(2) 返回病程界面，成为病程的两个图片附件 */
    @Test
    public void cameraShotsBecomeImageAttachments() {
        // Each test starts from a fresh record and course, so attachment counts are counted per
        // course id and not across the whole table.
        Pathogenesis p = course();
        PathogensisActivity course = openCourse(p);
        Activity camera = Screens.open(course, R.id.iv_pic);
        assertTrue(camera instanceof MyCameraActivity);
        // The shadow SurfaceView never creates a surface by itself; until the screen's callbacks
        // run, the shutter has no camera preview to take a picture from.
        surfaceCreated(camera, R.id.mSurfaceView);
        click(camera, R.id.ivTakePhoto);
        // Advances the clock by one second between shots, so the two captures are separate events
        // and the save button counts 2.
        Screens.idle(1000);
        click(camera, R.id.ivTakePhoto);
        assertEquals("保存(2)", text(camera, R.id.tvCameraSave));
        click(camera, R.id.tvCameraSave);
        // handBack first asserts that the save click finished the camera screen, then delivers its
        // result to the course.
        handBack(course, camera);

        // Storing attachments may finish after the UI goes idle, so this polls for up to 10
        // seconds until exactly two rows exist.
        List<Attachment> images = awaitAttachments(p, 2);
        for (Attachment image : images) {
            assertEquals("image", image.getFiletype());
            assertTrue(new File(image.getFilepath()).exists());
        }
    }

    /** J18 拍过照后取消：先问“要放弃拍摄的内容吗？”，放弃后删除拍下的照片，不添加附件 */
    @Test
    public void abandoningCameraShotsAsksThenDeletesThem() throws Exception {
        Pathogenesis p = course();
        PathogensisActivity course = openCourse(p);
        Activity camera = Screens.open(course, R.id.iv_pic);
        surfaceCreated(camera, R.id.mSurfaceView);
        click(camera, R.id.ivTakePhoto);
        File shots = new File(Config.Storage.getImageOriginalFolder());
        // One shot has been written to the original-image folder; abandoning must empty this same
        // folder.
        assertEquals(1, shots.list().length);
        click(camera, R.id.tvCameraCancel);
        // Cancel only opens the confirmation dialog; the screen keeps running until the user
        // confirms.
        assertFalse(camera.isFinishing());
        confirm("要放弃拍摄的内容吗？");
        handBack(course, camera);
        Screens.await(() -> shots.list().length == 0, 10000);
        assertTrue(attachments(p).isEmpty());

        // 带着原有的照片打开相机，拍一张后放弃：只删这次拍的
        File kept = image(new File(app.getFilesDir(), "kept.jpg"), 40, 30, 0);
        // Tag 1 and the originallist extra open the camera as if earlier shots already existed,
        // without going through the course screen.
        Activity again = Screens.open(new Intent(app, MyCameraActivity.class).putExtra("tag", 1)
                .putStringArrayListExtra("originallist", new ArrayList<>(Arrays.asList(kept.getPath()))));
        surfaceCreated(again, R.id.mSurfaceView);
        click(again, R.id.ivTakePhoto);
        click(again, R.id.tvCameraCancel);
        confirm("要放弃拍摄的内容吗？");
        Screens.await(() -> shots.list().length == 0, 10000);
        assertTrue(kept.exists());
    }

    /** J19 相册只列 Camera 文件夹的图片，选两张（右上角计数），返回后成为附件；超过 1M 的被压缩 */
    @Test
    public void albumSelectionBecomesAttachmentsAndLargeOnesAreResized() throws Exception {
        // Fixtures go under a DCIM folder: two files sit in Camera and one in Screenshots, and
        // only the two Camera ones should reach the grid.
        File dir = new File(app.getCacheDir(), "DCIM");
        // Padding to 1500 × 1024 = 1,536,000 bytes puts this file above 1 MB, so it is expected to
        // be compressed; the 40×30 file stays small.
        String big = image(new File(dir, "Camera/big.jpg"), 2400, 1200, 1500 * 1024).getPath();
        String small = image(new File(dir, "Camera/small.jpg"), 40, 30, 0).getPath();
        String other = image(new File(dir, "Screenshots/s.jpg"), 40, 30, 0).getPath();
        // The provider returns these rows in this order; the paths must be set before the provider
        // is registered and queried.
        MediaProvider.paths = new String[] {big, other, small};
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

        Pathogenesis p = course();
        PathogensisActivity course = openCourse(p);
        Activity album = Screens.open(course, R.id.iv_album);
        AdapterView<?> grid = album.findViewById(R.id.gridview);
        // Three rows come back from the media store, but only two grid cells are expected, because
        // the Screenshots file is not in the Camera folder.
        assertEquals(2, grid.getAdapter().getCount());
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        assertEquals("2", text(album, R.id.tv_menu_right));
        // Back, not a separate confirm button, ends the selection and sets the result that
        // handBack delivers.
        album.onBackPressed();
        handBack(course, album);

        List<String> paths = new ArrayList<>();
        for (Attachment image : awaitAttachments(p, 2)) {
            paths.add(image.getFilepath());
        }
        // The small picture is stored under its own path; the big one is checked below by waiting
        // for a path in the compress folder.
        assertTrue(paths.contains(small));
        Screens.await(() -> attachments(p).stream().anyMatch(a -> a.getFilepath().startsWith(Config.Storage.getImageCompressFolder())), 10000);
    }

    /** J20 录音：计时，停止后保存为音频附件；不到半秒的录音提示“录音太短...”，不保存（录音时长按真实时间计） */
    @Test
    public void audioNoteIsSavedAndTooShortTakeIsNot() throws InterruptedException {
        // Recording length is real time, so this test sleeps instead of only advancing the
        // Robolectric clock.
        Pathogenesis p = course();
        PathogensisActivity course = openCourse(p);
        click(course, R.id.iv_audio);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_record_start).performClick();
        // One real second passes here, then one scheduler second lets the timer refresh, so the
        // label reads 00:01.
        Thread.sleep(1000);
        Screens.idle(1000);
        // Both waits are needed: the real one for the recorded length, the scheduler one for the
        // on-screen timer.
        assertEquals("00:01", ((TextView) dialog.findViewById(R.id.tv_record_time)).getText().toString());
        // The second press on the same button stops recording and saves; the dialog closes.
        dialog.findViewById(R.id.iv_record_start).performClick();
        Screens.idle(0);
        assertFalse(dialog.isShowing());
        Attachment audio = attachments(p).get(0);
        assertEquals("audio", audio.getFiletype());
        // Timelength is in whole seconds, so the one-second note is stored as 1.
        assertEquals(1, audio.getTimelength().intValue());
        // 附件表按它的实际宽度排四列（先前没有附件时按屏宽估算过）
        AdapterView<?> grid = course.findViewById(R.id.egv_attach_pic);
        // Expected cell height is the grid width split into four columns minus one spacing; for
        // example a 1000 px grid with 10 px spacing gives 250 − 10 = 240 px.
        assertEquals(grid.getWidth() / 4 - course.getResources().getDimensionPixelSize(R.dimen.gradview_attach_spacing),
                grid.getChildAt(0).getHeight());

        click(course, R.id.iv_audio);
        dialog.findViewById(R.id.iv_record_start).performClick();
        // Start and stop back to back with no real time in between give a take shorter than half a
        // second, which is rejected.
        dialog.findViewById(R.id.iv_record_start).performClick();
        Screens.idle(0);
        assertEquals("录音太短...", ShadowToast.getTextOfLatestToast());
        // Still one attachment: the rejected take added nothing.
        assertEquals(1, attachments(p).size());

        // 录音中点取消：先问，确认后放弃这段录音
        dialog.findViewById(R.id.iv_record_start).performClick();
        Thread.sleep(1000);
        // The stop label acts as cancel while recording; it opens a confirmation before the take
        // is thrown away.
        dialog.findViewById(R.id.tv_record_stop).performClick();
        Screens.idle(0);
        confirm(course.getString(R.string.dialog_message_abandon_audio));
        assertFalse(dialog.isShowing());
        assertEquals(1, attachments(p).size());

        // 没有存储卡：录音启动失败，对话框关闭，应用照常运行
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(course, R.id.iv_audio);
        dialog.findViewById(R.id.iv_record_start).performClick();
        Screens.idle(0);
        assertFalse(dialog.isShowing());
        assertEquals(1, attachments(p).size());
    }

    /** J21 录像：VideoRecordingActivity 以结果 1 交回视频路径，病程得到带时长和缩略图的视频附件 */
    @Test
    public void recordedVideoBecomesAttachmentWithDurationAndThumbnail() {
        Pathogenesis p = course();
        PathogensisActivity course = openCourse(p);
        // iv_vedio is the id as spelled in the layout.
        Activity video = Screens.open(course, R.id.iv_vedio);
        surfaceCreated(video, R.id.camera_preview);
        click(video, R.id.iv_TakeVideo);
        // Advances the clock by 2.5 seconds, which the timer shows as 00:02 because partial
        // seconds are dropped.
        Screens.idle(2500);
        assertEquals("00:02", text(video, R.id.tv_timeTask));
        click(video, R.id.iv_TakeVideo);
        assertEquals("保存(1)", text(video, R.id.tv_VideoSure));
        click(video, R.id.tv_VideoSure);
        // The recording screen sets result code 1, not RESULT_OK, and puts the file path list
        // under the image-list key.
        assertEquals(1, shadowOf(video).getResultCode());
        String path = shadowOf(video).getResultIntent().getStringArrayListExtra(Config.ACTIVITY_RESULT_KEY_IMAGE_LIST).get(0);
        // 录好的文件：时长 2.5 秒，首帧
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        ShadowMediaMetadataRetriever.addFrame(path, 0L, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        handBack(course, video);

        // Waits for both the row and its thumbnail path, because the thumbnail is recorded after
        // the attachment is first stored.
        Screens.await(() -> attachments(p).size() == 1 && attachments(p).get(0).getThumbFilepath() != null, 10000);
        Attachment attachment = attachments(p).get(0);
        assertEquals("video", attachment.getFiletype());
        assertEquals(path, attachment.getFilepath());
        // 2500 ms of metadata becomes a stored timelength of 2 seconds.
        assertEquals(2, attachment.getTimelength().intValue());
        assertTrue(new File(attachment.getThumbFilepath()).exists());
    }

    /** J22 点缩略图进入浏览：显示“i/n”；本地没有文件而有 URL 的图片从服务器下载，然后显示 */
    @Test
    public void pagerDownloadsMissingImageAndShowsIt() throws Exception {
        Pathogenesis p = course();
        // 既无文件也无 URL 的图片不进附件表，浏览时仍占一页
        attach(p, "image", null, null);
        attach(p, "image", image(new File(app.getCacheDir(), "a.jpg"), 40, 30, 0).getPath(), null);
        // This picture has only a URL: the file was uploaded to the test server by another
        // account, so the app must download it to show it.
        Attachment remote = attach(p, "image", null, upload(image(new File(app.getCacheDir(), "b.jpg"), 64, 48, 0)));
        PathogensisActivity course = openCourse(p);
        ImageView thumbnail = ((AdapterView<?>) course.findViewById(R.id.egv_attach_pic)).getChildAt(0).findViewById(R.id.image);
        // Waits for the first thumbnail to load before tapping, so the grid cells exist and hold
        // images.
        Screens.await(() -> thumbnail.getDrawable() != null, 10000);
        // Grid cell 1 is the remote picture; the grid holds only a.jpg and the remote one, yet the
        // pager also keeps a page for the empty record, so it opens on page 3 of 3.
        Activity pager = openThumbnail(course, 1);
        assertTrue(pager instanceof BrowsePagerActivity);
        assertEquals("3/3", text(pager, R.id.tv_number));

        // The download target is derived from the URL alone, so the test can compute it up front
        // and wait until the stored filepath is updated to match.
        String target = AttachmentUtils.getImageCompressFilePath(remote.getUrl());
        Screens.await(() -> target.equals(AttachmentModel.getInstance().getAttachmentBymId(remote.getAid()).getFilepath()), 10000);
        assertTrue(new File(target).exists());
        ImageView shown = ((BrowsePagerActivity) pager).getCurrentPage().findViewById(R.id.siv);
        // Width 64 identifies b.jpg (64×48), the downloaded picture, rather than the 40×30 local
        // one.
        Screens.await(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 64, 10000);
    }

    /** J22 翻过第一页、最后一页时提示；录音页点播放开始播放，时间走动 */
    @Test
    public void pagerHintsAtBothEndsAndPlaysAudio() throws Exception {
        Pathogenesis p = course();
        attach(p, "image", image(new File(app.getCacheDir(), "f.jpg"), 40, 30, 0).getPath(), null);
        // A 30-second audio note: play() expects the clock to read x/00:30.
        audio(p, "f.amr", 30000);
        PathogensisActivity course = openCourse(p);
        BrowsePagerActivity pager = (BrowsePagerActivity) openThumbnail(course, 0);
        // Swiping right on page 1 of 2 tries to go before the first page and shows the front-end
        // hint.
        swipe(pager, 1);
        assertEquals(pager.getString(R.string.pager_already_front), ShadowToast.getTextOfLatestToast());
        swipe(pager, -1);
        assertEquals("2/2", text(pager, R.id.tv_number));
        // Clearing the toasts means the next assertion can only pass on a toast shown by the last
        // swipe.
        ShadowToast.reset();
        // Now on page 2 of 2, swiping left past the end shows the back-end hint.
        swipe(pager, -1);
        assertEquals(pager.getString(R.string.pager_already_after), ShadowToast.getTextOfLatestToast());

        play(pager.getCurrentPage());
    }

    /** J23 在浏览界面删除附件：确认后删除记录和它的文件（图片连缩略图），翻到的下一个附件可以播放 */
    @Test
    public void deletingFromPagerRemovesAttachmentAndFiles() throws Exception {
        Pathogenesis p = course();
        File file = image(new File(app.getCacheDir(), "d1.jpg"), 40, 30, 0);
        File thumb = image(new File(app.getCacheDir(), "d1_thumb.jpg"), 10, 10, 0);
        Attachment gone = attach(p, "image", file.getPath(), null);
        // The thumbnail path is set after attach() has already saved the row, so the row is saved
        // again to store it.
        gone.setThumbFilepath(thumb.getPath());
        AttachmentModel.getInstance().insertOrReplace(gone);
        audio(p, "d2.amr", 30000);
        PathogensisActivity course = openCourse(p);
        Activity pager = openThumbnail(course, 0);
        assertEquals("1/2", text(pager, R.id.tv_number));

        click(pager, R.id.tv_delete);
        confirm(pager.getString(R.string.pager_sure_delete));
        // The pager drops to one page right away, and the database row is gone at once; the files
        // are removed later, hence the wait below.
        assertEquals("1/1", text(pager, R.id.tv_number));
        assertEquals(null, AttachmentModel.getInstance().getAttachmentBymId(gone.getAid()));
        Screens.await(() -> !file.exists() && !thumb.exists(), 10000);
        // 剩下的录音到了第一页：播放它
        play(((BrowsePagerActivity) pager).getCurrentPage());
    }

    /** J40 AttachmentActivity（图片）与 AudioAttachmentActivity（录音）按 Intent 参数打开：页码、删除、加图、播放 */
    @Test
    public void alternativeViewersOpenFromTheirExtras() throws Exception {
        Pathogenesis p = course();
        ArrayList<Attachment> images = new ArrayList<>(Arrays.asList(
                attach(p, "image", image(new File(app.getCacheDir(), "e1.jpg"), 40, 30, 0).getPath(), null),
                attach(p, "image", image(new File(app.getCacheDir(), "e2.jpg"), 40, 30, 0).getPath(), null)));
        // The id is captured before deletion so the row can be looked up afterwards.
        String second = images.get(1).getAid();
        // 应用启动后（首页据已有病历定下数据状态）按 Intent 打开
        Screens.launch();
        // Start index 1 selects the second image, shown as 2/2.
        Activity viewer = Screens.open(AttachmentActivity.getIntent(app, images, 1, p.getPid()));
        assertEquals("2/2", text(viewer, R.id.tv_camear_forward));
        click(viewer, R.id.iv_menu_delete);
        confirm("确认删除吗？");
        assertEquals("1/1", text(viewer, R.id.tv_camear_forward));
        assertEquals(null, AttachmentModel.getInstance().getAttachmentBymId(second));
        // 交回一张选好的图片：加在后面并翻到它
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(image(new File(app.getCacheDir(), "e3.jpg"), 40, 30, 0).getPath()));
        // Request code 1 with RESULT_OK delivers a newly picked picture; the viewer appends it and
        // moves to it, so 1/1 becomes 2/2.
        shadowOf(viewer).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Config.ACTIVITY_RESULT_KEY_IMAGE_LIST, picked));
        Screens.idle(0);
        assertEquals("2/2", text(viewer, R.id.tv_camear_forward));

        // 两段录音：删掉第一段，播放剩下的
        ArrayList<Attachment> audios = new ArrayList<>(Arrays.asList(audio(p, "n1.amr", 65000), audio(p, "n2.amr", 65000)));
        Activity player = Screens.open(AudioAttachmentActivity.getIntent(app, audios, 0, p.getPid()));
        assertEquals("1/2", text(player, R.id.tv_camear_forward));
        click(player, R.id.iv_menu_delete);
        confirm("确认删除吗？");
        assertEquals("1/1", text(player, R.id.tv_camear_forward));
        click(player, R.id.iv_play);
        Screens.idle(2500);
        // 65,000 ms shows as 01:05 total; after 2.5 scheduler seconds the elapsed time reads
        // 00:02.
        assertEquals("01:05", text(player, R.id.tvToatal));
        assertEquals("00:02", text(player, R.id.tvShow));
    }

    // ---- 准备数据 ----

    /** 经由 Model 保存的病历和它的一个病程 */
    private Pathogenesis course() {
        // Records and courses go through the models, not straight into the tables, so they are
        // stored the way the app stores them.
        MedicalRecord record = ModelFactory.buildMedicalRecord(app);
        record.setPatientName("附件" + (++count));
        MedicalRecordModel.getInstance().insertOrReplace(record);
        Pathogenesis p = ModelFactory.buildPathogenesis(app, record);
        // A fixed type is given because CourseJobsTest shows that a course without a type is
        // discarded when its screen closes.
        p.setItemtype("CT");
        PathogenesisModel.getInstance().insertOrReplace(p);
        return p;
    }

    /**
     * Stores an attachment row for the course with the given type, path and URL; either may be
     * null, and timelength starts at 0.
     */
    private Attachment attach(Pathogenesis p, String type, String filepath, String url) {
        Attachment attachment = ModelFactory.buildAttachment(app, p);
        attachment.setFiletype(type);
        attachment.setFilepath(filepath);
        attachment.setUrl(url);
        attachment.setTimelength(0);
        AttachmentModel.getInstance().insertOrReplace(attachment);
        return attachment;
    }

    /** 时长 millis 毫秒的录音附件 */
    private Attachment audio(Pathogenesis p, String name, int millis) throws Exception {
        File note = new File(app.getCacheDir(), name);
        // 2000 zero bytes make the file exist; its playable length comes only from the media info
        // registered for the shadow player.
        Files.write(note.toPath(), new byte[2000]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return attach(p, "audio", note.getPath(), null);
    }

    /** JPEG 图片；padTo 大于 0 时在图片数据后补零到这个长度 */
    private static File image(File file, int width, int height, int padTo) throws Exception {
        // Parent directories are created first, because ImageIO fails when the directory is
        // missing.
        file.getParentFile().mkdirs();
        // An all-black RGB JPEG of the given size; its pixel width is what the pager test checks.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (padTo > 0) {
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                // setLength sets the file to exactly padTo bytes; the zeros follow the JPEG data.
                raf.setLength(padTo);
            }
        }
        return file;
    }

    /** 设备的媒体库（MediaStore）：按加入时间排列的图片 */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider itself; must be set before
         * registration.
         */
        static String[] paths;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // MatrixCursor.addRow needs one value per column, so the single path per row assumes a
            // one-column projection; selection and sortOrder are ignored, and rows come back in
            // array order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** 别的设备上传过的附件：新用户登录后上传到服务器，返回文件的 URL */
    private static String upload(File file) throws Exception {
        // Brings up the test server; the upload needs a fresh account and its token.
        Screens.server();
        // "139" plus eight digits from the clock gives an 11-digit phone number, e.g. nanoTime
        // 123456789012 → 56789012 → 13956789012, so accounts rarely collide.
        String tel = "139" + String.format("%08d", System.nanoTime() % 100000000);
        String token = Screens.account(tel, "abc123").getString("token");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Builds one multipart part by hand with the boundary "xyz", which must match the boundary
        // in the content type passed below.
        body.write(("--xyz\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n\r\n").getBytes("UTF-8"));
        body.write(Files.readAllBytes(file.toPath()));
        body.write("\r\n--xyz--\r\n".getBytes("UTF-8"));
        // The token is URL-encoded for the query string; the returned result.url is what the
        // attachment stores as its URL.
        return Screens.request(null, "/upload/resource?rid=r" + tel + "&type=image&token=" + URLEncoder.encode(token, "UTF-8"),
                "multipart/form-data; boundary=xyz", body.toByteArray()).getJSONObject("result").getString("url");
    }

    // ---- 界面操作 ----

    /** 从应用启动起：首页点这份病历，病历页点这个病程 */
    private PathogensisActivity openCourse(Pathogenesis p) {
        // Each step polls because list adapters fill in asynchronously after launch.
        Activity home = Screens.launch();
        Screens.await(() -> tapItem(home.findViewById(R.id.list_index),
                o -> o instanceof MedicalRecord && ((MedicalRecord) o).getMid().equals(p.getMid())), 5000);
        Activity record = Screens.next(home);
        Screens.await(() -> tapItem(record.findViewById(R.id.list_index),
                o -> o instanceof Pathogenesis && ((Pathogenesis) o).getPid().equals(p.getPid())), 5000);
        return (PathogensisActivity) Screens.next(record);
    }

    /**
     * Clicks the first adapter item the predicate accepts and returns true; returns false while
     * the adapter is null or no item matches, so await keeps retrying.
     */
    private static boolean tapItem(AdapterView<?> list, Predicate<Object> wanted) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (wanted.test(list.getAdapter().getItem(i))) {
                // The view argument is null because the app's item listeners are expected to rely
                // on position and id only.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return true;
            }
        }
        return false;
    }

    /** 点病程附件表中第 index 个缩略图 */
    private static Activity openThumbnail(PathogensisActivity course, int index) {
        AdapterView<?> grid = course.findViewById(R.id.egv_attach_pic);
        // The click goes to the cell's image view, not to the grid item, because that is where the
        // viewer is opened from.
        grid.getChildAt(index).findViewById(R.id.image).performClick();
        return Screens.next(course);
    }

    /** 手指在浏览界面上横拖三分之一屏宽：direction 为 1 向右（往前翻），-1 向左（往后翻） */
    private static void swipe(Activity pager, int direction) {
        // Touches go to the view pager itself, so it handles the drag and page change like a real
        // finger.
        View view = pager.findViewById(R.id.viewpager);
        float y = view.getHeight() / 2f;
        float x = view.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of width/15 add up to a third of the width; for a 900 px pager that is 60
            // px per step, 300 px in all.
            x += direction * view.getWidth() / 15f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y, 0));
        // One second of scheduler time lets the page settle and any edge hint appear.
        Screens.idle(1000);
    }

    /** 点浏览页上录音的播放：时间走动（录音长 30 秒） */
    private static void play(View page) {
        page.findViewById(R.id.iv_control).performClick();
        TextView time = page.findViewById(R.id.tv_control);
        // Matches an elapsed time of 1 to 9 seconds against a 30-second length; 00:00 means
        // playback has not started, so it is rejected.
        Screens.await(() -> time.getText().toString().matches("00:0[1-9]/00:30"), 5000);
    }

    /** 系统在 Surface 建好后通知界面 */
    private static void surfaceCreated(Activity a, int id) {
        SurfaceView view = a.findViewById(id);
        // Iterates over a copy, so a callback that adds or removes callbacks during surfaceCreated
        // cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    /** 系统把 started 的结果交回 caller */
    private static void handBack(Activity caller, Activity started) {
        assertTrue(started.isFinishing());
        // Passing the started screen's own intent lets the shadow match it to the request the
        // caller made.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        Screens.idle(0);
    }

    /**
     * Asserts the latest dialog's message text, then presses its sure button and idles so the
     * effects run.
     */
    private static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tvMentionInfo)).getText().toString());
        dialog.findViewById(R.id.linSure).performClick();
        Screens.idle(0);
    }

    /**
     * Loads every attachment and keeps only those whose pid matches the course, in load order.
     */
    private static List<Attachment> attachments(Pathogenesis p) {
        List<Attachment> list = new ArrayList<>();
        for (Attachment a : AttachmentModel.getInstance().loadAttachment()) {
            if (p.getPid().equals(a.getPid())) {
                list.add(a);
            }
        }
        return list;
    }

    /**
     * Polls for up to 10 seconds until the course has exactly n attachments, then reloads them;
     * the lists are read separately, so a later change could still appear.
     */
    private static List<Attachment> awaitAttachments(Pathogenesis p, int n) {
        Screens.await(() -> attachments(p).size() == n, 10000);
        return attachments(p);
    }
}
