/*
 * Stores video metadata in two SQLite tables: a cache of probed video details and a private list
 * of videos. Each public data method opens the shared db handle, runs one insert, query or delete,
 * and closes it again, so the field is null between calls. Rows are keyed by the String.hashCode
 * of the video path, stored in the video_name column. Tables are created on first open, and a
 * version change drops and recreates both.
 */
package com.obsavel.videoeditor.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

public class  DbHelper extends SQLiteOpenHelper
{
    public static final String DBNAME = "uniplayer";
    /**
     * Passed to the superclass; raising it makes onUpgrade run, which drops both tables and their
     * rows.
     */
    public static final int VERSION = 2;
    public static final int table_version = 2;
    public static final String tableName = "videoInfoCache";
    public static final String tableName2 = "privateList";
    public static final String ID = "_id";
    public static final String video_name = "video_name";
    public static final String video_size = "video_size";
    public static final String video_duration = "video_duration";
    public static final String video_scale = "video_scale";
    public static final String video_framerate = "video_framerate";
    public static final String video_bitrate = "video_bitrate";
    public static final String thumbnail_url = "thumbnail_url";
    /**
     * Although named video_name, this INTEGER column holds the path's hash, which the lookup and
     * delete methods match on.
     */
    private static final String DB_CREATE = "CREATE TABLE  IF NOT EXISTS "
            + tableName + "(" + ID
            + " INTEGER PRIMARY KEY autoincrement," + video_name
            + " INTEGER," + video_size
            + " INTEGER," + video_duration
            + " TEXT," + video_scale + " TEXT," + thumbnail_url
            + " TEXT," + video_framerate + " TEXT," + video_bitrate + " TEXT)";
    /**
     * Unlike the cache table, this one keeps the display title, full path and mime type in their
     * own text columns.
     */
    private static final String DB_CREATE2 = "CREATE TABLE  IF NOT EXISTS "
            + tableName2 + "(" + ID
            + " INTEGER PRIMARY KEY autoincrement," + video_name
            + " INTEGER," + video_size
            + " INTEGER," + "video_namereal"
            + " TEXT," + "video_path" + " TEXT," + thumbnail_url
            + " TEXT," + "mime_type" + " TEXT)";
    Context context = null;
    /**
     * Shared by every method; null means closed, and openDatabase and closeDatabase keep it that
     * way between calls.
     */
    public SQLiteDatabase db = null;

