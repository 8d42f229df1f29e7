package rs.evvinor.db;

/**
 * Oznaka za svaki entitet baze.
 */
public interface PzEntity {
}
