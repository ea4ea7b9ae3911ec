/*
 * Stand-in for com.green.kinsomy.downloader.db.DbHelper of the kinsomy downloader (not the
 * library): the SQLite store of download tasks, one table per table id (the app uses one per
 * user), keyed by task id.
 */
package com.green.kinsomy.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.green.kinsomy.downloader.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DbHelper extends SQLiteOpenHelper {
    private static final String DATABASE = "kinsomy_downloader.db";
    private static final Map<String, DbHelper> INSTANCES = new HashMap<>();

    private final String table;
    /** The application whose database this is; another application (process) gets its own helper. */
    private final Context application;

    private DbHelper(Context context, String tableId) {
        super(context.getApplicationContext(), DATABASE, null, 1);
        application = context.getApplicationContext();
        this.table = "\"tasks_" + tableId.replace("\"", "\"\"") + "\"";
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id TEXT PRIMARY KEY, url TEXT,"
                + " file_id TEXT, status INTEGER, total_size INTEGER, completed_size INTEGER, file_name TEXT,"
                + " save_dir_path TEXT, extra TEXT)");
    }

    public static synchronized DbHelper getInstance(Context context, String tableId) {
        String key = tableId == null ? "" : tableId;
        DbHelper helper = INSTANCES.get(key);
        if (helper == null || helper.application != context.getApplicationContext()) {
            helper = new DbHelper(context, key);
            INSTANCES.put(key, helper);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are made per table id, when a helper for that id is first asked for.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts the task, or replaces the stored task with the same id. */
    public synchronized void saveTask(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("id", task.getId());
        values.put("url", task.getUrl());
        values.put("file_id", task.getFileId());
        values.put("status", task.getDownloadStatus());
        values.put("total_size", task.getTotalSize());
        values.put("completed_size", task.getCompletedSize());
        values.put("file_name", task.getFileName());
        values.put("save_dir_path", task.getSaveDirPath());
        values.put("extra", task.getExtra());
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteTask(String id) {
        getWritableDatabase().delete(table, "id = ?", new String[]{id});
    }

    public synchronized ArrayList<DownloadTask> getAllRecordTasks() {
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                task.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                task.setFileId(cursor.getString(cursor.getColumnIndexOrThrow("file_id")));
                task.setDownloadStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                task.setTotalSize(cursor.getLong(cursor.getColumnIndexOrThrow("total_size")));
                task.setCompletedSize(cursor.getLong(cursor.getColumnIndexOrThrow("completed_size")));
                task.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("file_name")));
                task.setSaveDirPath(cursor.getString(cursor.getColumnIndexOrThrow("save_dir_path")));
                task.setExtra(cursor.getString(cursor.getColumnIndexOrThrow("extra")));
                tasks.add(task);
            }
        }
        return tasks;
    }
}
