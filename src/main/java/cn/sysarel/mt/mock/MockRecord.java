/*
 * Builds sample medical-record graphs in memory with fixed values. Each build makes one record,
 * one pathogenesis pointing at it, and ten attachments pointing at the pathogenesis: four images
 * and six audio entries. No database, network or file call appears here. Only the record is
 * returned, and the links shown run from child to parent, through setMedicalRecord and
 * setPathogenesis.
 */
package cn.sysarel.mt.mock;

import android.content.Context;

import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;

import java.util.ArrayList;
import java.util.List;

public class MockRecord {


    /**
     * Each call builds a new object graph, but with the same ids every time ("mid1", "pid1",
     * "aid1" to "aid10"), so records from separate calls are distinct objects that share
     * identifiers.
     */
    public static MedicalRecord getDemoRecord() {
        MedicalRecord medicalRecord = new MedicalRecord();
        medicalRecord.setMid("mid1");
        // Dates and age are plain strings; the age is set directly, not derived from the birthday.
        medicalRecord.setEncounterTime("2013-08-16");
        medicalRecord.setCaseCode("31659");
        medicalRecord.setPatientName("示范病历");
        medicalRecord.setGender(1);
        medicalRecord.setAge("42");
        medicalRecord.setBirthday("1971-05-15");
        medicalRecord.setDiagnose("主诉：左大腿内侧红肿12天。体格检查：左大腿内侧肿胀、发红，\n皮温略高于对侧，可及条索状硬块，大小约3*1cm，略压痛。小腿肌肉无挤压痛，足背A（+）。治疗方案：门诊手术。");
        // Contact person, address, email and introducer are set to empty strings rather than left
        // null.
        medicalRecord.setContactPersonName("");
        medicalRecord.setCell("13900000000");
        medicalRecord.setOtherMemo("示范病历OtherMemo");
        medicalRecord.setTel("000-00000000");
        medicalRecord.setAddress("");
        medicalRecord.setEmail("");
        medicalRecord.setIntroducer("");
        medicalRecord.setPatientOccupation("Occupation");


        Pathogenesis pathogenesis1 = new Pathogenesis();
        pathogenesis1.setPid("pid1");
        pathogenesis1.setItemtype("CT");
        pathogenesis1.setItemdate("2014-10-19");
        pathogenesis1.setItemcontent("B超图片");
        // The link is set on the child side only; no setter on the record is called for it.
        pathogenesis1.setMedicalRecord(medicalRecord);


        // Attachments 1 to 4 are images with distinct file paths under /sdcard.
        Attachment attachment1 = new Attachment();
        attachment1.setFilepath("/sdcard/1.png");
        attachment1.setFiletype("image");
        // Time length is 0 for every attachment, images and audio alike.
        attachment1.setTimelength(0);
        attachment1.setAid("aid1");
        // Every attachment in this method points to pathogenesis1, so it is the parent of all ten.
        attachment1.setPathogenesis(pathogenesis1);

        Attachment attachment2 = new Attachment();
        attachment2.setFilepath("/sdcard/2.png");
        attachment2.setFiletype("image");
        attachment2.setTimelength(0);
        attachment2.setAid("aid2");
        attachment2.setPathogenesis(pathogenesis1);
        Attachment attachment3 = new Attachment();
        attachment3.setFilepath("/sdcard/3.png");
        attachment3.setFiletype("image");
        attachment3.setTimelength(0);
        attachment3.setAid("aid3");
        attachment3.setPathogenesis(pathogenesis1);
        Attachment attachment4 = new Attachment();
        attachment4.setFilepath("/sdcard/4.png");
        attachment4.setFiletype("image");
        attachment4.setTimelength(0);
        attachment4.setAid("aid4");
        attachment4.setPathogenesis(pathogenesis1);

        // Attachments 5 to 10 are audio entries that all point to the same wav file, differing
        // only in their aid.
        Attachment attachment5 = new Attachment();
        attachment5.setFilepath("/sdcard/audiorecordtest.wav");
        attachment5.setFiletype("audio");
        attachment5.setTimelength(0);
        attachment5.setAid("aid5");
        attachment5.setPathogenesis(pathogenesis1);
        Attachment attachment6 = new Attachment();
        attachment6.setFilepath("/sdcard/audiorecordtest.wav");
        attachment6.setFiletype("audio");
        attachment6.setTimelength(0);
        attachment6.setAid("aid6");
        attachment6.setPathogenesis(pathogenesis1);
        Attachment attachment7 = new Attachment();
        attachment7.setFilepath("/sdcard/audiorecordtest.wav");
        attachment7.setFiletype("audio");
        attachment7.setTimelength(0);
        attachment7.setAid("aid7");
        attachment7.setPathogenesis(pathogenesis1);
        Attachment attachment8 = new Attachment();
        attachment8.setFilepath("/sdcard/audiorecordtest.wav");
        attachment8.setFiletype("audio");
        attachment8.setTimelength(0);
        attachment8.setAid("aid8");
        attachment8.setPathogenesis(pathogenesis1);
        Attachment attachment9 = new Attachment();
        attachment9.setFilepath("/sdcard/audiorecordtest.wav");
        attachment9.setFiletype("audio");
        attachment9.setTimelength(0);
        attachment9.setAid("aid9");
        attachment9.setPathogenesis(pathogenesis1);
        Attachment attachment10 = new Attachment();
        attachment10.setFilepath("/sdcard/audiorecordtest.wav");
        attachment10.setFiletype("audio");
        attachment10.setTimelength(0);
        attachment10.setAid("aid10");
        attachment10.setPathogenesis(pathogenesis1);


        // The pathogenesis and attachments are not returned; they hold references to the record,
        // not the other way round in this code.
        return medicalRecord;


    }

