package tw.com.garvalia.youbike.model;

import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A store (service centre) from center.json; text fields come URL-encoded.
 */
public class StoreM implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "YouBike";

	private int id;
	private int eng;
	private String title;
	private String tel;
	private String address;
	private String remark;
	private String lat;
	private String lng;
	private String hour;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getEng() {
		return eng;
	}
	public void setEng(int eng) {
		this.eng = eng;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getHour() {
		return hour;
	}
	public void setHour(String hour) {
		this.hour = hour;
	}

	/** Decodes the text fields in place from URL encoding (UTF-8), as NewsM does. */
	public void updateCharset() {
		try {
			if (title != null) {
				title = URLDecoder.decode(title, "UTF-8");
			}
			if (address != null) {
				address = URLDecoder.decode(address, "UTF-8");
			}
			if (remark != null) {
				remark = URLDecoder.decode(remark, "UTF-8");
			}
			if (hour != null) {
				hour = URLDecoder.decode(hour, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "encoding error in store model");
			e.printStackTrace();
		}
	}
}
