package app.render;


import java.io.IOException;
import java.util.zip.CRC32;

/**
 * The client resource loader.
 */
public final class ResourceLoader {

	/**
	 * The current stage of this resource loader; reset to 0 when a connection is opened.
	 */
	public int status = 0;

	/**
	 * The time at which the last activity was performed by this resource loader.
	 */
	public long lastActivityTime;

	public boolean active;

	/**
	 * The connection being used by this resource loader.
	 */
	public Protocol connection;

	public final PacketBuffer headerBuffer;

	/**
	 * The buffer the index entries are read from.
	 */
	public PacketBuffer inputBuffer;

	/**
	 * The request currently being received.
	 */
	public CacheEntry currentRequest;

	/**
	 * The buffer receiving the data of the current request.
	 */
	public PacketBuffer pendingBuffer;

	/**
	 * Urgent requests waiting to be sent.
	 */
	public final NodeCache pendingRequests;

	/**
	 * The amount of {@link CacheEntry} instances currently in {@link #pendingRequests}.
	 */
	public int completedCount;

	/**
	 * Urgent requests already sent; moved back to {@link #pendingRequests} when a connection is opened.
	 */
	public final NodeCache urgentQueue;

	/**
	 * The amount of {@link CacheEntry} instances currently in {@link #urgentQueue}.
	 */
	public int queuedCount;

	/**
	 * A linked list holding all queued non-urgent requests.
	 */
	public final SessionData requestList;

	/**
	 * Non-urgent requests waiting to be sent.
	 */
	public final NodeCache idleCache;

	/**
	 * The amount of {@link CacheEntry} instances currently in {@link #idleCache}.
	 */
	public int idleCount;

	/**
	 * Non-urgent requests already sent; moved back to {@link #idleCache} when a connection is opened.
	 */
	public final NodeCache idleQueue;

	/**
	 * The amount of {@link CacheEntry} instances currently in {@link #idleQueue}.
	 */
	public int idleSize;

	public final DownloadChunk[] entries;
	public int lastId;

	public int idMask;

	/**
	 * Sent to the server after a connection is opened, if non-zero.
	 */
	public byte pendingWriteFlag;

	public int readOffset;

	/**
	 * The number of failed writes on the connection.
	 */
	public int errorCount;

	/**
	 * CRC32 checksum calculator.
	 */
	public final CRC32 crc;

	public int queueDepth;

	/**
	 * Instantiates a new client resource loader.
	 */
	public ResourceLoader() {
		// The request list is circular around a sentinel and is empty when the sentinel points to
		// itself.
		this.completedCount = 0;
		this.queuedCount = 0;
		SessionData list = new SessionData();
		LinkedNode sentinel = new LinkedNode();
		list.data = sentinel;
		sentinel.queueNext = sentinel;
		sentinel.queuePrevious = sentinel;
		requestList = list;
		idleCache = new NodeCache(4096, 1);
		idleCount = 0;
		idleQueue = new NodeCache(4096, 1);
		idleSize = 0;
		headerBuffer = new PacketBuffer(8);
		queueDepth = 0;
		crc = new CRC32();
		pendingRequests = new NodeCache(4096, 1);
		urgentQueue = new NodeCache(32, 1);
		entries = new DownloadChunk[256];
		lastId = -1;
		idMask = 255;
		pendingWriteFlag = (byte) 0;
		readOffset = 0;
		status = 0;
		errorCount = 0;
	}

