// Stand-in for the ORM library's Delete (not the real one): every row of the table.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, true);
    }
}
