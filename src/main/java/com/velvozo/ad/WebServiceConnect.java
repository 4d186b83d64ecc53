/*
 * Posts a form request to the ad server on a background thread and turns the reply into a Message
 * for an optional Handler. The constructor samples connectivity once. doInBackground posts
 * lstParams as UTF-8 form data to ServerRequest.serverUrl(WebServiceUrl + FuncName), using
 * ten-second connect and read timeouts. It then parses the body as ad JSON for ParserAd, or passes
 * the raw text for ParserFeeBack. onPostExecute delivers the message to the handler on the UI
 * thread.
 */
package com.velvozo.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.ServerRequest;

public class WebServiceConnect extends
		AsyncTask<WebServiceDO.WebServiceFuncDO, Void, Message> {
	/**
	 * 資料結果
	 */
	private String JSON_RETURN_DATA = "JSON's Data";
	private Context context;
	private Handler handler;
	private boolean isConnect = false;

	/**
	 * Leaves context null and isConnect false, so a task built this way never sends a request and
	 * returns a Message whose what is 0.
	 */
	public WebServiceConnect() {
	}

	public WebServiceConnect(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		// Connectivity is read at construction, not at execute, so a task created offline stays
		// offline.
		isConnect = checkNetworkStatus();
	}

	@Override
	protected void onPostExecute(Message result) {
		super.onPostExecute(result);
		// dispatchMessage calls the handler synchronously. The result is null when doInBackground
		// hit an exception outside the request.
		if (handler != null)
			handler.dispatchMessage(result);
	}

	private boolean checkNetworkStatus() {
		ConnectivityManager gCM = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gNI = gCM.getActiveNetworkInfo();
		return gNI != null && gNI.isConnected() ? true : false;
	}

	@Override
	protected Message doInBackground(WebServiceDO.WebServiceFuncDO... params) {
		Message msg = new Message();
		try {
			String valueHttp = null;
			if (isConnect) {
				try {
					HttpPost request = null;
					request = new HttpPost(ServerRequest.serverUrl(params[0].WebServiceUrl
							+ params[0].FuncName));
					request.setEntity(new UrlEncodedFormEntity(
							params[0].lstParams, HTTP.UTF_8));
					// The handler receives what 1 twice: first as an empty start signal, then with
					// obj set once the request finishes.
					if (handler != null)
						handler.sendEmptyMessage(1);
					HttpParams httpParameters = new BasicHttpParams();
					int timeoutConnection = 10000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					int timeoutSocket = 10000;
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);

					DefaultHttpClient httpClient = new DefaultHttpClient(
							httpParameters);
					HttpResponse httpResponse = httpClient
							.execute(request);
					// The status code is discarded, so error responses are parsed like successful
					// ones.
					httpResponse.getStatusLine().getStatusCode();

					HttpEntity entity = httpResponse.getEntity();
					valueHttp = EntityUtils.toString(entity);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (valueHttp != null) {
				// ParserAppTrack matches neither branch, so its reply body is ignored and what
				// stays 0.
				if (params[0].ParserType == WebServiceDO.ParserType.ParserAd) {
					msg.what = 1;
					msg.obj = parserAd(valueHttp);
				}
				else if (params[0].ParserType == WebServiceDO.ParserType.ParserFeeBack) {
					msg.what = 1;
					msg.obj = valueHttp;
				}
			}
		} catch (Exception e) {
			// Reached mainly when parserAd throws on a malformed body; the caller then receives
			// null.
			msg = null;
		}
		return msg;
	}

	/**
	 * JSON parser
	 * 
	 * @param data
	 * @return WebServiceDO.ResultDO
	 */
	private WebServiceDO.ResultDO parserAd(String data) {
		WebServiceDO wsDO = new WebServiceDO();
		WebServiceDO.ResultDO rtDO = wsDO.new ResultDO();
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// If the body was not valid JSON, jo is still null here and this line throws
		// NullPointerException, which doInBackground turns into a null Message.
		rtDO.result = jo.optString("result");
		rtDO.error_msg = jo.optString("error_msg");
		JSONObject joItem = jo.optJSONObject("item");
		rtDO.item = wsDO.new ItemDO();
		rtDO.item.bannerUrlType = joItem.optString("bannerUrlType");
		rtDO.item.bannerUrl = joItem.optString("bannerUrl");
		rtDO.item.mediaType = joItem.optString("mediaType");
		rtDO.item.impTarck = joItem.optString("impTarck");
		rtDO.item.icon = joItem.optString("icon");
		rtDO.item.iconUrl = joItem.optString("iconUrl");
		rtDO.item.bannerType = joItem.optInt("bannerType");
		// Type 6 reads media fields from a nested bannerContent object and uses topUrl as the
		// click target. Other types read bannerContent as a plain string.
		if (rtDO.item.bannerType == 6) {
			JSONObject jbannerContent = joItem.optJSONObject("bannerContent");
			rtDO.item.bannerImage = jbannerContent
					.optString("background");
			rtDO.item.videoUrl = jbannerContent.optString("video");
			rtDO.item.leftImage = jbannerContent
					.optString("lBtnImg");
			rtDO.item.rightImage = jbannerContent
					.optString("rBtnImg");
			rtDO.item.leftUrl = jbannerContent
					.optString("lBtnUrl");
			rtDO.item.rightUrl = jbannerContent
					.optString("rBtnUrl");
			rtDO.item.topUrl = jbannerContent
					.optString("topUrl");
			rtDO.item.vTrack = jbannerContent
					.optString("vTrack");
			rtDO.item.bannerUrl = rtDO.item.topUrl;
		} else {
			rtDO.item.bannerImage = joItem.optString("bannerContent");
		}
		rtDO.item.hasTrack = joItem.optString("hasTrack");
		rtDO.item.trackUrl = joItem.optString("trackUrl");
		// hasAction is fixed at "0" whatever the server sends.
		rtDO.item.hasAction = "0";
		rtDO.item.p = joItem.optString("P");
		// The banner code is the text before the first colon of P, e.g. "123:abc" gives "123". A
		// missing P gives "".
		rtDO.item.bannerCode = rtDO.item.p.split(":")[0];
		return rtDO;
	}

}
