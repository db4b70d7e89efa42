/*
 * Coordinates an install-statistics client around one shared instance. init stores the app key and
 * context, then either restores a persisted finished state or marks INITIALIZING and starts an
 * InitTask thread; that thread calls back into buildUrl, getCommonParams, getLaunchParams and
 * applyConfig, and finally sets initState. The start methods hand request tasks to the cached
 * executor, while sendEventStats runs its task in place; getInitResult lets tasks wait for the
 * init outcome and wakes a sleeping retry through initQueue. Config, init state and message, and
 * PbData persist through Prefs across launches.
 */
package com.fm.openinstall.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fm.openinstall.model.ConfigData;
import com.fm.openinstall.model.InitState;
import com.fm.openinstall.model.PbData;
import com.fm.openinstall.net.ResultCode;
import com.fm.openinstall.net.TaskCallback;
import com.fm.openinstall.net.TaskResult;
import com.fm.openinstall.stats.StatsTimer;
import com.fm.openinstall.util.Logger;
import com.fm.openinstall.util.Prefs;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;

/**
 * 安装统计SDK管理类
 */
public class OpenInstallManager {
    private String appKey;
    /**
     * Built once by getLaunchParams and reused; pbData is folded in only on that first build.
     */
    private Map apkParams;
    /**
     * Device parameters cached on first use; only installId is rewritten on each getCommonParams
     * call.
     */
    private Map commonParams;
    private PbData pbData;
    /**
     * Set in init; applyConfig dereferences it when the timer flag changes, so init must come
     * first.
     */
    StatsTimer stats;
    ConfigData config = null;//应用配置
    Context context;
    /**
     * Written by init and the InitTask thread and polled by getInitResult on task threads;
     * volatile makes each write visible to that sleeping poll loop.
     */
    volatile InitState initState = InitState.IDLE;
    /**
     * Capacity 1: getInitResult's offer of initLock succeeds only when the slot is empty, and
     * InitTask's timed poll takes it to end a retry wait early.
     */
    LinkedBlockingQueue initQueue = new LinkedBlockingQueue(1);
    Object initLock = new Object();

    public ExecutorService executor = Executors.newCachedThreadPool();

    private Logger logger = Logger.getLogger(OpenInstallManager.class);//Log日志

    //禁止外部调用
    OpenInstallManager() {
    }

    public static OpenInstallManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Applies application configuration data.
     * 应用程序配置
     * @param cfgJson
     * the configuration data JSON string.
     */
    void applyConfig(String cfgJson) {
        // Merges a server config into the held one field by field. A field is copied only when it
        // is present and differs, and any copy marks the whole config for saving. Empty input or a
        // parse failure leaves the existing values untouched, apart from creating an empty config
        // if none exists.
        if (config == null) {
            config = new ConfigData();
        }

        boolean modified = false;
        if (!TextUtils.isEmpty(cfgJson)) {
            try {
                ConfigData cd = ConfigData.parse(cfgJson);
                if (cd.getTimeout() != null && (!cd.getTimeout().equals(config.getTimeout()))) {
                    config.setTimeout(cd.getTimeout());
                    modified = true;
                }
                if (cd.getKey() != null && (!cd.getKey().equals(config.getKey()))) {
                    config.setKey(cd.getKey());
                    modified = true;
                }
                if (cd.getTimerFlag() != null && (!cd.getTimerFlag().equals(config.getTimerFlag()))) {
                    config.setTimerFlag(cd.getTimerFlag());
                    modified = true;
                    // Only a real change of the flag reschedules or cancels the stats timer,
                    // passing the timeout from this same payload.
                    if (config.isTimerEnabled()) {
                        stats.schedule(cd.getTimeout());
                    } else {
                        stats.cancel();
                    }
                }
                if (cd.getChannel() != null && (!cd.getChannel().equals(config.getChannel()))) {
                    config.setChannel(cd.getChannel());
                    modified = true;
                }
                if (!TextUtils.isEmpty(cd.getInstallId()) && (!cd.getInstallId().equals(config.getInstallId()))) {
                    config.setInstallId(cd.getInstallId());
                    modified = true;
                    InstallIdStore.updateInstallId(appKey, cd.getInstallId());
                }
                if (modified) {
                    //Persist the updated configuration.
                    Prefs.putString(context, "FM_config_data", config.toJson());
                }

                // Runs even when nothing changed, so the store gets the current install id for
                // every non-empty config that parses.
                if (config != null && !TextUtils.isEmpty(config.getInstallId())) {
                    InstallIdStore.saveInstallId(appKey, config.getInstallId());
                }
            } catch (JSONException e) {
                //ignore
            }
        }
    }

