/*
 * Creates new medical-record entities, their pathogenesis items and their attachments, each with a
 * fresh id and a creation time, and assembles one fixed demo record. Every id comes from getUUID,
 * and each child builder links the new object to the parent it is given. The demo record is built
 * once and cached in a static field, so later calls return that same object along with any changes
 * made to it. Its object graph is wired by attaching the DbHelper DAO session to each parent
 * before children are added through its list getters.
 */
package cn.sysarel.mt.model;

import android.content.Context;

import cn.sysarel.library.utils.RandomStringUtils;
import cn.sysarel.library.utils.TimeUtils;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.R;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.db.DbHelper;

public class ModelFactory {
	private static final String TAG = ModelFactory.class.getName();

	/**
	 * Process-wide cache for the demo record; it stays null until the first buildDemoMedicalRecord
	 * call.
	 */
	private static MedicalRecord demoMedicalRecord;

	/**
	 * Returns the cached demo record if there is one; otherwise it builds four pathogenesis items
	 * and 16 image attachments, split 2, 6, 4 and 4 across them, and links them in that order.
	 */
	public static MedicalRecord buildDemoMedicalRecord(Context context) {
		if (null != demoMedicalRecord) {
			return demoMedicalRecord;
		}
		demoMedicalRecord = new MedicalRecord();

		demoMedicalRecord.setMid(getUUID(context));
		demoMedicalRecord.setPatientName("示范病历");
		demoMedicalRecord.setEncounterTime("2014-10-01");
		demoMedicalRecord.setCaseCode("596275");
		demoMedicalRecord.setDiagnose("后循环缺血");

		// Each item gets its own generated id and the demo record as its parent; the default item
		// date set by buildPathogenesis is overwritten just below.
		Pathogenesis fstPathogenesis = buildPathogenesis(context, demoMedicalRecord);
		fstPathogenesis.setItemdate("2014-10-02");
		fstPathogenesis.setItemtype("MRI");
		fstPathogenesis.setItemcontent("术前");

		Pathogenesis secPathogenesis = buildPathogenesis(context, demoMedicalRecord);
		secPathogenesis.setItemdate("2014-10-03");
		secPathogenesis.setItemtype("基本病情");
		secPathogenesis.setItemcontent("术前");

		Pathogenesis tirPathogenesis = buildPathogenesis(context, demoMedicalRecord);
		tirPathogenesis.setItemdate("2014-10-05");
		tirPathogenesis.setItemtype("CT");
		tirPathogenesis.setItemcontent("术后");

		Pathogenesis forPathogenesis = buildPathogenesis(context, demoMedicalRecord);
		forPathogenesis.setItemdate("2014-10-05");
		forPathogenesis.setItemtype("MRI");
		forPathogenesis.setItemcontent("术后");

		Attachment firAttachment1 = buildAttachment(context, fstPathogenesis);
		// The file path here holds the drawable resource id turned into a decimal string, not a
		// location on disk.
		firAttachment1.setFilepath(R.drawable.mock_first_attach_1 + "");
		firAttachment1.setFileName("mock_first_attach_1");
		firAttachment1.setFiletype("image");

		Attachment firAttachment2 = buildAttachment(context, fstPathogenesis);
		firAttachment2.setFilepath(R.drawable.mock_first_attach_2 + "");
		firAttachment2.setFileName("mock_first_attach_2");
		firAttachment2.setFiletype("image");

		Attachment secAttachment1 = buildAttachment(context, secPathogenesis);
		secAttachment1.setFilepath(R.drawable.mock_second_attach_1 + "");
		secAttachment1.setFileName("mock_second_attach_1");
		secAttachment1.setFiletype("image");

		Attachment secAttachment2 = buildAttachment(context, secPathogenesis);
		secAttachment2.setFilepath(R.drawable.mock_second_attach_2 + "");
		secAttachment2.setFileName("mock_second_attach_2");
		secAttachment2.setFiletype("image");

		Attachment secAttachment3 = buildAttachment(context, secPathogenesis);
		secAttachment3.setFilepath(R.drawable.mock_second_attach_3 + "");
		secAttachment3.setFileName("mock_second_attach_3");
		secAttachment3.setFiletype("image");

		Attachment secAttachment4 = buildAttachment(context, secPathogenesis);
		secAttachment4.setFilepath(R.drawable.mock_second_attach_4 + "");
		secAttachment4.setFileName("mock_second_attach_4");
		secAttachment4.setFiletype("image");

		Attachment secAttachment5 = buildAttachment(context, secPathogenesis);
		secAttachment5.setFilepath(R.drawable.mock_second_attach_5 + "");
		secAttachment5.setFileName("mock_second_attach_5");
		secAttachment5.setFiletype("image");

		Attachment secAttachment6 = buildAttachment(context, secPathogenesis);
		secAttachment6.setFilepath(R.drawable.mock_second_attach_6 + "");
		secAttachment6.setFileName("mock_second_attach_6");
		secAttachment6.setFiletype("image");

		// Attachments named with forth belong to the third item and those named with fifth belong
		// to the fourth; the resource names are used as they stand.
		Attachment tirAttachment1 = buildAttachment(context, tirPathogenesis);
		tirAttachment1.setFilepath(R.drawable.mock_forth_attach_1 + "");
		tirAttachment1.setFileName("mock_forth_attach_1");
		tirAttachment1.setFiletype("image");

		Attachment tirAttachment2 = buildAttachment(context, tirPathogenesis);
		tirAttachment2.setFilepath(R.drawable.mock_forth_attach_2 + "");
		tirAttachment2.setFileName("mock_forth_attach_2");
		tirAttachment2.setFiletype("image");

		Attachment tirAttachment3 = buildAttachment(context, tirPathogenesis);
		tirAttachment3.setFilepath(R.drawable.mock_forth_attach_3 + "");
		tirAttachment3.setFileName("mock_forth_attach_3");
		tirAttachment3.setFiletype("image");

		Attachment tirAttachment4 = buildAttachment(context, tirPathogenesis);
		tirAttachment4.setFilepath(R.drawable.mock_forth_attach_4 + "");
		tirAttachment4.setFileName("mock_forth_attach_4");
		tirAttachment4.setFiletype("image");

		Attachment forAttachment1 = buildAttachment(context, forPathogenesis);
		forAttachment1.setFilepath(R.drawable.mock_fifth_attach_1 + "");
		forAttachment1.setFileName("mock_fifth_attach_1");
		forAttachment1.setFiletype("image");

		Attachment forAttachment2 = buildAttachment(context, forPathogenesis);
		forAttachment2.setFilepath(R.drawable.mock_fifth_attach_2 + "");
		forAttachment2.setFileName("mock_fifth_attach_2");
		forAttachment2.setFiletype("image");

		Attachment forAttachment3 = buildAttachment(context, forPathogenesis);
		forAttachment3.setFilepath(R.drawable.mock_fifth_attach_3 + "");
		forAttachment3.setFileName("mock_fifth_attach_3");
		forAttachment3.setFiletype("image");

		Attachment forAttachment4 = buildAttachment(context, forPathogenesis);
		forAttachment4.setFilepath(R.drawable.mock_fifth_attach_4 + "");
		forAttachment4.setFileName("mock_fifth_attach_4");
		forAttachment4.setFiletype("image");

		// The shared DAO session from DbHelper is set on each parent before its child list is
		// fetched and filled, and the same step is repeated for every item and for the record.
		fstPathogenesis.__setDaoSession(DbHelper.getInstance().getDaoSession());
		fstPathogenesis.getAttachList().add(firAttachment1);
		fstPathogenesis.getAttachList().add(firAttachment2);

		secPathogenesis.__setDaoSession(DbHelper.getInstance().getDaoSession());
		secPathogenesis.getAttachList().add(secAttachment1);
		secPathogenesis.getAttachList().add(secAttachment2);
		secPathogenesis.getAttachList().add(secAttachment3);
		secPathogenesis.getAttachList().add(secAttachment4);
		secPathogenesis.getAttachList().add(secAttachment5);
		secPathogenesis.getAttachList().add(secAttachment6);

		tirPathogenesis.__setDaoSession(DbHelper.getInstance().getDaoSession());
		tirPathogenesis.getAttachList().add(tirAttachment1);
		tirPathogenesis.getAttachList().add(tirAttachment2);
		tirPathogenesis.getAttachList().add(tirAttachment3);
		tirPathogenesis.getAttachList().add(tirAttachment4);

		forPathogenesis.__setDaoSession(DbHelper.getInstance().getDaoSession());
		forPathogenesis.getAttachList().add(forAttachment1);
		forPathogenesis.getAttachList().add(forAttachment2);
		forPathogenesis.getAttachList().add(forAttachment3);
		forPathogenesis.getAttachList().add(forAttachment4);

		demoMedicalRecord.__setDaoSession(DbHelper.getInstance().getDaoSession());
		// Items are added in creation order, so the record's list runs first, second, third,
		// fourth.
		demoMedicalRecord.getPathogenesisList().add(fstPathogenesis);
		demoMedicalRecord.getPathogenesisList().add(secPathogenesis);
		demoMedicalRecord.getPathogenesisList().add(tirPathogenesis);
		demoMedicalRecord.getPathogenesisList().add(forPathogenesis);
		return demoMedicalRecord;
	}

