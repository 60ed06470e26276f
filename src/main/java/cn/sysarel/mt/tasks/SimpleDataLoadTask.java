/*
 * Reduces AsyncTask to two hooks with no parameters or progress updates: subclasses implement
 * onRun and may override onSuccess, which by default ignores the result.
 */
package cn.sysarel.mt.tasks;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 系统说明：本地数据加载。onRun 在后台线程执行，其结果交给 UI 线程上的 onSuccess。
 */
public abstract class SimpleDataLoadTask<T> extends AsyncTask<Void, Void, T> {

    public SimpleDataLoadTask(Context context) {
    }

    @Override
    protected T doInBackground(Void... params) {
        return onRun();
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        onSuccess(result);
    }

    /**
     * Runs off the UI thread, so it must not touch views.
     */
    protected abstract T onRun();

    protected void onSuccess(T result) {
    }
}
