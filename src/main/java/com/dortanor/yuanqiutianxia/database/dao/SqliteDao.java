/*
 * Opens one writable SQLite database named yqtx.db at version 1 when constructed, and maps plain
 * row objects to and from its tables by reflection. On write, each instance field of the object
 * becomes a column of the same name holding the value's toString. On read, each cursor row becomes
 * a new object made with the no-argument constructor, and every field whose name matches a column
 * receives that column's string. Row classes therefore need a no-arg constructor and fields that
 * accept a String. Raw SQL and whole-table deletes pass straight to the database.
 */
package com.dortanor.yuanqiutianxia.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortanor.yuanqiutianxia.db.table.TableArticle;
import com.dortanor.yuanqiutianxia.db.table.TableArticleDetail;
import com.dortanor.yuanqiutianxia.db.table.TablePullHistory;
import com.dortanor.yuanqiutianxia.db.table.TableSearchHistory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：行对象(db.dao.*)的字段与同名列对应
 */
public class SqliteDao {

    private final SQLiteDatabase db;

    public SqliteDao() {
        // onCreate runs only when the database file does not exist yet, and creates the four
        // tables. getWritableDatabase opens the file right away, so the disk work happens on the
        // thread that constructs the DAO.
        db = new SQLiteOpenHelper(currentApplication(), "yqtx.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(TableArticle.TABLE_ARTICLE_SQL);
                db.execSQL(TableArticleDetail.TABLE_ARTICLE_DETAIL_SQL);
                db.execSQL(TablePullHistory.TABLE_PULL_SQL);
                db.execSQL(TableSearchHistory.TABLE_SEARCH_SQL);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * 无参构造无处取Context：取当前进程的Application
     */
    private static Context currentApplication() {
        try {
            // Calls the static currentApplication method of ActivityThread by reflection. Any
            // reflective failure is rethrown as an IllegalStateException.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void execSql(String sql) {
        db.execSQL(sql);
    }

    public void deleteAll(String table) {
        // A null where clause deletes every row of the table.
        db.delete(table, null, null);
    }

    /**
     * 以对象字段为列插入（或替换）一行
     */
    public void replaceObject(String table, Object row) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(row.getClass())) {
                Object value = field.get(row);
                // A null value stays SQL NULL. Any other value is stored as its toString, so an
                // Integer 5 becomes the text "5".
                values.put(field.getName(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // replace works as INSERT OR REPLACE: a stored row that collides on a unique or primary
        // key is removed, then the new row is inserted.
        db.replace(table, null, values);
    }

    /**
     * 查询 column = value 的行（column为null时查询全部），按同名列填充cls的字段
     */
    public <T> List<T> queryList(String table, Class<T> cls, String column, String value, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        // The column name is joined into the where clause and the value is bound as the ?
        // argument. orderBy and limit pass through as SQL fragments such as "id DESC" and "10".
        Cursor cursor = db.query(table, null, column == null ? null : column + " = ?", column == null ? null : new String[]{value}, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                T row = cls.newInstance();
                for (Field field : fields(cls)) {
                    // A field with no matching column gets index -1 and keeps its default value.
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        // Every column is read as a string, so each mapped field must be able to
                        // hold a String.
                        field.set(row, cursor.getString(index));
                    }
                }
                list.add(row);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            // The finally block closes the cursor even when reflection throws.
            cursor.close();
        }
        return list;
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        // getDeclaredFields returns only this class's own fields, so inherited fields are not
        // mapped. Static and synthetic fields are skipped.
        for (Field field : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                // setAccessible lets private fields be read and written.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
