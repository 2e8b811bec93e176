/*
 * Persistence contract for inserting, deleting and updating items of one type.
 */
package com.hihonor.searchservice.server.databases;

import java.util.List;

public interface SearchDao<T> {
    void insert(T item);

    List<Long> insert(List<T> item);

    void deleteItem(T item);

    void updateItem(T item);
}
