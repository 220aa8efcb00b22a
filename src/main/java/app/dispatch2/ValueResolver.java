/*
 * A contract with one method: it takes a marker string and returns an int, and it may throw
 * reflection or URI syntax exceptions.
 */
package app.dispatch2;

import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;

public interface ValueResolver {

	public int loadLibrary(String marker) throws IllegalAccessException, InvocationTargetException, URISyntaxException;

}
