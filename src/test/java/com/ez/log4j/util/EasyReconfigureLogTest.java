/*
 * Runs standardReconfigureLog and then easyReconfigureLog twice with the same log path. It checks
 * where the log goes, which levels each context gets, and that the repeat call changes only
 * levels, keeping the configuration object.
 */
package com.ez.log4j.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.eclient.logging.preferences.PreferenceConstants;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EasyReconfigureLogTest {

	@TempDir
	Path dir;

	@Test
	void movesTheLogAfterStandardReconfigureAndReloadsLevelsOnARepeat() throws IOException {
		Contexts.all();
		LoggerUtil.standardReconfigureLog(dir.resolve("missing.xml").toString(), dir.resolve("first").toString());
		// After the fallback, the test expects log4j.level to read WARN.
		assertEquals("WARN", System.getProperty("log4j.level"));

		Path folder = dir.resolve("second");
		// Lowercase debug is accepted, while LOUD, which is no level, is expected to create no
		// logger, as checked below.
		Path properties = write("levels.properties", "com.ez.a=debug\ncom.ez.b=LOUD\n");
		LoggerUtil.easyReconfigureLog(properties.toString(), folder.resolve(LoggerUtil.LOG_FILE_NAME).toString());

		// OLD_LOGGING_PATH records the folder, the log file's parent, not the file itself.
		assertEquals(folder.toString(), PreferenceConstants.OLD_LOGGING_PATH);
		LogManager.getLogger("com.ez.a.Job").debug("moved");
		assertTrue(StandardReconfigureLogTest.read(folder.resolve(LoggerUtil.LOG_FILE_NAME)).contains("DEBUG [com.ez.a.Job] moved"));
		for (LoggerContext context : Contexts.all()) {
			Configuration config = context.getConfiguration();
			LoggerConfig created = config.getLoggers().get("com.ez.a");
			assertEquals(Level.DEBUG, created.getLevel());
			// Loggers read from the properties file sit directly under root.
			assertSame(config.getRootLogger(), created.getParent());
			assertFalse(config.getLoggers().containsKey("com.ez.b"));
		}

		// Kept so the test can show that the second call with the same path reuses this
		// configuration object.
		Configuration before = ((LoggerContext) LogManager.getContext(false)).getConfiguration();
		// Overwrites the same file, so the repeat call reads com.ez.a=ERROR.
		write("levels.properties", "com.ez.a=ERROR\n");
		LoggerUtil.easyReconfigureLog(properties.toString(), folder.resolve(LoggerUtil.LOG_FILE_NAME).toString());

		assertSame(before, ((LoggerContext) LogManager.getContext(false)).getConfiguration());
		for (LoggerContext context : Contexts.all()) {
			assertEquals(Level.ERROR, context.getConfiguration().getLoggers().get("com.ez.a").getLevel());
		}
	}

	private Path write(String name, String text) throws IOException {
		return Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8));
	}
}
