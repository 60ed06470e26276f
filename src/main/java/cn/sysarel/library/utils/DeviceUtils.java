/*
 * Collects identifiers and network details from TelephonyManager and the static android.os.Build
 * fields into public fields of one shared instance, and renders them as a multi-line text block.
 * The first getInstance call builds that instance: the constructor fills a BuildData snapshot and
 * then calls init to read the telephony values. Every later getInstance call returns that same
 * object, whatever context is passed. isHTC and getDeviceName read from the stored snapshot, while
 * getIMEI asks TelephonyManager directly on each call and never touches the shared instance.
 */
package cn.sysarel.library.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 获取手机设备上的相关信息
 */
public class DeviceUtils {

    /**
     * Compared with the manufacturer string after trimming and ignoring case, so " htc " and "Htc"
     * both match.
     */
    private static final String MANUFACTURER_HTC = "HTC";

    /**
     * Created lazily by getInstance and kept for the life of the process; the context passed to
     * the first call is the one stored in mContext.
     */
    private static DeviceUtils instance;
    public Context mContext;
    public BuildData mBuildData;
    /**
     * 这个ID用于唯一标识设备
     */
    public String mDeviceId;
    /**
     * 设备商生产版本号
     */
    public String mDeviceSoftwareVersion;
    /**
     * 当前手机号
     */
    public String mLine1Number;
    /**
     * 网络国别的ISO
     */
    public String mNetworkCountryIso;
    /**
     * 当前网络运营商
     */
    public String mNetworkOperator;
    /**
     * 服务商名称
     */
    public String mNetworkOperarotName;
    /**
     * 网络类型
     */
    public int mNetworkType;
    /**
     * Phone type
     */
    public int mPhoneType;
    /**
     * 用户ID
     */
    public String mSubscriberId;

    /**
     * Returns the cached instance when there is one. For example, getInstance(a) followed by
     * getInstance(b) returns the object built from a, so telephony values are read only once
     * unless init is called again.
     */
    public static DeviceUtils getInstance(Context context) {

        if (null == instance) {
            instance = new DeviceUtils(context);
        }

        return instance;
    }

    /**
     * Builds the Build snapshot first and then reads the telephony values, so both parts are
     * filled before getInstance hands the object out.
     */
    private DeviceUtils(Context context) {
        this.mContext = context;
        mBuildData = new BuildData();

        init();
    }

    /**
     * 判断手机是否为HTC品牌
     *
     * @return true:是HTC品牌手机
     */
    public static boolean isHTC(Context context) {
        // Goes through the shared instance, so the manufacturer compared is the one captured when
        // that instance was first built.
        DeviceUtils device = DeviceUtils.getInstance(context);
        return device.mBuildData.mManufacturer.trim().equalsIgnoreCase(MANUFACTURER_HTC);
    }

    /**
     * 通过TelephonyManager读取设备信息
     */
    public void init() {
        // Public and can be called again: each call overwrites the nine telephony fields with
        // fresh values from the system service and leaves mBuildData untouched. Any getter that
        // returns null, for example for a number the device does not store, leaves that field
        // null.
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        this.mDeviceId = manager.getDeviceId();
        this.mDeviceSoftwareVersion = manager.getDeviceSoftwareVersion();
        this.mLine1Number = manager.getLine1Number();
        this.mNetworkCountryIso = manager.getNetworkCountryIso();
        this.mNetworkOperator = manager.getNetworkOperator();
        this.mNetworkOperarotName = manager.getNetworkOperatorName();
        this.mNetworkType = manager.getNetworkType();
        this.mPhoneType = manager.getPhoneType();
        this.mSubscriberId = manager.getSubscriberId();
    }

    @Override
    public String toString() {
        // StringBuilder.append writes a null field as the text "null", so missing telephony values
        // still print.
        StringBuilder sb = new StringBuilder();
        sb.append("\n[Device -- ");
        sb.append("\nDeviceId: "); sb.append(mDeviceId);
        sb.append(" \nDeviceSoftwareVersion: "); sb.append(mDeviceSoftwareVersion);
        sb.append(" \nLine1Number: "); sb.append(mLine1Number);
        sb.append(" \nNetworkCountryIso: "); sb.append(mNetworkCountryIso);
        sb.append(" \nNetworkOperator: "); sb.append(mNetworkOperator);
        sb.append(" \nNetworkOperatorName: "); sb.append(mNetworkOperarotName);
        sb.append(" \nNetworkType: "); sb.append(mNetworkType);
        sb.append(" \nPhontType: "); sb.append(mPhoneType);
        sb.append(" \nSubscribeId: "); sb.append(mSubscriberId);
        // The BuildData block is nested inside the device block, before the closing marker.
        sb.append(mBuildData.toString());
        sb.append("\n --]");

        return sb.toString();
    }

    /**
     * 获取设备名称
     *
     * @return 设备名称
     */
    public String getDeviceName() {
        // Joins the product name from the snapshot with the live Android release string, separated
        // by one space; with mProcut "abc" and release "5.1" the result is "abc 5.1".
        StringBuilder sb = new StringBuilder();
        sb.append(this.mBuildData.mProcut);
        sb.append(" ");
        sb.append(Build.VERSION.RELEASE);
        return sb.toString();
    }

