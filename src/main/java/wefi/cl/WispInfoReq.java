/*
 * Has no fields of its own, so an instance carries nothing beyond its class when serialized.
 */
package wefi.cl;

import java.io.Serializable;

public class WispInfoReq implements Serializable {
	private static final long serialVersionUID = 1L;

}
