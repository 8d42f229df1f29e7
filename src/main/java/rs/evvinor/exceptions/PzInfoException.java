package rs.evvinor.exceptions;

/**
 * Obavestenje korisniku: prikazuje se kao informacija, ne kao greska.
 */
public class PzInfoException extends Exception {
	private static final long serialVersionUID = 1L;

	public PzInfoException(String message) {
		super(message);
	}
}
