/*
 * Sets up the Android search service by filling in the Startup hooks. initConfiguration builds the
 * service config. initSmartSearch sets the index paths, merge limits and the corruption and
 * rebuild handlers on the engine builder. initComponent registers this instance and maps framework
 * interfaces to their Android implementations, and initService creates the three binder stubs that
 * SearchService hands out. The nested UpgradeComponent runs a sequence of index clean-ups and
 * migrations. Each step is gated on the last recorded version code, and the sequence ends by
 * writing the current version. upgrade() reruns that sequence on the default task executor.
 */
package com.hihonor.searchservice.server;

import android.content.Context;
import android.os.Binder;

import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.Startup;
import com.hihonor.searchservice.basic.server.controller.authority.SearchAuthority;
import com.hihonor.searchservice.basic.server.controller.cloudsync.config.ICloudConfigLoader;
import com.hihonor.searchservice.basic.server.controller.cloudsync.config.SynonymConfig;
import com.hihonor.searchservice.basic.server.controller.search.policy.ISearchProcessFactory;
import com.hihonor.searchservice.basic.server.controller.search.policy.SearchStepFactory;
import com.hihonor.searchservice.basic.server.controller.service.FileReceiver;
import com.hihonor.searchservice.basic.server.controller.service.PlatformAbilityChecker;
import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.searchservice.basic.server.controller.tasker.ITaskDatabaseManager;
import com.hihonor.searchservice.basic.server.controller.tasker.ITaskFactory;
import com.hihonor.searchservice.basic.server.engine.index.IndexFormManager;
import com.hihonor.searchservice.basic.server.engine.index.IndexOperator;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.AnalyzerFactory;
import com.hihonor.searchservice.basic.server.engine.search.ISecondConfirmAgent;
import com.hihonor.searchservice.basic.server.engine.search.ISessionManager;
import com.hihonor.searchservice.basic.server.engine.search.nlu.NluManager;
import com.hihonor.searchservice.basic.server.engine.search.queryu.QueryUnderstandComponent;
import com.hihonor.searchservice.basic.server.framework.component.ComponentContainer;
import com.hihonor.searchservice.basic.server.framework.component.DefaultSearchConfig;
import com.hihonor.searchservice.basic.server.framework.component.InitializeableComponent;
import com.hihonor.searchservice.basic.server.framework.component.ServiceConfig;
import com.hihonor.searchservice.basic.server.framework.component.ServiceConfiguration;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.clone.util.FileUtil;
import com.hihonor.searchservice.server.controller.authority.AndroidServerAuthority;
import com.hihonor.searchservice.server.controller.cloudsync.config.AndroidServerConfig;
import com.hihonor.searchservice.server.controller.cloudsync.config.AndroidSynonymConfig;
import com.hihonor.searchservice.server.controller.cloudsync.config.OUCCloudConfigLoader;
import com.hihonor.searchservice.server.controller.search.policy.AndroidSearchStepFactory;
import com.hihonor.searchservice.server.controller.search.policy.SearchProcessFactory;
import com.hihonor.searchservice.server.controller.search.session.SessionManager;
import com.hihonor.searchservice.server.controller.service.AndroidFileReceiver;
import com.hihonor.searchservice.server.controller.service.PlatformAbilityCheckerForAndroid;
import com.hihonor.searchservice.server.controller.service.SearchServiceStub;
import com.hihonor.searchservice.server.controller.tasker.AndroidTaskScheduler;
import com.hihonor.searchservice.server.controller.tasker.TaskFactory;
import com.hihonor.searchservice.server.controller.tasker.TaskIndexDBMgrImpl;
import com.hihonor.searchservice.server.controller.tasker.index.AppDatabaseTaskInitialize;
import com.hihonor.searchservice.server.engine.common.ability.clip.BinaryCategoryModelUtil;
import com.hihonor.searchservice.server.engine.common.ability.clip.SecondConfirmAgent;
import com.hihonor.searchservice.server.engine.common.ability.nlu.NluClient;
import com.hihonor.searchservice.server.engine.common.pipeline.AdapterFactory;
import com.hihonor.searchservice.server.engine.common.pipeline.preprocess.PreprocessInitialize;
import com.hihonor.searchservice.server.engine.common.pipeline.ranking.rescore.RescoreFactory;
import com.hihonor.searchservice.server.engine.index.AndroidIndexMergeHandler;
import com.hihonor.searchservice.server.engine.search.queryu.AndroidQueryUnderstandComponent;
import com.hihonor.searchservice.server.systemserver.NotifyEventManagerInitialize;
import com.hihonor.searchservice.server.systemserver.NotifySearchServiceStub;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.server.util.KeepAliveRunnable;
import com.hihonor.searchservice.server.util.MigrateUtils;
import com.hihonor.searchservice.server.util.PowerKitUtil;
import com.hihonor.searchservice.server.util.SharedPrefsUtils;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.AndroidLogAdapter;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.mapping.IndexFormService;
import com.hihonor.systemserver.searchservice.MagicSearchServiceStub;
import com.hihonor.systemserver.searchservice.connect.IServiceConnector;
import com.hihonor.systemserver.searchservice.connect.LocalNotifyServiceConnector;

