package com.dordabex.paintview.utils;

import android.graphics.Bitmap;

public interface GloabalConfig {
    String ASAINKEDIT = "ASAINKEDIT";
    String ASAPENKIT = "ASAPENKIT";
    Bitmap.Config CONFIG = Bitmap.Config.ARGB_8888;
    String ERASER_UNIT_DB = "ERASERUNITDB";
    String HWPENKITDATA = "HWPENKITDATA";
    String LOAD_PATH = "laodPath";
    String RECENT_LOAD_PATHS_FLAG = "recent_loadpaths_flag";
    String HW_LOGO_FLAG = "HWGRAFFI";
    String LEVEL_LOG = "level_log";
    String AAR_VERSION = "versionName \"3.00.01.31603\"";//版本号

     /**如果需要使用触摸线和Texture，需要改这个开关*/
     boolean isShowLineAndTexture = false;
    /**
     * Hand-drawing version switch
     */
    boolean HONOR_DRAWING_VERSION = false;

    /**
     * Hand-drawing version switch
     */
    boolean TRANSSION_XNOTE_4_HAND_DRAWING_VERSION = false;

    boolean HUAWEI_HAND_DRAWING_VERSION = true;
    /**
     * recognize all texts finished and to refresh UI
     */
    int RECOGNIZE_FINISH_FLAG = 1;
    /**
     * used to save and load path record
     */
    int PENSIZE_LENGTH = 4;
    int CONTENT_LENGTH = 8;
    int POINT_LENGTH = 12;
    float SEGMENT_LEN = 4.0f;
    int DIVISION_NUM = 50;
    int DEFAULT_ERASER_RADIUS = 16;
    /* Eraser size */
    int ERASER_CONSTANT = 16;
    boolean DRAW_PATH_TO_BACKGROUND_DIRECTLY_SUPPORT = true;
    /* 用于计算key path steps */
    int KEY_STEP_SIZE = 8;
    /* 解析raw笔迹文件如果比较大的话，将对其进行分割，分割将以此配置为规则 */
    int SEPERATE_MAX_PATH_LEN = 400;
    //multi task drawing count
    int MULTI_REDRAW_PATHS_TASK_COUNT = 4;
    //convert view width
    int CONVERT_VIEW_WIDTH = 1000;

    //convert view container height
    int CONVERT_CONTAINER_HEIGHT = 200;

    //单个手绘区域独立保存进行绘保存时，做一个视图的高度
    int SINGLE_PAGE_SAVING_VIEW_HEIGHT = 1600;

}
