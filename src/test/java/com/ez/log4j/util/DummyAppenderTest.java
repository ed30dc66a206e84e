/*
 * Tests that DummyAppender copies a started RollingFileAppender under a new path, and that
 * DummyRollingFileManager copies a manager's settings. rollingFile builds the source appender with
 * distinctive values (an INFO threshold filter, ignoreExceptions false, one property) so that each
 * copied field can be checked by identity or by equality. The manager test also writes the shared
 * PreferenceConstants.OLD_LOGGING_PATH.
 */
package com.ez.log4j.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.eclient.logging.preferences.PreferenceConstants;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LifeCycle;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.appender.rolling.TimeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.DefaultConfiguration;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.filter.ThresholdFilter;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DummyAppenderTest {

	@TempDir
	Path dir;

	/**
	 * Started before returning, as a running appender would be; the log sits under dir/old so that
	 * a move to dir/new shows in the paths.
	 */
	private RollingFileAppender rollingFile() {
		RollingFileAppender appender = RollingFileAppender.newBuilder()
				.setName("RollingFile")
				.setFileName(dir.resolve("old/ez.log").toString())
				.setFilePattern(dir.resolve("old/ez.log").toString() + ".%d{yyyy-MM-dd}.gz")
				.setPolicy(TimeBasedTriggeringPolicy.newBuilder().build())
				.setLayout(PatternLayout.newBuilder().withPattern("%p %m%n").build())
				.setFilter(ThresholdFilter.createFilter(Level.INFO, Filter.Result.ACCEPT, Filter.Result.DENY))
				.setIgnoreExceptions(false)
				.setPropertyArray(new Property[] { Property.createProperty("key", "value") })
				.setConfiguration(new DefaultConfiguration())
				.build();
		appender.start();
		return appender;
	}

	@Test
	void copiesARollingFileAppenderUnderTheNewPath() {
		RollingFileAppender original = rollingFile();
		String newLogPath = dir.resolve("new").toString();

		DummyAppender dummy = DummyAppender.createAppender(original, newLogPath);

		assertEquals("RollingFile", dummy.getName());
		// Filter, layout and handler are expected to be shared by identity, not rebuilt.
		assertSame(original.getFilter(), dummy.getFilter());
		assertSame(original.getLayout(), dummy.getLayout());
		assertSame(original.getHandler(), dummy.getHandler());
		assertFalse(dummy.ignoreExceptions());
		assertArrayEquals(original.getPropertyArray(), dummy.getPropertyArray());
		// The copy is expected to come back already started.
		assertTrue(dummy.isStarted());
		// The original's manager is repointed as well: its pattern
		// <dir>/old/ez.log.%d{yyyy-MM-dd}.gz becomes <dir>/new.%d{yyyy-MM-dd}.gz, which is the new
		// path plus the same date suffix.
		assertEquals(newLogPath + ".%d{yyyy-MM-dd}.gz", original.getManager().getPatternProcessor().getPattern());
	}

	@Test
	void pluginFactoryNeedsANameAndDefaultsTheLayout() {
		// The plugin factory returns null when the name is null.
		assertNull(DummyAppender.createAppender(null, "f", "f.%d", null, null, true, true, null, null, null,
				LifeCycle.State.INITIALIZED));

		DummyAppender dummy = DummyAppender.createAppender("dummy", "f", "f.%d", null, null,
				true, true, null, null, null, LifeCycle.State.INITIALIZED);

		// A null layout falls back to a PatternLayout with Log4j's default conversion pattern.
		assertEquals(PatternLayout.DEFAULT_CONVERSION_PATTERN, ((PatternLayout) dummy.getLayout()).getConversionPattern());
	}

	@Test
	void dummyManagerCopiesTheManagerAndOpensTheOldLoggingPath() {
		RollingFileAppender original = rollingFile();
		RollingFileManager manager = original.getManager();
		String newFile = dir.resolve("new/ez.log").toString();

		DummyRollingFileManager dummy = DummyRollingFileManager.createDummyRollingFileManager(manager, original.getLayout(), newFile);

		// The file name is the new one, while the pattern, triggering policy, rollover strategy
		// and append flag all come from the source manager.
		assertEquals(newFile, dummy.getFileName());
		assertEquals(manager.getPatternProcessor().getPattern(), dummy.getPatternProcessor().getPattern());
		assertSame(manager.getTriggeringPolicy(), dummy.getTriggeringPolicy());
		assertSame(manager.getRolloverStrategy(), dummy.getRolloverStrategy());
		assertEquals(manager.isAppend(), dummy.isAppend());

		// getName is checked only after OLD_LOGGING_PATH is set, so the name is expected to follow
		// the field's value at call time, and the call is expected to leave a log file in that
		// folder.
		PreferenceConstants.OLD_LOGGING_PATH = dir.toString();
		assertEquals(PreferenceConstants.OLD_LOGGING_PATH, dummy.getName());
		assertTrue(Files.exists(dir.resolve(LoggerUtil.LOG_FILE_NAME)));
	}
}
