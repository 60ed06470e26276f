/*
 * Builds and shows a fixed-width prompt dialog that cannot be cancelled, from the exit_dialog
 * layout. It has a message, a sure button with a supplied label, and an optional cancel button.
 * The sure button closes the dialog and reports BUTTON_POSITIVE to the given listener; the
 * overload also attaches a dismiss listener.
 */
package cn.sysarel.mt.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sysarel.mt.R;

public class ViewUtils {
	public static Dialog getCommonDialog(Context context, String message,
                                         String msg, boolean flag,
                                         final DialogInterface.OnClickListener posClickListener) {
		final Dialog mDialog = new Dialog(context, R.style.MyDialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.exit_dialog, null);
		mDialog.setContentView(view);
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		params.width = context.getResources().getDimensionPixelOffset(
				R.dimen.exit_dialog_width);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mDialog.getWindow().setAttributes(params);
		// The back key and outside touches don't close the dialog, so only the two buttons do.
		mDialog.setCancelable(false);
		TextView textDialogline = (TextView) view
				.findViewById(R.id.textDialogline);
		TextView msgTv = (TextView) view.findViewById(R.id.tvMentionInfo);
		TextView btnSure = (TextView) view.findViewById(R.id.btnSure);
		TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
		View linCancel = view.findViewById(R.id.linCancel);
		View linSure = view.findViewById(R.id.linSure);
		// flag为false时只显示确定按钮
		if (!flag) {
			linCancel.setVisibility(View.GONE);
			textDialogline.setVisibility(View.GONE);
		} else {
			linCancel.setVisibility(View.VISIBLE);
			textDialogline.setVisibility(View.VISIBLE);
		}
		msgTv.setText(message);
		btnSure.setText(msg);

		linSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the listener runs with the dialog already closed.
				// posClickListener is called without a null check, so it must not be null.
				mDialog.dismiss();
				posClickListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);

			}
		});
		linCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});

		mDialog.show();
		return mDialog;
	}

	
	public static Dialog getCommonDialog(Context context, String message,
			String msg, boolean flag,
			DialogInterface.OnClickListener posClickListener, DialogInterface.OnDismissListener dismisListener) {
		Dialog mDialog = getCommonDialog(context, message, msg, flag,
				posClickListener);
		// Set after the dialog is already shown; since both buttons dismiss, this listener fires
		// on either one.
		mDialog.setOnDismissListener(dismisListener);
		return mDialog;
	}
}