    public static List<MedicalRecord> buildListMedicalRecord() {

        // Each getDemoRecord call gives a separate record, so setting one record's encounter time
        // leaves the others unchanged.
        List<MedicalRecord> medicalRecordList = new ArrayList<MedicalRecord>();
        final MedicalRecord medicalRecord1 = getDemoRecord();
        final MedicalRecord medicalRecord2 = getDemoRecord();
        final MedicalRecord medicalRecord3 = getDemoRecord();
        final MedicalRecord medicalRecord4 = getDemoRecord();
        final MedicalRecord medicalRecord5 = getDemoRecord();
        final MedicalRecord medicalRecord6 = getDemoRecord();

        // These overwrite the encounter time set in getDemoRecord; records 2 and 3 share a day.
        medicalRecord1.setEncounterTime("2014-10-21");
        medicalRecord2.setEncounterTime("2014-10-22");
        medicalRecord3.setEncounterTime("2014-10-22");
        medicalRecord4.setEncounterTime("2014-10-23");
        medicalRecord5.setEncounterTime("2014-10-23");
        medicalRecord6.setEncounterTime("2014-10-23");

        // The returned list holds three records, in the order added, with encounter times
        // non-decreasing.
        medicalRecordList.add(medicalRecord1);
        medicalRecordList.add(medicalRecord2);
        medicalRecordList.add(medicalRecord3);

        return medicalRecordList;

    }


