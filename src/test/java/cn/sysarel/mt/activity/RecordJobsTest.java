/*
 * Drives the medical-record screens through Robolectric the way a user would. Each test launches
 * the app to the home list, clicks views, and then checks both the text on screen and what
 * MedicalRecordModel or TinyDB stored. The private helpers at the end play the system's part in
 * the activity lifecycle. open() pauses the current activity and takes the one it started. back()
 * asserts that the child is finishing, pauses it and resumes the parent. awaitList() waits until
 * the list_index ListView holds a new adapter after such a resume. Rows are found by record mid
 * through rowOf(), because the list also holds items that are not MedicalRecord.
 */
package cn.sysarel.mt.activity;

import static cn.sysarel.mt.Screens.text;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import cn.sysarel.library.utils.TinyDB;
import cn.sysarel.mt.R;
import cn.sysarel.mt.Screens;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.model.ModelFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 病历界面（J04-J11）：从应用启动进入首页，再按用户的点法打开各界面。
 * 每次启动（Screens.launch）都是新装的应用：没有病历、未登录。
 */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    @Test
    public void j04SearchShowsResultsAndKeepsHistory() {
        Activity home = home();
        // record() inserts a record named 检索 after home is up and returns only once the reloaded
        // home list has it; its patient name then serves as the search key.
        MedicalRecord r = record(home, "检索");
        home.findViewById(R.id.iv_menu_search).performClick();
        Activity search = open(home);
        TextView box = search.findViewById(R.id.etSearch);
        String key = r.getPatientName();

        // Appending one more character gives a key that matches no record. The result label
        // updates on text change alone, before any Enter is pressed.
        box.setText(key + "无");
        assertEquals("没有找到关于“" + key + "无”的病历", text(search, R.id.tvShowResult));
        box.setText(key);
        assertEquals("包含“" + key + "”的病历共有1个", text(search, R.id.tvShowResult));
        // rowOf returning 1 means position 0 of the result list holds something other than this
        // record, and the match is the next item.
        assertEquals(1, rowOf(search.findViewById(R.id.lvSearchContent), r.getMid()));

        // 用户点进搜索框；Robolectric 的 getCurrentFocus() 只认 setCurrentFocus 给的控件
        box.requestFocus();
        shadowOf(search).setCurrentFocus(box);
        // Enter on a non-blank key stores it in the search_record_history list in TinyDB, so
        // searchHistory() reads back a list of exactly one key.
        enter(box);
        assertEquals("[" + key + "]", searchHistory().toString());

        // 清空搜索框：显示历史，点表头的清除
        box.setText("");
        ListView history = search.findViewById(R.id.lvHistoryRecord);
        assertEquals(View.VISIBLE, history.getVisibility());
        // The key sits at position 1, so position 0 is the header row; the adapter builds that
        // header's view here so its tvDelete button can be clicked without layout.
        assertEquals(key, history.getItemAtPosition(1));
        history.getAdapter().getView(0, null, history).findViewById(R.id.tvDelete).performClick();
        // Clearing hides the history list and also empties the stored TinyDB list, which the next
        // assertion checks.
        assertEquals(View.GONE, history.getVisibility());
        assertTrue(searchHistory().isEmpty());

        // 空白内容回车：提示，不搜索也不记入历史
        box.setText("  ");
        enter(box);
        // Two spaces count as blank: the toast appears and the history stays empty.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertTrue(searchHistory().isEmpty());
    }

    @Test
    public void j05NewRecordIsSavedOnBackAndAnEmptyOneDiscarded() {
        Activity home = home();
        // llv_bottom on the home screen starts the new-record screen.
        home.findViewById(R.id.llv_bottom).performClick();
        Activity build = open(home);
        String name = "新建";
        Screens.type(build, R.id.edt_patient_name, name);
        Screens.type(build, R.id.edt_casecode, "C-001");
        build.findViewById(R.id.tv_entrance_time).performClick();
        // Lets pending UI work run so that the date dialog exists before ShadowDialog is asked for
        // the latest one.
        Screens.idle(100);
        Dialog picker = ShadowDialog.getLatestDialog();
        // 新病历的日期是今天：月份滚轮停在本月
        assertEquals(LocalDate.now().getMonthValue() - 1, ((AbstractWheel) picker.findViewById(R.id.month)).getCurrentItem());
        // Turning the year wheel back two steps and confirming sets the entrance time to today two
        // years earlier. The text is in LocalDate.toString form, yyyy-MM-dd, which the next
        // assertion compares.
        Screens.turn(picker.findViewById(R.id.year), -2);
        picker.findViewById(R.id.tv_sure).performClick();
        String date = LocalDate.now().minusYears(2).toString();
        assertEquals(date, text(build, R.id.tv_entrance_time));

        // The left menu button saves and closes; the success toast shows the save ran before
        // back() resumes home.
        build.findViewById(R.id.tv_menu_left).performClick();
        assertEquals(build.getString(R.string.toast_save_success), ShadowToast.getTextOfLatestToast());
        back(build, home);
        // All three fields are in the query, so only the record made here can match.
        List<MedicalRecord> saved = stored("PATIENT_NAME = ? AND CASE_CODE = ? AND ENCOUNTER_TIME = ?", name, "C-001", date);
        assertEquals(1, saved.size());
        // The saved record must have a row in the home list that back() reloaded.
        assertTrue(rowOf(list(home), saved.get(0).getMid()) > 0);

        // 什么都不填就返回：病历不留下，也没有提示
        int toasts = ShadowToast.shownToastCount();
        home.findViewById(R.id.llv_bottom).performClick();
        Activity empty = open(home);
        empty.findViewById(R.id.tv_menu_left).performClick();
        back(empty, home);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Each launch starts with no records, so a count of one means only the record saved above
        // exists and the empty form left nothing.
        assertEquals(1, MedicalRecordModel.getInstance().loadMedicalRecords().size());
    }

    @Test
    public void j06RecordOpensFromItsRow() {
        Activity home = home();
        MedicalRecord r = record(home, "浏览");
        // browse() clicks the row found by mid and returns the activity that click started.
        Activity browse = browse(home, r);
        assertEquals(r.getPatientName(), text(browse, R.id.tv_name));
        // The expected values are those record() set: the case code, the encounter time inside the
        // entrance-time string resource, and the two diagnose lines.
        assertEquals("596001", text(browse, R.id.tv_case_code));
        assertEquals(browse.getString(R.string.time_entrance_with_text, "2023-05-06"), text(browse, R.id.tv_entrance_time));
        assertEquals("高血压\n心绞痛", text(browse, R.id.tv_diagnose));
        // record() sets no remark, so the empty placeholder string is shown.
        assertEquals(browse.getString(R.string.empty), text(browse, R.id.tv_remark));
        // For a saved record the right menu reads export; j11 clicks it.
        assertEquals(browse.getString(R.string.export), text(browse, R.id.tv_menu_right));
    }

    @Test
    public void j07MoreInfoIsSavedOnBack() {
        Activity home = home();
        MedicalRecord r = record(home, "详情");
        // The last day of the previous month: on day 15 of any month, withDayOfMonth(1) gives day
        // 1 and minusDays(1) the day before it.
        String earlier = LocalDate.now().withDayOfMonth(1).minusDays(1).toString();
        r.setEncounterTime(earlier);
        // The mid is unchanged, so this replaces the stored record. browse() still finds its row
        // by mid even though the home list was not reloaded.
        MedicalRecordModel.getInstance().insertOrReplace(r);
        Activity browse = browse(home, r);
        browse.findViewById(R.id.llv_record_info).performClick();
        Activity more = open(browse);
        // The base-info section must be visible, with the patient name filled in from the record.
        assertEquals(View.VISIBLE, more.findViewById(R.id.ll_baseinfo).getVisibility());
        assertEquals(r.getPatientName(), text(more, R.id.edt_patient_name));

        // 今年早些时候的就诊日期：打开日期滚轮直接确定，日期不变
        more.findViewById(R.id.tv_entrance_time).performClick();
        // Confirming the picker without turning any wheel must leave the entrance date exactly as
        // stored.
        Screens.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals(earlier, text(more, R.id.tv_entrance_time));

        // Each tap on gender toggles it: the first tap gives 男, the second 女. The final 女 state is
        // what the query at the end finds as GENDER = 2.
        more.findViewById(R.id.tv_gender).performClick();
        assertEquals("男", text(more, R.id.tv_gender));
        more.findViewById(R.id.tv_gender).performClick();
        assertEquals("女", text(more, R.id.tv_gender));
        more.findViewById(R.id.tv_birthday).performClick();
        Screens.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // Confirming the birthday picker without turning it yields 1960-01-01, the value the final
        // query checks.
        assertEquals("1960-01-01", text(more, R.id.tv_birthday));
        // 手机号、邮箱格式不对：提示，界面不关
        Screens.type(more, R.id.edt_contact_cell, "1380013800");
        more.onBackPressed();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(more.isFinishing());
        Screens.type(more, R.id.edt_contact_cell, "13800138000");
        // An address with no dot after the @ fails the email check the same way.
        Screens.type(more, R.id.edt_email, "zhang@example");
        more.onBackPressed();
        assertEquals("请输入正确的邮箱格式", ShadowToast.getTextOfLatestToast());
        assertFalse(more.isFinishing());
        Screens.type(more, R.id.edt_email, "zhang@example.com");

        // With both fields valid, back saves and finishes, and back() asserts the finish before
        // the database is queried.
        more.onBackPressed();
        back(more, browse);
        assertEquals(1, stored("MID = ? AND GENDER = 2 AND BIRTHDAY = ? AND CELL = ? AND EMAIL = ?",
                r.getMid(), "1960-01-01", "13800138000", "zhang@example.com").size());
    }

    @Test
    public void j08DiagnosesReachTheDatabaseThroughTheNewRecordScreen() {
        // 已有的诊断历史：新的诊断排在它后面，顺序不变
        TinyDB.getInstance(RuntimeEnvironment.getApplication()).putList("diagnose_record_history",
                new ArrayList<>(Arrays.asList("甲", "乙")));
        Activity home = home();
        home.findViewById(R.id.llv_bottom).performClick();
        Activity build = open(home);
        String name = "诊断";
        Screens.type(build, R.id.edt_patient_name, name);
        build.findViewById(R.id.rl_diagnose).performClick();
        Activity diagnose = open(build);

        // 输入一部分：提示来自 diagnoses.data，点一条放进输入框，再点“添加”
        Screens.type(diagnose, R.id.edt_diagnose, "糖尿");
        ListView tips = diagnose.findViewById(R.id.lv_popview_diagnose);
        assertEquals("2型糖尿病", tips.getItemAtPosition(0));
        assertEquals("1型糖尿病", tips.getItemAtPosition(1));
        // click() builds the row view from the adapter, performs the item click and idles. The
        // chosen tip lands in the input box.
        click(tips, 0);
        assertEquals("2型糖尿病", text(diagnose, R.id.edt_diagnose));
        diagnose.findViewById(R.id.tv_add_diagnose).performClick();
        // Add moves the text into the item list.
        assertEquals("2型糖尿病", text(diagnose, R.id.edt_item_diagnose));
        // 留在输入框里的也算一条
        Screens.type(diagnose, R.id.edt_diagnose, "高血压");
        // 切到别的应用再回来：它仍只算一条
        getInstrumentation().callActivityOnPause(diagnose);
        // The pause and resume must not record the pending 高血压 twice; the joined text below holds
        // it once.
        getInstrumentation().callActivityOnResume(diagnose);

        diagnose.onBackPressed();
        back(diagnose, build);
        // Diagnoses are joined with a newline in the order added, with the one left in the input
        // box last.
        assertEquals("2型糖尿病\n高血压", text(build, R.id.edt_diagnose));
        // 诊断页自己不存库，新建页返回时才存
        assertTrue(stored("PATIENT_NAME = ? AND DIAGNOSE = ?", name, "2型糖尿病\n高血压").isEmpty());
        build.findViewById(R.id.tv_menu_left).performClick();
        assertEquals(1, stored("PATIENT_NAME = ? AND DIAGNOSE = ?", name, "2型糖尿病\n高血压").size());
        // The new diagnoses are appended after the two seeded ones, in order.
        assertEquals("[甲, 乙, 2型糖尿病, 高血压]",
                TinyDB.getInstance(build).getList("diagnose_record_history").toString());
    }

    @Test
    public void j09RemarkIsSaved() {
        Activity home = home();
        MedicalRecord r = record(home, "备注");
        Activity browse = browse(home, r);
        browse.findViewById(R.id.linRemark).performClick();
        Activity remark = open(browse);
        Screens.type(remark, R.id.edt_remark_content, "青霉素过敏");
        // Adding shows the success toast and finishes the remark screen, which back() asserts.
        remark.findViewById(R.id.tv_add_remark).performClick();
        assertEquals(remark.getString(R.string.remark_add_success), ShadowToast.getTextOfLatestToast());
        back(remark, browse);
        assertEquals("青霉素过敏", text(browse, R.id.tv_remark));
        // The remark is stored in the OTHER_MEMO column of the record with this mid.
        assertEquals(1, stored("MID = ? AND OTHER_MEMO = ?", r.getMid(), "青霉素过敏").size());
    }

    @Test
    public void j10LongPressDeletesAfterConfirmationButNotTheDemo() {
        Activity home = home();
        MedicalRecord r = record(home, "删除");
        ListView list = list(home);
        // longPress calls the list's long-click listener directly on the row found by mid.
        longPress(list, rowOf(list, r.getMid()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定删除此病历吗？", ((TextView) dialog.findViewById(R.id.tvMentionInfo)).getText().toString());
        // The current adapter is kept so that awaitList waits for the list rebuilt after the
        // delete.
        ListAdapter old = list.getAdapter();
        dialog.findViewById(R.id.linSure).performClick();
        awaitList(home, old);
        // A result of -1 from rowOf means no item in the list has this mid any more.
        assertEquals(-1, rowOf(list, r.getMid()));
        assertTrue(stored("MID = ?", r.getMid()).isEmpty());

        // 未登录、病历删光了：首页又显示示范病历，它删不掉
        String demo = ModelFactory.buildDemoMedicalRecord(home).getMid();
        longPress(list, rowOf(list, demo));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("示范病历无法删除", ((TextView) dialog.findViewById(R.id.tvMentionInfo)).getText().toString());
        // Confirming this dialog only closes it: after idling, the demo row is still in the list.
        dialog.findViewById(R.id.linSure).performClick();
        Screens.idle(100);
        assertTrue(rowOf(list, demo) > 0);
    }

    @Test
    public void j11ExportInfoOpensFromTheRecord() {
        Activity home = home();
        Activity browse = browse(home, record(home, "导出"));
        browse.findViewById(R.id.tv_menu_right).performClick();
        Activity export = open(browse);
        // Screens.texts gathers the shown strings; the title and the first description identify
        // the export info screen.
        List<String> texts = Screens.texts(export);
        assertTrue(texts.contains(export.getString(R.string.activity_title_export_info)));
        assertTrue(texts.contains(export.getString(R.string.export_desc_1)));
        // The left icon only finishes the export screen.
        export.findViewById(R.id.iv_menu_left).performClick();
        assertTrue(export.isFinishing());
    }

    // ------------------------------------------------------------------ 用户的操作与系统的做法

    /** 应用运行中，手机上多了一份病历（比如同步下来的）；用户切走再回到首页，列表重新加载 */
    private static MedicalRecord record(Activity home, String name) {
        // ModelFactory supplies a new record with its own mid. The fixed fields below are what j06
        // checks on the browse screen.
        MedicalRecord r = ModelFactory.buildMedicalRecord(home);
        r.setPatientName(name);
        r.setCaseCode("596001");
        r.setDiagnose("高血压\n心绞痛");
        r.setEncounterTime("2023-05-06");
        MedicalRecordModel.getInstance().insertOrReplace(r);
        // Home is paused before the adapter is captured, so awaitList waits for an adapter set
        // during or after the resume.
        getInstrumentation().callActivityOnPause(home);
        ListAdapter old = list(home).getAdapter();
        getInstrumentation().callActivityOnResume(home);
        awaitList(home, old);
        return r;
    }

    /** 启动应用，等首页列表装好 */
    private static Activity home() {
        Activity home = Screens.launch();
        // With null as the old adapter, any non-null adapter ends the wait.
        awaitList(home, null);
        return home;
    }

    /** 首页点病历那一行，打开浏览页 */
    private static Activity browse(Activity home, MedicalRecord r) {
        ListView list = list(home);
        click(list, rowOf(list, r.getMid()));
        return open(home);
    }

    /** 打开 from 刚启动的界面：系统先暂停 from；有病程列表的界面等它装好 */
    private static Activity open(Activity from) {
        // from is paused first, as the system would do, before the started activity is taken.
        // Screens without list_index skip the wait inside awaitList.
        getInstrumentation().callActivityOnPause(from);
        Activity a = Screens.next(from);
        awaitList(a, null);
        return a;
    }

    /** child 已关闭，回到 parent：系统暂停 child、恢复 parent，parent 重新加载列表 */
    private static void back(Activity child, Activity parent) {
        // The child must have finished itself, or resuming the parent would leave two screens open
        // at once.
        assertTrue(child.isFinishing());
        getInstrumentation().callActivityOnPause(child);
        ListView list = list(parent);
        // A parent with no list_index has no adapter to compare, and awaitList then does nothing.
        ListAdapter old = list == null ? null : list.getAdapter();
        getInstrumentation().callActivityOnResume(parent);
        awaitList(parent, old);
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.list_index);
    }

    private static void awaitList(Activity a, ListAdapter old) {
        ListView list = list(a);
        if (list != null) {
            // Waits up to 5000 ms. The comparison is by identity: a reload counts only when the
            // list holds an adapter other than old.
            Screens.await(() -> list.getAdapter() != null && list.getAdapter() != old, 5000);
        }
    }

    private static int rowOf(ListView list, String mid) {
        // A linear scan over every position that skips non-record items. It returns the first
        // match, or -1 when absent, which j10 uses to prove a deletion.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MedicalRecord && ((MedicalRecord) item).getMid().equals(mid)) {
                return i;
            }
        }
        return -1;
    }

    private static void click(ListView list, int row) {
        // The row view comes straight from the adapter, so no layout pass is needed. idle(0) then
        // lets work posted by the click run before the caller continues.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        Screens.idle(0);
    }

    /**
     * Calls the long-click listener itself instead of simulating a touch, then idles the same way
     * as click().
     */
    private static void longPress(ListView list, int row) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row,
                list.getItemIdAtPosition(row));
        Screens.idle(0);
    }

    private static void enter(View box) {
        // A down and an up event together form one Enter press, as from a hardware key.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Screens.idle(0);
    }

    private static List<String> searchHistory() {
        // The same TinyDB key the search screen writes when Enter is pressed.
        return TinyDB.getInstance(RuntimeEnvironment.getApplication()).getList("search_record_history");
    }

    /** 数据库里满足条件的病历 */
    private static List<MedicalRecord> stored(String where, String... args) {
        // The caller gives the condition without WHERE; args bind to its ? marks in order.
        return MedicalRecordModel.getInstance().loadMedicalRecordsByCondition("WHERE " + where, args);
    }
}
