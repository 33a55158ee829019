package keyboard;

/**
 * Marks the handler that LoadMoreScrollListener asks for the next page of candidates; the
 * scroll listener reads its type and posts the matching load on the service.
 */
public interface LoadMoreListener {
}
