package com.ez.log4j.util;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.impl.Log4jContextFactory;

/** The logger contexts that LoggerUtil walks through. */
final class Contexts {

	/** Held here: the selector keeps its contexts by weak reference. */
	private static LoggerContext second;

	private Contexts() {
	}

	/** Makes a second context beside the default one, so that "every context" means more than one. */
	static List<LoggerContext> all() {
		LogManager.getContext(false);
		if (second == null) {
			second = (LoggerContext) LogManager.getContext(new URLClassLoader(new URL[0], null), false);
		}
		List<LoggerContext> contexts = ((Log4jContextFactory) LogManager.getFactory()).getSelector().getLoggerContexts();
		if (contexts.size() < 2) {
			throw new IllegalStateException("expected two logger contexts, found " + contexts.size());
		}
		return contexts;
	}
}
