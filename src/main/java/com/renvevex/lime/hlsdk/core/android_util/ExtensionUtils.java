/*
 * Works out an image MIME type for a content URI. It asks the content resolver first. If that
 * gives null, it reads the stream's first eight bytes and matches them against JPEG, PNG and
 * SVG/XML signatures. When neither step settles the type, image/png is returned as the default.
 */
package com.renvevex.lime.hlsdk.core.android_util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ExtensionUtils {

	public static String getImageMimeType(Context context, Uri uri) {
		String mime = context.getContentResolver().getType(uri);
		if (mime == null) {
			InputStream in = null;
			try {
				ContentResolver cr = context.getContentResolver();
				in = cr.openInputStream(uri);
				if (in == null) {
					return ExtensionConstants.MIME_TYPE_IMAGE_PNG;
				}
				mime = guessExtensionFromStream(in);
			} catch (IOException e) {
				e.printStackTrace();
				// A failure to open or read also gives the PNG default. The finally block below
				// still closes the stream, and any error from close is swallowed.
				mime = ExtensionConstants.MIME_TYPE_IMAGE_PNG;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception ignored) {}
				}
			}
		}
		return mime;
	}

	public static String guessExtensionFromStream(InputStream inputStream) throws IOException {
		final int length = 8;
		byte[] header = new byte[length];
		String extension = null;

		// There is a single read call. If it returns fewer than eight bytes, including -1 at end
		// of stream, the PNG default is returned.
		if (inputStream.read(header, 0, length) != length)
			return ExtensionConstants.MIME_TYPE_IMAGE_PNG;

		if (header[0] == (byte)0xFF && header[1] == (byte)0xD8)
			extension = "jpg";
		else if (header[0] == (byte)0x89 && header[1] == 0x50 && header[2] == 0x4E && header[3] == 0x47 &&
				header[4] == 0x0D && header[5] == 0x0A && header[6] == 0x1A && header[7] == 0x0A)
			extension = "png";
		else {
			// Neither binary signature matched, so the first four bytes are read as ASCII and
			// compared with the start of an XML declaration or of an svg tag.
			String s = new String(header, 0, 4, StandardCharsets.US_ASCII);
			if (s.equals("<?xm") || s.equals("<svg"))
				extension = "svg";
		}

		if (extension != null) {
			//noinspection SpellCheckingInspection
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		} else {
			return ExtensionConstants.MIME_TYPE_IMAGE_PNG;
		}
	}
}
