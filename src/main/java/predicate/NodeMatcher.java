package predicate;

/**
 * 提供 {@link node.Node} 的模式匹配机制。
 */
public interface NodeMatcher {
    /**
     * 使用给定的访问者初始化匹配。
     * @param visitor 待初始化的访问者。
     * @return 如果存在匹配，则返回 {@code true} ，否则返回 {@code false}。
     */
    boolean matches(Visitor visitor);
}