    /**
     * Builds the same graph as getDemoRecord with the same values, field for field.
     */
    public static MedicalRecord buildRecord(Context context) {

        MedicalRecord medicalRecord = new MedicalRecord();
        medicalRecord.setMid("mid1");
        medicalRecord.setEncounterTime("2013-08-16");
        medicalRecord.setCaseCode("31659");
        // Same patient name and diagnosis text as the demo record, so the two builders give
        // records that cannot be told apart by content.
        medicalRecord.setPatientName("示范病历");
        medicalRecord.setGender(1);
        medicalRecord.setAge("42");
        medicalRecord.setBirthday("1971-05-15");
        medicalRecord.setDiagnose("主诉：左大腿内侧红肿12天。体格检查：左大腿内侧肿胀、发红，\n皮温略高于对侧，可及条索状硬块，大小约3*1cm，略压痛。小腿肌肉无挤压痛，足背A（+）。治疗方案：门诊手术。");
        medicalRecord.setContactPersonName("");
        medicalRecord.setCell("13900000000");
        medicalRecord.setOtherMemo("示范病历OtherMemo");
        medicalRecord.setTel("000-00000000");
        medicalRecord.setAddress("");
        medicalRecord.setEmail("");
        medicalRecord.setIntroducer("");
        medicalRecord.setPatientOccupation("Occupation");


        Pathogenesis pathogenesis1 = new Pathogenesis();
        pathogenesis1.setPid("pid1");
        pathogenesis1.setItemtype("CT");
        pathogenesis1.setItemdate("2014-10-19");
        pathogenesis1.setItemcontent("B超图片");
        // As in getDemoRecord, the link runs from pathogenesis to record only.
        pathogenesis1.setMedicalRecord(medicalRecord);


        Attachment attachment1 = new Attachment();
        attachment1.setFilepath("/sdcard/1.png");
        attachment1.setFiletype("image");
        // Time length is 0 here too, for images as well as audio.
        attachment1.setTimelength(0);
        attachment1.setAid("aid1");
        attachment1.setPathogenesis(pathogenesis1);

        Attachment attachment2 = new Attachment();
        attachment2.setFilepath("/sdcard/2.png");
        attachment2.setFiletype("image");
        attachment2.setTimelength(0);
        attachment2.setAid("aid2");
        attachment2.setPathogenesis(pathogenesis1);
        Attachment attachment3 = new Attachment();
        attachment3.setFilepath("/sdcard/3.png");
        attachment3.setFiletype("image");
        attachment3.setTimelength(0);
        attachment3.setAid("aid3");
        attachment3.setPathogenesis(pathogenesis1);
        Attachment attachment4 = new Attachment();
        attachment4.setFilepath("/sdcard/4.png");
        attachment4.setFiletype("image");
        attachment4.setTimelength(0);
        attachment4.setAid("aid4");
        attachment4.setPathogenesis(pathogenesis1);

        Attachment attachment5 = new Attachment();
        // Six audio attachments share this one path; each still gets its own aid.
        attachment5.setFilepath("/sdcard/audiorecordtest.wav");
        attachment5.setFiletype("audio");
        attachment5.setTimelength(0);
        attachment5.setAid("aid5");
        attachment5.setPathogenesis(pathogenesis1);
        Attachment attachment6 = new Attachment();
        attachment6.setFilepath("/sdcard/audiorecordtest.wav");
        attachment6.setFiletype("audio");
        attachment6.setTimelength(0);
        attachment6.setAid("aid6");
        attachment6.setPathogenesis(pathogenesis1);
        Attachment attachment7 = new Attachment();
        attachment7.setFilepath("/sdcard/audiorecordtest.wav");
        attachment7.setFiletype("audio");
        attachment7.setTimelength(0);
        attachment7.setAid("aid7");
        attachment7.setPathogenesis(pathogenesis1);
        Attachment attachment8 = new Attachment();
        attachment8.setFilepath("/sdcard/audiorecordtest.wav");
        attachment8.setFiletype("audio");
        attachment8.setTimelength(0);
        attachment8.setAid("aid8");
        attachment8.setPathogenesis(pathogenesis1);
        Attachment attachment9 = new Attachment();
        attachment9.setFilepath("/sdcard/audiorecordtest.wav");
        attachment9.setFiletype("audio");
        attachment9.setTimelength(0);
        attachment9.setAid("aid9");
        attachment9.setPathogenesis(pathogenesis1);
        Attachment attachment10 = new Attachment();
        attachment10.setFilepath("/sdcard/audiorecordtest.wav");
        attachment10.setFiletype("audio");
        attachment10.setTimelength(0);
        attachment10.setAid("aid10");
        attachment10.setPathogenesis(pathogenesis1);


        // Returns the new record; each call builds a fresh graph.
        return medicalRecord;


    }


}
