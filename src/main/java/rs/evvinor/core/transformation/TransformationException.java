/*
 * Checked exception carrying a user-facing message when a transformation cannot go on.
 */
package rs.evvinor.core.transformation;

public class TransformationException extends Exception {
	private static final long serialVersionUID = 1L;

	public TransformationException(String message) {
		super(message);
	}
}
