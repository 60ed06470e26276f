package cn.sysarel.mt.util;

import java.util.List;

/**
 * 全局数据模型<br>
 * 1，所有的变更集中提交，这样方便在这里进行参数校验<br>
 * 2，所有的变更集中通知，便于维护<br>
 */
public abstract class DataSource<T> {
    /**
     * 初始化所有数据
     */
    public abstract void initData(List<T> data);

    /**
     * 获取数据
     */
    public abstract List<T> getData();

    /**
     * 数据有新增
     */
    public abstract void notifyAdd(T obj);

    /**
     * 数据有删除
     */
    public abstract void nofifyRemove(T obj);

    /**
     * 数据有变更<br>
     * 这里有特定实现
     */
    public abstract void notifyDataChanged(List<T> obj);

}
