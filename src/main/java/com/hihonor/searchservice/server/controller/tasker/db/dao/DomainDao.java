/*
 * Declares the Room data-access contract for the domain table. Each row links a domain name to an
 * owner, and rows can be added, removed singly or by owner, and looked up either way.
 */
package com.hihonor.searchservice.server.controller.tasker.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.hihonor.searchservice.server.controller.tasker.db.po.DomainDbItem;

import java.util.List;

@Dao
public interface DomainDao {
    /**
     * An insert that breaks a table constraint is dropped silently, and the existing row stays
     * unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertItem(DomainDbItem item);

    @Delete
    void deleteItem(DomainDbItem item);

    @Query("DELETE FROM domain WHERE owner = :owner")
    void deleteDomainByOwner(String owner);

    @Query("SELECT * FROM domain WHERE owner = :owner")
    List<DomainDbItem> queryDomainsByOwner(String owner);

    /**
     * Yields null when no row has that name.
     */
    @Query("SELECT * FROM domain WHERE domain = :name")
    DomainDbItem queryDomainByName(String name);
}
