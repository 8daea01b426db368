/*
 * A ConnSession subtype with no fields of its own; toString wraps the inherited text in its own
 * class name.
 */
package wefi.cl;

import java.io.Serializable;

public class OtherConnSession extends ConnSession implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return "OtherConnSession{" +
				super.toString() +
				'}';
	}
}
