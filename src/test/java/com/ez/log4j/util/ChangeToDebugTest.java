/*
 * Checks that changeToDebug adds a com.ez logger to every logger context and then switches its
 * level between DEBUG and WARN.
 */
package com.ez.log4j.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.junit.jupiter.api.Test;

class ChangeToDebugTest {

	@Test
	void createsThenUpdatesTheComEzLoggerOfEveryContext() {
		for (LoggerContext context : Contexts.all()) {
			// Precondition: no context may hold the com.ez logger yet, so this test fails if
			// anything earlier in the same JVM has already created it.
			assertFalse(context.getConfiguration().getLoggers().containsKey(LoggerUtil.LOG_LOGGER_COM_EZ));
		}

		LoggerUtil.changeToDebug(true);
		for (LoggerContext context : Contexts.all()) {
			Configuration config = context.getConfiguration();
			LoggerConfig comEz = config.getLoggers().get(LoggerUtil.LOG_LOGGER_COM_EZ);
			assertEquals(Level.DEBUG, comEz.getLevel());
			// The created logger must sit directly under root, and a class logger below com.ez
			// must take DEBUG from it.
			assertSame(config.getRootLogger(), comEz.getParent());
			assertEquals(Level.DEBUG, context.getLogger("com.ez.some.Class").getLevel());
		}

		LoggerUtil.changeToDebug(false);
		for (LoggerContext context : Contexts.all()) {
			// Turning debug off keeps the logger and sets it to WARN instead of removing it.
			assertEquals(Level.WARN, context.getConfiguration().getLoggers().get(LoggerUtil.LOG_LOGGER_COM_EZ).getLevel());
			assertEquals(Level.WARN, context.getLogger("com.ez.some.Class").getLevel());
		}
	}
}
