/*
 * Holds the name and download link of the newest published version, and decides whether it is
 * newer than the installed package by comparing dotted numeric version names.
 */
package cn.sysarel.mt.model;

import android.content.Context;

import cn.sysarel.library.utils.PackageUtils;

/**
 * 服务器上的最新版本（/update 的结果），以 JSON 存入 TinyDB
 */
public class AppVersion {

    private String versionName;
    private String downloadUrl;

    public AppVersion(String versionName, String downloadUrl) {
        this.versionName = versionName;
        this.downloadUrl = downloadUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * 是否比已安装的版本新：按 "." 分段逐段比较数字，缺少的段按 0 计，例如 1.2.1 比 1.2 新
     */
    public boolean isNewVersion(Context context) {
        // split takes a regex, hence the escaped dot.
        String[] remote = versionName.split("\\.");
        String[] local = PackageUtils.getAppVersion(context).split("\\.");
        for (int i = 0; i < Math.max(remote.length, local.length); i++) {
            // Segments compare as numbers, not text: remote 1.10 against local 1.9 gives 10 > 9,
            // so the result is true. A non-numeric segment such as 0-beta makes parseInt throw
            // NumberFormatException.
            int r = i < remote.length ? Integer.parseInt(remote[i]) : 0;
            int l = i < local.length ? Integer.parseInt(local[i]) : 0;
            if (r != l) {
                return r > l;
            }
        }
        // All segments were equal, so the remote version is not newer.
        return false;
    }
}
