/*
 * Turns the async HTTP library's JSON callbacks into this app's response protocol. A 200 reply is
 * read by its "code" field. Code 1 sends the "result" payload to one of three onSuccess hooks,
 * picked by the parsed type. Any other code goes to onError with the server's "error" number, or
 * 9998 when there is none. The library's three transport onFailure variants are reduced to
 * onFailure(int, String), or to onFailure(int, int) with a string resource when the host cannot be
 * resolved. Subclasses override these plain hooks, and the code, error and msgDesc fields keep the
 * last parsed reply for the getters.
 */
package cn.sysarel.mt.http;

import android.text.TextUtils;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.utils.JsonUtils;
import cn.sysarel.mt.R;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统说明： 通用的Api响应结果处理
 */
public class ApiHttpResponseHandler extends JsonHttpResponseHandler {

	/**
	 * Prefix for every log line written by this class.
	 */
	private static final String TAG = ApiHttpResponseHandler.class
			.getSimpleName();
	private static final String JSON_KEY_CODE = "code";
	private static final String JSON_KEY_MSG = "msg";
	private static final String JSON_KEY_ERROR = "error";
	private static final String JSON_KEY_RESULT = "result";
	/**
	 * Only this value of "code" counts as success. A reply without "code" or "msg" throws inside
	 * onSuccess and ends as ERROR_CODE_PARSE_ERROR.
	 */
	private static final int CODE_SUCCESS = 1;




	//=============================Api Code Error================================//
	/**签名故障*/
	public static final int ERROR_CODE_SINATURE_ERROR = 1401;
	/**参数缺失*/
	public static final int ERROR_CODE_PARAM_MISSING = 1402;
	/**服务器故障*/
	public static final int ERROR_CODE_SERVER_ERROR = 1403;
	/**未登陆*/
	public static final int ERROR_CODE_UNLOGIN = 1501;
	/**会话过期*/
	public static final int ERROR_CODE_SESSION_TIMEOUT = 1502;
	/**已经记录，不允许再次发送*/
	public static final int ERROR_CODE_RECORD_NOW_ALLOW = 1503;
	/**记录不存在*/
	public static final int ERROR_CODE_RECORD_MISSING = 1601;
	/**客户端数据陈旧*/
	public static final int ERROR_CODE_CLIENT_DATA_OLD = 1602;
	/**文件上传失败*/
	public static final int ERROR_CODE_UPLOAD_FAILURE = 1701;
	/**不支持的文件类型*/
	public static final int ERROR_CODE_UPLOAD_FORMAT_UNSUPPORT = 1702;
	/**文件大小超限*/
	public static final int ERROR_CODE_UPLOAD_TOO_LARGE = 1703;
	/**未知错误*/
	public static final int ERROR_CODE_UNKNOW_ERROR = 9998;
	/**数据解析错误*/
	public static final int ERROR_CODE_PARSE_ERROR = 9999;

	/**
	 * Last "code" read from a 200 reply.
	 */
	private int code;

	/**
	 * Set only on the non-success branch and never reset on success, so it can still hold an
	 * earlier request's error.
	 */
	private int error;

	/**
	 * Server "msg" from the last 200 reply; it is also passed to onError.
	 */
	private String msgDesc;

	/**
	 * Label used in log lines; when it is null or empty, the per-stage logs in the hooks below are
	 * skipped.
	 */
	protected String requestDesc;

	public ApiHttpResponseHandler(String reqDesc){
		this.requestDesc = reqDesc;
	}

	public ApiHttpResponseHandler() {
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		// The throwable's message and the raw body are joined with no separator, e.g. "timeout"
		// and "<html>" give "timeout<html>".
		super.onFailure(statusCode, headers, responseString, throwable);
		KJLoger.debug(TAG + " :" + "onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)");
		StringBuilder errorLog =new StringBuilder();
		if(throwable != null)
		{
			errorLog.append(throwable.getMessage());
		}
		if(responseString != null)
		{
			errorLog.append(responseString);
		}
		onFailure(statusCode, errorLog.toString());
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		KJLoger.debug(TAG + " :" + "onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)");
		StringBuilder errorLog =new StringBuilder();
		if(throwable != null)
		{
			errorLog.append(throwable.getMessage());
			// Status 0 plus a message starting with "UnknownHostException" counts as no network.
			// It reports a string resource id instead of text and returns before the body is
			// appended.
			if(statusCode == 0 && !TextUtils.isEmpty(throwable.getMessage()) && throwable.getMessage().startsWith("UnknownHostException"))
			{
				KJLoger.debug(TAG + " :" + "Network unavailable." );
				onFailure(statusCode, R.string.network_no_connection);
				return;
			}
		}
		if(errorResponse != null)
		{
			errorLog.append(errorResponse.toString());
		}
		onFailure(statusCode, errorLog.toString());
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		KJLoger.debug(TAG + " :" + "onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)");
		StringBuilder errorLog =new StringBuilder();
		if(throwable != null)
		{
			errorLog.append(throwable.getMessage());
		}
		if(errorResponse != null)
		{
			errorLog.append(errorResponse.toString());
		}
		onFailure(statusCode, errorLog.toString());
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		// Only exactly 200 is parsed. Any other status the library delivers here is sent to
		// onFailure with the body text.
		if (statusCode == 200) {
			try {
				code = response.getInt(JSON_KEY_CODE);
				msgDesc = response.getString(JSON_KEY_MSG);
				KJLoger.debug(TAG + " :" + requestDesc + "<<<<< Result: " + msgDesc + " >>>>> response: " + response.toString());
				if (code == CODE_SUCCESS) {
					if(response.has(JSON_KEY_RESULT))
					{
						// The result is read as a string and parsed again by JsonUtils, so a
						// nested object or array arrives as its JSON type. If another type comes
						// back, no success hook runs.
						Object resultObj = JsonUtils.parseString(response.getString(JSON_KEY_RESULT));
						if(resultObj instanceof JSONObject)
						{
							onSuccess((JSONObject)resultObj);
						}else if(resultObj instanceof JSONArray)
						{
							onSuccess((JSONArray)resultObj);
						}else if(resultObj instanceof String)
						{
							onSuccess((String)resultObj);
						}

					}else
					{
						// A success reply without "result" still reaches the object hook, with an
						// empty object.
						onSuccess(new JSONObject());
					}

				} else {
					// 9998 is the fallback when the reply carries no "error" key.
					error = ERROR_CODE_UNKNOW_ERROR;
					if(response.has(JSON_KEY_ERROR))
					{
						error = response.getInt(JSON_KEY_ERROR);
					}
					onError(error, msgDesc);
				}
			} catch (Exception e) {
				e.printStackTrace();
				onError(ERROR_CODE_PARSE_ERROR, "数据解析错误");
			}
		} else {
			onFailure(statusCode, "StatusCode isn't 200. Content:" + response.toString());
		}
	}

