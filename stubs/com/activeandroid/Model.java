// Stand-in for the ORM library's Model (not the real one): save() writes the @Column fields to the @Table table.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

public abstract class Model {
    Long id;

    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.getColumns(getClass())) {
                String name = ActiveAndroid.columnName(field);
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    // In this stub any other value, a Model reference included, is saved as its
                    // toString() text, whereas ActiveAndroid stores a referenced Model's id.
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        String table = ActiveAndroid.tableName(getClass());
        if (id == null) {
            id = db.insert(table, null, values);
        } else {
            db.update(table, values, "Id=?", new String[]{id.toString()});
        }
    }
}
