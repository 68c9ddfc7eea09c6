/*
 * Stores FunctionEightCheckNeedCheckInfoInSQLite objects in their own table, whose layout matches
 * the base-info table: an autoincrement _id plus the text columns JSON_ITEM, USER_NO and
 * TYPE_CODE. DaoMaster calls the static createTable and dropTable, and the session uses the
 * instance methods for single rows. Writing goes through bindValues into parameters 1 to 4, and
 * reading goes through readEntity from cursor columns offset+0 to offset+3. Both depend on the
 * ordinals declared in Properties and must change together with the CREATE statement. The primary
 * key is the entity's id field, filled in from the row id when an entity without one is inserted.
 */
package com.cytera.barcode.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cytera.barcode.sqlitebean.FunctionEightCheckNeedCheckInfoInSQLite;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FunctionEightCheckNeedCheckInfoInSQLiteDao extends AbstractDao<FunctionEightCheckNeedCheckInfoInSQLite, Long> {

    /**
     * Same name as the quoted table in createTable and dropTable; a change must be made in all
     * three.
     */
    public static final String TABLENAME = "FUNCTION_EIGHT_CHECK_NEED_CHECK_INFO_IN_SQLITE";

    public FunctionEightCheckNeedCheckInfoInSQLiteDao(DaoConfig config) {
        super(config);
    }

    public FunctionEightCheckNeedCheckInfoInSQLiteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {

        // An empty constraint makes CREATE fail when the table already exists; "IF NOT EXISTS "
        // makes it do nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Position in this statement is the column's ordinal, which bindValues uses plus one and
        // readEntity uses plus offset.
        db.execSQL("CREATE TABLE " + constraint + "\"FUNCTION_EIGHT_CHECK_NEED_CHECK_INFO_IN_SQLITE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"JSON_ITEM\" TEXT," + // 1: jsonItem
                "\"USER_NO\" TEXT," + // 2: userNo
                "\"TYPE_CODE\" TEXT);"); // 3: typeCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FUNCTION_EIGHT_CHECK_NEED_CHECK_INFO_IN_SQLITE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, FunctionEightCheckNeedCheckInfoInSQLite entity) {
        // Parameters for null fields are never bound below, so without clearing they would keep
        // the last entity's values; cleared parameters bind as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving the id unbound inserts NULL into the AUTOINCREMENT key, so SQLite assigns a
        // fresh id above every id used before.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String jsonItem = entity.getJsonItem();
        if (jsonItem != null) {
            stmt.bindString(2, jsonItem);
        }

        String userNo = entity.getUserNo();
        if (userNo != null) {
            stmt.bindString(3, userNo);
        }

        String typeCode = entity.getTypeCode();
        if (typeCode != null) {
            stmt.bindString(4, typeCode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FunctionEightCheckNeedCheckInfoInSQLite entity) {
        // Binds the platform SQLiteStatement the same way as the overload above, so both statement
        // types write identical rows.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String jsonItem = entity.getJsonItem();
        if (jsonItem != null) {
            stmt.bindString(2, jsonItem);
        }

        String userNo = entity.getUserNo();
        if (userNo != null) {
            stmt.bindString(3, userNo);
        }

        String typeCode = entity.getTypeCode();
        if (typeCode != null) {
            stmt.bindString(4, typeCode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, giving null when it is NULL rather than getLong's 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public FunctionEightCheckNeedCheckInfoInSQLite readEntity(Cursor cursor, int offset) {
        // Builds a new object through the four-argument constructor; for a row (12, "{}", NULL,
        // "B") that is id 12, jsonItem "{}", userNo null, typeCode "B".
        FunctionEightCheckNeedCheckInfoInSQLite entity = new FunctionEightCheckNeedCheckInfoInSQLite( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // jsonItem
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userNo
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // typeCode
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FunctionEightCheckNeedCheckInfoInSQLite entity, int offset) {
        // Fills an existing object in place; every field is written, so a NULL column clears the
        // field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJsonItem(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTypeCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(FunctionEightCheckNeedCheckInfoInSQLite entity, long rowId) {
        // The row id returned by the insert becomes the entity's id and the returned key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(FunctionEightCheckNeedCheckInfoInSQLite entity) {
        // Gives null for a null entity instead of failing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FunctionEightCheckNeedCheckInfoInSQLite entity) {
        // True only when id is set; an entity whose id is null has no key to update or delete by.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity FunctionEightCheckNeedCheckInfoInSQLite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 match the column order in createTable; only Id is marked as the primary
         * key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property JsonItem = new Property(1, String.class, "jsonItem", false, "JSON_ITEM");
        public final static Property UserNo = new Property(2, String.class, "userNo", false, "USER_NO");
        public final static Property TypeCode = new Property(3, String.class, "typeCode", false, "TYPE_CODE");
    }


}
