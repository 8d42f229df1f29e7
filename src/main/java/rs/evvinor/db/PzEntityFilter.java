package rs.evvinor.db;

/**
 * Kolone tabele i vrednosti koje entitet daje za svaku kolonu.
 */
public interface PzEntityFilter {
	Object[] getValues(PzEntity e);

	String[] getColumnNames();
}
