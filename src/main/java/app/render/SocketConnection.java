/*
 * Wraps a socket into a Protocol with background reader and writer threads. It also URL-encodes
 * strings and describes a whole 64 by 64 tile map region decoded from a byte stream. readFields
 * must run before decodeData, whose size check compares against the header fields it sets.
 * Equality and hashing cover only the region width and height.
 */
package app.render;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketConnection extends MapChunk {

	public static DownloadChunk sharedLoader;

	public static Protocol openStreams(Socket socket) throws IOException {
		Protocol bundle = new Protocol(5);
		bundle.socket = socket;
		// Reads block for at most 30000 ms, Nagle's algorithm is off so small writes go out at
		// once, and both socket buffers request 64 KiB.
		socket.setSoTimeout(30000);
		socket.setTcpNoDelay(true);
		socket.setReceiveBufferSize(65536);
		socket.setSendBufferSize(65536);
		InputStream inputStream = socket.getInputStream();
		// Input is drained by a daemon thread into a 40001-byte buffer that starts empty; being a
		// daemon, the thread does not keep the JVM alive, and it starts before the bundle is
		// returned.
		StreamPump pump = new StreamPump();
		pump.readIndex = 0;
		pump.writeIndex = 0;
		pump.input = inputStream;
		pump.capacity = 40001;
		pump.buffer = new byte[pump.capacity];
		Thread inputThread = new Thread(pump);
		pump.thread = inputThread;
		inputThread.setDaemon(true);
		inputThread.start();
		bundle.input = pump;

		OutputStream outputStream = socket.getOutputStream();
		// Output mirrors the input side, with a 5001-byte buffer and its own daemon thread.
		StreamWriter writer = new StreamWriter();
		writer.readIndex = 0;
		writer.writeIndex = 0;
		writer.output = outputStream;
		writer.capacity = 5001;
		writer.buffer = new byte[writer.capacity];
		Thread outputThread = new Thread(writer);
		writer.thread = outputThread;
		outputThread.setDaemon(true);
		outputThread.start();
		bundle.output = writer;
		return bundle;
	}

	/**
	 * URL-encode a string; letters, digits and `.*-_` pass through, spaces become '+', everything else is hex-escaped.
	 */
	public static String urlEncode(String text) {
		int length = text.length();
		StringBuilder builder = new StringBuilder(length);
		for (int index = 0; index < length; index++) {
			char character = text.charAt(index);
			// Letters, digits and the four listed symbols are copied as they are; for example "a
			// b" becomes "a+b".
			if ((character >= 'a' && character <= 'z') || (character >= 'A' && character <= 'Z')
					|| (character >= '0' && character <= '9') || character == '.' || character == '-'
					|| character == '*' || character == '_') {
				builder.append(character);
			} else if (character == ' ') {
				builder.append('+');
			} else {
				// Every other character becomes one byte from CacheFiles.toByte, written as % and
				// two uppercase hex digits; masking after the shift keeps negative bytes to two
				// digits, so byte 0x26 gives %26.
				byte encoded = CacheFiles.toByte(character);
				builder.append('%');
				int firstChar = (encoded >> 4) & 0xF;
				if (firstChar >= 10) {
					builder.append((char) (firstChar + 'A' - 10));
				} else {
					builder.append((char) (firstChar + '0'));
				}
				int secondChar = encoded & 0xF;
				if (secondChar >= 10) {
					builder.append((char) (secondChar + 'A' - 10));
				} else {
					builder.append((char) (secondChar + '0'));
				}
			}
		}
		return builder.toString();
	}

	@Override
	public final void decodeData(ByteReader reader) {
		// Same layout as the 8 by 8 block decoder but covering the whole region; the layerCount
		// set by readFields is capped at 4.
		this.layerCount = Math.min(this.layerCount, 4);
		this.tileIds = new short[1][64][64];
		this.secondaryTileIds = new short[this.layerCount][64][64];
		this.tileOrientations = new byte[this.layerCount][64][64];
		this.tileSubtypes = new byte[this.layerCount][64][64];
		this.overlays = new TileObject[this.layerCount][64][64][];
		int contentVersion = reader.readUnsignedByte();
		// The version byte must be 0 and the sizes must match readFields, otherwise an
		// IllegalStateException with an empty message is thrown.
		if (contentVersion != 0) {
			throw new IllegalStateException("");
		}
		int tilesPerAxis = reader.readUnsignedByte();
		int tilesHigh = reader.readUnsignedByte();
		if (tilesPerAxis != this.regionWidth || tilesHigh != this.regionHeight) {
			throw new IllegalStateException("");
		}
		// All 4096 tiles are read with x as the outer loop, at region-local coordinates.
		for (int tx = 0; tx < 64; tx++) {
			for (int ty = 0; ty < 64; ty++) {
				this.readTile(tx, ty, reader);
			}
		}
	}

	@Override
	public final boolean equals(Object other) {
		if (!(other instanceof SocketConnection)) {
			return false;
		}
		MapChunk region = (SocketConnection) other;
		// Only width and height count, so any two whole-region chunks of equal size are equal and
		// hash alike.
		return region.regionWidth == this.regionWidth && this.regionHeight == region.regionHeight;
	}

	public final void readFields(ByteReader reader) {
		// The first byte must be 0 despite its name; the remaining fields must be read in this
		// order, and decodeData relies on the width, height and layerCount set here.
		int tilesPerAxis = reader.readUnsignedByte();
		if (tilesPerAxis != 0) {
			throw new IllegalStateException("");
		}
		this.plane = reader.readUnsignedByte();
		this.layerCount = reader.readUnsignedByte();
		this.regionX = reader.readUnsignedShort();
		this.regionY = reader.readUnsignedShort();
		this.regionWidth = reader.readUnsignedShort();
		this.regionHeight = reader.readUnsignedShort();
		this.archiveIndex = reader.readSmartOrMinusOne();
		this.archiveId = reader.readSmartOrMinusOne();
	}

	@Override
	public final int hashCode() {
		// Height is shifted 8 bits above width: width 64 and height 64 give 16448.
		return this.regionWidth | (this.regionHeight << 8);
	}

}
