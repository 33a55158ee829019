/*
 * Equality condition that writes "= " as its operator and leaves the rest to BaseCondition.
 */
package db.sql.condition;

import argument.NullArgument;
import field.FieldType;

import java.sql.SQLException;

public final class EqualCondition extends BaseCondition {

	public final static NullArgument defaultValue =
		new NullArgument();


	public EqualCondition(String start, FieldType fieldType,
						  Object value)
		throws SQLException {
		// A null value becomes the shared NullArgument, so the superclass never receives null
		// here.
		super(start, fieldType, value == null ? defaultValue : value, false);
	}

	@Override
	public final void appendOperator(StringBuilder sb) {
		sb.append("= ");
	}
}
