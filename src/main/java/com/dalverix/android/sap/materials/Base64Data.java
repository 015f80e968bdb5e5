/*
 * Collects Base64 text chunks by decoding each one as it arrives and appending the bytes to an
 * in-memory stream, then returns all bytes joined in call order.
 */
package com.dalverix.android.sap.materials;

import com.dalverix.android.sap.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.kobjects.base64.Base64;

public class Base64Data
{
	private static final String LOG_TAG = "Base64Data";

	private ByteArrayOutputStream bos = new ByteArrayOutputStream();

	public void append(String base64Chunk) throws IOException {
		byte[] decoded = Base64.decode(base64Chunk);
		bos.write(decoded);
	}

	/**
	 * Returns a copy of everything appended so far, or null if flushing fails, and closes the
	 * stream afterwards in either case.
	 */
	public byte[] retrieveDecodedData()
	{
		try {
			bos.flush();
			return bos.toByteArray();
		} catch( IOException e ) {
			Logger.e(LOG_TAG, "error retrieving decoded base 64 data", e);
			return null;
		} finally {
			try {
				bos.close();
			} catch( IOException e ) {
				// ignore
			}
		}
	}

	public void destroy()
	{
		try {
			bos.close();
		} catch( IOException e ) {
			// ignore
		}
	}
}
