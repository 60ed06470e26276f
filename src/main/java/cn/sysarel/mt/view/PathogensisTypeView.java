/*
 * Shows a grid of pathogenesis type labels followed by one extra "自定义" cell, and opens the
 * pathogenesis screen when a cell is tapped. The constructor inflates the layout, binds the grid,
 * installs a layout listener and fills the adapter from the shared type list. setPathogenesisData
 * must be called with a non-null record before taps do anything, because clicks are ignored while
 * mPathogenesis is null. On a tap, the adapter writes the chosen type into that shared
 * Pathogenesis object, stores it and starts the next activity.
 */
package cn.sysarel.mt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.ui.AnnotateUtil;
import cn.sysarel.library.ui.BindView;
import cn.sysarel.library.ui.activity.BaseActivity;
import cn.sysarel.library.ui.widget.AutoResizeTextView;
import cn.sysarel.library.ui.widget.ExpandableGridView;
import cn.sysarel.mt.R;
import cn.sysarel.mt.activity.PathogensisActivity;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.model.ModelFactory;
import cn.sysarel.mt.model.PathogenesisTypeModel;

import java.util.List;

public class PathogensisTypeView extends LinearLayout {

    private static final String TAG = PathogensisTypeView.class.getName();

    @BindView(id = R.id.egdv)
    private ExpandableGridView mTypesEgv;
    private GridViewAdapter mTypeGridAdapter;
    private Pathogenesis mPathogenesis;

    private BaseActivity mActivity;
    private Context mContext;

    private int mImageSpacing;  // 图片间距

    public PathogensisTypeView(Context context) {
        this(context, null);
    }

    public PathogensisTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        KJLoger.debug("PathogensisTypeView()");

        mContext = context;

        // Inflated with no parent, so the XML root's own layout params are not applied; it is then
        // added as this view's child.
        LinearLayout mainlayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_pathogensis_type, null);
        this.addView(mainlayout);

        // Binding has to run before initWidget and initData, since both use mTypesEgv, which is
        // filled from the @BindView annotation.
        AnnotateUtil.initBindView(this, this);
        initWidget();

        initData();
    }

    private void initWidget() {
        KJLoger.debug("PathogensisTypeView.initWidget()");

        mImageSpacing = getResources().getDimensionPixelSize(R.dimen.image_spacing);
        mTypesEgv.setExpanded(true);
        // Runs on every global layout pass. Each cell side is a third of the grid width minus the
        // spacing, for example (900 / 3) - 10 = 290 px. setItemHeight ignores repeated values, so
        // this does not redraw again and again.
        mTypesEgv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Skips layout passes that happen before the adapter has been created.
                if (mTypeGridAdapter != null && mTypeGridAdapter.getCount() > 0) {
                    KJLoger.debug("PathogensisTypeView onGlobalLayout(): " + (mTypesEgv.getWidth() / 3 - mImageSpacing));
                    mTypeGridAdapter.setItemHeight(mTypesEgv.getWidth() / 3 - mImageSpacing);
                }
            }
        });
    }

    /**
     * Public, so it can be called again to rebuild the adapter from the current type list.
     */
    public void initData() {

        mTypeGridAdapter = new GridViewAdapter(mContext, R.layout.item_pathogensis_type, loadData());

        mTypesEgv.setAdapter(mTypeGridAdapter);
    }

    private List<String> loadData() {
        return PathogenesisTypeModel.getInstance().getData();
    }

    public void setPathogenesisData(BaseActivity activity, MedicalRecord medicalRecord) {

        // With a null record, the previously stored activity and pathogenesis stay as they were.
        if (medicalRecord != null) {
            mActivity = activity;
            mPathogenesis = ModelFactory.buildPathogenesis(mContext.getApplicationContext(), medicalRecord);
        }
    }

    /**
     * Reports one more cell than there are types. The position equal to the list size is the
     * custom cell.
     */
    public class GridViewAdapter extends BaseAdapter {

        private final int TYPE_NORMAL = 0;
        private final int TYPE_ADD = 1;
        private Context context;
        private int layoutResourceId;
        private List<String> typeDatas;
        private AbsListView.LayoutParams mItemLp;

        /**
         * Starts at 0, so the first non-zero height is always applied.
         */
        private int mItemHeight;

        public GridViewAdapter(Context context, int layoutResourceId, List<String> data) {
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.typeDatas = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            ViewHolder holder = null;

            if (row == null) {
                row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.text = (AutoResizeTextView) row.findViewById(R.id.tv_artv);
                holder.image = (TextView) row.findViewById(R.id.imageview);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // Until setItemHeight has run, rows keep the layout params they were inflated with.
            if (mItemLp != null) {
                row.setLayoutParams(mItemLp);
            }

            if (getItemViewType(position) == TYPE_NORMAL) {

                holder.text.setVisibility(VISIBLE);

                holder.text.setMaxTextSize(mContext.getResources().getDimension(R.dimen.case_content_size_xsmall));
                holder.image.setVisibility(GONE);

                String sortData = (String) getItem(position);
                holder.text.setText(sortData);
            } else {
                holder.text.setText("自定义");
                holder.image.setVisibility(GONE);
            }

            // The type is read back from the displayed text, so the custom cell yields "自定义".
            final String type = holder.text.getText().toString();
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPathogenesis != null) {

                        // Tapping the custom cell leaves the existing item type unchanged but
                        // still saves the record and opens the screen.
                        if (!"自定义".equals(type)) {
                            mPathogenesis.setItemtype(type);
                        }

                        // The record is stored before the activity is started with it.
                        PathogenesisModel.getInstance().insertOrReplace(mPathogenesis);

                        mActivity.showActivity(mActivity, PathogensisActivity.getIntent(mContext, mPathogenesis, true));
                    }
                }
            });

            return row;
        }

        class ViewHolder {
            AutoResizeTextView text;
            TextView image;
        }

        public void setItemHeight(int height) {
            // A zero height, seen when the grid is not measured yet, and an unchanged height both
            // return early. Any other value builds new square params and redraws all rows.
            if (mItemHeight == height || height == 0) {
                return;
            }
            mItemHeight = height;
            mItemLp = new AbsListView.LayoutParams(height, height);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the final slot added by getCount is TYPE_ADD.
            return position == typeDatas.size() ? TYPE_ADD : TYPE_NORMAL;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return typeDatas.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the extra custom slot.
            return position < typeDatas.size() ? typeDatas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }
    }
}
