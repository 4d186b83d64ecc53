/*
 * Implements clipboard-based ad install matching. writeClipboard stores the package name, current
 * time, ad id and ad URL, joined by "!", on the system clipboard. matchDownloadData later reads
 * the record back and checks the package name against the running app and the age against a
 * thirty-day window. On a match it clears the clipboard and reports through feedBackAppTrack,
 * which fills the app-track URL template and hands it to a WebServiceConnect task. Below Honeycomb
 * both clipboard methods do nothing, and matching returns false.
 */
package com.velvozo.ad;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/*
 * 廣告相關檢查
 */
@SuppressLint("NewApi")
public class AdCheck {
	private Context mContext;

	public AdCheck(Context context) {
		mContext = context;
	}

	/**
	 * 唯一ID and 暫存 and Timestamp and 廣告ID
	 */
	@SuppressLint("NewApi")
	public void writeClipboard(String PackageName, String AdId, String AdUrl) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// The record layout is package!millis!adId!adUrl. matchDownloadData reads fields 0, 1
			// and 2 by position, so this order must not change.
			ClipData clip = ClipData.newPlainText("AdNetwork",
					PackageName + "!"
							+ new Date().getTime() + "!" + AdId + "!" + AdUrl);
			ClipboardManager clipboard = (ClipboardManager) mContext
					.getSystemService(mContext.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(clip);
		}
	}

	/* 廣告有效天數 */
	static final long DAYs_MILLIS = 30l * 24l * 60l * 60l * 1000l;

	/**
	 * 唯一ID and 暫存 and Timestamp and 廣告ID && 30 Days 有效
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public boolean matchDownloadData() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) mContext
					.getSystemService(mContext.CLIPBOARD_SERVICE);
			if (clipboard.getPrimaryClip() != null) {
				for (int i = 0; i < clipboard.getPrimaryClip()
						.getItemCount(); i++) {
					CharSequence itemText = clipboard.getPrimaryClip().getItemAt(i)
							.getText();
					String strItem = itemText != null ? itemText.toString() : null;
					// indexOf > 0 requires a non-empty field before the first "!". More than three
					// split parts guarantees that indexes 0 to 2 exist.
					if (strItem != null && strItem.indexOf("!") > 0
							&& strItem.split("!").length > 3) {
						String[] strData = strItem.split("!");
						// A package mismatch returns false at once and ends the whole scan, not
						// just this item.
						String strPackageName = strData[0];
						// 套件名稱驗證
						if (strPackageName == null
								|| strPackageName.equals("")
								|| !mContext.getApplicationInfo().packageName
										.equals(strPackageName))
							return false;
						// A non-numeric time field makes Long.parseLong throw
						// NumberFormatException, which nothing here catches.
						Date dPackageTime = new Date(Long.parseLong(strData[1]));
						Date dNow = new Date();
						// Accepts records younger than DAYs_MILLIS, which is 30×24×60×60×1000 =
						// 2,592,000,000 ms. That exceeds int range, so the constant is built from
						// long factors. A future timestamp gives a negative age and also passes.
						if (dNow.getTime() - dPackageTime.getTime() < DAYs_MILLIS) {
							// Clear Clipboard
							ClipData clip = ClipData.newPlainText("AdNetwork",
									"");
							// Replacing the record with an empty clip makes the match one-shot: a
							// later call finds no "!" and returns false.
							clipboard.setPrimaryClip(clip);
							// Feed Back(Start)
							feedBackAppTrack(strData[2], WebServiceDO.SERVER_FEEBACK_APP_TRACK_URL);
							// Feed Back(End)
							return true;
						}
					}
				}
				// Reached when no clip item held a well-formed record for this package within the
				// window.
				return false;
			} else
				return false;
		}
		return false;
	}

	/**
	 * 開啟App Track回饋
	 * 
	 * @param AdId
	 * @param AdUrl
	 */
	private void feedBackAppTrack(String AdId, String AdUrl) {
		String strOSVersion = android.os.Build.VERSION.RELEASE;
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String strDeviceId = tm.getDeviceId();
		WebServiceConnect wsc = new WebServiceConnect(mContext, null);
		WebServiceDO wsDO = new WebServiceDO();
		// call from server for feedback
		WebServiceDO.WebServiceFuncDO wscWSFuncDO = wsDO.new WebServiceFuncDO();
		wscWSFuncDO.FuncName = WebServiceDO.FEEBACK_APP_TRACK;
		wscWSFuncDO.ParserType = WebServiceDO.ParserType.ParserFeeBack;
		// The template's {0}, {1} and {2} receive the ad id, OS release and device id, placing
		// them in the p, v and deviceId query parameters.
		wscWSFuncDO.WebServiceUrl = MessageFormat.format(
				AdUrl, AdId, strOSVersion, strDeviceId);
		List<BasicNameValuePair> lstFeebackParams = new ArrayList<BasicNameValuePair>();
		wscWSFuncDO.lstParams = lstFeebackParams;
		// Start parser
		wsc.execute(wscWSFuncDO);
	}
}
