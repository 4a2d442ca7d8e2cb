/*
 * Keeps the app's local SQLite data in seven tables, which SQLiteOpenHelper creates on first open
 * and drops and rebuilds when the version changes. Every write goes through getValues, which turns
 * a screen's Bundle into ContentValues by one of the key tables. Writes return 1 or 0, or a row
 * count, and reads return Cursors that the caller closes. The four collision tables share the
 * column "Id", which links the steps of one report. UpdateCollisionId moves a report from its
 * local id to the server's, and deleteCollisionIdById removes all four steps together. The caller
 * passes the SQLiteDatabase to every method.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

/**
 * Local storage of the app: the user's profile (with the insurance columns), the vehicles, the
 * driver's license plates and the four steps of a collision report, each step stored per
 * collision id ("Id").
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The file name in the app's databases directory; changing it makes the app start from a new,
	 * empty database.
	 */
	private static final String DATABASE_NAME = "dealership.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which drops every
	 * table, so all stored profiles, vehicles and reports are lost.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Send-once flag read by Main: true when the process starts, cleared once the stored profile
	 * has been sent.
	 */
	public static boolean status = true;

	/**
	 * The CREATE and DROP statements and every query use these names. Renaming one without raising
	 * DATABASE_VERSION leaves existing databases with the old table, and queries can't find the
	 * new one.
	 */
	private static final String TABLE_USER = "user_profile";
	private static final String TABLE_VEHICLE = "vehicle_profile";
	private static final String TABLE_LICENSE = "driver_license";
	private static final String TABLE_ACCIDENT = "accident_info";
	private static final String TABLE_OTHER_DRIVER = "other_driver_info";
	private static final String TABLE_POLICE = "police_info";
	private static final String TABLE_ADDITIONAL = "additional_info";

	// Each pair is {Bundle key, column}.
	private static final String[][] USER_KEYS = { { "user_id", "user_id" }, { "fname", "fname" },
			{ "lname", "lname" }, { "phone", "phone" }, { "email", "email" }, { "address", "address" },
			{ "zipcode", "zipcode" }, { "pushNotiFlag", "pushNotiFlag" } };
	/**
	 * Insurance goes into the user table as well. Its Bundle key "userId" lands in user_id, so
	 * insurance and profile share a row when the two ids match.
	 */
	private static final String[][] INSURANCE_KEYS = { { "userId", "user_id" }, { "vendor", "vendor" },
			{ "policy_number", "policy_number" }, { "agent_name", "agent_name" },
			{ "agent_no", "agent_no" }, { "agent_email", "agent_email" } };
	/**
	 * Here the Bundle keys differ from the columns: "Number Plate" goes to number_plate and
	 * "liucense_plate" goes to license_plate. "id" is not listed, so in insertVehicleProfile it
	 * only picks the row and is never written.
	 */
	private static final String[][] VEHICLE_KEYS = { { "userid", "userid" }, { "make", "make" },
			{ "model", "model" }, { "year", "year" }, { "mileage", "mileage" },
			{ "Number Plate", "number_plate" }, { "liucense_plate", "license_plate" },
			{ "license_plate_explanation", "license_plate_explanation" } };
	/**
	 * The Bundle's "driver_exp_date" is stored as driver_expirydate, so readers of
	 * getDriverLicenseList must use that column name.
	 */
	private static final String[][] LICENSE_KEYS = { { "id", "id" }, { "driver_license", "driver_license" },
			{ "driver_exp_date", "driver_expirydate" } };
	/**
	 * Each collision table lists "Id" first. If the Bundle lacks "Id", the row is inserted with a
	 * null Id, and no "Id = ?" query ever finds it.
	 */
	private static final String[][] ACCIDENT_KEYS = { { "Id", "Id" }, { "userId", "userId" },
			{ "collision_date_time", "collision_date_time" }, { "collision_address", "collision_address" },
			{ "collision_description", "collision_description" }, { "collision_vehicle", "collision_vehicle" },
			{ "collision_weather", "collision_weather" }, { "collision_image1", "collision_image1" },
			{ "collision_image2", "collision_image2" }, { "collision_image3", "collision_image3" },
			{ "collision_image4", "collision_image4" }, { "collision_image5", "collision_image5" },
			{ "collision_value", "collision_value" } };
	/**
	 * The other-driver step has no userId column, so the collision Id is its only link to the
	 * report.
	 */
	private static final String[][] OTHER_DRIVER_KEYS = { { "Id", "Id" },
			{ "collision_other_drivername", "collision_other_drivername" },
			{ "collision_other_driverphone", "collision_other_driverphone" },
			{ "collision_other_driverlic", "collision_other_driverlic" },
			{ "collision_other_driver_plate_pic", "collision_other_driver_plate_pic" },
			{ "collision_other_driver_insurance_co", "collision_other_driver_insurance_co" },
			{ "collision_other_driver_insurance_no_pic", "collision_other_driver_insurance_no_pic" },
			{ "collision_image6", "collision_image6" }, { "collision_image7", "collision_image7" },
			{ "collision_image8", "collision_image8" }, { "collision_value", "collision_value" } };
	private static final String[][] POLICE_KEYS = { { "Id", "Id" }, { "userId", "userId" },
			{ "collision_police_name", "collision_police_name" },
			{ "collision_police_phone", "collision_police_phone" },
			{ "collision_police_batch", "collision_police_batch" },
			{ "collision_report_no", "collision_report_no" }, { "collision_value", "collision_value" } };
	private static final String[][] ADDITIONAL_KEYS = { { "Id", "Id" }, { "userId", "userId" },
			{ "collision_address", "collision_address" },
			{ "collision_witness1_name", "collision_witness1_name" },
			{ "collision_witness1_contact", "collision_witness1_contact" },
			{ "collision_witness2_name", "collision_witness2_name" },
			{ "collision_witness2_contact", "collision_witness2_contact" },
			{ "collision_notes", "collision_notes" }, { "collision_value", "collision_value" } };

	/**
	 * Nothing is opened here; the file is created or upgraded on the first getWritableDatabase
	 * call.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every table has its own AUTOINCREMENT _id. The app's ids (user_id, id, Id) are ordinary
		// columns with no UNIQUE constraint, so nothing stops two rows from sharing one.
		db.execSQL("CREATE TABLE " + TABLE_USER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT,"
				+ " fname TEXT, lname TEXT, phone TEXT, email TEXT, address TEXT, zipcode TEXT,"
				+ " pushNotiFlag INTEGER, vendor TEXT, policy_number TEXT, agent_name TEXT,"
				+ " agent_no TEXT, agent_email TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_VEHICLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT,"
				+ " make TEXT, model TEXT, year TEXT, mileage TEXT, number_plate TEXT,"
				+ " license_plate TEXT, license_plate_explanation TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_LICENSE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT,"
				+ " driver_license TEXT, driver_expirydate TEXT)");
		// Id is INTEGER, so SQLite's column affinity stores the text that getValues writes, such
		// as "12", as the number 12. The "Id = ?" lookups, bound as text, still match it.
		db.execSQL("CREATE TABLE " + TABLE_ACCIDENT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Id INTEGER,"
				+ " userId TEXT, collision_date_time TEXT, collision_address TEXT,"
				+ " collision_description TEXT, collision_vehicle TEXT, collision_weather TEXT,"
				+ " collision_image1 TEXT, collision_image2 TEXT, collision_image3 TEXT,"
				+ " collision_image4 TEXT, collision_image5 TEXT, collision_value TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_OTHER_DRIVER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Id INTEGER,"
				+ " collision_other_drivername TEXT, collision_other_driverphone TEXT,"
				+ " collision_other_driverlic TEXT, collision_other_driver_plate_pic TEXT,"
				+ " collision_other_driver_insurance_co TEXT, collision_other_driver_insurance_no_pic TEXT,"
				+ " collision_image6 TEXT, collision_image7 TEXT, collision_image8 TEXT,"
				+ " collision_value TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_POLICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Id INTEGER,"
				+ " userId TEXT, collision_police_name TEXT, collision_police_phone TEXT,"
				+ " collision_police_batch TEXT, collision_report_no TEXT, collision_value TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_ADDITIONAL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Id INTEGER,"
				+ " userId TEXT, collision_address TEXT, collision_witness1_name TEXT,"
				+ " collision_witness1_contact TEXT, collision_witness2_name TEXT,"
				+ " collision_witness2_contact TEXT, collision_notes TEXT, collision_value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All seven tables are dropped before onCreate rebuilds them, so nothing from oldVersion
		// is carried over.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VEHICLE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LICENSE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCIDENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_OTHER_DRIVER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_POLICE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADDITIONAL);
		onCreate(db);
	}

	/**
	 * Copies the Bundle keys that are present into their columns. A key the Bundle lacks leaves
	 * its column out, so an update keeps the stored value; a key holding null stores null.
	 */
	private ContentValues getValues(Bundle data, String[][] keys) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < keys.length; i++) {
			if (data.containsKey(keys[i][0])) {
				Object value = data.get(keys[i][0]);
				if (value == null) {
					values.putNull(keys[i][1]);
				} else {
					// Bundle.get returns the boxed value, so an int 7 and a String "7" both become
					// the text "7"; INTEGER columns then convert numeric text.
					values.put(keys[i][1], value.toString());
				}
			}
		}
		return values;
	}

	/** 1 when the row was written, 0 otherwise. */
	private int insert(SQLiteDatabase db, String table, ContentValues values) {
		// SQLiteDatabase.insert reports a failed write as -1 instead of throwing, and that is
		// turned into 0 here.
		return db.insert(table, null, values) != -1 ? 1 : 0;
	}

	/** The collision id of a Bundle, put as an int or as a String. */
	private String getCollisionId(Bundle data) {
		// String.valueOf gives "12" for both 12 and "12". A missing key gives the text "null",
		// which matches no row.
		return String.valueOf(data.get("Id"));
	}

	/*********************** User profile and insurance ***********************/

	/** The user's row, with the profile and the insurance columns. */
	public Cursor getUserProfileById(SQLiteDatabase db, String userId) {
		if (userId == null) {
			// SQL "= ?" never matches a null value, so a null id needs its own IS NULL query.
			// Ordering by _id puts the first-inserted row first.
			return db.query(TABLE_USER, null, "user_id IS NULL", null, null, null, "_id");
		}
		return db.query(TABLE_USER, null, "user_id = ?", new String[] { userId }, null, null, "_id");
	}

	/** Inserts the profile under the Bundle's "user_id"; 1 on success. */
	public int insertUserProfile(SQLiteDatabase db, Bundle data) {
		return insert(db, TABLE_USER, getValues(data, USER_KEYS));
	}

	/** Updates the profile columns of the row of the Bundle's "user_id" (inserting it when missing); 1 on success. */
	public int updateUserProfile(SQLiteDatabase db, Bundle data) {
		ContentValues values = getValues(data, USER_KEYS);
		// The update changes every row with this user_id. Only when none matched does it insert,
		// so the first save creates the row and later saves change it.
		if (db.update(TABLE_USER, values, "user_id = ?", new String[] { data.getString("user_id") }) > 0) {
			return 1;
		}
		// The insert reuses the same values, so the new row holds only the keys the Bundle
		// carried.
		return insert(db, TABLE_USER, values);
	}

	/** Inserts a row holding the insurance under the Bundle's "userId"; 1 on success. */
	public int insertInsurance(SQLiteDatabase db, Bundle data) {
		// This always adds a row, even when the user already has one; updateInsurance is the call
		// that writes into an existing profile row.
		return insert(db, TABLE_USER, getValues(data, INSURANCE_KEYS));
	}

	/** Updates the insurance columns of the row of the Bundle's "userId" (inserting it when missing); 1 on success. */
	public int updateInsurance(SQLiteDatabase db, Bundle data) {
		ContentValues values = getValues(data, INSURANCE_KEYS);
		// The insurance key "userId" is matched against user_id, so only the insurance columns the
		// Bundle carries change and the profile columns stay as they were.
		if (db.update(TABLE_USER, values, "user_id = ?", new String[] { data.getString("userId") }) > 0) {
			return 1;
		}
		return insert(db, TABLE_USER, values);
	}

	/*********************** Vehicles ***********************/

	/** All stored vehicles, oldest first. */
	public Cursor getVehicleProfile(SQLiteDatabase db) {
		return db.query(TABLE_VEHICLE, null, null, null, null, null, "_id");
	}

	/**
	 * The lookup uses the table's own _id, the value found in the Cursor that getVehicleProfile
	 * returns.
	 */
	public Cursor getVehicleProfileById(SQLiteDatabase db, int id) {
		return db.query(TABLE_VEHICLE, null, "_id = ?", new String[] { String.valueOf(id) }, null, null, null);
	}

	/**
	 * With an "id" key the Bundle updates that row (keeping the columns it lacks); without one a
	 * new row is inserted. 1 on success.
	 */
	public int insertVehicleProfile(SQLiteDatabase db, Bundle data) {
		ContentValues values = getValues(data, VEHICLE_KEYS);
		if (data.containsKey("id")) {
			// Example: a Bundle with id 3 and make "X" changes only make on row _id 3. When no row
			// has _id 3, the result is 0 and nothing is inserted.
			return db.update(TABLE_VEHICLE, values, "_id = ?", new String[] { String.valueOf(data.get("id")) }) > 0 ? 1 : 0;
		}
		return insert(db, TABLE_VEHICLE, values);
	}

	/** The number of rows deleted: 1 on success. */
	public int deleteVehicleProfileById(SQLiteDatabase db, int id) {
		// _id is the primary key, so the result is 0 or 1.
		return db.delete(TABLE_VEHICLE, "_id = ?", new String[] { String.valueOf(id) });
	}

	/*********************** Driver's license plates ***********************/

	/** All plates, oldest first, with the expiry in driver_expirydate. */
	public Cursor getDriverLicenseList(SQLiteDatabase db) {
		return db.query(TABLE_LICENSE, null, null, null, null, null, "_id");
	}

	/** Keys "id", "driver_license" and "driver_exp_date"; 1 on success. */
	public int insertDriverLicense(SQLiteDatabase db, Bundle data) {
		return insert(db, TABLE_LICENSE, getValues(data, LICENSE_KEYS));
	}

	/** Updates the plate whose id is the Bundle's "id"; the number of rows updated. */
	public int updateDriverLicense(SQLiteDatabase db, Bundle data) {
		// The match is on the stored id column, not on _id, and getString gives null unless "id"
		// was put as a String. Only the columns the Bundle carries change.
		return db.update(TABLE_LICENSE, getValues(data, LICENSE_KEYS), "id = ?", new String[] { data.getString("id") });
	}

	/** Deletes by the plate text; the number of rows deleted. */
	public int deleteDriverLicenseByValue(SQLiteDatabase db, String value) {
		// Every row holding exactly that text is removed, so duplicates go together and the result
		// counts them all.
		return db.delete(TABLE_LICENSE, "driver_license = ?", new String[] { value });
	}

	/*********************** Collision report ***********************/

	public Cursor getAccidentInfoById(SQLiteDatabase db, int collisionId) {
		// Inserting a step twice for one collision leaves two rows; ordering by _id puts the
		// earliest first.
		return db.query(TABLE_ACCIDENT, null, "Id = ?", new String[] { String.valueOf(collisionId) }, null, null, "_id");
	}

	public int insert_AccidentInfo(SQLiteDatabase db, Bundle data, boolean flag) {
		// This always adds a row, so the caller picks between it and update_AccidentInfo;
		// inserting twice for one Id gives two rows.
		return insert(db, TABLE_ACCIDENT, getValues(data, ACCIDENT_KEYS));
	}

	/** Updates the row of the Bundle's "Id"; the number of rows updated. */
	public int update_AccidentInfo(SQLiteDatabase db, Bundle data, boolean flag) {
		// Every row with that Id is updated. A result of 0 means this step was never inserted for
		// the collision.
		return db.update(TABLE_ACCIDENT, getValues(data, ACCIDENT_KEYS), "Id = ?", new String[] { getCollisionId(data) });
	}

	public Cursor getOtherDriverInfoById(SQLiteDatabase db, int collisionId) {
		return db.query(TABLE_OTHER_DRIVER, null, "Id = ?", new String[] { String.valueOf(collisionId) }, null, null, "_id");
	}

	public int insert_OtherDriverInfo(SQLiteDatabase db, Bundle data, boolean flag) {
		return insert(db, TABLE_OTHER_DRIVER, getValues(data, OTHER_DRIVER_KEYS));
	}

	public int update_OtherDriverInfo(SQLiteDatabase db, Bundle data, boolean flag) {
		// As with the accident step, 0 rows updated means no other-driver row exists yet for that
		// Id.
		return db.update(TABLE_OTHER_DRIVER, getValues(data, OTHER_DRIVER_KEYS), "Id = ?", new String[] { getCollisionId(data) });
	}

	public Cursor getPoliceInfoById(SQLiteDatabase db, int collisionId) {
		return db.query(TABLE_POLICE, null, "Id = ?", new String[] { String.valueOf(collisionId) }, null, null, "_id");
	}

	/** PoliceInfo puts "Id" as a String. */
	public int insert_PoliceInfo(SQLiteDatabase db, Bundle data) {
		// The String Id "12" is stored as text, the INTEGER column converts it, and so
		// getPoliceInfoById(12) still finds the row.
		return insert(db, TABLE_POLICE, getValues(data, POLICE_KEYS));
	}

	public int update_PoliceInfo(SQLiteDatabase db, Bundle data) {
		return db.update(TABLE_POLICE, getValues(data, POLICE_KEYS), "Id = ?", new String[] { getCollisionId(data) });
	}

	public Cursor getAdditionalInfoById(SQLiteDatabase db, int collisionId) {
		return db.query(TABLE_ADDITIONAL, null, "Id = ?", new String[] { String.valueOf(collisionId) }, null, null, "_id");
	}

	public int insert_AdditionalInfo(SQLiteDatabase db, Bundle data, boolean flag) {
		return insert(db, TABLE_ADDITIONAL, getValues(data, ADDITIONAL_KEYS));
	}

	public int update_AdditionalInfo(SQLiteDatabase db, Bundle data, boolean flag) {
		return db.update(TABLE_ADDITIONAL, getValues(data, ADDITIONAL_KEYS), "Id = ?", new String[] { getCollisionId(data) });
	}

	/**
	 * Moves the rows stored under oldId (-1, a report not yet known to the server) to the id the
	 * server gave, the Bundle's "Id"; the accident row also takes the Bundle's other keys. 1
	 * unless the update fails.
	 */
	public int UpdateCollisionId(SQLiteDatabase db, int oldId, Bundle data) {
		// Both the WHERE argument and the new value go through String.valueOf, so an oldId of -1
		// matches rows stored with Id -1.
		String[] args = new String[] { String.valueOf(oldId) };
		ContentValues values = new ContentValues();
		// This holder carries only the new Id, so the three later steps change nothing else.
		values.put("Id", getCollisionId(data));
		try {
			// The accident row is updated first and takes every key the Bundle carries, Id
			// included. Example: with oldId -1 and a Bundle Id of 57, every row with Id -1 in the
			// four tables becomes Id 57.
			db.update(TABLE_ACCIDENT, getValues(data, ACCIDENT_KEYS), "Id = ?", args);
			db.update(TABLE_OTHER_DRIVER, values, "Id = ?", args);
			db.update(TABLE_POLICE, values, "Id = ?", args);
			db.update(TABLE_ADDITIONAL, values, "Id = ?", args);
		} catch (SQLException e) {
			// An SQLException from any of the four updates stops the rest and gives 0. A result of
			// 1 only means nothing threw, even when no row had oldId.
			e.printStackTrace();
			return 0;
		}
		return 1;
	}

	/** Deletes every step stored under the collision id; the number of rows deleted. */
	public int deleteCollisionIdById(SQLiteDatabase db, int id) {
		String[] args = new String[] { String.valueOf(id) };
		// The four delete counts are added up. A report with accident, other-driver and police
		// rows but no additional row returns 3.
		return db.delete(TABLE_ACCIDENT, "Id = ?", args) + db.delete(TABLE_OTHER_DRIVER, "Id = ?", args)
				+ db.delete(TABLE_POLICE, "Id = ?", args) + db.delete(TABLE_ADDITIONAL, "Id = ?", args);
	}
}
