package com.ez.log4j.util;

import com.ez.eclient.logging.preferences.PreferenceConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.FactoryConfigurationError;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.impl.Log4jContextFactory;
import org.apache.logging.log4j.core.selector.ContextSelector;
import org.apache.logging.log4j.core.util.NetUtils;
import org.apache.logging.log4j.spi.LoggerContextFactory;

/**
 * Utility class for defining log 
 * 
*/
public class LoggerUtil {
	
	public static final String COPYRIGHT = "\n\n" + 
			"Licensed Materials - Property of Examplesoft\n" + 
			"5737-B16\n" + 
			"\u00a9 Copyright Examplesoft Corp. 2003, 2022.\n" + 
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" + 
			"restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n\n";
	
	
	public static final String EASY_LOG4J_CF = "LogConfigurator.properties";
	public static final String LOG4J_CF = "log4j2.xml";
	public static final String LOG_FILE_NAME = "ez.log";
	private static final String LOG_ROLLINGAPPENDER = "RollingFile";
	
	
	/** Default package that will be logged */
	public static final String LOG_LOGGER_COM_EZ = "com.ez";
	private static final Logger L = LogManager.getLogger(LoggerUtil.class);
	
	/**
	 * @param log4jConfigFilePath
	 * @param logDir
	 *            This method reconfigure the log according to the file path you sent as parameters. Therefore the log
	 *            system will use the file path to reconfigure log messages
	 */
	public static void standardReconfigureLog(String log4jConfigFilePath, String logDir) {
		System.out.println("StandardReconfigureLog log");
		// Any value of the noEZLog system property turns reconfiguration off.
		String noLog = System.getProperty("noEZLog");
		if (noLog == null) {
			try {
				File logConfigPathFile = new File(log4jConfigFilePath);

				boolean wasConfingurationFileSet = false;

				if (!logConfigPathFile.exists() || !logConfigPathFile.isFile()) {
					System.out.println("File is not a regular file or the file was not found: " + log4jConfigFilePath
							+ " using defaults from conf/development.xml.");

					File logDirectoryFile = new File(logDir);

					if (logDirectoryFile.exists() && !logDirectoryFile.isDirectory()) {
						System.err.println("File is not a directory: " + logDirectoryFile);
					} else {
						URL res = LoggerUtil.class.getResource("conf/development.xml");

						if (res != null) {
							System.setProperty("log4j.location", logDirectoryFile.toString());

							// A log4j.level set beforehand is kept; WARN is only the default.
							if (System.getProperty("log4j.level") == null)
								System.setProperty("log4j.level", "WARN");

							System.setProperty("log4j.configurationFile", res.toString());

							wasConfingurationFileSet = true;
						} else {
							System.out.println("File conf/development.xml doesn't exist or is not a regular file: ");
						}
					}
				} else {
					System.setProperty("log4j.configurationFile", log4jConfigFilePath);
					wasConfingurationFileSet = true;
				}

				if (wasConfingurationFileSet) {
					LoggerContextFactory factory = LogManager.getFactory();
					// The cast needs the Log4j core context factory; any other factory throws
					// ClassCastException, which the catch below logs.
					ContextSelector selector = ((Log4jContextFactory) factory).getSelector();
					List<LoggerContext> contexts = selector.getLoggerContexts();
					for (LoggerContext context : contexts) {
						String contextName = context.getName();

						context.setConfigLocation(NetUtils.toURI(System.getProperty("log4j.configurationFile")));
						context.reconfigure();

						final Logger log = LogManager.getLogger(contextName);

						log.warn("Logger reconfigured with: " + System.getProperty("log4j.configurationFile"));
					}
				}
			} catch (Exception ex) {
				L.error("Logger could not be initialised", ex);
			}
		}
	}
	
