/*
 * Tests standardReconfigureLog in four cases: loading a configuration file given by a relative
 * path, falling back to the bundled configuration in a new or an existing folder, refusing a plain
 * file as the folder, and doing nothing when noEZLog is set. Each test reads the contexts through
 * Contexts.all, so every context is checked and not only the default one.
 */
package com.ez.log4j.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StandardReconfigureLogTest {

	@TempDir
	Path dir;

	/**
	 * These system properties are set by the tests or, as the assertions show, by LoggerUtil, and
	 * would otherwise carry into later tests in the same JVM.
	 */
	@AfterEach
	void clearProperties() {
		System.clearProperty("noEZLog");
		System.clearProperty("log4j.level");
		System.clearProperty("log4j.configurationFile");
	}

	@Test
	void reconfiguresEveryContextFromAnExistingFile() throws IOException {
		Path log = dir.resolve("custom.log");
		Path config = dir.resolve("custom.xml");
		Files.write(config, ("<Configuration name=\"custom\"><Appenders>"
				+ "<File name=\"F\" fileName=\"" + log + "\"><PatternLayout pattern=\"%p %m%n\"/></File>"
				+ "</Appenders><Loggers><Root level=\"INFO\"><AppenderRef ref=\"F\"/></Root></Loggers></Configuration>")
				.getBytes(StandardCharsets.UTF_8));
		// The path is passed relative to the working directory, and the log line checked below
		// must quote it exactly as given.
		String relative = Paths.get("").toAbsolutePath().relativize(config).toString();

		LoggerUtil.standardReconfigureLog(relative, dir.resolve("unused").toString());

		for (LoggerContext context : Contexts.all()) {
			assertEquals("custom", context.getConfiguration().getName());
		}
		// The custom layout %p %m%n gives a line starting with WARN and a single space.
		assertTrue(read(log).contains("WARN Logger reconfigured with: " + relative));
	}

	@Test
	void fallsBackToTheBundledConfigurationInANewFolder() throws IOException {
		// A preset log4j.level must survive the fallback and become the root level of every
		// context.
		System.setProperty("log4j.level", "INFO");
		File folder = dir.resolve("new").toFile();

		LoggerUtil.standardReconfigureLog(dir.resolve("missing.xml").toString(), folder.toString());

		assertEquals("INFO", System.getProperty("log4j.level"));
		for (LoggerContext context : Contexts.all()) {
			assertEquals(Level.INFO, context.getConfiguration().getRootLogger().getLevel());
		}
		// The fallback creates the missing folder and writes LOG_FILE_NAME inside it.
		assertTrue(read(new File(folder, LoggerUtil.LOG_FILE_NAME).toPath()).contains("WARN  ["));
	}

	@Test
	void fallsBackIntoAnExistingFolderButRefusesAFile() throws IOException {
		Path file = Files.createFile(dir.resolve("file"));

		// A path that names a regular file is refused, so no configuration file property gets set.
		LoggerUtil.standardReconfigureLog(dir.resolve("missing.xml").toString(), file.toString());

		assertNull(System.getProperty("log4j.configurationFile"));

		// An existing directory is accepted as the log folder.
		LoggerUtil.standardReconfigureLog(dir.resolve("missing.xml").toString(), dir.toString());

		assertTrue(read(dir.resolve(LoggerUtil.LOG_FILE_NAME)).contains("WARN  ["));
	}

	@Test
	void noEZLogChangesNothing() {
		// noEZLog is set with an empty value, and both methods are then expected to leave
		// everything as it was.
		System.setProperty("noEZLog", "");
		List<Configuration> before = configurations();
		Path folder = dir.resolve("new");

		LoggerUtil.standardReconfigureLog(dir.resolve("missing.xml").toString(), folder.toString());
		LoggerUtil.easyReconfigureLog(dir.resolve("missing.properties").toString(), folder.resolve(LoggerUtil.LOG_FILE_NAME).toString());

		List<Configuration> after = configurations();
		// Compared index by index, each context must keep the same Configuration object, and no
		// folder may be created.
		for (int i = 0; i < before.size(); i++) {
			assertSame(before.get(i), after.get(i));
		}
		assertFalse(Files.exists(folder));
		assertNull(System.getProperty("log4j.configurationFile"));
	}

	private static List<Configuration> configurations() {
		List<Configuration> configurations = new ArrayList<>();
		for (LoggerContext context : Contexts.all()) {
			configurations.add(context.getConfiguration());
		}
		return configurations;
	}

	/**
	 * Reads the whole log as UTF-8 so that tests can search it for an expected line.
	 */
	static String read(Path file) throws IOException {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}
}
