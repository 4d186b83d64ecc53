/*
 * Reads and writes the app's local SQLite tables for stations, news, stores, ride entries and
 * favourite stations, copying each row to or from a model object. Each method opens its own handle
 * through dbBuilder, does its work and closes that handle before it returns, so the methods can be
 * called in any order with no setup. The init methods replace a whole table: an empty list leaves
 * the table as it is, and any other list deletes every row and then inserts the new rows inside a
 * transaction. Favourites are added and removed one sno at a time, and clearAllTable empties all
 * five tables together.
 */
package tw.com.garvalia.youbike.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tw.com.garvalia.youbike.model.DBConstantM;
import tw.com.garvalia.youbike.model.NewsM;
import tw.com.garvalia.youbike.model.RideM;
import tw.com.garvalia.youbike.model.StationM;
import tw.com.garvalia.youbike.model.StoreM;

public class DBHelper implements DBConstantM {
	/**
	 * Shared by every method, which asks it for a fresh readable or writable handle on each call
	 * instead of keeping one open.
	 */
	private DBBuilder dbBuilder = null;
	Context context;

	public DBHelper(Context context) {
		HLLog.v();
		this.context = context;
		dbBuilder = new DBBuilder(this.context);
	}

	/**
	 * 關閉資料庫
	 */
	public void closeDatabase() {
		// Each query and write method already closes the handle it opened, so this call only deals
		// with the builder itself.
		dbBuilder.close();
	}

