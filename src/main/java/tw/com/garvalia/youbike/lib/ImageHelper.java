package tw.com.garvalia.youbike.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;

import com.alsaro.Utility.Util;

/**
 * An image from a URL, downloaded once into a file and decoded at a bounded size. The file goes
 * to java.io.tmpdir, which Android sets to the app's cache dir for each app process, so no
 * Context is needed; its name is a digest of the URL, so later screens reuse it.
 */
public class ImageHelper {

	private String url;

	public ImageHelper(String url) {
		this.url = url;
	}

	/** The image with neither side above size px (a power-of-two subsample), or null. */
	public Bitmap getSaveBitmapFile(int size) {
		try {
			File file = getFile();
			if (file == null) {
				return null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			decode(file, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			while ((opts.outWidth + sample - 1) / sample > size || (opts.outHeight + sample - 1) / sample > size) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return decode(file, opts);
		} catch (Throwable e) {
			// includes OutOfMemoryError, so the caller can retry smaller
			HLLog.e(url + " " + e);
			return null;
		}
	}

	private static Bitmap decode(File file, BitmapFactory.Options opts) throws Exception {
		FileInputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	// the cached file, downloading it when it is not there yet
	private File getFile() throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
		File file = new File(System.getProperty("java.io.tmpdir"), "img_" + Util.bytesToHex(digest));
		if (file.length() > 0) {
			return file;
		}
		byte[] data = new ServerRequest(url).readBytes();
		if (data == null || data.length == 0) {
			return null;
		}
		File part = new File(file.getPath() + ".part");
		FileOutputStream out = new FileOutputStream(part);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return part.renameTo(file) ? file : null;
	}
}
