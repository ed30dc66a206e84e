/*
 * Checks that easyReconfigureLog, with no earlier standard reconfiguration, moves the log file and
 * applies levels from a properties file in every logger context.
 */
package com.ez.log4j.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A program that never called standardReconfigureLog: its contexts load the bundled conf/log4j2.xml. */
class EasyReconfigureLogAloneTest {

	@TempDir
	Path dir;

	@Test
	void movesTheLogWithoutStandardReconfigure() throws IOException {
		Path properties = Files.write(dir.resolve("levels.properties"), "com.ez.a=INFO\n".getBytes(StandardCharsets.UTF_8));
		Path log = dir.resolve("logs").resolve(LoggerUtil.LOG_FILE_NAME);
		// The second context is created first, so the reconfiguration has to reach more than the
		// default context.
		Contexts.all();

		LoggerUtil.easyReconfigureLog(properties.toString(), log.toString());

		LogManager.getLogger("com.ez.a.Job").info("moved");
		// The expected line pads the level to five characters, which is why two spaces follow
		// INFO.
		assertTrue(StandardReconfigureLogTest.read(log).contains("INFO  [com.ez.a.Job] moved"));
		for (LoggerContext context : Contexts.all()) {
			assertEquals(Level.INFO, context.getConfiguration().getLoggers().get("com.ez.a").getLevel());
		}
	}
}
