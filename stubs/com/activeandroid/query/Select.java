// Stand-in for the ORM library's Select (not the real one): every row of the table.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, false);
    }
}
