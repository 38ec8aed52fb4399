/*
 * greenDAO mapping between Region objects and the REGION table, keyed by the text Code column.
 * Properties fixes each field's ordinal and column name, and createTable and dropTable manage the
 * schema. bindValues writes the four fields into statement parameters 1 to 4, and the readEntity
 * methods read them back in the same column order starting at a cursor offset. Parent and Next are
 * never written or read here.
 */
package cn.renvalor.study.model.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RegionDao extends AbstractDao<Region, String> {

    public static final String TABLENAME = "REGION";

    /**
     * Ordinals 0 to 3 must match the column order used in createTable, bindValues and readEntity;
     * only Code is marked as the primary key.
     */
    public static class Properties {
        public final static Property Code = new Property(0, String.class, "Code", true, "CODE");
        public final static Property Name = new Property(1, String.class, "Name", false, "NAME");
        public final static Property ParentCode = new Property(2, String.class, "ParentCode", false, "PARENT_CODE");
        public final static Property Grade = new Property(3, int.class, "Grade", false, "GRADE");
    }

    public RegionDao(DaoConfig config) {
        super(config);
    }

    public RegionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "REGION", so
        // calling it when the table exists does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"REGION\" (" + //
                "\"CODE\" TEXT PRIMARY KEY NOT NULL ," + // 0: Code
                "\"NAME\" TEXT," + // 1: Name
                "\"PARENT_CODE\" TEXT," + // 2: ParentCode
                "\"GRADE\" INTEGER NOT NULL );"); // 3: Grade
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REGION\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Region entity) {
        // Clearing first means a null field is left unbound, and SQLite then writes it as NULL
        // instead of the value bound for the previous entity.
        stmt.clearBindings();

        String Code = entity.getCode();
        if (Code != null) {
            stmt.bindString(1, Code);
        }

        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(2, Name);
        }

        String ParentCode = entity.getParentCode();
        if (ParentCode != null) {
            stmt.bindString(3, ParentCode);
        }
        // Grade is a primitive int, so it is always bound with no null check.
        stmt.bindLong(4, entity.getGrade());
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Region entity) {
        // Same binding as the DatabaseStatement variant above, for a plain Android
        // SQLiteStatement; the two must stay in step.
        stmt.clearBindings();

        String Code = entity.getCode();
        if (Code != null) {
            stmt.bindString(1, Code);
        }

        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(2, Name);
        }

        String ParentCode = entity.getParentCode();
        if (ParentCode != null) {
            stmt.bindString(3, ParentCode);
        }
        stmt.bindLong(4, entity.getGrade());
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first Region column, found at the offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Region readEntity(Cursor cursor, int offset) {
        // The offset lets a query place the Region columns after other columns; for example,
        // offset 4 reads Code from column 4 and Grade from column 7.
        Region entity = new Region( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // Code
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ParentCode
                cursor.getInt(offset + 3) // Grade
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Region entity, int offset) {
        // Refreshes an existing instance in place, with the same column order and null handling as
        // the constructing variant.
        entity.setCode(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGrade(cursor.getInt(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final String updateKeyAfterInsert(Region entity, long rowId) {
        // The key is the Code text held by the entity, so the SQLite row id is ignored.
        return entity.getCode();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(Region entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getCode();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(Region entity) {
        // An entity whose Code is null counts as having no key.
        return entity.getCode() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