	/**
	 * Makes an empty record stamped with today's date from TimeUtils, a new id and a creation time
	 * in whole seconds; the millisecond clock is divided by 1000 and cast to int, so
	 * 1,500,000,000,123 ms becomes 1,500,000,000.
	 */
	public static MedicalRecord buildMedicalRecord(Context context) {

		MedicalRecord medicalRecord = new MedicalRecord();
		medicalRecord.setEncounterTime(TimeUtils.getYMD());
		medicalRecord.setMid(getUUID(context));
		medicalRecord.setCreatetime((int) (System.currentTimeMillis() / 1000));
		return medicalRecord;
	}

	/**
	 * Builds a child item linked to the given record, with its own id, a creation time in seconds
	 * and today's date as the default item date; the record's own pathogenesis list is not changed
	 * here.
	 */
	public static Pathogenesis buildPathogenesis(Context context, MedicalRecord medicalRecord) {
		Pathogenesis pathogenesis = new Pathogenesis();
		pathogenesis.setPid(getUUID(context));
		pathogenesis.setMedicalRecord(medicalRecord);
		pathogenesis.setCreatetime((int) (System.currentTimeMillis() / 1000));
		pathogenesis.setItemdate(TimeUtils.getYMD());
		return pathogenesis;
	}

	/**
	 * Builds an attachment tied to the given item and, when that item already has a record, to
	 * that same record as well; if the item has no record, the attachment's record stays unset.
	 * Neither parent's list is changed here.
	 */
	public static Attachment buildAttachment(Context context, Pathogenesis pathogenesis) {
		Attachment attachment = new Attachment();
		attachment.setAid(getUUID(context));
		attachment.setPathogenesis(pathogenesis);
		if (pathogenesis.getMedicalRecord() != null) {
			attachment.setMedicalRecord(pathogenesis.getMedicalRecord());
		}
		attachment.setCreatetime((int) (System.currentTimeMillis() / 1000));
		return attachment;
	}

	/**
	 * 唯一码
	 */
	private static String getUUID(Context context) {
		// Ids take the form userId_millis_random, for example 7_1500000000123_04817263; two ids
		// built in the same millisecond for the same user differ only in the random numeric part.
		String uuid = String.valueOf(Config.UserStatus.getUserId());
		uuid += "_" + String.valueOf(System.currentTimeMillis());
		uuid += "_" + RandomStringUtils.randomNumeric(8);
		return uuid;
	}

}
