package cn.sysarel.mt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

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

    private static MtServer server;

    private Screens() {
    }

    /** 服务器替代品：整个测试 JVM 共用一个，端口即 api.base 所指的 mt.port */
    public static MtServer server() {
        if (server == null) {
            try {
                server = MtServer.start(Integer.getInteger("mt.port"));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        return server;
    }

    /** 直接向服务器替代品发 POST 请求，参数为名、值交替；device 为请求头 X-Device，可为 null */
    public static JSONObject post(String device, String path, String... params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.base") + path).openConnection();
        c.setDoOutput(true);
        if (device != null) {
            c.setRequestProperty("X-Device", device);
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** 经服务器的接口用短信验证码注册 tel，返回 /uReg 的 result（uid、token） */
    public static JSONObject account(String tel, String password) throws Exception {
        post(null, "/uRegSms", "tel", tel);
        return post(null, "/uReg", "tel", tel, "password", NetConUtils.getMD5(password), "vcode", server().smsCode(tel))
                .getJSONObject("result");
    }

    /** 点击界面上的控件 */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(0);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * 每个测试有新的 Application 与数据目录，但同一 JVM 中应用的单例仍握着上一个测试的数据库：
     * 放掉它们，像新进程一样按需重建。
     */
    public static void reset() {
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
        idle(2000);
        Activity home = next(splash);
        if (server != null) {
            // 首页启动时取 token 的 Job 若晚于随后的登录返回，会用未登录的 token 覆盖登录得到的
            await(() -> !Config.Token.isEmpty(), 10000);
        }
        return home;
    }

    /** 打开 from 最近一次启动的界面（系统收到 startActivity 后做的事） */
    public static Activity next(Activity from) {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等后台线程把结果交回主线程，直到 done 成立或超时 */
    public static void await(java.util.function.BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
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
