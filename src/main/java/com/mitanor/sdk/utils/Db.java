/*
 * A thin wrapper over a SQLiteOpenHelper supplied through init, offering insert, update, delete,
 * query and an existence check. Every call does nothing until init runs and after dispose. Every
 * call also swallows exceptions, so a failure shows only as the neutral return value: 0, false or
 * null. Opening the database on each call is left to the helper, which keeps the connection until
 * dispose closes it.
 */
package com.mitanor.sdk.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Db
{
  private SQLiteOpenHelper _helper;

  public int delete(String table, String whereClause, String[] whereArgs)
  {
    int rowsAffected = 0;
    if (this._helper != null)
    {
      try
      {
        SQLiteDatabase db = this._helper.getWritableDatabase();
        // Returns the number of rows deleted; with a null whereClause, SQLite deletes every row.
        rowsAffected = db.delete(table, whereClause, whereArgs);
      }
      catch (Exception localException)
      {
      }
    }
    return rowsAffected;
  }

  public void dispose()
  {
    if (this._helper != null)
    {
      this._helper.close();
      // Clearing the helper makes each later call return its default until init is called again.
      this._helper = null;
    }
  }

  public boolean exist(String table, String selection, String[] selectionArgs)
  {
    boolean isExit = false;
    SQLiteDatabase db = null;
    Cursor cursor = null;
    if (this._helper != null)
    {
      try
      {
        db = this._helper.getReadableDatabase();
        // Every column is selected only to count the rows. The finally block closes the cursor
        // even when the query throws.
        cursor = db.query(table, new String[] { "*" }, selection, selectionArgs, null, null, null);

        isExit = cursor.getCount() > 0;
      }
      catch (Exception localException)
      {
      }
      finally
      {
        if (cursor != null)
          cursor.close();
      }
    }

    return isExit;
  }

  public void init(SQLiteOpenHelper helper)
  {
    this._helper = helper;
  }

  public long insert(String table, ContentValues values)
  {
    long rowsId = 0L;
    if (this._helper != null)
    {
      try
      {
        SQLiteDatabase db = this._helper.getWritableDatabase();
        // Returns the new row id. SQLiteDatabase.insert reports its own failure as -1, while a
        // missing helper or a thrown exception gives 0.
        rowsId = db.insert(table, null, values);
      }
      catch (Exception localException)
      {
      }
    }
    return rowsId;
  }

  public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
  {
    Cursor cursor = null;
    if (this._helper != null)
    {
      SQLiteDatabase db = null;
      try
      {
        db = this._helper.getReadableDatabase();
        // The cursor is returned open, and the caller must close it. Null means there was no
        // helper or the query failed.
        cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
      }
      catch (Exception localException)
      {
      }
    }
    return cursor;
  }

  public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
  {
    int rowsAffected = 0;
    if (this._helper != null)
    {
      try
      {
        SQLiteDatabase db = this._helper.getWritableDatabase();
        rowsAffected = db.update(table, values, whereClause, whereArgs);
      }
      catch (Exception localException)
      {
      }
    }
    return rowsAffected;
  }
}
