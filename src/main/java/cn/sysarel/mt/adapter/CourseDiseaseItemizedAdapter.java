/*
 * Feeds a grid of disease-course type names plus one extra cell at the end: each name in the
 * supplied list fills a cell, and the position after the last name shows the fixed custom-entry
 * label. setItemHeight makes every cell a square of the given size. setClear switches name cells
 * into a mode that shows a delete icon. Tapping that icon checks the stored pathogenesis entries:
 * a type still used by any entry is not deleted, otherwise the confirm handler deletes it through
 * the type model and reloads the names from that model.
 */
package cn.sysarel.mt.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.sysarel.library.ui.widget.AutoResizeTextView;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.R;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.model.PathogenesisTypeModel;
import cn.sysarel.mt.util.UmengWrapper;
import cn.sysarel.mt.util.ViewUtils;

import java.util.List;

public class CourseDiseaseItemizedAdapter extends BaseAdapter {

    private int layoutResourceId;
    private Context context;
    private List<String> typeDatas;
    private final int TYPE_NORMAL = 0;
    private final int TYPE_ADD = 1;
    /**
     * When true, name cells use the alternate background and show the delete icon with its click
     * handler. It is read only in getView, so a change takes effect when the rows are next bound.
     */
    private boolean isClear = false;

    /**
     * Shared square layout params built by setItemHeight; while null, rows keep the params of the
     * inflated layout.
     */
    private AbsListView.LayoutParams mItemLp;
    private int mItemHeight;

    public CourseDiseaseItemizedAdapter(Context context, int layoutResourceId, List<String> data) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.typeDatas = data;
    }

    public void setClear(boolean isClear) {
        this.isClear = isClear;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            row = LayoutInflater.from(this.context).inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.text = (AutoResizeTextView)row.findViewById(R.id.text_course_disease);
            holder.image = (ImageView) row.findViewById(R.id.image_course_disease);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // 设置统一的item尺寸
        if(mItemLp != null) {
            row.setLayoutParams(mItemLp);
        }

        // 最后一个是添加类型
        if (getItemViewType(position) == TYPE_NORMAL) {
            holder.text.setVisibility(View.VISIBLE);
            String item = (String)getItem(position);
            holder.text.setText(item);
            if(!isClear) {
                holder.text.setBackgroundResource(R.drawable.bg_pathogensis_type);
                holder.image.setVisibility(View.GONE);
            } else {
                holder.text.setBackgroundResource(R.drawable.bg_ptype_normal);
                holder.image.setVisibility(View.VISIBLE);
                // The icon's view id is overwritten with the position so the click handler can
                // read it back with v.getId() and use it as an index into typeDatas.
                holder.image.setId(position);
                holder.image.setOnClickListener(new onClickDefineClear());
            }
        } else { // 末尾的自定义按键
            // Reached only for position typeDatas.size(), the extra cell counted by getCount,
            // which has no data item.
            holder.text.setText("自定义");
            holder.image.setVisibility(View.GONE);
        }

        // item文字根据字号大小自适应
        holder.text.setMaxTextSize(this.context.getResources().getDimension(R.dimen.case_content_size_xsmall));

        return row;
    }

    public void setItemHeight(int itemHeight) {
        // A zero height is ignored, and so is a repeated call with the current height, so neither
        // rebuilds the params nor refreshes the grid.
        if (mItemHeight == itemHeight || itemHeight == 0) {
            return;
        }
        mItemHeight = itemHeight;
        // Width and height are both itemHeight, e.g. 120 gives a 120x120 cell.
        mItemLp = new AbsListView.LayoutParams(itemHeight, itemHeight);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With three names, positions 0 to 2 are TYPE_NORMAL and position 3 is TYPE_ADD.
        return (position == typeDatas.size() ? TYPE_ADD : TYPE_NORMAL);
    }

    @Override
    public int getCount() {
        // 多一个“自定义”图标
        return typeDatas.size() + 1;
    }

    @Override
    public Object getItem(int index) {
        // The trailing custom cell has no backing string and yields null.
        return index < typeDatas.size() ? typeDatas.get(index) : null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    class ViewHolder {
        AutoResizeTextView text;
        ImageView image;
    }

    //删除数据字典事件
    private class onClickDefineClear implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            UmengWrapper.onEvent(AppContext.getInstance(), "ClickDeleteCaseTypeBtn");
            final String cases = typeDatas.get(v.getId());
            PathogenesisModel mPathogenesisModel = PathogenesisModel.getInstance();
            List<Pathogenesis> list = mPathogenesisModel.loadPathogenesis();
            // Any stored pathogenesis whose item type equals this name blocks deletion: the first
            // match passes the not-delete message to ViewUtils.getCommonDialog and returns before
            // the delete dialog is built.
            for(Pathogenesis pathogenesis : list) {
                if(cases.equals(pathogenesis.getItemtype())) {
                    ViewUtils.getCommonDialog(context, context.getResources().getString(R.string.dialog_select_not_delete),
                            context.getResources().getString(R.string.sure), false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    return;
                }
            }
            ViewUtils.getCommonDialog(context, context.getResources().getString(R.string.dialog_select_delete),
                    context.getResources().getString(R.string.sure), true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PathogenesisTypeModel.getInstance().delete(cases);
                    // The adapter's list is replaced with the model's fresh data rather than
                    // edited locally, then invalidated, so the grid rebuilds from the new list and
                    // count.
                    typeDatas = PathogenesisTypeModel.getInstance().getData();
                    notifyDataSetInvalidated();
                }
            });
        }
    }
}
