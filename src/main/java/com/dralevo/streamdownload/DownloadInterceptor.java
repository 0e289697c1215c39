package com.dralevo.streamdownload;

import com.dralevo.util.DownloadListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Network interceptor that reports download progress to the listener as the response body is
 * read. The callbacks run on the thread that reads the body.
 */
public class DownloadInterceptor implements Interceptor
{
	private final DownloadListener downloadListener;

	public DownloadInterceptor (DownloadListener downloadListener)
	{
		this.downloadListener = downloadListener;
	}

	@Override
	public Response intercept (Chain chain) throws IOException
	{
		Response response = chain.proceed (chain.request ());
		// Without a listener there is nothing to report, so the response passes as is.
		if (downloadListener == null)
		{
			return response;
		}
		return response.newBuilder ()
				.body (new ProgressResponseBody (response.body (), downloadListener))
				.build ();
	}

	private static class ProgressResponseBody extends ResponseBody
	{
		private final ResponseBody responseBody;
		private final DownloadListener downloadListener;
		private BufferedSource bufferedSource;

		ProgressResponseBody (ResponseBody responseBody, DownloadListener downloadListener)
		{
			this.responseBody = responseBody;
			this.downloadListener = downloadListener;
		}

		@Override
		public MediaType contentType ()
		{
			return responseBody.contentType ();
		}

		@Override
		public long contentLength ()
		{
			return responseBody.contentLength ();
		}

		@Override
		public BufferedSource source ()
		{
			if (bufferedSource == null)
			{
				bufferedSource = Okio.buffer (progressSource (responseBody.source ()));
			}
			return bufferedSource;
		}

		private Source progressSource (Source source)
		{
			return new ForwardingSource (source)
			{
				long totalBytesRead = 0L;

				@Override
				public long read (Buffer sink, long byteCount) throws IOException
				{
					long bytesRead = super.read (sink, byteCount);
					// -1 marks the end of the body; the last chunk has already been reported.
					if (bytesRead != -1)
					{
						totalBytesRead += bytesRead;
						long total = contentLength ();
						// Percentage of the known length, or -1 when the server sent no length.
						float progress = total > 0 ? totalBytesRead * 100f / total : -1f;
						downloadListener.onProgress (progress, totalBytesRead / 1024, total > 0 ? total / 1024 : -1);
					}
					return bytesRead;
				}
			};
		}
	}
}
