/*
 * serialize and deserialize round-trip a Serializable object graph through Java object streams,
 * while bitmapToBytes and bytesToBitmap do the same for pictures as PNG. Bytes written by one
 * method are meant to be read only by its partner.
 */
package com.pelrirex.traveller_shandong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns the objects and pictures kept offline into BLOB column values and back.
 */
public final class BlobCodec {

	public static byte[] serialize(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the object stream's buffer into the byte array; reading the bytes before
		// this could miss the last written data.
		out.close();
		return bytes.toByteArray();
	}

	public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 is ignored by the encoder.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		bytes.close();
		return bytes.toByteArray();
	}

	/**
	 * Returns null for a column that holds no picture.
	 */
	public static Bitmap bytesToBitmap(byte[] data) {
		if (data == null) {
			return null;
		}
		// Bytes that are not a decodable image also yield null.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
