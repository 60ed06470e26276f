/*
 * Deletes the rows that hang under a medical record or a pathogenesis entry, with sync switched
 * off while it runs. onRun picks a path by the entity's runtime type. For a MedicalRecord it walks
 * the pathogenesis list and removes every attachment of each entry before the entry itself. For a
 * Pathogenesis it removes only that entry's attachments. Any other BaseEntity type only toggles
 * the shared Config.Sync.SYNC_ENABLE flag off and on. The job is not persisted and is never rerun
 * after a throw.
 */
package cn.sysarel.mt.jobs;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.BaseEntity;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.db.model.PathogenesisModel;

import com.path.android.jobqueue.Params;

import java.util.List;

/**
 * 级联删除
 * EntityCascadeDelJob
 */
public class EntityCascadeDelJob extends NodeJob {

    private static final long serialVersionUID = -1L;
    private static final String TAG = EntityCascadeDelJob.class.getSimpleName();

    /**
     * Entity given at construction; only MedicalRecord and Pathogenesis instances lead to any
     * deletion.
     */
    private BaseEntity mEntity;

    public EntityCascadeDelJob(BaseEntity entity) {
        // One cascade at a time, so one finishing does not turn sync back on while another runs.
        super(new Params(Priority.MID).groupBy("cascade_del"));
        mEntity = entity;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Global flag shared with the sync code; it stays false for the whole cascade and is set
        // back to true only after the chosen branch returns normally.
        Config.Sync.SYNC_ENABLE = false;
        if (mEntity instanceof MedicalRecord) {
            deleteMedicalRecordCascade((MedicalRecord) mEntity);
        } else if (mEntity instanceof Pathogenesis) {
            deletePathogenesisCascade((Pathogenesis) mEntity);
        }
        Config.Sync.SYNC_ENABLE = true;
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    private void deleteMedicalRecordCascade(MedicalRecord medicalRecord) {
        List<Pathogenesis> list = medicalRecord.getPathogenesisList();
        if (!ListUtils.isListEmpty(list)) {
            // Attachments of an entry are deleted before the entry itself, so no attachment row is
            // left pointing at a removed pathogenesis.
            for (Pathogenesis pathogenesis : list) {
                KJLoger.d(TAG, "deleteMedicalRecordCascade : " + medicalRecord.getMid() + " - pathogenesis "
                        + pathogenesis.getPid());
                List<Attachment> attachList = pathogenesis.getAttachList();
                if (!ListUtils.isListEmpty(attachList)) {
                    for (Attachment attachment : attachList) {
                        KJLoger.d(TAG, "deleteMedicalRecordCascade : " + medicalRecord.getMid() + " - pathogenesis: "
                                + pathogenesis.getPid() + " - attachment: " + attachment.getAid());
                        AttachmentModel.getInstance().deleteAttachment(attachment);
                    }
                }
                PathogenesisModel.getInstance().deletePathogenesis(pathogenesis);
            }
        }
    }

    /**
     * Issues one delete call per attachment of the entry; the pathogenesis row itself is not
     * touched by this method.
     */
    private void deletePathogenesisCascade(Pathogenesis pathogenesis) {
        List<Attachment> attachList = pathogenesis.getAttachList();
        if (!ListUtils.isListEmpty(attachList)) {
            for (Attachment attachment : attachList) {
                KJLoger.d(TAG, "deletePathogenesisCascade - pathogenesis: "
                        + pathogenesis.getPid() + " - attachment: " + attachment.getAid());
                AttachmentModel.getInstance().deleteAttachment(attachment);
            }
        }
    }

}
