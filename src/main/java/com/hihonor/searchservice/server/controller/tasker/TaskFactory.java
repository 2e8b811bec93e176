/*
 * Maps a task type string to a new task instance of the matching class, so a task can be rebuilt
 * from its type. An unknown type is logged as an error and yields the IndexTask.HOLD_INDEX_TASK
 * placeholder instead of null or an exception.
 */
package com.hihonor.searchservice.server.controller.tasker;

import com.hihonor.searchservice.basic.server.controller.tasker.ITaskFactory;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.logger.DSLog;

/**
 * 索引任务工厂类.
 */
public class TaskFactory implements ITaskFactory {
    private static final String TAG = "TaskFactory";

    /**
     * Each known type gets a new instance built with its no-argument constructor. For the two
     * database task types, the result has none of the package, items or op that their other
     * constructors set.
     */
    @Override
    public IndexTask<?> createTaskByType(String taskType) {
        IndexTask<?> indexTask;
        // A switch on a String throws NullPointerException for a null taskType. Matching is
        // case-sensitive, so CHECK_INDEX_TASK matches only in upper case.
        switch (taskType) {
            case "force_merge_index_task":
                indexTask = new ForceMergeIndexTask();
                break;
            // These two strings equal the types that the SqliteDBIndexTask and
            // SqliteDBMigratedIndexTask constructors pass to super. If they differed, those tasks
            // would come back as hold tasks.
            case "db_crawl_task":
                indexTask = new SqliteDBIndexTask();
                break;
            case "db_migrate_task":
                indexTask = new SqliteDBMigratedIndexTask();
                break;
            case "database_changed_task":
                indexTask = new PkgDataBaseChangedTask();
                break;
            case "u_disk_file_type":
                // U盘文件索引
                indexTask = new UDiskFileIndexTask();
                break;
            case "root_dir_file_type":
                // RootDir文件索引
                indexTask = new RootDirFileIndexTask();
                break;
            case "update_index_task":
                // 更新索引
                indexTask = new UpdateIndexTask();
                break;
            case "app_service_task":
                indexTask = new SearchableInfoUpdateIndexTask();
                break;
            case "app_service_migrate_task":
                indexTask = new SearchableInfoMigratedIndexTask();
                break;
            case "recover_app_migrate_task":
                indexTask = new RecoverAppMigratedIndexTask();
                break;
            case "recover_app_task":
                // 恢复appIndex
                indexTask = new RecoverAppIndexTask();
                break;
            case "CHECK_INDEX_TASK":
                // 检查索引
                indexTask = new CheckIndexTask();
                break;
            case "file_content_parse_task":
                indexTask = new FileContentParseForAndroidTask();
                break;
            case "full_disk_file_type":
                indexTask = new FullDiskFileIndexTask();
                break;
            case "full_disk_file_content_parse_type":
                indexTask = new FullDiskFileContentParseTask();
                break;
            case "notepad_migrate_task":
                indexTask = new NotepadMigratedIndexTask();
                break;
            default:
                // 任务类型无法匹配的时候使用hold 占位任务替换
                DSLog.et(TAG, taskType + " can not create!!! we create hold task to hold this task in db");
                // The same static placeholder object is returned for every unknown type, so any
                // state set on it is shared between them.
                indexTask = IndexTask.HOLD_INDEX_TASK;
                break;
        }
        return indexTask;
    }
}
