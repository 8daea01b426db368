/*
 * Declares no fields or methods of its own and serves only as a common supertype, which DeviceTag
 * and EventReq extend.
 */
package wefi.cl;

import java.io.Serializable;

/**
 * Root of the session records; a measurement with nothing to report hands back null of this type.
 */
public class EmptyBaseSession implements Serializable {
	private static final long serialVersionUID = 1L;
}
