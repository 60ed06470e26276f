/*
 * Shows a PathogensisTypeView for one medical record in a dialog anchored to the bottom of the
 * screen. onCreate wraps the view in a white LinearLayout and reveals the view's title strip as a
 * tap target that dismisses the dialog. It then sizes the window to full width and two thirds of
 * the screen height, with a light dim behind it.
 */
package cn.sysarel.mt.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.sysarel.library.ui.activity.BaseActivity;
import cn.sysarel.library.utils.DensityUtils;
import cn.sysarel.mt.R;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.view.PathogensisTypeView;

public class PathogensysTypeDialog extends Dialog {

    /**
     * mContext is used to build the views, while mActivity is handed to the custom view together
     * with the record.
     */
    private Context mContext;
    private BaseActivity mActivity;
    private MedicalRecord mMedicalRecord;

    public PathogensysTypeDialog(BaseActivity activity, Context context, MedicalRecord medicalRecord,
            int theme) {
        super(context, theme);
        mActivity = activity;
        mContext = context;
        mMedicalRecord = medicalRecord;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout lllRoot = new LinearLayout(mContext);
        PathogensisTypeView pathogenesisTypeView = new PathogensisTypeView(mContext, null);
        // Found inside the custom view and made visible below, because here it serves as the
        // dialog's close control.
        LinearLayout linllTitle = (LinearLayout) pathogenesisTypeView.findViewById(R.id.ll_title);
        pathogenesisTypeView.setPathogenesisData(mActivity, mMedicalRecord);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lllRoot.addView(pathogenesisTypeView, lp);
        lllRoot.setBackgroundColor(Color.WHITE);
        setContentView(lllRoot);
        linllTitle.setVisibility(View.VISIBLE);
        linllTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0.2f;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Two thirds of the screen height from DensityUtils; for example, 1920 px gives 1280 px.
        wl.height = DensityUtils.getScreenH(mContext) * 2 / 3;
        window.setAttributes(wl);
        // FLAG_DIM_BEHIND makes the dimAmount of 0.2 take effect, so the content behind is only
        // lightly darkened.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.BOTTOM);
    }
}
