import com.ez.log4j.util.LoggerUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reconfigures the log as a calling program does. Run from the project root with a log folder that
 * does not exist yet; the log goes to <folder>/standard/ez.log, then to <folder>/easy/ez.log.
 */
public class Example {

	public static void main(String[] args) {
		String folder = args[0];
		Logger log = LogManager.getLogger("com.ez.example.Example");

		// no configuration file of its own: the bundled conf/development.xml is used
		LoggerUtil.standardReconfigureLog("no-such-log4j2.xml", folder + "/standard");
		log.warn("after standardReconfigureLog");

		LoggerUtil.changeToDebug(true);
		log.debug("after changeToDebug(true)");

		LoggerUtil.easyReconfigureLog("examples/" + LoggerUtil.EASY_LOG4J_CF, folder + "/easy/" + LoggerUtil.LOG_FILE_NAME);
		log.debug("after easyReconfigureLog");
	}
}
