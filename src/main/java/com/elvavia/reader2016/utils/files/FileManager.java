/*
 * Static file helpers: streaming an input stream into a file with optional percent progress,
 * deleting a file or directory tree, and finding the app's data directory. saveFile creates
 * missing parent directories and the file, copies in 4096-byte chunks, and closes both streams
 * whatever happens.
 */
package com.elvavia.reader2016.utils.files;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileManager
{
	public static boolean saveFile(File path, InputStream inputStream)
	{
		return saveFile(path, inputStream, null);
	}

	public static boolean saveFile(File path, InputStream inputStream, SavingProgressListener listener)
	{
		final int BUFFER_SIZE = 4096;
		System.currentTimeMillis();

		int total = -1;
		try
		{
			// The bytes available now are taken as the total. On failure the total stays -1 and
			// progress is reported as unknown.
			total = inputStream.available();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		final int totalFinal = total;

		int current = 0;
		int lastPercent = 0;
		FileOutputStream outputStream = null;
		try
		{
			final File parent = path.getParentFile();
			// A failed mkdirs is only logged, and the copy is still tried.
			if (!parent.exists() && !parent.mkdirs())
			{
				Log.e(FileManager.class.getName(), "saveFile mkdirs failed!");
			}

			if (!path.exists() && !path.createNewFile())
			{
				Log.e(FileManager.class.getName(), "saveFile createNewFile failed!");
			}

			outputStream = new FileOutputStream(path);

			byte[] buffer = new byte[BUFFER_SIZE];
			int length;

			if (listener != null)
			{
				if (totalFinal == -1)
				{
					listener.onSavingProgress(-1);
				}
				else
				{
					listener.onSavingProgress(0);
				}
			}

			while ((length = inputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, length);

				// Progress is only sent when the total is positive and the whole percent changes.
				// With a total of 10000, the first 4096-byte read reports 40.
				if (totalFinal > 0)
				{
					current += length;
					int percents = current * 100 / totalFinal;
					if (lastPercent != percents)
					{
						if (listener != null)
						{
							listener.onSavingProgress(percents);
						}
						lastPercent = percents;
					}
				}
			}

			outputStream.flush();
			System.currentTimeMillis();
			// True only when every chunk was written and flushed; any IOException gives false.
			return true;
		}
		catch (final FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// The caller's input stream is closed here too, so it cannot be reused after the
				// call.
				inputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	public static void deleteFile(final File pathToFileOrDirToRemove)
	{
		if (pathToFileOrDirToRemove.exists())
		{
			if (pathToFileOrDirToRemove.isDirectory())
			{
				// Children go first because a directory must be empty before delete succeeds.
				for (File file : pathToFileOrDirToRemove.listFiles())
				{
					deleteFile(file);
				}
			}

			if (!pathToFileOrDirToRemove.delete())
			{
				Log.e(FileManager.class.getName(), "deleteFile failed!");
			}
		}
	}

	public static String getAppDirectory(Context context) throws PackageManager.NameNotFoundException
	{
		final PackageManager manager = context.getPackageManager();
		final PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
		// The data directory of this app's own package.
		return packageInfo.applicationInfo.dataDir;
	}

	public interface SavingProgressListener
	{
		/**
		 * @param progress saving progress in percents or -1 if progress is not known or undefined
		 */
		void onSavingProgress(int progress);
	}
}