    /**
     * startWakeUp
     * @param uri 唤醒的Uri
     * @param unionData
     * @param listener
     */
    public void startWakeUp(Uri uri, PbData unionData, Listener listener) {
        // Wake-up requests get a fixed 10 s limit, against 30 s for the stats tasks below.
        BaseTask task = new WakeUpTask(this, listener, 10000L, uri, unionData);
        task.setTaskName("wakeUpRunnable");
        executor.execute(task);
    }

    /**
     * startInstall
     * @param listener
     * @param timeout
     */
    public void startInstall(Listener listener, long timeout) {
        // Timeouts under one second are replaced, not raised to the minimum: 500 ms becomes 15000
        // ms, while 1000 ms is kept.
        if (timeout < 1000L) {
            timeout = 15000L;
        }
        BaseTask task = new InstallTask(this, listener, timeout);
        task.setTaskName("installRunnable");
        executor.execute(task);
    }

    //获取初始化结果
    TaskResult getInitResult(long timeout) {
        TaskResult result = null;
        // On SUCCESS the held install id is written to the store again, and the method then
        // returns null.
        if (initState == InitState.SUCCESS) {
            InstallIdStore.saveInstallId(appKey, config.getInstallId());
        }
        if (initState == InitState.INITIALIZING) {
            // Wakes InitTask if it is sleeping between retries; if the slot is already full, the
            // offer just returns false.
            initQueue.offer(initLock);
            int retry = 0;
            int step = 10;
            // Polls every 10 ms, up to timeout/10 + 2 times; a timeout of 15000 gives times 1501,
            // so at most 1502 sleeps, about 15 s.
            long times = timeout / step + 1;
            while (initState == InitState.INITIALIZING && retry <= times) {
                try {
                    Thread.sleep(step);
                    retry++;
                } catch (InterruptedException e) {
                    // An interrupt ends the wait at once and returns null, the same as when init
                    // has not finished.
                    return result;
                }
            }
        }

        // Only ERROR and FAIL produce a result, with codes -12 and -11 and the persisted message;
        // SUCCESS, IDLE or a still-running init return null.
        if (initState == InitState.ERROR) {
            String msg = Prefs.getString(context, "FM_init_msg");
            result = new TaskResult(ResultCode.ERROR, -12);
            result.setMessage("初始化时错误：" + msg);
        } else if (initState == InitState.FAIL) {
            String msg = Prefs.getString(context, "FM_init_msg");
            result = new TaskResult(ResultCode.FAIL, -11);
            result.setMessage("初始化时失败：" + msg);
        }

        return result;
    }

    //优先使用已保存的PbData，没有则保存新采集的
    private PbData mergePbData(PbData collectUnionData) {
        PbData unionData;
        // Lookup order is in-memory pbData, then the persisted FM_pb_data, then the freshly
        // collected data. The collected data is persisted, so the first value stored wins on later
        // launches.
        if (this.pbData != null) {
            unionData = this.pbData;
        } else {
            String unionStr = Prefs.getString(context, "FM_pb_data");
            unionData = PbData.fromJson(unionStr);
            if (unionData == null) {
                unionData = collectUnionData;
                unionStr = PbData.toJson(unionData);
                Prefs.putString(context, "FM_pb_data", unionStr);
            }
        }
        return unionData;
    }

