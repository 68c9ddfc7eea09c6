/*
 * Maps PrintInSQLite objects to rows of the PRINT_IN_SQLITE table for greenDAO: it creates and
 * drops the table, binds entity fields to insert and update statements, and rebuilds entities from
 * cursor rows. Several pieces share the column positions: bind indexes 1 to 5, cursor offsets 0 to
 * 4 and the Properties ordinals all follow the column order in createTable. Adding or reordering a
 * column therefore means changing all of them together.
 */
package com.cytera.barcode.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cytera.barcode.sqlitebean.PrintInSQLite;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PrintInSQLiteDao extends AbstractDao<PrintInSQLite, Long> {

    public static final String TABLENAME = "PRINT_IN_SQLITE";

    public PrintInSQLiteDao(DaoConfig config) {
        super(config);
    }

    public PrintInSQLiteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {

        // The IF NOT EXISTS prefix lets this run without failing on a database that already holds
        // the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id keeps SQLite from reusing the ids of deleted rows. CREATE_TIME is
        // an INTEGER because dates are stored as epoch milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"PRINT_IN_SQLITE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE_CODE\" TEXT," + // 1: typeCode
                "\"BILL_NO\" TEXT," + // 2: billNo
                "\"USER_NO\" TEXT," + // 3: userNo
                "\"CREATE_TIME\" INTEGER);"); // 4: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRINT_IN_SQLITE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PrintInSQLite entity) {
        // Clearing first matters because null fields are skipped below. On a reused statement, an
        // unbound slot would keep the value bound for the previous entity, while a cleared slot is
        // written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String typeCode = entity.getTypeCode();
        if (typeCode != null) {
            stmt.bindString(2, typeCode);
        }

        String billNo = entity.getBillNo();
        if (billNo != null) {
            stmt.bindString(3, billNo);
        }

        String userNo = entity.getUserNo();
        if (userNo != null) {
            stmt.bindString(4, userNo);
        }

        // The Date is stored as milliseconds since the epoch, so a createTime of new Date(1500) is
        // written as 1500 and readEntity reads it back as new Date(1500).
        Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(5, createTime.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PrintInSQLite entity) {
        // Binds exactly as the DatabaseStatement variant above does, but for the platform
        // SQLiteStatement; the two must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String typeCode = entity.getTypeCode();
        if (typeCode != null) {
            stmt.bindString(2, typeCode);
        }

        String billNo = entity.getBillNo();
        if (billNo != null) {
            stmt.bindString(3, billNo);
        }

        String userNo = entity.getUserNo();
        if (userNo != null) {
            stmt.bindString(4, userNo);
        }

        Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(5, createTime.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, so offset points at _id, and the
        // isNull check returns a NULL id as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public PrintInSQLite readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's five columns begin, so the same code can
        // read rows whose entity columns do not start at position zero. Each isNull check turns a
        // NULL column into a null field.
        PrintInSQLite entity = new PrintInSQLite( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // typeCode
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // billNo
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userNo
                cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)) // createTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PrintInSQLite entity, int offset) {
        // Fills an existing object in place instead of allocating a new one, using the same column
        // offsets as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTypeCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBillNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PrintInSQLite entity, long rowId) {
        // Copies the row id that SQLite assigned on insert back into the entity, so later updates
        // and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(PrintInSQLite entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PrintInSQLite entity) {
        // An entity with no id has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity PrintInSQLite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's ordinal matches the column's position in createTable and readEntity. The
         * last argument is the SQL column name that query builders use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TypeCode = new Property(1, String.class, "typeCode", false, "TYPE_CODE");
        public final static Property BillNo = new Property(2, String.class, "billNo", false, "BILL_NO");
        public final static Property UserNo = new Property(3, String.class, "userNo", false, "USER_NO");
        public final static Property CreateTime = new Property(4, Date.class, "createTime", false, "CREATE_TIME");
    }


}
