/*
 * Adds nothing to ConnSession but a toString that wraps the inherited fields in a WimaxSession
 * label.
 */
package wefi.cl;

import java.io.Serializable;

public class WimaxSession extends ConnSession implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return "WimaxSession{" +
				super.toString() +
				'}';
	}
}
