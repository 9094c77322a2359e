/*
 * Packs the log files found under the configured logging directory into a gzip-compressed TAR in
 * the app's files directory and returns its URI; readLogArchiveBytes builds that archive, reads it
 * into memory and deletes it. Names come from PropertyReader, and bytes flow from the TAR stream
 * through gzip and a buffer into the file.
 */
package com.renvevex.lime.hlsdk.misc;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.RegexFileFilter;

import timber.log.Timber;

public class LogArchiver
{
	public static final String SEPARATOR = "/";
	public static final String DOT = ".";

	/**
	 * Create a gzipped TAR archive from the log files
	 * 
	 * @param context context used to resolve the logging configuration and files directory
	 * @return URI of the archive
	 * @throws IOException
	 */
	public static URI createLogArchive(Context context) throws IOException
	{
		// Resolve archive directory
		String logginDirectory = PropertyReader.getProperty("logging.directory", context);
		String logginPrefix = PropertyReader.getProperty("logging.prefix", context);
		String loggingSuffix = PropertyReader.getProperty("logging.suffix", context);
		String archiveSuffix = PropertyReader.getProperty("logging.archive", context);
		File filesDir = context.getFilesDir();
		final File logsDirectory = new File(filesDir + SEPARATOR + logginDirectory);
		// The archive sits outside the logs directory, so the listing never includes it; opening
		// it truncates any earlier archive.
		final File outputFile = new File(filesDir + SEPARATOR + logginPrefix + DOT + archiveSuffix);

		// Create output stream
		OutputStream archiveOutputStream = null;
		OutputStream bufferedOutputStream = null;
		OutputStream gzipOutputStream = null;
		TarArchiveOutputStream tarOutputStream = null;
		try
		{
			// Create output stream
			archiveOutputStream = new FileOutputStream(outputFile);
			bufferedOutputStream = new BufferedOutputStream(archiveOutputStream);
			gzipOutputStream = new GzipCompressorOutputStream(bufferedOutputStream);
			// Wrap into TAR
			tarOutputStream = new TarArchiveOutputStream(gzipOutputStream);
			// POSIX modes write PAX headers when a size or name exceeds classic TAR field limits
			// instead of failing.
			tarOutputStream.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
			tarOutputStream.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);

			// Search log files
			String regex = "^" + logginPrefix + "(.*?)" + loggingSuffix + "(.*?)";
			// Prefix and suffix go in as raw regex matched against whole file names; for example,
			// prefix app and suffix log match app.log and app-2.log.1.
			IOFileFilter fileFilter = new RegexFileFilter(regex);

			// Search for log files
			final List<File> files = new ArrayList<File>(FileUtils.listFiles(logsDirectory, fileFilter, DirectoryFileFilter.DIRECTORY));
			for (int i = 0; i < files.size(); i++)
			{
				final File file = files.get(i);
				Timber.d("found log `"+file.getAbsolutePath()+"' (size="+ FileUtils.byteCountToDisplaySize(file.length())+")");
				// Entry names are relative to filesDir, so each keeps the logging directory as its
				// first path element.
				String entryPath = filesDir.toURI().relativize(new File(file.getAbsolutePath()).toURI()).getPath();
				TarArchiveEntry entry = new TarArchiveEntry(file, entryPath);
				// The declared size must equal the bytes written before closeArchiveEntry; each
				// file is read fully into memory.
				entry.setSize(file.length());
				tarOutputStream.putArchiveEntry(entry);
				final FileInputStream fileInputStream = new FileInputStream(file);
				try
				{
					tarOutputStream.write(IOUtils.toByteArray(fileInputStream));
				}
				finally
				{
					IOUtils.closeQuietly(fileInputStream);
				}
				tarOutputStream.closeArchiveEntry();
			}
		}
		catch (IOException e)
		{
			// The failure is logged and passed on to the caller.
			Timber.e(e, "exception while creating log archive");
			throw e;
		}
		finally
		{
			// Closing the TAR stream first writes its end records and, since it closes the stream
			// it wraps, the gzip trailer; the quiet closes after it cover streams left open when a
			// later constructor threw.
			IOUtils.closeQuietly(tarOutputStream);
			IOUtils.closeQuietly(archiveOutputStream);
			IOUtils.closeQuietly(bufferedOutputStream);
			IOUtils.closeQuietly(gzipOutputStream);
		}

		// Return URI to archive
		return outputFile.toURI();
	}

	public static byte[] readLogArchiveBytes(Context context) throws IOException
	{
		URI uri = createLogArchive(context);
		File archive = new File(uri);
		byte[] archiveBytes = FileUtils.readFileToByteArray(archive);
		// A failed delete is only logged, and the bytes are still returned.
		if (!archive.delete())
			Timber.w("failed to delete log archive");
		return archiveBytes;
	}
}