    /**
     * 初始化
     * @param appKey
     * @param ctx
     */
    public synchronized void init(String appKey, Context ctx) {
        // synchronized stops two concurrent calls from both seeing a non-INITIALIZING state and
        // each starting an InitTask.
        if (appKey == null || ctx == null) {
            throw new IllegalArgumentException("appKey和context不能为空");
        }
        this.appKey = appKey;
        this.context = ctx;
        stats = StatsTimer.getInstance(context);
        stats.start();

        InitState curState = initState;
        // Persisted state is read only while the in-memory state is IDLE; a state set earlier in
        // this process takes precedence.
        if (curState == InitState.IDLE) {
            String stateStr = Prefs.getString(context, "FM_init_state", InitState.IDLE.getValue());
            curState = InitState.fromValue(stateStr);
        }
        //Check init state
        if ((curState == InitState.IDLE || curState == InitState.FAIL || curState == InitState.ERROR)) {
            // State is set before the thread starts so getInitResult waits instead of returning
            // early. pbData is assigned first because InitTask's getLaunchParams reads it.
            initState = InitState.INITIALIZING;
            PbData collectData = PbCollector.getInstance(context).collect();
            PbCollector.getInstance(context).reset();
            pbData = mergePbData(collectData);
            InitTask initTask = new InitTask(this);
            new Thread(initTask).start();
        } else {
            // SUCCESS, or an init already in progress, reuses the saved config instead of
            // contacting the server again.
            applyConfig(Prefs.getString(context, "FM_config_data"));
            initState = curState;
        }
    }

    /**
     * startWakeUpStats
     * @param data
     * @param listener
     */
    public void startWakeUpStats(final String data, Listener listener) {
        BaseTask task = new WakeUpStatsTask(this, listener, 30000L, data);
        task.setTaskName("statsRunnable$Wakeup");
        executor.execute(task);
    }

    /**
     * 注册
     * @param listener
     */
    public void startRegisterStats(Listener listener) {
        BaseTask task = new RegisterStatsTask(this, listener, 30000L);
        task.setTaskName("statsRunnable$Register");
        executor.execute(task);
    }

    /**
     * sendEventStats
     * @param data
     * @param listener
     */
    public void sendEventStats(String data, Listener listener) {
        BaseTask task = new EventStatsTask(this, listener, 30000L, data);
        task.setTaskName("statsRunnable$Event");
        // Unlike the start methods, this runs the task on the calling thread, so the caller blocks
        // for the whole request.
        task.run();
    }

    /**
     * 组装接口地址，{openinstall.base.url}/api/v2/android/{key}/{method}
     *
     * @param method 方法
     * @return 接口地址
     */
    String buildUrl(String method) {
        // The base comes from the system property openinstall.base.url or a built-in default, so
        // method "init" yields <base>/api/v2/android/<appKey>/init.
        return String.format("%s/api/v2/android/%s/%s", System.getProperty("openinstall.base.url", "https://openinstall.io"), appKey, method);
    }

    final TaskCallback newTaskCallback() {
        return new TaskCallback();
    }

    /**
     * 获取固定参数
     *
     * @param context 环境
     * @return 参数表
     */
    Map getCommonParams(Context context) {
        if (commonParams == null) {
            commonParams = DeviceInfo.getDeviceParams(context);
            commonParams.put("pkg", context.getPackageName());
            commonParams.put("certFinger", ApkInfo.getCertFingerprint(context));
            commonParams.put("version", android.os.Build.VERSION.RELEASE);
            commonParams.put("versionCode", ApkInfo.getVersionCode(context));
            commonParams.put("apiVersion", "2.2.0");
        }
        String installId;
        if (config == null) {
            // Before any config exists, the install id comes from InstallIdStore; after that,
            // config supplies it even when its id is empty.
            installId = InstallIdStore.getInstallId(appKey);
        } else {
            installId = config.getInstallId();
        }
        commonParams.put("installId", installId);
        return commonParams;
    }

    void putPbData(Map apkParams, PbData pbData) {
        if (pbData != null) {
            // Type 2 adds the HTML form and type 1 the text form; both may be added.
            if (pbData.hasType(2)) {
                apkParams.put("pbHtml", pbData.getHtml());
            }
            if (pbData.hasType(1)) {
                apkParams.put("pbText", pbData.getText());
            }
        }
    }

    /**
     * 获取启动参数
     * @param context 环境
     * @return 参数表
     */
    Map getLaunchParams(Context context) {

        if (apkParams == null) {
            apkParams = DeviceInfo.getStaticParams();
            apkParams.put("simulator", String.valueOf(SimulatorCheck.isSimulator()));
            apkParams.put("apkInfo", ApkInfo.getApkInfo(context));
            putPbData(apkParams, pbData);
        }
        // Queries apkInfo again on later calls if the earlier value stored was null.
        if (apkParams != null && apkParams.get("apkInfo") == null) {
            apkParams.put("apkInfo", ApkInfo.getApkInfo(context));
        }
        return apkParams;
    }
}
