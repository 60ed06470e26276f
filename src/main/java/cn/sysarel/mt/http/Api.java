/*
 * Builds and sends the app's requests to its server through one shared asynchronous client, with
 * results delivered only to the caller's response handler. Each endpoint method fills a
 * RequestParams for its path and hands it to get or post. Those set app and device headers on the
 * client, add token, timestamp and signature through buildParams, then send to the base address
 * plus the path. rawGet and rawPost skip the header and signing steps and use the URL they are
 * given. No method returns a value, so success and failure reach callers only through the handler
 * callbacks.
 */
package cn.sysarel.mt.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.utils.CipherUtils;
import cn.sysarel.library.utils.DeviceUtils;
import cn.sysarel.library.utils.PackageUtils;
import cn.sysarel.mt.Config;
import cn.sysarel.mt.NetConUtils;
import cn.sysarel.mt.database.entity.Attachment;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.database.entity.UserInfo;
import cn.sysarel.mt.util.DataConvertUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.InputStream;

import org.json.JSONArray;

public class Api {

    private static final String TAG = Api.class.getSimpleName();

    /**
     * 根地址
     */
    private static final String API_BASE = System.getProperty("api.base", "https://api.medrecord.example");

    private static final String API_ULOGIN = "/uLogin";

    private static final String API_UREG = "/uReg";

    private static final String API_UREGSMS = "/uRegSms";

    private static final String API_UPROFILE = "/uProfile";

    private static final String API_UPDATEVERSION = "/update";

    private static final String API_USERINFO = "/user/info";

    private static final String API_FEEDBACK = "/feedback";

    private static final String API_USER_SETPASSWORD = "/user/setPassword";

    private static final String API_USER_FINDPASSWORD = "/uFindPass";

    private static final String API_FINDPASSWORD_CODE_SMS = "/uFindPass/passSms";

    private static final String API_RECORD_UPLOAD = "/disease/upload";

    private static final String API_RECORD_LIST = "/disease";

    private static final String API_RECORD_GET = "/disease/get";


    private static final String API_RECORD_DELETE = "/disease/del";

    private static final String API_PATHOGENESIS_UPLOAD = "/diseaseCourse/upload";

    private static final String API_PATHOGENESIS_LIST = "/diseaseCourse";

    private static final String API_PATHOGENESIS_GET = "/diseaseCourse/get";

    private static final String API_PATHOGENESIS_DELETE = "/diseaseCourse/del";

    private static final String API_ATTACHMENT_UPLOAD = "/upload/resource";

    private static final String API_ATTACHMENT_GET = "/resource/get/";

    private static final String API_EVENT_UPLOAD = "/event/add";

    private static final String API_EVENT_LIST = "/event/get";

    private static final String API_TOKEN_GET = "/token";

