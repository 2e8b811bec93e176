/*
 * Declares Room queries over the multimedia table, where Room builds the code behind each
 * annotated method. Single-object lookups take the first matching row, counts return plain ints,
 * and the two delete methods report how many rows they removed.
 */
package com.hihonor.searchservice.server.internal.contentservice.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;

import com.hihonor.searchservice.server.databases.SearchDao;
import com.hihonor.searchservice.server.internal.contentservice.database.po.meta.MultiMedia;

import java.util.List;

@Dao
public interface MultiMediaDao extends SearchDao<MultiMedia> {
    /**
     * The column aliases match the names Room uses to fill MultiMedia fields. When no row has this
     * file_path, the method returns null.
     */
    @Query("select multimedia.hash as hash"
            + ", multimedia.file_path as file_path"
            + ", multimedia.update_time as update_time"
            + ", multimedia.file_modify_time as file_modify_time"
            + ", multimedia.create_time as create_time"
            + ", multimedia.domain as domain"
            + ", multimedia.r_hash as r_hash"
            + ", multimedia.e_type as e_type"
            + ", multimedia.build_version as build_version"
            + ", multimedia.content_version as content_version"
            + " FROM multimedia where file_path = :filePath")
    MultiMedia queryByFilePath(String filePath);

    /**
     * When several rows share the domain, only the first row SQLite returns is mapped.
     */
    @Query("select multimedia.hash as hash"
            + ", multimedia.file_path as file_path"
            + ", multimedia.update_time as update_time"
            + ", multimedia.file_modify_time as file_modify_time"
            + ", multimedia.create_time as create_time"
            + ", multimedia.domain as domain"
            + ", multimedia.r_hash as r_hash"
            + ", multimedia.e_type as e_type"
            + ", multimedia.build_version as build_version"
            + ", multimedia.content_version as content_version"
            + " FROM multimedia where domain = :domain")
    MultiMedia query(String domain);

    /**
     * Returns 0 when the hash is absent. Values above 1 mean the hash appears in several rows.
     */
    @Query("SELECT count(*) FROM multimedia where hash = :hash")
    int queryAllCountByHash(String hash);

    @Query("SELECT multimedia.file_path FROM multimedia")
    List<MultiMedia> getAll();

    /**
     * GROUP BY returns each distinct domain once, including a single NULL entry if some rows have
     * no domain.
     */
    @Query("SELECT multimedia.domain FROM multimedia group by domain")
    List<String> queryDomains();

    /**
     * Matches rows on the entity's primary key and returns the total number deleted.
     */
    @Delete
    int deleteAll(List<MultiMedia> multimedia);

    @Query("SELECT count(*) FROM multimedia")
    int queryAllCount();

    /**
     * The pattern is used as given, so callers add the wildcards themselves. For example, "/a/%"
     * removes every path that starts with "/a/", while a pattern without % removes only exact
     * matches (ignoring ASCII case, under SQLite's default LIKE).
     */
    @Query("delete from multimedia where file_path like :path")
    int deleteAllData(String path);
}
