package callbacks;

/**
 * 进度监听回调
 */
public interface ProgressListener {
    /**
     * 总数{@code total}的情况下，进度已完成{@code count} 
     */
    void onProgress(long count, long total);
}
