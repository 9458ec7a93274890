/*
 * Stores signed-in users in a local SQLite file with two tables: s_u for account users and s_u_p
 * for phone-number users. init must run first: it fixes the file path, creates the tables if the
 * file is missing, and sets up the static db that both DAO classes use for every query. The outer
 * static methods either pick one table (save) or act on both (delete, updata, clearToken), then
 * notify every registered DbChangeListener. Reads return users newest first by last_login_time,
 * which insert and update set to the current time.
 */
package com.mitanor.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitanor.sdk.data.model.User;
import com.mitanor.sdk.utils.Db;
import com.mitanor.sdk.utils.ZFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class UserDb extends Db {
	public static class DbOpenHelper extends SQLiteOpenHelper {
		/**
		 * Computed once, when DbOpenHelper is first loaded, from SDK_USER_PATH at that moment.
		 * init assigns SDK_USER_PATH before touching this class, so the path becomes <files
		 * dir>/user_db/user.db; later changes to SDK_USER_PATH are not seen here.
		 */
		public static String DATABASE_PATH = SDK_USER_PATH + SDK_USER_DB;
		static final int DB_VERSION = 1;

		public DbOpenHelper(Context context) {
			super(context, DATABASE_PATH, null, DB_VERSION);
		}

		/**
		 * Opens the file at DATABASE_PATH directly instead of through SQLiteOpenHelper's usual
		 * path, so onCreate and onUpgrade are not run from here; that is why init builds the
		 * tables itself when the file is missing.
		 */
		@Override
		public synchronized SQLiteDatabase getReadableDatabase() {
			return (SQLiteDatabase.openDatabase(DATABASE_PATH, null,
					SQLiteDatabase.OPEN_READONLY));
		}

		/**
		 * Same direct open, in read-write mode; each call opens a new connection.
		 */
		@Override
		public synchronized SQLiteDatabase getWritableDatabase() {
			return (SQLiteDatabase.openDatabase(DATABASE_PATH, null,
					SQLiteDatabase.OPEN_READWRITE));
		}

		/**
		 * 创建表</br>
		 * s_u ------------用户</br>
		 * s_u_p ------------手机号用户
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The user column of s_u may hold a combined name and phone, as built in
			// UserDao.insert.
			String TB_USER = "create table " + "s_u ( " + "id int primary key,"
					+ "user varchar(100)," + "login_alias varchar(100),"
					+ "session varchar(100)," + "token varchar(100),"
					+ "last_login_time long" + ");";
			db.execSQL(TB_USER);

			/** add User db by phone number. */
			TB_USER = "create table " + "s_u_p ( " + "id int primary key,"
					+ "phone varchar(11)," + "login_alias varchar(100),"
					+ "token varchar(100)," + "last_login_time long" + ");";
			db.execSQL(TB_USER);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading drops both tables, with every stored user and token, then recreates them
			// empty.
			db.execSQL("DROP TABLE IF EXISTS s_u");
			db.execSQL("DROP TABLE IF EXISTS s_u_p");
			onCreate(db);
		}
	}

	/**
	 * Works on the s_u table. The methods index TABLE_COLUMNS by position (0 id, 1 user, 2
	 * login_alias, 3 session, 4 token, 5 last_login_time), so its order must not change.
	 */
	public static class UserDao {
		final static String TABLE_NAME = "s_u";
		final static String[] TABLE_COLUMNS = { "id", "user", "login_alias",
				"session", "token", "last_login_time" };

		public static List<User> Users(int limit) {
			return new ArrayList<User>(Arrays.asList(all(limit)));
		}

		static User[] all() {
			return all(-1);
		}

		/**
		 * Returns at most limit users, newest login first. A negative limit, or one above the row
		 * count, is clamped to the row count: with 5 rows, limit 3 gives 3 users and limit -1
		 * gives 5. A null cursor or any exception yields an empty array, and the cursor is closed
		 * in finally.
		 */
		static User[] all(int limit) {
			Cursor cursor = null;
			User[] ret = {};
			try {
				cursor = db.query(TABLE_NAME, TABLE_COLUMNS,
						null, null, null, null, "last_login_time desc");
				if (cursor == null) {
					ret = new User[0];
					return ret;
				}
				if (limit < 0 || cursor.getCount() < limit) {
					limit = cursor.getCount();
				}
				cursor.moveToFirst();
				// Sized to the clamped limit, so the loop fills every slot unless the cursor runs
				// out early.
				ret = new User[limit];
				User user;
				for (int i = 0; !cursor.isAfterLast() && i < limit; i++) {
					user = new User();
					user.userId = cursor.getInt(cursor
							.getColumnIndex(TABLE_COLUMNS[0]));
					user.user = cursor.getString(cursor
							.getColumnIndex(TABLE_COLUMNS[1]));
					user.loginAlias = cursor.getString(cursor
							.getColumnIndex(TABLE_COLUMNS[2]));
					user.token = cursor.getString(cursor
							.getColumnIndex(TABLE_COLUMNS[4]));
					user.session = cursor.getString(cursor
							.getColumnIndex(TABLE_COLUMNS[3]));
					user.lastLoginTime = cursor.getLong(cursor
							.getColumnIndex(TABLE_COLUMNS[5]));
					ret[i] = user;
					cursor.moveToNext();
				}
				return ret;
			} catch (Exception e) {
				e.printStackTrace();
				return new User[0];
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		public static int delete(String id) {
			return db.delete(TABLE_NAME, "id=?", new String[] { id });
		}

		public static List<User> entityAllUsers() {
			return new ArrayList<User>(Arrays.asList(all()));
		}

		public static boolean exist(int userId) {
			return db.exist(TABLE_NAME, "id=?",
					new String[] { String.valueOf(userId) });
		}

		/**
		 * Inserts only new ids: returns false for null or for an id already in s_u, and save
		 * relies on that false to fall back to update.
		 */
		static boolean insert(User user) {
			if (user == null)
				return false;

			if (db.exist(TABLE_NAME, "id=?",
					new String[] { String.valueOf(user.userId) })) {
				return false;
			}

			ContentValues values = new ContentValues();
			values.put(TABLE_COLUMNS[0], user.userId);
			// The user column gets the name, the phone, or both as name(phone): user "amy" with
			// phone "123" is stored as "amy(123)", and with no name it is just "123". all() reads
			// this text back into user.user only.
			if (user.phone == null) {
				values.put(TABLE_COLUMNS[1], user.user);
			} else {
				if (user.user == null) {
					values.put(TABLE_COLUMNS[1], user.phone);
				} else {
					values.put(TABLE_COLUMNS[1], user.user + "(" + user.phone
							+ ")");
				}
			}

			values.put(TABLE_COLUMNS[4], user.token);
			values.put(TABLE_COLUMNS[3], user.session);
			values.put(TABLE_COLUMNS[2], user.loginAlias);
			// Stamps the login time in milliseconds, which drives the newest-first order in all()
			// and newToken.
			values.put(TABLE_COLUMNS[5], new Date().getTime());

			return db.insert(TABLE_NAME, values) > 0;
		}

		/**
		 * Reads the token column from the first row for userId; getNewToken calls this only after
		 * exist has found the id.
		 */
		public static String newToken(int userId) {
			String token = null;
			Cursor cursor = db
					.query(TABLE_NAME, TABLE_COLUMNS, "id=?",
							new String[] { String.valueOf(userId) }, null,
							null, "last_login_time desc");
			if (cursor != null) {
				cursor.moveToFirst();
				token = cursor.getString(cursor
						.getColumnIndex(TABLE_COLUMNS[4]));
				cursor.close();
			}

			return token;
		}

		public static void save(User user) {
			if (!insert(user))
				update(user);
		}

		/**
		 * Returns 0 without writing if the id is absent. Otherwise it rewrites every column but
		 * id, using the same name/phone rule as insert, and refreshes last_login_time, which moves
		 * the user to the front of all().
		 */
		public static int update(User user) {
			if (!db.exist(TABLE_NAME, "id=?",
					new String[] { String.valueOf(user.userId) })) {
				return 0;
			} else {
				ContentValues values = new ContentValues();
				if (user.phone == null) {
					values.put(TABLE_COLUMNS[1], user.user);
				} else {
					if (user.user == null) {
						values.put(TABLE_COLUMNS[1], user.phone);
					} else {
						values.put(TABLE_COLUMNS[1], user.user + "("
								+ user.phone + ")");
					}
				}
				values.put(TABLE_COLUMNS[4], user.token);
				values.put(TABLE_COLUMNS[3], user.session);
				values.put(TABLE_COLUMNS[2], user.loginAlias);
				values.put(TABLE_COLUMNS[5], System.currentTimeMillis());
				return db.update(TABLE_NAME, values, "id=?",
						new String[] { String.valueOf(user.userId) });
			}
		}
	}

	/**
	 * Mirror of UserDao for s_u_p, which has no session column, so token sits at index 3 and
	 * last_login_time at index 4 rather than 4 and 5.
	 */
	public static class UserPhoneDao {
		final static String TABLE_NAME = "s_u_p";
		final static String[] TABLE_COLUMNS = { "id", "phone", "login_alias",
				"token", "last_login_time" };

		public static List<User> Users(int limit) {
			return new ArrayList<User>(Arrays.asList(all(limit)));
		}

		static User[] all() {
			return all(-1);
		}

		/**
		 * Same clamping, ordering and error handling as UserDao.all; only id, phone, login_alias,
		 * token and time are filled, and session stays unset.
		 */
		static User[] all(int limit) {
			Cursor cursor = null;
			User[] ret = {};
			try {
				cursor = db.query(TABLE_NAME, TABLE_COLUMNS,
						null, null, null, null, "last_login_time desc");
				if (cursor == null) {
					ret = new User[0];
					return ret;
				}
				if (limit < 0 || cursor.getCount() < limit) {
					limit = cursor.getCount();
				}
				cursor.moveToFirst();
				ret = new User[limit];
				User user;
				for (int i = 0; !cursor.isAfterLast() && i < limit; i++) {
					user = new User();
					user.userId = cursor.getInt(cursor
							.getColumnIndex(TABLE_COLUMNS[0]));
					user.phone = cursor.getString(cursor
							.getColumnIndex(TABLE_COLUMNS[1]));
					user.loginAlias = cursor.getString(cursor
							.getColumnIndex(TABLE_COLUMNS[2]));
					user.token = cursor.getString(cursor
							.getColumnIndex(TABLE_COLUMNS[3]));
					user.lastLoginTime = cursor.getLong(cursor
							.getColumnIndex(TABLE_COLUMNS[4]));
					ret[i] = user;
					cursor.moveToNext();
				}

				return ret;
			} catch (Exception e) {
				e.printStackTrace();

				return new User[0];
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}

		public static int delete(String id) {
			return db.delete(TABLE_NAME, "id=?", new String[] { id });
		}

		public static List<User> entityAllUsers() {
			return new ArrayList<User>(Arrays.asList(all()));
		}

		public static boolean exist(int userId) {
			return db.exist(TABLE_NAME, "id=?",
					new String[] { String.valueOf(userId) });
		}

		/**
		 * Refuses null or an existing id; phone is stored as given, with no combining.
		 */
		static boolean insert(User user) {
			if (user == null)
				return false;

			if (db.exist(TABLE_NAME, "id=?",
					new String[] { String.valueOf(user.userId) })) {
				return false;
			}

			ContentValues values = new ContentValues();
			values.put(TABLE_COLUMNS[0], user.userId);
			values.put(TABLE_COLUMNS[1], user.phone);
			values.put(TABLE_COLUMNS[3], user.token);
			values.put(TABLE_COLUMNS[4], new Date().getTime());
			values.put(TABLE_COLUMNS[2], user.loginAlias);
			return db.insert(TABLE_NAME, values) > 0;
		}

		/**
		 * Same as UserDao.newToken, but token is column index 3 here.
		 */
		public static String newToken(int userId) {
			String token = null;
			Cursor cursor = db
					.query(TABLE_NAME, TABLE_COLUMNS, "id=?",
							new String[] { String.valueOf(userId) }, null,
							null, "last_login_time desc");
			if (cursor != null) {
				cursor.moveToFirst();
				token = cursor.getString(cursor
						.getColumnIndex(TABLE_COLUMNS[3]));
				cursor.close();
			}

			return token;
		}

		public static void save(User user) {
			if (!insert(user))
				update(user);
		}

		/**
		 * Returns 0 if the id is absent; otherwise it overwrites phone, token, alias and the login
		 * time.
		 */
		public static int update(User user) {
			if (!db.exist(TABLE_NAME, "id=?",
					new String[] { String.valueOf(user.userId) })) {
				return 0;
			} else {
				ContentValues values = new ContentValues();
				values.put(TABLE_COLUMNS[1], user.phone);
				values.put(TABLE_COLUMNS[3], user.token);
				values.put(TABLE_COLUMNS[2], user.loginAlias);
				values.put(TABLE_COLUMNS[4], System.currentTimeMillis());

				return db.update(TABLE_NAME, values, "id=?",
						new String[] { String.valueOf(user.userId) });
			}
		}

	}

	/**
	 * Shared by both DAOs and null until init runs, so any DAO call or colse made before init
	 * throws a NullPointerException.
	 */
	private static Db db;

	private static String SDK_USER_PATH = null;

	private static String SDK_USER_DB = "/user.db";

	/**
	 * Public and reassignable; addDbChangeListener recreates it if it has been set to null.
	 */
	public static List<DbChangeListener> dbChangeListeners = new ArrayList<DbChangeListener>();

	public static interface DbChangeListener {
		void onUserSave();

		void onUserUpdate();

		void onUserDelete();
	}

	public static void addDbChangeListener(DbChangeListener listener) {
		if (dbChangeListeners == null) {
			dbChangeListeners = new ArrayList<UserDb.DbChangeListener>();
		}
		dbChangeListeners.add(listener);
	}

	/**
	 * 删除用户记录
	 * 
	 * @param user
	 */
	public static void clearToken(User user) {
		// Removes the id from both tables and fires onUserDelete even if neither table held it; it
		// behaves the same as delete.
		if (user != null) {
			UserPhoneDao.delete(String.valueOf(user.userId));
			UserDao.delete(String.valueOf(user.userId));
			if (dbChangeListeners.size() > 0) {
				for (DbChangeListener dbChangeListener : dbChangeListeners)
					dbChangeListener.onUserDelete();
			}
		}
	}

	/**
	 * 关闭数据库
	 */
	public static void colse() {
		// Needs init to have run, since db is null before it.
		db.dispose();
	}

	/**
	 * 删除用户
	 * 
	 * @param user
	 */

	public static void delete(User user) {
		if (user != null) {
			UserPhoneDao.delete(String.valueOf(user.userId));
			UserDao.delete(String.valueOf(user.userId));
			if (dbChangeListeners.size() > 0) {
				for (DbChangeListener dbChangeListener : dbChangeListeners)
					dbChangeListener.onUserDelete();
			}
		}
	}

	/**
	 * Checks the phone table first, so an id present in both tables returns the s_u_p token;
	 * returns null if neither table has the id.
	 */
	public static String getNewToken(int userId) {
		if (UserPhoneDao.exist(userId))
			return UserPhoneDao.newToken(userId);
		else if (UserDao.exist(userId))
			return UserDao.newToken(userId);
		else
			return null;
	}

	public static void init(Context context) {
		// Must run before any other call here, because this path is fixed into
		// DbOpenHelper.DATABASE_PATH on the first access just below.
		UserDb.SDK_USER_PATH = context.getFilesDir() + "/user_db";
		ZFile.ensureDir(UserDb.SDK_USER_PATH);

		File file = new File(DbOpenHelper.DATABASE_PATH);
		// A missing file is created and its tables built by calling onCreate directly, since the
		// helper's overridden open methods never run it.
		if (!file.exists()) {
			ZFile.ensureDir(file.getParent());
			SQLiteDatabase dbTemp = SQLiteDatabase.openOrCreateDatabase(
					DbOpenHelper.DATABASE_PATH, null);
			new DbOpenHelper(context).onCreate(dbTemp);
			dbTemp.close();
		}

		db = new Db();
		// Every later DAO call goes through this Db instance.
		db.init(new DbOpenHelper(context.getApplicationContext()));
	}

	public static void removeDbChangeListener(DbChangeListener listener) {
		if (dbChangeListeners != null && dbChangeListeners.contains(listener))
			dbChangeListeners.remove(listener);
	}

	/**
	 * isPhone picks the table. save inserts new ids and updates existing ones, and listeners get
	 * onUserSave in either case.
	 */
	public static void save(User user, boolean isPhone) {
		if (user != null) {
			if (!isPhone)
				UserDao.save(user);
			else
				UserPhoneDao.save(user);

			if (dbChangeListeners.size() > 0) {
				for (DbChangeListener dbChangeListener : dbChangeListeners)
					dbChangeListener.onUserSave();
			}
		}
	}

	/**
	 * Updates the id in both tables. Each update writes nothing and returns 0 where the id is
	 * absent, and onUserUpdate fires regardless.
	 */
	public static void updata(User user) {
		if (user != null) {
			UserDao.update(user);
			UserPhoneDao.update(user);
			if (dbChangeListeners.size() > 0) {
				for (DbChangeListener dbChangeListener : dbChangeListeners)
					dbChangeListener.onUserUpdate();
			}
		}
	}
}
