/*
 * Condition that writes an operator string supplied by the caller, followed by a space.
 */
package db.sql.condition;

import field.FieldType;

import java.sql.SQLException;

public final class OperatorCondition extends BaseCondition {

	public final String operator;

	public OperatorCondition(String start,
							 FieldType fieldType, Object oracle, String str)
		throws SQLException {
		super(start, fieldType, oracle, true);
		this.operator = str;
	}

	@Override
	public final void appendOperator(StringBuilder sb) {
		// The operator is appended verbatim, so ">=" yields ">= ".
		sb.append(operator).append(' ');
	}
}
