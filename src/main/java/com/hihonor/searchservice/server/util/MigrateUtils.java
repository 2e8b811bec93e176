/*
 * Static helpers that queue and start index-migration tasks on the shared task scheduler, decide
 * whether a holiday index should be built, deleted or downloaded first, and keep per-user version
 * and timing markers in shared preferences. Each task creator builds a task, adds it only when its
 * scheduler queue has no matching entry (unless repeats are allowed), then asks the scheduler to
 * run that queue. Version markers are keyed by the binder caller's user id, so each
 * check-then-write pair should run for the same caller. Holiday work runs only for the CN region,
 * with the download moved to a background executor.
 */
package com.hihonor.searchservice.server.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.text.TextUtils;

import com.hihonor.aipluginengine.pdk.utils.terminal.NetworkUtil;
import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskQueue;
import com.hihonor.searchservice.basic.server.controller.tasker.TaskCompletion;
import com.hihonor.searchservice.basic.server.framework.component.ComponentContainer;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.NotepadMigratedIndexTask;
import com.hihonor.searchservice.server.controller.tasker.RecoverAppMigratedIndexTask;
import com.hihonor.searchservice.server.controller.tasker.RootDirFileIndexTask;
import com.hihonor.searchservice.server.controller.tasker.SearchableInfoMigratedIndexTask;
import com.hihonor.searchservice.server.controller.tasker.SqliteDBMigratedIndexTask;
import com.hihonor.searchservice.server.controller.tasker.UpdateIndexTask;
import com.hihonor.searchservice.server.controller.tasker.index.CalendarCursorGenerator;
import com.hihonor.searchservice.server.controller.tasker.index.EmailCursorGenerator;
import com.hihonor.searchservice.server.controller.tasker.index.SmsCursorGenerator;
import com.hihonor.searchservice.server.controller.tasker.util.CalendarHolidayUtils;
import com.hihonor.searchservice.server.controller.tasker.util.HolidayDownload;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.tools.DeviceUtil;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.response.FormResponse;
import com.hihonor.smartsearch.dev.response.GetFormsResponse;
import com.hihonor.smartsearch.utils.FileUtil;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stateless holder of constants and static methods; all mutable state lives in the task scheduler
 * and in the preferences files named below.
 */
public class MigrateUtils {
    /**
     * Default for timestamps that were never written, so an unset marker reads as epoch zero.
     */
    public static final long ZERO = 0L;

    public static final String MMS_TRIGGER_TIME = "mms_trigger_time";

    /**
     * Name of the preferences file that holds trigger times, version markers, upgrade states and
     * the holiday status.
     */
    public static final String MIGRATE_TRIGGER = "Migrate_trigger";

    public static final int AUTHORED_STATUS_FALSE = 0;

    public static final int AUTHORED_STATUS_TRUE = 1;

    public static final String MIGRATE_TIME = "last-migrate-task-time";

    public static final String SEARCH_SERVICE_OOBE = "search_service_oobe_read_primession";

    public static final String HOLIDAY_CREATE_STATUS = "holiday_create_status";
    /**
     * Base of a per-user key: the stored key is this plus "_user" plus the user id, for example
     * "lastVersionCode_user0". The same prefix, with a version string appended, also keys the
     * boolean upgrade states.
     */
    public static final String LAST_VERSION_CODE = "lastVersionCode";

    public static final String LAST_INDEX_FORM_VERSION_CODE = "lastIndexFormVersionCode";

    public static final String LAST_PERMISSION_VERSION_CODE = "lastPermissionVersionCode";

    /**
     * Compared with the per-user stored value; raising it makes intervalFromLastIndexFormVersion
     * return true for every user until writeIndexFormVersion stores the new number for that user.
     */
    public static final int INDEX_FORM_VERSION = 40;

    /**
     * Checked the same way by intervalFromLastPermissionVersion and stored by
     * writePermissionVersion.
     */
    public static final int PERMISSION_VERSION = 9;

    public static final String USER_SETUP_COMPLETE = "user_setup_complete";
    public static final String HONOR_SEARCH_PKG = "com.hihonor.search";