    /**
     * 获取IMEI
     *
     * @param context
     * @return 设备ID，无法获取时可能为null
     */
    public static String getIMEI(Context context) {
        // Reads a fresh value on every call and neither creates nor uses the shared instance.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getDeviceId();
    }


    /**
     * Inner, non-static class, so it can only be created with an enclosing DeviceUtils; its
     * constructor is package-private, and in this code it is created only by the DeviceUtils
     * constructor.
     */
    public class BuildData {

        public String mMode;
        public String mBoard;
        public String mBootLoader;
        public String mBrand;
        public String mCPU_ABI;
        public String mCPU_ABI2;
        public String mDevice;
        public String mDisplay;
        public String mFingerprint;
        public String mHardware;
        public String mHost;
        public String mID;
        public String mManufacturer;
        public String mProcut;
        public String mRadio;
        public String mSerial;
        public String mTags;
        public long mTime;
        public String mType;
        public String mUser;
        public int mSDK_VERSION;

        BuildData() {

            init();

        }

        /**
         * Copies the static Build values; calling init again re-reads them, but these constants do
         * not change while the process runs.
         */
        public void init() {
            this.mMode = Build.MODEL;
            this.mBoard = Build.BOARD;
            this.mBootLoader = Build.BOOTLOADER;
            this.mBrand = Build.BRAND;
            this.mCPU_ABI = Build.CPU_ABI;
            this.mCPU_ABI2 = Build.CPU_ABI2;
            this.mDevice = Build.DEVICE;
            this.mDisplay = Build.DISPLAY;
            this.mFingerprint = Build.FINGERPRINT;
            this.mHardware = Build.HARDWARE;
            this.mHost = Build.HOST;
            this.mID = Build.ID;
            this.mManufacturer = Build.MANUFACTURER;
            this.mProcut = Build.PRODUCT;
            this.mRadio = Build.RADIO;
            this.mSerial = Build.SERIAL;
            this.mTags = Build.TAGS;
            // Build.TIME is the build timestamp in milliseconds since the epoch, which is why this
            // field is a long.
            this.mTime = Build.TIME;
            this.mType = Build.TYPE;
            this.mUser = Build.USER;
            this.mSDK_VERSION = Build.VERSION.SDK_INT;
        }

        @Override
        public String toString() {

            StringBuilder sb = new StringBuilder();

            sb.append("\n[BuildData -- \n");
            sb.append("    Mode: "); sb.append(mMode); sb.append("\n");
            sb.append("    Board: "); sb.append(mBoard); sb.append("\n");
            sb.append("    BootLoader: "); sb.append(mBootLoader); sb.append("\n");
            sb.append("    Brand: "); sb.append(mBrand); sb.append("\n");
            sb.append("    CPU_ABI: "); sb.append(mCPU_ABI); sb.append("\n");
            sb.append("    CPU_ABI2: "); sb.append(mCPU_ABI2); sb.append("\n");
            sb.append("    Device: "); sb.append(mDevice); sb.append("\n");
            sb.append("    Display: "); sb.append(mDisplay); sb.append("\n");
            sb.append("    Fingerprint: "); sb.append(mFingerprint); sb.append("\n");
            sb.append("    Hardware:");sb.append(mHardware);sb.append("\n");
            sb.append("    Host: "); sb.append(mHost); sb.append("\n");
            sb.append("    ID: "); sb.append(mID); sb.append("\n");
            sb.append("    Manufacturer: "); sb.append(mManufacturer); sb.append("\n");
            sb.append("    Product: "); sb.append(mProcut); sb.append("\n");
            sb.append("    Radio: "); sb.append(mRadio); sb.append("\n");
            sb.append("    Serial: "); sb.append(mSerial); sb.append("\n");
            sb.append("    Tags: "); sb.append(mTags); sb.append("\n");
            sb.append("    Time: "); sb.append(mTime); sb.append("\n");
            sb.append("    Type: "); sb.append(mType); sb.append("\n");
            sb.append("    user: "); sb.append(mUser); sb.append("\n");
            // These version lines read android.os.Build directly when the text is printed, not
            // from stored fields; SDK_INT is also held in mSDK_VERSION, but CODENAME, SDK,
            // INCREMENTAL and RELEASE have no field in this class.
            sb.append("    Build.VERSION.SDK_INT: "); sb.append(android.os.Build.VERSION.SDK_INT); sb.append("\n");
            sb.append("    Build.VERSION.CODENAME: "); sb.append(android.os.Build.VERSION.CODENAME); sb.append("\n");
            sb.append("    Build.VERSION.SDK: "); sb.append(android.os.Build.VERSION.SDK); sb.append("\n");
            sb.append("    Build.VERSION.INCREMENTAL: "); sb.append(android.os.Build.VERSION.INCREMENTAL); sb.append("\n");
            sb.append("    Build.VERSION.RELEASE: "); sb.append(android.os.Build.VERSION.RELEASE); sb.append("\n");
            sb.append("     --]");

            return sb.toString();
        }
    }
}
