package predicate;

import node.Node;

/**
 * 提供 {@link Node} 遍历的访问者基本机制。
 */
public interface Visitor {
    /**
     * 接受一个待访问的节点。
     * @param target 待访问的节点。
     */
    void accept(Node target);
}
