/*
 * Defines MIME type string constants and static predicates that classify a MIME type string. Some
 * predicates test a type prefix or a substring, and others need an exact, case-sensitive match
 * against the constants.
 */
package com.renvevex.lime.hlsdk.core.android_util;

//Warning: If you add new mime type please add appropriate handling like isImageMimeTyp
public class ExtensionConstants {

	public static final String MIME_TYPE_IMAGE_JPG = "image/jpg";
	public static final String MIME_TYPE_IMAGE_JPEG = "image/jpeg";
	public static final String MIME_TYPE_IMAGE_PNG = "image/png";
	public static final String MIME_TYPE_IMAGE_GIF = "image/gif";
	public static final String MIME_TYPE_IMAGE_WEBP = "image/webp";
	public static final String MIME_TYPE_VIDEO_MP4 = "video/mp4";
	public static final String MIME_TYPE_AUDIO_MP3 = "audio/mpeg";
	public static final String MIME_TYPE_PDF = "application/pdf";
	public static final String MIME_TYPE_TEXT = "text/plain";

	/**
	 * This is a prefix test only, so any subtype counts: "audio/ogg" returns true. A null argument
	 * throws NullPointerException, as it does in the other prefix and substring checks.
	 */
	public static boolean isAudioMimeType(String mimeType) {
		return (mimeType.startsWith("audio"));
	}

	public static boolean isVideoMimeType(String mimeType) {
		return (mimeType.startsWith("video"));
	}

	public static boolean isPDFMimeType(String mimeType) {
		// Calling equals on the constant makes a null argument return false instead of throwing.
		return MIME_TYPE_PDF.equals(mimeType);
	}

	public static boolean isImageMimeType(String mimeType) {
		return (mimeType.startsWith("image"));
	}

	/**
	 * Returns true for image types whose string contains "svg" or "png", such as "image/svg+xml".
	 * "image/jpeg" gives false.
	 */
	public static boolean isImagePotentialyTrasparent(String mimeType) {
		return isImageMimeType(mimeType) &&
				(mimeType.contains("svg") || mimeType.contains("png"));
	}

	public static boolean isImageSVGMimeType(String mimeType) {
		return (mimeType.startsWith("image") && mimeType.contains("svg"));
	}

	/**
	 * Every image type passes except those containing "tiff", so "image/tiff" is false while
	 * "image/bmp" is true.
	 */
	public static boolean isImageCanBeShown(String mimeType) {
		return isImageMimeType(mimeType) &&
				(!mimeType.contains("tiff"));
	}

	/**
	 * This needs an exact match with one of the three constants, so "image/webp" or "IMAGE/PNG"
	 * give false.
	 */
	public static boolean isNativelySupportedImageType(String mimeType) {
		return  MIME_TYPE_IMAGE_JPEG.equals(mimeType) ||
				MIME_TYPE_IMAGE_PNG.equals(mimeType) ||
				MIME_TYPE_IMAGE_JPG.equals(mimeType);
	}

	public static boolean isAnimatedImageType(String mimeType) {
		return
				MIME_TYPE_IMAGE_GIF.equals(mimeType) ||
						MIME_TYPE_IMAGE_WEBP.equals(mimeType);
	}
}