	/**
	 * Headers with a repeated name keep only the last value, because later puts overwrite earlier
	 * ones.
	 */
	private HashMap<String, String> convertHeadersToHashMap(Header[] headers) {
		HashMap<String, String> result = new HashMap<String, String>(
				headers.length);
		for (Header header : headers) {
			result.put(header.getName(), header.getValue());
		}
		return result;
	}

	/**
	 * Builds "name:value" lines, one per header, and logs each header as it goes.
	 */
	private String convertHeadersToString(Header[] headers){
		StringBuilder builder = new StringBuilder();
		for(Header header : headers){
			KJLoger.d(TAG, header.getName()+ ": " +header.getValue());
			builder.append(header.getName()+":"+header.getValue()+"\n");
		}
		return builder.toString();
	}
	//=============================================================
	//每个Rquest需要单独处理的
	//=============================================================

	public void onSuccess(JSONObject response){
		// Default success hooks only log; subclasses override them to consume the payload.
		if (!TextUtils.isEmpty(requestDesc)) {
			KJLoger.debug(TAG + " :" + requestDesc + ">>>请求成功.");
		}
	}

	public void onSuccess(JSONArray response){
		if (!TextUtils.isEmpty(requestDesc)) {
			KJLoger.debug(TAG + " :" + requestDesc + ">>>请求成功.");
		}
	}

	public void onSuccess(String response){
		if (!TextUtils.isEmpty(requestDesc)) {
			KJLoger.debug(TAG + " :" + requestDesc + ">>>请求成功.");
		}
	}

	/**
	 * 业务逻辑中的异常
	 *
	 * @param code
	 *            异常Code
	 *            对应 ERROR_CODE_...
	 * @param msg
	 *            异常描述
	 *
	 */
	public void onError(int code, String msg){
		if(!TextUtils.isEmpty(requestDesc)){

		}

		switch (code) {
		default:
			break;
		}
	}
	//==============================================================


	/**
	 * Http 错误
	 * statusCode == 0 表明无网络或请求失败
	 */
	public void onFailure(int statusCode, String responseString) {
		// Status 0 means no HTTP reply reached the client; any other value is the server's status.
		KJLoger.debug(TAG + " :" + "StatusCode: " + statusCode + "Error Content:" + responseString);
		if (!TextUtils.isEmpty(requestDesc)) {
			KJLoger.debug(TAG + " :" +requestDesc + ">>>请求失败. StatusCode: "+ statusCode + "Error Content:" + responseString);
		}
	}

	public void onFailure(int statusCode, int responseStringId) {
		// Only the id is logged here; the message subclass turns it into text.
		KJLoger.debug(TAG + " :" + "StatusCode: " + statusCode + "Error Content ResId:" + responseStringId);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The lifecycle overrides below keep the library's behaviour and add a log line when
		// requestDesc is set.
		if (!TextUtils.isEmpty(requestDesc)) {
			KJLoger.debug(TAG + " :" + requestDesc + ">>>请求开始.");
		}

	}

	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		if (!TextUtils.isEmpty(requestDesc)) {
			KJLoger.debug(TAG + " :" + requestDesc + ">>>请求重试.");
		}

	}

	@Override
	public void onCancel() {
		super.onCancel();
		if (!TextUtils.isEmpty(requestDesc)) {
			KJLoger.debug(TAG + " :"+ requestDesc + ">>>请求取消.");
		}

	}

	@Override
	public void onFinish() {
		super.onFinish();
		if (!TextUtils.isEmpty(requestDesc)) {
			KJLoger.debug(TAG + " :" + requestDesc + ">>>请求结束.");
		}

	}

	/**
	 * Returns the server error or 9998 from the last non-success reply.
	 */
	public int getError() {
		return error;
	}


	public String getMsgDesc() {
		return msgDesc;
	}

}