    private static final String TAG = "MigrateUtils";

    private static final String COUNTRY_CN = "CN";

    private static final String COUNTRY_ZH = "ZH";

    private static final String COUNTRY_HK = "HK";

    private static final String COUNTRY_TW = "TW";

    private static final String COUNTRY_MO = "MO";

    private static final String LANGUAGE = "EN";

    private static final String UNDERLINE = "_";

    private static final int DEFAULT_YEAR = 0;

    private static final String USER = "user";

    private static final int ONE = 1;

    /**
     * Index names left out of the list returned by getContentParserDomain; matching is exact and
     * case-sensitive.
     */
    private static final List<String> FILTER_CONTENT_DOMAIN = Arrays.asList("com.hihonor.contacts",
            "com.hihonor.calendar", "com.hihonor.android.launcher", "com.hihonor.searchservice.appservice",
            "com.hihonor.android.recovery_apps", "com.hihonor.mms", "com.hihonor.email", "com.android.settings");

    /**
     * isChineseRegion
     *
     * @param region region
     * @return boolean
     */
    public static boolean isChineseRegion(String region) {
        // Null and empty both return false before any upper-casing is tried.
        if (TextUtils.isEmpty(region)) {
            return false;
        }
        // Upper-casing with an English locale avoids locale-specific case rules; "cn" becomes "CN"
        // and returns true, while "HK" or "TW" return false because only "CN" is compared.
        if (COUNTRY_CN.equals(region.toUpperCase(new Locale(LANGUAGE)))) {
            return true;
        }
        return false;
    }

