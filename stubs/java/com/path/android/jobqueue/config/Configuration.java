// 替代 android-priority-jobqueue (com.path.android.jobqueue.config) 的 Configuration: 只有本项目调用的成员.
package com.path.android.jobqueue.config;

import android.content.Context;

import com.path.android.jobqueue.log.CustomLogger;

/**
 * JobManager 的配置: 日志和工作线程 (consumer) 的数量.
 */
public class Configuration {

    private CustomLogger customLogger;
    private int minConsumerCount = 0;
    private int maxConsumerCount = 5;
    private int loadFactor = 3;
    private int consumerKeepAlive = 15;

    private Configuration() {
    }

    public CustomLogger getCustomLogger() {
        return customLogger;
    }

    public int getMinConsumerCount() {
        return minConsumerCount;
    }

    public int getMaxConsumerCount() {
        return maxConsumerCount;
    }

    /** 每个工作线程分担的Job数 */
    public int getLoadFactor() {
        return loadFactor;
    }

    /** 空闲的工作线程多少秒后结束 */
    public int getConsumerKeepAlive() {
        return consumerKeepAlive;
    }

    public static class Builder {

        private final Configuration configuration = new Configuration();

        /**
         * The context is ignored in this stub, whereas the library's builder keeps the application
         * context.
         */
        public Builder(Context context) {
        }

        public Builder customLogger(CustomLogger logger) {
            configuration.customLogger = logger;
            return this;
        }

        public Builder minConsumerCount(int count) {
            configuration.minConsumerCount = count;
            return this;
        }

        public Builder maxConsumerCount(int count) {
            configuration.maxConsumerCount = count;
            return this;
        }

        public Builder loadFactor(int loadFactor) {
            configuration.loadFactor = loadFactor;
            return this;
        }

        public Builder consumerKeepAlive(int seconds) {
            configuration.consumerKeepAlive = seconds;
            return this;
        }

        public Configuration build() {
            return configuration;
        }
    }
}
