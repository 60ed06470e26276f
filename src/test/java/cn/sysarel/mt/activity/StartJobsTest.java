/*
 * Checks app start-up and the home list. Launch lands on RecordIndexActivity with
 * AppContext.listData filled. A TokenFetchJob queued while offline runs after a simulated process
 * restart. Saved records are listed under their month headers with the newest first. With no
 * records and no login, the demo record is shown and only offers to create a new record. The test
 * class runs with the w360dp-h1000dp screen qualifiers.
 */
package cn.sysarel.mt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.R;
import cn.sysarel.mt.Screens;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.jobs.TokenFetchJob;
import cn.sysarel.mt.model.ModelFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** 启动（J01）、病历首页（J02）、示范病历（J03） */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class StartJobsTest {

    @Test
    public void launchReachesRecordList() {
        Activity shown = Screens.launch();
        // The first screen shown must be the record index, with the new-record label among its
        // texts.
        assertTrue(shown instanceof RecordIndexActivity);
        assertFalse(AppContext.listData.isEmpty());
        assertTrue(Screens.texts(shown).contains("新建病历"));
    }

    /** J01：取 token 的 Job 在等网络时进程重启，保存的 Job 重新载入后照样取 token */
    @Test
    public void tokenJobQueuedOfflineRunsAfterRestart() {
        Screens.server();
        Screens.launch();
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Setting no active network info makes the device offline, so the job cannot run yet.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The token is emptied, so only a successful fetch can make it non-empty again.
        cn.sysarel.mt.Config.Token.setToken("");
        AppContext.getInstance().getJobManager().addJobInBackground(new TokenFetchJob());
        File jobs = new File(AppContext.getInstance().getFilesDir(), "jobs");
        // Waits up to 5 s for a file under files/jobs, which shows the job was persisted rather
        // than run.
        Screens.await(() -> jobs.list() != null && jobs.list().length > 0, 5000);

        // 新进程：计数从 0 开始，新的 JobManager 载入保存的 Job
        ReflectionHelpers.<AtomicInteger>getStaticField(TokenFetchJob.class, "jobCounter").set(0);
        // Rebuilding the JobManager makes it load the jobs saved in files/jobs.
        ReflectionHelpers.callInstanceMethod(AppContext.getInstance(), "configureJobManager");
        // With the network back, the reloaded job must fill the token within 10 s.
        shadowOf(cm).setActiveNetworkInfo(online);
        Screens.await(() -> !cn.sysarel.mt.Config.Token.isEmpty(), 10000);
    }

    @Test
    public void savedRecordsShowUnderTheirMonthsNewestFirst() {
        Screens.reset();
        save("张三", "2015-03-02", "A100", "高血压");
        save("李四", "2015-05-20", "A200", "糖尿病");
        // A time with a clock part is still grouped under 2015-05, and as the latest in that month
        // it is listed before 李四.
        save("王五", "2015-05-21 08:30:00", "A300", "冠心病");
        List<String> texts = Screens.texts(Screens.launch());
        int may = texts.indexOf("2015-05");
        int march = texts.indexOf("2015-03");
        // indexOf gives -1 for a missing header, so this requires the May header to exist and to
        // come before March. The whole text list is printed on failure.
        assertTrue(texts.toString(), may >= 0 && march > may);
        assertTrue(texts.indexOf("王五") > may && texts.indexOf("李四") > texts.indexOf("王五"));
        assertTrue(texts.indexOf("张三") > march);
        assertTrue(texts.contains("A200") && texts.contains("高血压"));
        // Once records are saved, the demo record is not shown.
        assertFalse(texts.contains("示范病历"));
    }

    /** 示范病历只读：打开后新增病程只提示去新建病历 */
    @Test
    public void loggedOutWithoutRecordsShowsDemoRecord() {
        Activity home = Screens.launch();
        List<String> texts = Screens.texts(home);
        assertTrue(texts.toString(), texts.contains("示范病历"));
        assertTrue(texts.contains("后循环缺血"));
        // The month header sits two entries before the diagnose text in the demo row.
        assertEquals("2014-10", texts.get(texts.indexOf("后循环缺血") - 2));

        ListView list = home.findViewById(R.id.list_index);
        // The demo row is the last position in the list.
        int row = list.getCount() - 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        Activity browse = Screens.next(home);
        assertTrue(Screens.texts(browse).toString(), Screens.texts(browse).containsAll(Arrays.asList("示范病历", "基本病情")));
        Screens.click(browse, R.id.ll_new_pathogensis);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Adding a pathogenesis to the demo record opens the create_mention dialog. Confirming it
        // opens RecordBuildActivity instead of adding anything.
        assertEquals(browse.getString(R.string.create_mention), ((TextView) dialog.findViewById(R.id.tvMentionInfo)).getText().toString());
        dialog.findViewById(R.id.linSure).performClick();
        assertTrue(Screens.next(browse) instanceof RecordBuildActivity);
    }

    private static void save(String name, String time, String caseCode, String diagnose) {
        MedicalRecord record = ModelFactory.buildMedicalRecord(AppContext.getInstance());
        record.setPatientName(name);
        record.setEncounterTime(time);
        record.setCaseCode(caseCode);
        record.setDiagnose(diagnose);
        MedicalRecordModel.getInstance().insertOrReplace(record);
    }
}
