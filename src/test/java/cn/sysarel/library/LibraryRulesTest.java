package cn.sysarel.library;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sysarel.library.ui.BindView;
import cn.sysarel.library.ui.activity.BaseActivity;
import cn.sysarel.library.utils.JsonUtils;
import cn.sysarel.library.utils.TinyDB;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the project's helper library that the app's jobs rest on. A plain Application is used,
 * so the app's own start-up (AppContext) plays no part here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryRulesTest {

    private static final int LABEL_ID = 0x10001;
    private static final int BUTTON_ID = 0x10002;

    /** A BaseActivity whose views are built in code, recording the order of its life cycle hooks. */
    public static class ProbeActivity extends BaseActivity {
        @BindView(id = LABEL_ID)
        TextView label;
        @BindView(id = BUTTON_ID, click = true)
        Button button;

        final List<String> calls = new ArrayList<String>();
        View clicked;

        @Override
        public void setRootView() {
            LinearLayout root = new LinearLayout(this);
            TextView textView = new TextView(this);
            textView.setId(LABEL_ID);
            Button buttonView = new Button(this);
            buttonView.setId(BUTTON_ID);
            root.addView(textView);
            root.addView(buttonView);
            setContentView(root);
            calls.add("setRootView");
        }

        @Override
        protected void initData() {
            // Bound fields and aty must already be set here.
            calls.add("initData bound=" + (label != null && button != null) + " aty=" + (aty == this));
        }

        @Override
        protected void initWidget() {
            calls.add("initWidget");
        }

        @Override
        public void widgetClick(View v) {
            clicked = v;
        }
    }

    @Test
    public void baseActivityBindsViewsDispatchesClicksAndClosesOthers() {
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();

        assertEquals(Arrays.asList("setRootView", "initData bound=true aty=true", "initWidget"),
                activity.calls);
        assertSame(activity.findViewById(LABEL_ID), activity.label);
        assertSame(activity.findViewById(BUTTON_ID), activity.button);
        assertEquals(BaseActivity.ActivityState.RESUME, activity.activityState);

        // click = true routes the click through onClick to widgetClick; click = false wires nothing.
        activity.button.performClick();
        assertSame(activity.button, activity.clicked);
        assertFalse(activity.label.hasOnClickListeners());

        ActivityController<ProbeActivity> pausedController = Robolectric.buildActivity(ProbeActivity.class).setup();
        pausedController.pause();
        assertEquals(BaseActivity.ActivityState.PAUSE, pausedController.get().activityState);

        // skipCloseOtherActivity starts the target and finishes every live activity, the caller too.
        activity.skipCloseOtherActivity(activity, Activity.class);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(pausedController.get().isFinishing());
    }

    @Test
    public void tinyDbListsRoundTripAnyText() {
        TinyDB db = TinyDB.getInstance(RuntimeEnvironment.getApplication());

        // Absent keys give an empty list / array, never null.
        assertNotNull(db.getList("absent"));
        assertEquals(0, db.getList("absent").size());
        assertEquals(0, db.getStringArray("absent").length);

        ArrayList<String> history = new ArrayList<String>(Arrays.asList(
                "高血压, 二期", "", "100%", "%2C", ",", "a%25b", "普通"));
        db.putList("history", history);
        assertEquals(history, db.getList("history"));

        db.putList("history", new ArrayList<String>());
        assertEquals(0, db.getList("history").size());
        db.putList("history", new ArrayList<String>(Arrays.asList("")));
        assertEquals(Arrays.asList(""), db.getList("history"));

        String[] types = {"初诊", "复诊,随访", "手术"};
        db.putStringArray("types", types);
        assertArrayEquals(types, db.getStringArray("types"));
    }

    @Test
    public void jsonUtilsParseStringGivesObjectArrayOrTheString() throws Exception {
        Object object = JsonUtils.parseString("{\"uid\":7}");
        assertTrue(object instanceof JSONObject);
        assertEquals(7, ((JSONObject) object).getInt("uid"));

        Object array = JsonUtils.parseString("[\"甲\",\"乙\"]");
        assertTrue(array instanceof JSONArray);
        assertEquals("乙", ((JSONArray) array).getString(1));

        // Plain text, numbers and broken JSON come back as the same string.
        assertEquals("token-abc", JsonUtils.parseString("token-abc"));
        assertEquals("12345", JsonUtils.parseString("12345"));
        assertEquals("[not json", JsonUtils.parseString("[not json"));

        assertTrue(JsonUtils.isJsonArray("[\"a\"]"));
        assertFalse(JsonUtils.isJsonArray("a"));
    }
}
