/*
 * Builds the SQLite open helper for the project database: a RoomOpenHelper delegate creates five
 * tables (projects, their frames and textures, purchase records, palettes), drops them on
 * destructive migration, turns on foreign keys when a connection opens, and checks that the file's
 * schema matches the expected columns, keys and indices. createOpenHelper wires that delegate into
 * the helper factory taken from the DatabaseConfiguration. createInvalidationTracker registers the
 * same five tables for change observation, clearAllTables empties them in one transaction, and
 * getProjectDAO hands out one shared DAO bound to this database. A table name has to agree across
 * create, drop, validate, track and clear.
 */
package com.dranoro.animator.database;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dranoro.animator.database.dao.ProjectDAO;
import com.dranoro.animator.database.dao.ProjectDAO_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProjectRoomDatabase_Impl extends ProjectRoomDatabase {
  // Read without a lock on the fast path of getProjectDAO; volatile makes an instance published
  // inside the synchronized block visible to other threads.
  private volatile ProjectDAO _projectDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with schema version 2. RoomOpenHelper compares the two hash strings
    // passed after the delegate with the hash stored in room_master_table to tell whether the
    // file's schema is the one this code expects.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Holds one row per project; every column except date, name_project and first_frame is NOT
        // NULL, so inserts must supply all the others.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `project_info_table` (`id_project` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `name_project` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `count_frames` INTEGER NOT NULL, `delay_ms` INTEGER NOT NULL, `first_frame` BLOB, `color_gird_bold` INTEGER NOT NULL, `color_grid_normal` INTEGER NOT NULL, `color_dot` INTEGER NOT NULL, `grid_type` INTEGER NOT NULL, `pixel_type` INTEGER NOT NULL, `background_frame` INTEGER NOT NULL, `background_alpha` INTEGER NOT NULL, `checker_type` INTEGER NOT NULL, `checkers_color_1` INTEGER NOT NULL, `checkers_color_2` INTEGER NOT NULL, `palette_index` INTEGER NOT NULL)");
        // Each frame belongs to one project through project_info_id; ON DELETE CASCADE removes a
        // project's frames with it, but only on connections where foreign_keys is ON, as set in
        // onOpen.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `frame_table` (`id_frame` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `frame_number` INTEGER NOT NULL, `exceptions_frame` INTEGER NOT NULL, `frame` BLOB, `project_info_id` INTEGER NOT NULL, FOREIGN KEY(`project_info_id`) REFERENCES `project_info_table`(`id_project`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes the foreign key column so lookups by project and cascading deletes do not scan
        // the whole frame table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_frame_table_project_info_id` ON `frame_table` (`project_info_id`)");
        // Textures follow the same ownership and cascade rule as frames.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `texture_table` (`id_texture` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_texture` INTEGER, `frame_texture` BLOB, `project_info_id` INTEGER NOT NULL, FOREIGN KEY(`project_info_id`) REFERENCES `project_info_table`(`id_project`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_texture_table_project_info_id` ON `texture_table` (`project_info_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `purchase_data` (`id_purchase` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `purchase_sku` TEXT)");
        // The unique index rejects a second row with the same purchase_sku. SQLite treats NULLs as
        // distinct here, so several rows with a NULL sku can coexist.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_purchase_data_purchase_sku` ON `purchase_data` (`purchase_sku`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `palette_table` (`id_palette` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_palette` INTEGER, `colors` TEXT, `name_palette` TEXT, `mutable` INTEGER NOT NULL, `reset` INTEGER NOT NULL, `reset_index` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored hash must equal the identity hash passed to RoomOpenHelper below; if the
        // schema changes without both being updated, opening the database fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0d55b9157e5019c642c69927d3d21a27')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration. User callbacks hear of it only after all five tables are
        // gone.
        _db.execSQL("DROP TABLE IF EXISTS `project_info_table`");
        _db.execSQL("DROP TABLE IF EXISTS `frame_table`");
        _db.execSQL("DROP TABLE IF EXISTS `texture_table`");
        _db.execSQL("DROP TABLE IF EXISTS `purchase_data`");
        _db.execSQL("DROP TABLE IF EXISTS `palette_table`");
        // mCallbacks is null when no callbacks were registered, so each forwarding loop checks it
        // first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored first so the tracker set-up and the callbacks that follow work
        // against this connection.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the tracker from createInvalidationTracker on this connection so later writes
        // to the five tables can notify observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step; removes FTS sync triggers so that migration SQL does not
        // trip over them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsProjectInfoTable = new HashMap<String, TableInfo.Column>(19);
        // Column arguments: name, type affinity, notNull, position in the primary key (1 for the
        // single key column, 0 otherwise), default value (none), and where the definition came
        // from.
        _columnsProjectInfoTable.put("id_project", new TableInfo.Column("id_project", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("name_project", new TableInfo.Column("name_project", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("count_frames", new TableInfo.Column("count_frames", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("delay_ms", new TableInfo.Column("delay_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("first_frame", new TableInfo.Column("first_frame", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("color_gird_bold", new TableInfo.Column("color_gird_bold", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("color_grid_normal", new TableInfo.Column("color_grid_normal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("color_dot", new TableInfo.Column("color_dot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("grid_type", new TableInfo.Column("grid_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("pixel_type", new TableInfo.Column("pixel_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("background_frame", new TableInfo.Column("background_frame", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("background_alpha", new TableInfo.Column("background_alpha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("checker_type", new TableInfo.Column("checker_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("checkers_color_1", new TableInfo.Column("checkers_color_1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("checkers_color_2", new TableInfo.Column("checkers_color_2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectInfoTable.put("palette_index", new TableInfo.Column("palette_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets record that the project table declares no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjectInfoTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjectInfoTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjectInfoTable = new TableInfo("project_info_table", _columnsProjectInfoTable, _foreignKeysProjectInfoTable, _indicesProjectInfoTable);
        final TableInfo _existingProjectInfoTable = TableInfo.read(_db, "project_info_table");
        if (! _infoProjectInfoTable.equals(_existingProjectInfoTable)) {
          return new RoomOpenHelper.ValidationResult(false, "project_info_table(com.dranoro.animator.database.entity.ProjectInfo).\n"
                  + " Expected:\n" + _infoProjectInfoTable + "\n"
                  + " Found:\n" + _existingProjectInfoTable);
        }
        // The initial capacity of 5 matches the five columns of frame_table.
        final HashMap<String, TableInfo.Column> _columnsFrameTable = new HashMap<String, TableInfo.Column>(5);
        _columnsFrameTable.put("id_frame", new TableInfo.Column("id_frame", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrameTable.put("frame_number", new TableInfo.Column("frame_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrameTable.put("exceptions_frame", new TableInfo.Column("exceptions_frame", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrameTable.put("frame", new TableInfo.Column("frame", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrameTable.put("project_info_id", new TableInfo.Column("project_info_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFrameTable = new HashSet<TableInfo.ForeignKey>(1);
        // Referenced table, ON DELETE CASCADE, ON UPDATE NO ACTION, then local and referenced
        // columns; these must mirror the FOREIGN KEY clause in createAllTables.
        _foreignKeysFrameTable.add(new TableInfo.ForeignKey("project_info_table", "CASCADE", "NO ACTION", Arrays.asList("project_info_id"), Arrays.asList("id_project")));
        final HashSet<TableInfo.Index> _indicesFrameTable = new HashSet<TableInfo.Index>(1);
        // false marks the index as non-unique, as created in createAllTables.
        _indicesFrameTable.add(new TableInfo.Index("index_frame_table_project_info_id", false, Arrays.asList("project_info_id")));
        final TableInfo _infoFrameTable = new TableInfo("frame_table", _columnsFrameTable, _foreignKeysFrameTable, _indicesFrameTable);
        final TableInfo _existingFrameTable = TableInfo.read(_db, "frame_table");
        if (! _infoFrameTable.equals(_existingFrameTable)) {
          return new RoomOpenHelper.ValidationResult(false, "frame_table(com.dranoro.animator.database.entity.Frame).\n"
                  + " Expected:\n" + _infoFrameTable + "\n"
                  + " Found:\n" + _existingFrameTable);
        }
        final HashMap<String, TableInfo.Column> _columnsTextureTable = new HashMap<String, TableInfo.Column>(4);
        _columnsTextureTable.put("id_texture", new TableInfo.Column("id_texture", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTextureTable.put("date_texture", new TableInfo.Column("date_texture", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTextureTable.put("frame_texture", new TableInfo.Column("frame_texture", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTextureTable.put("project_info_id", new TableInfo.Column("project_info_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTextureTable = new HashSet<TableInfo.ForeignKey>(1);
        // Same shape as the frame table's key: texture rows cascade with their project.
        _foreignKeysTextureTable.add(new TableInfo.ForeignKey("project_info_table", "CASCADE", "NO ACTION", Arrays.asList("project_info_id"), Arrays.asList("id_project")));
        final HashSet<TableInfo.Index> _indicesTextureTable = new HashSet<TableInfo.Index>(1);
        _indicesTextureTable.add(new TableInfo.Index("index_texture_table_project_info_id", false, Arrays.asList("project_info_id")));
        final TableInfo _infoTextureTable = new TableInfo("texture_table", _columnsTextureTable, _foreignKeysTextureTable, _indicesTextureTable);
        final TableInfo _existingTextureTable = TableInfo.read(_db, "texture_table");
        if (! _infoTextureTable.equals(_existingTextureTable)) {
          return new RoomOpenHelper.ValidationResult(false, "texture_table(com.dranoro.animator.database.entity.Texture).\n"
                  + " Expected:\n" + _infoTextureTable + "\n"
                  + " Found:\n" + _existingTextureTable);
        }
        final HashMap<String, TableInfo.Column> _columnsPurchaseData = new HashMap<String, TableInfo.Column>(2);
        _columnsPurchaseData.put("id_purchase", new TableInfo.Column("id_purchase", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchaseData.put("purchase_sku", new TableInfo.Column("purchase_sku", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchaseData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchaseData = new HashSet<TableInfo.Index>(1);
        // true marks this index as unique, matching CREATE UNIQUE INDEX on purchase_sku.
        _indicesPurchaseData.add(new TableInfo.Index("index_purchase_data_purchase_sku", true, Arrays.asList("purchase_sku")));
        final TableInfo _infoPurchaseData = new TableInfo("purchase_data", _columnsPurchaseData, _foreignKeysPurchaseData, _indicesPurchaseData);
        final TableInfo _existingPurchaseData = TableInfo.read(_db, "purchase_data");
        if (! _infoPurchaseData.equals(_existingPurchaseData)) {
          return new RoomOpenHelper.ValidationResult(false, "purchase_data(com.dranoro.animator.database.entity.PurchaseData).\n"
                  + " Expected:\n" + _infoPurchaseData + "\n"
                  + " Found:\n" + _existingPurchaseData);
        }
        final HashMap<String, TableInfo.Column> _columnsPaletteTable = new HashMap<String, TableInfo.Column>(7);
        _columnsPaletteTable.put("id_palette", new TableInfo.Column("id_palette", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaletteTable.put("date_palette", new TableInfo.Column("date_palette", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaletteTable.put("colors", new TableInfo.Column("colors", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaletteTable.put("name_palette", new TableInfo.Column("name_palette", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaletteTable.put("mutable", new TableInfo.Column("mutable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaletteTable.put("reset", new TableInfo.Column("reset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaletteTable.put("reset_index", new TableInfo.Column("reset_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPaletteTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPaletteTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPaletteTable = new TableInfo("palette_table", _columnsPaletteTable, _foreignKeysPaletteTable, _indicesPaletteTable);
        final TableInfo _existingPaletteTable = TableInfo.read(_db, "palette_table");
        if (! _infoPaletteTable.equals(_existingPaletteTable)) {
          return new RoomOpenHelper.ValidationResult(false, "palette_table(com.dranoro.animator.database.entity.Palette).\n"
                  + " Expected:\n" + _infoPaletteTable + "\n"
                  + " Found:\n" + _existingPaletteTable);
        }
        // Reached only when all five tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0d55b9157e5019c642c69927d3d21a27", "b3be964b589e106ce540d45aebc8ceb8");
    // The database file name comes from the configuration, and the delegate above becomes the
    // helper's callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Whichever factory the configuration carries creates the helper; opening it later drives the
    // delegate's callbacks.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps mean there are no FTS shadow tables and no views. Only the five named tables are
    // observed, so a new table needs adding here too.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "project_info_table","frame_table","texture_table","purchase_data","palette_table");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread unless the database was built to allow them, since the
    // deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Older devices can't defer foreign key checks, so they are switched off while clearing
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    // finally ends the transaction and restores settings even if a DELETE throws; without
    // setTransactionSuccessful the deletes roll back.
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Postpones foreign key checks to commit, so rows can be removed in any order; the setting
        // lapses when the transaction ends.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // With foreign keys on, deleting projects also cascades into frame_table and texture_table;
      // the later DELETEs clear whatever rows remain.
      _db.execSQL("DELETE FROM `project_info_table`");
      _db.execSQL("DELETE FROM `frame_table`");
      _db.execSQL("DELETE FROM `texture_table`");
      _db.execSQL("DELETE FROM `purchase_data`");
      _db.execSQL("DELETE FROM `palette_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Forces the write-ahead log into the main file; the cursor is closed at once because only
      // the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If clearAllTables was called within an outer
      // transaction, endTransaction closed only the inner level, so VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ProjectDAO getProjectDAO() {
    // Double-checked locking: the unlocked check serves the common case, and the second check
    // inside synchronized ensures racing threads create only one ProjectDAO_Impl.
    if (_projectDAO != null) {
      return _projectDAO;
    } else {
      synchronized(this) {
        if(_projectDAO == null) {
          _projectDAO = new ProjectDAO_Impl(this);
        }
        return _projectDAO;
      }
    }
  }
}
