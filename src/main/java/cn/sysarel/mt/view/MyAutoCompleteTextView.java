/*
 * An EditText that shows a suggestion list by adding an inflated popup view into a parent
 * RelativeLayout or LinearLayout supplied by the host. After each edit, non-blank text is matched
 * case-insensitively against the memory data and the matches are listed. When the field is empty
 * and history was set, the history is listed instead, with a trailing row that wipes it from the
 * list and from TinyDB storage. The host must set a parent layout, the memory data and the
 * OnTextColor callback before the user types, as the watcher and refreshData use them unchecked.
 */
package cn.sysarel.mt.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sysarel.library.utils.DensityUtils;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.library.utils.TinyDB;
import cn.sysarel.mt.R;

import java.util.ArrayList;

public class MyAutoCompleteTextView extends EditText {

    private Context context = null;
    private static final String TAG = MyAutoCompleteTextView.class.getSimpleName();

    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        // Field initializers have already run when this body executes, so what setPopw creates for
        // popView, mlistView and mList is not reset by their null initializers.
        super(context, attrs);
        this.context = context;
        setPopw();
        addTextChangedListener(watcher);
    }

    private MyTextWatcher myTextWatcher = null;

    /**
     * One parent setter must be called before the list is first shown, since refreshData and
     * removeTheShowView pick the parent by isRLayout; the latest call wins.
     */
    public void setFatherRelativeLayouyt(RelativeLayout rl) {
        this.relativeLayout = rl;
        isRLayout = true;
    }

    public void setFatherLinearLayout(LinearLayout ll) {
        this.linearLayout = ll;
        isRLayout = false;
    }

    private boolean isEmptyEnable = false;

    public void setMemoryData(ArrayList<String> memoryData) {
        this.memoryData = memoryData;
    }

    private ArrayList<String> mEmptyData;

    /**
     * Only the reference is kept, so clearing the history later empties the caller's list too;
     * isEmptyEnable is computed here only and is not updated by that clearing.
     */
    public void setEmptyData(ArrayList<String> emptyData) {
        this.mEmptyData = emptyData;
        isEmptyEnable = !ListUtils.isListEmpty(mEmptyData);
    }

    public boolean isEmptyChoiceEnable() {
        return isEmptyEnable;
    }

    /**
     * Only one forwarding watcher is held; a second call replaces the first.
     */
    public void addMyTextWatcher(MyTextWatcher myTextWatcher) {
        this.myTextWatcher = myTextWatcher;
    }

    public void removeMyTextWatcher() {
        this.myTextWatcher = null;
    }


    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (myTextWatcher != null)
                myTextWatcher.onTextChanged(s, start, before, count);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (myTextWatcher != null)
                myTextWatcher.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only text leaves mList with its previous matches, and show() still takes
            // the completion branch because the untrimmed text is not empty.
            if (!TextUtils.isEmpty(s.toString().trim())) {
                mList.clear();
                // Matching uses the untrimmed text, so a leading space must also appear in an
                // entry for it to match.
                mList.addAll(getSimilarString(String.valueOf(s), memoryData));
                onTextColor.onTextColorChange(true);
            } else {
                onTextColor.onTextColorChange(false);
            }

            show();
            if (myTextWatcher != null)
                myTextWatcher.afterTextChanged(s);
        }
    };

    public static interface MyTextWatcher {
        /**
         * Forwarded from the text watcher's onTextChanged.
         */
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count);

        /**
         * This method is called to notify you that, within <code>s</code>, the
         * <code>count</code> characters beginning at <code>start</code> are
         * about to be replaced by new text with length <code>after</code>.
         */
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after);

        /**
         * This method is called to notify you that, somewhere within
         * <code>s</code>, the text has been changed.
         */
        public void afterTextChanged(Editable s);
    }

    private ArrayList<String> memoryData = null;
    private ArrayList<String> mList = null;
    private View popView = null;
    private RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    private ListView mlistView = null;
    private RelativeLayout relativeLayout = null;

    private LinearLayout linearLayout = null;
    private boolean isRLayout = false;

    public void removeTheShowView() {
        // isShown is false while the popup is detached, so calling this then does nothing.
        if (popView.isShown()) {
            if (isRLayout) {
                relativeLayout.removeView(popView);
            } else {
                linearLayout.removeView(popView);
            }
        }
    }

    /**
     * 是否展示
     */
    public boolean isListShowing() {
        return popView.isShown();
    }

    public void onBackPressed() {
        removeTheShowView();
    }

    public void clearText() {
        // Detaching the watcher keeps setText("") from running show(), which would reopen the
        // history list right after clearing.
        removeTextChangedListener(watcher);
        setText("");
        removeTheShowView();
        onTextColor.onTextColorChange(false);
        addTextChangedListener(watcher);
    }

    private BaseAdapter mAdapter;

    class MyAdapter extends BaseAdapter {
        private ArrayList<String> list;

        public MyAdapter(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // Caps entries at 10 plus one row for the clear item: 3 entries give 4 rows (0-2
            // entries, 3 clear), 15 entries give 11 rows and entries past the tenth are not shown.
            return list.size() <= 10 ? list.size() + 1 : 10 + 1;
        }

        @Override
        public Object getItem(int position) {
            // The clear row returns an empty string, which is how the item click listener tells it
            // apart from entries.
            return (position < getCount() - 1) ? list.get(position) : "";
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            TextView item_popview_diagnose_tv;
            if (position != getCount() - 1) {// 默认 选项数据
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_popview_diagnose, null);
                item_popview_diagnose_tv = (TextView) view.findViewById(R.id.tv_item_popview_diagnose);
            } else {// 清除 选项
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_popview_last_clear, null);
                item_popview_diagnose_tv = (TextView) view.findViewById(R.id.tv_item_popview_last_diagnose);
                final TextView clear_tv = item_popview_diagnose_tv;
                // The clear row's TextView does the same wipe as the item click path: it greys its
                // text, empties mEmptyData, stores an empty list under the same key and closes the
                // popup.
                item_popview_diagnose_tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clear_tv.setTextColor(getResources().getColor(R.color.color_cd));
                        mEmptyData.clear();
                        TinyDB.getInstance(context).putList("diagnose_record_history", new ArrayList<String>());
                        removeTheShowView();
                    }
                });
            }
            if (position < getCount() - 1) {
                item_popview_diagnose_tv.setText(list.get(position));
            }

            return view;
        }
    }


    private void setPopw() {
        Log.d("MyAutoComplete", "==============>isRLayout" + isRLayout);
        if (popView == null) {
            popView = View.inflate(context,
                    R.layout.popview_diagnose, null);
        }
        if (mlistView == null) {
            mlistView = (ListView) popView
                    .findViewById(R.id.lv_popview_diagnose);
            mlistView.setItemsCanFocus(true);


            mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Completion entries are never empty here, so an empty string can only come
                    // from MyAdapter's trailing clear row.
                    String conString = mAdapter.getItem(position).toString();
                    if (conString != null && !"".equals(conString)) {
                        // setText re-runs the watcher, which refreshes the list while the popup is
                        // still attached; removing the popup last leaves it closed. The cursor
                        // goes to the end of the trimmed text.
                        setText((String) mAdapter.getItem(position));
                        String text = getText().toString().trim();
                        setSelection(text.length());
                    } else {// 当前点击的是 清除 选项
                        mEmptyData.clear();
                        TinyDB.getInstance(context).putList("diagnose_record_history", new ArrayList<String>());
                    }
                    removeTheShowView();
                }
            });


        }
        mList = new ArrayList<>();

    }

    public void show() {
        // Empty text lists history only if setEmptyData got a non-empty list; non-empty text
        // always tries the matches, and empty text without history leaves the popup as it is.
        if (TextUtils.isEmpty(getText()) && isEmptyChoiceEnable()) {
            setEmptyAdapter();
        } else if (!TextUtils.isEmpty(getText())) {
            setCompleteAdapter();
        }
    }

    public void setEmptyAdapter() {
        if (checkDataSetNotEmpty(mEmptyData)) {
            mAdapter = new MyAdapter(mEmptyData);
            refreshData();
        }
    }

    private void setCompleteAdapter() {
        if (checkDataSetNotEmpty(mList)) {
            // The completion list uses a plain ArrayAdapter over mList, so it has no clear row and
            // no 10-entry cap.
            mAdapter = new ArrayAdapter<String>(
                    context, R.layout.item_popview_diagnose,
                    R.id.tv_item_popview_diagnose, mList);

            refreshData();
        }
    }

    private boolean checkDataSetNotEmpty(ArrayList<String> dataset) {
        // An empty data set also closes any open popup, so the list disappears when nothing
        // matches or the history was cleared.
        if (ListUtils.isListEmpty(dataset)) {
            Log.d("MyAutoComplete", "==============>mList" + dataset.size());
            removeTheShowView();
            return false;
        }
        return true;
    }


    private void refreshData() {
        if (mlistView != null) {
            mlistView.setAdapter(mAdapter);
        }

        // The popup is positioned and attached only when not already shown; later refreshes just
        // swap the adapter.
        if (!popView.isShown()) {
            int[] location = new int[2];
            this.getLocationInWindow(location);
            int left = getLeft();
            int height = getHeight();
            int top = getTop();
            int width = getWidth();

            // Places the popup under the field: topMargin is the field's bottom within its parent,
            // leftMargin its x position in the window, rightMargin the gap to the screen's right
            // edge, e.g. screen 1080, left 40, width 1000 gives 40.
            layoutParams.topMargin = top + height;
            layoutParams.leftMargin = location[0];
            int screenWidth = DensityUtils.getScreenW(context);
            layoutParams.rightMargin = screenWidth - left - width;
            if (isRLayout) {
                relativeLayout.addView(popView, layoutParams);
            } else {
                linearLayout.addView(popView, layoutParams);
            }
            popView.setFocusable(true);
        }


        // Touching the list hides the soft keyboard; returning false lets the list still scroll
        // and take clicks. The listener is replaced on each refresh.
        mlistView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputmanger = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(getWindowToken(), 0);
                return false;
            }
        });

    }

    private ArrayList<String> getSimilarString(String edt,
                                               ArrayList<String> datas) {
        ArrayList<String> similars = new ArrayList<String>();
        for (String data : datas) {
            // Case-insensitive substring test by upper-casing both sides: "ab" matches "CAB", and
            // matches keep the order of datas.
            if (data.toUpperCase().contains(edt.toUpperCase())) {
                similars.add(data);
            }
        }
        return similars;
    }


    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        // Losing focus closes the popup; gaining focus does not open it, which happens on touch or
        // text change.
        if (!focused) {
            removeTheShowView();
        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A tap ending on the field reopens the list, listing history when the field is empty.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            show();
        }

        return super.onTouchEvent(event);
    }

    public interface OnTextColor {
        /**
         * Receives true after an edit leaves non-blank text, and false when the text becomes blank
         * or clearText runs.
         */
        void onTextColorChange(boolean isTextShow);
    }

    private OnTextColor onTextColor;

    public void setOnTextColorChange(OnTextColor onTextColor) {
        this.onTextColor = onTextColor;
    }


}
