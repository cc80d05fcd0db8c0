/*
 * Stores and loads animation projects, their frames, textures, palettes and purchase records
 * through a Room database, implementing the abstract ProjectDAO. The constructor builds one
 * insertion, deletion or update adapter per entity. Each adapter pairs a fixed SQL statement with
 * a bind method that copies entity getters into numbered placeholders, some of them through
 * Converters. Each write method wraps one adapter call, a shared statement or a base-class method
 * in a database transaction that commits only if no exception escapes. Each read method returns
 * LiveData that re-runs its query whenever a listed table changes; the project-with-frames read
 * fills its frame lists through a batched IN lookup keyed by project id.
 */
package com.dranoro.animator.database.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dranoro.animator.database.SerializableProject;
import com.dranoro.animator.database.converters.Converters;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.database.entity.FrameInfo;
import com.dranoro.animator.database.entity.Palette;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.database.entity.PurchaseData;
import com.dranoro.animator.database.entity.Texture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Extends ProjectDAO so that its concrete methods, reached through super below, run inside
 * transactions opened here, while the queries and single-entity writes are implemented in this
 * class against the one RoomDatabase passed to the constructor.
 */
@SuppressWarnings("unchecked")
public final class ProjectDAO_Impl extends ProjectDAO {
  /**
   * The database that every adapter, shared statement and query below runs against; its
   * beginTransaction, setTransactionSuccessful and endTransaction calls make each method
   * all-or-nothing.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapters use INSERT OR REPLACE, so inserting an entity whose key already exists
   * overwrites that row instead of failing with a constraint error.
   */
  private final EntityInsertionAdapter<ProjectInfo> __insertionAdapterOfProjectInfo;

  private final EntityInsertionAdapter<Frame> __insertionAdapterOfFrame;

  private final EntityInsertionAdapter<Texture> __insertionAdapterOfTexture;

  private final EntityInsertionAdapter<Palette> __insertionAdapterOfPalette;

  private final EntityInsertionAdapter<PurchaseData> __insertionAdapterOfPurchaseData;

  /**
   * Delete adapters match on the primary key alone, so every other field of the entity passed in
   * is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<ProjectInfo> __deletionAdapterOfProjectInfo;

  private final EntityDeletionOrUpdateAdapter<Frame> __deletionAdapterOfFrame;

  private final EntityDeletionOrUpdateAdapter<Texture> __deletionAdapterOfTexture;

  private final EntityDeletionOrUpdateAdapter<Palette> __deletionAdapterOfPalette;

  /**
   * Update adapters rewrite every mapped column of the row whose key equals the entity's id, using
   * UPDATE OR ABORT so a constraint violation throws and the surrounding transaction rolls back.
   */
  private final EntityDeletionOrUpdateAdapter<ProjectInfo> __updateAdapterOfProjectInfo;

  private final EntityDeletionOrUpdateAdapter<Frame> __updateAdapterOfFrame;

  /**
   * Writes a FrameInfo into frame_table but touches only the id, number and exceptions columns,
   * leaving the stored pixel blob and project link as they were.
   */
  private final EntityDeletionOrUpdateAdapter<FrameInfo> __updateAdapterOfFrameInfoAsFrame;

  private final EntityDeletionOrUpdateAdapter<Texture> __updateAdapterOfTexture;

  private final EntityDeletionOrUpdateAdapter<Palette> __updateAdapterOfPalette;

