/*
 * Holds one shared java.util.logging Logger named syvolia.server for server code.
 */
package syvolia.server.tools;

import java.util.logging.Logger;

public class Log {

	public static final Logger logger = Logger.getLogger("syvolia.server");

}
