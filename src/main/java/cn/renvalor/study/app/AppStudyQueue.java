package cn.renvalor.study.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.renvalor.study.$;
import cn.renvalor.study.model.entity.StudyRecord;
import cn.renvalor.study.network.Network;

import com.andframe.api.Cacher;
import com.andframe.exception.AfToastException;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds study progress records (video or document), keeps them in the cache under KEY_QUEUE and the
 * user's id, and uploads them one at a time in a self-rescheduling chain.
 */
public class AppStudyQueue {

    private final static String KEY_QUEUE = "AppStudyQueue";

    private List<StudyRecord> queue;
    private Cacher cacher = $.cache(KEY_QUEUE);
    private String taskUserId = null;
    private boolean taskDoing = false;

    public void putVideo(String resourceId, String packId, long start, long length) {
        StudyRecord record = new StudyRecord(resourceId, packId);
        record.start = start;
        record.length = length;
        put(record);
    }

    public void putDocument(String resourceId, String packId, int page, int time) {
        StudyRecord record = new StudyRecord(resourceId, packId);
        record.page = page;
        record.time = time;
        put(record);
    }

    private void put(StudyRecord item) {
        initQueueIfNeed();
        // If initialization leaves the queue null, the record is not stored or uploaded.
        if (queue != null) {
            queue.add(item);
            cacher.putList(KEY_QUEUE + taskUserId, queue);
            awake();
        }
    }

    public void awake() {
        initQueueIfNeed();
        // taskDoing keeps a single polling chain alive. Only runTask clears it, when the queue is
        // empty or no user is logged in.
        if (!taskDoing) {
            taskDoing = true;
            Logger.t(KEY_QUEUE).d(String.format(Locale.CHINA, "任务启动：num=%d", queue != null ? queue.size() : 0));
            $.task().builder().fina11y(this::runTask).post(10000);
        }
    }

    /**
     * The user's list is loaded from the cache whenever the logged-in user changes. With no user, an
     * empty in-memory list is used and the cache is not read.
     */
    private void initQueueIfNeed() {
        if (Network.USER_ID != null) {
            if (queue == null || !Network.USER_ID.equals(taskUserId)) {
                taskUserId = Network.USER_ID;
                queue = cacher.getList(KEY_QUEUE + taskUserId, StudyRecord.class);
            }
        } else if (queue == null) {
            queue = new ArrayList<>();
        }
    }

    private void runTask() {
        if (Network.USER_ID != null && !Network.USER_ID.isEmpty()) {
            initQueueIfNeed();
            // Without a network the chain waits and retries. taskDoing stays true, so awake() does
            // not start a second chain.
            if (!isNetWorkAvailable()) {
                Logger.t(KEY_QUEUE).d("当前无网络访问，任务暂时无法执行");
                $.task().builder().fina11y(this::runTask).post(10000);
                return;
            }
            if (queue != null && queue.size() > 0) {
                Logger.t(KEY_QUEUE).d(String.format(Locale.CHINA, "所有任务执行开始：num=%d", queue.size()));
                // Only the head is sent. On failure it is moved to the tail so other records get a
                // turn. After more than 5 failures (the 6th) it is dropped and reported.
                StudyRecord item = queue.get(0);
                $.task().builder().working(() -> postRecord(item))
                        .success(() -> {
                            queue.remove(item);
                            cacher.putList(KEY_QUEUE + taskUserId, queue);
                        }).exception((e) -> {
                    queue.remove(item);
                    Logger.t(KEY_QUEUE).d(String.format(Locale.CHINA, "执行队列任务失败：num=%s", e.getMessage()));
                    item.count ++;
                    if (item.count > 5) {
                        item.error = ExceptionHandler.tip(e, "请求失败");
                        String log = String.format(Locale.CHINA, "视频异常队列执行任务失败超过5次：info=%s", item.toString());
                        Logger.t(KEY_QUEUE).d(log);
                        ExceptionHandler.handle(e, log);
                    } else {
                        queue.add(item);
                        Logger.t(KEY_QUEUE).d(String.format(Locale.CHINA,
                                "执行队列任务再次加入列表：info=%s", item.toString()));
                    }
                    cacher.putList(KEY_QUEUE + taskUserId, queue);
                }).fina11y(() -> $.task().builder().fina11y(this::runTask).post(10000))
                .post();

            } else {
                taskDoing = false;
                Logger.t(KEY_QUEUE).d("所有任务执行结束：num= %s", queue != null ? queue.size() : 0);
            }
        } else {
            taskDoing = false;
            Logger.t(KEY_QUEUE).d("用户已注销登录，任务暂时无法执行");
        }
    }

    /**
     * A positive length marks a video record and a positive time marks a document record. A record
     * with neither throws, so it counts as a failed attempt.
     */
    private void postRecord(StudyRecord record) {
        if (record.length > 0) {
            $.service3.updatePlayRecord(record.resourceId, record.start, record.length, record.packId);
        } else if (record.time > 0) {
            $.service3.updateDocumentPaging(record.resourceId, record.page, record.packId, record.time);
        } else {
            throw new AfToastException("无效的学习记录");
        }
    }

    public static boolean isNetWorkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) App.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }
}
