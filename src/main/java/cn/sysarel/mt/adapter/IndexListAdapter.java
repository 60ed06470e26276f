/*
 * Presents medical records as one flat list split into sections, with one header row per Category
 * followed by that category's records. Category.buildCategory groups records by the year-month key
 * of their encounter time, marks each record's syncing flag, and orders sections by key in reverse
 * and records by newest create time; the resulting list is passed to the constructor. The
 * constructor turns the sections into cumulative start positions, which getItem, getCategory and
 * getItemViewType use to map a flat position to a section and an offset inside it. Header rows
 * show the title and record count; record rows show diagnosis, patient, code, time and icons for
 * attachment kinds and sync state.
 */
package cn.sysarel.mt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.ui.activity.BaseActivity;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.library.utils.TimeUtils;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.R;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.db.model.SyncEventModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class IndexListAdapter extends BaseAdapter {
    private static final String TAG = IndexListAdapter.class.getName();

    public static final int TYPE_CATEGORY_ITEM = 0;
    public static final int TYPE_ITEM = 1;

    private Context mContext;
    private BaseActivity mActivity;

    private ArrayList<Category> mListData;
    /**
     * Start position of each section plus one past the last: with sections of 2 and 3 records
     * (item counts 3 and 4) it holds [0, 3, 7].
     */
    private List<Integer> mTitleIndexList = new ArrayList<Integer>();
    /**
     * Sum of all item counts, headers included; 7 in that example.
     */
    private int mTotalCount;
    private List<Integer> filteredModelItemsArray;

    public IndexListAdapter(Context context, BaseActivity activity, ArrayList<Category> listData){
        mContext = context;
        mActivity = activity;

        // The list is stored as given and positions are computed once here, so records added to a
        // Category afterwards are not reflected in mTitleIndexList or mTotalCount.
        mListData = listData;
        int count = 0;
        mTitleIndexList.add(count);
        for (Category category : mListData) {
            mTotalCount += category.getItemCount();
            count = count + category.getItemCount();
            mTitleIndexList.add(count);
        }
    }

    /**
     * @return 列表总项数(含分类标题)
     */
    @Override
    public int getCount() {
        return mTotalCount;
    }

    @Override
    public Object getItem(int position) {
        if (mListData != null && position <= getCount()) {
            // The loop finds the section whose range from its start up to the next start holds the
            // position and asks it for the item at that offset. For example, position 5 with [0,
            // 3, 7] falls in section 1 at offset 2, which is that section's second record. Offset
            // 0 returns the section title string.
            for (int i = 0; i < (mTitleIndexList.size() - 1); i++) {
                if ((position >= mTitleIndexList.get(i)) && (position < (mTitleIndexList.get(i + 1)))) {
                    if (!ListUtils.isListEmpty(mListData))
                        return mListData.get(i).getItem(position - mTitleIndexList.get(i));
                }
            }
        }
        // Null when no section range contains the position.
        return null;
    }

    /**
     * Uses the same range search as getItem but returns the section itself; used to fill header
     * rows.
     */
    private Category getCategory(int position) {
        if (mListData != null && position <= getCount()) {
            for (int i = 0; i < (mTitleIndexList.size() - 1); i++) {
                if ((position >= mTitleIndexList.get(i)) && (position < (mTitleIndexList.get(i + 1)))) {
                    if (!ListUtils.isListEmpty(mListData))
                        return mListData.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // A position is a header exactly when it is a section start, i.e. offset 0 within its
        // section.
        return mTitleIndexList.contains(position) ? TYPE_CATEGORY_ITEM: TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_CATEGORY_ITEM:
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.group_list_item_tag, null);
                }
                TextView groupNametv = (TextView) convertView.findViewById(R.id.groupname);
                TextView groupSizetv = (TextView) convertView.findViewById(R.id.groupsize);

                Category category = getCategory(position);
                if (category != null) {
                    groupNametv.setText(category.getTitle());
                    // getItemCount includes the header row, so one is subtracted to show the
                    // number of records.
                    groupSizetv.setText((category.getItemCount() - 1) + "个");
                }
                break;

            case TYPE_ITEM:
                Holder holder;
                if (null == convertView) {
                    holder = new Holder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_index, null);

                    holder.diagnoses = (TextView) convertView.findViewById(R.id.tv_diagnoses);
                    holder.patientName = (TextView) convertView.findViewById(R.id.tv_patient_name);
                    holder.caseCode = (TextView) convertView.findViewById(R.id.tv_case_code);
                    holder.encounterTime = (TextView) convertView.findViewById(R.id.tv_encounter_time);
                    holder.imgIcon = (ImageView) convertView.findViewById(R.id.iv_img);
                    holder.recordIcon = (ImageView) convertView.findViewById(R.id.iv_record);
                    holder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_video);
                    holder.syncIcon = (ImageView) convertView.findViewById(R.id.iv_syncing);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                // Record rows sit at offset 1 or more, so getItem returns a MedicalRecord here; on
                // a null result the row's views are left as they were.
                MedicalRecord record = (MedicalRecord) getItem(position);
                if (null != record) {
                    String diagnoses;
                    if (TextUtils.isEmpty(record.getDiagnose())) {
                        diagnoses = "诊断无";
                    } else {
                        diagnoses = record.getDiagnose();
                    }
                    // Multi-line diagnoses are shown on one line by replacing each newline with
                    // the Chinese enumeration comma.
                    holder.diagnoses.setText(diagnoses.replaceAll("\n", "、"));

                    // In demo status all three attachment icons are shown whatever the record
                    // holds, and the sync icon is hidden; otherwise each icon reflects
                    // hasAttachmentType.
                    if (Config.DataStatus.isDemoStatus()) {
                        holder.imgIcon.setVisibility(View.VISIBLE);
                        holder.recordIcon.setVisibility(View.VISIBLE);
                        holder.videoIcon.setVisibility(View.VISIBLE);
                        holder.syncIcon.setVisibility(View.INVISIBLE);
                    } else {
                        holder.imgIcon.setVisibility(hasAttachmentType(record, "image") ? View.VISIBLE : View.GONE);
                        holder.recordIcon.setVisibility(hasAttachmentType(record, "audio") ? View.VISIBLE : View.GONE);
                        holder.videoIcon.setVisibility(hasAttachmentType(record, "video") ? View.VISIBLE : View.GONE);

                        // Unbelong status always shows the sync icon, and belong status shows it
                        // only for records flagged by loadRecordSyncStatus. In any other status
                        // the row's sync icon keeps its previous visibility.
                        if (Config.DataStatus.isUnBelongStatus()) {
                            holder.syncIcon.setVisibility(View.VISIBLE);
                        } else if (Config.DataStatus.isBelongStatus()) {
                            holder.syncIcon.setVisibility(record.isSyncing() ? View.VISIBLE : View.INVISIBLE);
                        }
                    }

                    final String patientName = TextUtils.isEmpty(record.getPatientName()) ? "无姓名" : record.getPatientName();
                    holder.patientName.setText(patientName);
                    holder.caseCode.setText(record.getCaseCode());
                    holder.encounterTime.setText(String.format(mContext.getResources().getString(R.string.time_entrance_with_text), record.getEncounterTime()));

                    // debug
                    getTypeList(record);
                }
                break;
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Header and record rows use different layouts, so two types keep a recycled view from
        // being reused for the other kind.
        return 2;
    }

    private class Holder {
        private TextView diagnoses;
        private TextView patientName;
        private TextView caseCode;
        private TextView encounterTime;
        private ImageView imgIcon;
        private ImageView recordIcon;
        private ImageView videoIcon;
        private ImageView syncIcon;
    }

    /**
     * 判断 MedicalRecord 是否有某类型的附件
     * @return true: 有该类型的附件, false: 未找到
     */
    private static boolean hasAttachmentType(MedicalRecord record, String attachmentType) {
        // Scans the record's pathogenesis entries in order and stops at the first attachment whose
        // file type equals attachmentType. A record with no entries or no attachments gives false.
        boolean attachGot = false;
        if (null != record) {
            List<Pathogenesis> pathogenesisList = record.getPathogenesisList();
            if (!ListUtils.isListEmpty(pathogenesisList)) {
                for (Pathogenesis pathogenesis : pathogenesisList) {
                    // Outside demo status, persisted records have each attachment list reset
                    // before it is read; this runs every time a record row is bound.
                    if (!Config.DataStatus.isDemoStatus() && record.isPersist()) {
                        pathogenesis.resetAttachList();
                    }

                    List<Attachment> attachlist = pathogenesis.getAttachList();
                    if (!ListUtils.isListEmpty(attachlist)) {
                        for (Attachment attachment : attachlist) {
                            // equals is called on the stored file type, so that field must be
                            // non-null for every attachment checked.
                            if (attachment.getFiletype().equals(attachmentType)) {
                                attachGot = true;
                                break;
                            }
                        }
                        if (attachGot) {
                            break;
                        }
                    }
                }
            }
        }
        return attachGot;
    }

    /**
     * debug 用, 打印 MedicalRecord 各病程的附件类型
     */
    private static void getTypeList(MedicalRecord record) {
        if (null != record) {
            // Collects file types joined by hyphens, e.g. image-audio-, only for the final log
            // line.
            String typeList = "";
            KJLoger.d(TAG + "_test", "Record: " + record.getPatientName());
            List<Pathogenesis> pathogenesisList = record.getPathogenesisList();
            if (!ListUtils.isListEmpty(pathogenesisList)) {
                for (Pathogenesis pathogenesis : pathogenesisList) {
                    KJLoger.d(TAG + "_test", "Record: " + record.getPatientName() + " pathogenesis: " + pathogenesis.getItemtype());
                    List<Attachment> attachlist = pathogenesis.getAttachList();
                    if (!ListUtils.isListEmpty(attachlist)) {
                        for (Attachment attachment : attachlist) {
                            KJLoger.d(TAG + "_test", "Record: " + record.getPatientName() + " pathogenesis: " + pathogenesis.getItemtype() + " attachment: " + attachment.getAid() + " type: " + attachment.getFiletype());
                            typeList += attachment.getFiletype() + "-";
                        }
                    }
                }
            }
            KJLoger.d(TAG + "_test", "Record: " + record.getPatientName() + " type: " + typeList);
        }
    }

    /**
     * A section made of a title and its records. As list items, the title is offset 0 and record k
     * is offset k+1, so getItemCount is the number of records plus one.
     */
    public static class Category {
        public enum SORT_TYPE {
            ENTRANCE_TIME,
        }

        private SORT_TYPE sortType = SORT_TYPE.ENTRANCE_TIME;
        private List<MedicalRecord> recordList = new ArrayList<>();
        private String title;

        public Category(String title) {
            this.title = title;
        }

        public Category(List<MedicalRecord> recordList, String title) {
            this.recordList = recordList;
            this.title = title;
        }

        public int getItemCount() {
            return recordList.size() + 1;
        }

        public Object getItem(int position) {
            // Offset 0 returns the title; offset 1 returns the first record.
            return (position == 0) ? title : recordList.get(position - 1);
        }

        public void addItem(MedicalRecord record) {
            recordList.add(record);
        }

        public List<MedicalRecord> getRecordList() {
            return recordList;
        }

        public String getTitle() {
            return title;
        }

        public static ArrayList<Category> buildCategory(List<MedicalRecord> list) {
            ArrayList<Category> categoryList = null;
            if (ListUtils.isListEmpty(list)) {
                // When ListUtils reports the input empty, an empty list is returned rather than
                // null.
                categoryList = new ArrayList<>();
            } else {
                // Sync flags are set on the same record objects that are then grouped, so every
                // section carries them.
                loadRecordSyncStatus(list);
                TreeMap<String, Category> listtype = new TreeMap<String, Category>();
                for (MedicalRecord record : list) {
                    if (!Config.DataStatus.isDemoStatus()) {
                        // Outside demo status, each record's pathogenesis list is reset before the
                        // adapter later reads it for attachment icons.
                        record.resetPathogenesisList();
                    }

                    String dateKey = record.getEncounterTime();
                    dateKey = TimeUtils.getYMFromString(dateKey);
                    // Records whose encounter time yields no year-month key are left out of every
                    // section.
                    if (TextUtils.isEmpty(dateKey)) {
                        continue;
                    }
                    // The TreeMap keeps one section per key, sorted in ascending string order of
                    // the key.
                    if (!listtype.containsKey(dateKey)) {
                        IndexListAdapter.Category category = new IndexListAdapter.Category(dateKey);
                        listtype.put(dateKey, category);
                    }
                    listtype.get(dateKey).addItem(record);
                }

                for(IndexListAdapter.Category category : listtype.values()) {
                    KJLoger.debug(category.toString());
                }

                categoryList = new ArrayList<>(listtype.values());
                // Reversing turns the ascending key order into descending, so the greatest key
                // becomes the first section.
                Collections.reverse(categoryList);

                for (Category category : categoryList) {
                    Collections.sort(category.getRecordList(), new Comparator<MedicalRecord>() {
                        @Override
                        public int compare(MedicalRecord lhs, MedicalRecord rhs) {
                            // Higher create time comes first. For create times 100 and 200,
                            // compare(100-record, 200-record) gives 200 - 100 = 100, which places
                            // the 200 record before the 100 one.
                            return (rhs.getCreatetime() - lhs.getCreatetime());
                        }
                    });
                }
            }

            return categoryList;
        }

        private static void loadRecordSyncStatus(List<MedicalRecord> list) {
            for(MedicalRecord medicalRecord : list) {
                // All flags are cleared first, so a record that is no longer in the sync source
                // does not keep an old true value.
                medicalRecord.setSyncing(false);
            }

            List<String> records = SyncEventModel.getInstance().getSyncRecordSource().getData();
            for(MedicalRecord medicalRecord : list) {
                // A record counts as syncing when its mid appears in the sync record source's
                // data.
                if(records.contains(medicalRecord.getMid())) {
                    medicalRecord.setSyncing(true);
                }
            }
        }

        @Override
        public String toString() {
            return "[IndexListAdapter.Category] title: " + title + " record count: " + recordList.size();
        }
    }
}