import java.io.File;
import java.time.Duration;

public class AndroidStartup extends Startup {
    private static final String TAG = "AndroidStartup";

    /**
     * Version-code thresholds compared with MigrateUtils.getLastVersionCode(). The file and
     * settings steps run when the recorded code is below their threshold, and the two notepad
     * steps run when it is at or below theirs.
     */
    private static final long FILE_INIT_VERSION = 1400010081;
    private static final long SETTINGS_INIT_VERSION = 1400010101;
    private static final long NOTEPAD_UPGRADE_VERSION = 1400010110;
    private static final long NOTEPAD_UPGRADE_VERSION_SEC = 1402000020;
    private static final String RECALL_TIME_OUT = "recallTimeout";
    private static final long RECALL_TIME_OUT_DEFAULT_VALUE = 100;
    /**
     * SharedPreferences file and key recording whether the recover-app migrate task is still
     * pending. The flag reads as true when absent and is set to false once the task is created.
     */
    private static final String RECOVER_APP_PREFERENCE_NAME = "RecoverAppMigrateFlag";
    private static final String RECOVER_APP_PREFERENCE_KEY = "migrateFlag";
    private static final String SEARCH_SERVICE_TAG = "HnSearchService";
    private static final String SEARCH_SERVICE_PACKAGE = "com.hihonor.searchservice";
    /**
     * Created in initService and null until then, which is why SearchService.onBind null-checks
     * each one before calling asBinder.
     */
    private SearchServiceStub searchServiceStub;
    private MagicSearchServiceStub magicSearchServiceStub;
    private NotifySearchServiceStub notifySearchServiceStub;

    public SearchServiceStub getSearchServiceStub() {
        return searchServiceStub;
    }

    public MagicSearchServiceStub getMagicSearchServiceStub() {
        return magicSearchServiceStub;
    }

    public NotifySearchServiceStub getNotifySearchServiceStub() {
        return notifySearchServiceStub;
    }

    /**
     * Component that performs the version-gated upgrade work. doInit hands that work to the
     * default executor instead of running it inline.
     */
    private static class UpgradeComponent extends InitializeableComponent {
        /**
         * Index directory under the package's data folder that is removed only on a run where no
         * version has been recorded.
         */
        private static final String INDEX_STORAGE_DIR_HISTORY = "/data/data/" +
            SEARCH_SERVICE_PACKAGE + "/files";

        @Override
        protected void doInit() {
            // Running off the init path keeps the 30-second sleep and the migrations in upgrade
            // from blocking component initialisation.
            Task.DEFAULT_EXECUTOR.execute(new KeepAliveRunnable("service upgrade", this::upgrade));
        }

