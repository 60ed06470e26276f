// 替代 android-priority-jobqueue (com.path.android.jobqueue) 的 JobManager: 只有本项目调用的成员.
package com.path.android.jobqueue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Job队列. 工作线程 (consumer) 按优先级从高到低取Job执行, 同一优先级先进先出;
 * 同一分组的Job一个接一个执行; 需要网络的Job等到有网络再执行;
 * 持久化的Job保存在 files/jobs 下, 执行结束后删除, 新的 JobManager 会载入并执行它们.
 */
public class JobManager {

    /** 等待网络时多久检查一次 */
    private static final long NETWORK_CHECK_MS = 1000;

    private final Context context;
    private final CustomLogger logger;
    private final int minConsumers;
    private final int maxConsumers;
    private final int loadFactor;
    private final long keepAliveMs;
    private final File jobsDir;

    private final Object lock = new Object();
    private final TreeSet<JobHolder> queue = new TreeSet<>();
    private final Set<String> runningGroups = new HashSet<>();
    private int consumers;
    private int running;
    private long sequence;

    /** 加入队列的工作 (持久化、onAdded) 在这个线程上按顺序执行 */
    private final ExecutorService addExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "JobManager-add");
        thread.setDaemon(true);
        return thread;
    });

    public JobManager(Context context, Configuration config) {
        this.context = context;
        logger = config.getCustomLogger();
        minConsumers = config.getMinConsumerCount();
        maxConsumers = config.getMaxConsumerCount();
        loadFactor = config.getLoadFactor();
        keepAliveMs = config.getConsumerKeepAlive() * 1000L;
        jobsDir = new File(context.getFilesDir(), "jobs");
        addExecutor.execute(this::loadPersistedJobs);
    }

    /**
     * 在后台线程上把Job加入队列, 持久化的Job先保存到文件, 然后调用 onAdded.
     */
    public void addJobInBackground(final Job job) {
        addExecutor.execute(() -> {
            File file = null;
            if (job.persistent) {
                file = persist(job);
            }
            job.onAdded();
            enqueue(job, file);
        });
    }

    /**
     * 清空队列中等待的Job (正在执行的不受影响), 也删除它们保存的文件.
     */
    public void clear() {
        synchronized (lock) {
            for (JobHolder holder : queue) {
                if (holder.file != null) {
                    holder.file.delete();
                }
            }
            queue.clear();
        }
    }

    private File persist(Job job) {
        jobsDir.mkdirs();
        File file;
        synchronized (lock) {
            // 文件名按加入的先后排序, 重启后按原来的顺序载入
            file = new File(jobsDir, String.format(Locale.US, "%013d_%09d.job", System.currentTimeMillis(), sequence));
        }
        // Each persistent job is stored as its own serialized file under files/jobs. The library
        // keeps persistent jobs in an SQLite database instead.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(job);
            return file;
        } catch (Exception e) {
            log(e, "cannot persist %s, it runs without being saved", job.getClass().getSimpleName());
            file.delete();
            return null;
        }
    }

    private void loadPersistedJobs() {
        File[] files = jobsDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                enqueue((Job) in.readObject(), file);
            } catch (Exception e) {
                log(e, "cannot load persisted job %s, deleted", file.getName());
                file.delete();
            }
        }
    }

    private void enqueue(Job job, File file) {
        synchronized (lock) {
            queue.add(new JobHolder(job, sequence++, file));
            debug("added %s, %d queued, %d running", job.getClass().getSimpleName(), queue.size(), running);
            if (consumers < maxConsumers && consumers * loadFactor < running + queue.size()) {
                consumers++;
                Thread thread = new Thread(this::consume, "JobManager-consumer");
                thread.setDaemon(true);
                thread.start();
            }
            lock.notifyAll();
        }
    }

    /** 工作线程: 取Job、执行, 空闲超过 keepAlive 且线程数多于最少数时结束 */
    private void consume() {
        JobHolder holder;
        while ((holder = nextJob()) != null) {
            boolean done;
            try {
                done = holder.job.safeRun(holder.runCount);
            } catch (Throwable t) {
                log(t, "%s threw outside onRun", holder.job.getClass().getSimpleName());
                done = true;
            }
            synchronized (lock) {
                running--;
                if (holder.job.groupId != null) {
                    runningGroups.remove(holder.job.groupId);
                }
                if (done) {
                    if (holder.file != null) {
                        holder.file.delete();
                    }
                } else {
                    holder.runCount++;
                    queue.add(holder);
                }
                lock.notifyAll();
            }
        }
    }

    private JobHolder nextJob() {
        synchronized (lock) {
            long idleSince = System.currentTimeMillis();
            while (true) {
                long now = System.currentTimeMillis();
                long wait = keepAliveMs;
                Boolean network = null;
                for (Iterator<JobHolder> it = queue.iterator(); it.hasNext(); ) {
                    JobHolder holder = it.next();
                    Job job = holder.job;
                    if (job.groupId != null && runningGroups.contains(job.groupId)) {
                        continue;
                    }
                    if (holder.runAfter > now) {
                        wait = Math.min(wait, holder.runAfter - now);
                        continue;
                    }
                    if (job.requiresNetwork) {
                        if (network == null) {
                            network = isNetworkConnected();
                        }
                        if (!network) {
                            // While a job waits for network, connectivity is read again from
                            // ConnectivityManager at most once a second. The library's default
                            // setup learns of network changes from a connectivity broadcast
                            // instead of polling.
                            wait = Math.min(wait, NETWORK_CHECK_MS);
                            continue;
                        }
                    }
                    it.remove();
                    running++;
                    if (job.groupId != null) {
                        runningGroups.add(job.groupId);
                    }
                    return holder;
                }
                if (now - idleSince >= keepAliveMs && consumers > minConsumers) {
                    consumers--;
                    return null;
                }
                try {
                    lock.wait(Math.max(wait, 1));
                } catch (InterruptedException e) {
                    consumers--;
                    return null;
                }
            }
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void debug(String text, Object... args) {
        if (logger != null && logger.isDebugEnabled()) {
            logger.d(text, args);
        }
    }

    private void log(Throwable t, String text, Object... args) {
        if (logger != null) {
            logger.e(t, text, args);
        }
    }

    /** 队列中的一个Job: 优先级高的在前, 同一优先级按加入的先后 */
    private static class JobHolder implements Comparable<JobHolder> {
        final Job job;
        final long sequence;
        final long runAfter;
        final File file;
        int runCount = 1;

        JobHolder(Job job, long sequence, File file) {
            this.job = job;
            this.sequence = sequence;
            this.file = file;
            runAfter = System.currentTimeMillis() + job.delayMs;
        }

        @Override
        public int compareTo(JobHolder other) {
            if (job.priority != other.job.priority) {
                return job.priority > other.job.priority ? -1 : 1;
            }
            return Long.compare(sequence, other.sequence);
        }
    }
}
