package cn.sysarel.mt.jobs;

/**
 * 控制Job优先级
 */
public class Priority {
    /**
     * 优先级高
     */
    public static final int HIGH = 1000;

    /**
     * 优先级中
     */
    public static final int MID = 500;

    /**
     * 优先级低
     */
    public static final int LOW = 0;
}
