/*
 * A news item with getters and setters whose fields mirror the news table columns, plus nid and
 * content_tag, which have no column there. updateCharset and updateContentCharset rewrite text
 * fields in place by URL-decoding them as UTF-8. Each call decodes again, so the order and number
 * of calls made on an object decide what text it ends up with.
 */
package tw.com.garvalia.youbike.model;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class NewsM {

	/**
	 * id and eng are boxed Integers, so they can be null and unboxing them without a check throws
	 * NullPointerException.
	 */
	private Integer id;
	private String catlog;
	private String nid;
	private String title;
	private String content;
	private String cdate;
	private String thumb;
	private String localThumb;
	private Integer eng;
	private String content_tag;
	private static final String TAG = "YouBike";
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getCatlog() {
		return catlog;
	}
	public void setCatlog(String catlog) {
		this.catlog = catlog;
	}
	public String getNid() {
		return nid;
	}
	public void setNid(String nid) {
		this.nid = nid;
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
	public String getCdate() {
		return cdate;
	}
	public void setCdate(String cdate) {
		this.cdate = cdate;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getLocalThumb() {
		return localThumb;
	}
	public void setLocalThumb(String localThumb) {
		this.localThumb = localThumb;
	}
	public Integer getEng() {
		return eng;
	}
	public void setEng(Integer eng) {
		this.eng = eng;
	}
	
	/**
	 * Decodes title, catlog, content and content_tag in place; null fields are skipped, while
	 * cdate, thumb and localThumb are left alone. For example, "a%20b+c" becomes "a b c". The
	 * method is not idempotent: "%2541" becomes "%41" on one call and "A" on a second.
	 */
	public void updateCharset() {
		try {
			if (title != null) {
				title = URLDecoder.decode(title, "UTF-8");
			}  
			
			if (catlog != null) {
				catlog = URLDecoder.decode(catlog, "UTF-8");
			}  
			
			if (content != null) {
				content = URLDecoder.decode(content, "UTF-8");
			} 
			
			if (content_tag != null) {
				content_tag = URLDecoder.decode(content_tag, "UTF-8");
			}
			
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "encoding error in news model");
			e.printStackTrace();
		} 
	}
	
	/**
	 * Decodes only content and content_tag, leaving title and catlog as they were. Calling this
	 * after updateCharset decodes those two fields a second time.
	 */
	public void updateContentCharset() {
		try {
			if (content != null) {
				content = URLDecoder.decode(content, "UTF-8");
			} 
			
			if (content_tag != null) {
				content_tag = URLDecoder.decode(content_tag, "UTF-8");
			}
			
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "encoding error in news model");
			e.printStackTrace();
		} 
	}
	public String getContent_tag() {
		return content_tag;
	}
	public void setContent_tag(String content_tag) {
		this.content_tag = content_tag;
	}
	
}