  /**
   * Compiled once and reused by deleteAllPurchaseData; every acquire of it must be matched by a
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPurchaseData;

  /**
   * Builds every adapter once against the given database and keeps them for the DAO's lifetime, so
   * each write reuses its compiled statement; building them runs no SQL.
   */
  public ProjectDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProjectInfo = new EntityInsertionAdapter<ProjectInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL so SQLite assigns a new key: a project
        // passed with id 0 becomes a new row, while one passed with id 7 replaces any existing row
        // 7.
        return "INSERT OR REPLACE INTO `project_info_table` (`id_project`,`date`,`name_project`,`width`,`height`,`count_frames`,`delay_ms`,`first_frame`,`color_gird_bold`,`color_grid_normal`,`color_dot`,`grid_type`,`pixel_type`,`background_frame`,`background_alpha`,`checker_type`,`checkers_color_1`,`checkers_color_2`,`palette_index`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProjectInfo value) {
        // Placeholder positions must match the column list in createQuery one for one, position 1
        // being id_project and 19 palette_index; adding a column means adding its name and its
        // bind in the same slot.
        stmt.bindLong(1, value.getIdProject());
        // The date is stored as the long that Converters.dateToLong produces, and every read below
        // turns it back with longToDate.
        stmt.bindLong(2, Converters.dateToLong(value.getDate()));
        // A null name is bound as SQL NULL because SupportSQLiteStatement.bindString does not
        // accept null.
        if (value.getNameProject() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNameProject());
        }
        stmt.bindLong(4, value.getWidth());
        stmt.bindLong(5, value.getHeight());
        stmt.bindLong(6, value.getCountFrames());
        stmt.bindLong(7, value.getDelayMs());
        final byte[] _tmp_1;
        // The first frame's 2D int array is serialised to bytes; when the converter returns null,
        // the column is set to NULL instead of a blob.
        _tmp_1 = Converters.intArrayToByteArray(value.getFirstFrame());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindBlob(8, _tmp_1);
        }
        stmt.bindLong(9, value.getColorGrid_Bold());
        stmt.bindLong(10, value.getColorGrid_normal());
        stmt.bindLong(11, value.getColorDot());
        stmt.bindLong(12, value.getGridType());
        stmt.bindLong(13, value.getPixelType());
        stmt.bindLong(14, value.getBackgroundFrame());
        stmt.bindLong(15, value.getBackgroundAlpha());
        stmt.bindLong(16, value.getCheckersType());
        stmt.bindLong(17, value.getCheckersColor_1());
        stmt.bindLong(18, value.getCheckersColor_2());
        stmt.bindLong(19, value.getPaletteIndex());
      }
    };
    this.__insertionAdapterOfFrame = new EntityInsertionAdapter<Frame>(__db) {
      @Override
      public String createQuery() {
        // Same nullif scheme as the project insert: a Frame with id 0 gets a freshly assigned
        // id_frame, any other id replaces the frame row with that id.
        return "INSERT OR REPLACE INTO `frame_table` (`id_frame`,`frame_number`,`exceptions_frame`,`frame`,`project_info_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Frame value) {
        stmt.bindLong(1, value.getIdFrame());
        stmt.bindLong(2, value.getFrameNumber());
        final int _tmp;
        // The exceptions flag is written as an integer through Converters.booleanToInt and read
        // back with Converters.intToBoolean.
        _tmp = Converters.booleanToInt(value.isExceptions());
        stmt.bindLong(3, _tmp);
        final byte[] _tmp_1;
        // The frame's pixels are serialised with the same int-array converter used for the
        // project's first frame.
        _tmp_1 = Converters.intArrayToByteArray(value.getFrame());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, _tmp_1);
        }
        // Links the frame to its project; getProjectWithFramesByID later groups frames by this
        // project_info_id value.
        stmt.bindLong(5, value.getProjectInfoID());
      }
    };
    this.__insertionAdapterOfTexture = new EntityInsertionAdapter<Texture>(__db) {
      @Override
      public String createQuery() {
        // Texture rows hold a date, a pixel blob and the owning project id;
        // getAllTextureByIdProject filters on project_info_id and sorts on date_texture.
        return "INSERT OR REPLACE INTO `texture_table` (`id_texture`,`date_texture`,`frame_texture`,`project_info_id`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Texture value) {
        stmt.bindLong(1, value.getIdTexture());
        stmt.bindLong(2, Converters.dateToLong(value.getDate()));
        final byte[] _tmp_1;
        _tmp_1 = Converters.intArrayToByteArray(value.getTextureFrame());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, _tmp_1);
        }
        stmt.bindLong(4, value.getProjectInfoID());
      }
    };
    this.__insertionAdapterOfPalette = new EntityInsertionAdapter<Palette>(__db) {
      @Override
      public String createQuery() {
        // Palette colours are stored as one text value built by intColorsToStringColors, not as a
        // blob like frame pixels.
        return "INSERT OR REPLACE INTO `palette_table` (`id_palette`,`date_palette`,`colors`,`name_palette`,`mutable`,`reset`,`reset_index`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Palette value) {
        stmt.bindLong(1, value.getIdPalette());
        stmt.bindLong(2, Converters.dateToLong(value.getDate()));
        final String _tmp_1;
        _tmp_1 = Converters.intColorsToStringColors(value.getColors());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        final int _tmp_2;
        // mutable and reset are stored as integers; getAllMutablePalette and
        // getAllImmutablePalette select on mutable = 1 and mutable = 0, so the integer
        // booleanToInt writes here decides which list shows the palette.
        _tmp_2 = Converters.booleanToInt(value.isMutable());
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = Converters.booleanToInt(value.isReset());
        stmt.bindLong(6, _tmp_3);
        stmt.bindLong(7, value.getResetIndex());
      }
    };
    this.__insertionAdapterOfPurchaseData = new EntityInsertionAdapter<PurchaseData>(__db) {
      @Override
      public String createQuery() {
        // Purchase rows hold only a key and a SKU string; as elsewhere, a key of 0 lets SQLite
        // assign a new one.
        return "INSERT OR REPLACE INTO `purchase_data` (`id_purchase`,`purchase_sku`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchaseData value) {
        // The id_purchase column is filled from getIdProject, and getAllPurchaseData reads it back
        // through setIdProject.
        stmt.bindLong(1, value.getIdProject());
        if (value.getSku() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSku());
        }
      }
    };
    this.__deletionAdapterOfProjectInfo = new EntityDeletionOrUpdateAdapter<ProjectInfo>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so a ProjectInfo carrying just its id deletes the same row as one
        // loaded in full.
        return "DELETE FROM `project_info_table` WHERE `id_project` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProjectInfo value) {
        stmt.bindLong(1, value.getIdProject());
      }
    };
    // Frame, texture and palette deletes follow the same key-only pattern, each on its own id
    // column.
    this.__deletionAdapterOfFrame = new EntityDeletionOrUpdateAdapter<Frame>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `frame_table` WHERE `id_frame` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Frame value) {
        stmt.bindLong(1, value.getIdFrame());
      }
    };
    this.__deletionAdapterOfTexture = new EntityDeletionOrUpdateAdapter<Texture>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `texture_table` WHERE `id_texture` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Texture value) {
        stmt.bindLong(1, value.getIdTexture());
      }
    };
    this.__deletionAdapterOfPalette = new EntityDeletionOrUpdateAdapter<Palette>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `palette_table` WHERE `id_palette` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Palette value) {
        stmt.bindLong(1, value.getIdPalette());
      }
    };
    this.__updateAdapterOfProjectInfo = new EntityDeletionOrUpdateAdapter<ProjectInfo>(__db) {
      @Override
      public String createQuery() {
        // The first and the last placeholder both receive getIdProject, so the key is set to its
        // own value and the WHERE clause selects that same row; if no row has that id, nothing
        // changes and no error is raised.
        return "UPDATE OR ABORT `project_info_table` SET `id_project` = ?,`date` = ?,`name_project` = ?,`width` = ?,`height` = ?,`count_frames` = ?,`delay_ms` = ?,`first_frame` = ?,`color_gird_bold` = ?,`color_grid_normal` = ?,`color_dot` = ?,`grid_type` = ?,`pixel_type` = ?,`background_frame` = ?,`background_alpha` = ?,`checker_type` = ?,`checkers_color_1` = ?,`checkers_color_2` = ?,`palette_index` = ? WHERE `id_project` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProjectInfo value) {
        stmt.bindLong(1, value.getIdProject());
        stmt.bindLong(2, Converters.dateToLong(value.getDate()));
        if (value.getNameProject() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNameProject());
        }
        stmt.bindLong(4, value.getWidth());
        stmt.bindLong(5, value.getHeight());
        stmt.bindLong(6, value.getCountFrames());
        stmt.bindLong(7, value.getDelayMs());
        final byte[] _tmp_1;
        _tmp_1 = Converters.intArrayToByteArray(value.getFirstFrame());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindBlob(8, _tmp_1);
        }
        stmt.bindLong(9, value.getColorGrid_Bold());
        stmt.bindLong(10, value.getColorGrid_normal());
        stmt.bindLong(11, value.getColorDot());
        stmt.bindLong(12, value.getGridType());
        stmt.bindLong(13, value.getPixelType());
        stmt.bindLong(14, value.getBackgroundFrame());
        stmt.bindLong(15, value.getBackgroundAlpha());
        stmt.bindLong(16, value.getCheckersType());
        stmt.bindLong(17, value.getCheckersColor_1());
        stmt.bindLong(18, value.getCheckersColor_2());
        stmt.bindLong(19, value.getPaletteIndex());
        // Placeholder 20 feeds the WHERE clause, so the entity must carry the id of the stored row
        // for the update to reach it.
        stmt.bindLong(20, value.getIdProject());
      }
    };
    this.__updateAdapterOfFrame = new EntityDeletionOrUpdateAdapter<Frame>(__db) {
      @Override
      public String createQuery() {
        // All frame columns are rewritten, including project_info_id, so updating a Frame whose
        // project id changed moves it to that project.
        return "UPDATE OR ABORT `frame_table` SET `id_frame` = ?,`frame_number` = ?,`exceptions_frame` = ?,`frame` = ?,`project_info_id` = ? WHERE `id_frame` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Frame value) {
        stmt.bindLong(1, value.getIdFrame());
        stmt.bindLong(2, value.getFrameNumber());
        final int _tmp;
        _tmp = Converters.booleanToInt(value.isExceptions());
        stmt.bindLong(3, _tmp);
        final byte[] _tmp_1;
        _tmp_1 = Converters.intArrayToByteArray(value.getFrame());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, _tmp_1);
        }
        stmt.bindLong(5, value.getProjectInfoID());
        stmt.bindLong(6, value.getIdFrame());
      }
    };
    this.__updateAdapterOfFrameInfoAsFrame = new EntityDeletionOrUpdateAdapter<FrameInfo>(__db) {
      @Override
      public String createQuery() {
        // For example, a FrameInfo with id 12, number 3 and exceptions true runs SET id_frame =
        // 12, frame_number = 3, exceptions_frame = 1 WHERE id_frame = 12, renumbering the frame
        // without rewriting its pixels.
        return "UPDATE OR ABORT `frame_table` SET `id_frame` = ?,`frame_number` = ?,`exceptions_frame` = ? WHERE `id_frame` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FrameInfo value) {
        stmt.bindLong(1, value.getId_frame());
        stmt.bindLong(2, value.getFrame_number());
        final int _tmp;
        // The flag is encoded inline as 1 for true and 0 for false rather than through
        // Converters.booleanToInt.
        _tmp = value.isExceptions_frame() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getId_frame());
      }
    };
    this.__updateAdapterOfTexture = new EntityDeletionOrUpdateAdapter<Texture>(__db) {
      @Override
      public String createQuery() {
        // Like the frame update, this rewrites project_info_id too, so the texture follows
        // whatever project id the entity carries.
        return "UPDATE OR ABORT `texture_table` SET `id_texture` = ?,`date_texture` = ?,`frame_texture` = ?,`project_info_id` = ? WHERE `id_texture` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Texture value) {
        stmt.bindLong(1, value.getIdTexture());
        stmt.bindLong(2, Converters.dateToLong(value.getDate()));
        final byte[] _tmp_1;
        _tmp_1 = Converters.intArrayToByteArray(value.getTextureFrame());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, _tmp_1);
        }
        stmt.bindLong(4, value.getProjectInfoID());
        stmt.bindLong(5, value.getIdTexture());
      }
    };
    this.__updateAdapterOfPalette = new EntityDeletionOrUpdateAdapter<Palette>(__db) {
      @Override
      public String createQuery() {
        // Every palette column is rewritten, mutable included, so an update that flips mutable
        // moves the palette between the mutable and immutable lists.
        return "UPDATE OR ABORT `palette_table` SET `id_palette` = ?,`date_palette` = ?,`colors` = ?,`name_palette` = ?,`mutable` = ?,`reset` = ?,`reset_index` = ? WHERE `id_palette` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Palette value) {
        stmt.bindLong(1, value.getIdPalette());
        stmt.bindLong(2, Converters.dateToLong(value.getDate()));
        final String _tmp_1;
        _tmp_1 = Converters.intColorsToStringColors(value.getColors());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        final int _tmp_2;
        _tmp_2 = Converters.booleanToInt(value.isMutable());
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = Converters.booleanToInt(value.isReset());
        stmt.bindLong(6, _tmp_3);
        stmt.bindLong(7, value.getResetIndex());
        stmt.bindLong(8, value.getIdPalette());
      }
    };
    this.__preparedStmtOfDeleteAllPurchaseData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // An unconditional DELETE with no parameters, so the compiled statement is shared across
        // calls with nothing to rebind.
        final String _query = "DELETE FROM purchase_data";
        return _query;
      }
    };
  }

  /**
   * Returns the row id of the inserted row: for a project passed with id 0 that is the newly
   * assigned key, otherwise the id it carried.
   */
  @Override
  public long insertProject(final ProjectInfo projectInfo) {
    // Room's check that this blocking call is not made from inside a suspending transaction, done
    // before opening a transaction of its own.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfProjectInfo.insertAndReturnId(projectInfo);
      // Marked successful only after the insert returns; if the adapter throws, the finally block
      // ends the transaction without this mark and the write is rolled back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ending the outermost transaction is also when Room checks which tables changed, so the
      // LiveData queries below re-run only after this point.
      __db.endTransaction();
    }
  }

  /**
   * Single-frame insert; no id is returned, so a caller that needs the assigned id_frame has to
   * read it back.
   */
  @Override
  public void insertFrame(final Frame frame) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFrame.insert(frame);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the insert statement once per list element inside one transaction, so either every frame
   * is written or, if any insert throws, none are; an empty list just commits an empty
   * transaction.
   */
  @Override
  public void insertListFrames(final List<Frame> frameList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFrame.insert(frameList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertTexture(final Texture texture) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTexture.insert(texture);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same one-transaction, all-or-nothing batching as insertListFrames, applied to textures.
   */
  @Override
  public void insertListTextures(final List<Texture> textureList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTexture.insert(textureList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * A palette passed with id 0 gets a new id_palette, one with an existing id replaces that
   * palette row.
   */
  @Override
  public void insertPalette(final Palette palette) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPalette.insert(palette);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Adds or replaces one purchase row; no id is returned.
   */
  @Override
  public void insertPurchaseData(final PurchaseData purchaseData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPurchaseData.insert(purchaseData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes by id only; handle's count of removed rows is discarded, so deleting a project that is
   * not stored is silent.
   */
  @Override
  public void deleteProject(final ProjectInfo projectInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfProjectInfo.handle(projectInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes one frame by id_frame; deleteFrames below hands a whole list to the base class inside
   * one transaction instead.
   */
  @Override
  public void deleteFrame(final Frame frame) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFrame.handle(frame);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTexture(final Texture texture) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTexture.handle(texture);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Key-only palette delete; a palette id with no stored row deletes nothing and raises no error.
   */
  @Override
  public void deletePalette(final Palette palette) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPalette.handle(palette);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Zero matching rows is not an error here; a constraint failure aborts the statement and the
   * transaction is rolled back.
   */
  @Override
  public void updateProject(final ProjectInfo projectInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfProjectInfo.handle(projectInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Full-row frame update, pixel blob included; updateFrameInfo is the lighter variant that leaves
   * the pixels alone.
   */
  @Override
  public void updateFrame(final Frame frame) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFrame.handle(frame);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates only number and exceptions for one frame, matched by its id.
   */
  @Override
  public void updateFrameInfo(final FrameInfo frameInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFrameInfoAsFrame.handle(frameInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the three-column update once per FrameInfo inside this single transaction,
   * so a renumbering of many frames is stored entirely or not at all.
   */
  @Override
  public void updateListFrameInfo(final List<FrameInfo> frameInfoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFrameInfoAsFrame.handleMultiple(frameInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the texture's date, pixels and project link for the row with the same id_texture.
   */
  @Override
  public void updateTexture(final Texture texture) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTexture.handle(texture);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Full palette update, including name, colours and the mutable and reset flags.
   */
  @Override
  public void updatePalette(final Palette palette) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPalette.handle(palette);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the base-class method inside one transaction, so whatever rows it writes commit together
   * and an exception from it rolls them all back; its return value is passed through unchanged.
   */
  @Override
  public long insertProjectWithFrames(final ProjectInfoWithFrames projectInfoWithFrames) {
    __db.beginTransaction();
    try {
      long _result = super.insertProjectWithFrames(projectInfoWithFrames);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same wrapping as insertProjectWithFrames: the base method's writes for the whole
   * SerializableProject share one transaction and its result is returned as is.
   */
  @Override
  public long insertProjectWithFramesAndTexture(final SerializableProject serializableProject) {
    __db.beginTransaction();
    try {
      long _result = super.insertProjectWithFramesAndTexture(serializableProject);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The project id and list are handed straight to the base method; its writes commit together or
   * not at all.
   */
  @Override
  public void insertFramesByIdProject(final long idProject, final List<Frame> frameList) {
    __db.beginTransaction();
    try {
      super.insertFramesByIdProject(idProject, frameList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Whatever the base method removes for the list is committed in one transaction, so a failure
   * part way leaves every frame in place.
   */
  @Override
  public void deleteFrames(final List<Frame> frameList) {
    __db.beginTransaction();
    try {
      super.deleteFrames(frameList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The base method's purchase writes happen in one transaction, so getAllPurchaseData observers
   * see the finished result after commit rather than each step.
   */
  @Override
  public void updateAllPurchaseData(final List<PurchaseData> purchaseDataList) {
    __db.beginTransaction();
    try {
      super.updateAllPurchaseData(purchaseDataList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Acquires the shared statement before the transaction and releases it after ending it, in the
   * finally block, so the compiled DELETE is returned for reuse even when execution throws.
   */
  @Override
  public void deleteAllPurchaseData() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPurchaseData.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is ignored; an already empty table is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllPurchaseData.release(_stmt);
    }
  }

  /**
   * LiveData over every project row, largest stored date value first, recomputed whenever
   * project_info_table changes; no frame_table rows are read, only the first_frame column kept on
   * each project.
   */
  @Override
  public LiveData<List<ProjectInfo>> getAllProjectsWithFirstFrame() {
    final String _sql = "SELECT * FROM project_info_table ORDER BY date DESC";
    // The query object is acquired once with no arguments and held by the callable for every
    // re-run, so it is released in finalize rather than after each call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only project_info_table is watched, so frame writes alone do not refresh this list; the true
    // flag makes Room run the callable on its transaction executor, matching the transaction it
    // opens.
    return __db.getInvalidationTracker().createLiveData(new String[]{"project_info_table"}, true, new Callable<List<ProjectInfo>>() {
      @Override
      public List<ProjectInfo> call() throws Exception {
        // Reads inside a transaction so the whole list comes from one consistent state;
        // setTransactionSuccessful is reached only after every row is mapped.
        __db.beginTransaction();
        try {
          // The false flag asks Room not to copy the cursor, since its rows are walked only once.
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // Column positions are resolved by name once, before the loop; a missing column throws
            // here instead of leaving fields at defaults.
            final int _cursorIndexOfIdProject = CursorUtil.getColumnIndexOrThrow(_cursor, "id_project");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfNameProject = CursorUtil.getColumnIndexOrThrow(_cursor, "name_project");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final int _cursorIndexOfCountFrames = CursorUtil.getColumnIndexOrThrow(_cursor, "count_frames");
            final int _cursorIndexOfDelayMs = CursorUtil.getColumnIndexOrThrow(_cursor, "delay_ms");
            final int _cursorIndexOfFirstFrame = CursorUtil.getColumnIndexOrThrow(_cursor, "first_frame");
            final int _cursorIndexOfColorGirdBold = CursorUtil.getColumnIndexOrThrow(_cursor, "color_gird_bold");
            final int _cursorIndexOfColorGridNormal = CursorUtil.getColumnIndexOrThrow(_cursor, "color_grid_normal");
            final int _cursorIndexOfColorDot = CursorUtil.getColumnIndexOrThrow(_cursor, "color_dot");
            final int _cursorIndexOfGridType = CursorUtil.getColumnIndexOrThrow(_cursor, "grid_type");
            final int _cursorIndexOfPixelType = CursorUtil.getColumnIndexOrThrow(_cursor, "pixel_type");
            final int _cursorIndexOfBackgroundFrame = CursorUtil.getColumnIndexOrThrow(_cursor, "background_frame");
            final int _cursorIndexOfBackgroundAlpha = CursorUtil.getColumnIndexOrThrow(_cursor, "background_alpha");
            final int _cursorIndexOfCheckersType = CursorUtil.getColumnIndexOrThrow(_cursor, "checker_type");
            final int _cursorIndexOfCheckersColor1 = CursorUtil.getColumnIndexOrThrow(_cursor, "checkers_color_1");
            final int _cursorIndexOfCheckersColor2 = CursorUtil.getColumnIndexOrThrow(_cursor, "checkers_color_2");
            final int _cursorIndexOfPaletteIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "palette_index");
            // Presized to the row count; an empty table gives an empty list, never null.
            final List<ProjectInfo> _result = new ArrayList<ProjectInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final ProjectInfo _item;
              _item = new ProjectInfo();
              final long _tmpIdProject;
              _tmpIdProject = _cursor.getLong(_cursorIndexOfIdProject);
              _item.setIdProject(_tmpIdProject);
              _item.setDate(Converters.longToDate(_cursor.getLong(_cursorIndexOfDate)));
              final String _tmpNameProject;
              _tmpNameProject = _cursor.getString(_cursorIndexOfNameProject);
              _item.setNameProject(_tmpNameProject);
              final int _tmpWidth;
              _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
              _item.setWidth(_tmpWidth);
              final int _tmpHeight;
              _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
              _item.setHeight(_tmpHeight);
              final int _tmpCountFrames;
              _tmpCountFrames = _cursor.getInt(_cursorIndexOfCountFrames);
              _item.setCountFrames(_tmpCountFrames);
              final int _tmpDelayMs;
              _tmpDelayMs = _cursor.getInt(_cursorIndexOfDelayMs);
              _item.setDelayMs(_tmpDelayMs);
              final int[][] _tmpFirstFrame;
              final byte[] _tmp_1;
              _tmp_1 = _cursor.getBlob(_cursorIndexOfFirstFrame);
              // The stored blob is handed to byteArrayToIntArray as read, including when the
              // column is NULL and getBlob returns null.
              _tmpFirstFrame = Converters.byteArrayToIntArray(_tmp_1);
              _item.setFirstFrame(_tmpFirstFrame);
              final int _tmpColorGrid_Bold;
              _tmpColorGrid_Bold = _cursor.getInt(_cursorIndexOfColorGirdBold);
              _item.setColorGrid_Bold(_tmpColorGrid_Bold);
              final int _tmpColorGrid_normal;
              _tmpColorGrid_normal = _cursor.getInt(_cursorIndexOfColorGridNormal);
              _item.setColorGrid_normal(_tmpColorGrid_normal);
              final int _tmpColorDot;
              _tmpColorDot = _cursor.getInt(_cursorIndexOfColorDot);
              _item.setColorDot(_tmpColorDot);
              final int _tmpGridType;
              _tmpGridType = _cursor.getInt(_cursorIndexOfGridType);
              _item.setGridType(_tmpGridType);
              final int _tmpPixelType;
              _tmpPixelType = _cursor.getInt(_cursorIndexOfPixelType);
              _item.setPixelType(_tmpPixelType);
              final int _tmpBackgroundFrame;
              _tmpBackgroundFrame = _cursor.getInt(_cursorIndexOfBackgroundFrame);
              _item.setBackgroundFrame(_tmpBackgroundFrame);
              final int _tmpBackgroundAlpha;
              _tmpBackgroundAlpha = _cursor.getInt(_cursorIndexOfBackgroundAlpha);
              _item.setBackgroundAlpha(_tmpBackgroundAlpha);
              final int _tmpCheckersType;
              _tmpCheckersType = _cursor.getInt(_cursorIndexOfCheckersType);
              _item.setCheckersType(_tmpCheckersType);
              final int _tmpCheckersColor_1;
              _tmpCheckersColor_1 = _cursor.getInt(_cursorIndexOfCheckersColor1);
              _item.setCheckersColor_1(_tmpCheckersColor_1);
              final int _tmpCheckersColor_2;
              _tmpCheckersColor_2 = _cursor.getInt(_cursorIndexOfCheckersColor2);
              _item.setCheckersColor_2(_tmpCheckersColor_2);
              final long _tmpPaletteIndex;
              _tmpPaletteIndex = _cursor.getLong(_cursorIndexOfPaletteIndex);
              _item.setPaletteIndex(_tmpPaletteIndex);
              _result.add(_item);
            }
            // Reached only when every row mapped without an exception; a failure skips it and the
            // read transaction is rolled back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Releases the pooled query object once the callable is garbage collected, since the
      // LiveData may re-run the same bound query at any time until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * LiveData of one project together with all its frames, or null when no project has the id; the
   * frames are filled by a second query on frame_table.
   */
  @Override
  public LiveData<ProjectInfoWithFrames> getProjectWithFramesByID(final long idProject) {
    final String _sql = "SELECT * FROM project_info_table WHERE id_project =?";
    // The project id is bound once here, and every re-run of the callable reuses this binding.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idProject);
    // Watches frame_table as well as project_info_table, so adding, renumbering or deleting any
    // frame, even one of another project, re-runs the whole load.
    return __db.getInvalidationTracker().createLiveData(new String[]{"frame_table","project_info_table"}, true, new Callable<ProjectInfoWithFrames>() {
      @Override
      public ProjectInfoWithFrames call() throws Exception {
        __db.beginTransaction();
        try {
          // The true flag lets Room copy the cursor into memory, since this method walks its rows
          // twice.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfIdProject = CursorUtil.getColumnIndexOrThrow(_cursor, "id_project");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfNameProject = CursorUtil.getColumnIndexOrThrow(_cursor, "name_project");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final int _cursorIndexOfCountFrames = CursorUtil.getColumnIndexOrThrow(_cursor, "count_frames");
            final int _cursorIndexOfDelayMs = CursorUtil.getColumnIndexOrThrow(_cursor, "delay_ms");
            final int _cursorIndexOfFirstFrame = CursorUtil.getColumnIndexOrThrow(_cursor, "first_frame");
            final int _cursorIndexOfColorGirdBold = CursorUtil.getColumnIndexOrThrow(_cursor, "color_gird_bold");
            final int _cursorIndexOfColorGridNormal = CursorUtil.getColumnIndexOrThrow(_cursor, "color_grid_normal");
            final int _cursorIndexOfColorDot = CursorUtil.getColumnIndexOrThrow(_cursor, "color_dot");
            final int _cursorIndexOfGridType = CursorUtil.getColumnIndexOrThrow(_cursor, "grid_type");
            final int _cursorIndexOfPixelType = CursorUtil.getColumnIndexOrThrow(_cursor, "pixel_type");
            final int _cursorIndexOfBackgroundFrame = CursorUtil.getColumnIndexOrThrow(_cursor, "background_frame");
            final int _cursorIndexOfBackgroundAlpha = CursorUtil.getColumnIndexOrThrow(_cursor, "background_alpha");
            final int _cursorIndexOfCheckersType = CursorUtil.getColumnIndexOrThrow(_cursor, "checker_type");
            final int _cursorIndexOfCheckersColor1 = CursorUtil.getColumnIndexOrThrow(_cursor, "checkers_color_1");
            final int _cursorIndexOfCheckersColor2 = CursorUtil.getColumnIndexOrThrow(_cursor, "checkers_color_2");
            final int _cursorIndexOfPaletteIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "palette_index");
            // First pass: one empty list per distinct project id, keyed in a LongSparseArray so a
            // repeated id shares a single list.
            final LongSparseArray<ArrayList<Frame>> _collectionFrames = new LongSparseArray<ArrayList<Frame>>();
            while(_cursor.moveToNext()) {
              final long _tmpKey;
              // A row with a NULL id gets no entry and later falls back to an empty frame list.
              if (!_cursor.isNull(_cursorIndexOfIdProject)) {
                _tmpKey = _cursor.getLong(_cursorIndexOfIdProject);
                ArrayList<Frame> _tmpFrameCollection = _collectionFrames.get(_tmpKey);
                if (_tmpFrameCollection == null) {
                  _tmpFrameCollection = new ArrayList<Frame>();
                  _collectionFrames.put(_tmpKey, _tmpFrameCollection);
                }
              }
            }
            // Rewinds to before the first row so the cursor can be read again after the frame
            // lookup.
            _cursor.moveToPosition(-1);
            // Fills the lists in place from frame_table; afterwards each key's list holds the
            // frames whose project_info_id equals that key.
            __fetchRelationshipframeTableAscomYura8822AnimatorDatabaseEntityFrame(_collectionFrames);
            final ProjectInfoWithFrames _result;
            // Only the first row is mapped; with no matching row the LiveData emits null rather
            // than an empty object.
            if (_cursor.moveToFirst()) {
              final ProjectInfo _tmpProjectInfo;
              // The ProjectInfo is set to null only when all 19 columns are NULL; a row with any
              // non-null column, its id for instance, is mapped in full.
              if (_cursor.isNull(_cursorIndexOfIdProject) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfNameProject) && _cursor.isNull(_cursorIndexOfWidth) && _cursor.isNull(_cursorIndexOfHeight) && _cursor.isNull(_cursorIndexOfCountFrames) && _cursor.isNull(_cursorIndexOfDelayMs) && _cursor.isNull(_cursorIndexOfFirstFrame) && _cursor.isNull(_cursorIndexOfColorGirdBold) && _cursor.isNull(_cursorIndexOfColorGridNormal) && _cursor.isNull(_cursorIndexOfColorDot) && _cursor.isNull(_cursorIndexOfGridType) && _cursor.isNull(_cursorIndexOfPixelType) && _cursor.isNull(_cursorIndexOfBackgroundFrame) && _cursor.isNull(_cursorIndexOfBackgroundAlpha) && _cursor.isNull(_cursorIndexOfCheckersType) && _cursor.isNull(_cursorIndexOfCheckersColor1) && _cursor.isNull(_cursorIndexOfCheckersColor2) && _cursor.isNull(_cursorIndexOfPaletteIndex)) {
                _tmpProjectInfo = null;
              } else {
                _tmpProjectInfo = new ProjectInfo();
                final long _tmpIdProject;
                _tmpIdProject = _cursor.getLong(_cursorIndexOfIdProject);
                _tmpProjectInfo.setIdProject(_tmpIdProject);
                _tmpProjectInfo.setDate(Converters.longToDate(_cursor.getLong(_cursorIndexOfDate)));
                final String _tmpNameProject;
                _tmpNameProject = _cursor.getString(_cursorIndexOfNameProject);
                _tmpProjectInfo.setNameProject(_tmpNameProject);
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                _tmpProjectInfo.setWidth(_tmpWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _tmpProjectInfo.setHeight(_tmpHeight);
                final int _tmpCountFrames;
                _tmpCountFrames = _cursor.getInt(_cursorIndexOfCountFrames);
                _tmpProjectInfo.setCountFrames(_tmpCountFrames);
                final int _tmpDelayMs;
                _tmpDelayMs = _cursor.getInt(_cursorIndexOfDelayMs);
                _tmpProjectInfo.setDelayMs(_tmpDelayMs);
                final int[][] _tmpFirstFrame;
                final byte[] _tmp_1;
                _tmp_1 = _cursor.getBlob(_cursorIndexOfFirstFrame);
                _tmpFirstFrame = Converters.byteArrayToIntArray(_tmp_1);
                _tmpProjectInfo.setFirstFrame(_tmpFirstFrame);
                final int _tmpColorGrid_Bold;
                _tmpColorGrid_Bold = _cursor.getInt(_cursorIndexOfColorGirdBold);
                _tmpProjectInfo.setColorGrid_Bold(_tmpColorGrid_Bold);
                final int _tmpColorGrid_normal;
                _tmpColorGrid_normal = _cursor.getInt(_cursorIndexOfColorGridNormal);
                _tmpProjectInfo.setColorGrid_normal(_tmpColorGrid_normal);
                final int _tmpColorDot;
                _tmpColorDot = _cursor.getInt(_cursorIndexOfColorDot);
                _tmpProjectInfo.setColorDot(_tmpColorDot);
                final int _tmpGridType;
                _tmpGridType = _cursor.getInt(_cursorIndexOfGridType);
                _tmpProjectInfo.setGridType(_tmpGridType);
                final int _tmpPixelType;
                _tmpPixelType = _cursor.getInt(_cursorIndexOfPixelType);
                _tmpProjectInfo.setPixelType(_tmpPixelType);
                final int _tmpBackgroundFrame;
                _tmpBackgroundFrame = _cursor.getInt(_cursorIndexOfBackgroundFrame);
                _tmpProjectInfo.setBackgroundFrame(_tmpBackgroundFrame);
                final int _tmpBackgroundAlpha;
                _tmpBackgroundAlpha = _cursor.getInt(_cursorIndexOfBackgroundAlpha);
                _tmpProjectInfo.setBackgroundAlpha(_tmpBackgroundAlpha);
                final int _tmpCheckersType;
                _tmpCheckersType = _cursor.getInt(_cursorIndexOfCheckersType);
                _tmpProjectInfo.setCheckersType(_tmpCheckersType);
                final int _tmpCheckersColor_1;
                _tmpCheckersColor_1 = _cursor.getInt(_cursorIndexOfCheckersColor1);
                _tmpProjectInfo.setCheckersColor_1(_tmpCheckersColor_1);
                final int _tmpCheckersColor_2;
                _tmpCheckersColor_2 = _cursor.getInt(_cursorIndexOfCheckersColor2);
                _tmpProjectInfo.setCheckersColor_2(_tmpCheckersColor_2);
                final long _tmpPaletteIndex;
                _tmpPaletteIndex = _cursor.getLong(_cursorIndexOfPaletteIndex);
                _tmpProjectInfo.setPaletteIndex(_tmpPaletteIndex);
              }
              final ArrayList<Frame> _tmpFramesCollection;
              final long _tmpKey_1;
              // The frame list is found with the same id key used in the first pass.
              if (!_cursor.isNull(_cursorIndexOfIdProject)) {
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfIdProject);
                _tmpFramesCollection = _collectionFrames.get(_tmpKey_1);
              } else {
                _tmpFramesCollection = null;
              }
              ArrayList<Frame> _tmpFrames = _tmpFramesCollection;
              // A missing list becomes a new empty one, so mFrames is never null whenever a row
              // was found.
              if (_tmpFrames == null) {
                _tmpFrames = new ArrayList<Frame>();
              }
              // The two fields are assigned directly instead of through setters.
              _result = new ProjectInfoWithFrames();
              ((ProjectInfoWithFrames) _result).mProjectInfo = _tmpProjectInfo;
              ((ProjectInfoWithFrames) _result).mFrames = _tmpFrames;
            } else {
              _result = null;
            }
            // Committed only after both the project row and the frame lookup finished, so project
            // and frames come from the same state.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * LiveData of one project's textures, largest date_texture value first, empty when the project
   * has none.
   */
  @Override
  public LiveData<List<Texture>> getAllTextureByIdProject(final long idProject) {
    final String _sql = "SELECT * FROM texture_table WHERE project_info_id = ? ORDER BY date_texture DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idProject);
    // Only texture_table is watched, so any texture write, for this project or another, re-runs
    // the query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"texture_table"}, true, new Callable<List<Texture>>() {
      @Override
      public List<Texture> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfIdTexture = CursorUtil.getColumnIndexOrThrow(_cursor, "id_texture");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date_texture");
            final int _cursorIndexOfTextureFrame = CursorUtil.getColumnIndexOrThrow(_cursor, "frame_texture");
            final int _cursorIndexOfProjectInfoID = CursorUtil.getColumnIndexOrThrow(_cursor, "project_info_id");
            // Presized to the row count; a project with no textures gives an empty list, not null.
            final List<Texture> _result = new ArrayList<Texture>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final Texture _item;
              _item = new Texture();
              final long _tmpIdTexture;
              _tmpIdTexture = _cursor.getLong(_cursorIndexOfIdTexture);
              _item.setIdTexture(_tmpIdTexture);
              _item.setDate(Converters.longToDate(_cursor.getLong(_cursorIndexOfDate)));
              final int[][] _tmpTextureFrame;
              final byte[] _tmp_1;
              _tmp_1 = _cursor.getBlob(_cursorIndexOfTextureFrame);
              // Texture pixels use the same blob-to-array converter as frames.
              _tmpTextureFrame = Converters.byteArrayToIntArray(_tmp_1);
              _item.setTextureFrame(_tmpTextureFrame);
              final long _tmpProjectInfoID;
              _tmpProjectInfoID = _cursor.getLong(_cursorIndexOfProjectInfoID);
              _item.setProjectInfoID(_tmpProjectInfoID);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks a palette up by its id_palette key; the first matching row is mapped and an unknown id
   * emits null.
   */
  @Override
  public LiveData<Palette> getPaletteByIndex(final long idPalette) {
    final String _sql = "SELECT * FROM palette_table WHERE id_palette = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idPalette);
    return __db.getInvalidationTracker().createLiveData(new String[]{"palette_table"}, true, new Callable<Palette>() {
      @Override
      public Palette call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfIdPalette = CursorUtil.getColumnIndexOrThrow(_cursor, "id_palette");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date_palette");
            final int _cursorIndexOfColors = CursorUtil.getColumnIndexOrThrow(_cursor, "colors");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name_palette");
            final int _cursorIndexOfMutable = CursorUtil.getColumnIndexOrThrow(_cursor, "mutable");
            final int _cursorIndexOfReset = CursorUtil.getColumnIndexOrThrow(_cursor, "reset");
            final int _cursorIndexOfResetIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "reset_index");
            final Palette _result;
            // id_palette is matched exactly, so at most the first row returned is used.
            if (_cursor.moveToFirst()) {
              _result = new Palette();
              final long _tmpIdPalette;
              _tmpIdPalette = _cursor.getLong(_cursorIndexOfIdPalette);
              _result.setIdPalette(_tmpIdPalette);
              _result.setDate(Converters.longToDate(_cursor.getLong(_cursorIndexOfDate)));
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfColors);
              // Colours are parsed back from their stored text with stringColorsToIntColors, the
              // reverse of the insert and update binds.
              _result.setColors(Converters.stringColorsToIntColors(_tmp_1));
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              _result.setName(_tmpName);
              final boolean _tmpMutable;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfMutable);
              // The stored integer is turned back into a boolean through Converters.intToBoolean.
              _tmpMutable = Converters.intToBoolean(_tmp_2);
              _result.setMutable(_tmpMutable);
              final boolean _tmpReset;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfReset);
              _tmpReset = Converters.intToBoolean(_tmp_3);
              _result.setReset(_tmpReset);
              final int _tmpResetIndex;
              _tmpResetIndex = _cursor.getInt(_cursorIndexOfResetIndex);
              _result.setResetIndex(_tmpResetIndex);
            } else {
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Palettes whose stored mutable value is 1, largest date_palette value first.
   */
  @Override
  public LiveData<List<Palette>> getAllMutablePalette() {
    // The literal 1 relies on mutable being written as 1 for true, the value booleanToInt produces
    // in the palette insert and update binds.
    final String _sql = "SELECT * FROM palette_table WHERE mutable = 1  ORDER BY date_palette DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"palette_table"}, true, new Callable<List<Palette>>() {
      @Override
      public List<Palette> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfIdPalette = CursorUtil.getColumnIndexOrThrow(_cursor, "id_palette");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date_palette");
            final int _cursorIndexOfColors = CursorUtil.getColumnIndexOrThrow(_cursor, "colors");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name_palette");
            final int _cursorIndexOfMutable = CursorUtil.getColumnIndexOrThrow(_cursor, "mutable");
            final int _cursorIndexOfReset = CursorUtil.getColumnIndexOrThrow(_cursor, "reset");
            final int _cursorIndexOfResetIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "reset_index");
            final List<Palette> _result = new ArrayList<Palette>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final Palette _item;
              _item = new Palette();
              final long _tmpIdPalette;
              _tmpIdPalette = _cursor.getLong(_cursorIndexOfIdPalette);
              _item.setIdPalette(_tmpIdPalette);
              _item.setDate(Converters.longToDate(_cursor.getLong(_cursorIndexOfDate)));
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfColors);
              _item.setColors(Converters.stringColorsToIntColors(_tmp_1));
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              _item.setName(_tmpName);
              final boolean _tmpMutable;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfMutable);
              _tmpMutable = Converters.intToBoolean(_tmp_2);
              _item.setMutable(_tmpMutable);
              final boolean _tmpReset;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfReset);
              _tmpReset = Converters.intToBoolean(_tmp_3);
              _item.setReset(_tmpReset);
              final int _tmpResetIndex;
              _tmpResetIndex = _cursor.getInt(_cursorIndexOfResetIndex);
              _item.setResetIndex(_tmpResetIndex);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Palettes whose stored mutable value is 0, largest date_palette value first; it watches the
   * same table as getAllMutablePalette.
   */
  @Override
  public LiveData<List<Palette>> getAllImmutablePalette() {
    final String _sql = "SELECT * FROM palette_table WHERE mutable = 0 ORDER BY date_palette DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"palette_table"}, true, new Callable<List<Palette>>() {
      @Override
      public List<Palette> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfIdPalette = CursorUtil.getColumnIndexOrThrow(_cursor, "id_palette");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date_palette");
            final int _cursorIndexOfColors = CursorUtil.getColumnIndexOrThrow(_cursor, "colors");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name_palette");
            final int _cursorIndexOfMutable = CursorUtil.getColumnIndexOrThrow(_cursor, "mutable");
            final int _cursorIndexOfReset = CursorUtil.getColumnIndexOrThrow(_cursor, "reset");
            final int _cursorIndexOfResetIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "reset_index");
            final List<Palette> _result = new ArrayList<Palette>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final Palette _item;
              _item = new Palette();
              final long _tmpIdPalette;
              _tmpIdPalette = _cursor.getLong(_cursorIndexOfIdPalette);
              _item.setIdPalette(_tmpIdPalette);
              _item.setDate(Converters.longToDate(_cursor.getLong(_cursorIndexOfDate)));
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfColors);
              _item.setColors(Converters.stringColorsToIntColors(_tmp_1));
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              _item.setName(_tmpName);
              final boolean _tmpMutable;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfMutable);
              _tmpMutable = Converters.intToBoolean(_tmp_2);
              _item.setMutable(_tmpMutable);
              final boolean _tmpReset;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfReset);
              _tmpReset = Converters.intToBoolean(_tmp_3);
              _item.setReset(_tmpReset);
              final int _tmpResetIndex;
              _tmpResetIndex = _cursor.getInt(_cursorIndexOfResetIndex);
              _item.setResetIndex(_tmpResetIndex);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * LiveData of every purchase row, refreshed on any write to purchase_data, including
   * deleteAllPurchaseData.
   */
  @Override
  public LiveData<List<PurchaseData>> getAllPurchaseData() {
    // No ORDER BY, so purchases come back in whatever order SQLite returns them.
    final String _sql = "SELECT * from purchase_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"purchase_data"}, true, new Callable<List<PurchaseData>>() {
      @Override
      public List<PurchaseData> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // The id_purchase column is stored back through setIdProject, mirroring the bind in
            // the insertion adapter.
            final int _cursorIndexOfIdProject = CursorUtil.getColumnIndexOrThrow(_cursor, "id_purchase");
            final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_sku");
            final List<PurchaseData> _result = new ArrayList<PurchaseData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final PurchaseData _item;
              _item = new PurchaseData();
              final long _tmpIdProject;
              _tmpIdProject = _cursor.getLong(_cursorIndexOfIdProject);
              _item.setIdProject(_tmpIdProject);
              final String _tmpSku;
              _tmpSku = _cursor.getString(_cursorIndexOfSku);
              _item.setSku(_tmpSku);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Loads the frames for every project id key in _map and appends each one to its key's list,
   * querying frame_table with an IN list; oversized maps are split so that no single query binds
   * more than RoomDatabase.MAX_BIND_PARAMETER_CNT values.
   */
  private void __fetchRelationshipframeTableAscomYura8822AnimatorDatabaseEntityFrame(
      final LongSparseArray<ArrayList<Frame>> _map) {
    // Nothing to look up; this also ends the recursion for an empty map.
    if (_map.isEmpty()) {
      return;
    }
    // check if the size is too big, if so divide;
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT)  {
      // Copies keys into chunks of the limit and recurses on each one; for example, with a limit
      // of 999 and 2,100 keys, the loop makes calls with 999 and then 999 keys, and the check
      // after the loop sends the 102 left over.
      LongSparseArray<ArrayList<Frame>> _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        // The chunk holds the same list objects as _map, so frames appended during a chunk's query
        // land in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipframeTableAscomYura8822AnimatorDatabaseEntityFrame(_tmpInnerMap);
          // After each full chunk is fetched, collection starts over in a new map.
          _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Fetches the last, partial chunk; skipped when the key count is an exact multiple of the
      // limit.
      if(_tmpIndex > 0) {
        __fetchRelationshipframeTableAscomYura8822AnimatorDatabaseEntityFrame(_tmpInnerMap);
      }
      // Returning here keeps the oversized map from also being queried as a whole below.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id_frame`,`frame_number`,`exceptions_frame`,`frame`,`project_info_id` FROM `frame_table` WHERE `project_info_id` IN (");
    final int _inputSize = _map.size();
    // Appends one placeholder per key, comma separated, so three keys give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bound argument per key and no others, so the count equals the map size.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the LongSparseArray's index order, which is ascending key order, one per
    // placeholder.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Opens no transaction of its own; when called from getProjectWithFramesByID it runs inside
    // that method's open transaction.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Columns are looked up without throwing; if project_info_id is absent no frame can be
      // attached, so the method returns, and the finally block still closes the cursor.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "project_info_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfIdFrame = CursorUtil.getColumnIndex(_cursor, "id_frame");
      final int _cursorIndexOfFrameNumber = CursorUtil.getColumnIndex(_cursor, "frame_number");
      final int _cursorIndexOfExceptions = CursorUtil.getColumnIndex(_cursor, "exceptions_frame");
      final int _cursorIndexOfFrame = CursorUtil.getColumnIndex(_cursor, "frame");
      final int _cursorIndexOfProjectInfoID = CursorUtil.getColumnIndex(_cursor, "project_info_id");
      // No ORDER BY, so each list receives frames in the order the query yields them, not sorted
      // by frame_number.
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<Frame> _tmpRelation = _map.get(_tmpKey);
          // A Frame is built only when its project id has a list in _map.
          if (_tmpRelation != null) {
            final Frame _item_1;
            _item_1 = new Frame();
            // Each field is set only when its column is present; otherwise the Frame keeps the
            // value its constructor gave it.
            if (_cursorIndexOfIdFrame != -1) {
              final long _tmpIdFrame;
              _tmpIdFrame = _cursor.getLong(_cursorIndexOfIdFrame);
              _item_1.setIdFrame(_tmpIdFrame);
            }
            if (_cursorIndexOfFrameNumber != -1) {
              final int _tmpFrameNumber;
              _tmpFrameNumber = _cursor.getInt(_cursorIndexOfFrameNumber);
              _item_1.setFrameNumber(_tmpFrameNumber);
            }
            if (_cursorIndexOfExceptions != -1) {
              final boolean _tmpExceptions;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfExceptions);
              _tmpExceptions = Converters.intToBoolean(_tmp);
              _item_1.setExceptions(_tmpExceptions);
            }
            if (_cursorIndexOfFrame != -1) {
              final int[][] _tmpFrame;
              final byte[] _tmp_1;
              _tmp_1 = _cursor.getBlob(_cursorIndexOfFrame);
              // Frame pixels are rebuilt from the blob with the same converter used on insert.
              _tmpFrame = Converters.byteArrayToIntArray(_tmp_1);
              _item_1.setFrame(_tmpFrame);
            }
            if (_cursorIndexOfProjectInfoID != -1) {
              final long _tmpProjectInfoID;
              _tmpProjectInfoID = _cursor.getLong(_cursorIndexOfProjectInfoID);
              _item_1.setProjectInfoID(_tmpProjectInfoID);
            }
            // Appending to the shared list is what hands the frame back to the caller; this method
            // returns nothing itself.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // Closed in finally so the cursor is released on the early return and when mapping throws.
      _cursor.close();
    }
  }
}
