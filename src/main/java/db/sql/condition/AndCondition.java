package db.sql.condition;

import dialect.SqlDialect;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * An AND which allows Condition objects for the left and right args.
 */
public final class AndCondition implements Condition {

	public final Condition left;
	/**
	 * Not final and may stay null; then only the left operand is written, still inside
	 * parentheses.
	 */
	public Condition right;

	public AndCondition(Condition condition) {
		this.left = condition;
	}

	/**
	 * Appends the left condition in parentheses, joined by AND to the right one when it is set.
	 */
	@Override
	public final void appendTo(SqlDialect daoInternal,
							   String tableName, StringBuilder sb, ArrayList argList)
		throws SQLException {
		sb.append("(");
		left.appendTo(daoInternal, tableName, sb, argList);
		if (right != null) {
			sb.append("AND").append(' ');
			// Both operands share sb and argList, so output and arguments come left first, then
			// right.
			right.appendTo(daoInternal, tableName, sb, argList);
		}
		sb.append(") ");
	}
}
