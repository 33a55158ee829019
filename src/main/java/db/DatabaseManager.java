/*
 * Holds one ORMLite open helper per database file name, kept in a static map, together with the
 * entity classes registered on it. Registering a class records it and creates its table if the
 * file lacks it. BaseDao then uses forTable to find the database that holds a given class. The
 * helper's onCreate builds all registered tables for a new file, and onUpgrade drops and rebuilds
 * them.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.util.Logger;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's ORMLite database helper: one instance per database file. Tables are registered once at
 * app start (XtcImeApp.onCreate) and created if they do not exist yet; BaseDao finds the database
 * of its entity class through the registration.
 */
public final class DatabaseManager extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseManager";
    /**
     * Raising this number makes onUpgrade drop every registered table, so all stored rows are
     * lost.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Keyed by database name; guarded by its own monitor in getInstance and forTable.
     */
    private static final Map<String, DatabaseManager> instances = new HashMap<>();

    /**
     * The entity classes registered on this database, guarded by locking the list itself.
     */
    private final List<Class<?>> tables = new ArrayList<>();

    private DatabaseManager(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    public static DatabaseManager getInstance(Context context, String dbName) {
        synchronized (instances) {
            DatabaseManager manager = instances.get(dbName);
            if (manager == null) {
                // The application context is kept so the helper, which lives in a static map,
                // holds no activity.
                manager = new DatabaseManager(context.getApplicationContext(), dbName);
                instances.put(dbName, manager);
            }
            return manager;
        }
    }

    /** The database in which the given entity class was registered. */
    static DatabaseManager forTable(Class<?> cls) {
        // Takes the map lock and then each list lock; registerTable takes only the list lock, so
        // the locks are never taken in the opposite order.
        synchronized (instances) {
            for (DatabaseManager manager : instances.values()) {
                synchronized (manager.tables) {
                    // A class registered in more than one database resolves to whichever comes
                    // first in HashMap order.
                    if (manager.tables.contains(cls)) {
                        return manager;
                    }
                }
            }
        }
        // Unchecked, so BaseDao's SQLException catch does not stop it.
        throw new IllegalStateException("table not registered: " + cls.getName());
    }

    public void registerTable(Class<?> cls) {
        synchronized (tables) {
            // A repeated registration returns before any table work, so it is cheap and changes
            // nothing.
            if (tables.contains(cls)) {
                return;
            }
            // The class is added before the database is opened, so an onCreate started by that
            // first open already includes it; the call below then finds the table present.
            tables.add(cls);
        }
        try {
            // Opens the database (onCreate creates all registered tables for a new file) and adds
            // this table to an existing file.
            TableUtils.createTableIfNotExists(getConnectionSource(), cls);
        } catch (SQLException e) {
            Logger.error(TAG, e);
        }
    }

    public <T> Dao<T, Integer> getEntityDao(Class<T> cls) throws SQLException {
        return getDao(cls);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        List<Class<?>> registered;
        synchronized (tables) {
            // The list is copied under the lock and the tables are created outside it, so no lock
            // is held during SQL.
            registered = new ArrayList<>(tables);
        }
        for (Class<?> cls : registered) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, cls);
            } catch (SQLException e) {
                Logger.error(TAG, e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        List<Class<?>> registered;
        synchronized (tables) {
            registered = new ArrayList<>(tables);
        }
        for (Class<?> cls : registered) {
            try {
                // The true flag ignores errors, such as a table that does not exist, so one
                // failure does not stop the loop.
                TableUtils.dropTable(connectionSource, cls, true);
            } catch (SQLException e) {
                Logger.error(TAG, e);
            }
        }
        // The same registered classes are created again, empty.
        onCreate(database, connectionSource);
    }
}