    /**
     * whether holiday data covering the given year has been downloaded for the current country
     *
     * @param context context
     * @param solarYear solarYear
     * @return boolean
     */
    public static boolean isHadDownloadHoliday(Context context, int solarYear) {
        // A negative year or a null context fails at once; year 0 passes this check but can never
        // fall inside a stored range, since stored bounds of 0 are rejected below.
        if (context == null || solarYear < DEFAULT_YEAR) {
            DSLog.it(TAG, "check fail , context is null or solar year illegal.");
            return false;
        }
        Locale locale = Locale.getDefault();
        String countryCode = locale.getCountry().toUpperCase(Locale.ENGLISH);
        // The language is upper-cased with the China locale while the country uses English; both
        // results are passed on as the lookup keys for downloaded files.
        String language = locale.getLanguage().toUpperCase(Locale.CHINA);
        if (!CalendarHolidayUtils.isFileHasDownload(context, countryCode, language)) {
            DSLog.it(TAG, "check fail , no files available.");
            return false;
        }

        // Start and end years are stored per country, with the country code appended after an
        // underscore; a missing key reads as 0.
        int startYear = CalendarHolidayUtils.getInt(context,
                "subscription_holiday_data_start_year" + UNDERLINE + countryCode, DEFAULT_YEAR);
        int endYear = CalendarHolidayUtils.getInt(context,
                "subscription_holiday_data_end_year" + UNDERLINE + countryCode, DEFAULT_YEAR);

        // Both bounds must be set and the range is inclusive: with start 5 and end 7, years 5, 6
        // and 7 return true and year 8 returns false.
        if (startYear != 0 && endYear != 0 && solarYear >= startYear && solarYear <= endYear) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queues the first migration set for one user, and every task receives the same completion
     * callback. The launcher task allows no repeats and skips the cache, while settings and
     * contacts use the three-argument overload (no repeats, cache on). With a null context the
     * cursor generators and the root-dir file task are skipped, and SMS is indexed only when
     * isUpgrade is true.
     */
    public static void sqlMigrateTaskInit(Context context, int userId, TaskCompletion taskCompletion,
            boolean isUpgrade) {
        createMigrateTask("com.hihonor.android.launcher", userId, taskCompletion, false, false);
        createMigrateTask("com.android.settings", userId, taskCompletion);
        createMigrateTask("com.android.providers.contacts", userId, taskCompletion);
        createRecoverAppMigrateTask(userId, taskCompletion);
        createSearchableInfoMigrateTask(userId, taskCompletion);
        if (context != null) {
            new EmailCursorGenerator().call(context, userId);
            new CalendarCursorGenerator().call(context);
            createRootDirFileIndexTask(context, userId);
            if (isUpgrade) {
                new SmsCursorGenerator().call(context, userId, false);
            }
        }
    }

    /**
     * createRootDirFileIndexTask
     *
     * @param context context
     * @param userId  userId
     */
    public static void createRootDirFileIndexTask(Context context, final int userId) {
        // Looks the core component up in the current container on each call, so it must be
        // registered before this runs.
        SearchServiceCore searchServiceCore = ComponentContainer.getCurrent().getComponent(SearchServiceCore.class);
        AbstractTaskScheduler taskScheduler = searchServiceCore.getTaskScheduler();
        IndexTaskQueue tasks = taskScheduler.getTasks("root_dir_file_type", "com.hihonor.searchservice.file");
        // A new root-dir task is added only when the queue is empty; run is called in both
        // branches, so a task already waiting is started too.
        if (tasks.size() == 0) {
            DSLog.it(TAG, "add root-dir file index task to queue");
            RootDirFileIndexTask indexTask = new RootDirFileIndexTask();
            taskScheduler.addTasks(indexTask);
        } else {
            DSLog.dt(TAG, "root-dir file index task exist");
        }
        taskScheduler.run("root_dir_file_type", "com.hihonor.searchservice.file");
    }

    /**
     * 判断是否创建日历节假日索引
     *
     * @param context context
     * @param userId userId
     * @param bHonorSearchSwitch 能力开关
     */
    public static void createHolidayIndex(Context context, int userId, boolean bHonorSearchSwitch) {
        // The region comes from the default locale, not from the context, so changing the system
        // locale changes the outcome on the next call.
        String region = Locale.getDefault().getCountry();
        Calendar solarDate = Calendar.getInstance();

        ClientInfo calendarClientInfo = IndexTaskUtils.getClientInfo("com.hihonor.calendar", userId);
        int year = solarDate.get(Calendar.YEAR);
        // Branch order matters: a disabled switch deletes the holiday index even outside CN, and
        // outside CN nothing else happens. Inside CN, a missing download deletes the old index
        // whether or not the network is up; only a completed download leads to a migrate task.
        if (!bHonorSearchSwitch) {
            DSLog.wt(TAG, "honor search switch is false! delete old index!");
            deleteHolidayIndex(calendarClientInfo);
        } else if (!isChineseRegion(region)) {
            DSLog.it(TAG, "not in chinese region!");
        } else {
            if (!isHadDownloadHoliday(context, year)) {
                if (NetworkUtil.isNetworkConnected(context)) {
                    deleteHolidayIndex(calendarClientInfo);
                    DSLog.it(TAG, "create task with download and paras holiday!");
                    // The download runs on the shared executor so this caller is not blocked; the
                    // holiday migrate task is queued only after it succeeds.
                    Task.DEFAULT_EXECUTOR.execute(() -> networkHolidayTask(region, userId));
                } else {
                    DSLog.it(TAG, "network error!");
                    deleteHolidayIndex(calendarClientInfo);
                }
            } else {
                DSLog.it(TAG, "Had download and paras holiday!");
                // Data already covers the current year, so the index is rebuilt from local files
                // with the default no-repeat, cached migrate task and no completion callback.
                createMigrateTask("com.hihonor.calendar.holiday", userId, null);
            }
        }
    }

    /**
     * Quietly does nothing when the client info or its calling package is missing, so callers can
     * pass the result of getClientInfo unchecked.
     */
    private static void deleteHolidayIndex(ClientInfo calendarClientInfo) {
        if (calendarClientInfo == null) {
            DSLog.et(TAG, "clientInfo is null!");
            return;
        }
        if (TextUtils.isEmpty(calendarClientInfo.getCallingPkg())) {
            DSLog.et(TAG, "clientInfo getCallingPkg is null!");
            return;
        }

        SearchServiceCore searchServiceCore = ComponentContainer.getCurrent().getComponent(SearchServiceCore.class);
        // Removes, from the calling package's index, every document whose identifierType term
        // equals "holiday"; other calendar documents stay.
        searchServiceCore.deleteByQuery(calendarClientInfo, calendarClientInfo.getCallingPkg(),
                Query.of(queryBuilder -> queryBuilder.term(
                        builder -> builder.field("identifierType").value("holiday"))));
    }

    private static void networkHolidayTask(String region, int userId) {
        // Blocking download-and-parse call for the given region; a false result leaves no holiday
        // task queued, and nothing here retries.
        boolean isSuccess = HolidayDownload.process(region);
        if (isSuccess) {
            DSLog.it(TAG, "has downloaded and paras to create holiday task.");
            // This runs on an executor thread, not inside the original binder call. The user id
            // therefore comes from the userId passed to createHolidayIndex.
            createMigrateTask("com.hihonor.calendar.holiday", userId, null);
        } else {
            DSLog.wt(TAG, "download fail!");
        }
    }

    /**
     * Shorthand with no completion callback, no repeats and the cache on.
     */
    public static void createMigrateTask(String pkgName, int userId) {
        createMigrateTask(pkgName, userId, null);
    }

    /**
     * Defaults to no repeats and cache on; sqlMigrateTaskInit passes false for the cache only for
     * the launcher.
     */
    public static void createMigrateTask(String pkgName, int userId, TaskCompletion completionTask) {
        createMigrateTask(pkgName, userId, completionTask, false, true);
    }

    /**
     * createMigrateTask
     *
     * @param pkgName pkgName
     * @param userId  userId
     * @param completionTask  completionTask
     * @param isAllowRepeat isAllowRepeat
     * @param isUseCache isUseCache or not
     */
    public static void createMigrateTask(String pkgName, int userId, TaskCompletion completionTask,
            boolean isAllowRepeat, boolean isUseCache) {
        DSLog.it(TAG, "migrate task: " + pkgName);
        // Each migrate task carries one item built with a null argument; only its cache flag is
        // set here.
        SqliteDBMigratedIndexTask.Item item = new SqliteDBMigratedIndexTask.Item(null);
        item.setUseCache(isUseCache);
        SqliteDBMigratedIndexTask indexTask = new SqliteDBMigratedIndexTask(pkgName, Collections.singletonList(item),
                0);
        indexTask.setUserId(userId);
        SearchServiceCore searchServiceCore = ComponentContainer.getCurrent().getComponent(SearchServiceCore.class);
        AbstractTaskScheduler taskScheduler = searchServiceCore.getTaskScheduler();
        IndexTaskQueue migrates = taskScheduler.getTasks("db_migrate_task", pkgName);
        // Duplicate guard: when a db_migrate_task for this package is already queued and repeats
        // are off, the new task is dropped. With repeats on, a second task is queued beside the
        // first.
        if (migrates.size() < 1 || isAllowRepeat) {
            taskScheduler.addTasks(indexTask);
        } else {
            DSLog.it(TAG, "repeat db_migrate_task: %s.", pkgName);
        }
        // Run is called even when the new task was dropped, so a queued task for the package still
        // starts and receives this completion callback.
        taskScheduler.run("db_migrate_task", indexTask.getPkgName(), completionTask);
    }

    /**
     * Shorthand that only queues: with isImmediately false nothing is run, so the task waits until
     * something else runs the update_index_task queue for this package.
     */
    public static void createMigrateUpdateTask(String pkgName, int userId) {
        createMigrateUpdateTask(pkgName, userId, null, false, false);
    }

    /**
     * createMigrateUpdateTask
     *
     * @param pkgName pkgName
     * @param userId userId
     * @param completionTask completionTask
     * @param isAllowRepeat isAllowRepeat
     * @param isImmediately isImmediately
     */
    public static void createMigrateUpdateTask(String pkgName, int userId, TaskCompletion completionTask, boolean isAllowRepeat,
            boolean isImmediately) {
        DSLog.it(TAG, "createMigrateUpdateTask task: " + pkgName);
        UpdateIndexTask indexTask = new UpdateIndexTask(pkgName,
                Collections.singletonList(new SqliteDBMigratedIndexTask.Item(null)), 0);
        indexTask.setUserId(userId);
        SearchServiceCore searchServiceCore = ComponentContainer.getCurrent().getComponent(SearchServiceCore.class);
        AbstractTaskScheduler taskScheduler = searchServiceCore.getTaskScheduler();
        // Dedup uses the scheduler's task count for the update queue rather than fetching the
        // queue itself; a count of 0 or repeats allowed adds the task.
        if (taskScheduler.getTaskCount("update_index_task", pkgName) < 1 || isAllowRepeat) {
            taskScheduler.addTasks(indexTask);
        } else {
            DSLog.it(TAG, "createMigrateUpdateTask repeat db_migrate_task: %s.", pkgName);
        }
        // The completion callback is used only here; when isImmediately is false it is ignored.
        if (isImmediately) {
            taskScheduler.run("update_index_task", indexTask.getPkgName(), completionTask);
        }
    }

    public static void createRecoverAppMigrateTask(int userId, TaskCompletion completionTask) {
        // Built with 0 and an empty list; the package it reports comes from the task itself, so
        // both the dedup lookup and the run use getPkgName.
        RecoverAppMigratedIndexTask indexTask = new RecoverAppMigratedIndexTask(0, new ArrayList<>());
        DSLog.it(TAG, "createRecoverAppMigrateTask task.");
        indexTask.setUserId(userId);
        SearchServiceCore searchServiceCore = ComponentContainer.getCurrent().getComponent(SearchServiceCore.class);
        AbstractTaskScheduler taskScheduler = searchServiceCore.getTaskScheduler();
        // The duplicate check looks in the db_migrate_task queue for this package, while the run
        // below uses the recover_app_migrate_task queue.
        IndexTaskQueue migrates = taskScheduler.getTasks("db_migrate_task", indexTask.getPkgName());
        if (migrates.size() < 1) {
            taskScheduler.addTasks(indexTask);
        } else {
            DSLog.it(TAG, "repeat db_migrate_task: %s.", indexTask.getPkgName());
        }
        // Run is called whether or not the task was added.
        taskScheduler.run("recover_app_migrate_task", indexTask.getPkgName(), completionTask);
    }

    public static void createSearchableInfoMigrateTask(int userId, TaskCompletion completionTask) {
        SearchableInfoMigratedIndexTask indexTask = new SearchableInfoMigratedIndexTask(0, new ArrayList<>());
        DSLog.it(TAG, "createSearchableInfoMigrateTask task.");
        indexTask.setUserId(userId);
        SearchServiceCore searchServiceCore = ComponentContainer.getCurrent().getComponent(SearchServiceCore.class);
        AbstractTaskScheduler taskScheduler = searchServiceCore.getTaskScheduler();
        // As with the recover-app task, dedup checks db_migrate_task and the run uses the
        // app_service_migrate_task queue.
        IndexTaskQueue migrates = taskScheduler.getTasks("db_migrate_task", indexTask.getPkgName());
        if (migrates.size() < 1) {
            taskScheduler.addTasks(indexTask);
        } else {
            DSLog.it(TAG, "repeat db_migrate_task: %s.", indexTask.getPkgName());
        }
        taskScheduler.run("app_service_migrate_task", indexTask.getPkgName(), completionTask);
    }

    public static void createNotepadMigrateTask(int userId, TaskCompletion taskCompletion) {
        // Built with 1 rather than the 0 used by the other task creators; dedup and run both use
        // the notepad_migrate_task queue.
        NotepadMigratedIndexTask indexTask = new NotepadMigratedIndexTask(1, new ArrayList<>());
        DSLog.it(TAG, "createNotepadMigrateTask task.");
        indexTask.setUserId(userId);
        SearchServiceCore searchServiceCore = ComponentContainer.getCurrent().getComponent(SearchServiceCore.class);
        AbstractTaskScheduler taskScheduler = searchServiceCore.getTaskScheduler();
        IndexTaskQueue migrates = taskScheduler.getTasks("notepad_migrate_task", indexTask.getPkgName());
        if (migrates.size() < 1) {
            taskScheduler.addTasks(indexTask);
        } else {
            DSLog.it(TAG, "repeat createNotepadMigrateTask: %s.", indexTask.getPkgName());
        }
        taskScheduler.run("notepad_migrate_task", indexTask.getPkgName(), taskCompletion);
    }

    /**
     * Returns milliseconds since the time stored under migrateType in the file spKey. If nothing
     * was stored, the default 0 makes the result the current epoch time, far larger than any
     * interval. Example: stored 1000, now 61000, result 60000. putSpTime writes only to the
     * MIGRATE_TRIGGER file, so the two meet only when spKey is that name.
     */
    public static long intervalFromLastTask(String spKey, String migrateType) {
        SharedPreferences migratePrefs = EnvUtil.getInstance().getContext().getSharedPreferences(spKey,
                Context.MODE_MULTI_PROCESS);
        long currentTime = System.currentTimeMillis();

        return (currentTime - migratePrefs.getLong(migrateType, ZERO));
    }

    /**
     * Records now as the last trigger time for migrateType; apply updates memory at once and
     * writes to disk in the background.
     */
    public static void putSpTime(String migrateType) {
        EnvUtil.getInstance()
                .getContext()
                .getSharedPreferences(MIGRATE_TRIGGER, Context.MODE_MULTI_PROCESS)
                .edit()
                .putLong(migrateType, System.currentTimeMillis())
                .apply();
    }

    /**
     * Same as the one-argument form but stores the given time, which lets a caller set or reset
     * the marker, for example to 0 so the next interval counts from epoch.
     */
    public static void putSpTime(String migrateType, long time) {
        EnvUtil.getInstance()
                .getContext()
                .getSharedPreferences(MIGRATE_TRIGGER, Context.MODE_MULTI_PROCESS)
                .edit()
                .putLong(migrateType, time)
                .apply();
    }

    /**
     * True whenever the stored code for the caller's user differs from the installed code,
     * including the first run, when -1 is read back (unless getVersionCode itself returns -1).
     * Nothing is written here; writeVersion must follow to stop it returning true.
     */
    public static boolean intervalFromLastVersion() {
        Context context = EnvUtil.getInstance().getContext();
        long oldVersion = getLastVersionCode();
        long newVersion = DeviceUtil.getVersionCode(context);
        DSLog.it(TAG, "new version: " + newVersion + ", old version: " + oldVersion);
        return oldVersion != newVersion ? true : false;
    }

    /**
     * setHolidayCreateStatus
     *
     * @param clientInfo clientInfo
     * @param key key
     */
    public static void setHolidayCreateStatus(ClientInfo clientInfo, String key) {
        // A null client or an empty calling package only logs; the status is touched only when the
        // caller is the search package named by the constant.
        if (clientInfo == null) {
            DSLog.wt(TAG, "HolidayCreateStatus: clientInfo is null!");
            return;
        }

        if (!TextUtils.isEmpty(clientInfo.getCallingPkg())) {
            if (clientInfo.getCallingPkg().equals(HONOR_SEARCH_PKG)) {
                SharedPreferences migratePrefs = EnvUtil.getInstance()
                        .getContext()
                        .getSharedPreferences(MIGRATE_TRIGGER, Context.MODE_PRIVATE);
                // Sets the key to 0 only when it is absent; an existing value such as 1 is never
                // overwritten.
                if (migratePrefs.getInt(key, -1) == -1) {
                    DSLog.it(TAG, "holiday status is -1.");
                    migratePrefs.edit()
                            .putInt(key, 0)
                            .apply();
                }
            }
        } else {
            DSLog.wt(TAG, "HolidayCreateStatus: getCallingPkg empty!");
        }
    }

    public static long getLastVersionCode() {
        Context context = EnvUtil.getInstance().getContext();
        // The user id comes from the binder calling uid, so the key depends on which caller is
        // being served; a missing key reads as -1.
        return context.getSharedPreferences(MIGRATE_TRIGGER, Context.MODE_PRIVATE)
                .getLong(LAST_VERSION_CODE + UNDERLINE + USER + UserUtils.getBinderUserId(Binder.getCallingUid()), -1);
    }

    /**
     * Same pattern as intervalFromLastVersion, but compares with the constant INDEX_FORM_VERSION;
     * -1 from a first run always differs from 40.
     */
    public static boolean intervalFromLastIndexFormVersion() {
        int oldVersion = getLastIndexFormVersionCode();
        int newVersion = INDEX_FORM_VERSION;
        DSLog.it(TAG, "new index form version: " + newVersion + ", old version: " + oldVersion);
        return oldVersion != newVersion ? true : false;
    }

    public static boolean intervalFromLastPermissionVersion() {
        Context context = EnvUtil.getInstance().getContext();
        String permissionVersionKey = LAST_PERMISSION_VERSION_CODE + UNDERLINE + USER
                + UserUtils.getBinderUserId(Binder.getCallingUid());
        // Read through SharedPrefsUtils instead of the direct preferences call the other version
        // readers use; -1 is the value when unset.
        int oldVersion = SharedPrefsUtils.getIntPreference(context, MIGRATE_TRIGGER, permissionVersionKey, -1);
        int newVersion = PERMISSION_VERSION;
        DSLog.it(TAG, "new permission version: " + newVersion + ", old version: " + oldVersion);
        return oldVersion != newVersion ? true : false;
    }

    /**
     * Read by intervalFromLastIndexFormVersion; returns -1 when this user has never been written.
     */
    public static int getLastIndexFormVersionCode() {
        Context context = EnvUtil.getInstance().getContext();
        return context.getSharedPreferences(MIGRATE_TRIGGER, Context.MODE_PRIVATE)
                .getInt(LAST_INDEX_FORM_VERSION_CODE + UNDERLINE + USER
                        + UserUtils.getBinderUserId(Binder.getCallingUid()), -1);
    }

    /**
     * Marks the caller's user as migrated to the current index form, so
     * intervalFromLastIndexFormVersion returns false afterwards for that user.
     */
    public static void writeIndexFormVersion() {
        Context context = EnvUtil.getInstance().getContext();
        context.getSharedPreferences(MIGRATE_TRIGGER, Context.MODE_PRIVATE)
                .edit()
                .putInt(
                        LAST_INDEX_FORM_VERSION_CODE + UNDERLINE + USER
                                + UserUtils.getBinderUserId(Binder.getCallingUid()),
                        INDEX_FORM_VERSION)
                .apply();
        DSLog.it(TAG, "user: "
                + USER + UserUtils.getBinderUserId(Binder.getCallingUid())
                + ", write index form version: " + INDEX_FORM_VERSION);
    }

    /**
     * Stores PERMISSION_VERSION under the caller's per-user key, so
     * intervalFromLastPermissionVersion returns false for that user afterwards.
     */
    public static void writePermissionVersion() {
        Context context = EnvUtil.getInstance().getContext();
        String permissionVersionKey = LAST_PERMISSION_VERSION_CODE + UNDERLINE + USER
                + UserUtils.getBinderUserId(Binder.getCallingUid());
        SharedPrefsUtils.setIntPreference(context, MIGRATE_TRIGGER, permissionVersionKey, PERMISSION_VERSION);
        DSLog.it(TAG, "user: "
                + USER + UserUtils.getBinderUserId(Binder.getCallingUid())
                + ", write permission version: " + PERMISSION_VERSION);
    }

    /**
     * 写入新版本号
     */
    public static void writeVersion() {
        Context context = EnvUtil.getInstance().getContext();
        SharedPreferences sp = context.getSharedPreferences(MIGRATE_TRIGGER, Context.MODE_PRIVATE);
        // Reads the installed version at write time, so a later call to intervalFromLastVersion
        // compares against this same number.
        long version = DeviceUtil.getVersionCode(context);
        sp.edit()
                .putLong(LAST_VERSION_CODE + UNDERLINE + USER + UserUtils.getBinderUserId(Binder.getCallingUid()),
                        version)
                .apply();
        DSLog.it(TAG, "user: "
                + USER + UserUtils.getBinderUserId(Binder.getCallingUid())
                + ", write version: " + version);
    }

    /**
     * getUpgradeState
     *
     * @param version version
     * @return  true of false
     */
    public static boolean getUpgradeState(String version) {
        // Reads a boolean whose key is the version-code key with the version string appended: user
        // 0 and version "5" give "lastVersionCode_user05". It shares the prefix but not the key
        // with the long written by writeVersion, and it defaults to false.
        Context context = EnvUtil.getInstance().getContext();
        return context.getSharedPreferences(MIGRATE_TRIGGER, Context.MODE_PRIVATE)
                .getBoolean(LAST_VERSION_CODE + UNDERLINE + USER + UserUtils.getBinderUserId(Binder.getCallingUid())
                        + version, false);
    }

    /**
     * 写入升级状态
     *
     * @param version version
     * @param state   state
     */
    public static void setUpgradeState(String version, boolean state) {
        // Writes the boolean read by getUpgradeState, under the same key built from the caller's
        // user id and the version string.
        Context context = EnvUtil.getInstance().getContext();
        SharedPreferences sp = context.getSharedPreferences(MIGRATE_TRIGGER, Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean(LAST_VERSION_CODE + UNDERLINE + USER + UserUtils.getBinderUserId(Binder.getCallingUid())
                        + version, state)
                .apply();
        DSLog.it(TAG, "user: "
                + USER + UserUtils.getBinderUserId(Binder.getCallingUid())
                + ", set upgrade state: " + state);
    }

    /**
     * Lists the index names of every form for the calling user, except those in the filter list. A
     * failed or empty response gives an empty list, never null, and null entries or empty names
     * are skipped. Duplicates are kept in response order.
     */
    public static List<String> getContentParserDomain() {
        List<String> listDomain = new ArrayList<>();
        String userId = String.valueOf(UserUtils.getBinderUserId(Binder.getCallingUid()));
        GetFormsResponse response = ComponentContainer.getCurrent()
                .getComponent(SearchServiceCore.class)
                .getIndexFormManager()
                .getAllIndexForm(userId);
        if (response == null || !response.successful()) {
            DSLog.wt(TAG, "ContentParserDomain getAllIndexForm empty!");
            return listDomain;
        }

        List<FormResponse> formResponseList = response.formResponse();
        if (formResponseList == null || formResponseList.isEmpty()) {
            DSLog.wt(TAG, "ContentParserDomain formResponseList is empty!");
            return listDomain;
        }

        DSLog.it(TAG, "ContentParserDomain formResponseList size: " + formResponseList.size());
        for (FormResponse formResponse : formResponseList) {
            if (formResponse == null || TextUtils.isEmpty(formResponse.getIndex())) {
                continue;
            }
            // Only exact matches are removed; a name such as "com.android.settings.extra" is kept.
            if (!FILTER_CONTENT_DOMAIN.contains(formResponse.getIndex())) {
                listDomain.add(formResponse.getIndex());
            }
        }
        return listDomain;
    }

    /**
     * 删除旧索引文件目录
     *
     * @param oldPath 索引文件目录
     */
    public static void upToDeleteOldFiles(String oldPath) {
        // Null or empty paths are ignored, so no deletion starts from a blank root.
        if (TextUtils.isEmpty(oldPath)) {
            DSLog.wt(TAG, "old path is empty!");
            return;
        }

        DSLog.dt(TAG, "to delete old index files!");
        // Deletes the 256 entries named 0 through 255 directly under oldPath; any other names in
        // that directory are left alone.
        for (int i = 0; i <= 255; i++) {
            try {
                File deleteDir = Paths.get(oldPath + File.separator + i).toFile();
                FileUtil.deleteFile(deleteDir);
            } catch (InvalidPathException | UnsupportedOperationException e) {
                DSLog.wt(TAG, "path or toFile exception: " + e.getMessage());
            }
        }
    }
}
