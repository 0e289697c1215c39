/*
 * Holds the base URL, relative URL and destination file path for a download as unchangeable
 * values, filled in through the nested Builder, whose constructor takes all three.
 */
package com.dralevo.streamdownload;

public class InputParameter
{
	/**
	 * base url
	 */
	private final String baseUrl;

	/**
	 * relative url
	 */
	private final String relativeUrl;

	/**
	 * download file destination path
	 */
	private final String downloadFilePath;


	/**
	 * Copies the builder's fields once, so later changes to that Builder do not affect this
	 * instance.
	 */
	public InputParameter (Builder builder)
	{
		this.baseUrl = builder.baseUrl;
		this.relativeUrl = builder.relativeUrl;
		this.downloadFilePath = builder.downloadFilePath;
	}

	public String getBaseUrl ()
	{
		return baseUrl;
	}

	public String getRelativeUrl ()
	{
		return relativeUrl;
	}

	public String getDownloadFilePath ()
	{
		return downloadFilePath;
	}

	public static class Builder
	{
		String baseUrl;

		String relativeUrl;

		String downloadFilePath;

		public Builder (String baseUrl, String relativeUrl, String downloadFilePath)
		{
			this.baseUrl = baseUrl;
			this.relativeUrl = relativeUrl;
			this.downloadFilePath = downloadFilePath;
		}

		public InputParameter build ()
		{
			return new InputParameter (this);
		}
	}
}
