/*
 * Adds no fields to BaseSession; toString wraps the inherited text in its own class name.
 */
package wefi.cl;

import java.io.Serializable;

public class NoConnSession extends BaseSession implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return "NoConnSession{" +
				super.toString() +
				'}';
	}
}