	/**
	 * Patch the log; change the location of logging file and reload the log levels from the configuration file
	 * @param configPath
	 * @param logPath
	 */
	public static void easyReconfigureLog(String configPath, String logPath) {
		final String noLog = System.getProperty("noEZLog");
		if (noLog == null) {
			System.out.println("Easy reconfigure log");
			try {
				final URL res = LoggerUtil.class.getResource("conf/development.xml");
				File configPathFile = new File(configPath);
				
				// Nothing changes unless conf/development.xml is found relative to this class's
				// package.
				if (res != null) {
					final String suffix = File.separator.concat(LoggerUtil.LOG_FILE_NAME);
					// if (suffix) removes it so we have only the name of folder
					if (logPath.endsWith(suffix)) {
						// Leaves only the folder, e.g. "/var/logs/ez.log" becomes "/var/logs"
						// where the separator is "/".
						logPath = logPath.replace(suffix, "").trim();
					}
					
					// updatePath stores logPath as passed, so a repeat call with the same folder
					// skips the appender swap. The comparison is by exact string, so a relative
					// and an absolute form of one folder count as different.
					final boolean isPathChanged = !logPath.equals(PreferenceConstants.OLD_LOGGING_PATH);
					
					// updatePath has to run before updateAppenders, because the dummy manager's
					// getName reads OLD_LOGGING_PATH, which updatePath sets.
					if (isPathChanged) {
						// update the path where logging files are stored
						LoggerUtil.updatePath(logPath);
						
						// update the appender path and name to re-point it to the new logging path
						LoggerUtil.updateAppenders(logPath);
					} 
					
					// update the log levels if the configuration file exists
					final boolean configFileExists = configPathFile.exists() && configPathFile.isFile();
					
					// Levels are reloaded on every call that has an existing regular config file,
					// whether or not the path changed.
					if (configFileExists) {
						LoggerUtil.reloadEasyLogConfiguration(configPath);
					} 
				} else {
					System.out.println("Not found development.xml config file");
				}
			} catch (FactoryConfigurationError e) {
				L.error("Error:", e);
			} catch (Exception fe) {
				if (fe instanceof FileNotFoundException)
					System.out.println("Not found development.xml config file");
				else
					L.error("Error:", fe);
			}
		} else {
			System.out.println("ezlog was disabled; remove <noEZLog> argument");
		}

	}

	private static void updatePath(String logPath) {
		// update the path where logging files are stored
		File logPathFile = new File(logPath);
		// Both properties get the absolute path, while OLD_LOGGING_PATH keeps the path as passed.
		System.setProperty("log4j.location", logPathFile.getAbsolutePath());
		System.setProperty("log4j.dir", logPathFile.getAbsolutePath());
		PreferenceConstants.OLD_LOGGING_PATH = logPath;
		
		URL log4j2Resource = LoggerUtil.class.getResource("conf/" + LOG4J_CF);
		
		// The configuration file property switches to conf/log4j2.xml only if that resource exists
		// next to this class.
		if (log4j2Resource != null)
			System.setProperty("log4j.configurationFile", log4j2Resource.toString());	
	}

