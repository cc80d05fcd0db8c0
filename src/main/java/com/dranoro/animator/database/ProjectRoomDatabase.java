/*
 * Holds the app's single Room database of six entity tables at schema version 2, plus a
 * four-thread executor shared for writes. getDatabase builds it lazily under double-checked
 * locking. When the file is first created, the onCreate callback queues initDB, which inserts
 * projects deserialized from the assets folder iniProject and then seeds palettes. A version 1
 * database is instead upgraded by MIGRATION_1_2, which creates the palette table, adds a column to
 * project_info_table and seeds the same palettes.
 */
package com.dranoro.animator.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.dranoro.animator.database.converters.Converters;
import com.dranoro.animator.database.dao.ProjectDAO;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.database.entity.FrameInfo;
import com.dranoro.animator.database.entity.ImmutablePaletteColors;
import com.dranoro.animator.database.entity.Palette;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.PurchaseData;
import com.dranoro.animator.database.entity.Texture;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Room checks the opened database against these entities and this version; changing any entity's
 * columns needs a higher version and a matching Migration added in getDatabase.
 */
@Database(entities = {
        Frame.class,
        FrameInfo.class,
        Palette.class,
        ProjectInfo.class,
        Texture.class,
        PurchaseData.class
}, version = 2, exportSchema = false)

@TypeConverters({Converters.class})
public abstract class ProjectRoomDatabase extends RoomDatabase {
    private static final String TAG = "ProjectRoomDatabase";

    public abstract ProjectDAO getProjectDAO();

    // volatile lets the unlocked first check in getDatabase see a fully built instance published
    // by another thread.
    private static volatile ProjectRoomDatabase INSTANCE;
    private static final int NUMBER_OF_THREAD = 4;

    // Shared by initDB and every write in ProjectRepository; tasks submitted back to back can run
    // at the same time and finish in any order.
    public static final ExecutorService databaseWriteExecutor = Executors.newFixedThreadPool(NUMBER_OF_THREAD);

    static ProjectRoomDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (ProjectRoomDatabase.class) {
                // Checked again under the lock because another thread may have built the database
                // while this one waited; without it two instances would be built.
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                                    ProjectRoomDatabase.class, "projects_database")
                            .addCallback(new RoomDatabase.Callback() {
                                @Override
                                public void onCreate(@NonNull SupportSQLiteDatabase db) {
                                    super.onCreate(db);
                                    // Room calls onCreate only when the database file is first
                                    // created, so a fresh install is seeded here and an upgrade
                                    // from version 1 by MIGRATION_1_2, never both.
                                    initDB(context, db);
                                }
                            })
                            .addMigrations(MIGRATION_1_2)
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    // Seeding runs on the executor and reads INSTANCE there, so it relies on getDatabase having
    // assigned INSTANCE before the task starts. Projects go through the DAO, while palettes are
    // written through the db handle given to onCreate.
    private static void initDB(final Context context, final SupportSQLiteDatabase db) {
        Log.d(TAG, "DB creation and initialization");
        databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // add initial projects to db
                ProjectDAO projectDAO = INSTANCE.getProjectDAO();
                SerializableProject project = null;
                AssetManager assetManager = context.getAssets();
                String[] files = null;

                try {
                    // An IOException leaves files null, so no projects are loaded but palettes are
                    // still seeded below.
                    files = assetManager.list("iniProject");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (files != null) {
                    for (String filename : files) {
                        try (InputStream inputStream = assetManager.open("iniProject/" + filename);
                             ObjectInputStream ois = new ObjectInputStream(inputStream)) {
                            // Each asset must be a Java-serialized SerializableProject; a read or
                            // class-lookup failure only skips that file.
                            project = (SerializableProject) ois.readObject();
                        } catch (IOException | ClassNotFoundException e) {
                            e.printStackTrace();
                            // Reset so a failed file does not reinsert the project read from the
                            // previous file.
                            project = null;
                        }

                        if (project != null) {
                            projectDAO.insertProjectWithFramesAndTexture(project);
                            Log.d(TAG, "record a project named " + project.getProjectInfoWithFrames().getProjectInfo().getNameProject() + " in the database");
                            Log.d(TAG, "record " + project.getTextures().size() + " textures");
                        } else {
                            Log.d(TAG, "deserialized object == null, number of files = " + files.length);
                        }
                    }
                } else Log.d(TAG, "file name empty");

                // add initial palettes to database
                initPaletteMigration_1_2(db);
            }
        });
    }

    // Runs when a version 1 database is opened. The palette_table columns must match what Room
    // expects for Palette, since Room validates the schema after migrating. Existing project rows
    // get 22 in palette_index through the column default.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {

            String CREATE_PALETTE_TABLE = "CREATE TABLE `palette_table` (" +
                    "`id_palette` INTEGER NOT NULL, " +
                    "`date_palette` INTEGER, " +
                    "`colors` TEXT," +
                    "`name_palette` TEXT, " +
                    "`mutable` INTEGER NOT NULL," +
                    "`reset` INTEGER NOT NULL , " +
                    "`reset_index` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`id_palette`))";

            database.execSQL(CREATE_PALETTE_TABLE);
            database.execSQL("ALTER TABLE project_info_table " +
                    " ADD COLUMN palette_index INTEGER NOT NULL DEFAULT 22");

            initPaletteMigration_1_2(database);
        }
    };

    // Inserts every ImmutablePaletteColors constant twice: first with mutable and reset false,
    // then a copy with both true. id_palette is omitted, so SQLite assigns the next rowid. On an
    // empty table with three constants, the first pass would get ids 1 to 3 and the copies 4 to 6.
    private static void initPaletteMigration_1_2(SupportSQLiteDatabase db) {
        for (ImmutablePaletteColors imColors : ImmutablePaletteColors.values()) {
            ContentValues contentValues = new ContentValues();
            // Each row takes the current time, so dates within one run may differ slightly.
            contentValues.put("date_palette", Converters.dateToLong(new Date()));
            contentValues.put("colors", Converters.intColorsToStringColors(imColors.getColors()));
            contentValues.put("name_palette", imColors.getName());
            contentValues.put("mutable", Converters.booleanToInt(false));
            contentValues.put("reset", Converters.booleanToInt(false));
            contentValues.put("reset_index", imColors.getResetIndex());

            // A row that hits an existing key replaces it.
            db.insert("palette_table", SQLiteDatabase.CONFLICT_REPLACE, contentValues);
        }

        for (ImmutablePaletteColors imColors : ImmutablePaletteColors.values()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("date_palette", Converters.dateToLong(new Date()));
            contentValues.put("colors", Converters.intColorsToStringColors(imColors.getColors()));
            contentValues.put("name_palette", imColors.getName());
            contentValues.put("mutable", Converters.booleanToInt(true));
            contentValues.put("reset", Converters.booleanToInt(true));
            contentValues.put("reset_index", imColors.getResetIndex());

            db.insert("palette_table", SQLiteDatabase.CONFLICT_REPLACE, contentValues);
        }
    }
}
