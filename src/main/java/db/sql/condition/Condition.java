/*
 * Contract for SQL clause pieces that append text and collect bound arguments.
 */
package db.sql.condition;

import dialect.SqlDialect;

import java.sql.SQLException;
import java.util.ArrayList;

public interface Condition {

	public void appendTo(SqlDialect daoInternal,
						 String tableName, StringBuilder sb, ArrayList argList)
		throws SQLException;
}
