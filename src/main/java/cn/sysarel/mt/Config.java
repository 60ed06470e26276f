/*
 * Holds the app's shared keys and constants and wraps TinyDB-backed preferences behind static
 * nested helpers. Objects are stored as Gson JSON strings through storeObjectToTinyDB and read
 * back with loadObjectFromTinyDB, which Version uses for the pending AppVersion. Token,
 * UserStatus, Sync and Common each read and write their own preference keys through the AppContext
 * instance. DataStatus derives a process-wide display state from the user id kept by UserStatus
 * and the stored medical records. Storage resolves media directories through initialFloder and
 * caches their absolute paths in static fields, and its getters re-create a folder that has
 * disappeared.
 */
package cn.sysarel.mt;

import android.content.Context;
import android.text.TextUtils;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.library.utils.TinyDB;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.model.AppVersion;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.utils.StorageUtils;

import de.greenrobot.dao.query.LazyList;

import java.io.File;
import java.util.List;

public class Config
{
    public static final String PLATFORM = "android";
    
    public static final String DIAGNOSE_RECORD_HISTORY = "diagnose_record_history";

    public static final String SEARCH_RECORD_HISTORY = "search_record_history";
    
    public static final String ACTIVITY_RESULT_KEY_IMAGE_LIST = "activity_result_key_image_list";
    
    // 闪屏结束到IndexActivity之间的跳转Flag
    public static final String BUNDLE_SPLASH_TO_INDEX = "bundle_splash_to_index";

    // 默认病机
    public static final String PREF_KEY_PATHOGENSIS_TYPE = "pref_key_pathogensis_type";

    // 判断是否第一次进入
    public static final String PREF_KEY_IS_FIRST = "pref_key_is_first";

    // 全局标识，如果是true，则是外部包
    public static boolean IS_OUT_DATABASE = false;

    /**
     * Serializes the object to JSON with a fresh Gson and writes the string under the key,
     * replacing whatever was stored there; read it back with loadObjectFromTinyDB and the same
     * class.
     */
    public static void storeObjectToTinyDB(Context context, String key, Object t)
    {
        Gson gson = new Gson();
        String objStr = gson.toJson(t);
        TinyDB.getInstance(context).putString(key, objStr);
    }

