/*
 * Saves and deletes records, courses (Pathogenesis) and attachments through their Model singletons
 * and reads the sync queue back as event names. Events are keyed by a type tag and an id: the tags
 * are "d" for records, "c" for courses and "r" for attachments, as used in the calls. Each test
 * clears events itself to act as an upload, then checks what a following save or delete queues.
 * The last test reads the shipped province, city and hospital data through UserOperateUtil.
 */
package cn.sysarel.mt.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.sysarel.mt.Config;
import cn.sysarel.mt.UserOperateUtil;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.Hospital;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.database.entity.SyncEvent;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.db.model.CityModel;
import cn.sysarel.mt.db.model.HospitalModel;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.db.model.SyncEventModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 数据层：经由各 Model 保存、删除病历，检查同步事件队列；查询随应用发布的省市医院库。
 * The models are singletons over one database for the whole run, so every test uses new ids.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Before
    public void setUp() {
        // 只测本地数据：保存时不启动同步
        Config.Sync.SYNC_ENABLE = false;
    }

    private static MedicalRecord newRecord() {
        // A random UUID as mid keeps this record apart from any other row in the shared database.
        MedicalRecord record = new MedicalRecord(UUID.randomUUID().toString());
        record.setPatientName("张三");
        record.setDiagnose("高血压");
        return record;
    }

    private static List<String> events(String syncObj, String id) {
        List<String> names = new ArrayList<>();
        // Names are collected in the order loadSyncEventBy returns them, so "[add]" means exactly
        // one add event.
        for (SyncEvent event : SyncEventModel.getInstance().loadSyncEventBy(syncObj, id)) {
            names.add(event.getSyncEvent());
        }
        return names;
    }

    @Test
    public void savingQueuesAddThenUpdate() {
        MedicalRecordModel model = MedicalRecordModel.getInstance();
        MedicalRecord record = newRecord();

        // The first save returns true and queues an add.
        assertTrue(model.insertOrReplace(record));
        assertEquals("[add]", events("d", record.getMid()).toString());

        // 上传成功后事件被删除（SyncUploadJob 的做法）
        SyncEventModel.getInstance().deleteSyncEventBy("d", record.getMid());
        // 未改动再保存：不排事件
        assertFalse(model.insertOrReplace(record));
        assertEquals("[]", events("d", record.getMid()).toString());

        // 改动后保存（只改就诊日期也算）：排一个 update，而不是第二个 add
        MedicalRecord loaded = model.getMedicalRecordBymId(record.getMid());
        loaded.setEncounterTime("2023-05-06");
        assertTrue(model.insertOrReplace(loaded));
        assertEquals("[update]", events("d", record.getMid()).toString());

        // 删除后事件变为 del；上传之后病历不再算作同步中
        model.deleteMedicalRecord(loaded);
        assertEquals("[del]", events("d", record.getMid()).toString());
        SyncEventModel.getInstance().deleteSyncEventBy("d", record.getMid());
        assertFalse(syncing(record.getMid()));
    }

    private static boolean syncing(String mid) {
        // A mid counts as syncing while it appears in the sync record source's data.
        return SyncEventModel.getInstance().getSyncRecordSource().getData().contains(mid);
    }

    @Test
    public void deletingAnOnlyAddedRecordCancelsItsEvent() {
        MedicalRecordModel model = MedicalRecordModel.getInstance();
        MedicalRecord record = newRecord();
        model.insertOrReplace(record);

        // The record's only event was add, so the delete removes it outright; the record is gone
        // and no event remains.
        model.deleteMedicalRecord(record);

        assertNull(model.getMedicalRecordBymId(record.getMid()));
        assertEquals("[]", events("d", record.getMid()).toString());

        // 已上传的病历里只在本地新建过的病程，删除后病历不再算作同步中
        MedicalRecord uploaded = newRecord();
        model.insertOrReplace(uploaded);
        // Removing the add event makes the record count as uploaded.
        SyncEventModel.getInstance().deleteSyncEventBy("d", uploaded.getMid());
        Pathogenesis course = new Pathogenesis(UUID.randomUUID().toString());
        course.setMid(uploaded.getMid());
        course.setItemtype("CT");
        PathogenesisModel.getInstance().insertOrReplace(course);
        // A pending course add marks its parent record as syncing.
        assertTrue(syncing(uploaded.getMid()));
        PathogenesisModel.getInstance().deletePathogenesis(course);
        // The course was only added locally, so deleting it cancels its add, and the parent stops
        // counting as syncing.
        assertEquals("[]", events("c", course.getPid()).toString());
        assertFalse(syncing(uploaded.getMid()));
    }

    @Test
    public void cascadeDeleteRemovesCoursesAndAttachments() throws InterruptedException {
        MedicalRecord record = newRecord();
        MedicalRecordModel.getInstance().insertOrReplace(record);
        Pathogenesis course = new Pathogenesis(UUID.randomUUID().toString());
        course.setMid(record.getMid());
        course.setItemtype("CT");
        PathogenesisModel.getInstance().insertOrReplace(course);
        List<String> aids = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Attachment attachment = new Attachment(UUID.randomUUID().toString());
            attachment.setPid(course.getPid());
            attachment.setMid(record.getMid());
            attachment.setFiletype(Attachment.TYPE_IMAGE);
            // 与 PathogensisActivity 相同：先加入病程的附件列表，再保存
            course.getAttachList().add(attachment);
            // Each attachment is saved with both its course pid and its record mid.
            AttachmentModel.getInstance().insertOrReplace(attachment);
            aids.add(attachment.getAid());
        }

        MedicalRecordModel.getInstance().deleteMedicalRecordCascade(record);

        // 病程和附件由后台 Job 删除；只在本地新建过的对象，删除后也不留同步事件
        long deadline = System.currentTimeMillis() + 10000;
        while (PathogenesisModel.getInstance().getPathogenesisBymId(course.getPid()) != null
                || AttachmentModel.getInstance().getAttachmentBymId(aids.get(0)) != null
                || AttachmentModel.getInstance().getAttachmentBymId(aids.get(1)) != null
                || !events("c", course.getPid()).isEmpty()
                || !events("r", aids.get(0)).isEmpty()
                || !events("r", aids.get(1)).isEmpty()) {
            assertTrue("cascade delete did not finish", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
        // The record itself is gone and leaves no del event, since it was only ever added locally.
        assertNull(MedicalRecordModel.getInstance().getMedicalRecordBymId(record.getMid()));
        assertEquals("[]", events("d", record.getMid()).toString());
    }

    private static List<String> names(List<Hospital> hospitals) {
        List<String> names = new ArrayList<>();
        for (Hospital hospital : hospitals) {
            names.add(hospital.getHospitalname());
        }
        return names;
    }

    @Test
    public void hospitalLookupReadsTheShippedDatabase() {
        HospitalModel hospitals = HospitalModel.getInstance();

        // 北京（省 id 1）的城市，及第一个城市的医院
        assertEquals(3, UserOperateUtil.findAllCityByPid(CityModel.getInstance(), 1).size());
        assertEquals("[北京协和医院, 北京同仁医院, 北京医院]",
                names(UserOperateUtil.findAllHosByCid(hospitals, 1)).toString());
        assertEquals("北京协和医院", UserOperateUtil.findOneHospital(hospitals, 1001).get(0).getHospitalname());

        // 按省、按市、不限地区，以及名称过滤
        assertEquals(8, UserOperateUtil.findHosByPid(hospitals, null, 1, 0).size());
        assertEquals("[北京协和医院]", names(UserOperateUtil.findHosByPid(hospitals, "协和", 1, 0)).toString());
        assertEquals("[北京大学人民医院]", names(UserOperateUtil.findHosByPid(hospitals, "人民", 2, 1)).toString());
        assertEquals("[北京大学人民医院, 中国人民解放军总医院, 广东省人民医院, 深圳市人民医院, 浙江省人民医院]",
                names(UserOperateUtil.findHosByPid(hospitals, "人民", -1, -1)).toString());
        // No match gives null, not an empty list.
        assertNull(UserOperateUtil.findHosByPid(hospitals, "协和", 3, 0));
    }
}
