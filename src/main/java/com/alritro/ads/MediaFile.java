package com.alritro.ads;

import java.net.URL;

/**
 * One encoded rendition of a linear creative's video asset.
 */
public final class MediaFile
{
	/**
	 * The delivery field stores an int rather than this enum.
	 */
	public enum Delivery {
		PROGRESSIVE,
		STREAMING
	}
	/**The pixel dimensions of the video*/
	int width, height;
	/**The bitrate of the video*/
	int bitrate;
	/**MIME type for the file container*/
	String mimeType;
	/*Attribute supplied only when <MediaFile> represents interactive file executed in video player.
	 * Defines the technology used for multimedia file (e.g. VPAID)*/	
	String apiFramework;
	/**Streaming or progressive?*/
	public int delivery;
	/** The target of this file */
	public URL url;
}