	private static void updateAppenders(String newLogPath) {
		final LoggerContextFactory factory = LogManager.getFactory();
		final ContextSelector selector = ((Log4jContextFactory) factory).getSelector();
		final List<LoggerContext> contexts = selector.getLoggerContexts();
		
		for (LoggerContext context : contexts) {
			// we take the appenders
			Map<String, Appender> appenders = context.getConfiguration().getAppenders();
			
			for (String key : appenders.keySet()) {
				// if the key of the appender is not our appender "LOG_ROLLINGAPPENDER" do nothing 
				if (!LOG_ROLLINGAPPENDER.equals(key)) {
					continue;
				}
				
				RollingFileAppender rollingFileAppender = (RollingFileAppender) appenders.get(key);
				// create new Appender with the new path
				DummyAppender dummyAppender = DummyAppender.createAppender(rollingFileAppender, new File(newLogPath, LOG_FILE_NAME).getPath());
				
				// add new Appender to appenders
				appenders.put(key, dummyAppender);
				
			}
			// update the rest of the configuration
			context.reconfigure();

	        // trigger loggers update
	        context.updateLoggers();
		}
	}
	
	
	private static void reloadEasyLogConfiguration(String configPath) {
		if (configPath == null) {
			return;
		}
		Properties prop = null;
		try (InputStream inputStream = new FileInputStream(configPath)) {
			 
			prop = new Properties();
			prop.load(inputStream);
		} catch (IOException e) {
			System.out.println("Error: The file: " + configPath + " does not exist");
		} finally {
			// Runs after an IOException too; only a non-empty property set is applied.
			if (prop != null && !prop.isEmpty()) {
				// get the context
				LoggerContextFactory factory = LogManager.getFactory();
				ContextSelector selector = ((Log4jContextFactory) factory).getSelector();
				List<LoggerContext> contexts = selector.getLoggerContexts();
				
				// get the configuration
				for (LoggerContext context : contexts) {
					Configuration config = context.getConfiguration();

					// iterate through the properties and take keys and values
					// get package and loglevel
					for (Iterator iterator = prop.keySet().iterator(); iterator.hasNext(); ) {
						String key = (String) iterator.next();
						String value = prop.getProperty(key);
						
						value = value.toUpperCase();
						final Level level = getLvl(value);
						
						if (level == null) {
					       	System.out.println(value + " will be ignored for package " + key);
					        continue; 
					    }
						
						// get the logger for "key" == package
						LoggerConfig loggerConfigPackage = config.getLoggerConfig(key);
						
						// getLoggerConfig falls back to the nearest ancestor, ending at the root
						// (""), when a name has no config of its own. A name mismatch therefore
						// means the logger is created, additive and with the root as parent.
						if (!loggerConfigPackage.getName().equals(key)) { // if the logger for our package does not exist yet
							loggerConfigPackage = new LoggerConfig(key, level, true);
							loggerConfigPackage.setParent(config.getLoggerConfig(""));
							config.addLogger(key, loggerConfigPackage);					
						// if the logger for our package already exist
						} else {
							loggerConfigPackage.setLevel(level);
						}
					}
						
					// trigger loggers update
			        context.updateLoggers();
				}
			}
		}
	}


	/**
	 * Expects an upper-cased value; empty input, or a first character other than A, F, E, D, I, T,
	 * W or O, gives null.
	 */
	private static Level getLvl(String value) {
		Level lvl = null;
		if (value.isEmpty()) {
			return lvl;
		}
		switch (value.charAt(0)) {
		case 'A':
			lvl = Level.ALL;
			break;
		case 'F':
			lvl = Level.FATAL;
			break;
		case 'E':
			lvl = Level.ERROR;
			break;
		case 'D':
			lvl = Level.DEBUG;
			break;
		case 'I':
			lvl = Level.INFO;
			break;
		case 'T':
			lvl = Level.TRACE;
			break;
		case 'W':
			lvl = Level.WARN;
			break;
		case 'O':
			lvl = Level.OFF;
			break;
		}
		return lvl;
	}

	/**
	 * Simply change the log level to WARN or DEBUG
	 * @param debug
	 */
	public static void changeToDebug(boolean debug) {
		System.out.println("Change log to DEBUG --> " + debug);
		try {
			// get the context
			final LoggerContextFactory factory = LogManager.getFactory();
			final ContextSelector selector = ((Log4jContextFactory) factory).getSelector();
			final List<LoggerContext> contexts = selector.getLoggerContexts();
			
			// get the configuration
			for (LoggerContext context : contexts) {
				Configuration config = context.getConfiguration();
				// get the logger for "key" == package
				final String key = LoggerUtil.LOG_LOGGER_COM_EZ;
				// Same create-or-update rule as reloadEasyLogConfiguration, applied to "com.ez" in
				// every context: DEBUG when debug is true, WARN otherwise.
				LoggerConfig loggerConfigPackage = config.getLoggerConfig(key);
				
				if (!loggerConfigPackage.getName().equals(key)) {
					loggerConfigPackage = new LoggerConfig(key, (debug? Level.DEBUG : Level.WARN), true);
					loggerConfigPackage.setParent(config.getLoggerConfig(""));
					config.addLogger(key, loggerConfigPackage);					
				// if the logger for our package already exist
				} else {
					loggerConfigPackage.setLevel((debug? Level.DEBUG : Level.WARN));
				}
						
				// trigger loggers update
				context.updateLoggers();
			}
		} catch (FactoryConfigurationError e) {
			L.error("Error:", e);
		} catch (Exception fe) {
			if (fe instanceof FileNotFoundException)
				System.out.println("Log file not found");
			else
				L.error("Error:", fe);
		}
	}
}