        public void upgrade() {
            // On lite builds after a ROM upgrade, a ROM_UPGRADE event goes straight to the notify
            // stub. The startup is found through getComponent because initComponent registers this
            // instance under AndroidStartup.class.
            if (SystemUtils.isLite() && SystemUtils.isRomUpgrade(EnvUtil.getInstance().getContext())) {
                NotifyEvent event = new NotifyEvent();
                event.setEventType(NotifyEvent.EventType.ROM_UPGRADE);
                getComponent(AndroidStartup.class).getNotifySearchServiceStub().onEvent(event);
            }
            DSLog.it(TAG, "last version :" + MigrateUtils.getLastVersionCode());
            // User id derived from the binder calling uid. It scopes the index files cleared below
            // and the migrate tasks created for them.
            int callingUserId = UserUtils.getBinderUserId(Binder.getCallingUid());
            // writeVersion is called only at the end, so every gate here compares against the same
            // previous value. Example: a recorded code below FILE_INIT_VERSION is also below
            // SETTINGS_INIT_VERSION, so both the file and the settings index data are cleared in
            // one pass. A recorded -1 passes every threshold.
            if (MigrateUtils.getLastVersionCode() < FILE_INIT_VERSION) {
                DSLog.it(TAG, "smartsearch start clear index data");
                IndexFormService.clearIndexDataFile("com.hihonor.searchservice.file",
                    String.valueOf(callingUserId));
                DSLog.it(TAG, "smartsearch end clear index data");
            }
            if (MigrateUtils.getLastVersionCode() < SETTINGS_INIT_VERSION) {
                DSLog.it(TAG, "smartsearch start clear settings index data");
                IndexFormService.clearIndexDataFile("com.android.settings",
                    String.valueOf(callingUserId));
                DSLog.it(TAG, "smartsearch end clear settings index data");
                // After the settings index data is cleared, a migrate task is created for the
                // settings package and the same user.
                MigrateUtils.createMigrateTask("com.android.settings",
                    callingUserId);
            }
            // Besides the version check, a per-step upgrade flag is set once the step has run.
            // This keeps the step from repeating if upgrade runs again before writeVersion is
            // reached.
            if (MigrateUtils.getLastVersionCode() <= NOTEPAD_UPGRADE_VERSION
                && !MigrateUtils.getUpgradeState("com.hihonor.notepad1400010110")) {
                DSLog.it(TAG, "notepad clear index start");
                IndexFormService.clearIndexDataFile("com.hihonor.notepad",
                    String.valueOf(callingUserId));
                DSLog.it(TAG, "notepad clear index data end");
                MigrateUtils.setUpgradeState("com.hihonor.notepad1400010110", true);
            } else {
                DSLog.dt(TAG, "notepad index has upgraded");
            }

            Context context = EnvUtil.getInstance().getContext();
            // The permission refresh has its own version record. The PowerKit resource is held
            // while all index permissions are updated for this package and user, and released
            // after writePermissionVersion.
            if (MigrateUtils.intervalFromLastPermissionVersion()) {
                PowerKitUtil.acquireResource(context, SEARCH_SERVICE_PACKAGE, 1);
                ClientInfo clientInfo = new ClientInfo();
                clientInfo.setCallingPkg(SEARCH_SERVICE_PACKAGE);
                clientInfo.setUserId(UserUtils.getUserId());
                SearchServiceCore searchServiceCore = getComponent(SearchServiceCore.class);
                searchServiceCore.updateAllIndexPermission(clientInfo);
                DSLog.it(TAG, "end update permission");

                MigrateUtils.writePermissionVersion();
                PowerKitUtil.releaseResource(context, SEARCH_SERVICE_PACKAGE);
            }

            // The second notepad step deletes the notepad directory under local_file in the
            // current user's index directory. Like the first, it is guarded by its own upgrade
            // flag.
            if (MigrateUtils.getLastVersionCode() <= NOTEPAD_UPGRADE_VERSION_SEC
                && !MigrateUtils.getUpgradeState("com.hihonor.notepad1402000020")) {
                DSLog.it(TAG, "notepad delete local file start");
                String fileSavePath = getFileSavePath("com.hihonor.notepad");
                FileUtil.deleteFile(new File(fileSavePath));
                DSLog.it(TAG, "notepad delete local file end");
                MigrateUtils.setUpgradeState("com.hihonor.notepad1402000020", true);
            } else {
                DSLog.dt(TAG, "notepad local file has deleted");
            }

            // Called on every pass, but the preference flag inside lets the task be created only
            // once.
            updateRecoverAppIndex(context);
            // -1 means no version has been recorded yet
            if (MigrateUtils.getLastVersionCode() == -1L) {
                // On such a run the old index directory is removed first. After a 30-second wait
                // the SQL migrate runs only if the user is authorized. An interrupt skips the
                // migrate but still reaches writeVersion below.
                MigrateUtils.upToDeleteOldFiles(INDEX_STORAGE_DIR_HISTORY);
                try {
                    Thread.sleep(30000L);
                    if (SystemUtils.isUserAuthorized(context)) {
                        upgradeToMigrate(context, callingUserId);
                    }
                } catch (InterruptedException exception) {
                    DSLog.wt(TAG, "ignored exception");
                }
            } else {
                DSLog.it(TAG, "upgrade and version same!");
            }
            // Written last so that every gate above saw the previous version. The model file
            // update then runs on every pass.
            MigrateUtils.writeVersion();
            BinaryCategoryModelUtil.updateModelFile();
        }