    /**
     * One client for the whole class: the URL-encoding switch and the headers set by any call stay
     * on it for every later request made through it.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void cancelRequest(Context context) {
        client.cancelRequests(context, true);
    }

    /**
     * Sends to url exactly as given with params untouched, so no token, timestamp or signature is
     * added; headers left on the shared client by an earlier get or post still go out.
     */
    public static void rawGet(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        try {
            client.setURLEncodingEnabled(false);
            client.get(url, params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void rawPost(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        try {
            client.setURLEncodingEnabled(false);
            client.post(url, params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: headers are set first, then params are completed and signed, and the logged
     * and sent set already includes token, timestamp and signature. A null params is allowed
     * because buildParams replaces it. An exception raised before the request reaches the client
     * is only printed, so the handler then gets no callback.
     */
    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        try {
            client.setURLEncodingEnabled(false);
            buildHeader(context);
            params = buildParams(context, params, false);
            KJLoger.debug(TAG + " :Api Request with params: " + getAbsoluteUrl(url) + " " + params.getOrderParamString());
            client.get(getAbsoluteUrl(url), params, responseHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as get, except buildParams is told this is a POST, which changes the order of the
     * string that is signed.
     */
    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        try {
            client.setURLEncodingEnabled(false);
            buildHeader(context);
            params = buildParams(context, params, true);
            KJLoger.debug(TAG + " :Api Request with params: " + getAbsoluteUrl(url) + " " + params.getOrderParamString());
            client.post(getAbsoluteUrl(url), params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain concatenation, so a relative path must start with a slash, as every path constant in
     * this class does.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return API_BASE + relativeUrl;
    }

    /**
     * Adds token, timestamp and an MD5 signature to the request parameters.
     * POST signs uuid + version + params + key, GET signs uuid + params + version + key.
     */
    private static RequestParams buildParams(Context context, RequestParams params, boolean post) {
        // Null params become an empty set, so calls with no arguments of their own, such as
        // listRecord, getUserInfo and getToken, still carry token, timestamp and signature.
        if (params == null) {
            params = new RequestParams();
            KJLoger.d(TAG, "params is null. initial.");
        }

        // Whole seconds since the epoch: 12345678 milliseconds becomes "12345".
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String token = Config.Token.getToken();
        params.put("token", token);
        params.put("timestamp", timeStamp);
        String uuid = DeviceUtils.getIMEI(context);
        String appVer = PackageUtils.getAppVersion(context);
        // Taken after token and timestamp are put but before signature, so the signature covers
        // those two and not itself; anything put into params after this point is outside the
        // signed string.
        String paramsStr = params.getOrderParamString();
        String key = "YOUR_SIGNING_KEY";
        String signature;

        // With device id U, version V, parameter string P and key K, POST hashes U+V+P+K while GET
        // hashes U+P+V+K, so the same inputs give different signatures for the two methods.
        if (post) {
             signature = CipherUtils.md5(uuid + appVer + paramsStr + key);
        } else {
             signature = CipherUtils.md5(uuid + paramsStr + appVer +key);
        }
        params.put("signature", signature);
        KJLoger.d(TAG, "Api Request build signature: " + signature + " from params: " + paramsStr);
        return params;
    }

    /**
     * Sets version name and code, platform, device id, device model and OS release as client-wide
     * headers rather than per-request ones, so they also accompany later raw requests.
     */
    private static void buildHeader(Context context) {
        KJLoger.debug(TAG + " :Api Request Header: X-VerName:" + PackageUtils.getAppVersion(context));
        KJLoger.debug(TAG + " :" + "X-VerName:" + PackageUtils.getAppVersion(context));
        KJLoger.debug(TAG + " :" + "X-VerCode:" + String.valueOf(PackageUtils.getAppVersionCode(context)));
        KJLoger.debug(TAG + " :" + "X-Platform:android");
        KJLoger.debug(TAG + " :" + "X-Uuid:" + DeviceUtils.getIMEI(context));
        KJLoger.debug(TAG + " :" + "X-Device:" + Build.DEVICE);
        client.addHeader("X-VerName", PackageUtils.getAppVersion(context));
        client.addHeader("X-VerCode", String.valueOf(PackageUtils.getAppVersionCode(context)));
        client.addHeader("X-Platform", "android");
        client.addHeader("X-Uuid", DeviceUtils.getIMEI(context));
        client.addHeader("X-Device", Build.DEVICE);
        client.addHeader("X-BuildVersion", Build.VERSION.RELEASE);
    }

    /**
     * The events payload goes as one string field in whatever serialized form the caller built.
     */
    public static void uploadEvent(Context context, String events, AsyncHttpResponseHandler responseHandler){
        RequestParams params = new RequestParams();
        params.put("events", events);
        Api.post(context, API_EVENT_UPLOAD, params, responseHandler);
    }

    /**
     * lastEventTime is sent as its decimal string under from_time, e.g. 1500 becomes "1500".
     */
    public static void listEvent(Context context, int lastEventTime, AsyncHttpResponseHandler responseHandler){
        RequestParams params = new RequestParams();
        params.put("from_time", String.valueOf(lastEventTime));
        Api.get(context, Api.API_EVENT_LIST, params, responseHandler);
    }

    /**
     * Stream variant: the multipart part is named file and takes its file name from the
     * attachment, alongside the attachment's own fields from entityToParams.
     */
    public static void uploadAttachment(Context context, Attachment attachment, InputStream is, AsyncHttpResponseHandler resHandler){
        RequestParams params = DataConvertUtils.entityToParams(attachment);
        params.put("file", is, attachment.getFileName());
        Api.post(context, Api.API_ATTACHMENT_UPLOAD, params, resHandler);
    }

    /**
     * File variant: if the file cannot be put into the parameters, the method returns before any
     * request, so resHandler is never called and the caller sees no response at all.
     */
    public static void uploadAttachment(Context context, Attachment attachment, File file, AsyncHttpResponseHandler resHandler){
        RequestParams params = DataConvertUtils.entityToParams(attachment);
        try {
            params.put("file", file);
        } catch (Exception e) {
            // Without its file nothing is uploaded.
            e.printStackTrace();
            return;
        }
        Api.post(context, Api.API_ATTACHMENT_UPLOAD, params, resHandler);
    }


    /**
     * Sent as GET, so rid goes into the query string after a path that already ends in a slash.
     */
    public static void getAttachment(Context context, String aid, AsyncHttpResponseHandler resHandler){
        RequestParams params = new RequestParams();
        params.put("rid", aid);
        Api.get(context, Api.API_ATTACHMENT_GET, params, resHandler);
    }

    /**
     * GET with no parameters of its own; only what buildParams adds is sent.
     */
    public static void listRecord(Context context, AsyncHttpResponseHandler resHandler){
        Api.get(context, Api.API_RECORD_LIST, null, resHandler);
    }

    /**
     * Record fields come from entityToParams, and the diagnose text is also sent as a JSON array
     * under diagnosis, one entry per line. Example: "A\nB" gives ["A","B"], "\nA" gives ["","A"],
     * and "A\n" gives ["A"] because split drops trailing empty strings. A null or empty diagnose
     * adds no diagnosis field here.
     */
    public static void uploadRecord(Context context, MedicalRecord medicalRecord, AsyncHttpResponseHandler resHandler) {
        RequestParams params = DataConvertUtils.entityToParams(medicalRecord);
        //diagnosis
        if (!TextUtils.isEmpty(medicalRecord.getDiagnose())) {
            String[] diagnosis = medicalRecord.getDiagnose().split("\n");
            if (diagnosis != null && diagnosis.length > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < diagnosis.length; i++) {
                    jsonArray.put(diagnosis[i]);
                }
                params.put("diagnosis", jsonArray.toString());
            }
        }
        KJLoger.d(TAG, "DataConvertUtils record: " + medicalRecord + " to params: " + params.getOrderParamString());
        Api.post(context, Api.API_RECORD_UPLOAD, params, resHandler);
    }

    /**
     * Fetches one record by its id under the key did, as a signed POST.
     */
    public static void getRecord(Context context, String mRid, AsyncHttpResponseHandler resHandler) {
        RequestParams params = new RequestParams();
        params.put("did", mRid);
        Api.post(context, Api.API_RECORD_GET, params, resHandler);
    }

    public static void deleteRecord(Context context, String mRid, AsyncHttpResponseHandler resHandler){
        RequestParams params = new RequestParams();
        params.put("did", mRid);
        Api.post(context, API_RECORD_DELETE, params, resHandler);
    }

    /**
     * Goes out as POST rather than GET, with the listing scoped to the record id sent as did.
     */
    public static void listPathogenesis(Context contenxt, String mRid, AsyncHttpResponseHandler resHandler) {
        RequestParams params = new RequestParams();
        params.put("did", mRid);
        Api.post(contenxt, API_PATHOGENESIS_LIST, params, resHandler);
    }

    /**
     * A null pathogenesis returns with neither request nor callback. Otherwise only each
     * attachment's aid is sent, as a JSON array under resource: aids a1 and a2 give ["a1","a2"],
     * and an empty list gives [].
     */
    public static void uploadPathogenesis(Context context, Pathogenesis pathogenesis, AsyncHttpResponseHandler resHandler) {
        if (pathogenesis != null) {
            RequestParams params = DataConvertUtils.entityToParams(pathogenesis);
            JSONArray jsonArray = new JSONArray();
            KJLoger.d(TAG, "uploadPathogenesis() pathogenesis.getAttachList size: " + pathogenesis.getAttachList().size());
            for (Attachment attachment : pathogenesis.getAttachList()) {
                jsonArray.put(attachment.getAid());
                KJLoger.d(TAG, "uploadPathogenesis() pathogenesis attach: " + attachment.getAid());
            }
            params.put("resource", jsonArray.toString());
            Api.post(context, Api.API_PATHOGENESIS_UPLOAD, params, resHandler);
        }
    }

    /**
     * Pathogenesis entries are addressed by cid, whereas records use did.
     */
    public static void getPathogenesis(Context context, String pid, AsyncHttpResponseHandler resHandler) {
        RequestParams params = new RequestParams();
        params.put("cid", pid);
        Api.post(context, API_PATHOGENESIS_GET, params, resHandler);
    }

    public static void deletePathogenesis(Context context, String pid, AsyncHttpResponseHandler resHandler){
        RequestParams params = new RequestParams();
        params.put("cid", pid);
        Api.post(context, API_PATHOGENESIS_DELETE, params, resHandler);
    }

    /**
     * The password is MD5-hashed on the device before it is put into params; phone_type is fixed
     * at "1" here, while login takes it from the caller.
     */
    public static void reg(Context context, String password, String vcode, String version,
                           String versioncode, UserInfo info, AsyncHttpResponseHandler resHandler) {
        RequestParams params = new RequestParams();
        params.put("tel", info.getTel());
        params.put("password", NetConUtils.getMD5(password));
        params.put("username", info.getUsername());
        params.put("vcode", vcode);
        params.put("gender", String.valueOf(info.getGender()));
        params.put("company", info.getCompany());
        params.put("company_id", info.getCompany_id());
        params.put("job", info.getJob());
        params.put("email", info.getEmail());
        params.put("type", String.valueOf(info.getType()));
        params.put("version", version);
        params.put("phone_type", String.valueOf(1));
        post(context, API_UREG, params, resHandler);
    }

    /**
     * Sends tel, the MD5 of password and phoneType as a decimal string; app version details reach
     * the server through the headers that post sets.
     */
    public static void login(Context context, String tel, String password, int phoneType,
                             String version, String versioncode, AsyncHttpResponseHandler resHandler) {
        RequestParams params = new RequestParams();
        params.put("tel", tel);
        params.put("password", NetConUtils.getMD5(password));
        params.put("phone_type", String.valueOf(phoneType));
        post(context, API_ULOGIN, params, resHandler);
    }

    /**
     * The registration code request keys the number as tel.
     */
    public static void getVcode(Context context, String tel, AsyncHttpResponseHandler resHandler) {
        RequestParams params = new RequestParams();
        params.put("tel", tel);
        post(context, API_UREGSMS, params, resHandler);
    }

    /**
     * The password-reset code request keys the number as mobile, matching findUserPassword.
     */
    public static void getPasswordCodeSMS(Context context, String mobile, AsyncHttpResponseHandler resHandler) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        post(context, API_FINDPASSWORD_CODE_SMS, params, resHandler);
    }

    /**
     * Carries no parameters of its own, only the token, timestamp and signature that buildParams
     * adds.
     */
    public static void getUserInfo(Context context, AsyncHttpResponseHandler resHandler) {
        Api.post(context, Api.API_USERINFO, null, resHandler);
    }

    public static void getFeedBack(Context context, String contact, String content,
                                   AsyncHttpResponseHandler resHandler) {
        RequestParams params = new RequestParams();
        params.put("contact", contact);
        params.put("content", content);
        post(context, API_FEEDBACK, params, resHandler);
    }

    /**
     * Both old and new passwords are MD5-hashed with the same helper used at login and
     * registration.
     */
    public static void updateUserPassword(Context context, String old_password, String new_password,
                                          AsyncHttpResponseHandler resHandler) {
        RequestParams params = new RequestParams();
        params.put("old_password", NetConUtils.getMD5(old_password));
        params.put("new_password", NetConUtils.getMD5(new_password));
        post(context, API_USER_SETPASSWORD, params, resHandler);
    }

    /**
     * Resets by mobile number and SMS code, with the new password hashed like the others.
     */
    public static void findUserPassword(Context context, String mobile, String vcode,
                                        String newPassword, AsyncHttpResponseHandler resHandler) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("vcode", vcode);
        params.put("password", NetConUtils.getMD5(newPassword));
        post(context, API_USER_FINDPASSWORD, params, resHandler);
    }


    /**
     * Sends the editable profile fields only, without tel or password; gender and type go as
     * decimal strings.
     */
    public static void uProfile(Context context, UserInfo info, AsyncHttpResponseHandler resHandler) {
        RequestParams params = new RequestParams();

        params.put("username", info.getUsername());
        params.put("company", info.getCompany());
        params.put("company_id", info.getCompany_id());
        params.put("job", info.getJob());
        params.put("description", info.getDescription());
        params.put("email", info.getEmail());
        params.put("gender", String.valueOf(info.getGender()));
        params.put("type", String.valueOf(info.getType()));

        post(context, API_UPROFILE, params, resHandler);
    }

    /**
     * The caller's version string goes into the signed params, separately from the X-VerName
     * header that post also sets.
     */
    public static void updateVersion(Context context, String version, AsyncHttpResponseHandler resHandler) {
        RequestParams params = new RequestParams();

        params.put("version", version);
        post(context, API_UPDATEVERSION, params, resHandler);
    }

    /**
     * Posts with no parameters of its own, so buildParams still attaches whatever
     * Config.Token.getToken() currently returns under token.
     */
    public static void getToken(Context context, AsyncHttpResponseHandler resHandler) {
        Api.post(context, API_TOKEN_GET, null, resHandler);
    }
}
