/*
 * String keys stored in a task's type field and passed to ITaskFactory.createTaskByType to pick
 * the task class. IndexTask.equals compares types with String.equals, so the exact case of each
 * value matters, such as the upper-case value of CHECK_INDEX_TASK.
 */
package com.hihonor.searchservice.basic.server.controller.tasker;

public interface IndexTaskType {
    String APP_SERVICE_TASK = "app_service_task";

    String RECOVER_APP_TASK = "recover_app_task";

    String DB_CRAWL_TASK = "db_crawl_task";

    String UPDATE_INDEX_TASK = "update_index_task";

    String CHECK_INDEX_TASK = "CHECK_INDEX_TASK";

    String FORCE_MERGE_INDEX_TASK = "force_merge_index_task";

    String DB_MIGRATE_TASK = "db_migrate_task";

    String DATABASE_CHANGED_TASK = "database_changed_task";

    String APP_SERVICE_MIGRATE_TASK = "app_service_migrate_task";

    String RECOVER_APP_MIGRATE_TASK = "recover_app_migrate_task";

    String FULL_DISK_FILE_TYPE = "full_disk_file_type";

    String FULL_DISK_FILE_CONTENT_PARSE_TYPE = "full_disk_file_content_parse_type";

    String U_DISK_FILE_TYPE = "u_disk_file_type";

    String ROOT_DIR_FILE_TYPE = "root_dir_file_type";

    /**
     * Used by both FileContentParseTask constructors.
     */
    String FILE_CONTENT_PARSE_TASK = "file_content_parse_task";

    String NOTEPAD_MIGRATE_TASK = "notepad_migrate_task";
}