        /**
         * Creates the recover-app migrate task once, and only when the GMS version property is
         * non-empty and the package constant is non-empty. Afterwards it stores false under the
         * preference key so later passes skip it.
         */
        private void updateRecoverAppIndex(Context context) {
            boolean isGMS = !SystemPropertiesEx.get("ro.com.google.gmsversion", "").isEmpty();
            String recoverAppPkg = GtaPkgNameConstant.GTA_PACKAGE_NAME_HWID;
            boolean recoverState = SharedPrefsUtils.getBooleanPreference(context,
                    RECOVER_APP_PREFERENCE_NAME, RECOVER_APP_PREFERENCE_KEY, true);

            DSLog.it(TAG, "ISGMS:%S, packageName:%s, label:%s", isGMS, recoverAppPkg, recoverState);
            if (recoverState && isGMS && !TextUtils.isEmpty(recoverAppPkg)) {
                MigrateUtils.createRecoverAppMigrateTask(UserUtils.getUserId(), null);
                SharedPrefsUtils.setBooleanPreference(context, RECOVER_APP_PREFERENCE_NAME, RECOVER_APP_PREFERENCE_KEY,
                        false);
            }
        }

        /**
         * Example: with an index directory D and the domain com.hihonor.notepad, the result is
         * D/local_file/com.hihonor.notepad.
         */
        private String getFileSavePath(String domain) {
            return FileUtils.getCurUserIndexDirectoryPath() + File.separator
                    + "local_file" + File.separator + domain;
        }
    }

