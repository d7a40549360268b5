/*
 * Stores login and business data in an SQLite database with nine tables: one registry of entities,
 * plus four user tables and four business-entity tables. The user and entity tables come in four
 * pairs, chosen by an int selector where 1, 2 and 3 pick the first three pairs and any other value
 * picks the fourth. A caller builds the adapter with a Context, calls open() to get the writable
 * database held in mDb, then runs the insert, update and retrieve methods, and finally calls
 * close(). insertUser keeps at most one row per user table by looking for value_my_user in the
 * my_user column and updating instead of inserting when it finds it. Business entities are keyed
 * by code and added only when the code is absent. Cursors returned by the retrieve methods are
 * already moved to their first row and are never closed here, so the caller must close them.
 */
package app.jaltenia.ilsongfnb.unique;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.jaltenia.ilsongfnb.R;

public class DBAdapter {
	public static final String KEY_ID = "userId";
	public static final String KEY_PWD = "pwd";
	public static final String KEY_CLASS = "classify";
	public static final String KEY_HIS_DUR = "his_dur";
	public static final String KEY_CP_CODE = "cp_code";
	public static final String KEY_MY_CODE = "my_code";
	public static final String KEY_MY_SERIAL = "my_serial";
	public static final String KEY_MY_USER_NAME = "my_username";
	public static final String KEY_MY_PART_CODE = "my_part_code";
	public static final String KEY_MY_PART_NAME = "my_part_name";
	public static final String KEY_MY_POSTION_CODE = "my_position_code";
	public static final String KEY_MY_POSTION_NAME = "my_position_name";
	public static final String KEY_ENTITY_NAME = "entity_name";
	public static final String KEY_MY_USER = "my_user";
	public static final String KEY_NAME = "name";
	public static final String KEY_CODE = "code";
	public static final String KEY_MY_NAME = "my_name";
	public static final String KEY_CHECK = "check";
	public static final String KEY_ALARM = "alarm";
	public static final String KEY_CLASS_EN = "class_e";
	
	/**
	 * Tag written into the my_user column of user rows and used as the WHERE value by insertUser,
	 * changeUserProperty and changeUserFieldValue. It is public and not final, so changing it
	 * makes later calls look for, and write, a different tag.
	 */
	public String value_my_user = "me";	
	
	private static final String TAG = "DbAdapter";
	/**
	 * Both stay null until open() runs, so every other method needs open() to have been called
	 * first or it fails with a NullPointerException.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	/**
	 * Raising this number makes the helper run onUpgrade on an existing database, which drops
	 * every table and its data.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * The four pairs of user and entity tables below share one layout per kind, so a column change
	 * has to be repeated in every CREATE statement for that kind, including those in
	 * clearBzEntityTable.
	 */
	private static final String DATABASE_TABLE_REG_ENTITY = "hn_reg_entity";
	private static final String DATABASE_TABLE_USER_H = "hn_dist_user_h";
	private static final String DATABASE_TABLE_BZENTITY_H = "hn_dist_entity_h";
	private static final String DATABASE_TABLE_USER_C = "hn_dist_user_c";
	private static final String DATABASE_TABLE_BZENTITY_C = "hn_dist_entity_c";
	private static final String DATABASE_TABLE_USER_P = "hn_dist_user_p";
	private static final String DATABASE_TABLE_BZENTITY_P = "hn_dist_entity_p";
	private static final String DATABASE_TABLE_USER_B = "hn_dist_user_b";
	private static final String DATABASE_TABLE_BZENTITY_B = "hn_dist_entity_b";
	private final Context mCtx;

