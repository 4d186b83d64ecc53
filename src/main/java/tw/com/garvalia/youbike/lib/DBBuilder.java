/*
 * Opens the app's "youbike" SQLite database and defines its schema for the version in DBConstantM.
 * SQLiteOpenHelper calls onCreate on first open to build the station, store, news, ride and
 * favourite-station tables. On a version change onUpgrade drops four of them and reruns onCreate,
 * leaving youbike_favostation in place. Opening is serialized across all instances through one
 * process-wide lock.
 */
package tw.com.garvalia.youbike.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tw.com.garvalia.youbike.model.DBConstantM;

public class DBBuilder  extends SQLiteOpenHelper implements DBConstantM{

	public DBBuilder(Context context){
		// A null factory gives default cursors; raising DATABASE_VERSION makes the next open call
		// onUpgrade.
		super(context, "youbike", null, DATABASE_VERSION);
		HLLog.v();
	}

	// Screens and background tasks each build their own DBBuilder; opening one at a time keeps two
	// of them from both creating the tables on the first start.
	private static final Object OPEN_LOCK = new Object();

	@Override
	public SQLiteDatabase getWritableDatabase() {
		// OPEN_LOCK is static, so it orders opens across every instance in the process, not just
		// this one.
		synchronized (OPEN_LOCK) {
			return super.getWritableDatabase();
		}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		synchronized (OPEN_LOCK) {
			return super.getReadableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		HLLog.v();
		// Every station column is VARCHAR, so counts and coordinates are stored as text; iid as
		// primary key rejects a second row with the same id.
		db.execSQL("CREATE TABLE youbike_station"
				+ " (iid VARCHAR PRIMARY KEY NOT NULL "
				+ ",sno VARCHAR"
				+ ",sna VARCHAR"
				+ ",sip VARCHAR"
				+ ",tot VARCHAR"
				+ ",sbi VARCHAR"
				+ ",mday VARCHAR"
				+ ",sarea VARCHAR"
				+ ",lat VARCHAR"
				+ ",lng VARCHAR"
				+ ",ar VARCHAR"
				+ ",sareaen VARCHAR"
				+ ",snaen VARCHAR"
				+ ",aren VARCHAR"
				+ ",nbcnt VARCHAR"
				+ ",bemp VARCHAR"
				+ ",sv VARCHAR"
				+ " )");
		db.execSQL("CREATE TABLE youbike_store" +
				" (id INTEGER PRIMARY KEY NOT NULL "
				+ ",title VARCHAR"
				+ ",tel VARCHAR"
				+ ",address VARCHAR"
				+ ",hour VARCHAR"
				+ ",lat VARCHAR"
				+ ",lng VARCHAR"
				+ ",eng INTEGER "
				+ ")");
		db.execSQL("CREATE TABLE youbike_news" +
				" (id VARCHAR PRIMARY KEY  NOT NULL" +
				" ,title VARCHAR" +
				",content VARCHAR" +
				",catlog VARCHAR" +
				",cdate VARCHAR" +
				",eng VARCHAR" +
				",localThumb VARCHAR" +
				",thumb VARCHAR )");
		db.execSQL("CREATE TABLE youbike_ride" +
				" (id VARCHAR PRIMARY KEY  NOT NULL"
				+ " ,title VARCHAR" +
				",content VARCHAR" +
				",type VARCHAR" +
				",url VARCHAR" +
				",eng VARCHAR"+
				",link VARCHAR )");
		// IF NOT EXISTS matters because onUpgrade reruns onCreate while this table still exists; a
		// plain CREATE would throw there.
		db.execSQL("CREATE TABLE IF NOT EXISTS youbike_favostation" +
				" (iid VARCHAR PRIMARY KEY  NOT NULL," +
				"sno VARCHAR )");
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		HLLog.v();
		// The drops ignore oldVersion and newVersion, so any upgrade clears the server data the
		// same way.
		db.execSQL("DROP TABLE IF EXISTS youbike_station");
		db.execSQL("DROP TABLE IF EXISTS youbike_store");
		db.execSQL("DROP TABLE IF EXISTS youbike_news");
		db.execSQL("DROP TABLE IF EXISTS youbike_ride");
		// the user's favourite stations stay; the other tables hold server data that is fetched again
		onCreate(db);
	}

}