	/**
	 * 取得所有的StationM資料
	 */
	public ArrayList<StationM> getAllStation(String order) {
		HLLog.v();
		ArrayList<StationM> stationList = new ArrayList<StationM>();
		SQLiteDatabase db = dbBuilder.getReadableDatabase();
		Cursor c;
		// Any non-empty order sorts by sarea, because the string is never put into the SQL; for
		// example "name" still sorts by sarea.
		if (Strings.isNullEmpty(order)) {
			c = db.rawQuery("select * from youbike_station", null);
			Log.d("UBike", "getAllStation select * from youbike_station");
		} else {
			c = db.rawQuery("select * from youbike_station"
					+ " order by sarea", null);
			Log.d("UBike", "getAllStation select * from youbike_station"
					+ " order by sarea");
		}

		// moveToFirst is false on an empty table, so the method returns an empty list rather than
		// null.
		if (c.moveToFirst()) {
			do {
				StationM pm = new StationM();
				pm.setAr(c.getString(c.getColumnIndex("ar")));
				pm.setAren(c.getString(c.getColumnIndex("aren")));
				pm.setBemp(c.getString(c.getColumnIndex("bemp")));
				pm.setIid(c.getString(c.getColumnIndex("iid")));
				pm.setLat(c.getString(c.getColumnIndex("lat")));
				pm.setLng(c.getString(c.getColumnIndex("lng")));
				pm.setMday(c.getString(c.getColumnIndex("mday")));
				pm.setNbcnt(c.getString(c.getColumnIndex("nbcnt")));
				pm.setSarea(c.getString(c.getColumnIndex("sarea")));
				pm.setSareaen(c.getString(c.getColumnIndex("sareaen")));
				pm.setSbi(c.getString(c.getColumnIndex("sbi")));
				// If reading sip fails, the error is swallowed and the station is still added with
				// sip left unset.
				try{
				pm.setSip(c.getString(c.getColumnIndex("sip")));
				}catch(Exception e)
				{}

				pm.setSna(c.getString(c.getColumnIndex("sna")));
				pm.setSnaen(c.getString(c.getColumnIndex("snaen")));
				pm.setSno(c.getString(c.getColumnIndex("sno")));
				pm.setTot(c.getString(c.getColumnIndex("tot")));
				pm.setSv(c.getString(c.getColumnIndex("sv")));
				stationList.add(pm);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		Log.d("UBike", "getAllStation counts " + stationList.size());
		return stationList;
	}

	/**
	 * 儲存(取代)過去的最新消息資料(SQL Lite)
	 * 
	 * */
	public void initNews(ArrayList<NewsM> newsList) {
		HLLog.v();
		// Returning before the delete keeps the stored news when the new list is empty.
		if (newsList.size() < 1)
			return;

		SQLiteDatabase db = dbBuilder.getWritableDatabase();
		// The delete runs before beginTransaction, so it is committed even when the insert loop
		// stops early.
		db.delete("youbike_news", null, null);

		String sql = "INSERT INTO "
				+ "youbike_news"
				+ " (id, title, content, catlog, cdate, thumb, localThumb, eng) VALUES (?,?,?,?,?,?,?,?)";
		// The same compiled statement is rebound for every row, and each bindString replaces the
		// value bound earlier at that index.
		SQLiteStatement statement = db.compileStatement(sql);

		if (db.isOpen()) {
			db.beginTransaction();
			// 發生錯誤時停止寫入，已寫入的資料仍會保留
			for (int i = 0; i < newsList.size(); i++) {
				NewsM sm = newsList.get(i);
				try {
					statement.bindString(1, String.valueOf(sm.getId()));
					statement.bindString(2, sm.getTitle());
					// bindString does not accept null, so content and localThumb fall back to "".
					// A null in any other field throws, the catch ends the loop, and rows already
					// inserted are kept.
					statement.bindString(3, sm.getContent() == null ? ""
							: sm.getContent());
					statement.bindString(4, sm.getCatlog());
					// The nid is written into the cdate column, and getNewsByNid depends on this
					// when it looks news up by nid.
					statement.bindString(5, sm.getNid());
					statement.bindString(6, sm.getThumb());
					statement.bindString(7,
							sm.getLocalThumb() == null ? "" : sm
									.getLocalThumb());
					// eng is stored as text, so 1 becomes "1"; getAllNews parses it back into an
					// int.
					statement.bindString(8, String.valueOf(sm.getEng()));
					statement.executeInsert();
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * 儲存(取代)過去的站點資料(SQL Lite)
	 * 
	 * */
	public void initStation(ArrayList<StationM> stationList) {
		Log.d("UBike", "initStation " + stationList.size());
		if (stationList.size() < 1)
			return;

		SQLiteDatabase db = dbBuilder.getWritableDatabase();
		// As in initNews, the old rows are deleted outside the transaction before the new ones are
		// inserted.
		db.delete("youbike_station", null, null);

		String sql = "INSERT INTO "
				+ "youbike_station"
				+ " (iid, sno, sna, sip, tot, sbi, mday, sarea, lat, lng, ar, sareaen, snaen, aren, nbcnt, bemp, sv) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement statement = db.compileStatement(sql);

		if (db.isOpen()) {
			db.beginTransaction();
			// 發生錯誤時停止寫入，已寫入的資料仍會保留
			for (int i = 0; i < stationList.size(); i++) {
				StationM sm = stationList.get(i);
				try {
					statement.bindString(1, sm.getIid());
					statement.bindString(2, sm.getSno());
					statement.bindString(3, sm.getSna());
					// sip is the only field with a null fallback. A null in any other field throws
					// in bindString, which ends the loop, and the earlier rows are still
					// committed.
					statement.bindString(4, sm.getSip() == null ? "" : sm
							.getSip());
					statement.bindString(5, sm.getTot());
					statement.bindString(6, sm.getSbi());
					statement.bindString(7, sm.getMday());
					statement.bindString(8, sm.getSarea());
					statement.bindString(9, sm.getLat());
					statement.bindString(10, sm.getLng());
					statement.bindString(11, sm.getAr());
					statement.bindString(12, sm.getSareaen());
					statement.bindString(13, sm.getSnaen());
					statement.bindString(14, sm.getAren());
					statement.bindString(15, sm.getNbcnt());
					statement.bindString(16, sm.getBemp());
					statement.bindString(17, sm.getSv());
					statement.executeInsert();
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * A null or empty sno does nothing. iid is stored exactly as it is passed in.
	 */
	public void addFavoStation(String sno, String iid) {
		HLLog.d("");
		if (!Strings.isNullEmpty(sno)) {
			SQLiteDatabase db = dbBuilder.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("iid", iid);
			values.put("sno", sno);
			db.insert("youbike_favostation", null, values);
			db.close();
		}
	}

	public void removeFavoStation(String sno) {
		HLLog.d("");
		if (!Strings.isNullEmpty(sno)) {
			SQLiteDatabase db = dbBuilder.getWritableDatabase();
			// Deletes every row with this sno, so any repeated rows for the same station are
			// removed together.
			db.delete("youbike_favostation", "sno=?", new String[] { sno });
			db.close();
		}
	}

	public List<String> getAllFavoStation() {
		HLLog.v();
		SQLiteDatabase db = dbBuilder.getReadableDatabase();
		Cursor c = db.rawQuery("select sno from "
				+ "youbike_favostation", null);
		List<String> favoList = new ArrayList<String>();
		if (c.moveToFirst()) {
			do {
				// Only sno is collected; the stored iid is not read here.
				favoList.add(c.getString(c.getColumnIndex("sno")));
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return favoList;
	}

	/**
	 * @param sno 站號，空值時計算全部最愛站點
	 * @return 回傳該站號於最愛資料庫中的筆數
	 */
	public int getFavoStationCount(String sno) {
		HLLog.v();
		SQLiteDatabase db = dbBuilder.getReadableDatabase();
		Cursor c;
		int total = 0;
		// A null or empty sno counts every favourite; any other value counts only the rows for
		// that sno.
		if (Strings.isNullEmpty(sno)) {
			c = db.rawQuery("select count(*) as total from "
					+ "youbike_favostation", null);
		} else {
			c = db.rawQuery("select count(*) as total from "
					+ "youbike_favostation where sno = ?",
					new String[] { sno });
		}
		// count(*) always returns a single row, so the loop reads it once; with no matching rows,
		// total is 0.
		if (c.moveToFirst()) {
			do {
				total = c.getInt(c.getColumnIndex("total"));
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return total;
	}

	public ArrayList<StoreM> getAllStore() {
		HLLog.v();
		ArrayList<StoreM> storeList = new ArrayList<StoreM>();
		SQLiteDatabase db = dbBuilder.getReadableDatabase();
		// Rows whose eng is 1 are excluded from the result.
		Cursor c = db.rawQuery("select * from youbike_store"
				+ " where eng!=1", null);

		if (c.moveToFirst()) {
			do {
				StoreM pm = new StoreM();
				pm.setEng(c.getInt(c.getColumnIndex("eng")));
				pm.setAddress(c.getString(c.getColumnIndex("address")));
				pm.setHour(c.getString(c.getColumnIndex("hour")));
				pm.setId(c.getInt(c.getColumnIndex("id")));
				pm.setTel(c.getString(c.getColumnIndex("tel")));
				pm.setLat(c.getString(c.getColumnIndex("lat")));
				pm.setLng(c.getString(c.getColumnIndex("lng")));
				pm.setTitle(c.getString(c.getColumnIndex("title")));
				// The remark is read from the hour column, the same place initStore writes
				// getRemark, so hour and remark get the same text.
				pm.setRemark(c.getString(c.getColumnIndex("hour")));
				storeList.add(pm);
			} while (c.moveToNext());
		}

		c.close();
		db.close();
		return storeList;
	}

	/***
	 * 初始化所有的商店資料
	 */
	public void initStore(ArrayList<StoreM> storeList) {
		HLLog.v();
		if (storeList.size() < 1)
			return;

		SQLiteDatabase db = dbBuilder.getWritableDatabase();
		db.delete("youbike_store", null, null);

		// A single ContentValues is cleared and refilled for each row so that no values carry over
		// from the previous store.
		ContentValues values = new ContentValues();
		db.beginTransaction();
		for (int i = 0; i < storeList.size(); i++) {
			StoreM sm = storeList.get(i);
			values.clear();
			values.put("address", sm.getAddress());
			values.put("eng", sm.getEng());
			// The hour column receives the remark, and getAllStore reads it back into both hour
			// and remark.
			values.put("hour", sm.getRemark());
			values.put("id", sm.getId());
			values.put("tel", sm.getTel());
			values.put("lat", sm.getLat());
			values.put("lng", sm.getLng());
			values.put("title", sm.getTitle());
			// db.insert reports a failure by returning -1 instead of throwing, so a bad row is
			// skipped and the remaining rows are still committed.
			db.insert("youbike_store", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	public ArrayList<RideM> getAllRide() {
		HLLog.v();
		ArrayList<RideM> rideList = new ArrayList<RideM>();
		SQLiteDatabase db = dbBuilder.getReadableDatabase();
		Cursor c = db.rawQuery("select * from youbike_ride", null);

		if (c.moveToFirst()) {
			do {
				RideM pm = new RideM();
				pm.setContent(c.getString(c.getColumnIndex("content")));
				pm.setEng(c.getString(c.getColumnIndex("eng")));
				pm.setType(c.getString(c.getColumnIndex("type")));
				pm.setId(c.getInt(c.getColumnIndex("id")));
				pm.setTitle(c.getString(c.getColumnIndex("title")));
				pm.setUrl(c.getString(c.getColumnIndex("url")));
				rideList.add(pm);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return rideList;
	}

	public void initRide(ArrayList<RideM> rideList) {
		HLLog.v();
		if (rideList.size() < 1)
			return;
		SQLiteDatabase db = dbBuilder.getWritableDatabase();
		// Old ride rows are removed before the transaction starts, as in the other init methods.
		db.delete("youbike_ride", null, null);
		ContentValues values = new ContentValues();
		db.beginTransaction();
		for (int i = 0; i < rideList.size(); i++) {
			RideM sm = rideList.get(i);
			values.clear();
			values.put("eng", sm.getEng());
			values.put("content", sm.getContent());
			values.put("id", sm.getId());
			values.put("type", sm.getType());
			values.put("title", sm.getTitle());
			values.put("url", sm.getUrl());
			db.insert("youbike_ride", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	public String getNewsMarquee() {
		HLLog.v();
		SQLiteDatabase db = dbBuilder.getReadableDatabase();
		// Only the first row's title is used; if the query returns no rows, the result is "".
		Cursor c = db.rawQuery(select_news_marquee, null);
		String ret = "";
		if (c.moveToFirst()) {
			ret = c.getString(c.getColumnIndex("title"));
		}
		c.close();
		db.close();
		return ret;
	}

	public ArrayList<NewsM> getAllNews() {
		HLLog.v();
		ArrayList<NewsM> newsList = new ArrayList<NewsM>();
		SQLiteDatabase db = dbBuilder.getReadableDatabase();
		Cursor c = db.rawQuery(select_all_news, null);

		if (c.moveToFirst()) {
			do {
				NewsM pm = new NewsM();
				pm.setCatlog(c.getString(c.getColumnIndex("catlog")));
				pm.setContent(c.getString(c.getColumnIndex("content")));
				pm.setCdate(c.getString(c.getColumnIndex("cdate")));
				// eng is read as an int first. If the stored text then fails to parse as an
				// integer, that getInt value is kept.
				pm.setEng(c.getInt(c.getColumnIndex("eng")));
				try {
					pm.setEng(Integer.parseInt(c.getString(c
							.getColumnIndex("eng"))));
				} catch (Exception e) {
				}
				pm.setThumb(c.getString(c.getColumnIndex("thumb")));
				pm.setLocalThumb(c.getString(c.getColumnIndex("localThumb")));
				// id is set only when its stored text parses as an integer; otherwise the NewsM
				// keeps its default id.
				try {
					pm.setId(Integer.parseInt(c.getString(c
							.getColumnIndex("id"))));
				} catch (Exception e) {
				}
				pm.setTitle(c.getString(c.getColumnIndex("title")));
				newsList.add(pm);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return newsList;
	}

	public void updateNewsContent(NewsM news) {
		// Nothing happens when the news, its content or its id is null. The id is appended
		// straight into the where clause, so id 12 updates the row matching id=12.
		if (news == null || news.getContent() == null || news.getId() == null)
			return;
		SQLiteDatabase db = dbBuilder.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("content", news.getContent());
		db.update("youbike_news", values, "id=" + news.getId(), null);
		db.close();
	}

	public NewsM getNewsByNid(String nid) {
		HLLog.v();
		NewsM pm = null;
		SQLiteDatabase db = dbBuilder.getReadableDatabase();
		Cursor c = db.rawQuery("select * from youbike_news"
				+ " where cdate = ? ", new String[] { String.valueOf(nid) });
		Log.d("Youbike", "select detail news count = " + c.getCount());
		if (c.moveToFirst()) {
			pm = new NewsM();
			pm.setCatlog(c.getString(c.getColumnIndex("catlog")));
			pm.setContent(c.getString(c.getColumnIndex("content")));
			pm.setCdate(c.getString(c.getColumnIndex("cdate")));
			pm.setEng(c.getInt(c.getColumnIndex("eng")));
			pm.setThumb(c.getString(c.getColumnIndex("thumb")));
			pm.setLocalThumb(c.getString(c.getColumnIndex("localThumb")));
			pm.setId(c.getInt(c.getColumnIndex("id")));
			pm.setTitle(c.getString(c.getColumnIndex("title")));
			c.close();
			db.close();
		} else {
			c.close();
			db.close();
		}
		return pm;
	}

	public NewsM getNewsById(int newsId) {
		HLLog.v();
		NewsM pm = null;
		SQLiteDatabase db = dbBuilder.getReadableDatabase();
		Cursor c = db.rawQuery("select * from youbike_news"
				+ " where id = '" + newsId + "' ", null);
		Log.d("Youbike", "select detail news count = " + c.getCount());
		if (c.moveToFirst()) {
			pm = new NewsM();
			pm.setCatlog(c.getString(c.getColumnIndex("catlog")));
			pm.setContent(c.getString(c.getColumnIndex("content")));
			pm.setCdate(c.getString(c.getColumnIndex("cdate")));
			pm.setEng(c.getInt(c.getColumnIndex("eng")));
			pm.setThumb(c.getString(c.getColumnIndex("thumb")));
			pm.setLocalThumb(c.getString(c.getColumnIndex("localThumb")));
			pm.setId(c.getInt(c.getColumnIndex("id")));
			pm.setTitle(c.getString(c.getColumnIndex("title")));
			c.close();
			db.close();
		} else {
			c.close();
			db.close();
		}
		return pm;
	}

	public void clearAllTable(SQLiteDatabase db) {
		HLLog.v();
		// A handle is opened here only when db is null. A handle passed in by the caller is also
		// closed at the end, so the caller cannot keep using it.
		if (db == null)
			db = dbBuilder.getReadableDatabase();
		db.delete("youbike_station", null, null);
		db.delete("youbike_store", null, null);
		db.delete("youbike_news", null, null);
		db.delete("youbike_ride", null, null);
		db.delete("youbike_favostation", null, null);
		db.close();
	}
}
