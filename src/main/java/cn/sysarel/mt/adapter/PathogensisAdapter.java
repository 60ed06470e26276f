/*
 * Lists the pathogenesis entries of one medical record, one row per entry, and fills each row's
 * PathogensisView through initData with the activity and that entry. Count and items are read from
 * the record's list on every call, so changes to that list appear once the adapter is notified.
 */
package cn.sysarel.mt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.ui.activity.BaseActivity;
import cn.sysarel.mt.R;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.view.PathogensisView;

public class PathogensisAdapter extends BaseAdapter{
    private BaseActivity mActivity;
    private MedicalRecord mMedicalRecord;
    public PathogensisAdapter(BaseActivity activity, MedicalRecord medicalRecord){
        mActivity = activity;
        mMedicalRecord = medicalRecord;
    }
    @Override
    public int getCount() {
        // The record's pathogenesis list is read live, so it must be non-null; an empty list shows
        // no rows.
        return mMedicalRecord.getPathogenesisList().size();
    }

    @Override
    public Object getItem(int position) {
        return mMedicalRecord.getPathogenesisList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(null==convertView){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_record_browse_pathogensis, null);
            viewHolder.pathogensisView = (PathogensisView) convertView.findViewById(R.id.view_pathogensis);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        KJLoger.debug("BrowseActivity PathogensisView list position: " + position + " pathogenesis: " + ((Pathogenesis) getItem(position)).getPid());
        // Rebinds on every call, including recycled rows, so a reused view shows the entry for its
        // new position.
        viewHolder.pathogensisView.initData(mActivity, (Pathogenesis) getItem(position));
        return convertView;
    }
    class ViewHolder{
        PathogensisView pathogensisView;
    }
}
