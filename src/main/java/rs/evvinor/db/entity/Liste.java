package rs.evvinor.db.entity;

import java.util.List;
import java.util.Vector;

/**
 * Liste entiteta su uvek Vector (pozivaoci ih kastuju).
 */
final class Liste {
	private Liste() {
	}

	static <T> List<T> vector(List<T> l) {
		return l == null || l instanceof Vector ? l : new Vector<>(l);
	}
}