	/**
	 * Creates the schema the first time the database file is made, and rebuilds it from scratch
	 * when DATABASE_VERSION grows.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			// The database file name comes from a string resource, so changing that resource makes
			// the app open a different, empty database.
			super(context, context.getResources().getString(
					R.string.DB_NAME), null, DATABASE_VERSION);
			Log.w(TAG,"DB Name : "+context.getResources().getString(
					R.string.DB_NAME));
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.w(TAG, "Database Tabel Create");	
			
			// The registry table has an autoincrement _id, but its entity name is not declared
			// unique; insertNewEntity is what stops duplicates.
			db.execSQL("Create Table IF NOT EXISTS " + DATABASE_TABLE_REG_ENTITY
					+ " (_id integer primary key autoincrement, " + KEY_ID
					+ " text not null, " + KEY_PWD + " text not null, "
					+ KEY_CLASS + " text not null, " + KEY_ENTITY_NAME
					+ " text not null" + ");");
			
			// The user tables have no _id or primary key. The single tagged row relies on
			// insertUser's check, not on a constraint.
			db.execSQL("Create Table IF NOT EXISTS "+ DATABASE_TABLE_USER_H + 
					" (" +KEY_ID + " text not null, " + KEY_PWD+ " text not null, "+
					KEY_CLASS+" text not null, "+
					KEY_CP_CODE+" text not null, "+KEY_MY_CODE+" text not null, "+
					KEY_MY_SERIAL+" text not null, "+KEY_MY_USER_NAME+" text not null, "+
					KEY_MY_PART_CODE + " text not null, " +
					KEY_MY_PART_NAME +" text not null, " + 
					KEY_MY_POSTION_CODE + " text not null, " +
					KEY_MY_POSTION_NAME+" text not null, " + 
					KEY_HIS_DUR + " text not null, " +
					KEY_MY_NAME + " text not null, " +
					KEY_ALARM + " text not null, " +
					KEY_MY_USER + " text not null" + ");");
			// In the entity tables code is not declared unique; insertBzEntity checks for an
			// existing code before it inserts.
			db.execSQL("Create Table IF NOT EXISTS " + DATABASE_TABLE_BZENTITY_H + " (_id integer primary key autoincrement, "+
					KEY_CODE + " text not null, "+ KEY_NAME + " text not null, "+ KEY_CLASS_EN + " text not null" + ");");
			
			db.execSQL("Create Table IF NOT EXISTS "+ DATABASE_TABLE_USER_C + 
					" (" +KEY_ID + " text not null, " + KEY_PWD+ " text not null, "+
					KEY_CLASS+" text not null, "+
					KEY_CP_CODE+" text not null, "+KEY_MY_CODE+" text not null, "+
					KEY_MY_SERIAL+" text not null, "+KEY_MY_USER_NAME+" text not null, "+
					KEY_MY_PART_CODE + " text not null, " +
					KEY_MY_PART_NAME +" text not null, " + 
					KEY_MY_POSTION_CODE + " text not null, " +
					KEY_MY_POSTION_NAME+" text not null, " + 
					KEY_HIS_DUR + " text not null, " +
					KEY_MY_NAME + " text not null, " +
					KEY_ALARM + " text not null, " +
					KEY_MY_USER + " text not null" + ");");
			db.execSQL("Create Table IF NOT EXISTS " + DATABASE_TABLE_BZENTITY_C + " (_id integer primary key autoincrement, "+
					KEY_CODE + " text not null, "+ KEY_NAME + " text not null, "+ KEY_CLASS_EN + " text not null" + ");");
			
			db.execSQL("Create Table IF NOT EXISTS "+ DATABASE_TABLE_USER_P + 
					" (" +KEY_ID + " text not null, " + KEY_PWD+ " text not null, "+
					KEY_CLASS+" text not null, "+
					KEY_CP_CODE+" text not null, "+KEY_MY_CODE+" text not null, "+
					KEY_MY_SERIAL+" text not null, "+KEY_MY_USER_NAME+" text not null, "+
					KEY_MY_PART_CODE + " text not null, " +
					KEY_MY_PART_NAME +" text not null, " + 
					KEY_MY_POSTION_CODE + " text not null, " +
					KEY_MY_POSTION_NAME+" text not null, " + 
					KEY_HIS_DUR + " text not null, " +
					KEY_MY_NAME + " text not null, " +
					KEY_ALARM + " text not null, " +
					KEY_MY_USER + " text not null" + ");");
			db.execSQL("Create Table IF NOT EXISTS " + DATABASE_TABLE_BZENTITY_P + " (_id integer primary key autoincrement, "+
					KEY_CODE + " text not null, "+ KEY_NAME + " text not null, "+ KEY_CLASS_EN + " text not null" + ");");
			
			db.execSQL("Create Table IF NOT EXISTS "+ DATABASE_TABLE_USER_B + 
					" (" +KEY_ID + " text not null, " + KEY_PWD+ " text not null, "+
					KEY_CLASS+" text not null, "+
					KEY_CP_CODE+" text not null, "+KEY_MY_CODE+" text not null, "+
					KEY_MY_SERIAL+" text not null, "+KEY_MY_USER_NAME+" text not null, "+
					KEY_MY_PART_CODE + " text not null, " +
					KEY_MY_PART_NAME +" text not null, " + 
					KEY_MY_POSTION_CODE + " text not null, " +
					KEY_MY_POSTION_NAME+" text not null, " + 
					KEY_HIS_DUR + " text not null, " +
					KEY_MY_NAME + " text not null, " +
					KEY_ALARM + " text not null, " +
					KEY_MY_USER + " text not null" + ");");
			db.execSQL("Create Table IF NOT EXISTS " + DATABASE_TABLE_BZENTITY_B + " (_id integer primary key autoincrement, "+
					KEY_CODE + " text not null, "+ KEY_NAME + " text not null, "+ KEY_CLASS_EN + " text not null" + ");");
		}

		/**
		 * Drops all nine tables and then calls onCreate, so an upgrade loses all stored users and
		 * entities instead of migrating them.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading db from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
					db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_REG_ENTITY);
					db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BZENTITY_H);
					db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_USER_H);
					db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BZENTITY_C);
					db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_USER_C);
					db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BZENTITY_P);
					db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_USER_P);
					db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BZENTITY_B);
					db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_USER_B);
					onCreate(db);
		}
	}
	
	/** Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx the Context within which to work */
	public DBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/** Open the database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 * initialisation call)
	 * @throws SQLException if the database could be neither opened or created */
	public DBAdapter open() throws SQLException {
		// A fresh helper is made on each open(). getWritableDatabase creates the file and calls
		// onCreate on first use, and throws if the database cannot be opened.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Empties one entity table by dropping it and recreating it with the same layout as onCreate.
	 * Selector 1, 2 or 3 picks the first three tables, and any other value, such as 0 or 5, picks
	 * the fourth. Returns this so calls can be chained.
	 */
	public DBAdapter clearBzEntityTable(int table){		
		if (table == 1) {
			mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BZENTITY_H);
			mDb.execSQL("Create Table IF NOT EXISTS " + DATABASE_TABLE_BZENTITY_H + " (_id integer primary key autoincrement, "+
					KEY_CODE + " text not null, "+ KEY_NAME + " text not null, "+ KEY_CLASS_EN + " text not null" + ");");
		} else if (table == 2) {
			mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BZENTITY_C);
			mDb.execSQL("Create Table IF NOT EXISTS " + DATABASE_TABLE_BZENTITY_C + " (_id integer primary key autoincrement, "+
					KEY_CODE + " text not null, "+ KEY_NAME + " text not null, "+ KEY_CLASS_EN + " text not null" + ");");
		} else if (table == 3) {
			mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BZENTITY_P);
			mDb.execSQL("Create Table IF NOT EXISTS " + DATABASE_TABLE_BZENTITY_P + " (_id integer primary key autoincrement, "+
					KEY_CODE + " text not null, "+ KEY_NAME + " text not null, "+ KEY_CLASS_EN + " text not null" + ");");
			
		} else {
			mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BZENTITY_B);
			mDb.execSQL("Create Table IF NOT EXISTS " + DATABASE_TABLE_BZENTITY_B + " (_id integer primary key autoincrement, "+
					KEY_CODE + " text not null, "+ KEY_NAME + " text not null, "+ KEY_CLASS_EN + " text not null" + ");");			
		}
		return this;
	}

	/** Close the database */
	public void close() {
		// Closes the database opened through the helper; open() must be called again before any
		// further query.
		mDbHelper.close();
	}

	
	/** Insert a registered entity, or update it if an entity with the same
	 * name already exists.
	 * 
	 * @return rowId or -1 if the insert failed, otherwise the number of
	 * updated rows */
	public long insertNewEntity(String userId, String pwd, String classify, String entityName) {	
		// Only the number of rows matched by entity name is used, to decide between insert and
		// update.
		Cursor cursor = mDb.query(DATABASE_TABLE_REG_ENTITY,
				new String[] { KEY_ENTITY_NAME }, KEY_ENTITY_NAME + "=?",
				new String[] { String.valueOf(entityName) }, null, null, null);		
		// Creating Content Values to Store all the Column with Values		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, userId);
		initialValues.put(KEY_PWD, pwd);
		initialValues.put(KEY_CLASS, classify);
		initialValues.put(KEY_ENTITY_NAME, entityName);
		
		// No match gives an insert, returning the new row id or -1 on failure. A match updates
		// every row with that name and returns how many changed, for example 1, so the result is a
		// row id in one case and a count in the other.
		if (cursor.getCount() == 0) {
			cursor.close();
			return mDb.insert(DATABASE_TABLE_REG_ENTITY, null, initialValues);
		} else {
			cursor.close();
			return mDb.update(DATABASE_TABLE_REG_ENTITY, initialValues,
					KEY_ENTITY_NAME + "=?", new String[] { String.valueOf(entityName) });
		}	
	}

	/**
	 * Delete the registered entity with the given name
	 * 
	 * @param entityName
	 * @return number of deleted rows
	 */
	public long deleteEntity(String entityName) {
		// Returns the number of rows removed, or 0 when no entity has that name.
		return mDb.delete(DATABASE_TABLE_REG_ENTITY, KEY_ENTITY_NAME + "=?",
				new String[] { String.valueOf(entityName) });
	}

	/**
	 * Return a Cursor over the list of all registered entities in the database
	 * 
	 * @return Cursor over all registered entities
	 */
	public Cursor retrieveAllEntity() {
		// Reads every registry row with four columns in no set order. On an empty table the cursor
		// has no current row, so check getCount() before reading a column.
		Cursor mCursor = mDb.query(DATABASE_TABLE_REG_ENTITY, new String[] {
				KEY_ID, KEY_PWD, KEY_CLASS, KEY_ENTITY_NAME }, null, null, null,
				null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}


	/** Insert the user row of the selected table, or update it if it
	 * already exists.
	 * @return rowId or -1 if the insert failed, otherwise the number of
	 * updated rows */
	public long insertUser(int table_top, String userId, String pwd, String classify, String his_dur,
							String cp_code, String my_code, String my_name,
							String my_serial, String my_username,
							String my_part_code, String my_part_name,
							String my_position_code, String my_position_name,
							String alarm) { 
		// Same selector rule as the entity tables: 1, 2 and 3 pick the first three user tables,
		// and any other value picks the fourth.
		String tableName = DATABASE_TABLE_USER_H;	
		if (table_top == 1) {
			tableName = DATABASE_TABLE_USER_H;
		} else if (table_top == 2) {
			tableName = DATABASE_TABLE_USER_C;
		} else if (table_top == 3) {
			tableName = DATABASE_TABLE_USER_P;
		} else {
			tableName = DATABASE_TABLE_USER_B;
		}
		// Finds the row tagged with value_my_user; only its count is used.
		Cursor cursor = mDb.query(tableName,
				new String[] { KEY_MY_USER }, KEY_MY_USER + "=?",
				new String[] { String.valueOf(value_my_user) }, null, null, null);
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, userId);
		initialValues.put(KEY_PWD, pwd);
		initialValues.put(KEY_CLASS, classify);
		initialValues.put(KEY_HIS_DUR, his_dur);
		initialValues.put(KEY_CP_CODE, cp_code);
		initialValues.put(KEY_MY_CODE, my_code);
		initialValues.put(KEY_MY_SERIAL, my_serial);
		initialValues.put(KEY_MY_USER_NAME, my_username);
		initialValues.put(KEY_MY_PART_CODE, my_part_code);
		initialValues.put(KEY_MY_PART_NAME, my_part_name);
		initialValues.put(KEY_MY_POSTION_CODE, my_position_code);
		initialValues.put(KEY_MY_POSTION_NAME, my_position_name);
		initialValues.put(KEY_MY_NAME, my_name);
		initialValues.put(KEY_ALARM, alarm);
		// Writing the tag back means the next call finds this row and updates it instead of adding
		// a second one.
		initialValues.put(KEY_MY_USER, value_my_user);
		
		// No tagged row gives an insert returning the row id, or -1 on failure. Otherwise every
		// tagged row is overwritten and the count is returned.
		if (cursor.getCount() == 0) {
			// insert
			cursor.close();
			return mDb.insert(tableName, null, initialValues);
		} else {
			// update purpose
			cursor.close();
			return mDb.update(tableName, initialValues, KEY_MY_USER + "=?",
					new String[] { String.valueOf(value_my_user) });
		}
	}
	
	/**
	 * Takes the same columns as insertUser but never inserts. It returns 0 when the selected table
	 * has no tagged row, and otherwise the number of rows updated.
	 */
	public long changeUserProperty(int table_top, String userId, String pwd, String classify, String his_dur, String cp_code, String my_code,
									String my_name, String my_serial, String my_username,
									String my_part_code, String my_part_name,
									String my_position_code, String my_position_name,
									String alarm) {	
		String tableName = DATABASE_TABLE_USER_H;
		if (table_top == 1) {
			tableName = DATABASE_TABLE_USER_H;
		} else if (table_top == 2) {
			tableName = DATABASE_TABLE_USER_C;
		} else if (table_top == 3) {
			tableName = DATABASE_TABLE_USER_P;
		} else {
			tableName = DATABASE_TABLE_USER_B;
		}
		Cursor cursor = mDb.query(tableName,
				new String[] { KEY_MY_USER }, KEY_MY_USER + "=?",
				new String[] { String.valueOf(value_my_user) }, null, null, null);
		
		if (cursor.getCount() == 0) {
			cursor.close();
			return 0;
		} else {
			ContentValues initialValues = new ContentValues();
			
			initialValues.put(KEY_ID, userId);
			initialValues.put(KEY_PWD, pwd);
			initialValues.put(KEY_CLASS, classify);
			initialValues.put(KEY_HIS_DUR, his_dur);
			initialValues.put(KEY_CP_CODE, cp_code);
			initialValues.put(KEY_MY_CODE, my_code);
			initialValues.put(KEY_MY_SERIAL, my_serial);
			initialValues.put(KEY_MY_USER_NAME, my_username);
			initialValues.put(KEY_MY_PART_CODE, my_part_code);
			initialValues.put(KEY_MY_PART_NAME, my_part_name);
			initialValues.put(KEY_MY_POSTION_CODE, my_position_code);
			initialValues.put(KEY_MY_POSTION_NAME, my_position_name);
			initialValues.put(KEY_MY_NAME, my_name);
			initialValues.put(KEY_ALARM, alarm);
			initialValues.put(KEY_MY_USER, value_my_user);
			
			cursor.close();
			return mDb.update(tableName, initialValues, KEY_MY_USER + "=?",
					new String[] { String.valueOf(value_my_user) });
		}				
	}
	
	/**
	 * Sets one column, named by key, on the tagged row. The key must be a real user-table column
	 * such as KEY_ALARM, or the update fails with an SQLException. Returns 0 without writing when
	 * no tagged row exists.
	 */
	public long changeUserFieldValue(int table_top, String key, String value) {	
		String tableName = DATABASE_TABLE_USER_H;
		if (table_top == 1) {
			tableName = DATABASE_TABLE_USER_H;
		} else if (table_top == 2) {
			tableName = DATABASE_TABLE_USER_C;
		} else if (table_top == 3) {
			tableName = DATABASE_TABLE_USER_P;
		} else {
			tableName = DATABASE_TABLE_USER_B;
		}
		Cursor cursor = mDb.query(tableName,
				new String[] { KEY_MY_USER }, KEY_MY_USER + "=?",
				new String[] { String.valueOf(value_my_user) }, null, null, null);
		
		if (cursor.getCount() == 0) {
			cursor.close();
			return 0;
		} else {
			ContentValues initialValues = new ContentValues();
			initialValues.put(key, value);
			
			cursor.close();
			return mDb.update(tableName, initialValues, KEY_MY_USER + "=?",
					new String[] { String.valueOf(value_my_user) });
		}				
	}
	
	/**
	 * Returns the one column named by key from every row of the selected user table, not only the
	 * tagged row, with the cursor on the first row.
	 */
	public Cursor retrieveUserFieldValue(int table_top, String key) throws SQLException {
		String tableName = DATABASE_TABLE_USER_H;
		if (table_top == 1) {
			tableName = DATABASE_TABLE_USER_H;
		} else if (table_top == 2) {
			tableName = DATABASE_TABLE_USER_C;
		} else if (table_top == 3) {
			tableName = DATABASE_TABLE_USER_P;
		} else {
			tableName = DATABASE_TABLE_USER_B;
		}
		
		Cursor mCursor = mDb.query(tableName, new String[] { key }, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;		
	}

	/**
	 * Return a Cursor positioned at the first user row of the selected table
	 * 
	 * @param table_top selects the user table
	 * @return Cursor over the user rows
	 */
	public Cursor retrieveUser(int table_top) throws SQLException {
		// Reads every row without filtering on my_user. The columns come back in the order listed,
		// so index 0 is userId, 12 is my_name and 13 is alarm; my_user itself is not included.
		String tableName = DATABASE_TABLE_USER_H;
		if (table_top == 1) {
			tableName = DATABASE_TABLE_USER_H;
		} else if (table_top == 2) {
			tableName = DATABASE_TABLE_USER_C;
		} else if (table_top == 3) {
			tableName = DATABASE_TABLE_USER_P;
		} else {
			tableName = DATABASE_TABLE_USER_B;
		}
		
		Cursor mCursor = mDb.query(tableName,
				new String[] { KEY_ID, KEY_PWD, KEY_CLASS,
						KEY_HIS_DUR, KEY_CP_CODE, KEY_MY_CODE, KEY_MY_SERIAL,
						KEY_MY_USER_NAME, KEY_MY_PART_CODE, KEY_MY_PART_NAME,
						KEY_MY_POSTION_CODE, KEY_MY_POSTION_NAME, KEY_MY_NAME, KEY_ALARM }, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	
	/**
	 * Adds a business entity only when its code is not already in the selected table. An existing
	 * code returns 0 and leaves the stored name and class unchanged.
	 */
	public long insertBzEntity(int table, String code, String name,	String class_e) {
		String tableName = DATABASE_TABLE_BZENTITY_H;
		if (table == 1) {
			tableName = DATABASE_TABLE_BZENTITY_H;
		} else if (table == 2) {
			tableName = DATABASE_TABLE_BZENTITY_C;
		} else if (table == 3) {
			tableName = DATABASE_TABLE_BZENTITY_P;
		} else {
			tableName = DATABASE_TABLE_BZENTITY_B;
		}
		
		Cursor cursor = mDb.query(tableName,
				new String[] { KEY_CODE }, KEY_CODE + "=?",
				new String[] { String.valueOf(code) }, null, null, null);
		// For example, inserting code "A1" twice gives a row id, then 0. An insert that fails
		// returns -1.
		if (cursor.getCount() == 0) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_CODE, code);
			initialValues.put(KEY_NAME, name);
			initialValues.put(KEY_CLASS_EN, class_e);
			cursor.close();
			return mDb.insert(tableName, null, initialValues);
		} else {
			cursor.close();
			return 0;
		}
	}

	/**
	 * Return a Cursor over the list of all business entities in the selected table
	 * 
	 * @return Cursor over all business entities
	 */
	public Cursor retrieveAllBzEntity(int table) {
		String tableName = DATABASE_TABLE_BZENTITY_H;
		if (table == 1) {
			tableName = DATABASE_TABLE_BZENTITY_H;
		} else if (table == 2) {
			tableName = DATABASE_TABLE_BZENTITY_C;
		} else if (table == 3) {
			tableName = DATABASE_TABLE_BZENTITY_P;
		} else {
			tableName = DATABASE_TABLE_BZENTITY_B;
		}
		
		// Returns the code, name and class of every entity in the selected table, in no set order.
		Cursor mCursor = mDb.query(tableName, new String[] { KEY_CODE,
				KEY_NAME, KEY_CLASS_EN },
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Return a Cursor positioned at the business entity that matches the given name
	 * 
	 * @param name name of entity to retrieve
	 * @return Cursor positioned to matching entity, if found
	 */
	public Cursor retrieveBzEntityByName(int table, String name) {
		String tableName = DATABASE_TABLE_BZENTITY_H;
		if (table == 1) {
			tableName = DATABASE_TABLE_BZENTITY_H;
		} else if (table == 2) {
			tableName = DATABASE_TABLE_BZENTITY_C;
		} else if (table == 3) {
			tableName = DATABASE_TABLE_BZENTITY_P;
		} else {
			tableName = DATABASE_TABLE_BZENTITY_B;
		}
		// Names are not unique, so several rows may match; the cursor sits on the first. No match
		// leaves an empty cursor.
		Cursor mCursor = mDb.query(tableName, new String[] { KEY_CODE, 
				KEY_NAME, KEY_CLASS_EN }, 
				KEY_NAME + "=?",
				new String[] { String.valueOf(name) }, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor retrieveBzEntityByCode(int table, String code) {
		String tableName = DATABASE_TABLE_BZENTITY_H;
		if (table == 1) {
			tableName = DATABASE_TABLE_BZENTITY_H;
		} else if (table == 2) {
			tableName = DATABASE_TABLE_BZENTITY_C;
		} else if (table == 3) {
			tableName = DATABASE_TABLE_BZENTITY_P;
		} else {
			tableName = DATABASE_TABLE_BZENTITY_B;
		}
		
		// Code is not declared unique in the schema, but insertBzEntity never adds a second row
		// with the same code.
		Cursor mCursor = mDb.query(tableName, new String[] { KEY_CODE, 
				KEY_NAME, KEY_CLASS_EN }, 
				KEY_CODE + "=?",
				new String[] { String.valueOf(code) }, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Rewrites the name and class of the entity with this code, and returns the number of rows
	 * updated. An absent code returns 0 and nothing is inserted.
	 */
	public long changeBzEntityProperty(int table, String code, String Name,
			String Class) {
		
		String tableName = DATABASE_TABLE_BZENTITY_H;
		if (table == 1) {
			tableName = DATABASE_TABLE_BZENTITY_H;
		} else if (table == 2) {
			tableName = DATABASE_TABLE_BZENTITY_C;
		} else if (table == 3) {
			tableName = DATABASE_TABLE_BZENTITY_P;
		} else {
			tableName = DATABASE_TABLE_BZENTITY_B;
		}
	
		
		Cursor cursor = mDb.query(tableName,
				new String[] { KEY_CODE }, KEY_CODE + "=?",
				new String[] { String.valueOf(code) }, null, null, null);
		
		if (cursor.getCount() == 0) {
			cursor.close();
			return 0;
		} else {
			ContentValues initialValues = new ContentValues();
			// The code is written back unchanged, so the row keeps the key it was found by.
			initialValues.put(KEY_CODE, code);
			initialValues.put(KEY_NAME, Name);
			initialValues.put(KEY_CLASS_EN, Class);
			cursor.close();
			return mDb.update(tableName, initialValues, KEY_CODE + "=?",
					new String[] { String.valueOf(code) });
		}
	}
	
}
