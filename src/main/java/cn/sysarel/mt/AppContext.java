/*
 * Application subclass that sets up app-wide services once per process and exposes them through a
 * static instance. onCreate runs a fixed sequence: storage folders, greenDAO SQL logging, the
 * image loader, the database, the assets diagnosis list loaded into the static listData, the
 * network receiver, the job queue and then the network observer. The static startSync,
 * startSyncForeground and startDownload methods check the sync switch, login state and network
 * type, then either queue a job on the shared JobManager or log why they skipped it.
 */
package cn.sysarel.mt;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.netstat.NetChangeObserver;
import cn.sysarel.library.netstat.NetWorkUtil;
import cn.sysarel.library.netstat.NetworkStateReceiver;
import cn.sysarel.mt.jobs.RecordListJob;
import cn.sysarel.mt.jobs.SyncJob;
import cn.sysarel.mt.util.DebugUtils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AppContext extends Application {


    private static final String TAG = AppContext.class.getSimpleName();
    protected DisplayImageOptions options;

    /**
     * Assigned in the constructor, so it is set as soon as Android creates the Application, before
     * onCreate runs; jobManager stays null until onCreate has run.
     */
    private static AppContext instance;

    public AppContext() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before initImageLoader, which takes its cache folder name from the same
        // Config.Storage.
        Config.Storage.initialFloder();
        //SQL Log显示
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;

        //imageloader 初始化
        initImageLoader(getApplicationContext());
        //添加数据库
        addDatabase();

        /**
         * 获得listData数据
         */
        getDataList();
        // getDataList always assigns a new list, even when reading fails, so listData is non-null
        // here and the logged size is 0 if the asset could not be read.
        Log.d("result", "=-=-=-=-=" + listData.size());
        //添加网络监听
        NetworkStateReceiver.init(this);
        // Order matters: addNetworkObserver registers a callback that calls startSync, which uses
        // getJobManager(), so the JobManager must be built first.
        configureJobManager();
        addNetworkObserver();

        DebugUtils.debugMemory();
    }

