/*
 * Opens a dialog with a titled wheel over an array of strings, three rows visible and def
 * preselected. When the confirm image is tapped, it writes the selected string into the given
 * TextView and closes the dialog.
 */
package cn.sysarel.mt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.ui.widget.wheelview.ArrayWheelAdapter;
import cn.sysarel.library.ui.widget.wheelview.WheelView;
import cn.sysarel.library.utils.DensityUtils;
import cn.sysarel.mt.R;

/**
 * 单条 WHEEL 数据选择控件.
 */
public class SingleWheelDataView {

    private static final String TAG = SingleWheelDataView.class.getSimpleName();

    public static void show(final Context context, final TextView textView, String def,
                            String title, final String[] allPlanCodes) {

        int defIndex = 0;
        for (int i = 0; i < allPlanCodes.length; i++) {
            // If def appears more than once, the last match wins, and if it never appears the
            // wheel starts at index 0. def must be non-null, since equals is called on it.
            if (def.equals(allPlanCodes[i])) defIndex = i;
        }
        KJLoger.debug("defIndex: " + defIndex);

        LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog dialog = new Dialog(context, R.style.todoDialogTheme);
        final View offsetView = inflater.inflate(R.layout.view_single_wheel, null, false);
        dialog.setContentView(offsetView);

        TextView title_tv = (TextView) offsetView.findViewById(R.id.tv_title);
        title_tv.setText(title);

        final WheelView wheelView = (WheelView) offsetView.findViewById(R.id.wheel);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(allPlanCodes, allPlanCodes.length);
        wheelView.setAdapter(adapter);
        wheelView.setCurrentItem(defIndex);
        // TEXT_SIZE is a static field, so this 13sp size applies to every WheelView, not just this
        // one.
        WheelView.TEXT_SIZE = DensityUtils.sp2px(context, 13.0F);
        wheelView.setVisibleItems(3);

        ImageView btnSure = (ImageView) offsetView.findViewById(R.id.btn_sure);

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is read at tap time, so the current wheel position is what ends up
                // in the TextView.
                textView.setText(allPlanCodes[wheelView.getCurrentItem()]);
                dialog.dismiss();
            }
        });

        // The same view is set as content a second time before show.
        dialog.setContentView(offsetView);
        dialog.show();

    }
}