	public final void loadEntry(final int index, final DownloadChunk chunk) {
		// Entries are 8 bytes each after a 5-byte header, e.g. index 3 reads from position 29.
		inputBuffer.position = (index * 8) + 4 + 1;
		if ((inputBuffer.position) >= (inputBuffer.buffer.length)) {
			// An index past the end marks a reverse chunk as state 2 with empty arrays; any other
			// chunk throws.
			if (chunk.reverse) {
				chunk.state = 2;
				chunk.groupIds = new int[0];
				chunk.groupCrcs = new int[0];
				chunk.groupVersions = new int[0];
				chunk.fileCounts = new int[0];
				chunk.fileIds = new int[0][];
				chunk.groupData = new Object[0];
				chunk.fileData = new Object[0][];
			} else
				throw new RuntimeException("");
			return;
		}
		final int expectedCrc = this.inputBuffer.readInt();
		final int headerCheck = this.inputBuffer.readInt();

		chunk.expectedCrc = expectedCrc;
		chunk.headerCheck = headerCheck;

		final CacheWriter2 cacheReader = chunk.remoteModel;
		if (((cacheReader) != (null))) {
			final int i = chunk.index;
			byte[] data = null;
			// Data for this archive and key found in RequestWorker's queue is used instead of
			// reading the archive. The queue stays locked while it is scanned.
			synchronized (RequestWorker.pendingRequests) {
				ScriptOps4 m = (ScriptOps4) RequestWorker.pendingRequests.previousNode();
				while (m != null) {
					if (m.key == i && (cacheReader) == (m.reader) && m.index == 0) {
						data = m.data;
						break;
					}
					m = (ScriptOps4) RequestWorker.pendingRequests.nextNode();
				}
			}
			if (((data) != (null))) {
				chunk.onBlockData(cacheReader, i, data, true);
			} else {
				chunk.onBlockData(cacheReader, i, cacheReader.read(i), true);
			}
		} else {
			// Without a local archive, the entry is requested from the owner under group 255.
			chunk.owner.request(chunk, 255, chunk.index, expectedCrc, (byte) 0, true);
		}
	}

	/**
	 * Sends a 4-byte message: 2 on success or 3 otherwise, followed by three zero bytes. A failed
	 * send closes the connection, counts an error and drops it.
	 */
	public final void closeConnection(final boolean success) {
		if (((connection) != (null))) {
			try {
				final PacketBuffer buffer = new PacketBuffer(4);
				buffer.writeByte(success ? 2 : 3);
				buffer.writeMediumBigEndian(0);
				connection.send(4, buffer.buffer);
			} catch (final IOException e) {
				try {
					connection.close();
				} catch (final Exception ignored) {
				}

				errorCount++;
				connection = null;
			}
		}
	}

	/**
	 * Replaces the current connection, sends the initial state and puts all
	 * requests that were already sent back into their waiting queues.
	 *
	 * @param connection the new connection
	 * @param close      passed on to {@link #closeConnection(boolean)}
	 */
	public final void open(final Protocol connection, final boolean close) {
		/**
		 * Close current connection
		 */
		if ((this.connection != null)) {
			try {
				this.connection.close();
			} catch (Exception e) {
				// ignored
			}
			this.connection = null;
		}
		/**
		 *	Set new connection
		 */
		this.connection = connection;
		// Sent on the new connection before any requests are resent.
		this.closeConnection(close);
		/**
		 *  Setup variables
		 */
		headerBuffer.position = 0;
		currentRequest = null;
		pendingBuffer = null;
		queueDepth = 0;

		CacheEntry cache;
		for (; ; ) {
			// Urgent requests already sent are drained first into pendingRequests, with both
			// counters adjusted.
			cache = (CacheEntry) this.urgentQueue.rewind();
			/**
			 * Add sent requests back to the waiting queues
			 */
			if (cache != null) {
				pendingRequests.insert(cache, cache.key);
				this.completedCount++;
				this.queuedCount--;
				continue;
			}
			while ((cache = (CacheEntry) idleQueue.rewind()) != null) {
				{
					SessionData list = this.requestList;
					if (cache.queuePrevious != null) {
						cache.detach();
					}
					// Returned non-urgent requests are linked at the head of requestList, while
					// request() appends at the tail.
					LinkedNode head = (LinkedNode) list.data;
					cache.queuePrevious = head;
					cache.queueNext = head.queueNext;
					head.queueNext = cache;
					cache.queueNext.queuePrevious = cache;
				}
				idleCache.insert(cache, cache.key);
				idleCount++;
				idleSize--;
			}
			break;
		}

		if (pendingWriteFlag != 0 && this.connection != null) {
			try {
				PacketBuffer buffer = new PacketBuffer(4);
				buffer.writeByte(4);
				buffer.writeByte(pendingWriteFlag);
				buffer.writeShortOrderA(0);
				this.connection.send(4, buffer.buffer);
			} catch (IOException e) {
				try {
					this.connection.close();
				} catch (Exception e2) {
					//ignored
				}
				this.errorCount++;
				this.connection = null;
			}
		}
		// status and lastActivityTime are reset even when the connection was dropped above.
		this.status = 0;
		this.lastActivityTime = ObjectDef2.monotonicMillis();


	}