//imageloader 初始化
    public void initImageLoader(Context context) {
        // The disk cache lives in the app's own cache directory under the folder name from
        // Config.Storage; cached files are named by an MD5 hash of the image URI.
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
                Config.Storage.getImageCacheFolder());
        // Image tasks run five at a time in FIFO order at Thread.NORM_PRIORITY - 2, that is 5 - 2
        // = 3; 2 * 1024 * 1024 is 2,097,152 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800) // default = device screen dimensions
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCacheFileCount(100)
                .memoryCache(new WeakMemoryCache())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context)) // default
                .imageDecoder(new BaseImageDecoder(true)) // default
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .writeDebugLogs() // Remove for release app
                .build();

        // ImageLoader is a process-wide singleton and must get this configuration before any image
        // is displayed.
        ImageLoader.getInstance().init(config);
    }

    public DisplayImageOptions getDefaultDisplayOptions(){
        return options;
    }

    /**
     * Casts the application context, so this works only when this class is the app's declared
     * Application; unlike getInstance(), it does not depend on the static field.
     */
    public static AppContext getInstance(Context context) {
        return (AppContext) context.getApplicationContext();
    }

    public String getToken(){
        return Config.Token.getToken();
    }

    public int getUid(){
        return Config.UserStatus.getUserId();
    }

    /**
     * @TODO 添加数据库
     * @return void
     */
    public void addDatabase() {
        // The manager is a local object; the database is opened once per process, from onCreate.
        DBManager dbmanager = new DBManager(this);
        dbmanager.openDatabase();
    }

    /**
     * @TODO 开始自动同步
     * @return void
     */
    public static void startSync(){
        // Uses the static instance as the context, so it needs the Application object to exist
        // already; the network observer calls this form.
        startSync(getInstance());
    }

    /**
     * @TODO 开始自动同步
     * @param context
     * @return void
     */
    public static void startSync(Context context){
        // Sync runs when the global switch is on and at least one of these holds: no user is
        // logged in, wifi-only is off, wifi is connected, or there is no mobile connection.
        // Example: logged in, wifi-only on, wifi off and mobile on makes every inner term false,
        // so the sync is skipped and the reasons are logged. With no network at all the last term
        // is true, so the job is queued.
        if (Config.Sync.SYNC_ENABLE && ((!Config.UserStatus.isLogin()) || (!Config.Sync.isAutoSyncWifiOnly() ||
                NetWorkUtil.isWifiConnected(context) || (!NetWorkUtil.isMobileConnected(context))))){
            // addJobInBackground hands the job to the queue without blocking the caller.
            getInstance().getJobManager().addJobInBackground(new SyncJob());
        }else {
            KJLoger.d(TAG, "条件不符合，不进行同步操作");
            KJLoger.d(TAG, "用户已登录:" + Config.UserStatus.isLogin());
            KJLoger.d(TAG, "仅WIFI下自动同步:" + Config.Sync.isAutoSyncWifiOnly());
            KJLoger.d(TAG, "当前为手机网络:" + (!NetWorkUtil.isWifiConnected(context) && NetWorkUtil.isMobileConnected(context)));
        }
    }

    /**
     * @TODO 开始前台同步
     * @param context
     * @return void
     */
    public static void startSyncForeground(Context context){
        if (Config.Sync.SYNC_ENABLE && ((!Config.UserStatus.isLogin()) || (!Config.Sync.isAutoSyncWifiOnly() ||
                NetWorkUtil.isWifiConnected(context) || (!NetWorkUtil.isMobileConnected(context))))){
            // Uses the same test as startSync; the only difference is that the SyncJob is built
            // with true.
            getInstance().getJobManager().addJobInBackground(new SyncJob(true));
        }else {
            KJLoger.d(TAG, "条件不符合，不进行同步操作");
            KJLoger.d(TAG, "用户已登录:" + Config.UserStatus.isLogin());
            KJLoger.d(TAG, "仅WIFI下自动同步:" + Config.Sync.isAutoSyncWifiOnly());
            KJLoger.d(TAG, "当前为手机网络:" + (!NetWorkUtil.isWifiConnected(context) && NetWorkUtil.isMobileConnected(context)));
        }
    }

    public static void startDownload(Context context){
        // Unlike the sync methods, this does not check login state: only the switch and the
        // wifi-only setting, weighed against the current network, decide whether RecordListJob is
        // queued.
        if (Config.Sync.SYNC_ENABLE && (( !Config.Sync.isAutoSyncWifiOnly() ||
                NetWorkUtil.isWifiConnected(context) || (!NetWorkUtil.isMobileConnected(context))))){
            getInstance().getJobManager().addJobInBackground(new RecordListJob());
        }else {
            KJLoger.d(TAG, "条件不符合，登录后不进行数据下载");
            KJLoger.d(TAG, "仅WIFI下自动同步:" + Config.Sync.isAutoSyncWifiOnly());
            KJLoger.d(TAG, "当前为手机网络:" + (!NetWorkUtil.isWifiConnected(context) && NetWorkUtil.isMobileConnected(context)));
        }
    }

    /**
     * Returns the object stored by the constructor; it is null only before Android has created the
     * Application.
     */
    public static AppContext getInstance()
    {
        return instance;
    }

    /**
     * 读取诊断数据列表，供搜索使用
     * @return
     */
    public static  ArrayList<String> listData;
    /**
     * Replaces the static listData with a fresh list on every call and adds one entry per line of
     * the assets file diagnoses.data, decoded with the platform default charset. On an IOException
     * the stack trace is printed and the lines read so far are returned; the stream is closed only
     * when reading completes.
     */
    public List<String> getDataList()
    {
        listData=new ArrayList<>();
        try {
            InputStream in = getResources().getAssets()
                    .open("diagnoses.data");  //打开文件
            if (in != null) {
                InputStreamReader inputreader = new InputStreamReader(in);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line="";
//分行读取
                while (( line= buffreader.readLine()) != null)
                {
                    listData.add(line);
                }
                in.close();     //关闭文件
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return listData;

    }

    //////////////////////////Job Manager/////////////////////////////////////
    private JobManager jobManager;

    private void configureJobManager() {
        // The custom logger reports debug as enabled, so every job-queue debug message is
        // formatted with String.format and logged under the tag JOBS.
        Configuration configuration = new Configuration.Builder(this)
                .customLogger(new CustomLogger() {
                    private static final String TAG = "JOBS";

                    @Override
                    public boolean isDebugEnabled() {
                        return true;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }
                })
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(20)//up to 20 consumers at a time
                .loadFactor(1)//1 job per consumer
                .consumerKeepAlive(2)
                .build();
        // Built only in onCreate; until then getJobManager returns null.
        jobManager = new JobManager(this, configuration);
    }

    public JobManager getJobManager() {
        return this.jobManager;
    }

    //////////////////////////Network observer/////////////////////////////////////
    private
    void addNetworkObserver() {
        // Only a change to connected starts a sync; losing the network or switching network type
        // is only logged.
        NetworkStateReceiver.registerObserver(new NetChangeObserver() {
            @Override
            public void onConnect(NetWorkUtil.NetType type) {
                KJLoger.d(TAG, "无网络到有网络 - 当前网络类型 - " + type.toString());
                startSync();
            }

            @Override
            public void onDisConnect() {
                KJLoger.d(TAG, "有网络到无网络");
            }

            @Override
            public void onNetTypeChange(NetWorkUtil.NetType type) {
                KJLoger.d(TAG, "网络类型变化 - 当前网络类型 - " + type.toString());
            }
        });
    }

}
