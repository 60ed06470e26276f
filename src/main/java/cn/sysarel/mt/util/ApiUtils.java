/*
 * Keeps the stored sync watermark at the newest event time seen. It takes the larger of the
 * entity's create and update times, counting null as 0, and stores it only if it is strictly
 * greater, so the value never decreases.
 */
package cn.sysarel.mt.util;

import cn.sysarel.mt.Config;
import cn.sysarel.mt.database.entity.BaseEntity;

public class ApiUtils {

    private static final String TAG = ApiUtils.class.getSimpleName();

    /**
     * Check local lastEventTime then store if greater
     */
    public static void checkLastEventTime(BaseEntity entity) {
        int local = Config.Sync.getLastEventTime();
        int createTime = entity.getCreatetime() == null ? 0 : entity.getCreatetime();
        int updateTime = entity.getUpdatetime() == null ? 0 : entity.getUpdatetime().intValue();
        int max = Math.max(createTime, updateTime);
        if (max > local) {
            Config.Sync.setLastEventTime(max);
        }
    }

}
