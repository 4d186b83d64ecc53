package com.velvozo.ad;

import android.os.AsyncTask;

import tw.com.garvalia.youbike.lib.ServerRequest;

/**
 * Downloads the bytes at params[0] (through the server setting); null on failure. Callers
 * override onPostExecute to use them.
 */
public class GifDataDownloader extends AsyncTask<String, Void, byte[]> {

	@Override
	protected byte[] doInBackground(String... params) {
		return new ServerRequest(params[0]).readBytes();
	}
}
