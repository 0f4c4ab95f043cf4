/*
 * Creates and migrates the dialer's SQLite file mobiledialer.db at schema version 5. onCreate
 * creates all eight tables and, while the stored version is still 0, also replays onUpgrade from 0
 * to 5. onUpgrade walks one version at a time and applies each step through addColumn,
 * recreateTable and recreateTableWithDateColumn. The last two rebuild a table by renaming it,
 * creating the new shape, copying rows and dropping the old copy. The helpers catch
 * SQLiteException and log it rather than stopping the upgrade, and the rebuild helpers first put
 * the old table back.
 */
package app.dialer.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public final class DatabaseHelper extends SQLiteOpenHelper
{
  /**
   * Log tag for every message here; set in the constructor.
   */
  private String nameofTag;
  /**
   * Target version used when onCreate replays migrations; the constructor hands 5 to
   * SQLiteOpenHelper separately, so the two must agree.
   */
  private int databaseVersion = 5;

  // Renames the table, recreates it with the given columns, copies the data back and drops the renamed copy.
  public final void recreateTable(SQLiteDatabase db, String tableName, ArrayList<String> fieldNames, ArrayList<String> fieldTypes)
  {
    // Builds two strings from the parallel name and type lists. For example, names [_id, number]
    // with types [integer, text] give "_id integer,number text" for CREATE and "_id, number" for
    // INSERT and SELECT. fieldTypes must be at least as long as fieldNames, or get throws
    // IndexOutOfBoundsException.
    String insertField = "";
    String selectFields = "";
    // For example, "log" becomes "log_temp"; if that name is already taken the rename fails,
    // renamed stays false and nothing changes.
    String tempTable = tableName.concat("_temp");
    for (int i = 0; i < fieldNames.size(); ++i)
    {
      if (i != 0)
      {
        insertField = insertField + ",";
        selectFields = selectFields + ", ";
      }
      insertField = new StringBuilder(insertField) .append(fieldNames.get(i)).append(" ").append(fieldTypes.get(i)).toString();
      selectFields = new StringBuilder(selectFields).append(fieldNames.get(i)).toString();
    }
    // True while the original rows sit under the temporary name; it decides both the restore in
    // catch and the drop in finally.
    boolean renamed = false;
    try
    {
      // Renaming first frees the original name so the new shape can take it.
      String sql = "ALTER TABLE " + tableName + " RENAME TO " + tempTable + ";";
      Log.i(this.nameofTag, "recreateTable- SQl: " + sql);
      db.execSQL(sql);
      renamed = true;
      sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" + insertField + ");";

      Log.i(this.nameofTag, "recreateTable- SQl: " + sql);
      db.execSQL(sql);
      // Copies only the listed columns: old columns left out of the list are lost, and a listed
      // column missing from the old table makes this fail and triggers the restore.
      sql = "INSERT INTO " + tableName + "(" + selectFields + ") SELECT " + selectFields + " FROM " + tempTable + ";";

      Log.i(this.nameofTag, "recreateTable- SQl: " + sql);
      db.execSQL(sql);
    }
    catch (SQLiteException e)
    {
      // A failed step is logged and the renamed table is put back under its old name.
      Log.e(this.nameofTag, "Could not create or Open the database");
      if (renamed) {
        // Cleared before restoring so finally does not drop the table that holds the data again;
        // if a restore statement throws, the exception leaves the method and the rows stay in the
        // temp table.
        renamed = false;
        // The half-built table must go first, since the rename back needs its name free.
        db.execSQL("DROP TABLE IF EXISTS " + tableName + ";");
        db.execSQL("ALTER TABLE " + tempTable + " RENAME TO " + tableName + ";");
      }
    }
    finally
    {
      try {
        // The renamed table is dropped only after its rows were copied.
        if (renamed)
          db.execSQL("DROP TABLE " + tempTable + ";");
      } catch (Exception dropException) {
        // A failed drop is only logged, leaving the temp table behind.
        Log.e(this.nameofTag, dropException.getMessage());
      }
    }
  }

  // Like recreateTable, but the column at dateIndex becomes "date" and is filled from the old column.
  public final void recreateTableWithDateColumn(SQLiteDatabase db, String tableName, ArrayList fieldNames, ArrayList fieldTypes, int dateIndex)
  {
    // Built like recreateTable, except the column at dateIndex is created and inserted as "date"
    // but still selected under its old name. For log with [_id, number, type, time, duration] and
    // dateIndex 3, INSERT lists "_id, number, type, date, duration" while SELECT lists "_id,
    // number, type, time, duration", so time values land in date.
    String createFields = "";
    String insertFields = "";
    String selectFields = "";
    String tempTable = tableName.concat("_temp");
    for (int j = 0; j < fieldNames.size(); ++j)
    {
      if (j != 0)
      {
        createFields = createFields + ",";
        insertFields = insertFields + ", ";
        selectFields = selectFields + ", ";
      }
      StringBuilder builder = new StringBuilder(createFields);
      // A dateIndex outside 0..size-1 matches no column, and the call then acts like
      // recreateTable.
      if (j == dateIndex)
      {
        createFields = builder.append("date ").append((String)fieldTypes.get(j)).toString();
        insertFields = insertFields + "date";
        selectFields = new StringBuilder().append(selectFields).append((String)fieldNames.get(j)).toString();
      }
      else
      {
        createFields = builder.append((String)fieldNames.get(j)).append(" ").append((String)fieldTypes.get(j)).toString();
        insertFields = new StringBuilder(insertFields).append((String)fieldNames.get(j)).toString();
        selectFields = new StringBuilder().append(selectFields).append((String)fieldNames.get(j)).toString();
      }
    }
    boolean renamed = false;
    try
    {
      db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempTable + ";");
      renamed = true;

      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + createFields + ");");

      db.execSQL("INSERT INTO " + tableName + "(" + insertFields + ") SELECT " + selectFields + " FROM " + tempTable + ";");
    }
    catch (SQLiteException e)
    {
      Log.e(this.nameofTag, "Could not create or Open the database");
      if (renamed) {
        renamed = false;
        db.execSQL("DROP TABLE IF EXISTS " + tableName + ";");
        db.execSQL("ALTER TABLE " + tempTable + " RENAME TO " + tableName + ";");
      }
    }
    finally
    {
      try {
        if (renamed)
          db.execSQL("DROP TABLE " + tempTable + ";");
      } catch (Exception dropException) {
        Log.e(this.nameofTag, dropException.getMessage());
      }
    }
  }

  /**
   * Adds one column. defaultValue is pasted into the SQL as is, so text defaults need their own
   * quotes, as in "''". A not null column needs a non-null default, since existing rows must get a
   * value. Errors such as an existing column are logged and printed, not thrown.
   */
  public final void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType, String defaultValue)
  {
    try
    {
      String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType + " DEFAULT " + defaultValue + ";";

      db.execSQL(sql);
    } catch (SQLiteException e) {
      Log.e(this.nameofTag, e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Runs one step per version from oldVersion+1 to newVersion in order: 2 to 5 runs steps 3, 4 and
   * 5, and 0 to 5 runs steps 2 through 5, since there is no step 1. An equal or lower newVersion
   * does nothing.
   */
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    Log.i(this.nameofTag, "onUpgrade oldVersion: " + oldVersion + " newVersion: " + newVersion);

    if (newVersion > oldVersion)
      for (int i = oldVersion; i < newVersion; ++i)
        switch (i + 1) {
        // Rebuilds log with five columns and adds sms_log.type. It then turns the time columns of
        // log, sms_log and topuplog into date and drops contacts. The same two lists are cleared
        // and refilled between calls.
        case 2:
          Log.i(this.nameofTag, "migrating to version 2");
          ArrayList<String> fieldNames = new ArrayList<String>();
          ArrayList<String> fieldTypes = new ArrayList<String>();
          fieldNames.add("_id");
          fieldTypes.add("integer primary key autoincrement");
          fieldNames.add("number");
          fieldTypes.add("text not null");
          fieldNames.add("type");
          fieldTypes.add("integer not null");
          fieldNames.add("time");
          fieldTypes.add("integer not null");
          fieldNames.add("duration");
          fieldTypes.add("integer not null");
          recreateTable(db, "log", fieldNames, fieldTypes);

          addColumn(db, "sms_log", "type", "integer not null", "0");

          fieldNames.clear();
          fieldTypes.clear();
          fieldNames.add("_id");
          fieldTypes.add("integer primary key autoincrement");
          fieldNames.add("number");
          fieldTypes.add("text not null");
          fieldNames.add("type");
          fieldTypes.add("integer not null");
          fieldNames.add("time");
          fieldTypes.add("integer not null");
          fieldNames.add("duration");
          fieldTypes.add("integer not null");

          recreateTableWithDateColumn(db, "log", fieldNames, fieldTypes, 3);

          fieldNames.clear();
          fieldTypes.clear();
          fieldNames.add("_id");
          fieldTypes.add("integer primary key autoincrement");
          fieldNames.add("number");
          fieldTypes.add("text not null");
          fieldNames.add("time");
          fieldTypes.add("integer not null");
          fieldNames.add("content");
          fieldTypes.add("text not null");
          fieldNames.add("type");
          fieldTypes.add("integer not null");
          recreateTableWithDateColumn(db, "sms_log", fieldNames, fieldTypes, 2);

          fieldNames.clear();
          fieldTypes.clear();
          fieldNames.add("_id");
          fieldTypes.add("integer primary key autoincrement");
          fieldNames.add("topupid");
          fieldTypes.add("integer not null");
          fieldNames.add("number");
          fieldTypes.add("text not null");
          fieldNames.add("amount");
          fieldTypes.add("text not null default 0");
          fieldNames.add("status");
          fieldTypes.add("integer not null");
          fieldNames.add("time");
          fieldTypes.add("integer not null");
          recreateTableWithDateColumn(db, "topuplog", fieldNames, fieldTypes, 5);

          try
          {
            // Has its own try: the table may already be gone, and the error is only logged.
            db.execSQL("DROP TABLE contacts;");
          } catch (SQLiteException eo) {
            Log.e(this.nameofTag, eo.getMessage());
          }
          break;
        case 3:
          Log.i(this.nameofTag, "migrating to version 3");
          addColumn(db, "subscriber", "name", "text", "''");

          try
          {
            // Both statements share one try, so if the column already exists the copy from date is
            // skipped too.
            db.execSQL("ALTER TABLE messages ADD COLUMN received integer not null DEFAULT 0;");
            db.execSQL("UPDATE messages SET received = date;");
          } catch (Exception e) {
            e.printStackTrace();
          }
          // fieldNames was declared under case 2; a switch body is one scope, so here it must be
          // assigned before use.
          fieldNames = new ArrayList<String>();
          fieldTypes = new ArrayList<String>();
          fieldNames.add("callerid");
          fieldTypes.add("text primary key");
          fieldNames.add("_id");
          fieldTypes.add("integer default 100");
          fieldNames.add("number");
          fieldTypes.add("text not null");
          fieldNames.add("messagetype");
          fieldTypes.add("integer not null default 2");
          fieldNames.add("deliverystatus");
          fieldTypes.add("integer not null default 1");
          fieldNames.add("date");
          fieldTypes.add("integer not null");
          fieldNames.add("messagecontent");
          fieldTypes.add("text not null");
          fieldNames.add("notification");
          fieldTypes.add("integer");
          fieldNames.add("received");
          fieldTypes.add("integer not null");
          // Keeps only these nine columns of messages, received included.
          recreateTable(db, "messages", fieldNames, fieldTypes);

          break;
        case 4:
          Log.i(this.nameofTag, "migrating to version 4");

          // These statements are not wrapped in try, so any failure throws out of onUpgrade; IF
          // NOT EXISTS lets the group tables already made by onCreate pass.
          db.execSQL("create table if not exists group_table(groupid text primary key, groupname text, number text not null, creator integer default 0, member integer default 1)");

          db.execSQL("create table if not exists group_messages(callerid text  primary key, _id integer default 100, groupid text not null, number text not null, messagetype integer not null default 2, deliverystatus integer not null default 1, date integer not null, messagecontent text not null, notification integer, received integer not null)");

          db.execSQL("create table temp_sub(_id integer, number text primary key not null, name text, lookup_key text not null, presencestate integer not null default 4, presencenote text,subscriberimagehash text)");

          // Copies six columns; the new subscriberimagehash column starts null in every row.
          db.execSQL("INSERT INTO temp_sub (_id, number, name, lookup_key, presencestate, presencenote) SELECT _id, number, name, lookup_key, presencestate, presencenote from subscriber");
          db.execSQL("DROP TABLE subscriber");
          db.execSQL("ALTER TABLE temp_sub RENAME TO subscriber");

          ArrayList<String> fieldNamesM = new ArrayList<String>();
          ArrayList<String> fieldTypesM = new ArrayList<String>();
          fieldNamesM.add("_id");
          fieldTypesM.add("integer");
          fieldNamesM.add("number");
          fieldTypesM.add("text primary key not null");
          fieldNamesM.add("name");
          fieldTypesM.add("text");
          fieldNamesM.add("lookup_key");
          fieldTypesM.add("text not null");
          fieldNamesM.add("presencestate");
          fieldTypesM.add("integer not null default 4");
          fieldNamesM.add("presencenote");
          fieldTypesM.add("text");
          fieldNamesM.add("subscriberimagehash");
          fieldTypesM.add("text");
          // Runs the rename, create, copy and drop again with the same seven columns temp_sub was
          // given.
          recreateTable(db, "subscriber", fieldNamesM, fieldTypesM);

          break;
        case 5:
          Log.i(this.nameofTag, "migrating to version 5");

          try {
            // Default 60 matches LogEntry.minInSec; the error when the column already exists is
            // printed and ignored.
            String sql = "ALTER TABLE log ADD COLUMN mininsec integer default 60;";
            db.execSQL(sql);
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
        }
  }

  public final void onCreate(SQLiteDatabase db)
  {
    // Every statement uses IF NOT EXISTS, so running it again over existing tables changes
    // nothing.
    db.execSQL("create table if not exists log(_id integer primary key autoincrement, number text not null, type integer not null, date integer not null, duration integer not null)");

    db.execSQL("create table if not exists sms_log(_id integer primary key autoincrement, number text not null, type integer not null, date integer not null, content text not null)");

    db.execSQL("create table if not exists subscriber(_id integer, number text primary key not null, name text, lookup_key text not null, presencestate integer not null default 4, presencenote text,subscriberimagehash text)");

    db.execSQL("create table if not exists messages(callerid text primary key, _id integer default 100, number text not null, messagetype integer not null default 2, deliverystatus integer not null default 1, date integer not null, messagecontent text not null, notification integer, received integer not null)");

    db.execSQL("create table if not exists topuplog(_id integer primary key autoincrement, topupid integer not null,  number text not null, amount text not null default 0,  status integer not null, date integer not null)");

    db.execSQL("create table if not exists group_table(groupid text primary key, groupname text, number text not null, creator integer default 0, member integer default 1)");

    db.execSQL("create table if not exists group_messages(callerid text  primary key, _id integer default 100, groupid text not null, number text not null, messagetype integer not null default 2, deliverystatus integer not null default 1, date integer not null, messagecontent text not null, notification integer, received integer not null)");

    // mobilemoneylog is created only here; no upgrade step adds it.
    db.execSQL("create table if not exists mobilemoneylog(_id integer primary key autoincrement, transactionid integer not null,  number text not null, amount text not null default 0,  status integer not null, date integer not null)");
    // SQLiteOpenHelper calls onCreate before it stores the new version, so on a new file this is 0
    // and every step from 2 to 5 replays over the tables just made.
    if (db.getVersion() == 0) {
      Log.i(this.nameofTag, "onCreate user is using a very old version... he needs to upgrade to the latest version");
      onUpgrade(db, 0, this.databaseVersion);
    }
  }

  /**
   * Delegates to SQLiteOpenHelper; the annotation silences lint's minimum-API warning for this
   * call.
   */
  @SuppressLint({"NewApi"})
  public final String getDatabaseName()
  {
    return super.getDatabaseName();
  }

  public DatabaseHelper(Context context) {
    // Opens mobiledialer.db with the default cursor factory at version 5; a file with a lower
    // stored version gets onUpgrade(old, 5) when opened.
    super(context, "mobiledialer.db", null, 5);
    this.nameofTag = "DataBaseOpenHelper";
  }
}