    /**
     * Returns null in two cases: the stored string is empty, which is what clearObjectToTinyDB
     * leaves behind, or Gson cannot parse it into clazz, in which case the stack trace is printed
     * and the exception goes no further.
     */
    public static <T> T loadObjectFromTinyDB(Context context, String key, Class<T> clazz)
    {
        Gson gson = new Gson();
        String value = TinyDB.getInstance(context).getString(key);
        if (!TextUtils.isEmpty(value))
        {
            try
            {
                return gson.fromJson(value, clazz);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Clears by writing an empty string rather than removing the key, so a later
     * loadObjectFromTinyDB sees an empty value and returns null.
     */
    public static void clearObjectToTinyDB(Context context, String key)
    {
        TinyDB.getInstance(context).putString(key, "");
    }

    public class DB
    {
        public static final String DEF_DB_NAME = "sckj.db";
        public static final String OUT_DB_NAME = "userinfo.db";

    }
    
    /**
     * Keeps the token as a plain string under PREF_KEY_TOKEN in the application-wide TinyDB;
     * clearToken writes an empty string, which isEmpty then reports as no token.
     */
    public static class Token
    {
        public static final String PREF_KEY_TOKEN = "pref_key_token";
        
        public static void clearToken()
        {
            TinyDB.getInstance(AppContext.getInstance()).putString(PREF_KEY_TOKEN, "");
        }
        
        public static void setToken(String token)
        {
            TinyDB.getInstance(AppContext.getInstance()).putString(PREF_KEY_TOKEN, token);
        }
        
        public static String getToken()
        {
            return TinyDB.getInstance(AppContext.getInstance()).getString(PREF_KEY_TOKEN);
        }
        
        public static boolean isEmpty()
        {
            return TextUtils.isEmpty(getToken());
        }
    }

    /**
     * Login is tracked only through the stored user id: 0 means logged out, so onLogout writes 0
     * and isLogin tests for any other value. An id of 0 passed to onLogin therefore leaves the
     * user counted as logged out.
     */
    public static class UserStatus
    {
        public static final String PREF_KEY_USER_ID = "pref_key_user_id";

        public static boolean isLogin()
        {
            return TinyDB.getInstance(AppContext.getInstance()).getInt(PREF_KEY_USER_ID) != 0;
        }

        public static void onLogin(int uid)
        {
            TinyDB.getInstance(AppContext.getInstance()).putInt(PREF_KEY_USER_ID, uid);
        }

        public static void onLogout()
        {
            TinyDB.getInstance(AppContext.getInstance()).putInt(PREF_KEY_USER_ID, 0);
        }
        
        public static int getUserId()
        {
            return TinyDB.getInstance(AppContext.getInstance()).getInt(PREF_KEY_USER_ID);
        }

    }

    /**
     * The status is a single static field shared by the whole process and never persisted. It
     * starts as STATUS_SHOW_DEMO in each new process and is only as current as the last
     * checkDataStatus call, so the is...Status checks read whatever that call left.
     */
    public static class DataStatus
    {
        public static final int STATUS_SHOW_DEMO = 1;
        public static final int STATUS_UNBELONG = 2;
        public static final int STATUS_BELONGED = 4;
        public static int sStatus = STATUS_SHOW_DEMO;

        public static boolean isDemoStatus()
        {
            return sStatus == STATUS_SHOW_DEMO;
        }

        public static boolean isUnBelongStatus()
        {
            return sStatus == STATUS_UNBELONG;
        }

        public static boolean isBelongStatus()
        {
            return sStatus == STATUS_BELONGED;
        }

        /**
         * Returns the constant's name for logging; any value other than the three constants yields
         * an empty string.
         */
        public static String currentStatus()
        {
            String status = "";
            switch (sStatus)
            {
                case STATUS_SHOW_DEMO:
                    status = "STATUS_SHOW_DEMO";
                    break;
                case STATUS_UNBELONG:
                    status = "STATUS_UNBELONG";
                    break;
                case STATUS_BELONGED:
                    status = "STATUS_BELONGED";
                    break;
            }

            return status;
        }

        public static int checkDataStatus()
        {
            // Loads the records lazily from MedicalRecordModel and hands them to the list
            // overload, which updates sStatus as a side effect.
            LazyList<MedicalRecord> data = MedicalRecordModel.getInstance().lazyLoadMedicalRecords();
            return checkDataStatus(data);
        }

        /**
         * Login decides first: a logged-in user gets STATUS_BELONGED whatever the records hold.
         * When logged out, an empty list gives STATUS_SHOW_DEMO and a non-empty one gives
         * STATUS_UNBELONG. Example: logged out with 3 records gives STATUS_UNBELONG, so sStatus
         * becomes 2 and is returned.
         */
        public static int checkDataStatus(List<MedicalRecord> data)
        {
            // 判断是否存在案例或模板数据，如果不存在则为当前设备显示demo数据
            if (!UserStatus.isLogin() && ListUtils.isListEmpty(data))
            {
                sStatus = STATUS_SHOW_DEMO;
            }
            // 如果存在记录，而没有登陆，则显示未归属数据
            else if (!UserStatus.isLogin() && !ListUtils.isListEmpty(data))
            {
                sStatus = STATUS_UNBELONG;
            }
            // 如果已登陆，则显示已归属数据
            else if (UserStatus.isLogin())
            {
                sStatus = STATUS_BELONGED;
            }
            KJLoger.d("Config.DataStatus", "checkDataStatus() - currentStatus: " + DataStatus.currentStatus());
            return sStatus;
        }

    }

    /**
     * The wifi-only preference and the last event time persist in TinyDB. SYNC_ENABLE and the
     * mobile-network permission live only in static fields, so they return to their initial values
     * when the process restarts.
     */
    public static class Sync
    {
        public static boolean SYNC_ENABLE = true;  // 是否开启同步
        public static final String PREF_KEY_AUTO_SYNC_WIFI_ONLY = "pref_key_auto_sync_wifi_only";
        public static final String PREF_KEY_LAST_EVENT_TIME = "pref_key_last_event_time"; 
        public static final boolean SYNC_RETRY_FAILED_REMOTE_EVENT = false;
        
        /*
         * Setting available values 
         */
        public static void setAutoSyncWifiOnly(boolean isAutoSyncWifiOnly)
        {
            TinyDB.getInstance(AppContext.getInstance()).putBoolean(PREF_KEY_AUTO_SYNC_WIFI_ONLY, isAutoSyncWifiOnly);
        }
        
        public static boolean isAutoSyncWifiOnly()
        {
            return TinyDB.getInstance(AppContext.getInstance()).getBooleanTrue(PREF_KEY_AUTO_SYNC_WIFI_ONLY);
        }
        
        
        /*
         * Mobile network sync permission
         */
        public static boolean sAllowSyncInMobileNetwork = false;

        public static boolean allowSyncInMobileNetowrk()
        {
            return sAllowSyncInMobileNetwork;
        }

        /**
         * There is no setter back to false in this class, so once allowed, mobile-network sync
         * stays allowed for the rest of the process.
         */
        public static void setAllowSyncInMobileNetwork()
        {
            sAllowSyncInMobileNetwork = true;
        }
        
        
        /*
         * Increment Sync tags
         */
        public static void setLastEventTime(int time)
        {
            // The stored int is the incremental-sync marker; clearLastEventTime writes 0, and
            // getLastEventTime then returns that 0.
            TinyDB.getInstance(AppContext.getInstance()).putInt(PREF_KEY_LAST_EVENT_TIME, time);
        }
        public static void clearLastEventTime()
        {
            TinyDB.getInstance(AppContext.getInstance()).putInt(PREF_KEY_LAST_EVENT_TIME, 0);
        }
        
        public static int getLastEventTime()
        {
            return TinyDB.getInstance(AppContext.getInstance()).getInt(PREF_KEY_LAST_EVENT_TIME);
        }
        

    }

    /**
     * The flag and the pending AppVersion live under two keys. putNewVersion and clearNewVersion
     * update both, flag first, so hasNewVersion and getNewVersion agree as long as callers use
     * these pairs rather than setHasNewVersion alone.
     */
    public static class Version
    {
        public static final String PREF_KEY_HAS_NEW_VERSION = "pref_key_has_new_version";
        public static final String PREF_KEY_APP_NEW_VERSION = "pref_key_app_new_version";

        public static void setHasNewVersion(boolean hasNewVersion)
        {
            TinyDB.getInstance(AppContext.getInstance()).putBoolean(PREF_KEY_HAS_NEW_VERSION, hasNewVersion);
        }

        public static boolean hasNewVersion()
        {
            return TinyDB.getInstance(AppContext.getInstance()).getBoolean(PREF_KEY_HAS_NEW_VERSION);
        }

        public static void putNewVersion(AppVersion appVersion)
        {
            setHasNewVersion(true);
            storeObjectToTinyDB(AppContext.getInstance(), PREF_KEY_APP_NEW_VERSION, appVersion);
        }

        public static AppVersion getNewVersion()
        {
            // Returns null after clearNewVersion, or when the stored JSON no longer parses into
            // AppVersion.
            return loadObjectFromTinyDB(AppContext.getInstance(), PREF_KEY_APP_NEW_VERSION, AppVersion.class);
        }

        public static void clearNewVersion()
        {
            setHasNewVersion(false);
            clearObjectToTinyDB(AppContext.getInstance(), PREF_KEY_APP_NEW_VERSION);
        }
    }
    
    /**
     * The first-install flag is only ever written as false here. SplashActivity reads
     * isFirstInstall and calls setNotFirstInstall after its first-run cleanup.
     */
    public static class Common
    {
        public static final String IS_FIRST_INSTALL = "is_first_install";
        
        public static void setNotFirstInstall()
        {
            TinyDB.getInstance(AppContext.getInstance()).putBoolean(Config.Common.IS_FIRST_INSTALL, false);
        }
        
        public static boolean isFirstInstall()
        {
            return TinyDB.getInstance(AppContext.getInstance()).getBooleanTrue(Config.Common.IS_FIRST_INSTALL);
        }
    }

    /**
     * The FLODER constants are relative paths that the init methods resolve. The getters return
     * the absolute paths cached in the static fields.
     */
    public static class Storage
    {
        private static final String FLODER_IMAGE_ORIGINAL = "nzj/data/image/original"; // /sdcard/nzj/data/image/original
        private static final String FLODER_IMAGE_COMPRESS = "nzj/data/image/compress"; // /sdcard/nzj/data/image/compress
        private static final String FLODER_IMAGE_THUMB = "nzj/data/image/thumb"; // /sdcard/nzj/data/image/thumb
        private static final String FLODER_AUDIO = "nzj/data/audio";  // /sdcard/nzj/data/audio
        private static final String FLODER_VIDEO = "nzj/data/video"; // /sdcard/nzj/data/video
        
        public static final String FLODER_IMAGE = "nzj/data/image"; // sd的存储位置
        private static final String FLODER_IMAGE_CACHE = "nzj/cache/image"; // sd的存储位置	
        private static final String OLD_FLODER_IMAGE = "nzj/cache/image"; // 以前sd的存储位置
        private static final String OLD_FLODER_AUDIO = "nzj/cache/audio";

        public static String sImageOriginalFolder;
        private static String sImageCompressFolder;
        private static String sImageThumbFolder;
        private static String sAudioFolder;
        private static String sVideoFolder;
        
        private static String sOldImageFoler;
        private static String sOldAudioFoler;
        public static String sImageFloder;
        private static String sImageCacheFolder;
        
        /**
         * Re-checks the directory on every call and re-runs the init if the folder was deleted. A
         * File is built from the cached path before any init, so initialFloder has to have filled
         * it first.
         */
        public static String getVideoFolder()
        {
            if (!new File(sVideoFolder).exists())
            {
                initVideoFolder();
            }
            return sVideoFolder;
        }

        private static void initVideoFolder()
        {
            // getOwnCacheDirectory resolves the relative path to a directory. mkdirs also creates
            // any missing parent folders before the absolute path is cached.
            File videoDataDir = StorageUtils.getOwnCacheDirectory(AppContext.getInstance(), FLODER_VIDEO);
            if (!videoDataDir.exists())
            {
                videoDataDir.mkdirs();
            }
            sVideoFolder = videoDataDir.getAbsolutePath();
        }
        
        public static String getAudioFolder()
        {
            if (!new File(sAudioFolder).exists())
            {
                initAudioFolder();
            }
            return sAudioFolder;
        }
        
        private static void initAudioFolder()
        {
            File audioDataDir = StorageUtils.getOwnCacheDirectory(AppContext.getInstance(), FLODER_AUDIO);
            if (!audioDataDir.exists())
            {
                audioDataDir.mkdirs();
            }
            sAudioFolder = audioDataDir.getAbsolutePath();
        }

        /**
         * sImageOriginalFolder is public and can be read directly, but only this getter re-creates
         * a missing folder.
         */
        public static String getImageOriginalFolder()
        {
            if (!new File(sImageOriginalFolder).exists())
            {
                initImageOriginalFolder();
            }
            return sImageOriginalFolder;
        }

        private static void initImageOriginalFolder()
        {
            File imageDataOriginalDir = StorageUtils.getOwnCacheDirectory(AppContext.getInstance(),
                    FLODER_IMAGE_ORIGINAL);
            if (!imageDataOriginalDir.exists())
            {
                imageDataOriginalDir.mkdirs();
            }
            sImageOriginalFolder = imageDataOriginalDir.getAbsolutePath();
        }

        public static String getImageCompressFolder()
        {
            if (!new File(sImageCompressFolder).exists())
            {
                initImageCompressFolder();
            }
            return sImageCompressFolder;
        }

        private static void initImageCompressFolder()
        {
            File imageDataCompressDir = StorageUtils.getOwnCacheDirectory(AppContext.getInstance(),
                    FLODER_IMAGE_COMPRESS);
            if (!imageDataCompressDir.exists())
            {
                imageDataCompressDir.mkdirs();
            }
            sImageCompressFolder = imageDataCompressDir.getAbsolutePath();
        }

        public static String getImageThumbFolder()
        {
            if (!new File(sImageThumbFolder).exists())
            {
                initImageThumbFolder();
            }
            return sImageThumbFolder;
        }

        private static void initImageThumbFolder()
        {
            File imageDataThumbDir = StorageUtils.getOwnCacheDirectory(AppContext.getInstance(), FLODER_IMAGE_THUMB);
            if (!imageDataThumbDir.exists())
            {
                imageDataThumbDir.mkdirs();
            }
            sImageThumbFolder = imageDataThumbDir.getAbsolutePath();
        }
        
        /**
         * Unlike the other getters, this returns the relative constant instead of a resolved
         * absolute path, and it creates nothing.
         */
        public static String getImageCacheFolder()
        {
            return FLODER_IMAGE_CACHE;
        }
        
        /**
         * Resolves and creates all five media folders in one pass, filling every cached path the
         * getters depend on.
         */
        public static void initialFloder()
        {
            initImageOriginalFolder();
            initImageCompressFolder();
            initImageThumbFolder();
            initAudioFolder();
            initVideoFolder();
        }
    }

}
