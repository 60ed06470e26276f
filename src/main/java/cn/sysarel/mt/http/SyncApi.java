/*
 * Sends the app's server calls through one shared loopj SyncHttpClient, which runs each request on
 * the calling thread and reports to the given response handler. Each endpoint method packs its
 * arguments into RequestParams and passes them to get or post. Those set device and version
 * headers on the shared client, add token, timestamp and a signature from CipherUtils.md5 over the
 * ordered parameters, then prefix the relative path with API_BASE. rawGet and rawPost skip all of
 * that and send the URL as given. Because the client is static, its headers and URL-encoding flag
 * are shared by every caller of this class.
 */
package cn.sysarel.mt.http;

import android.content.Context;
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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.InputStream;

import org.json.JSONArray;

public class SyncApi {

	private final static String TAG = SyncApi.class.getSimpleName();

	/**
	 * Read once at class load; the system property "api.base" overrides the default. Every
	 * relative path below starts with "/" and is appended with no separator, so a base ending in a
	 * slash would produce a double slash.
	 */
	private static final String API_BASE = System.getProperty("api.base", "https://api.medical-app.example");
	private static final String API_EVENT_LIST = "/event/get";
	private static final String API_EVENT_UPLOAD = "/event/add";
	private static final String API_ATTACHMENT_UPLOAD = "/upload/resource";
	private static final String API_ATTACHMENT_GET = "/resource/get/";
	
	private static final String API_RECORD_LIST = "/disease";
	private static final String API_RECORD_UPLOAD = "/disease/upload";
	private static final String API_RECORD_GET = "/disease/get";
	private static final String API_RECORD_DELETE = "/disease/del";

	private static final String API_PATHOGENESIS_GET = "/diseaseCourse/get";
	private static final String API_PATHOGENESIS_UPLOAD = "/diseaseCourse/upload";
	private static final String API_PATHOGENESIS_DELETE = "/diseaseCourse/del";
	private static final String API_PATHOGENESIS_LIST = "/diseaseCourse";
	private static final String API_USERINFO = "/user/info";//获取用户资料	
	private static final String API_FEEDBACK = "/feedback";//意见与反馈
	private static final String API_USER_SETPASSWORD = "/user/setPassword";//修改密码
	private static final String API_USER_FINDPASSWORD = "/uFindPass";//忘记密码
	
	private static final String API_ULOGIN = "/uLogin";//用户登录
	private static final String API_UREG = "/uReg";//用户注册
	private static final String API_UREGSMS = "/uRegSms";//用户注册验证码
	private static final String API_FINDPASSWORD_CODE_SMS = "/uFindPass/passSms";//找回密码验证码发送
	
	private static final String API_UPROFILE = "/uProfile";//编辑资料
	private static final String API_UPDATEVERSION = "/update";//版本更新检查接口
	
	private static final String API_TOKEN_GET = "/token";

	/**
	 * A single static instance, so headers added by buildHeader stay on it for later requests.
	 * Requests run synchronously on the caller's thread, so callers run them off the Android main
	 * thread.
	 */
	private static SyncHttpClient client = new SyncHttpClient();

	public static void cancelRequest(Context context) {
		// Asks the shared client to cancel requests tied to this context, allowing running ones to
		// be interrupted.
		client.cancelRequests(context, true);
	}
	
