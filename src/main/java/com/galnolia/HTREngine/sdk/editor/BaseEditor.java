package com.galnolia.HTREngine.sdk.editor;

import com.galnolia.HTREngine.sdk.Params;
import com.galnolia.HTREngine.sdk.RecognizePoint;

import java.util.List;

/**
 * 通用编辑器，真正的编辑器应实现此接口。
 * <p> 编辑器的基本概念为:
 * <p>1.可以添加笔画，可以得到当前编辑器的识别结果。
 * <p> 2.编辑器应按照先打开后关闭的顺序进行使用。
 * <p> 3.编辑器有一个内部状态，识别期间状态量进行转变，在空闲状态下不在进行识别。
 */
public interface BaseEditor {

    /**
     * 打开一个编辑器，打开之前必须完成模型资源初始化。
     *
     * @param params 配置参数。
     * @return true表示打开成功，否则为false。
     */
    boolean open(Params params);

    /**
     * 关闭这个编辑器，后续不可使用此编辑器。
     */
    void close();

    /**
     * 添加笔画,关于笔画的参数扩展参见文档RecognizePoint。<p>
     * <p>确保此方法在打开状态下，否则会被忽略。此方法调用前应保证points不为空。</p><p>
     * 此方法会进行检查，是否满足points.id=0和points.id中间连续。</p><p>
     * <p>参数范围检查是否符合要求</p>
     * <p>针对算子接口，此方法可以同时添加多个笔画</p>
     * public class RecognizePoint {
     * <p> public float x;</p>
     * <p> public float y;</p>
     * <p> public long t;</p>
     * <p> public int id;</p>
     * <p> public float pressure;</p>
     * }
     *
     * @param points 笔画的点列表数据。
     * @return 当前编辑器中保存的总笔画数量，包含points的总数。 返回负数表示编辑器已关闭或者笔画存在问题。
     */
    int addStrokePoints(List<RecognizePoint> points);

    /**
     * 添加多个点。
     *
     * @param points 点列表数据。
     */
    int[] addPoints(List<RecognizePoint> points);
    /**
     * 删除笔画。
     *
     * @param stroke_id 对应的笔画id。
     * @return true代表删除成功，否则为失败。
     */
    boolean deleteStrokePoints(int stroke_id);

    /**
     * 获取空点<p>
     * public class RecognizePoint {
     * <p> public float x;</p>
     * <p> public float y;</p>
     * <p> public long t;</p>
     * <p> public int id;</p>
     * <p> public float pressure;</p>
     * }
     *
     * @param lastX      笔画点的x坐标
     * @param lastY      笔画点的y坐标
     * @param t          笔画点的时间戳
     * @param id         笔画点的笔画id
     * @return 返回此对象
     */
    RecognizePoint obtainPoint(float lastX, float lastY, long t, int id);

    /**
     * 获取配置参数。
     *
     * @return 返回配置参数。
     * @see Params
     */
    Params obtainParams();

    /**
     * 更新配置信息。
     *
     * @param params 配置信息。
     * @return true代表更新参数成功。
     *
     * @see Params
     * @see #obtainParams
     */
    boolean updateParams(Params params);

    /**
     * 设置字符集
     *
     * @param characterSets 支持的语言集。
     */
    void setCharacterSet(String[] characterSets);

    /**
     * 同步方式获取当前编辑器的识别结果。
     *
     * @param points 一次识别的笔画数据。
     * @return 识别结果的JSON数据，需要客户端自行解析。
     */
    String syncRecognize(List<RecognizePoint> points);

    /**
     * 获取当前编辑器的识别结果。
     *
     * @return 识别结果。
     */
    String getContent();

    /**
     * 获取图片识别的结果。
     * @param imagePath 被识别图片的地址。
     * @return 返回识别结果。
     */
    String pictureProcess(String imagePath);

    /**
     * 当前编辑器是否处于空闲状态。
     *
     * @return true代表编辑器处于空闲状态。
     */
    boolean isIdle();

    /**
     * 判断编辑器是否之前关闭。
     *
     * @return true代表编辑器已关闭。
     */
    boolean isClosed();

    /**
     * 编辑器当前是否为空
     *
     * @return true代表当前编辑器保存的笔画为空。
     */
    boolean isEmpty();

    /**
     * 清除所有笔画
     */
    void clearContent();

    /**
     * 编辑器暂停识别。
     * <p/>
     * <p>调用该接口后可将编辑器状态从运行状态转为空闲状态</p>
     *
     * @see #isIdle()
     * @see #waitForIdle()
     */
    void editorPause();

    /**
     * 可阻塞并等待编辑器直到编辑器进入空闲状态。
     */
    void waitForIdle();

    /**
     * 进行页面识别的执行。
     * <p>页面识别指的是，对此页面所有笔迹进行重新识别。</p>
     *
     * @param needCallback 是否需要返回这个方法的处理结果。
     */
    void doPageRecognize(boolean needCallback);

    /**
     * 增量识别保存词库。
     *
     * @param dbPath 增量识别词库。
     */
    boolean incRecDoSave(String dbPath);

    /**
     * 增量识别加载词库。
     *
     * @param dbPath 增量识别词库。
     */
    String incRecLoadByPath(String dbPath);

}
