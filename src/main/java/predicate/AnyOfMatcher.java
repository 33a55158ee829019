/*
 * Matches if any of its matchers matches, trying them in order and stopping at the first success.
 * Each matcher gets a ChainedVisitor that passes every visited node to the caller's visitor and
 * also to the earlier matchers that are Visitors.
 */
package predicate;

import java.util.Arrays;
import java.util.List;

import node.Node;

public final class AnyOfMatcher implements NodeMatcher {
    public AnyOfMatcher(final NodeMatcher ... filters) {
        this.filters = Arrays.asList(filters);
    }
    @Override
    public final boolean matches(final Visitor visitor) {
        for (final NodeMatcher filter : filters) {
            if (filter.matches(new ChainedVisitor(visitor, filter))) {
                return true;
            }
        }

        return false;
    }

    public final List<NodeMatcher> filters;
    public final class ChainedVisitor implements Visitor {
        @Override
        public final void accept(final Node node) {
            delegate.accept(node);

            // 先前的匹配器若同时是访问者，也让它们访问该节点
            for (final NodeMatcher filter : filters) {
                // Only matchers tried before the current one get extra visits; for filters A, B,
                // C, nodes seen while C runs also go to A and B if they are Visitors.
                if (filter == stopAt) {
                    break;
                }
                if (filter instanceof Visitor) {
                    ((Visitor) filter).accept(node);
                }
            }
        }

        public ChainedVisitor(final Visitor delegate, final NodeMatcher stopAt) {
            this.delegate = delegate;
            this.stopAt = stopAt;
        }

        public final Visitor delegate;
        public final NodeMatcher stopAt;
    }
}