    @Override
    protected ServiceConfiguration initConfiguration() {
        // Installs a process-wide default handler for threads without their own handler. It only
        // logs the thread name and the exception message.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> DSLog.et(TAG, "Thread %s get uncaught exception: %s",
                t.getName(), e.getMessage()));
        // Starts from the last config loaded by AndroidServerConfig, then overrides the local file
        // path and the lite flag.
        DefaultSearchConfig config = new DefaultSearchConfig(AndroidServerConfig.getInstance().getLastConfig());
        config.setConfigItem("search.file.local.file.path", "/data/user_de/0/com.hihonor.searchservice/files/");
        config.setConfigItem("search.magic_lite", SystemUtils.isLite());
        return config;
    }

    @Override
    protected void initSmartSearch(ConfigSetup.Builder builder) {
        builder.analyzerFactory(new AnalyzerFactory());
        builder.adapterFactory(new AdapterFactory());
        builder.basePath(FileUtils.getIndexBasePath());
        // The index form and index data directories are siblings, named __index_form and index,
        // under the same index file path.
        builder.indexFormPath(FileUtils.getIndexFilePath() + File.separator + "__index_form");
        builder.indexDataPath(FileUtils.getIndexFilePath() + File.separator + "index");
        builder.rescoreFactory(new RescoreFactory());
        // Pool size is twice the processor count, e.g. 16 threads on 8 cores.
        builder.threadPoolSize(Runtime.getRuntime().availableProcessors() * 2);
        builder.defaultSearchTimeOut(Duration.ofMillis(ServiceConfig.SearchTimeoutInMillis.VALUE));
        // Captured here, when the builder is configured, so the corruption handler below uses this
        // user id and context whenever it fires.
        final int callingUserId = UserUtils.getBinderUserId(Binder.getCallingUid());
        final Context context = EnvUtil.getInstance().getContext();
        builder.indexInternalVersion("com.hihonor.mms", 5);
        builder.indexInternalVersion("com.hihonor.contacts", 6);
        builder.indexInternalVersion("com.android.settings", 5);
        builder.indexInternalVersion("com.hihonor.android.launcher", 6);
        // When all indexes are reported corrupted, the handler waits 30 seconds and runs the SQL
        // migrate if the user is authorized. This is the same path as a run with no recorded
        // version.
        builder.allIndexCorruptedHandler(() -> {
            try {
                Thread.sleep(30000L);
                boolean isUserUnlocked = SystemUtils.isUserAuthorized(context);
                if (isUserUnlocked) {
                    upgradeToMigrate(context, callingUserId);
                }
            } catch (InterruptedException exception) {
                DSLog.wt(TAG, "ignored exception");
            }
        });
        // Each rebuild call iterates index data through a fresh Smartsearch, which
        // try-with-resources closes before the result is returned.
        builder.rebuildPolicy((appId, indexPath, formPath, datas) -> {
            try (Smartsearch smartsearch = new Smartsearch()) {
                return new IndexOperator().iterIndexData(smartsearch, appId, indexPath, formPath, datas);
            }
        });

        builder.indexMergeHandler(new AndroidIndexMergeHandler(120000));
        // Segment size caps in MB: 50 for normal merges and 500 for forgeMergeMaxSegSizeMB.
        builder.mergeMaxSegSizeMB(50.0);
        builder.forgeMergeMaxSegSizeMB(500.0);
    }

    @Override
    protected void initComponent(ComponentContainer container) {
        // Registering this instance lets components such as UpgradeComponent reach the stubs.
        // Every other entry is registered as a lazy supplier mapping a framework type to its
        // Android implementation.
        container.registerComponent(AndroidStartup.class, this);
        container.registerLazyComponent(ITaskFactory.class, TaskFactory::new);
        container.registerLazyComponent(IndexFormManager.class, AndroidIndexFormManager::new);
        container.registerLazyComponent(ITaskDatabaseManager.class, TaskIndexDBMgrImpl::new);
        container.registerLazyComponent(ISearchProcessFactory.class, SearchProcessFactory::new);
        // The session manager takes the level-one cache size and the session lifetime in
        // milliseconds, both read from config.
        container.registerLazyComponent(ISessionManager.class,
                () -> new SessionManager<>(getl1CacheNumber(), getSessionExpireTime()));
        container.registerLazyComponent(FileReceiver.class, AndroidFileReceiver::new);
        container.registerLazyComponent(SearchAuthority.class,
                AndroidServerAuthority::new);
        container.registerLazyComponent(NotifyEventManagerInitialize.class,
                NotifyEventManagerInitialize::new);
        container.registerLazyComponent(PreprocessInitialize.class,
                PreprocessInitialize::new);
        container.registerLazyComponent(AppDatabaseTaskInitialize.class,
                AppDatabaseTaskInitialize::new);
        container.registerLazyComponent(UpgradeComponent.class, () -> new UpgradeComponent());
        container.registerLazyComponent(AbstractTaskScheduler.class,
                AndroidTaskScheduler::new);
        container.registerLazyComponent(PlatformAbilityChecker.class,
                PlatformAbilityCheckerForAndroid::new);
        container.registerLazyComponent(ICloudConfigLoader.class,
                OUCCloudConfigLoader::new);
        container.registerLazyComponent(ISecondConfirmAgent.class,
                SecondConfirmAgent::getInstance);
        container.registerLazyComponent(NluManager.class, () -> new NluManager(new NluClient()));
        container.registerLazyComponent(SearchStepFactory.class,
                AndroidSearchStepFactory::new);
        container.registerLazyComponent(SynonymConfig.class,
                AndroidSynonymConfig::new);
        container.registerLazyComponent(IServiceConnector.class, LocalNotifyServiceConnector::new);
        container.registerLazyComponent(QueryUnderstandComponent.class, AndroidQueryUnderstandComponent::new);
    }

    private int getl1CacheNumber() {
        // Reads level1cacheNum from config, with a default of 10.
        int l1CacheNum = getConfig().getConfigItem("level1cacheNum", 10);
        DSLog.dt(TAG, "get l1 max cache nunmber: %d", l1CacheNum);
        return l1CacheNum;
    }

    private long getSessionExpireTime() {
        // sessionTimeToLive is in seconds and is converted to milliseconds. Example: the default
        // of 50 becomes 50000.
        long sessionExpireSeconds = getConfig().getConfigItem("sessionTimeToLive", 50);
        DSLog.dt(TAG, "get session expire time: %d", sessionExpireSeconds);
        return sessionExpireSeconds * 1000L;
    }

    @Override
    protected void initService(SearchServiceCore core) {
        // The app and notify stubs wrap the core, while the magic stub is built without arguments.
        searchServiceStub = new SearchServiceStub(core);
        magicSearchServiceStub = new MagicSearchServiceStub();
        notifySearchServiceStub = new NotifySearchServiceStub(core);
    }

    @Override
    protected void initLog() {
        // Logs under the HnSearchService tag through the Android adapter, with debug output
        // controlled by SystemUtils.isDebugLogOn.
        DSLog.init(SEARCH_SERVICE_TAG, 1, new AndroidLogAdapter(), SystemUtils.isDebugLogOn());
    }

    @Override
    public void upgrade() {
        // The container is taken before handing off so the queued task resolves UpgradeComponent
        // from it. The task calls upgrade directly rather than through doInit.
        ComponentContainer current = ComponentContainer.getCurrent();
        Task.DEFAULT_EXECUTOR.execute(new KeepAliveRunnable("service upgrade",
                () -> current.getComponent(UpgradeComponent.class).upgrade()));
    }

    private static void upgradeToMigrate(Context context, int callingUserId) {
        // Holds the PowerKit resource while the SQL migrate runs. The completion callback releases
        // it and ignores the result and row counts.
        PowerKitUtil.acquireResource(context, SEARCH_SERVICE_PACKAGE, 8);
        DSLog.it(TAG, "start migrate task");
        MigrateUtils.sqlMigrateTaskInit(context, callingUserId, (result, rows, moreRows) -> PowerKitUtil
                .releaseResource(context, SEARCH_SERVICE_PACKAGE), true);
    }
}
