/*
 * Wraps the ORMLite Dao of one entity class, looked up through the class's DatabaseManager
 * registration. Each method runs one query, delete or update and turns any SQLException into a
 * logged error and a neutral result. The entity's table must be registered before a BaseDao for it
 * is built.
 */
package db;

import android.content.Context;

import app.util.Logger;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * A small ORMLite DAO over the table of one entity class (registered in DatabaseManager). Failures
 * are logged and reported as null / false / 0.
 */
public class BaseDao<T> {
    private static final String TAG = "OrmLiteDao";

    /**
     * Stays null when getEntityDao throws SQLException. An unregistered class makes forTable throw
     * IllegalStateException, which this catch does not take, so construction itself fails.
     */
    public Dao<T, Integer> dao;

    public BaseDao(Context context, Class<T> cls) {
        try {
            dao = DatabaseManager.forTable(cls).getEntityDao(cls);
        } catch (SQLException e) {
            Logger.error(TAG, e);
        }
    }

    public List<T> queryAll() {
        try {
            // An empty table gives an empty list; null means the query failed, so callers must
            // tell the two apart.
            return dao.queryForAll();
        } catch (SQLException e) {
            Logger.error(TAG, e);
            return null;
        }
    }

    /** Inserts all rows; returns the number of rows inserted. */
    public int insertAll(List<T> list) {
        if (list == null || list.isEmpty()) {
            // A null or empty list returns 0 without touching the database.
            return 0;
        }
        try {
            // Returns the inserted row count that ORMLite reports for the batch.
            return dao.create(list);
        } catch (SQLException e) {
            Logger.error(TAG, e);
            return 0;
        }
    }

    /** Deletes the rows whose column equals value; true when at least one row was deleted. */
    public boolean deleteBy(Object value, String column) {
        try {
            DeleteBuilder<T, Integer> deleteBuilder = dao.deleteBuilder();
            // SelectArg binds the value as a statement parameter instead of writing it into the
            // SQL text; the column name is used as given.
            deleteBuilder.where().eq(column, new SelectArg(value));
            return deleteBuilder.delete() > 0;
        } catch (SQLException e) {
            Logger.error(TAG, e);
            return false;
        }
    }

    /** Writes all columns of entity (except the id) into the rows whose column equals value. */
    public boolean updateBy(T entity, Object value, String column) {
        try {
            UpdateBuilder<T, Integer> updateBuilder = dao.updateBuilder();
            // Walks every mapped field of the table so the update sets all columns at once.
            for (FieldType fieldType : ((BaseDaoImpl<T, Integer>) dao).getTableInfo().getFieldTypes()) {
                // Id columns are skipped so matched rows keep their keys, and foreign collections
                // are skipped because they have no column of their own.
                if (fieldType.isId() || fieldType.isGeneratedId() || fieldType.isForeignCollection()) {
                    continue;
                }
                // The entity's current field value is written as is, so a null field sets the
                // column to null in every matched row.
                updateBuilder.updateColumnValue(fieldType.getColumnName(),
                        new SelectArg(fieldType.extractJavaFieldValue(entity)));
            }
            updateBuilder.where().eq(column, new SelectArg(value));
            // True when at least one row matched; with no match, nothing changes and the result is
            // false.
            return updateBuilder.update() > 0;
        } catch (SQLException e) {
            Logger.error(TAG, e);
            return false;
        }
    }
}
