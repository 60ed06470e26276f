/*
 * Stands in for the system in Robolectric tests: it starts activities, opens the next one from the
 * Intent a screen started, runs the main looper, and talks over HTTP to one shared in-process
 * MtServer. UI actions end by idling the main looper so their effects are visible to the next
 * assertion. reset must run before launch so app singletons rebuild against the new test's
 * database, and next only works after an action made the activity start another.
 */
package cn.sysarel.mt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import antistatic.spinnerwheel.AbstractWheel;
import cn.sysarel.mt.server.MtServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 测试中代替系统的部分：启动应用、按 Intent 打开下一个界面、运行主线程消息队列。
 */
public final class Screens {

    /**
     * Created on first use and kept for the whole JVM, so accounts and data survive from one test
     * to the next.
     */
    private static MtServer server;

    private Screens() {
    }

    /** 服务器替代品：整个测试 JVM 共用一个，端口即 api.base 所指的 mt.port */
    public static MtServer server() {
        if (server == null) {
            try {
                server = MtServer.start(Integer.getInteger("mt.port"));
            } catch (java.io.IOException e) {
                // Startup failure becomes an AssertionError so callers need not declare
                // IOException.
                throw new AssertionError(e);
            }
        }
        return server;
    }

    /** 直接向服务器替代品发 POST 请求，参数为名、值交替；device 为请求头 X-Device，可为 null */
    public static JSONObject post(String device, String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Names and values alternate; e.g. ("tel", "139", "vcode", "a b") gives tel=139&vcode=a+b.
        // Only values are URL-encoded, and an odd count overruns the array.
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        return request(device, path, "application/x-www-form-urlencoded", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 向服务器替代品 POST 一个请求体，返回应答的 JSON */
    public static JSONObject request(String device, String path, String contentType, byte[] body) throws Exception {
        // The URL is the api.base system property plus path. HttpURLConnection throws from
        // getInputStream on an error status, so only successful replies are parsed, their body
        // read whole as UTF-8 JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.base") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        if (device != null) {
            c.setRequestProperty("X-Device", device);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** 经服务器的接口用短信验证码注册 tel，返回 /uReg 的 result（uid、token） */
    public static JSONObject account(String tel, String password) throws Exception {
        // Requesting the code first makes the server hold one for tel, which smsCode then reads;
        // the password is sent as its NetConUtils.getMD5 hash.
        post(null, "/uRegSms", "tel", tel);
        return post(null, "/uReg", "tel", tel, "password", NetConUtils.getMD5(password), "vcode", server().smsCode(tel))
                .getJSONObject("result");
    }

    /** 点击界面上的控件 */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // idle(0) runs tasks already due without moving the clock.
        idle(0);
    }

    /** 点击 from 上的控件，打开随之启动的界面 */
    public static Activity open(Activity from, int id) {
        click(from, id);
        return next(from);
    }

    /** 在输入框里填入文字 */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        idle(0);
    }

    /** 手指拖动滚轮 items 项（正数向后，负数向前），停住后松开，等滚轮停稳 */
    public static void turn(AbstractWheel wheel, int items) {
        // The target is fixed before touching, e.g. item 5 with items 3 gives 8. Each step moves
        // the finger 2 px (up for positive items) 10 ms later, for at most 10 s of event time.
        int target = wheel.getCurrentItem() + items;
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long t = 0;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, x, y, 0));
        while (wheel.getCurrentItem() != target && t < 10000) {
            y -= Math.signum(items) * 2;
            t += 10;
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // A move at the same spot 500 ms later makes the last motion a pause, so the release
        // carries no speed to fling the wheel past the target; idle(1000) then lets it settle.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, t + 500, MotionEvent.ACTION_MOVE, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, t + 500, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
        if (wheel.getCurrentItem() != target) {
            throw new AssertionError("wheel at " + wheel.getCurrentItem() + ", expected " + target);
        }
    }

    /** 首页 → 设置 → 登录页填号码与密码登录，返回登录后打开的新首页 */
    public static Activity logIn(Activity home, String tel, String password) {
        Activity login = open(open(home, R.id.iv_menu_setting), R.id.linear_user);
        type(login, R.id.etPhone, tel);
        type(login, R.id.etPwd, password);
        click(login, R.id.btnLogin);
        // Login finishes after the server replies on a background thread, so this waits in real
        // time up to 10 s.
        await(login::isFinishing, 10000);
        return next(login);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * 每个测试有新的 Application 与数据目录，但同一 JVM 中应用的单例仍握着上一个测试的数据库：
     * 放掉它们，像新进程一样按需重建。
     */
    public static void reset() {
        // Each listed class must have a static field named instance; a missing class or field
        // fails the test.
        String[] singletons = {"db.DbHelper", "db.DbHelperOutBase", "db.model.MedicalRecordModel",
                "db.model.PathogenesisModel", "db.model.AttachmentModel", "db.model.SyncEventModel",
                "db.model.UserInfoModel", "db.model.ProvinceModel", "db.model.CityModel",
                "db.model.HospitalModel", "model.PathogenesisTypeModel", "util.AudioRecorder"};
        for (String name : singletons) {
            try {
                java.lang.reflect.Field f = Class.forName("cn.sysarel.mt." + name).getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** 从启动页开始，经过闪屏动画进入病历首页 */
    public static Activity launch() {
        reset();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the clock 2 s so the splash animation completes and the home screen is started.
        idle(2000);
        Activity home = next(splash);
        // Only true once server() has been called in this JVM.
        if (server != null) {
            // 首页启动时取 token 的 Job 若晚于随后的登录返回，会用未登录的 token 覆盖登录得到的
            await(() -> !Config.Token.isEmpty(), 10000);
        }
        return home;
    }

    /** 打开 from 最近一次启动的界面（系统收到 startActivity 后做的事） */
    public static Activity next(Activity from) {
        // getNextStartedActivity removes the Intent it returns; starts made through the
        // application context are recorded on the application instead of the activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // Needs an explicit Intent: the class comes from its component name.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T a = Robolectric.buildActivity(c, intent).setup().get();
            idle(0);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** 运行主线程消息队列，时钟前进 millis 毫秒 */
    public static void idle(long millis) {
        // idleFor runs tasks due within the advanced time, then idle runs anything those posted
        // for now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等后台线程把结果交回主线程，直到 done 成立或超时 */
    public static void await(java.util.function.BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked first, so an already-true one returns at once; each round moves
        // the fake clock 50 ms and sleeps 50 ms of real time for background threads.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** 界面上可见的文字 */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown is false if this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole; texts come depth-first, a parent's before its children's, and EditText
        // and Button contents count as text.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
