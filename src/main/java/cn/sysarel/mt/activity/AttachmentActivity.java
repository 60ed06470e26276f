/*
 * Shows a pathogenesis record's image attachments as a swipeable, zoomable gallery, and lets the
 * user delete the current image or append images returned from another activity. getIntent packs
 * the attachment list, the start index and the pid. initData reads them back and loads the
 * Pathogenesis, and initWidget builds one PhotoView page per attachment through the inner adapter.
 * The adapter's views list and mImageAttachList are kept in the same order, so a page position is
 * also an index into the attachment list, and mIndex holds the selected position. A Handler shows
 * or hides the header and footer through ImageUtil, once after a delay on resume and again on each
 * photo tap.
 */
package cn.sysarel.mt.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.ui.BindView;
import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.library.ui.activity.BaseActivity;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.library.utils.StringUtils;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.ImageUtil;
import cn.sysarel.mt.R;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.model.ModelFactory;
import cn.sysarel.mt.util.ImageLoaderAbs;
import cn.sysarel.mt.util.ImageLoaderSub;
import cn.sysarel.mt.util.ViewUtils;
import cn.sysarel.mt.view.HackyViewPager;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AttachmentActivity extends BaseActivity {
  private static final String TAG = AttachmentActivity.class.getName();
  @BindView(id = R.id.iv_menu_back, click = true)
  protected ImageView mMenuBackIv;
  @BindView(id = R.id.tv_camear_forward)
  protected TextView mIndexTv;
  @BindView(id = R.id.iv_menu_delete, click = true)
  protected ImageView mMenuDelIv;
  @BindView(id = R.id.viewpager)
  protected ViewPager mImagePager;
  @BindView(id = R.id.tv_image_index)
  protected TextView mCameraTv;
  protected static final String BUNDLE_KEY_IMAGE_LIST = "bundle_key_image_list";
  protected static final String BUNDLE_KEY_IMAGE_INDEX = "bundle_key_image_index";
  protected static final String BUNDLE_KEY_PATHOGENSIS = "bundle_key_pathogenesis";

  /**
   * Attachments shown in the gallery, in the same order as the adapter's pages; initData replaces
   * this empty default with the list from the launching intent.
   */
  private ArrayList<Attachment> mImageAttachList = new ArrayList<Attachment>();
  /**
   * Zero-based position of the selected page; the counter displays it as mIndex + 1 over the list
   * size.
   */
  private int mIndex = 0;
  /**
   * Header and footer visibility, passed to ImageUtil.animationVote and replaced by its result on
   * each toggle message.
   */
  private boolean isVisible = true;
  private ImageAttachPagerAdapter mAdapter;
  private String mPid;
  private MedicalRecord mMedicalRecord;
  private Pathogenesis mPathogenesis;
  private PathogenesisModel mPathogenesisModel;
  private AttachmentModel mAttachmentModel;
  private LayoutInflater inflater;
  private ImageLoaderAbs imageLoader;
  /**
   * Cleared when a swipe settles onto another page, so the idle state that follows a real page
   * change shows no edge toast.
   */
  private boolean isShow = true;
  private View rl_head, rl_bottom;
  private ImageUtil imgUtil;

  /**
   * The list travels as a Serializable extra; initData reads back all three keys.
   */
  public static Intent getIntent(Context context, ArrayList<Attachment> imageList, int index,
      String pid) {
    Intent intent = new Intent(context, AttachmentActivity.class);
    intent.putExtra(BUNDLE_KEY_IMAGE_LIST, imageList);
    intent.putExtra(BUNDLE_KEY_IMAGE_INDEX, index);
    intent.putExtra(BUNDLE_KEY_PATHOGENSIS, pid);
    return intent;
  }

  @Override
  public void setRootView() {
    setContentView(R.layout.activity_attachment);
    // Header and footer are kept so initData can pass them to widgetClick and the Handler can
    // animate them.
    rl_head = findViewById(R.id.rl_head);
    rl_bottom = findViewById(R.id.rl_bottom);
    imgUtil = new ImageUtil(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    imageLoader = new ImageLoaderSub();
  }

  @Override
  protected void initData() {
    super.initData();
    mPathogenesisModel = PathogenesisModel.getInstance();
    mAttachmentModel = AttachmentModel.getInstance();
    Intent intent = getIntent();
    // The extra is cast to the attachment list and replaces the empty default list.
    mImageAttachList = (ArrayList<Attachment>) intent.getSerializableExtra(BUNDLE_KEY_IMAGE_LIST);
    mIndex = intent.getIntExtra(BUNDLE_KEY_IMAGE_INDEX, 0);
    mPid = intent.getStringExtra(BUNDLE_KEY_PATHOGENSIS);
    loadData();
    // addAttachmentViewToPager uses this inflater to build each page.
    inflater = LayoutInflater.from(AttachmentActivity.this);
    // Passing the header and footer to widgetClick runs their rl_head and rl_bottom cases as if
    // clicked, so each one toggles the HackyViewPager lock once.
    widgetClick(rl_head);
    widgetClick(rl_bottom);
  }

  private void loadData() {
    // Demo mode builds the record with ModelFactory and finds the Pathogenesis in it by pid;
    // otherwise the Pathogenesis comes from the model by the same pid and the record from its
    // relation.
    if (Config.DataStatus.isDemoStatus()) {
      mMedicalRecord = ModelFactory.buildDemoMedicalRecord(getApplicationContext());
      mPathogenesis = mMedicalRecord.getPathogenesisByPid(mPid);
    } else {
      mPathogenesis = mPathogenesisModel.getPathogenesisBymId(mPid);
      // If resolving the record throws, the trace is printed and mMedicalRecord stays as it was.
      try {
        mMedicalRecord = mPathogenesis.getMedicalRecord();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void initWidget() {
    super.initWidget();
    // The header label is the pathogenesis date and type separated by a space.
    mCameraTv.setText(mPathogenesis.getItemdate() + " " + mPathogenesis.getItemtype());
    // The counter is one-based: index 0 with 4 attachments reads "1/4".
    mIndexTv.setText(String.valueOf(mIndex + 1) + "/" + mImageAttachList.size());
    mAdapter = new ImageAttachPagerAdapter();
    // Pages are added with append false, so the adapter grows without moving the pager; the
    // adapter is set on the pager only once every page exists.
    for (Attachment attachment : mImageAttachList) {
      addAttachmentViewToPager(attachment, false);
    }
    mImagePager.setAdapter(mAdapter);
    mImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(final int index) {
        mIndexTv.setText(String.valueOf(index + 1) + "/" + mImageAttachList.size());
        mIndex = index;
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      @Override
      public void onPageScrollStateChanged(int arg0) {
        // A single image gets no edge toast. SETTLING means the pager is moving to another page,
        // so isShow is cleared and the next IDLE only restores it. An IDLE reached without
        // settling, such as dragging past page 0 or the last page, shows the first-page or
        // last-page toast.
        if (mImageAttachList.size() > 1) {
          if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
            isShow = false;
          } else if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
            if (isShow) {
              if (0 == mIndex) {
                ViewInject.toastCenter(AttachmentActivity.this, "已经是第一张了");
              } else if (mIndex == mImageAttachList.size() - 1) {
                ViewInject.toastCenter(AttachmentActivity.this, "已经是最后一张了");
              }
            } else {
              isShow = true;
            }
          }
        }
      }
    });
    // The gallery opens on the start index from the intent.
    mImagePager.setCurrentItem(mIndex);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The header and footer toggle once, 3000 ms after each resume.
    handler.sendEmptyMessageDelayed(MSG_WHAT_TOGGLE_TOOLBAR, ANIMATION_DURATION);
    // Pages loaded while the activity is resumed use ic_image_stub2 as the stub, and pages loaded
    // while paused use ic_image_stub.
    imageLoader.setShowStubImage(R.drawable.ic_image_stub2);
  }

  @Override
  protected void onPause() {
    super.onPause();

    imageLoader.setShowStubImage(R.drawable.ic_image_stub);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // The debug toast appears only when the stored attachment list of the pathogenesis differs
    // from the list shown here.
    if (mPathogenesis != null
        && !Attachment.isAttachmentListEqual(mPathogenesis.getAttachList(), mImageAttachList)) {
      ViewInject.debugToast(AttachmentActivity.this, "Append Pathogenesis Update Event");
    }
  }

  @Override
  public void widgetClick(View v) {
    // Every case toggles the pager lock. Back then finishes, and delete opens the confirmation
    // dialog except in demo mode.
    switch (v.getId()) {
      case R.id.rl_head:
        toggleViewPagerScrolling();
        toggleLockBtnTitle();
        break;
      case R.id.iv_menu_back:
        toggleViewPagerScrolling();
        toggleLockBtnTitle();
        finish();

        break;
      case R.id.iv_menu_delete:
        toggleViewPagerScrolling();
        toggleLockBtnTitle();
        if (!Config.DataStatus.isDemoStatus()) {
          doDelete();
        }
        break;
      case R.id.rl_bottom:
        toggleViewPagerScrolling();
        toggleLockBtnTitle();

        break;

      default:
        break;
    }
    super.widgetClick(v);
  }

  public class ImageAttachPagerAdapter extends PagerAdapter {
    /**
     * Pages by position; the view at index i shows mImageAttachList at index i.
     */
    private ArrayList<PhotoView> views = new ArrayList<PhotoView>();

    @Override
    public int getItemPosition(Object object) {
      // A view no longer in the list maps to POSITION_NONE, so notifyDataSetChanged makes the
      // pager drop it.
      int index = views.indexOf(object);
      if (index == -1) {
        index = POSITION_NONE;
      }
      return index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Pages are built ahead of time; instantiateItem only attaches the existing view and loads
      // its image.
      final PhotoView v = views.get(position);
      container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      Attachment attachment = mImageAttachList.get(position);
      String url = null;
      // A local file path is preferred, and the url is used only when the path is empty.
      url = TextUtils.isEmpty(attachment.getFilepath()) ? attachment.getUrl()
          : attachment.getFilepath();

      showImage(v, url);

      v.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
          // A tap posts the toggle message at once instead of waiting for the delay.
          Message.obtain(handler, MSG_WHAT_TOGGLE_TOOLBAR).sendToTarget();

        }
      });
      return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // The page is detached and its drawable cleared, but the view stays in the list, and the
      // next instantiateItem for this position loads the image again.
      container.removeView(views.get(position));
      (views.get(position)).setImageDrawable(null);
    }

    @Override
    public int getCount() {
      return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    /**
     * Add a new page to the <tt>ViewPager</tt> after the last page.
     * 
     * @param v The view of the new page.
     * 
     * @return Returns the position of new page.
     */
    public int addView(PhotoView v) {
      // The new page's position equals the page count before the add.
      return addView(v, views.size());
    }

    /**
     * Add a new page to the <tt>ViewPager</tt> before the given position.
     * 
     * @param v The view of the new page.
     * @param position The position to insert the new page.
     * 
     * @return Returns the position of new page.
     */
    public int addView(PhotoView v, int position) {
      views.add(position, v);
      notifyDataSetChanged();
      return position;
    }

    /**
     * Delete a page from the <tt>ViewPager</tt>.
     * 
     * @param pager The <tt>ViewPager</tt> to delete a page from.
     * 
     * @param v The view of the page to delete.
     * 
     * @return Returns the position of deleted page.
     */
    public int removeView(ViewPager pager, View v) {
      // The position comes from indexOf on the adapter's list.
      return removeView(pager, views.indexOf(v));
    }

    /**
     * Delete a page from the <tt>ViewPager</tt>.
     * 
     * @param pager The <tt>ViewPager</tt> to delete a page from.
     * 
     * @param position The position of the page to be deleted.
     * 
     * @return Returns the position of deleted page.
     */
    public int removeView(ViewPager pager, int position) {
      // Detach and reattach the adapter so the pager rebuilds its pages.
      pager.setAdapter(null);
      // The returned position is now held by the page that followed the removed one, or equals the
      // count when the last page was removed.
      views.remove(position);
      pager.setAdapter(this);
      return position;
    }

    /**
     * Get the view of the given position.
     * 
     * @param position The position of a page.
     * 
     * @return Returns the view of the page.
     */
    public View getView(int position) {
      return views.get(position);
    }
  }

  private void addAttachmentViewToPager(Attachment attachment, boolean append) {
    // scale_imageview also holds BrowsePagerActivity's download progress; the page is its PhotoView
    PhotoView imageView =
        (PhotoView) inflater.inflate(R.layout.scale_imageview, null).findViewById(R.id.siv);
    ((ViewGroup) imageView.getParent()).removeView(imageView);
    // Append goes through the activity's addView, which also scrolls to the new page. Otherwise it
    // only adds to the adapter, as initWidget does before the adapter is set.
    if (append) {
      addView(imageView);
    } else {
      mAdapter.addView(imageView);
    }
  }

  private void showImage(ImageView iv, String url) {
    if (!TextUtils.isEmpty(url)) {
      try {
        Integer.valueOf(url);
        String uriImage = ImageDownloader.Scheme.DRAWABLE.wrap(url);
        imageLoader.displayImage(uriImage, iv);
      } catch (NumberFormatException e) {
        String uri = null;
        if (StringUtils.isUrl(url)) {
          uri = url;
        } else {
          uri = "file://" + url;
        }
        imageLoader.displayImage(uri, iv);

      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (data != null) {
      // The result carries image paths under this key; they are stored only when the result code
      // is RESULT_OK.
      List<String> paths = data.getStringArrayListExtra("activity_result_key_image_list");
      KJLoger.debug("onActivityResult() requestCode: " + requestCode + " paths size: "
          + paths.size());
      if (resultCode == RESULT_OK) {
        for (String imgpath : paths) {
          KJLoger.debug("onActivityResult() imgpath: " + imgpath);
          addAttachment(imgpath, "image");
        }
      }
    }
  }

  private void addAttachment(String filepath, String filetype) {
    // The entity is built for the current pathogenesis, and its type, path and file name come from
    // the arguments. It is persisted with insertOrReplace, then appended to both the list and the
    // pager, keeping their order aligned.
    Attachment attachment = ModelFactory.buildAttachment(getApplicationContext(), mPathogenesis);
    attachment.setFilepath(filepath);
    attachment.setFiletype(filetype);
    attachment.setFileName(new File(filepath).getName());
    attachment.setPathogenesis(mPathogenesis);
    mAttachmentModel.insertOrReplace(attachment);
    mImageAttachList.add(attachment);

    addAttachmentViewToPager(attachment, true);
    mIndexTv.setText(String.valueOf(mIndex + 1) + "/" + mImageAttachList.size());

  }

  /**
   * Removes the current attachment and its page.
   */
  private void removeAttach() {
    // The attachment is deleted from storage and then from the list at mIndex, the same position
    // as the current page.
    mAttachmentModel.deleteAttachment(mImageAttachList.get(mIndex));
    mImageAttachList.remove(mIndex);
    if (ListUtils.isListEmpty(mImageAttachList)) {
      finish();
    }
    // Removing the page also yields the new selected position.
    mIndex = removeView(getCurrentPage());
    mIndexTv.setText(String.valueOf(mIndex + 1) + "/" + mImageAttachList.size());

  }

  /**
   * Add a new page to the <tt>ViewPager</tt> after the last page.
   * 
   * @param newPage The view of the new page.
   */
  public void addView(PhotoView newPage) {
    int pageIndex = mAdapter.addView(newPage);
    mImagePager.setCurrentItem(pageIndex, true);
  }

  /**
   * Removes the current page from the <tt>ViewPager</tt>
   * 
   * @param defunctPage The current page.
   */
  public int removeView(View defunctPage) {
    int pageIndex = mAdapter.removeView(mImagePager, defunctPage);
    // Removing the last page steps the position back one: with 3 pages, removing index 2 returns
    // 2, the count is now 2, so position 1 is shown.
    if (pageIndex == mAdapter.getCount()) {
      pageIndex--;
    }
    mImagePager.setCurrentItem(pageIndex);
    return pageIndex;
  }

  /**
   * Get the current page of the <tt>ViewPager</tt>
   * 
   * @return Returns the current page.
   */
  public View getCurrentPage() {
    // The current page is the adapter's view at the pager's current item.
    return mAdapter.getView(mImagePager.getCurrentItem());
  }

  /**
   * Set the current page of the <tt>ViewPager</tt>
   * 
   * @param pageToShow The page to show.
   */
  public void setCurrentPage(View pageToShow) {
    // A view the adapter does not hold yields POSITION_NONE.
    mImagePager.setCurrentItem(mAdapter.getItemPosition(pageToShow), true);
  }

  private void toggleViewPagerScrolling() {
    // Locking works only on a HackyViewPager; with any other pager these helpers do nothing.
    if (isViewPagerActive()) {
      ((HackyViewPager) mImagePager).toggleLock();
    }
  }

  private void toggleLockBtnTitle() {
    if (isViewPagerActive()) {
      ((HackyViewPager) mImagePager).isLocked();
    }
  }

  private boolean isViewPagerActive() {
    return (mImagePager != null && mImagePager instanceof HackyViewPager);
  }

  private static final int MSG_WHAT_TOGGLE_TOOLBAR = 1;
  private static final int ANIMATION_DURATION = 3000;

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // animationVote animates the two bars and returns the new visibility, which is stored for
      // the next toggle.
      isVisible =
          imgUtil.animationVote(rl_head, rl_bottom,
              isVisible);
    }
  };

  private void unLocked() {
    ((HackyViewPager) mImagePager).toggleLock();
  }
  private void doDelete() {
    // Confirming removes the current attachment. Dismissing toggles the pager lock again, pairing
    // the toggle made when delete was tapped.
    ViewUtils.getCommonDialog(AttachmentActivity.this, "确认删除吗？", "确定", true,
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            removeAttach();
          }
        }, new DialogInterface.OnDismissListener() {

          @Override
          public void onDismiss(DialogInterface dialog) {
            unLocked();
          }
        });
  }
}
