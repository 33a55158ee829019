package db.sql.condition;

/**
 * A plain holder whose two fields are fixed at construction.
 */
public final class ColumnRef {

	public final String name;
	public final boolean ascending;

	/**
	 * Construct a column with a name and an ascending flag.
	 */
	public ColumnRef(String name, boolean ascending) {
		this.name = name;
		this.ascending = ascending;
	}
}
