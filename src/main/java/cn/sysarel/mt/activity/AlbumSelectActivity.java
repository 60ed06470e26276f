/*
 * Shows the images of the local folder named "Camera" in a grid and lets the user tick images,
 * which are returned to the caller on back. Each onResume reloads the folder list and posts that
 * folder's index to the handler, which builds a new FileGridAdapter and sizes the items once the
 * grid has laid out. A background thread later posts code 291 so the grid scrolls to its last
 * item. The adapter and its click listeners fill the shared checkFile list, and onClose copies
 * that list into the result intent.
 */
package cn.sysarel.mt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.sysarel.library.ui.BindView;
import cn.sysarel.library.ui.fragment.ChoiceImageUtil;
import cn.sysarel.library.ui.fragment.FolderBean;
import cn.sysarel.mt.R;
import cn.sysarel.mt.util.ImageLoaderAbs;
import cn.sysarel.mt.util.ImageLoaderSub;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 相册选择
 * 
 */
public class AlbumSelectActivity extends KJBaseActivity {
	private static final String TAG = AlbumSelectActivity.class.getName();

	@BindView(id = R.id.gridview)
	private GridView mGridView;

	private int mImageSpacing;
	private List<FolderBean> datas;
	private FileGridAdapter mAdapter;
	protected ImageLoaderAbs imageLoader;
	protected DisplayImageOptions options;
	protected ImageSize imageSize;
	protected List<String> checkFile;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		this.imageLoader = new ImageLoaderSub();

		// Every thumbnail is loaded at this fixed 150 by 150 size through displayImageZoomSmall.
		imageSize = new ImageSize(150, 150);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_album_select);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The folder list is reloaded on every resume, so images added while the page was paused
		// show up after returning.
		datas = ChoiceImageUtil.LocalImgFileList(this);
		mImageSpacing = this.getResources().getDimensionPixelSize(R.dimen.gradview_album_spacing);

		for (int i = 0; i < datas.size(); i++) {
			FolderBean bean = datas.get(i);
			// Only the first folder whose name matches "Camera", ignoring case, is shown; if none
			// matches, no message is sent and the grid keeps its current adapter.
			if (bean.getFolderName().equalsIgnoreCase("Camera")) {
				// 显示相机默认的相册
				handler.sendEmptyMessage(i);
				break;
			}
		}

		// 延迟时间滚动到底部
		new Thread() {
			public void run() {
				try {
					// The folder message is already queued before this thread starts. Code 291
					// reaches the same main-thread handler after the 100 ms pause.
					Thread.sleep(100);
					handler.sendEmptyMessage(291);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 291 is the scroll request; any other what value is read as an index into datas.
			if (msg.what == 291) {
				if (mAdapter != null && mGridView != null) {
					// Selecting the position equal to the item count moves the grid to its end.
					mGridView.setSelection(mAdapter.getCount());
				}
				return;
			}
			int position = msg.what;
			// Building a new adapter also replaces checkFile with an empty list, so any earlier
			// ticks are dropped.
			mAdapter = new FileGridAdapter(datas.get(position)
					.getFilePath());
			mGridView.setAdapter(mAdapter);
			// 计算每个条目的宽度
			mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							FileGridAdapter adapter = (FileGridAdapter) mGridView
									.getAdapter();
							// The width is set only once the grid has an adapter with items; then
							// the listener removes itself. Example: a 720 px wide grid with 8 px
							// spacing gives 720 / 3 - 8 = 232 px square items.
							if (adapter != null && adapter.getCount() > 0) {
								adapter.setItemWidth(mGridView.getWidth() / 3
										- mImageSpacing);
								mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						}
					});
		}

	};

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives it.
		onClose();
		super.onBackPressed();
	}

	private void onClose() {
		ArrayList<String> cdatas = new ArrayList<String>();
		// checkFile stays null until the first adapter is built; in that case no result is set.
		if (this.checkFile != null) {
			for (String data : this.checkFile) {
				cdatas.add(data);
			}

			Intent resultIntent = new Intent();
			resultIntent.putStringArrayListExtra(
					"activity_result_key_image_list", cdatas);
			setResult(RESULT_OK, resultIntent);
		}
	}

	private class FileGridAdapter extends BaseAdapter {

		private List<String> fileDatas = null;

		public FileGridAdapter(List<String> datas) {
			// Each new adapter starts a fresh, empty selection list.
			checkFile = new LinkedList<String>();
			this.fileDatas = datas;
			if (this.fileDatas == null) {
				this.fileDatas = new ArrayList<String>();
			}
		}

		public int getCount() {
			return fileDatas.size();
		}

		public Object getItem(int position) {
			return fileDatas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final GridViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumSelectActivity.this)
						.inflate(R.layout.item_album, null);
				holder = new GridViewHolder();
				holder.img = (ImageView) convertView
						.findViewById(R.id.iv_image);
				holder.check = (ImageView) convertView
						.findViewById(R.id.iv_check);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}

			// mItemLp stays null until setItemWidth runs, so views bound before that keep the size
			// from the inflated layout.
			if (mItemLp != null) {
				convertView.setLayoutParams(mItemLp);
			}

			String imagePath = this.fileDatas.get(position);
			// The plain path is given the file scheme so the image loader can read it from local
			// storage.
			String imageUrl = ImageDownloader.Scheme.FILE.wrap(imagePath);
			imageLoader.displayImageZoomSmall(imageSize, imageUrl, holder.img);

			// Recycled views arrive with another position's state, so the tick is recomputed from
			// checkFile on every bind.
			holder.isCheck = checkFile.contains(imagePath);
			if (!holder.isCheck) {
				holder.check.setImageResource(R.drawable.ic_album_normal);
			} else {
				holder.check.setImageResource(R.drawable.ic_album_selected);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new listener is set on every bind, so position and holder always refer to
					// the item this view currently shows.
					holder.isCheck = !holder.isCheck;
					if (holder.isCheck) {
						checkFile.add(fileDatas.get(position));
						holder.check
								.setImageResource(R.drawable.ic_album_selected);
					} else {
						checkFile.remove(fileDatas.get(position));
						holder.check
								.setImageResource(R.drawable.ic_album_normal);
					}

					// The counter shows the number of ticked images, or nothing when none are
					// ticked.
					if (checkFile.size() > 0) {
						mRightTv.setText("" + checkFile.size());
					} else {
						mRightTv.setText("");
					}
				}
			});

			return convertView;
		}

		private int mItemWidth;
		private AbsListView.LayoutParams mItemLp;

		/**
		 * Only the first call that changes the width creates the square params and refreshes the
		 * grid; later changes store the new width but keep the existing params.
		 */
		public void setItemWidth(int width) {
			if (mItemWidth != width) {
				this.mItemWidth = width;
				if (mItemLp == null) {
					mItemLp = new AbsListView.LayoutParams(this.mItemWidth,
							this.mItemWidth);
					this.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Caches the two image views of a grid cell together with that cell's ticked state.
	 */
	private static class GridViewHolder {
		ImageView img;
		ImageView check;
		boolean isCheck;
	}

}
