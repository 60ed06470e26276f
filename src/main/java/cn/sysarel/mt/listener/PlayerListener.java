/*
 * Declares the callbacks a player uses to report preparation, completion and failure, plus eight
 * distinct int codes, 0 to 7, for player update messages.
 */
package cn.sysarel.mt.listener;

/**
 * 播放监听
 */
public interface PlayerListener {

    // 顶部和底部的隐藏显示
    int UPDATE_TOP_BOTTOM_VISIBILIITY = 0;
    // viewPager的图片事件
    int UPDATE_PAGER_EVENT = 1;
    // 视频播放的时间事件
    int UPDATE_TIME_VIDEO = 2;
    // 自动播放图片事件
    int UPDATE_AUTO = 3;
    // 更新视频播放时间
    int UPDATE_TEXTCONTORL_TIME = 4;
    // 更新视频播放的时间
    int UPDATE_TEXTCONTORL_VIDEO_TIME = 5;
    // 更新当前第几张和图片总数
    int UPDATE_TEXTNUMBER_SIZE = 6;
    // 资源释放
    int DIPOSE = 7;

    void playPrepare();

    void playCompletion();

    void playFailure();

}
