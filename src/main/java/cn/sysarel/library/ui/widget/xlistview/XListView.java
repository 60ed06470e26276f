/*
 * Adds a pull-to-refresh header to ListView and drives it from touch events. Dragging down at the
 * top of the list grows the header content, damped by OFFSET_RADIO. Releasing past the full header
 * height enters the refreshing state, pins the header at full height and calls onRefresh, and
 * stopRefresh later collapses it. setHeaderVisibleHeight is the single place that changes the
 * height and keeps the arrow, progress bar and hint consistent with mRefreshing. When pull-load is
 * enabled, a release that ended above its start with the last row visible calls onLoadMore.
 */
package cn.sysarel.library.ui.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sysarel.library.R;

/**
 * 下拉刷新的ListView：列表在顶部时下拉露出头部，拉过头部高度松手即调用 IXListViewListener.onRefresh()，
 * 刷新完成后由 stopRefresh() 收起头部。开启上拉加载时，在底部上拉松手调用 onLoadMore()。
 */
public class XListView extends ListView {

    /** 下拉距离与头部露出高度之比，使下拉有阻尼感 */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListener;
    private View mHeaderContent;
    private View mHeaderArrow;
    private ProgressBar mHeaderProgressBar;
    private TextView mHeaderHint;
    /** 头部完全展开的高度，取自布局中 xlistview_header_content 的高度 */
    private int mHeaderHeight;
    /**
     * True from a release past the threshold until stopRefresh, and while true it blocks both
     * dragging and any new refresh.
     */
    private boolean mRefreshing = false;
    private boolean mEnablePullLoad = true;
    /** 上次触摸的Y坐标，-1表示这次触摸还没记录(按下事件可能被子控件收走，所以从第一次移动记起) */
    private float mLastY = -1;
    private float mDownY;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgressBar = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        // The XML height is read before it is zeroed below. The layout must give
        // xlistview_header_content a fixed pixel height, since match_parent or wrap_content would
        // be stored as negative constants.
        mHeaderHeight = mHeaderContent.getLayoutParams().height;
        // Starts collapsed: the header row stays in the list, but its content has zero height.
        setHeaderVisibleHeight(0);
        addHeaderView(header);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * 结束刷新，收起头部
     */
    public void stopRefresh() {
        // Ignored when not refreshing, so a call cannot collapse a header that the user is still
        // dragging.
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderVisibleHeight(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A value of -1 marks the first move of a gesture. Both the last and the start
                // position are taken here, so this first move adds no delta.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                    mDownY = mLastY;
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header grows only at the top of the list while pulling down, but once it is
                // showing, upward moves shrink it too. During a refresh the header stays fixed.
                if (!mRefreshing && getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // Example: a 90px finger move adds 90 / 1.8 = 50px of header, while a 2px move
                    // adds (int) 1.11 = 1px because the cast truncates.
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // Example with a 100px header: releasing at 120px starts a refresh and snaps to
                // 100px, while releasing at 80px, or at exactly 100px, just collapses to 0.
                if (!mRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
                    mRefreshing = true;
                    setHeaderVisibleHeight(mHeaderHeight);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (!mRefreshing) {
                    setHeaderVisibleHeight(0);
                }
                // mDownY holds the first move's position, so ev.getRawY() < mDownY means the
                // finger ended higher than it started. getCount includes the header row, so the
                // check is against the very last row.
                if (mEnablePullLoad && mListener != null && ev.getRawY() < mDownY
                        && getLastVisiblePosition() == getCount() - 1) {
                    mListener.onLoadMore();
                }
                break;
        }
        // The event is always passed on, so normal list scrolling runs alongside the header
        // handling.
        return super.onTouchEvent(ev);
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    /**
     * 设置头部露出的高度，并按状态显示箭头或进度条及提示文字(下拉刷新/释放刷新/正在刷新)
     */
    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // Negative values are clamped to zero, because upward drags can push the computed height
        // below zero.
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
        mHeaderArrow.setVisibility(mRefreshing ? View.INVISIBLE : View.VISIBLE);
        mHeaderProgressBar.setVisibility(mRefreshing ? View.VISIBLE : View.INVISIBLE);
        // Hint example with a 100px header: 80px shows normal, 120px shows ready, and any height
        // while refreshing shows loading.
        mHeaderHint.setText(mRefreshing ? R.string.xlistview_header_hint_loading
                : lp.height > mHeaderHeight ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
    }

    /**
     * 下拉刷新、上拉加载的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
