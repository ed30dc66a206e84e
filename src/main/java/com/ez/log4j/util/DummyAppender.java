/*
 * A Log4j appender plugin that keeps a rolling file appender's settings but discards every event
 * it receives. The two-argument factory copies the settings of an existing RollingFileAppender,
 * moves its file pattern onto a new log path and installs that pattern on the source manager. It
 * then builds a DummyRollingFileManager from that manager. Both factories end in the plugin
 * factory, which rejects a missing name and fills in a default layout.
 */
package com.ez.log4j.util;

import java.io.Serializable;

import org.apache.logging.log4j.core.ErrorHandler;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LifeCycle;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.PatternProcessor;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;

@Plugin(name = "DummyAppender", category = "Core", elementType = "appender", printObject = true)
public final class DummyAppender extends AbstractAppender {

	@PluginElement("filePattern")
	private String filePattern;

	@PluginElement("fileName")
	private String fileName;

	@PluginElement("advertisment")
	private String advertisment;

	@PluginElement("advertiser")
	private String advertiser;

	@PluginElement("immediateFlush")
	private boolean immediateFlush;

	/**
	 * Holds the manager handed to the constructor, which is the dummy manager when built from a
	 * RollingFileAppender; it is kept only in this field and is not passed to the superclass.
	 */
	@PluginElement("manager")
	private RollingFileManager rollingFileManager;

	protected DummyAppender(String name, String fileName, String filePattern, Filter filter, ErrorHandler errorHandler,
			boolean ignoreExceptions, boolean immediateFlush, Layout<? extends Serializable> layout,
			RollingFileManager rollingFileManager, Property[] properties, LifeCycle.State state) {

		super(name, filter, layout, ignoreExceptions, properties);

		// Handler and lifecycle state are set after super because the superclass constructor does
		// not take them; copying the state lets the replacement report the same state as the
		// appender it stands in for.
		this.setHandler(errorHandler);
		this.setState(state);

		this.immediateFlush = immediateFlush;
		this.fileName = fileName;
		this.filePattern = filePattern;
		this.rollingFileManager = rollingFileManager;
	}

	@Override
	public void append(LogEvent event) {
		// do nothing, this appender is not intended to be used
		// for actual logging namely because of the fact that the
		// manager is dummy too
	}

	/**
	 * The plugin factory that the copy factory also delegates to, so its name check and layout
	 * default apply to both.
	 */
	@PluginFactory
	public static DummyAppender createAppender(
			String name, 
			String fileName,
			String filePattern,
			Filter filter, 
			ErrorHandler errorHandler,
			boolean ignoreExceptions, 
			boolean immediateFlush,
			Layout<? extends Serializable> layout,
			RollingFileManager rollingFileManager,
			Property[] properties, 
			LifeCycle.State state
	) {
		Layout<? extends Serializable> actualLayout = layout;

		// A missing name yields null after logging, not an exception, so callers receive null in
		// place of an appender.
		if (name == null) {
			LOGGER.error("No name provided for DummyAppender");
			return null;
		}

		if (actualLayout == null) {
			actualLayout = PatternLayout.createDefaultLayout();
		}

		return new DummyAppender(name, fileName, filePattern, filter, errorHandler, ignoreExceptions, 
											immediateFlush, actualLayout, 
											rollingFileManager, properties, state);
	}

	/**
	 * Create a dummy appender from a given rollingFileAppender. This method is similar to the factory method
	 * 
	 * @param rollingFileAppender
	 * @param newLogPath
	 * @return a dummy appender
	 */
	public static DummyAppender createAppender(RollingFileAppender rollingFileAppender, String newLogPath) {
		String name = rollingFileAppender.getName();
		String fileName = newLogPath;
		String filePattern = processPattern(rollingFileAppender.getFilePattern(), newLogPath);
		Filter filter = rollingFileAppender.getFilter();
		ErrorHandler errorHandler = rollingFileAppender.getHandler();
		boolean ignoreExceptions = rollingFileAppender.ignoreExceptions();
		boolean immediateFlush = rollingFileAppender.getImmediateFlush();
		Layout<? extends Serializable> layout = rollingFileAppender.getLayout();
		Property[] properties = rollingFileAppender.getPropertyArray();
		LifeCycle.State state = rollingFileAppender.getState();
		
		// The pattern processor must be replaced before the dummy manager is created, because its
		// constructor reads the pattern from this manager's processor.
		RollingFileManager rollingFileManager = rollingFileAppender.getManager();
		rollingFileManager.setPatternProcessor(new PatternProcessor(filePattern));
		DummyRollingFileManager dummyManager = DummyRollingFileManager.createDummyRollingFileManager(rollingFileManager, layout, newLogPath);
		
		return DummyAppender.createAppender(name, fileName, filePattern, filter, errorHandler, ignoreExceptions, immediateFlush, layout,
				dummyManager, properties, state);
	}
	
	/**
	 * Keeps the date part of the old pattern on the new path: with pattern
	 * "logs/ez.log.%d{yyyy-MM-dd}.gz" and path "/x/ez.log" the split gives "{yyyy-MM-dd}.gz", and
	 * the result is "/x/ez.log.%d{yyyy-MM-dd}.gz".
	 */
	private static String processPattern(String filePattern, String newLogPath) {
		String delimiter = ".%d";
		// The pattern must contain the delimiter, or index 1 is out of range; any text after a
		// second match is dropped.
		String pattern = filePattern.split(delimiter)[1]; // we take the second part only
		return newLogPath.concat(delimiter).concat(pattern);
	}
}
