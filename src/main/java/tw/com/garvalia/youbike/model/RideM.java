package tw.com.garvalia.youbike.model;

import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A ride item from ride.json; text fields come URL-encoded.
 */
public class RideM implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "YouBike";

	private int id;
	private String title;
	private String content;
	private String type;
	private String url;
	private String eng;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getEng() {
		return eng;
	}
	public void setEng(String eng) {
		this.eng = eng;
	}

	/** Decodes the text fields in place from URL encoding (UTF-8), as NewsM does. */
	public void updateCharset() {
		try {
			if (title != null) {
				title = URLDecoder.decode(title, "UTF-8");
			}
			if (content != null) {
				content = URLDecoder.decode(content, "UTF-8");
			}
			if (type != null) {
				type = URLDecoder.decode(type, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "encoding error in ride model");
			e.printStackTrace();
		}
	}
}
