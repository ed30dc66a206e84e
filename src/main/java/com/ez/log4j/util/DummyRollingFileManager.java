package com.ez.log4j.util;

import com.ez.eclient.logging.preferences.PreferenceConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.appender.rolling.RolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy;

public class DummyRollingFileManager extends RollingFileManager {

	// copies the settings of the given manager, using the new file name
	protected DummyRollingFileManager(RollingFileManager rollingFileManager, Layout layout, String fileName) {
		// The pattern is read from the given manager's pattern processor, so a new pattern has to
		// be set there first. The output stream, advertise URI and file permissions are passed as
		// null, and no header is written.
		this(rollingFileManager.getLoggerContext(), fileName, rollingFileManager.getPatternProcessor().getPattern(),
				null, rollingFileManager.isAppend(), 
				rollingFileManager.isCreateOnDemand(), rollingFileManager.getFileSize(),
				rollingFileManager.getFileTime(), rollingFileManager.getTriggeringPolicy(),
				rollingFileManager.getRolloverStrategy(), null, layout, null,
				rollingFileManager.getFileOwner(), rollingFileManager.getFileGroup(), 
				false, rollingFileManager.getByteBuffer()
		);
	}
	
	// gives access to the protected constructor of the superclass
	protected DummyRollingFileManager(final LoggerContext loggerContext, 
			final String fileName, final String pattern, 
			OutputStream os, final boolean append, final boolean createOnDemand, 
			final long size, final long initialTime, 
			final TriggeringPolicy triggeringPolicy, final RolloverStrategy rolloverStrategy,
			final String advertiseURI, final Layout<? extends Serializable> layout,
			final String filePermissions, 
			final String fileOwner, final String fileGroup, 
			final boolean writeHeader, final ByteBuffer byteBuffer
	) { 
		super(loggerContext, fileName, pattern, os, append, 
				createOnDemand, size, initialTime, 
				triggeringPolicy, rolloverStrategy,
				advertiseURI, layout, 
				filePermissions, fileOwner, fileGroup, 
				writeHeader, byteBuffer
		);
	}

	/**
	 * Create a dummy Manager given a real one
	 * @param rollingFileManager
	 * @param layout
	 * @param fileName
	 * @return the dummy manager
	 */
	public static DummyRollingFileManager createDummyRollingFileManager(RollingFileManager rollingFileManager, Layout layout, 
			String fileName) {
		// Builds a new manager; the given one is only read.
		return new DummyRollingFileManager(rollingFileManager, layout, fileName);
	}

	/**
	 * Points the output stream to the current logging path and returns that path as the name
	 */
	@Override
	public String getName() {
		// Every call closes the previous stream and opens the log file in the OLD_LOGGING_PATH
		// folder in append mode as the output stream. The returned name is that folder, not the
		// file name given to the constructor.
		try {
			if (hasOutputStream())
				getOutputStream().close();
			super.setOutputStream(new FileOutputStream(new File(PreferenceConstants.OLD_LOGGING_PATH, LoggerUtil.LOG_FILE_NAME), true));
		} catch (IOException e) {
			logError("Unable to open the log file in " + PreferenceConstants.OLD_LOGGING_PATH, e);
		}
		return PreferenceConstants.OLD_LOGGING_PATH;
	}
}
