/*
 * Common type for the app's searchable launch targets; it adds no methods to Serializable.
 */
package name.cyvoria.appdialer.search;

import java.io.Serializable;

public interface Seed extends Serializable {
}
