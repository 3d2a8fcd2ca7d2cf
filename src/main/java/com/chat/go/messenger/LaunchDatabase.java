/*
 * SQLite helper over a single app_usage table with one row per package name. Every read goes
 * through query, which maps cursor rows to new AppUsage objects ordered by launch count
 * descending, and every write goes through toValues. insert and update are separate, so callers
 * check find first: inserting a package that already has a row breaks the UNIQUE constraint and
 * adds nothing, and updating a missing one changes no row.
 */
package com.chat.go.messenger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per app: its launch count and last launch time.
 */
public class LaunchDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "app_usage";
    private static final String COLUMN_PACKAGE = "package_name";
    private static final String COLUMN_COUNT = "launch_count";
    private static final String COLUMN_TIME = "last_launch_time";

    public LaunchDatabase(Context context) {
        // Opens lazily: the file and table are created on the first getReadableDatabase or
        // getWritableDatabase call, not in the constructor.
        super(context, "launch.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on package_name is what keeps one row per app; SQLite's implicit rowid remains
        // the table key.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_PACKAGE + " TEXT UNIQUE NOT NULL, "
                + COLUMN_COUNT + " INTEGER NOT NULL, " + COLUMN_TIME + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return the row of the package, or null when it has none.
     */
    public AppUsage find(String packageName) {
        // Uses the same sorted query; with package_name unique there is at most one match.
        List<AppUsage> usages = query(COLUMN_PACKAGE + " = ?", new String[]{packageName});
        return usages.isEmpty() ? null : usages.get(0);
    }

    /**
     * @return every row, most launched first.
     */
    public List<AppUsage> findAll() {
        return query(null, null);
    }

    public void insert(AppUsage appUsage) {
        // SQLiteDatabase.insert reports a constraint failure by returning -1 rather than throwing,
        // and that result is dropped here.
        getWritableDatabase().insert(TABLE, null, toValues(appUsage));
    }

    public void update(AppUsage appUsage) {
        getWritableDatabase().update(TABLE, toValues(appUsage), COLUMN_PACKAGE + " = ?",
                new String[]{appUsage.getPackageName()});
    }

    private List<AppUsage> query(String selection, String[] selectionArgs) {
        List<AppUsage> usages = new ArrayList<>();
        // Launch count is the only sort key, so rows with equal counts come back in no defined
        // order; e.g. chat at 7 and mail at 2 return chat first.
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, selectionArgs, null, null,
                COLUMN_COUNT + " DESC");
        // The finally closes the cursor even when getColumnIndexOrThrow raises
        // IllegalArgumentException for a missing column.
        try {
            while (cursor.moveToNext()) {
                AppUsage appUsage = new AppUsage();
                appUsage.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PACKAGE)));
                appUsage.setLaunchCount(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_COUNT)));
                appUsage.setLastLaunchTime(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME)));
                usages.add(appUsage);
            }
        } finally {
            cursor.close();
        }
        return usages;
    }

    /**
     * Includes the package name even for update, which rewrites it with the same value the where
     * clause matched.
     */
    private ContentValues toValues(AppUsage appUsage) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE, appUsage.getPackageName());
        values.put(COLUMN_COUNT, appUsage.getLaunchCount());
        values.put(COLUMN_TIME, appUsage.getLastLaunchTime());
        return values;
    }
}
