package com.dralevo.streamdownload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtil
{

	private FileUtil ()
	{
	}

	/**
	 * write stream to local storage
	 *
	 * @param localPath download destination file path
	 * @param inputStream file stream
	 * @return downloaded file, or null when writing failed
	 */
	public static File writeFile (String localPath, InputStream inputStream)
	{
		// A null stream returns null without creating a file.
		if (inputStream == null) return null;

		File file = new File (localPath);
		// write the inputStream to file
		try
		{
			// Both streams close here, including the caller's inputStream.
			try (FileOutputStream outputStream = new FileOutputStream (file);
			     InputStream input = inputStream)
			{
				byte[] buffer = new byte[1024];
				int length;

				while ( (length = input.read (buffer)) != -1)
				{
					outputStream.write (buffer, 0, length);
				}

				outputStream.flush ();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace ();
			return null;
		}
		catch (IOException e)
		{
			e.printStackTrace ();
			return null;
		}
		return file;
	}
}
