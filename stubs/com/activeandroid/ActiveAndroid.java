// Stand-in for the ORM library (not the real one): a small mapper over SQLiteDatabase, written from the app's calls.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> created = new HashSet<Class<?>>();

    public static void initialize(Context context) {
        // Both callbacks are empty in this stub, unlike ActiveAndroid, whose helper creates every
        // model table in onCreate and runs the SQL migration scripts from the app's assets on
        // upgrade. Here each table is made lazily by getDatabase instead, and since it uses CREATE
        // TABLE IF NOT EXISTS, a column added to a model never reaches a table that already
        // exists.
        helper = new SQLiteOpenHelper(context, "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        created.clear();
    }

    /** The database, with the model's table created on first use. */
    static SQLiteDatabase getDatabase(Class<?> type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type)
                    + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : getColumns(type)) {
                Class<?> t = field.getType();
                sql.append(", ").append(columnName(field)).append(t == String.class ? " TEXT"
                        : t == double.class || t == Double.class ? " REAL" : " INTEGER");
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static String columnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    static List<Field> getColumns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public static <T extends Model> List<T> select(Class<T> type) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = getDatabase(type).query(tableName(type), null, null, null, null, null, "Id");
        try {
            while (cursor.moveToNext()) {
                T item = type.getDeclaredConstructor().newInstance();
                item.id = cursor.getLong(cursor.getColumnIndex("Id"));
                for (Field field : getColumns(type)) {
                    int i = cursor.getColumnIndex(columnName(field));
                    Class<?> t = field.getType();
                    if (cursor.isNull(i)) {
                        continue;
                    } else if (t == int.class || t == Integer.class) {
                        field.set(item, cursor.getInt(i));
                    } else if (t == long.class || t == Long.class) {
                        field.set(item, cursor.getLong(i));
                    } else if (t == double.class || t == Double.class) {
                        field.set(item, cursor.getDouble(i));
                    } else if (t == boolean.class || t == Boolean.class) {
                        field.set(item, cursor.getInt(i) != 0);
                    } else {
                        field.set(item, cursor.getString(i));
                    }
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public static void delete(Class<? extends Model> type) {
        getDatabase(type).delete(tableName(type), null, null);
    }
}
