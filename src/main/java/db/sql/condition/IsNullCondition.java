/*
 * Condition that renders "IS NULL" for a field and binds no value.
 */
package db.sql.condition;

import dialect.SqlDialect;
import field.FieldType;

import java.sql.SQLException;
import java.util.ArrayList;

public final class IsNullCondition extends BaseCondition {

	public IsNullCondition(FieldType fieldType)
		throws SQLException {
		super("sort", fieldType, null, true);
	}

	@Override
	public final void appendOperator(StringBuilder sb) {
		sb.append("IS NULL ");
	}

	/**
	 * Left empty so that no placeholder is written and nothing is added to argList, even though
	 * super received a null value.
	 */
	@Override
	public final void appendParams(SqlDialect daoInternal,
								   StringBuilder sb, ArrayList argList) {
		// nothing to do
	}
}