    public DbHelper(Context context)
    {
        super(context, DBNAME, null, VERSION);
        this.context = context;
    }

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version)
    {
        super(context, name, factory, version);
        this.context = context;
    }

    public void openDatabase()
    {
        // Reuses an already open handle instead of asking the helper for another one.
        if (db == null)
        {
            db = getWritableDatabase();
        }
    }

    public void closeDatabase()
    {
        if (db != null)
        {
            db.close();
            // Reset so the next openDatabase call gets a fresh handle rather than the closed one.
            db = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(DB_CREATE);
        db.execSQL(DB_CREATE2);
    }

    // 保存视频信息到缓存表
    public void insertVideoInfo2DB(VedioItem videoInstance)
    {
        openDatabase();
        int videoName;
        String videoPath = videoInstance.path;
        // For example, "ab".hashCode() is 97*31+98 = 3105. Different paths can give the same hash,
        // and then their rows share one key.
        videoName = videoPath.hashCode();
        ContentValues cv = new ContentValues();
        cv.put("video_name", videoName);
        cv.put("video_size", videoInstance.size);
        cv.put("thumbnail_url", videoInstance.thumbnailPath);
        cv.put("video_scale", videoInstance.scale);
        cv.put("video_framerate", videoInstance.frameRate);
        cv.put("video_bitrate", videoInstance.codeRate);
        cv.put("video_duration", videoInstance.time);
        // A plain insert, so saving the same path twice leaves two rows with the same key.
        db.insert("videoInfoCache", null, cv);
        closeDatabase();
    }

    public VedioItem getVideoInfoByName(int key)
    {
        openDatabase();
        VedioItem item = null;
        // The int key is concatenated as a numeric literal, and SQLite reads "==" as equality, so
        // this selects every row with that hash.
        Cursor cursor = db.query(tableName, null, "video_name" + "==" + key,
                null, null, null, null);
        if (null != cursor)
        {
            try
            {
                // Only the first matching row is read; the finally block still closes the cursor
                // and database before the value is returned.
                while (cursor.moveToNext())
                {
                    item = new VedioItem();
                    item.size = cursor.getLong(cursor
                            .getColumnIndex("video_size"));
                    item.thumbnailPath = cursor.getString(cursor
                            .getColumnIndex("thumbnail_url"));
                    item.scale = cursor.getString(cursor
                            .getColumnIndex("video_scale"));
                    item.frameRate = cursor.getString(cursor
                            .getColumnIndex("video_framerate"));
                    item.codeRate = cursor.getString(cursor
                            .getColumnIndex("video_bitrate"));
                    item.time = cursor.getString(cursor
                            .getColumnIndex("video_duration"));
                    return item;
                }
            } catch (Exception e)
            {
            } finally
            {
                cursor.close();
                closeDatabase();
            }
        } else
        {
            closeDatabase();
        }
        // Reached when no row matches or reading a row throws.
        return null;
    }

    public void getPrivateList(ArrayList<VedioItem> mVideoInfos)
    {
        openDatabase();
        VedioItem item = null;
        // No selection or ordering, so every private row comes back in SQLite's own order.
        Cursor cursor = db.query(tableName2, null, null, null, null, null,
                null);
        if (null != cursor)
        {
            try
            {
                while (cursor.moveToNext())
                {

                    item = new VedioItem();
                    item.thumbnailPath = cursor.getString(cursor
                            .getColumnIndex("thumbnail_url"));
                    // BitmapFactory.decodeFile returns null when the file can't be decoded, so
                    // thumbnail may be null while thumbnailPath is set.
                    item.thumbnail = BitmapFactory
                            .decodeFile(item.thumbnailPath);
                    item.title = cursor.getString(cursor
                            .getColumnIndex("video_namereal"));
                    item.mimeType = cursor.getString(cursor
                            .getColumnIndex("mime_type"));
                    item.path = cursor.getString(cursor
                            .getColumnIndex("video_path"));
                    item.size = cursor.getLong(cursor
                            .getColumnIndex("video_size"));
                    // Rows are appended to the caller's list, which is not cleared first, so
                    // calling twice adds each row twice.
                    mVideoInfos.add(item);
                }
                if (mVideoInfos.size() > 0)
                {
                } else
                {
                }

            } catch (Exception e)
            {
            } finally
            {
                cursor.close();
                closeDatabase();
            }
        } else
        {
            closeDatabase();
        }

    }

    public void insert2PrivateList(VedioItem video)
    {
        openDatabase();
        String videoPath = video.path;
        // Uses the same path hash as the cache table, so deleteItemOfPrivateList can later find
        // the row from the path alone.
        int videoName = videoPath.hashCode();

        ContentValues cv = new ContentValues();
        cv.put("video_name", videoName);
        cv.put("video_size", video.size);

        cv.put("video_namereal", video.title);

        cv.put("thumbnail_url", video.thumbnailPath);

        cv.put("mime_type", video.mimeType);
        cv.put("video_path", video.path);
        db.insert(tableName2, null, cv);
        closeDatabase();
    }

    public int deleteItemOfPrivateList(VedioItem video)
    {
        openDatabase();
        int videoName = video.path.hashCode();
        // The hash is bound as text; the column's INTEGER affinity turns it back into a number for
        // the comparison. The returned count covers every row sharing that hash.
        int result = db.delete(tableName2, "video_name" + "==?",
                new String[]
                    { videoName + "" });
        closeDatabase();
        return result;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Runs for any version change, so both tables are rebuilt empty rather than migrated.
        String collectSql = "drop table if exists videoInfoCache";
        String collectSql2 = "drop table if exists privateList";
        db.execSQL(collectSql);
        db.execSQL(collectSql2);
        onCreate(db);
    }

}
