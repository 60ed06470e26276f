/*
 * Drives the course screens from launch: it stores a record with optional courses, opens the
 * record's browse page from the home list, then creates, edits, retypes and deletes courses and
 * manages the type list. The `record` field is shared by the helpers, so stored courses and types
 * are filtered to the record it holds. Wheels, dialogs and child screens are worked by hand, and
 * results are passed back to the course screen with receiveResult. Checks read the models back,
 * sometimes after Screens.reset() so values come from storage and not from objects cached in
 * memory.
 */
package cn.sysarel.mt.activity;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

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
import cn.sysarel.mt.model.PathogenesisTypeModel;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 病程（J12-J17）：从应用启动进首页，点病历进入浏览页，再新建、编辑、换分类、管理分类、删除病程。
 */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    /**
     * Null at the start of each test, since JUnit makes a new instance per test; openRecord builds
     * it unless j17 set it first, and storedCourses() and rowOf() filter by its mid.
     */
    private MedicalRecord record;

    @Before
    public void setUp() {
        // 只测本地数据：保存时不启动同步
        Config.Sync.SYNC_ENABLE = false;
        // 启动前先存的病历、病程要进本测试的数据库，分类列表从本测试的偏好读起
        Screens.reset();
    }

    @Test
    public void j12_addCourseFromTypeGrid() {
        RecordBrowseActivity browse = openRecord();
        browse.findViewById(R.id.ll_new_pathogensis).performClick();
        Screens.idle(0);
        AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(R.id.egdv);

        // 尚未存过分类：资源中的默认分类，末尾一格“自定义”
        List<String> expected = new ArrayList<>(Arrays.asList(browse.getResources().getStringArray(R.array.pathogensis_type)));
        expected.add("自定义");
        assertEquals(expected, cellTexts(grid));

        cell(grid, "CT").performClick();
        PathogensisActivity course = (PathogensisActivity) Screens.next(browse);
        assertEquals("CT", Screens.text(course, R.id.edt_pg_type));
        // The tap stored a new course of type CT, and it is the only course of this record.
        assertEquals("[CT]", storedTypes().toString());
    }

    @Test
    public void j13_editCourseSavedOnBack_typelessDiscarded() {
        RecordBrowseActivity browse = openRecord("基本病情");

        // “自定义”建的病程没有分类：返回时丢弃
        browse.findViewById(R.id.ll_new_pathogensis).performClick();
        Screens.idle(0);
        cell((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.egdv), "自定义").performClick();
        PathogensisActivity typeless = (PathogensisActivity) Screens.next(browse);
        assertEquals("", Screens.text(typeless, R.id.edt_pg_type));
        // The stored "基本病情" course plus the new typeless one, which is already saved before the
        // screen closes.
        assertEquals(2, storedCourses().size());
        typeless.onBackPressed();
        assertEquals("[基本病情]", storedTypes().toString());

        // 日期滚轮：年份往前拨一年，点确定；再写描述，返回时保存
        PathogensisActivity course = openCourse(browse);
        course.findViewById(R.id.tv_pg_time).performClick();
        Screens.idle(0);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Turning the year wheel back one step from the course's 2024-03-05 gives 2023-03-05.
        Screens.turn((AbstractWheel) picker.findViewById(R.id.year), -1);
        picker.findViewById(R.id.tv_sure).performClick();
        assertEquals("2023-03-05", Screens.text(course, R.id.tv_pg_time));
        Screens.type(course, R.id.edt_pg_desc, "术后复查");
        course.onBackPressed();
        assertEquals(course.getString(R.string.toast_save_success), ShadowToast.getTextOfLatestToast());
        // 关掉的病程界面不再收事件
        getInstrumentation().callActivityOnDestroy(course);
        // Destroying through instrumentation runs onDestroy, which must unregister from EventBus.
        assertFalse(EventBus.getDefault().isRegistered(course));

        // 像重开应用一样从数据库读回（不用会话里缓存的对象）
        Screens.reset();
        // With only "基本病情" left, index 0 is the edited course.
        Pathogenesis saved = storedCourses().get(0);
        assertEquals("2023-03-05 基本病情 术后复查",
                saved.getItemdate() + " " + saved.getItemtype() + " " + saved.getItemcontent());
    }

    @Test
    public void j14_changeTypeFromWheel_thenOpenTypeList() {
        PathogensisActivity course = openCourse(openRecord("CT"));

        // Counts dialogs before the touch, so a touch that opened two wheels would fail the next
        // check.
        int shown = ShadowDialog.getShownDialogs().size();
        Dialog wheel = touch(course.findViewById(R.id.edt_pg_type));
        // 一次轻触只打开一次滚轮
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // One step forward from CT lands on MRI in the type order checked below.
        Screens.turn((AbstractWheel) wheel.findViewById(R.id.wheel_pathogensis), 1);
        wheel.findViewById(R.id.tv_complete).performClick();
        assertEquals("MRI", Screens.text(course, R.id.edt_pg_type));
        assertFalse(wheel.isShowing());

        // 高密度屏：格子字号最大 12sp，只换算一次
        RuntimeEnvironment.setQualifiers("+xhdpi");
        Activity types = openTypeList(course);
        AdapterView<?> grid = types.findViewById(R.id.CourseDiseaseGridView);
        assertEquals(Arrays.asList("基本病情", "CT", "MRI", "化验"), cellTexts(grid).subList(0, 4));
        float max = types.getResources().getDimension(R.dimen.case_content_size_xsmall);
        // The cell's text size must stay within the xsmall dimension, which this asserts as the
        // 12sp limit.
        assertTrue(((TextView) ((ViewGroup) cell(grid, "CT")).getChildAt(0)).getTextSize() <= max);

        // 滚轮拨到没有病程用的随访，进分类管理删掉它再返回：滚轮回到第一项，完成时填的也是它
        Screens.turn((AbstractWheel) wheel.findViewById(R.id.wheel_pathogensis), 7);
        types = openTypeList(course);
        grid = types.findViewById(R.id.CourseDiseaseGridView);
        // tvRegister in the custom action bar toggles delete mode.
        types.getActionBar().getCustomView().findViewById(R.id.tvRegister).performClick();
        Screens.idle(0);
        deleteMark(cell(grid, "随访")).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linSure).performClick();
        types.onBackPressed();
        // A fresh intent naming the type screen stands in for the original request when the result
        // is delivered.
        shadowOf(course).receiveResult(new Intent(course, CourseDiseaseItemizedActivity.class),
                shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        wheel.findViewById(R.id.tv_complete).performClick();
        assertEquals("基本病情", Screens.text(course, R.id.edt_pg_type));
    }

    @Test
    public void j15_deleteOnlyUnusedTypes_pickTypeBack() {
        PathogensisActivity course = openCourse(openRecord("CT"));
        Activity types = openTypeList(course);
        AdapterView<?> grid = types.findViewById(R.id.CourseDiseaseGridView);
        TextView toggle = types.getActionBar().getCustomView().findViewById(R.id.tvRegister);

        // 删除模式：存着的病程用着的 CT 删不了，没人用的随访确认后删除
        toggle.performClick();
        Screens.idle(0);
        // In delete mode the toggle reads "完成", the label for leaving the mode.
        assertEquals("完成", toggle.getText().toString());
        deleteMark(cell(grid, "CT")).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        // CT is used by the stored course, so a notice appears and nothing is deleted; its sure
        // button only closes it.
        assertEquals(types.getString(R.string.dialog_select_not_delete), text(notice, R.id.tvMentionInfo));
        notice.findViewById(R.id.linSure).performClick();

        deleteMark(cell(grid, "随访")).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(types.getString(R.string.dialog_select_delete), text(confirm, R.id.tvMentionInfo));
        confirm.findViewById(R.id.linSure).performClick();
        Screens.idle(0);
        assertFalse(cellTexts(grid).contains("随访"));
        // The deletion is checked in both the grid and the stored type list.
        assertFalse(PathogenesisTypeModel.getInstance().getData().contains("随访"));

        // 退出删除模式，选一个分类带回病程
        toggle.performClick();
        Screens.idle(0);
        // The position comes from the cell texts, so the click matches the cell passed as the
        // view.
        grid.performItemClick(cell(grid, "超声"), cellTexts(grid).indexOf("超声"), 0);
        assertTrue(types.isFinishing());
        shadowOf(course).receiveResult(new Intent(course, CourseDiseaseItemizedActivity.class),
                shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("超声", Screens.text(course, R.id.edt_pg_type));
        // Picking a type from the list also closes the wheel dialog on the course screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void j16_addCustomType_rejectsEmptyAndDuplicate() {
        Activity types = openTypeList(openCourse(openRecord("CT")));
        AdapterView<?> grid = types.findViewById(R.id.CourseDiseaseGridView);
        // The custom cell is always last, so its position is count − 1.
        grid.performItemClick(cell(grid, "自定义"), grid.getCount() - 1, 0);
        AddCourseDiseaseItemized add = (AddCourseDiseaseItemized) Screens.next(types);
        EditText name = add.findViewById(R.id.ed_text);
        View button = add.findViewById(R.id.bu_add);

        button.performClick();
        assertEquals(add.getString(R.string.toast_addTextEmpty), ShadowToast.getTextOfLatestToast());
        name.setText("CT");
        button.performClick();
        // A name that already exists is refused, and the add screen stays open.
        assertEquals(add.getString(R.string.toast_addFailure), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        name.setText("复诊");
        button.performClick();
        assertEquals(add.getString(R.string.toast_addSuccess), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // Reset before reading, so the new type must come from storage.
        Screens.reset();
        assertTrue(PathogenesisTypeModel.getInstance().getData().contains("复诊"));
    }

    @Test
    public void j17_deleteCourseByLongPress_withItsAttachments() throws Exception {
        // Builds the record before openRecord, so the course with an attachment is stored under it
        // first.
        Context context = RuntimeEnvironment.getApplication();
        record = ModelFactory.buildMedicalRecord(context);
        Pathogenesis stored = newCourse("化验");
        // A real temp file, so the test can check that deleting the course also deletes the file.
        File file = File.createTempFile("attach", ".jpg");
        Attachment attachment = ModelFactory.buildAttachment(context, stored);
        attachment.setFiletype("image");
        attachment.setFilepath(file.getPath());
        AttachmentModel.getInstance().insertOrReplace(attachment);
        RecordBrowseActivity browse = openRecord();

        ListView list = browse.findViewById(R.id.list_index);
        // Position 0 is the record's own row, so position 1 is the first course; the null view and
        // id 0 are passed straight to the listener.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否删除病程", text(confirm, R.id.tvMentionInfo));
        confirm.findViewById(R.id.linSure).performClick();
        Screens.idle(0);

        // Only the record row remains after the deletion.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(storedCourses().isEmpty());
        // The attachment row and its file are removed asynchronously, so both are polled together.
        Screens.await(() -> AttachmentModel.getInstance().getAttachmentBymId(attachment.getAid()) == null
                && !file.exists(), 5000);
    }

    /** 存一份病历（及给出分类的病程），从应用启动进首页，点它那一行进入浏览页 */
    private RecordBrowseActivity openRecord(String... types) {
        // Reuses a record built earlier in the test so that courses already stored under it stay
        // linked.
        if (record == null) {
            record = ModelFactory.buildMedicalRecord(RuntimeEnvironment.getApplication());
        }
        record.setPatientName("张三");
        MedicalRecordModel.getInstance().insertOrReplace(record);
        for (String type : types) {
            newCourse(type);
        }
        // Counted after inserting, so the browse list should show this many courses plus the
        // record row.
        int courses = storedCourses().size();

        Activity index = Screens.launch();
        ListView rows = index.findViewById(R.id.list_index);
        // The home list fills in asynchronously; polls until the record's row appears.
        Screens.await(() -> rowOf(rows) >= 0, 5000);
        rows.performItemClick(null, rowOf(rows), 0);
        RecordBrowseActivity browse = (RecordBrowseActivity) Screens.next(index);
        ListView list = browse.findViewById(R.id.list_index);
        // One extra row for the record itself.
        Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + courses, 5000);
        return browse;
    }

    private Pathogenesis newCourse(String type) {
        Pathogenesis course = ModelFactory.buildPathogenesis(RuntimeEnvironment.getApplication(), record);
        course.setItemtype(type);
        course.setItemdate("2024-03-05");
        PathogenesisModel.getInstance().insertOrReplace(course);
        return course;
    }

    /** 点浏览页中的第一条病程 */
    private static PathogensisActivity openCourse(RecordBrowseActivity browse) {
        ((ListView) browse.findViewById(R.id.list_index)).performItemClick(null, 1, 0);
        return (PathogensisActivity) Screens.next(browse);
    }

    /** 点分类框打开滚轮，点“编辑”进入分类管理 */
    private static Activity openTypeList(PathogensisActivity course) {
        touch(course.findViewById(R.id.edt_pg_type)).findViewById(R.id.tv_edit).performClick();
        // The edit button starts the type screen for a result; the test opens that intent itself
        // after checking its target class.
        Intent intent = shadowOf(course).getNextStartedActivityForResult().intent;
        assertEquals(CourseDiseaseItemizedActivity.class.getName(), intent.getComponent().getClassName());
        return Screens.open(intent);
    }

    private int rowOf(ListView rows) {
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Rows are matched by mid, because other rows may belong to other records or not be
            // records at all.
            if (item instanceof MedicalRecord && record.getMid().equals(((MedicalRecord) item).getMid())) {
                return i;
            }
        }
        return -1;
    }

    private List<Pathogenesis> storedCourses() {
        List<Pathogenesis> out = new ArrayList<>();
        for (Pathogenesis p : PathogenesisModel.getInstance().loadPathogenesis()) {
            if (record.getMid().equals(p.getMid())) {
                out.add(p);
            }
        }
        return out;
    }

    private List<String> storedTypes() {
        List<String> out = new ArrayList<>();
        for (Pathogenesis p : storedCourses()) {
            out.add(p.getItemtype());
        }
        return out;
    }

    /** 轻触控件（按下、抬起），返回随之打开的对话框 */
    private static Dialog touch(View view) {
        // A down and up pair at the same spot is one tap, which opens the wheel dialog, returned
        // as the latest one.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        Screens.idle(0);
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> cellTexts(AdapterView<?> grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each cell's first child is assumed to be its label TextView.
            out.add(((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return out;
    }

    private static View cell(AdapterView<?> grid, String text) {
        int i = cellTexts(grid).indexOf(text);
        if (i < 0) {
            // Fails with the visible cell texts, so a missing type is easy to diagnose.
            throw new AssertionError("no cell " + text + " in " + cellTexts(grid));
        }
        return grid.getChildAt(i);
    }

    /** 删除模式下格子里显示出来的删除标记（代码把它的 id 改成了格子的位置，只能按类型找） */
    private static View deleteMark(View view) {
        // Depth-first, returning the first shown ImageView; hidden marks outside delete mode are
        // skipped, and null means none is shown.
        if (view instanceof ImageView && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View mark = deleteMark(((ViewGroup) view).getChildAt(i));
            if (mark != null) {
                return mark;
            }
        }
        return null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
