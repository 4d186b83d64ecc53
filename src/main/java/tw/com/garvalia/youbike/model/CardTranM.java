/*
 * Holds thirty-two string values for one record behind plain getters and setters, with no logic
 * between them. Every field is a String, so a caller that treats one as a number or a date must
 * parse it itself and handle a failed parse. Each setter stores its argument as given, null
 * included, and each getter returns it unchanged. Nothing here checks that fields agree with each
 * other.
 */
package tw.com.garvalia.youbike.model;

public class CardTranM {
	
	/**
	 * mtyp, cid, ctyp, mobil and ptyp share their names with fields of CardM, but this class
	 * neither copies nor reads anything from CardM, so keeping the two in step happens outside
	 * this class.
	 */
	private String mtyp;
	/**
	 * sno, sna and snaen carry the same names as the station columns in DBConstantM. rsno, rsna
	 * and rsnaen repeat them with an r prefix, and rpno does the same for pno. The prefixed and
	 * unprefixed fields are stored separately and never set one another.
	 */
	private String sno;
	private String sna;
	private String snaen;
	private String pno;
	private String bno;
	private String cid;
	private String ctyp;
	private String tseq;
	/**
	 * pcode, psno and ppno are further independent fields; psno and ppno have no tie to sno or pno
	 * beyond their spelling.
	 */
	private String pcode;
	private String psno;
	private String ppno;
	private String devid;
	private String upload;
	private String tdat;
	private String ptdat;
	/**
	 * ctyp1 is its own field, separate from ctyp; setting either one leaves the other as it was.
	 */
	private String ctyp1;
	private String ramt;
	private String rsec;
	private String rdat;
	private String rid;
	private String mobil;
	private String ptyp;
	private String rsno;
	private String rsna;
	private String rsnaen;
	private String rpno;
	private String digestidx;
	private String rc;
	private String rv;
	private String qamt;
	/**
	 * The last few fields, like all the others, start as null and are never defaulted to zero or
	 * an empty string.
	 */
	private String damt;
	
	public String getMtyp() {
		return mtyp;
	}
	public void setMtyp(String mtyp) {
		this.mtyp = mtyp;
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
	public String getSnaen() {
		return snaen;
	}
	public void setSnaen(String snaen) {
		this.snaen = snaen;
	}
	public String getPno() {
		return pno;
	}
	public void setPno(String pno) {
		this.pno = pno;
	}
	public String getBno() {
		return bno;
	}
	public void setBno(String bno) {
		this.bno = bno;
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
	public String getTseq() {
		return tseq;
	}
	public void setTseq(String tseq) {
		this.tseq = tseq;
	}
	public String getPcode() {
		return pcode;
	}
	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
	public String getPsno() {
		return psno;
	}
	public void setPsno(String psno) {
		this.psno = psno;
	}
	public String getPpno() {
		return ppno;
	}
	public void setPpno(String ppno) {
		this.ppno = ppno;
	}
	public String getDevid() {
		return devid;
	}
	public void setDevid(String devid) {
		this.devid = devid;
	}
	public String getUpload() {
		return upload;
	}
	public void setUpload(String upload) {
		this.upload = upload;
	}
	public String getTdat() {
		return tdat;
	}
	public void setTdat(String tdat) {
		this.tdat = tdat;
	}
	public String getPtdat() {
		return ptdat;
	}
	public void setPtdat(String ptdat) {
		this.ptdat = ptdat;
	}
	public String getCtyp1() {
		return ctyp1;
	}
	public void setCtyp1(String ctyp1) {
		this.ctyp1 = ctyp1;
	}
	public String getRamt() {
		return ramt;
	}
	public void setRamt(String ramt) {
		this.ramt = ramt;
	}
	public String getRsec() {
		return rsec;
	}
	public void setRsec(String rsec) {
		this.rsec = rsec;
	}
	public String getRdat() {
		return rdat;
	}
	public void setRdat(String rdat) {
		this.rdat = rdat;
	}
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public String getMobil() {
		return mobil;
	}
	public void setMobil(String mobil) {
		this.mobil = mobil;
	}
	public String getPtyp() {
		return ptyp;
	}
	public void setPtyp(String ptyp) {
		this.ptyp = ptyp;
	}
	public String getRsno() {
		return rsno;
	}
	public void setRsno(String rsno) {
		this.rsno = rsno;
	}
	public String getRsna() {
		return rsna;
	}
	public void setRsna(String rsna) {
		this.rsna = rsna;
	}
	public String getRsnaen() {
		return rsnaen;
	}
	public void setRsnaen(String rsnaen) {
		this.rsnaen = rsnaen;
	}
	public String getRpno() {
		return rpno;
	}
	public void setRpno(String rpno) {
		this.rpno = rpno;
	}
	public String getDigestidx() {
		return digestidx;
	}
	public void setDigestidx(String digestidx) {
		this.digestidx = digestidx;
	}
	public String getRc() {
		return rc;
	}
	public void setRc(String rc) {
		this.rc = rc;
	}
	public String getRv() {
		return rv;
	}
	public void setRv(String rv) {
		this.rv = rv;
	}
	public String getQamt() {
		return qamt;
	}
	public void setQamt(String qamt) {
		this.qamt = qamt;
	}
	public String getDamt() {
		return damt;
	}
	public void setDamt(String damt) {
		this.damt = damt;
	}
		
}
