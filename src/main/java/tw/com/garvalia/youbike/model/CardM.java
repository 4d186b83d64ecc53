/*
 * Holds twelve string values for one record, each behind a plain getter and setter, with no
 * validation or derived values. Whatever a caller sets, including null, comes back unchanged. The
 * field names mtyp, mobil, ptyp, cid and ctyp also appear in CardTranM.
 */
package tw.com.garvalia.youbike.model;

public class CardM {
	
	/**
	 * Every field stays null until its setter is called, so code reading this object must handle
	 * null for any value that was never filled in.
	 */
	private String uid;
	private String gno;
	private String mobil;
	private String mtyp;
	private String rno;
	private String sdat;
	private String ptyp;
	private String edat;
	private String bf;
	private String cno;
	private String cid;
	private String ctyp;	
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getGno() {
		return gno;
	}
	public void setGno(String gno) {
		this.gno = gno;
	}
	public String getMobil() {
		return mobil;
	}
	public void setMobil(String mobil) {
		this.mobil = mobil;
	}
	public String getMtyp() {
		return mtyp;
	}
	public void setMtyp(String mtyp) {
		this.mtyp = mtyp;
	}
	public String getRno() {
		return rno;
	}
	public void setRno(String rno) {
		this.rno = rno;
	}
	public String getSdat() {
		return sdat;
	}
	public void setSdat(String sdat) {
		this.sdat = sdat;
	}
	public String getPtyp() {
		return ptyp;
	}
	public void setPtyp(String ptyp) {
		this.ptyp = ptyp;
	}
	public String getEdat() {
		return edat;
	}
	public void setEdat(String edat) {
		this.edat = edat;
	}
	public String getBf() {
		return bf;
	}
	public void setBf(String bf) {
		this.bf = bf;
	}
	public String getCno() {
		return cno;
	}
	public void setCno(String cno) {
		this.cno = cno;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getCtyp() {
		return ctyp;
	}
	public void setCtyp(String ctyp) {
		this.ctyp = ctyp;
	}
		
}
