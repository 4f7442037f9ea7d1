// Stand-in for the ORM library's From (not the real one).
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the ORM's From, there is no where clause, so every query covers the whole table.
 */
public class From<T extends Model> {
    private final Class<T> type;
    private final boolean delete;

    From(Class<T> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public List<T> execute() {
        if (delete) {
            ActiveAndroid.delete(type);
            return new ArrayList<T>();
        }
        return ActiveAndroid.select(type);
    }
}
