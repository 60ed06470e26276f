/*
 * Shows and edits one Pathogenesis record: its date, type, description and media attachments. The
 * constructor picks a browse or edit layout from a styled attribute and binds the fields. initData
 * must then be given the host activity and the record before anything else runs, because
 * refreshView, setStatus and the attachment code read mActivity and mPathogenesis. Text watchers
 * write every change back into the record, and addMediaAttach or delMediaAttach change its
 * attachment list and rebuild the tiles. In browse mode the tiles go into a horizontal strip;
 * otherwise they go into a grid whose tile width comes from a global layout listener.
 */
package cn.sysarel.mt.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.ui.AnnotateUtil;
import cn.sysarel.library.ui.BindView;
import cn.sysarel.library.ui.activity.BaseActivity;
import cn.sysarel.library.utils.DensityUtils;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.library.utils.StringUtils;
import cn.sysarel.library.utils.TimeUtils;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.R;
import cn.sysarel.mt.activity.BrowsePagerActivity;
import cn.sysarel.mt.activity.PathogensisActivity;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.db.model.AttachmentModel;
import cn.sysarel.mt.db.model.PathogenesisModel;
import cn.sysarel.mt.jobs.LoadMediaMetaDataJob;
import cn.sysarel.mt.model.PathogenesisTypeModel;
import cn.sysarel.mt.util.ImageLoaderAbs;
import cn.sysarel.mt.util.ImageLoaderSub;
import cn.sysarel.mt.util.TimerSelectUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.path.android.jobqueue.JobManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PathogensisView extends LinearLayout implements View.OnClickListener {
  
  /**
   * Mode codes held in mStatus. EDIT keeps the fields editable and uses the grid. Any other mode
   * disables the three text fields. BROWSE also uses the horizontal strip.
   */
  public static final int STATUS_EDIT = 1;
  public static final int STATUS_BROWSE = 2;
  public static final int STATUS_EDIT_BROWSE = 3;
  
  private static final String TAG = PathogensisView.class.getSimpleName();
  
  private Context mContext;
  
  @BindView(id = R.id.tv_pg_time)
  private TextView mTimeTv;
  @BindView(id = R.id.edt_pg_type)
  public TextView mTypeTv;
  @BindView(id = R.id.ll_02)
  private LinearLayout mDescLv;
  @BindView(id = R.id.edt_pg_desc)
  private TextView mDescEdt;
  
  @BindView(id = R.id.flv_attachment)
  private FrameLayout mAttachmentFlv;
  
  @BindView(id = R.id.ll_attachment_collapse)
  private LinearLayout mAttachCollapseLlv;
  @BindView(id = R.id.hsv_attachment_collapse)
  private HorizontalScrollView mAttachBothHsv;
  @BindView(id = R.id.ll_attachment)
  private LinearLayout mAttachBothLlv;
  
  @BindView(id = R.id.ll_attachment_expand)
  private LinearLayout mAttachExpandLlv;
  @BindView(id = R.id.flv_image_attachment_expand)
  private LinearLayout mAttachImageExpandFlv;
  @BindView(id = R.id.egv_attach_pic)
  private GridView mAttachPicEgv;
  
  /**
   * Set only in the constructor, so the mode is fixed for the life of the view.
   */
  private int mStatus = STATUS_EDIT;
  
  private Pathogenesis mPathogenesis;
  private PathogenesisModel mPathogenesisModel;
  
  private BaseActivity mActivity;
  /**
   * Taken from the record in initData; the cast requires the record's list to be an ArrayList.
   * Indices handed to the browse pager are positions in this list.
   */
  private ArrayList<Attachment> mAttachmentList;
  
  /**
   * Spacing taken off each quarter of the available width when sizing square tiles.
   */
  private int mImageSpacing;
  /**
   * Shared by every grid tile and null until setItemWidth first runs; setAttachView neither sizes
   * a tile nor loads its image while these are null.
   */
  private AbsListView.LayoutParams mImageItemLp;
  private AbsListView.LayoutParams mAudioItemLp;
  
  private ArrayList<Attachment> mImgAttachList;
  
  private JobManager mJobManager;
  
  /**
   * Target size for every image that showImage loads.
   */
  private ImageSize imageSize;
  private ImageLoaderAbs imageLoader;
  /**
   * Rebuilt on each non-browse genAttachView. updateView reads it, so updateView only works once
   * the edit grid has been built.
   */
  private AttachViewAdapter imgAdapter;
  
  private int mDeltaSapce;
  
  public PathogensisView(Context context) {
    this(context, null);
  }
  
  /**
   * This constructor inflates the content and binds the fields. The first attribute of
   * PathogenesisStyle selects the layout. Any value other than the browse or edit string keeps the
   * edit layout and STATUS_EDIT.
   */
  public PathogensisView(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    mContext = context;
    mPathogenesisModel = PathogenesisModel.getInstance();
    
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PathogenesisStyle);
    String pathogenesisType = typedArray.getString(0);
    typedArray.recycle();
    int resource = R.layout.view_pathogensis;
    
    if (TextUtils.equals(getResources().getString(R.string.pathogenesis_type_browse), pathogenesisType)) {
      resource = R.layout.view_pathogensis_browse;
      KJLoger.debug(TAG + " STATUS_BROWSE");
      mStatus = STATUS_BROWSE;
    } else if (TextUtils.equals(getResources().getString(R.string.pathogenesis_type_edit), pathogenesisType)) {
      resource = R.layout.view_pathogensis;
      mStatus = STATUS_EDIT;
      KJLoger.debug(TAG + " STATUS_EDIT");
    } else {
      resource = R.layout.view_pathogensis;
    }
    
    // Inflated with no parent, so the content is added with this layout's default params rather
    // than the root params from the XML.
    LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(resource, null);
    addView(contentView);
    
    // Fills the @BindView fields from the inflated content; this has to run before initWidget,
    // which uses those fields.
    AnnotateUtil.initBindView(this, this);
    
    initWidget();
    
    // Needed by isAttachmentAvailable, which first runs from initData, after construction.
    mJobManager = AppContext.getInstance().getJobManager();
  }
  
  private void initWidget() {
    
    // Only the date field gets a click handler; onClick answers it with the date picker dialog.
    mTimeTv.setOnClickListener(this);
    
    // Each watcher writes its field into mPathogenesis, including text set from code, such as in
    // refreshView.
    mTimeTv.addTextChangedListener(new InputTextWatcher(mTimeTv));
    mTypeTv.addTextChangedListener(new InputTextWatcher(mTypeTv));
    mDescEdt.addTextChangedListener(new InputTextWatcher(mDescEdt));
    // An empty type stays focusable so it can be typed in. A filled type loses focus and a tap
    // opens the type dialog instead; that cast requires the host to be a PathogensisActivity.
    // Returning false lets the default touch handling run as well.
    mTypeTv.setOnTouchListener(new OnTouchListener() {
      
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        String data = mTypeTv.getText().toString();
        
        Log.d(TAG, "-----------------chujun" + data);
        if (data == null || "".equals(data)) {
          mTypeTv.setFocusable(true);
        } else {
          mTypeTv.setFocusable(false);
          // Opened once per tap, when the finger lifts.
          if (event.getAction() == MotionEvent.ACTION_UP) {
            ((PathogensisActivity) mActivity).showPathonsisTypeDialog(data);
          }
        }
        return false;
      }
      
    });
    
    // The grid's width is known only after layout, so the tile width is recomputed on every layout
    // pass.
    mAttachPicEgv.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(mAttachPicEgv));
    
    imageLoader = new ImageLoaderSub();
    imageSize = new ImageSize(100, 100);    
    
  }
  
  public void initData(BaseActivity activity, Pathogenesis pathogenesis) {
    // A null record just hides the view and keeps any earlier activity and record in place.
    setVisibility(pathogenesis == null ? View.GONE : View.VISIBLE);
    
    if (pathogenesis != null) {
      mActivity = activity;
      mPathogenesis = pathogenesis;
      
      mImageSpacing = getResources().getDimensionPixelSize(R.dimen.gradview_attach_spacing);
      mDeltaSapce = getResources().getDimensionPixelSize(R.dimen.deltaspace);
      // A record with no date gets today's date from TimeUtils before it is shown.
      if (TextUtils.isEmpty(pathogenesis.getItemdate())) {
        String curDate = TimeUtils.getYMD();
        pathogenesis.setItemdate(curDate);
      }
      // Outside demo mode the record's attachment list is reset before it is read, so the read
      // below sees the reset list.
      if (!Config.DataStatus.isDemoStatus()) {
        pathogenesis.resetAttachList();
      }
      mAttachmentList = (ArrayList<Attachment>)pathogenesis.getAttachList();
      // refreshView runs first because setStatus then hides rows based on the freshly shown data.
      refreshView();
      
      setStatus();
    }
  }
  
  public void addMediaAttach(Attachment attachment) {
    // Changes the record's list directly, then rebuilds every tile from mAttachmentList.
    mPathogenesis.getAttachList().add(attachment);
    refreshView();
  }
  
  public void delMediaAttach(Attachment attachment) {
    mPathogenesis.getAttachList().remove(attachment);
    refreshView();
  }
  
  /**
   * Record fields are already kept current by the text watchers, so saving here only records the
   * type text.
   */
  public void doSave(PathogenesisModel pathogenesisModel, AttachmentModel attachmentModel) {
    savePathogenesisType();
    
  }
  
  public void setStatus() {
    // Any mode but EDIT disables the three fields; the description row is hidden when the record
    // has no content.
    if (mStatus != STATUS_EDIT) {
      mTimeTv.setEnabled(false);
      mTypeTv.setEnabled(false);
      mDescEdt.setEnabled(false);
      mDescLv.setVisibility(TextUtils.isEmpty(mPathogenesis.getItemcontent()) ? View.GONE : View.VISIBLE);
    }
    
    if (mStatus == STATUS_BROWSE) {
      mAttachBothHsv.setVisibility(ListUtils.isListEmpty(mPathogenesis.getAttachList()) ? View.GONE : View.VISIBLE);
    } else if (mStatus == STATUS_EDIT_BROWSE) {
      KJLoger.debug(TAG + " mStatus: " + mStatus);
      mAttachImageExpandFlv.setVisibility(ListUtils.isListEmpty(mImgAttachList) ? View.GONE : View.VISIBLE);
    }
    
    // Demo mode disables editing whatever the mode.
    if (Config.DataStatus.isDemoStatus()) {
      mTimeTv.setEnabled(false);
      mTypeTv.setEnabled(false);
      mDescEdt.setEnabled(false);
    }
  }
  
  public void refreshView() {
    // Setting text here also fires the watchers, which write the same value back into the record.
    mTimeTv.setText(mPathogenesis.getItemdate());
    if (!TextUtils.isEmpty(mPathogenesis.getItemtype())) {
      mTypeTv.setText(mPathogenesis.getItemtype());
      // With a type present, a tap opens the type dialog instead of the keyboard.
      mTypeTv.setFocusable(false);
    } else {
      mTypeTv.setText("");
      if (mStatus == STATUS_EDIT) {
        //设置页面焦点
        mTypeTv.requestFocus();
        
        //弹出输入法
        InputMethodManager imm = (InputMethodManager) mTypeTv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles, so a keyboard that is already shown is hidden rather than shown
        // again.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
      }
      
    }
    
    if (!TextUtils.isEmpty(mPathogenesis.getItemcontent())) {
      mDescEdt.setText(mPathogenesis.getItemcontent());
    } else {
      mDescEdt.setText("");
    }
    
    genAttachView(mPathogenesis);
    if (mStatus == STATUS_BROWSE) {
      // Needs mActivity, so refreshView must not run before initData.
      mTypeTv.setTextColor(mActivity.getResources().getColor(R.color.text_menu_orange));
      mTimeTv.setTextColor(mActivity.getResources().getColor(R.color.text_menu_orange));
    }
  }
  
  private void genAttachView(Pathogenesis pathogenesis) {
    ArrayList<AttachItem> attachmentItemList;
    AttachItem attachItem;
    
    
    // Browse mode shows the collapsed strip and hides the grid. Attachments that
    // isAttachmentAvailable rejects get no tile.
    if (mStatus == STATUS_BROWSE) {
      mAttachCollapseLlv.setVisibility(View.VISIBLE);
      mAttachExpandLlv.setVisibility(View.GONE);
      ArrayList<AttachItem> itemList = new ArrayList<AttachItem>();
      if (!ListUtils.isListEmpty(mAttachmentList)) {
        for (Iterator<Attachment> iterator = mAttachmentList.iterator(); iterator.hasNext();) {
          Attachment attachment = iterator.next();
          
          if (isAttachmentAvailable(attachment)) {
            KJLoger.debug("Attachment " + attachment.getAid() + " available");
            String imagePath = getPreferImagePath(attachment);
            KJLoger.d(TAG, "------------------->juneimagePath" + imagePath);
            attachItem = new AttachItem(attachment, imagePath, attachment.getFiletype(), 1);
            itemList.add(attachItem);
          }
        }
      }
      KJLoger.debug(TAG + " Set AttachView Adapter for Both Egv. " + pathogenesis.getItemtype());
      
      genAttachListView(itemList);
      
      
    } else {
      // Edit mode hides the strip and fills the grid. With attachments, the tile width is left for
      // GlobalLayoutListener to set.
      mAttachCollapseLlv.setVisibility(View.GONE);
      mAttachExpandLlv.setVisibility(View.VISIBLE);
      attachmentItemList = new ArrayList<AttachItem>();
      if (!ListUtils.isListEmpty(mAttachmentList)) {
        for (Iterator<Attachment> iterator = mAttachmentList.iterator(); iterator.hasNext();) {
          Attachment attachment = iterator.next();
          
          if (isAttachmentAvailable(attachment)) {
            KJLoger.debug("Attachment " + attachment.getAid() + " available");
            
            String imagePath = getPreferImagePath(attachment);
            KJLoger.debug("Attachment " + attachment.getAid() + " available");
            
            attachItem = new AttachItem(attachment, imagePath, attachment.getFiletype(), 1);
            attachmentItemList.add(attachItem);
            KJLoger.d(TAG, "------------------->junetime" + attachment.getTimelength());
            KJLoger.d(TAG, "------------------->junetype" + attachment.getFiletype());
            KJLoger.d(TAG, "------------------->junepath" + attachment.getFilepath());
            
          }
        }
        
        KJLoger.debug(TAG + "Set AttachView Adapter for Image Egv");
        imgAdapter = new AttachViewAdapter(mContext, R.layout.item_attachment, attachmentItemList);
        mAttachPicEgv.setAdapter(imgAdapter);
      } else {
        // With nothing to show, the width is estimated from the screen. For example, 1080 px at
        // density 3 minus 30 dp (90 px) is 990; 990 / 4 = 247, and with a 10 px spacing that gives
        // 237.
        imgAdapter = new AttachViewAdapter(mContext, R.layout.item_attachment, new ArrayList<AttachItem>());
        int viewWidth = DensityUtils.getScreenW(mActivity);
        viewWidth -= DensityUtils.dip2px(mActivity, 30);
        int imageWidth = viewWidth / 4 - mImageSpacing;
        imgAdapter.setItemWidth(imageWidth);
        mAttachPicEgv.setAdapter(imgAdapter);
      }
    }
  }
  
  private boolean isAttachmentAvailable(Attachment attachment) {
    // A null file type matches neither branch, so such an attachment counts as unavailable and
    // getPreferImagePath is never called for it.
    boolean isAvailable = false;
    if ("audio".equals(attachment.getFiletype()) || "video".equals(attachment.getFiletype())) {
      // Audio or video counts as available if it has either a local path or a URL.
      if (!TextUtils.isEmpty(attachment.getFilepath()) || !TextUtils.isEmpty(attachment.getUrl())) {
        isAvailable = true;
      }
      
      if (!TextUtils.isEmpty(attachment.getFilepath())) {
        // A local file with no thumbnail or a zero length queues a metadata job. This repeats on
        // every rebuild until the job has filled those values in.
        if (getPreferImagePath(attachment) == null || attachment.getTimelength() == 0) {
          
          // 加入后台异步Job加载视频时长和缩略图的Job
          mJobManager.addJobInBackground(new LoadMediaMetaDataJob(attachment, attachment.getFilepath()));
          
        }
      }
    } else if ("image".equals(attachment.getFiletype())) {
      // An image counts as available only if some source can be found for it.
      isAvailable = getPreferImagePath(attachment) == null ? false : true;
    }
    
    return isAvailable;
  }
  
  private String getPreferImagePath(Attachment attachment) {
    String filePath = null;
    // A video uses only its thumbnail file path, which may be null; the tile then gets a black
    // background.
    if (attachment.getFiletype().equals("video")) {
      filePath = attachment.getThumbFilepath();
    } else {
      // For other types the first non-empty source wins: thumbnail path, then file path, then
      // thumb, then URL. For example, an empty thumbnail path with file path /sd/a.jpg returns
      // /sd/a.jpg.
      if (!TextUtils.isEmpty(attachment.getThumbFilepath())) {
        KJLoger.debug("Attachment " + attachment.getAid() + " thumb file path available: " + attachment.getThumbFilepath());
        filePath = attachment.getThumbFilepath();
      } else if (!TextUtils.isEmpty(attachment.getFilepath())) {
        KJLoger.debug("Attachment " + attachment.getAid() + " file path available: " + attachment.getFilepath());
        filePath = attachment.getFilepath();
      } else if (!TextUtils.isEmpty(attachment.getThumb())) {
        KJLoger.debug("Attachment " + attachment.getAid() + " thumb available: " + attachment.getThumb());
        filePath = attachment.getThumb();
      } else if (!TextUtils.isEmpty(attachment.getUrl())) {
        KJLoger.debug("Attachment " + attachment.getAid() + " url available: " + attachment.getUrl());
        filePath = attachment.getUrl();
      }
    }
    
    return filePath;
  }
  
  private void genAttachListView(final List<AttachItem> attachmentItemList) {
    // Clearing first keeps a rebuild from adding the tiles a second time; an empty list leaves the
    // strip empty.
    mAttachBothLlv.removeAllViews();
    int itemCount;
    if (ListUtils.isListEmpty(attachmentItemList)) {
      KJLoger.debug(TAG + " attachmentList null.");
      return;
    } else {
      itemCount = attachmentItemList.size();
    }
    
    int index = 0;
    
    // Tiles are square: a quarter of the screen width minus 20 dp, less the spacing. For example,
    // 1080 px at density 3 gives 1080 - 60 = 1020; 1020 / 4 = 255, and 255 - 10 = 245.
    int viewWidth = DensityUtils.getScreenW(mActivity);
    viewWidth -= DensityUtils.dip2px(mActivity, 20);
    int mImageWidth = viewWidth / 4 - mImageSpacing;
    int mImageHeight = mImageWidth;
    
    KJLoger.debug(">>>>>== browse status screenWidth: " + DensityUtils.getScreenW(mActivity));
    KJLoger.debug(">>>>>== browse status width: " + viewWidth);
    KJLoger.debug(">>>>>== browse status mImageSpacing: " + mImageSpacing);
    KJLoger.debug(">>>>>== browse status imageWidth: " + mImageWidth);
    KJLoger.debug(">>>>>== browse status imageHeight: " + mImageHeight);
    
    if (!ListUtils.isListEmpty(mImgAttachList)) {
      mImgAttachList.size();
    }
    for (AttachItem item : attachmentItemList) {
      View rowView = LayoutInflater.from(mContext).inflate(R.layout.item_attachment, null);
      
      final ImageView image = (ImageView) rowView.findViewById(R.id.image);
      ImageView image_vedio = (ImageView) rowView.findViewById(R.id.image_vedio);
      if (item.type.equals("video")) {
        image_vedio.setVisibility(View.VISIBLE);
      } else {
        image_vedio.setVisibility(GONE);
      }
      
      int rightMargin;
      // Every tile but the last gets a 6 dp right gap, so the strip ends flush.
      if (index == itemCount - 1) {
        rightMargin = 0;
      } else {
        rightMargin = DensityUtils.dip2px(mContext, 6);
      }
      
      // Both param objects hold the same size; setAttachView picks one of them by the attachment
      // type.
      LinearLayout.LayoutParams mAudioLp = new LinearLayout.LayoutParams(mImageWidth, mImageHeight);
      LinearLayout.LayoutParams mImageLp = new LinearLayout.LayoutParams(mImageWidth, mImageHeight);
      mAudioLp.rightMargin = rightMargin;
      mImageLp.rightMargin = rightMargin;
      
      setAttachView(rowView, image, mAudioLp, mImageLp, item, index);
      mAttachBothLlv.addView(rowView);
      
      ++index;
    }
  }
  
  private void setAttachView(View itemView, final ImageView image, final ViewGroup.LayoutParams audioLp, final ViewGroup.LayoutParams imageLp, AttachItem item, int position) {
    Log.d(TAG, "------------------------->junechujunaddviewsetAtachView" + position);
    // Audio tiles always show the bundled audio drawable, passed as a numeric resource id string.
    if ("audio".equals(item.type)) {
      if (audioLp != null) {
        itemView.setLayoutParams(audioLp);
        KJLoger.debug(TAG + "audio height: " + audioLp.height + " width: " + audioLp.width);
        showImage(image, String.valueOf(R.drawable.audio));
      } else {
        KJLoger.debug(TAG + "autio layoutparams not exists");
      }
    } else {
      if (imageLp != null) {
        itemView.setLayoutParams(imageLp);
        KJLoger.debug(TAG + "image height: " + imageLp.height + " width: " + imageLp.width);
        image.setMaxWidth(imageLp.width);
        image.setMaxHeight(imageLp.height);
        
        // A tile with no source gets a black background instead of an image.
        if (item.filePath == null) {
          image.setBackgroundColor(getResources().getColor(R.color.blackcolor));
        } else {
          showImage(image, item.filePath);
        }
      } else {
        KJLoger.debug(TAG + "image layoutparams not exists");
      }
    }
    
    // The browse pager gets the attachment's index in mAttachmentList, which also holds the
    // attachments left out here.
    image.setOnClickListener(new AttachOnClickListener(item, mAttachmentList.indexOf(item.attachment)));
  }
  

  
  /**
   * Feeds the edit grid. loadView maps each attachment to the ImageView last bound for it, so
   * updateView can reload that image later. Recycled rows can leave one ImageView mapped to
   * several attachments, and entries are never removed.
   */
  public class AttachViewAdapter extends BaseAdapter {
    private Context context;
    private int layoutResourceId;
    private ArrayList<AttachItem> data;
    private Map<Attachment,View> loadView = null;
    private int mItemWidth;
    private final int TYPE_ITEM = 0;
    private final int TYPE_MORE = 1;
    
    public AttachViewAdapter(Context context, int layoutResourceId, ArrayList<AttachItem> data) {
      this.layoutResourceId = layoutResourceId;
      this.context = context;
      this.data = data;
      loadView = new HashMap<Attachment,View>();
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
      View row = convertView;
      ViewHolder holder = null;
      
      if (row == null) {
        // Casts the adapter's context, so the view must have been built with an Activity context.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        row = inflater.inflate(layoutResourceId, parent, false);
        holder = new ViewHolder();
        holder.image = (ImageView) row.findViewById(R.id.image);
        holder.text = (TextView) row.findViewById(R.id.text);
        holder.imageDel = (ImageView) row.findViewById(R.id.image_del);
        holder.image_vedio = (ImageView) row.findViewById(R.id.image_vedio);
        row.setTag(holder);
      } else {
        holder = (ViewHolder) row.getTag();
      }
    
      AttachItem item = (AttachItem) getItem(position);
      loadView.put(item.attachment, holder.image);
      if (item.type.equals("video")) {
        holder.image_vedio.setVisibility(View.VISIBLE);
      } else {
        holder.image_vedio.setVisibility(View.GONE);
      }
      // Passes the shared params, which stay null until setItemWidth has run.
      setAttachView(row, holder.image, mAudioItemLp, mImageItemLp, item, position);
      
      return row;
    }
    
    /**
     * Does nothing when the width is unchanged. This stops the notify, layout and global layout
     * cycle from repeating.
     */
    public void setItemWidth(int itemWidth) {
      int itemHeight = 0;
      if (mItemWidth != itemWidth) {
        mItemWidth = itemWidth;
        itemHeight = mItemWidth;
        if (mImageItemLp == null) {
          // Both names point to one object, so audio tiles are the same square as image tiles.
          mImageItemLp = new AbsListView.LayoutParams(mItemWidth, itemHeight);
          mAudioItemLp = mImageItemLp;
        }
        // Params made for an earlier width take the new one.
        mImageItemLp.width = mItemWidth;
        mImageItemLp.height = itemHeight;
        if (mAudioItemLp == null) {
          mAudioItemLp = mImageItemLp;
        }
        KJLoger.debug(">>>>>== edit status imageHeight: " + itemHeight);
        KJLoger.debug(">>>>>== edit status audioHeight: " + itemHeight);
        KJLoger.debug(">>>>>== edit status audioWidth: " + ((itemHeight * 148) / 160));
        // Items bound before, with no or other params, are bound again with these.
        notifyDataSetChanged();
      }
    }
    
    @Override
    public int getCount() {
      return data.size();
    }
    
    @Override
    public Object getItem(int position) {
      return data.get(position);
    }
    
    @Override
    public long getItemId(int position) {
      // The position doubles as the id, so ids are not stable when the list changes.
      return position;
    }
    
    class ViewHolder {
      ImageView image;
      ImageView imageDel;
      TextView text;
      ImageView image_vedio;
    }
    
    /**
     * Returns the live map itself.
     */
    public Map<Attachment,View> updateAdapterView(){
    	return this.loadView;
    }
  }
  
  class AttachItem {
    Attachment attachment;
    String filePath;
    String type;
    int count;
    
    /**
     * Every item built in genAttachView has a count of 1.
     */
    public AttachItem(Attachment attachment, String filePath, String type, int count) {
      this.attachment = attachment;
      this.filePath = filePath;
      this.type = type;
      this.count = count;
    }
    
  }
  
  class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    private AdapterView mGridView;
    
    public GlobalLayoutListener(AdapterView gridview) {
      mGridView = gridview;
    }
    
    public void onGlobalLayout() {
      AttachViewAdapter attachViewAdapter = (AttachViewAdapter) mGridView.getAdapter();
      // A quarter of the grid's width less the spacing; for example, a 1000 px grid with a 10 px
      // spacing gives 240.
      int imageWidth = (mGridView.getWidth() / 4) - mImageSpacing;
      KJLoger.debug(">>>>>== edit status mGridView.getWidth(): " + mGridView.getWidth());
      KJLoger.debug(">>>>>== edit status mImageSpacing: " + mImageSpacing);
      KJLoger.debug(">>>>>== edit status imageWidth: " + imageWidth);
      // Skipped while the grid has no adapter or no items, so an empty grid keeps the screen-based
      // estimate.
      if (attachViewAdapter != null && attachViewAdapter.getCount() > 0) {
        attachViewAdapter.setItemWidth(imageWidth);
      }
    }
  }
  
  class AttachOnClickListener implements OnClickListener {
    private AttachItem item;
    private int index;
    
    public AttachOnClickListener(AttachItem item, int index) {
      this.item = item;
      this.index = index;
    }
    
    @Override
    public void onClick(View v) {
      // Opens the pager on the whole attachment list at the stored index, tagged with the record's
      // pid.
      mActivity.showActivity(mActivity, BrowsePagerActivity.getIntent(mActivity, mAttachmentList, index, mPathogenesis.getPid()));
      
    }
    
  }
  
  @Override
  public void onClick(View v) {
    // Only the date field uses this view as its click listener.
    switch (v.getId()) {
      case R.id.tv_pg_time:
        new TimerSelectUtils(mContext).showDialog(mTimeTv, mTimeTv.getText().toString());
        break;
    }
  }
  
  private void showImage(ImageView imageview, String imgSrc) {
    // A null or empty source is ignored and leaves the view as it was.
    if (!TextUtils.isEmpty(imgSrc)) {
      try {
        // numeric sources are drawable resource ids
        Integer.valueOf(imgSrc);
        String drawableUrl = ImageDownloader.Scheme.DRAWABLE.wrap(imgSrc);
        imageLoader.displayImageZoomSmall(imageSize, drawableUrl, imageview);
      } catch (NumberFormatException e) {
        String url = null;
        if (StringUtils.isUrl(imgSrc)) {
          url = imgSrc;
        } else {
          url = "file://" + imgSrc;
        }
        imageLoader.displayImageZoomSmall(imageSize, url, imageview);
      }
      
    }
    
  }
  
  class InputTextWatcher implements TextWatcher {
    // 记录用户所点击的文本
    private TextView mTextView;
    
    public InputTextWatcher(TextView tv) {
      mTextView = tv;
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    @Override
    public void afterTextChanged(Editable s) {
      // Routes by the watched view's id and writes the new text into the matching field of
      // mPathogenesis.
      switch (mTextView.getId()) {
        case R.id.tv_pg_time:
          mPathogenesis.setItemdate(s.toString());
          break;
        
        case R.id.edt_pg_type:
          
          mPathogenesis.setItemtype(s.toString());
          break;
        
        case R.id.edt_pg_desc:
          mPathogenesis.setItemcontent(s.toString());
          break;
      }
    }
  }
  
  private void savePathogenesisType() {
    // Passes the current text on as it is, even when it is empty.
    String type = mTypeTv.getText().toString();
    PathogenesisTypeModel.getInstance().add(type);
  }
   
  public void  updateView(Attachment attachment){
	  // Finds the grid ImageView last bound to this attachment; the lookup depends on Attachment's
	  // equals and hashCode.
	  Map<Attachment,View> myView = imgAdapter.updateAdapterView();
	  ImageView view = (ImageView) myView.get(attachment); 
	  // Only video tiles are reloaded, using the thumbnail path once the metadata job has set it.
	  if(attachment.getFiletype().equals("video")){
		 showImage(view, attachment.getThumbFilepath());	  
	  }
   }
}
