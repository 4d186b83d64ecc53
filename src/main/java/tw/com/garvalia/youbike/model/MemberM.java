package tw.com.garvalia.youbike.model;

/**
 * The member data of an auth2 reply: name, mail address(es) and message options (bit mask).
 */
public class MemberM {

	private String cn;
	private String mail;
	private String moption;

	public String getCn() {
		return cn;
	}

	/** The first address when mail holds several (separated by comma, semicolon or space). */
	public String getFirstMail() {
		if (mail == null) {
			return null;
		}
		return mail.trim().split("[,;\\s]+")[0];
	}

	public String getMoption() {
		return moption;
	}
}