	/**
	 * One step of the update-server client: sends waiting requests, urgent ones first, and reads
	 * what has arrived. Returns false when the connection is missing or was dropped (a read or
	 * write failed, a CRC did not match, or nothing arrived for 30 seconds while requests were
	 * out); the caller then opens a new one, and {@link #open} sends the unanswered requests again.
	 *
	 * Wire format. Every client message is 4 bytes: a request is 1 (urgent) or 0 (prefetch), the
	 * archive byte and the group as a big-endian short; {@link #closeConnection} sends 2 or 3 and
	 * three zeros; {@link #open} sends 4, the flag and a zero short. A response starts with an
	 * 8-byte header: archive byte, group short, compression byte, length int (the container's
	 * data length). The container follows: when compression is not 0, the uncompressed length
	 * int, then length bytes. The response goes in blocks of 512 bytes: the first block holds the
	 * header and 504 bytes, each later block a 0xFF byte and 511 bytes. Archive 255 group 255 is
	 * the master index (8 bytes per archive after the container header: CRC, revision).
	 */
	public final boolean process() {
		long now = ObjectDef2.monotonicMillis();
		if (this.queueDepth == 0) {
			this.lastActivityTime = now;
		}
		if (this.completedCount + this.idleCount + this.queueDepth == 0) {
			return true;
		}
		if (this.connection == null) {
			return false;
		}
		try {
			if (now - this.lastActivityTime > 30000L) {
				throw new IOException();
			}
			// At most 100 requests are out at once, so the writer's buffer never fills.
			while (this.completedCount > 0 && this.queueDepth < 100) {
				CacheEntry entry = (CacheEntry) this.pendingRequests.rewind();
				this.sendRequest(entry, 1);
				this.urgentQueue.insert(entry, entry.key);
				this.completedCount--;
				this.queuedCount++;
			}
			while (this.idleCount > 0 && this.queueDepth < 100) {
				CacheEntry entry = (CacheEntry) ((LinkedNode) this.requestList.data).queueNext;
				entry.detach();
				this.sendRequest(entry, 0);
				this.idleQueue.insert(entry, entry.key);
				this.idleCount--;
				this.idleSize++;
			}
			StreamPump input = this.connection.input;
			int available;
			while ((available = input.available()) > 0) {
				this.lastActivityTime = now;
				if (this.status == 0) {
					int n = Math.min(8 - this.headerBuffer.position, available);
					input.read(this.headerBuffer.buffer, this.headerBuffer.position, n);
					this.headerBuffer.position += n;
					if (this.headerBuffer.position < 8) {
						break;
					}
					this.headerBuffer.position = 0;
					int archive = this.headerBuffer.readUnsignedByte();
					int group = this.headerBuffer.readUnsignedShort();
					int compression = this.headerBuffer.readUnsignedByte();
					int length = this.headerBuffer.readInt();
					this.headerBuffer.position = 0;
					long key = (archive << 16) + group;
					CacheEntry entry = (CacheEntry) this.urgentQueue.findNode(key);
					if (entry == null) {
						entry = (CacheEntry) this.idleQueue.findNode(key);
					}
					if (entry == null) {
						throw new IOException();
					}
					// The container as the archive keeps it, with kind spare bytes at the end.
					this.currentRequest = entry;
					this.pendingBuffer = new PacketBuffer(length + (compression == 0 ? 5 : 9) + entry.kind);
					this.pendingBuffer.writeByte(compression);
					this.pendingBuffer.writeIntBigEndian(length);
					this.readOffset = 8;
					this.status = 1;
				} else if (this.status == 2) {
					input.read(this.headerBuffer.buffer, 0, 1);
					if (this.headerBuffer.buffer[0] != -1) {
						throw new IOException();
					}
					this.readOffset = 1;
					this.status = 1;
				} else {
					CacheEntry entry = this.currentRequest;
					ByteReader data = this.pendingBuffer;
					int size = data.buffer.length - entry.kind;
					int n = Math.min(Math.min(size - data.position, 512 - this.readOffset), available);
					input.read(data.buffer, data.position, n);
					data.position += n;
					this.readOffset += n;
					if (data.position < size) {
						if (this.readOffset == 512) {
							this.status = 2;
						}
						continue;
					}
					boolean urgent = this.urgentQueue.findNode(entry.key) == entry;
					if (entry.key == (255L << 16) + 255) {
						// The master index: archives made before it came wait in entries.
						this.inputBuffer = new PacketBuffer(data.buffer);
						for (int i = 0; i < 256; i++) {
							if (this.entries[i] != null) {
								this.loadEntry(i, this.entries[i]);
							}
						}
					} else {
						this.crc.reset();
						this.crc.update(data.buffer, 0, size);
						if ((int) this.crc.getValue() != entry.priority) {
							throw new IOException();
						}
						entry.chunk.storeBlock((int) (entry.key & 0xFFFF), data.buffer, (entry.key >> 16) == 255, urgent);
					}
					entry.unlink();
					if (urgent) {
						this.queuedCount--;
					} else {
						this.idleSize--;
					}
					this.queueDepth--;
					this.currentRequest = null;
					this.pendingBuffer = null;
					this.status = 0;
				}
			}
			return true;
		} catch (IOException e) {
			try {
				this.connection.close();
			} catch (Exception ignored) {
			}
			this.errorCount++;
			this.connection = null;
			return false;
		}
	}

