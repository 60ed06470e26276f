/*
 * Exercises the account screens end to end under Robolectric, driving real activities with Screens
 * and checking results both on screen and through the in-process server's HTTP API. The server
 * keeps its data for the whole JVM, so every test registers a fresh number from tel() before using
 * it. setUp obtains the server before resetting singletons, which also makes Screens.launch wait
 * for the startup token. Local helpers wait for the next started screen, tap rows in the newest
 * dialog and wait for a toast text.
 */
package cn.sysarel.mt.activity;

import static cn.sysarel.mt.Screens.click;
import static cn.sysarel.mt.Screens.open;
import static cn.sysarel.mt.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sysarel.mt.Config;
import cn.sysarel.mt.NetConUtils;
import cn.sysarel.mt.R;
import cn.sysarel.mt.Screens;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.model.ModelFactory;
import cn.sysarel.mt.server.MtServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * 账号：登录、注册（验证码、协议、完善资料）、找回密码、修改密码、编辑资料、退出登录、“我”与修改资料（J26-J32、J37-J39），
 * 对着进程内的服务器替代品。
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Static because JUnit makes a new instance per test while numbers must stay unique across all
     * tests in the JVM.
     */
    private static int count;

    private MtServer server;

    @Before
    public void setUp() {
        server = Screens.server();
        Screens.reset();
    }

    /** J26 首页横幅（有未归属的本地病历）进入登录：保存用户、病历归属该用户、关闭下面的界面回到首页 */
    @Test
    public void logInFromHomeBannerAttachesLocalRecords() throws Exception {
        String tel = tel();
        // The account exists only on the server; the local record inserted next has no owner yet,
        // which is what shows the home banner.
        long uid = Screens.account(tel, "abc123").getLong("uid");
        MedicalRecordModel.getInstance().insertOrReplace(ModelFactory.buildMedicalRecord(RuntimeEnvironment.getApplication()));
        Activity home = Screens.launch();
        // The banner may show only after background work, so wait up to 5 s before tapping it.
        Screens.await(() -> home.findViewById(R.id.linIndexTop).isShown(), 5000);
        Activity login = open(home, R.id.linIndexTop);
        type(login, R.id.etPhone, tel);
        type(login, R.id.etPwd, "abc123");
        click(login, R.id.btnLogin);
        assertTrue(awaitNext(login) instanceof RecordIndexActivity);
        // 登录后关闭其下的所有界面：旧首页与登录页
        assertTrue(home.isFinishing() && login.isFinishing());
        assertEquals(uid, Config.UserStatus.getUserId());
        // The record inserted before launch is the first one loaded and now carries the logged-in
        // uid.
        assertEquals(uid, MedicalRecordModel.getInstance().loadMedicalRecords().get(0).getUid());
    }

    /** J26 的出错：号码格式不对不发请求；密码错、号码未注册显示服务器的信息 */
    @Test
    public void loginShowsValidatorErrorAndServerMessages() throws Exception {
        String tel = tel();
        Screens.account(tel, "abc123");
        // Opened straight from an Intent, without the home and settings screens under it.
        Activity login = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.etPhone, "123");
        type(login, R.id.etPwd, "abc123");
        click(login, R.id.btnLogin);
        // A three-digit number is rejected on the phone field itself.
        assertNotNull(((EditText) login.findViewById(R.id.etPhone)).getError());
        type(login, R.id.etPhone, tel);
        type(login, R.id.etPwd, "wrong1");
        click(login, R.id.btnLogin);
        awaitToast("密码错误");
        // A fresh number that was never registered; the password field still holds wrong1.
        type(login, R.id.etPhone, tel());
        click(login, R.id.btnLogin);
        awaitToast("该手机号尚未注册");
        assertFalse(Config.UserStatus.isLogin());
    }

    /** J27 设置→登录→注册：验证码与倒计时、注册；J29 完善资料（医院按名称筛选、职称、邮箱），回到首页 */
    @Test
    public void registerWithSmsCodeThenCompleteProfile() throws Exception {
        String tel = tel();
        Activity login = open(open(Screens.launch(), R.id.iv_menu_setting), R.id.linear_user);
        Activity reg = open(login, R.id.tvRegister);
        type(reg, R.id.etTel, tel);
        click(reg, R.id.btnGetCode);
        awaitToast("手机验证码已发送，请查看");
        // One second on the fake clock after the send; the pattern accepts 50 to 59 seconds left.
        Screens.idle(1000);
        assertTrue(((TextView) reg.findViewById(R.id.btnGetCode)).getText().toString().matches("还剩5\\d秒"));
        type(reg, R.id.etCodeSure, server.smsCode(tel));
        type(reg, R.id.etSetPwd, "abc123");
        click(reg, R.id.btnRegister);
        Activity end = awaitNext(reg);
        assertTrue(end instanceof RegisterEndActivity);
        assertTrue(Config.UserStatus.isLogin());

        type(end, R.id.etName, "张三");
        // No @, so saving stops with the email error and starts nothing.
        type(end, R.id.etMail, "zhangsan");
        click(end, R.id.btnRegister);
        assertEquals(end.getString(R.string.tx_please_link_email), ((EditText) end.findViewById(R.id.etMail)).getError().toString());
        assertNull(shadowOf(end).peekNextStartedActivity());
        type(end, R.id.etMail, "zs@example.com");
        // Opens the hospital dialog; typing into its filter box narrows the list, and row 0 of the
        // results is taken.
        click(end, R.id.tvCompany);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etChoose)).setText("协和");
        pick(R.id.lvShowResult, 0);
        click(end, R.id.tvPosition);
        // Row 2 of the title list; the server check below expects 主治医师.
        pick(R.id.lvPosition, 2);
        click(end, R.id.btnRegister);
        assertTrue(awaitNext(end) instanceof RecordIndexActivity);
        // Profile read back from the server with the current token, not from the screen.
        JSONObject user = Screens.post(null, "/user/info", "token", Config.Token.getToken()).getJSONObject("result");
        assertEquals("张三", user.getString("username"));
        assertEquals("北京协和医院", user.getString("company"));
        assertEquals("1001", user.getString("company_id"));
        assertEquals("主治医师", user.getString("job"));
        assertEquals("zs@example.com", user.getString("email"));
    }

    /** J29 完善资料时点“跳过”：填了的不保存，回到首页 */
    @Test
    public void skippingProfileGoesHomeWithoutSaving() throws Exception {
        String tel = tel();
        Activity reg = Screens.open(new Intent(RuntimeEnvironment.getApplication(), RegiterHeadActivity.class));
        type(reg, R.id.etTel, tel);
        click(reg, R.id.btnGetCode);
        awaitToast("手机验证码已发送，请查看");
        type(reg, R.id.etCodeSure, server.smsCode(tel));
        type(reg, R.id.etSetPwd, "abc123");
        click(reg, R.id.btnRegister);
        Activity end = awaitNext(reg);
        type(end, R.id.etName, "王五");
        click(end, R.id.tv_jump);
        // Skipping starts home synchronously, so next is used without waiting.
        assertTrue(Screens.next(end) instanceof RecordIndexActivity);
        // optString yields an empty string when username is absent, so this passes whether the
        // server omits it or stores it empty.
        assertEquals("", Screens.post(null, "/user/info", "token", Config.Token.getToken()).getJSONObject("result").optString("username"));
    }

    /** J27 的出错：空号码、号码已注册、未勾选协议、验证码错 */
    @Test
    public void registerErrorsShowTheirMessages() throws Exception {
        String used = tel();
        Screens.account(used, "abc123");
        Activity reg = Screens.open(new Intent(RuntimeEnvironment.getApplication(), RegiterHeadActivity.class));
        // Empty number: the toast comes from a string resource and is shown synchronously.
        click(reg, R.id.btnGetCode);
        assertEquals(reg.getString(R.string.toast_phonenumber), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etTel, used);
        click(reg, R.id.btnGetCode);
        awaitToast("该手机号已注册");
        String tel = tel();
        type(reg, R.id.etTel, tel);
        click(reg, R.id.btnGetCode);
        awaitToast("手机验证码已发送，请查看");
        // Chooses a code sure to differ from the real one: 222222 if the server sent 111111,
        // otherwise 111111.
        type(reg, R.id.etCodeSure, server.smsCode(tel).equals("111111") ? "222222" : "111111");
        type(reg, R.id.etSetPwd, "abc123");
        // The box starts ticked, per the toast expected next, so this click unticks it and the
        // second click below ticks it again.
        click(reg, R.id.view_check);
        click(reg, R.id.btnRegister);
        assertEquals(reg.getString(R.string.tx_please_user_agreement), ShadowToast.getTextOfLatestToast());
        click(reg, R.id.view_check);
        click(reg, R.id.btnRegister);
        awaitToast("验证码错误");
        assertFalse(Config.UserStatus.isLogin());
    }

    /** J28 注册页的用户协议：打开随应用发布的页面，返回关闭 */
    @Test
    public void agreementPageShowsBundledPage() throws Exception {
        Activity reg = Screens.open(new Intent(RuntimeEnvironment.getApplication(), RegiterHeadActivity.class));
        Activity page = open(reg, R.id.tv_user_agreement);
        // The shadow WebView records the last URL loaded; opening the asset afterwards fails with
        // IOException if the page is not bundled.
        assertEquals("file:///android_asset/userProtol.html", shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl());
        page.getAssets().open("userProtol.html").close();
        click(page, R.id.ivBack);
        assertTrue(page.isFinishing());
    }

    /** J30 登录页“忘记密码”：验证码找回，之后新密码可登录 */
    @Test
    public void findLostPasswordWithSmsCode() throws Exception {
        String tel = tel();
        Screens.account(tel, "abc123");
        Activity login = open(open(Screens.launch(), R.id.iv_menu_setting), R.id.linear_user);
        Activity find = open(login, R.id.text_forget_password);
        type(find, R.id.etTel, tel);
        click(find, R.id.btnGetCode);
        awaitToast("手机验证码已发送，请查看");
        type(find, R.id.etCodeSure, server.smsCode(tel));
        type(find, R.id.etSetPwd, "new456");
        click(find, R.id.btnSubmit);
        awaitToast("找回密码成功");
        assertTrue(find.isFinishing());
        // Logging in with the new password through the API must answer code 1.
        assertEquals(1, Screens.post(null, "/uLogin", "tel", tel, "password", NetConUtils.getMD5("new456")).getInt("code"));
    }

    /** J31 设置→个人资料→修改密码：原密码错显示服务器信息，对则修改成功 */
    @Test
    public void changePasswordFromProfile() throws Exception {
        String tel = tel();
        Screens.account(tel, "abc123");
        // Once logged in, the user row in settings opens the profile editor instead of the login
        // page.
        Activity edit = open(open(Screens.logIn(Screens.launch(), tel, "abc123"), R.id.iv_menu_setting), R.id.linear_user);
        Activity change = open(edit, R.id.linear_change_password);
        type(change, R.id.et_old_password, "wrong1");
        type(change, R.id.et_new_password, "new456");
        click(change, R.id.btnChange);
        awaitToast("原密码错误");
        type(change, R.id.et_old_password, "abc123");
        click(change, R.id.btnChange);
        awaitToast("修改成功");
        assertTrue(change.isFinishing());
        assertEquals(1, Screens.post(null, "/uLogin", "tel", tel, "password", NetConUtils.getMD5("new456")).getInt("code"));
    }

    /** J32 设置→个人资料：姓名、邮箱（格式不对先提示）、职称、医院（省→市→医院）保存到服务器 */
    @Test
    public void editProfileFromSettings() throws Exception {
        String tel = tel();
        Screens.account(tel, "abc123");
        Activity settings = open(Screens.logIn(Screens.launch(), tel, "abc123"), R.id.iv_menu_setting);
        // The settings screen shows the logged-in phone number among its visible texts.
        assertTrue(Screens.texts(settings).contains(tel));
        Activity edit = open(settings, R.id.linear_user);
        type(edit, R.id.etName, "李四");
        // lisi@ fails the email check, so save stops with the field error.
        type(edit, R.id.etEmail, "lisi@");
        click(edit, R.id.bu_user_save);
        assertEquals(edit.getString(R.string.tx_please_link_email), ((EditText) edit.findViewById(R.id.etEmail)).getError().toString());
        type(edit, R.id.etEmail, "ls@example.com");
        click(edit, R.id.linear_company);
        // pick reads the newest dialog each time, so each pick acts on whatever dialog the
        // previous click or choice left on top; the resulting job and hospital are checked on the
        // server below.
        pick(R.id.lvPosition, 0);
        click(edit, R.id.linear_position);
        pick(R.id.lvShowResult, 2);
        // Second pick on the same list id, taken from whichever dialog is newest after the first
        // choice.
        pick(R.id.lvShowResult, 0);
        click(edit, R.id.bu_user_save);
        awaitToast("保存成功");
        assertTrue(edit.isFinishing());
        JSONObject user = Screens.post(null, "/user/info", "token", Config.Token.getToken()).getJSONObject("result");
        assertEquals("李四", user.getString("username"));
        assertEquals("ls@example.com", user.getString("email"));
        assertEquals("主任医师", user.getString("job"));
        assertEquals("北京大学第三医院", user.getString("company"));
    }

    /** J37 设置→退出登录，确认后清掉登录状态与本地病历，设置页显示“点击登录” */
    @Test
    public void logOutFromSettingsClearsLocalData() throws Exception {
        String tel = tel();
        Screens.account(tel, "abc123");
        Activity home = Screens.logIn(Screens.launch(), tel, "abc123");
        MedicalRecordModel.getInstance().insertOrReplace(ModelFactory.buildMedicalRecord(home));
        Activity settings = open(home, R.id.iv_menu_setting);
        click(settings, R.id.linear_login_key);
        // Confirms in the dialog; logging out then starts another settings screen, opened by next.
        ShadowDialog.getLatestDialog().findViewById(R.id.linSure).performClick();
        Activity again = Screens.next(settings);
        assertFalse(Config.UserStatus.isLogin());
        assertTrue(MedicalRecordModel.getInstance().loadMedicalRecords().isEmpty());
        assertTrue(Screens.texts(again).contains(again.getString(R.string.text_press_login)));
    }

    /** J38 从 Intent 打开“我”，J39 详情行打开修改资料：从服务器取资料，改名后返回即保存 */
    @Test
    public void meScreenOpensProfileEditorThatLoadsAndSaves() throws Exception {
        String tel = tel();
        Screens.account(tel, "abc123");
        Screens.logIn(Screens.launch(), tel, "abc123");
        Activity me = Screens.open(new Intent(RuntimeEnvironment.getApplication(), UserShowActivity.class));
        // The Me screen shows the app version as reported by NetConUtils.getVersion.
        assertTrue(Screens.texts(me).contains("当前版本" + NetConUtils.getVersion(me)));
        Activity modify = open(me, R.id.linDetail);
        EditText etTel = (EditText) modify.findViewById(R.id.etTel);
        // The editor loads the profile from the server in the background; the phone field filling
        // in signals that it has arrived.
        Screens.await(() -> tel.equals(etTel.getText().toString()), 10000);
        type(modify, R.id.etName, "赵六");
        // Going back saves the change; the toast confirms the save.
        click(modify, R.id.linBack);
        awaitToast("保存修改成功");
        assertTrue(modify.isFinishing());
        assertEquals("赵六", Screens.post(null, "/user/info", "token", Config.Token.getToken()).getJSONObject("result").getString("username"));
    }

    // ---------- 操作 ----------

    /** 不重复的手机号（服务器的数据在整个测试 JVM 中保留） */
    private static String tel() {
        // First call gives 13900110001; from the 10000th call the number grows to twelve digits.
        return String.format("1390011%04d", ++count);
    }

    /** 等网络请求的结果使 from 启动下一个界面，再打开它 */
    private static Activity awaitNext(Activity from) {
        // peekNextStartedActivity leaves the Intent in place for next to consume.
        Screens.await(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
        return Screens.next(from);
    }

    /** 点最近弹出的对话框中列表的一行 */
    private static void pick(int listId, int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(listId);
        // Fires the list's item-click listener for that row with a null view and the position as
        // id, then runs the main looper.
        list.performItemClick(null, position, position);
        Screens.idle(0);
    }

    private static void awaitToast(String text) {
        try {
            Screens.await(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        } catch (AssertionError e) {
            // On timeout, asserting equality makes the failure show expected and actual toast
            // texts instead of a bare timeout.
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    // ---------- 服务器 ----------
}