	/**
	 * Sends the URL unchanged, with no base prefix, token, timestamp or signature. Headers left on
	 * the client by an earlier get or post are still sent. An exception is only printed, so the
	 * handler may never be called.
	 */
	public static void rawGet(Context context,String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		try {
			client.setURLEncodingEnabled(false);
			client.get(url, params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void rawPost(Context context,String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		try {
			client.setURLEncodingEnabled(false);
			client.post(url, params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Entry point for signed GET requests; the parameters end up as the query string. Any
	 * exception is printed and swallowed, so the handler may get no callback.
	 */
	public static void get(Context context,String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		try {
			client.setURLEncodingEnabled(false);
			buildHeader(context);
			// Reassigned because buildParams returns a new object when params is null.
			params = buildParams(context, params, false);
			KJLoger.debug(TAG + " :Api Request with params: "
					+ getAbsoluteUrl(url) + " "
					+ params.getOrderParamString());
			client.get(getAbsoluteUrl(url), params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as get, but the signature is built in the POST order and the parameters go in the
	 * request body.
	 */
	public static void post(Context context,String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		try {
			client.setURLEncodingEnabled(false);
			buildHeader(context);
			params = buildParams(context, params, true);
			KJLoger.debug(TAG + " :Api Request with params: "
					+ getAbsoluteUrl(url) + " "
					+ params.getOrderParamString());
			client.post(getAbsoluteUrl(url), params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return API_BASE + relativeUrl;
	}

	/**
	 * create params if null add static part of params such as timestamp,
	 * signature
	 * 
	 * @param context
	 * @param params
	 * @param isPost
	 * @return
	 */
	private static RequestParams buildParams(Context context,
			RequestParams params, boolean isPost) {
		// A null params still yields token, timestamp and signature, which is what listRecord,
		// getUserInfo and getToken rely on.
		if (params == null) {
			params = new RequestParams();
			KJLoger.d(TAG, "params is null. initial.");
		}
		// Whole seconds since the epoch; for example 1234567890987 ms becomes "1234567890".
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

		String token = Config.Token.getToken();
		// put replaces any caller value under the keys "token" and "timestamp", and later
		// "signature".
		params.put("token", token);
		params.put("timestamp", timestamp);

		String uuid = DeviceUtils.getIMEI(context);
		String version = PackageUtils.getAppVersion(context);
		// 构建signature
		String paramsStr = params.getOrderParamString();
		String key = "YOUR_SIGNATURE_KEY";
		String signature;
		// The concatenation order differs by method: POST hashes uuid, version, params, key, while
		// GET hashes uuid, params, version, key. The server must use the same order for the check
		// to pass.
		if (isPost) {
			// post
			signature = CipherUtils.md5(uuid + version + paramsStr + key);
		} else {
			// get
			signature = CipherUtils.md5(uuid + paramsStr + version + key);
		}
		params.put("signature", signature);
		KJLoger.d(TAG, "Api Request build signature: " + signature + " from params: "
				+ paramsStr);
		return params;
	}

	/**
	 * Adds the headers to the shared client rather than to a single request, so they persist for
	 * later calls. The version, version code and device id are read again on each call.
	 */
	private static void buildHeader(Context context) {
		// 生成Header
		KJLoger.debug(TAG + " :Api Request Header: X-VerName:"
				+ PackageUtils.getAppVersion(context));
		KJLoger.debug(TAG + " :X-VerName:" + PackageUtils.getAppVersion(context));
		KJLoger.debug(TAG + " :X-VerCode:"
				+ String.valueOf(PackageUtils.getAppVersionCode(context)));
		KJLoger.debug(TAG + " :X-Platform:" + "android");
		KJLoger.debug(TAG + " :X-Uuid:" + DeviceUtils.getIMEI(context));
		KJLoger.debug(TAG + " :X-Device:" + android.os.Build.DEVICE);
		client.addHeader("X-VerName", PackageUtils.getAppVersion(context));
		client.addHeader("X-VerCode",
				String.valueOf(PackageUtils.getAppVersionCode(context)));
		client.addHeader("X-Platform", "android");
		client.addHeader("X-Uuid", DeviceUtils.getIMEI(context));
		client.addHeader("X-Device", android.os.Build.DEVICE);
		client.addHeader("X-BuildVersion", android.os.Build.VERSION.RELEASE);
	}

	/**
	 * Upload Event
	 * 
	 * @param context
	 * @param events
	 * @param responseHandler
	 */
	public static void uploadEvent(Context context, String events, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// The caller supplies the events already serialised as one string.
		params.put("events", events);
		SyncApi.post(context, API_EVENT_UPLOAD, params, responseHandler);
	}

	/**
	 * List Event
	 * 
	 * @param context
	 * @param lastEventTime
	 * @param responseHandler
	 */
	public static void listEvent(Context context, int lastEventTime,AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// The int is sent as its decimal string, e.g. 42 becomes "42".
		params.put("from_time", String.valueOf(lastEventTime));
		SyncApi.get(context, API_EVENT_LIST, params, responseHandler);
	}

	/**
	 * Attachment
	 * 
	 * @param context
	 * @param entity
	 * @param responseHandler
	 */
	public static void uploadAttachment(Context context, Attachment entity, InputStream is, AsyncHttpResponseHandler responseHandler) {
		// The entity's fields become parameters first, and the stream is then attached under
		// "file" with the entity's file name, making the request a multipart upload.
		RequestParams params = DataConvertUtils.entityToParams(entity);
		params.put("file", is, entity.getFileName());
		SyncApi.post(context, API_ATTACHMENT_UPLOAD, params, responseHandler);
	}
	
	public static void uploadAttachment(Context context, Attachment entity, File file, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = DataConvertUtils.entityToParams(entity);
		try {
			// Throws if the file cannot be opened.
			params.put("file", file);
		} catch (Exception e) {
			// Without its file nothing is uploaded.
			e.printStackTrace();
			// Returning here means the handler never receives a callback for this upload.
			return;
		}
		SyncApi.post(context, API_ATTACHMENT_UPLOAD, params, responseHandler);
	}

	public static void getAttachment(Context context, String aid,AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("rid", aid);
		// The id goes in the query string after a path that ends in "/", not into the path itself.
		SyncApi.get(context, API_ATTACHMENT_GET, params, responseHandler);
	}

	/**
	 * Medical Record
	 * 
	 * @param context
	 * @param responseHandler
	 */
	public static void listRecord(Context context,AsyncHttpResponseHandler responseHandler) {
		// No own parameters; only token, timestamp and signature are sent.
		SyncApi.get(context, API_RECORD_LIST, null, responseHandler);
	}

	public static void uploadRecord(Context context, MedicalRecord entity,AsyncHttpResponseHandler responseHandler) {
		RequestParams params = DataConvertUtils.entityToParams(entity);
		
		// An empty or null diagnosis adds no "diagnosis" parameter at all.
		if (!TextUtils.isEmpty(entity.getDiagnose())) {
			// Each line becomes one array element: "a\nb" is sent as ["a","b"]. split drops
			// trailing empty strings, so "a\n" gives ["a"] and "\n" gives an empty array, which
			// the length check below skips.
			String[] strings = entity.getDiagnose().split("\n");
			if (strings != null && strings.length > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < strings.length; i++) {
					array.put(strings[i]);
				}

				params.put("diagnosis", array.toString());
			}
		}

		KJLoger.d(TAG, "DataConvertUtils record: " + entity + " to params: "+ params.getOrderParamString());
		SyncApi.post(context, API_RECORD_UPLOAD, params, responseHandler);
	}

	public static void getRecord(Context context, String mid,AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("did", mid);
		// Uses POST, not GET, with the record id under "did"; deleteRecord and the pathogenesis
		// calls do the same.
		SyncApi.post(context, API_RECORD_GET, params, responseHandler);
	}

	public static void deleteRecord(Context context, String mid,AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("did", mid);
		SyncApi.post(context, API_RECORD_DELETE, params, responseHandler);
	}

	/**
	 * Pathogenesis
	 * 
	 * @param context
	 * @param mid
	 * @param responseHandler
	 */
	public static void listPathogenesis(Context context, String mid,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// Pathogenesis entries are listed by their parent record id, sent as "did".
		params.put("did", mid);
		SyncApi.post(context, API_PATHOGENESIS_LIST, params, responseHandler);
	}

	public static void uploadPathogenesis(Context context, Pathogenesis entity,
			AsyncHttpResponseHandler responseHandler) {
		// A null entity sends nothing, and the handler is never called.
		if (entity != null) {
			RequestParams params = DataConvertUtils.entityToParams(entity);
			JSONArray array = new JSONArray();
			KJLoger.d(TAG,
					"uploadPathogenesis() pathogenesis.getAttachList size: "
							+ entity.getAttachList().size());
			// Only the attachment ids are sent; an empty list gives "[]".
			for (Attachment attachment : entity.getAttachList()) {
				array.put(attachment.getAid());
				KJLoger.d(TAG, "uploadPathogenesis() pathogenesis attach: "
						+ attachment.getAid());
			}
			// Sent as a JSON array string such as ["a1","a2"], in the order of the attachment
			// list.
			params.put("resource", array.toString());
			SyncApi.post(context, API_PATHOGENESIS_UPLOAD, params,
					responseHandler);
		}
	}

	public static void getPathogenesis(Context context, String pid,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// A pathogenesis entry is addressed by "cid", whereas a record is addressed by "did".
		params.put("cid", pid);
		SyncApi.post(context, API_PATHOGENESIS_GET, params, responseHandler);
	}

	public static void deletePathogenesis(Context context, String pid,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("cid", pid);
		SyncApi.post(context, API_PATHOGENESIS_DELETE, params, responseHandler);
	}
	
	/**
	 * register
	 * @param context
	 * @param password
	 * @param version
	 * @param versioncode
	 * @param responseHandler
	 */
	public static void reg(Context context, String password,String vcode, String version, String versioncode, UserInfo userinfo,AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("tel", userinfo.getTel());
		// The password goes through NetConUtils.getMD5 before being sent. login,
		// updateUserPassword and findUserPassword do the same, so the server compares these
		// values.
		params.put("password", NetConUtils.getMD5(password));
		params.put("username", userinfo.getUsername());
		params.put("vcode", vcode);
		// Numeric fields are converted to strings because they are put as string parameters.
		params.put("gender", String.valueOf(userinfo.getGender()));
		params.put("company", userinfo.getCompany());
		params.put("company_id", userinfo.getCompany_id());
		params.put("job",userinfo.getJob());
		params.put("email",userinfo.getEmail());
		params.put("type", String.valueOf(userinfo.getType()));
		params.put("version", version);
		params.put("phone_type", String.valueOf(1));
		SyncApi.post(context, API_UREG, params, responseHandler);
	}
	
	/**
	 * login
	 * @param context
	 * @param tel
	 * @param password
	 * @param phone_type
	 * @param version
	 * @param versioncode
	 * @param responseHandler
	 */
	public static void login(Context context, String tel, String password, int phone_type, String version, String versioncode,AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		// Only tel, the hashed password and phone_type are put here.
		params.put("password", NetConUtils.getMD5(password));
		params.put("phone_type", String.valueOf(phone_type));
		SyncApi.post(context, API_ULOGIN, params, responseHandler);
	}
	
	/**
	 * 获取验证码
	 * @param context
	 * @param tel
	 * @param responseHandler
	 */
	public static void getVcode(Context context, String tel,AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		SyncApi.post(context, API_UREGSMS, params, responseHandler);
	}
	
	/**
	 * find password code sms
	 * @param context
	 * @param mobile
	 * @param responseHandler
	 */
	public static void getPasswordCodeSMS(Context context, String mobile,AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// This endpoint expects the number under "mobile", not "tel" as registration does.
		params.put("mobile", mobile);
		SyncApi.post(context, API_FINDPASSWORD_CODE_SMS, params, responseHandler);
	}
	
	/**
	 * 获取用户资料
	 */
	public static void getUserInfo(Context context, AsyncHttpResponseHandler responseHandler) {
		// Identifies the user only through the token that buildParams adds.
		SyncApi.post(context, API_USERINFO, null, responseHandler);
	}
	
	/**
	 * 意见与反馈
	 * @param context
	 * @param feedback
	 * @param msg
	 * @param responseHandler
	 */
	public static void getFeedBack(Context context, String feedback, String msg, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// The feedback argument is sent as the contact field, and msg as the content.
		params.put("contact", feedback);
		params.put("content", msg);
		SyncApi.post(context, API_FEEDBACK, params, responseHandler);
	}
	
	/**
	 * update user password
	 * @param context
	 * @param old_password
	 * @param new_password
	 * @param responseHandler
	 */
	public static void updateUserPassword(Context context, String old_password, String new_password, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("old_password", NetConUtils.getMD5(old_password));
		params.put("new_password", NetConUtils.getMD5(new_password));
		
		SyncApi.post(context, API_USER_SETPASSWORD, params, responseHandler);
	}
	
	
	/**
	 * 忘记密码
	 * @param context
	 * @param mobile
	 * @param vcode
	 * @param newPassword
	 * @param responseHandler
	 */
	public static void findUserPassword(Context context, String mobile, String vcode, String newPassword,AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("vcode", vcode);
		// The new password goes through NetConUtils.getMD5, as at registration, and the vcode is
		// sent as given.
		params.put("password", NetConUtils.getMD5(newPassword));
		SyncApi.post(context, API_USER_FINDPASSWORD, params, responseHandler);
	}
	
	/**
	 * 编辑资料
	 * @param context
	 * @param user
	 * @param responseHandler
	 */
	public static void uProfile(Context context, UserInfo user, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// Sends the whole profile each time; there are no partial updates.
		params.put("username", user.getUsername());
		params.put("company", user.getCompany());
		params.put("company_id", user.getCompany_id());
		params.put("job", user.getJob());
		params.put("description", user.getDescription());
		params.put("email", user.getEmail());
		params.put("gender", String.valueOf(user.getGender()));
		params.put("type", String.valueOf(user.getType()));
		SyncApi.post(context, API_UPROFILE, params, responseHandler);
	}
	
	/**
	 * 版本更新
	 * @param context
	 * @param version 当前版本信息
	 * @param responseHandler
	 */
	public static void updateVersion(Context context, String version, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// The caller passes the current version, which the server compares.
		params.put("version", version);
		SyncApi.post(context, API_UPDATEVERSION, params, responseHandler);
	}
	
	/**
	 * get token
	 * @param context
	 * @param responseHandler
	 */
	public static void getToken(Context context, AsyncHttpResponseHandler responseHandler) {
		// Even this call goes through buildParams, so it sends whatever Config.Token.getToken
		// currently holds.
		SyncApi.post(context, API_TOKEN_GET, null, responseHandler);
	}
}