	// Writes one 4-byte request: the urgency, then the key as archive byte and group short.
	private void sendRequest(CacheEntry entry, int urgent) throws IOException {
		PacketBuffer buffer = new PacketBuffer(4);
		buffer.writeByte(urgent);
		buffer.writeMediumBigEndian((int) entry.key);
		this.connection.send(4, buffer.buffer);
		this.queueDepth++;
	}

	/**
	 * Gets the progress for the specified group and file,
	 * returning a percentage integer value of the progress.
	 */
	public final int getProgress(final int group, final int file) {
		final CacheEntry download = this.currentRequest;
		if (((download) != (null)) && ((download.key) == ((group << 16) + file))) {
			// The result is 1..100: bytes received scaled to 99 over buffer length minus kind,
			// plus 1. For example, 500 of 1000 with kind 0 gives 50. The result is 0 when this
			// file is not the one in progress.
			return ((this.pendingBuffer.position * 99) / (this.pendingBuffer.buffer.length - download.kind)) + 1;
		} else {
			return 0;
		}
	}

	/**
	 * Queues a request for the given group and file unless it is already queued.
	 * An urgent request that is already waiting as a non-urgent one is moved to the urgent queue.
	 */
	public final void request(
		final DownloadChunk chunk,
		final int groupId,
		final int fileId,
		final int crc,
		final byte flags,
		final boolean faded
	) {
		// Keys pack the group into the high 16 bits, the same form getProgress compares against.
		final long uid = fileId + (groupId << 16);
		CacheEntry download = (CacheEntry) this.pendingRequests.findNode(uid);
		if (download != null) {
			return;
		}
		download = (CacheEntry) this.urgentQueue.findNode(uid);
		if (download != null) {
			return;
		}
		// An urgent request for a file waiting as non-urgent moves that entry into
		// pendingRequests. A non-urgent request already sent is not repeated, but an urgent one
		// falls through and gets a new entry.
		download = (CacheEntry) this.idleCache.findNode(uid);
		if (download != null) {
			if (faded) {
				download.unlink();
				download.detach();
				this.pendingRequests.insert(download, uid);
				this.idleCount--;
				this.completedCount++;
			}
			return;
		} else if (!faded && (CacheEntry) this.idleQueue.findNode(uid) != null) {
			return;
		} else {
			download = new CacheEntry();
			download.chunk = chunk;
			download.priority = crc;
			download.kind = flags;
			if (faded) {
				this.pendingRequests.insert(download, uid);
				this.completedCount++;
			} else {
				SessionData list = this.requestList;
				if (download.queuePrevious != null) {
					download.detach();
				}
				// New non-urgent requests are appended at the tail, just before the sentinel.
				download.queuePrevious = ((LinkedNode) list.data).queuePrevious;
				download.queueNext = (LinkedNode) list.data;
				download.queuePrevious.queueNext = download;
				download.queueNext.queuePrevious = download;
				this.idleCache.insert(download, uid);
				this.idleCount++;
			}
		}
	}
}
