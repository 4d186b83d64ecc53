package tw.com.garvalia.youbike.model;

import android.content.Context;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tw.com.garvalia.youbike.R;

/**
 * A bike station as the server sends it (all fields strings, mday is yyyyMMddHHmmss), plus the
 * distance in metres from the user, set by the screens.
 */
public class StationM implements Serializable {

	private static final long serialVersionUID = 1L;
	/** Walking speed in metres per minute. */
	private static final float WALK_SPEED = 80f;

	private String iid;
	private String sno;
	private String sna;
	private String sip;
	private String tot;
	private String sbi;
	private String mday;
	private String sarea;
	private String lat;
	private String lng;
	private String ar;
	private String sareaen;
	private String snaen;
	private String aren;
	private String nbcnt;
	private String bemp;
	private String sv;
	private float distance;

	public String getIid() {
		return iid;
	}
	public void setIid(String iid) {
		this.iid = iid;
	}
	public String getSno() {
		return sno;
	}
	public void setSno(String sno) {
		this.sno = sno;
	}
	public String getSna() {
		return sna;
	}
	public void setSna(String sna) {
		this.sna = sna;
	}
	public String getSip() {
		return sip;
	}
	public void setSip(String sip) {
		this.sip = sip;
	}
	public String getTot() {
		return tot;
	}
	public void setTot(String tot) {
		this.tot = tot;
	}
	public String getSbi() {
		return sbi;
	}
	public void setSbi(String sbi) {
		this.sbi = sbi;
	}
	public String getMday() {
		return mday;
	}
	public void setMday(String mday) {
		this.mday = mday;
	}
	public String getSarea() {
		return sarea;
	}
	public void setSarea(String sarea) {
		this.sarea = sarea;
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
	public String getAr() {
		return ar;
	}
	public void setAr(String ar) {
		this.ar = ar;
	}
	public String getSareaen() {
		return sareaen;
	}
	public void setSareaen(String sareaen) {
		this.sareaen = sareaen;
	}
	public String getSnaen() {
		return snaen;
	}
	public void setSnaen(String snaen) {
		this.snaen = snaen;
	}
	public String getAren() {
		return aren;
	}
	public void setAren(String aren) {
		this.aren = aren;
	}
	public String getNbcnt() {
		return nbcnt;
	}
	public void setNbcnt(String nbcnt) {
		this.nbcnt = nbcnt;
	}
	public String getBemp() {
		return bemp;
	}
	public void setBemp(String bemp) {
		this.bemp = bemp;
	}
	public String getSv() {
		return sv;
	}
	public void setSv(String sv) {
		this.sv = sv;
	}
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}

	/** The distance as metres below 1000, else kilometres with one decimal. */
	public String getDistanceDes(Context context) {
		if (distance < 1000) {
			return Math.round(distance) + "公尺";
		}
		return String.format("%.1f", distance / 1000f) + "公里";
	}

	/** Walking minutes for the distance, at least one. */
	public String getWalkingTime(Context context) {
		int min = Math.max(1, (int) Math.ceil(distance / WALK_SPEED));
		return "步行" + min + context.getString(R.string.minute);
	}

	/** The update time of mday as HH:mm, or "" when mday does not parse. */
	public String getMdayTime() {
		Date date = parseMday();
		return date == null ? "" : new SimpleDateFormat("HH:mm").format(date);
	}

	/** The update time of mday with today / yesterday or the date, or "" when it does not parse. */
	public String getMdayDateTime(Context context) {
		Date date = parseMday();
		if (date == null) {
			return "";
		}
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		String time = new SimpleDateFormat("HH:mm").format(date);
		if (!date.before(day.getTime())) {
			return context.getString(R.string.today) + " " + time;
		}
		day.add(Calendar.DATE, -1);
		if (!date.before(day.getTime())) {
			return context.getString(R.string.yesterday) + " " + time;
		}
		return new SimpleDateFormat("yyyy/M/d HH:mm").format(date);
	}

	private Date parseMday() {
		if (mday == null) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(mday);
		} catch (ParseException e) {
			return null;
		}
	}
}
