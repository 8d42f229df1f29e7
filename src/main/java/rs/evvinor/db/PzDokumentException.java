/*
 * Checked exception for storno problems; getCode tells EXCEPTION_STORNIRAN (nothing left to
 * reverse) from EXCEPTION_NEMA_ORIGINALA (original not found).
 */
package rs.evvinor.db;

public class PzDokumentException extends Exception {
	private static final long serialVersionUID = 1L;
	public static final int EXCEPTION_STORNIRAN = 1;
	public static final int EXCEPTION_NEMA_ORIGINALA = 2;
	private final int code;

	public PzDokumentException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
