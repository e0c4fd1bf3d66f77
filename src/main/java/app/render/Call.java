/*
 * Call keeps four untyped slots (call, finder, codec, connection) and a complete flag, and each
 * group of methods reads them as different types. For an exchange they hold a RealCall, a Finder,
 * a Codec and a Connection, which execute, getResponse and noteFailure use. For a task result,
 * call is the lock, codec the result and connection the failure; sortRange treats finder, codec
 * and connection as parallel arrays. The static dispatch runs script opcodes on the shared int
 * stack RegionLoader.spriteIds and string stack RegionLoader.labels, keeping one match query in
 * DataType.currentMatches, SecureConnection.pendingRequests and GameClient.activeId. Opcodes 7500,
 * 7508, 7504 and 7510 start that query, 7507 and 7509 narrow it, and 7501 and 7506 read it.
 */
package app.render;

import app.util.Objects2;
import transport.Codec;
import http2.FailureException;
import http2.RetryException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import tasks.TaskException;
import transport.Body;
import transport.Connection;
import transport.Finder;
import transport.RealCall;

public final class Call {

	/**
	 * Final so that every synchronized block locks the same monitor; the exchange methods cast it
	 * to RealCall.
	 */
	public final Object call;

	public Object finder;

	public Object codec;

	/**
	 * Set by noteFailure; getResult, isSuccessful and checkNotComplete read it under the lock on
	 * call.
	 */
	public boolean complete;

	public Object connection;

	/**
	 * Gives a private lock object; complete starts false and codec and connection start null.
	 */
	public Call() {
		call = new Object();
		finder = new listeners.TaskQueue();
	}

	public Call(Texture texture, boolean complete) {
		this.call = texture;
		this.complete = complete;
		this.finder = null;
		this.codec = null;
		this.connection = null;
	}

	/**
	 * The codec is not null-checked, but codec.connection() throws NullPointerException if it is
	 * null.
	 */
	public Call(RealCall call, Finder finder, Codec codec) {
		Objects2.checkNotNull(call, "call");
		Objects2.checkNotNull(finder, "finder");
		this.call = call;
		this.finder = finder;
		this.codec = codec;
		this.connection = codec.connection();
	}

	// Runs the script opcodes 7500-7510; returns 2 when the opcode is not handled here.
	public static int dispatch(int opcode) {
		Object[] values = null;
		int notFound = -1;
		int count = 0;
		// Pops the value that popValueOfType2 turns into the key, then the field id beneath it.
		// Only 7500 pushes the match count; 7508 pushes nothing.
		if (opcode == 7500 || opcode == 7508) {
			int[] stack = RegionLoader.spriteIds;
			Object key = ComponentType.popValueOfType2(stack[--ScriptState.stackPointer]);
			int fieldId = stack[--ScriptState.stackPointer];
			// The column is (fieldId & columnMask) - 1 and activeId is fieldId >>> 12, which 7507
			// and 7509 later compare against.
			if ((DataType.currentMatches = VersionedNode.loadCached(fieldId).findMatches((Masks.columnMask & fieldId) - 1, key)) != null) {
				DownloadChunk chunk = Model2.sourceA;
				GameClient.activeId = fieldId >>> 12;
				SecureConnection.pendingRequests = DataType.currentMatches.iterator();
				if (opcode == 7500) {
					stack[ScriptState.stackPointer++] = DataType.currentMatches.size();
					return 1;
				}
			} else {
				// currentMatches is already null from the assignment above, so the whole query
				// state is cleared.
				GameClient.activeId = -1;
				SecureConnection.pendingRequests = null;
				if (opcode == 7500) {
					stack[ScriptState.stackPointer++] = 0;
				}
			}

			return 1;
		} else if (opcode == 7501) {
			Iterator pending = SecureConnection.pendingRequests;
			if (pending != null && pending.hasNext()) {
				// Elements must be Integers; -1 is pushed once the iterator is exhausted or no
				// query exists.
				RegionLoader.spriteIds[ScriptState.stackPointer++] = (Integer) SecureConnection.pendingRequests.next();
				return 1;
			}

			RegionLoader.spriteIds[ScriptState.stackPointer++] = -1;
			return 1;
		} else if (opcode == 7502) {
			// Pops sheetId, fieldId and row, where row was pushed last.
			ScriptState.stackPointer -= 3;
			int[] stack = RegionLoader.spriteIds;
			int top = ScriptState.stackPointer;
			int sheetId = stack[top];
			int fieldId = stack[top + 1];
			int row = stack[top + 2];
			DownloadChunk chunk = Model2.sourceA;
			int tableIndex = fieldId >>> 4 & Masks.tableMask;
			// With a column part of 3, only column 2 is read (start 2, end 3); a column part of 0
			// gives start -1, which reads every column.
			int end = fieldId & Masks.columnMask;
			int start = end - 1;
			SpriteSheet sheet = DefinitionLoader.load(sheetId);
			ScriptState state = FadeTask.loadEntry(fieldId >>> 12);
			int[] types = state.intStacks[tableIndex];
			int length = types.length;
			if (start >= 0) {
				if (start >= length) {
					String message = "Tuple index out-of-bounds. Requested: " + start + ", Max: " + length;
					throw new RuntimeException(message);
				}
			} else {
				start = 0;
				end = length;
			}

			// Values come from the sheet's frames first and fall back to the entry's objectStacks.
			Object[][] frames = sheet.frames;
			if (frames != null) {
				values = frames[tableIndex];
			}

			if (values == null) {
				Object[][] objectStacks = state.objectStacks;
				if (objectStacks != null) {
					values = objectStacks[tableIndex];
				}
			}

			ValueType stringType = ValueType.STRING;
			// Without values, each column gets a default: "" on the string stack for string types,
			// 0 for type codes 0 and 1, and -1 otherwise.
			if (values == null) {
				for (; start < end; start++) {
					int type = types[start];
					if (ModeResolver.fromCode(type) == stringType) {
						RegionLoader.labels[CursorHelper.frameIndex++] = "";
					} else {
						RegionLoader.spriteIds[ScriptState.stackPointer++] = type != 0 && type != 1 ? -1 : 0;
					}
				}
			} else {
				// Values are stored row by row, so 12 values with 3 types give 4 rows, and row 2,
				// column 1 is index 3*2+1 = 7.
				int rowCount = values.length / types.length;
				if (row < 0 || row >= rowCount) {
					throw new RuntimeException();
				}

				for (; start < end; start++) {
					int index = types.length * row + start;
					if (ModeResolver.fromCode(types[start]) == stringType) {
						RegionLoader.labels[CursorHelper.frameIndex++] = (String) values[index];
					} else {
						RegionLoader.spriteIds[ScriptState.stackPointer++] = (Integer) values[index];
					}
				}
			}

			return 1;
		} else if (opcode == 7503) {
			// Pops sheetId and fieldId and pushes the row count.
			ScriptState.stackPointer -= 2;
			int[] stack = RegionLoader.spriteIds;
			int top = ScriptState.stackPointer;
			int sheetId = stack[top];
			int fieldId = stack[top + 1];
			DownloadChunk chunk = Model2.sourceA;
			int tableIndex = fieldId >>> 4 & Masks.tableMask;
			SpriteSheet sheet = DefinitionLoader.load(sheetId);
			ScriptState state = FadeTask.loadEntry(fieldId >>> 12);
			int[] types = state.intStacks[tableIndex];
			Object[][] frames = sheet.frames;
			if (frames != null) {
				values = frames[tableIndex];
			}

			if (values == null) {
				Object[][] objectStacks = state.objectStacks;
				if (objectStacks != null) {
					values = objectStacks[tableIndex];
				}
			}

			// count is still 0 here, so a table without values reports 0 rows.
			int rowCount = values != null ? values.length / types.length : count;
			stack[ScriptState.stackPointer++] = rowCount;
			return 1;
		} else {
			if (opcode != 7504 && opcode != 7510) {
				if (opcode == 7505) {
					int[] stack = RegionLoader.spriteIds;
					SpriteSheet sheet = DefinitionLoader.load(stack[--ScriptState.stackPointer]);
					stack[ScriptState.stackPointer++] = sheet.frameCount;
					return 1;
				} else if (opcode == 7506) {
					int[] stack = RegionLoader.spriteIds;
					// Reads by position without moving the iterator used by 7501; pushes -1 with
					// no query or an index out of range.
					int index = stack[--ScriptState.stackPointer];
					List matches = DataType.currentMatches;
					int value = matches != null && index >= 0 && index < matches.size() ? ((Integer) DataType.currentMatches.get(index)).intValue() : notFound;
					stack[ScriptState.stackPointer++] = value;
					return 1;
				} else if (opcode == 7507 || opcode == 7509) {
					// Same pop order as 7500, but throws unless the field's upper bits match the
					// active query and a match list exists.
					int[] stack = RegionLoader.spriteIds;
					Object key = ComponentType.popValueOfType2(stack[--ScriptState.stackPointer]);
					int fieldId = stack[--ScriptState.stackPointer];
					Definition definition = VersionedNode.loadCached(fieldId);
					DownloadChunk chunk = Model2.sourceA;
					if (fieldId >>> 12 != GameClient.activeId) {
						throw new RuntimeException();
					}

					if (DataType.currentMatches == null) {
						throw new RuntimeException();
					}

					// Intersects into a new list in the previous order: [4,7,9] narrowed by
					// [7,9,12] gives [7,9]. A null result empties it.
					List found = definition.findMatches((fieldId & Masks.columnMask) - 1, key);
					List previous = DataType.currentMatches;
					LinkedList narrowed = new LinkedList<>(previous);
					DataType.currentMatches = narrowed;
					if (found != null) {
						narrowed.retainAll(found);
					} else {
						narrowed.clear();
					}

					// Iteration restarts over the narrowed list; only 7507 pushes its size.
					SecureConnection.pendingRequests = DataType.currentMatches.iterator();
					if (opcode == 7507) {
						stack[ScriptState.stackPointer++] = DataType.currentMatches.size();
						return 1;
					}

					return 1;
				} else {
					// 2 tells the caller that this opcode is not handled here.
					return 2;
				}
			} else {
				// Pops a definition id and, on a cache miss, decodes file 0 of that group from the
				// transformCache archive and caches it under the id.
				ScriptState.stackPointer--;
				int[] stack = RegionLoader.spriteIds;
				int definitionId = stack[ScriptState.stackPointer];
				Definition definition = (Definition) GameClient.definitionCache.get(definitionId);
				if (definition == null) {
					Archive archive = ReleaseChannel.transformCache;
					definition = new Definition();
					byte[] data = archive.getFileDecoded(definitionId, 0, null);
					definition.decode(new PacketBuffer(data));
					GameClient.definitionCache.put(definition, (long) definitionId);
				}

				// Searches column 0 for key 0; on success activeId is the id itself rather than a
				// shifted field id. Only 7504 pushes the count, which is 0 with no match.
				if ((DataType.currentMatches = definition.findMatches(0, 0)) != null) {
					GameClient.activeId = definitionId;
					SecureConnection.pendingRequests = DataType.currentMatches.iterator();
					count = DataType.currentMatches.size();
				}

				if (opcode == 7504) {
					stack[ScriptState.stackPointer++] = count;
					return 1;
				}

				return 1;
			}
		}
	}

	// Quicksorts the parallel arrays held in finder, codec and connection by the values in finder.
	public void sortRange(
			int start,
			int end
	) {
		// Bounds are inclusive, so a range of zero or one element ends the recursion.
		if (start < end) {
			int left = start;
			// The first element is the pivot, and its slot is a hole that smaller values fill as
			// left advances. For finder [5,8,2], 2 moves to slot 0, 8 shifts to slot 2, and 5
			// lands in slot 1.
			int pivot = ((int[]) this.finder)[start];
			int pivotId = ((int[]) this.codec)[start];
			boolean val1 = ((boolean[]) this.connection)[start];

			for (int i = start + 1; i <= end; ++i) {
				if (((int[]) this.finder)[i] < pivot) {
					((int[]) this.finder)[left] = ((int[]) this.finder)[i];
					((int[]) this.codec)[left] = ((int[]) this.codec)[i];
					((boolean[]) this.connection)[left] = ((boolean[]) this.connection)[i];
					left = left + 1;
					((int[]) this.finder)[i] = ((int[]) this.finder)[left];
					((int[]) this.codec)[i] = ((int[]) this.codec)[left];
					((boolean[]) this.connection)[i] = ((boolean[]) this.connection)[left];
				}
			}

			((int[]) this.finder)[left] = pivot;
			((int[]) this.codec)[left] = pivotId;
			((boolean[]) this.connection)[left] = val1;
			// Values equal to the pivot stay on the right side.
			sortRange(start, left - 1);
			sortRange(left + 1, end);
		}
	}

	public Object getResult() {
		// Throws if the task is not complete, wraps a stored failure, and otherwise returns codec
		// as the result.
		synchronized (call) {
			if (!complete) {
				throw new IllegalStateException("Task is not yet complete");
			} else {
				Exception failure = (Exception) connection;
				if (failure != null) {
					throw new errors.WrappedException(failure);
				} else {
					return (results.Result) codec;
				}
			}
		}
	}

	public boolean isSuccessful() {
		synchronized (call) {
			// True only when complete is set and no failure is stored.
			return !(!complete || (Exception) connection != null);
		}
	}

	public http.Response execute(net.Request request) {
		Codec codec = (Codec) this.codec;
		try {
			// Length and source come from the codec, and Body links the source back to this Call.
			net.Request.header("Content-Type", request);
			long contentLength = codec.contentLength(request);
			io.Source source = codec.openSource(request);
			Body body = new Body(this, source, contentLength);
			return new http.Response(contentLength, new io.Wrapper(body), 0);
		} catch (IOException e) {
			Objects2.checkNotNull((RealCall) call, "call");
			// Records the failure, then rethrows the same checked IOException unchanged.
			this.noteFailure(e);
			throw Call.rethrow(e);
		}
	}

	public net.Reply getResponse(boolean expectContinue) {
		try {
			net.Reply reply = ((Codec) codec).readResponseHeaders(expectContinue);
			if (reply != null) {
				// Gives a non-null reply a back-reference to this exchange; a null reply is
				// returned as is.
				reply.call = this;
			}

			return reply;
		} catch (IOException e) {
			Objects2.checkNotNull((RealCall) call, "call");
			this.noteFailure(e);
			throw Call.rethrow(e);
		}
	}

	public void noteFailure(IOException failure) {
		// Marks the exchange complete and informs the finder before the connection's counters
		// change under its own lock.
		complete = true;
		((Finder) finder).trackFailure(failure);
		Connection conn = ((Codec) codec).connection();
		RealCall realCall = (RealCall) call;
		synchronized (conn) {
			Objects2.checkNotNull(realCall, "call");
			if (failure instanceof RetryException) {
				// With code 8, the first failure only raises retryCount from 0 to 1; from the
				// second on, the connection takes no new exchanges and errorCount grows.
				if (((RetryException) failure).code == 8) {
					if (++conn.retryCount > 1) {
						conn.noNewExchanges = true;
						++conn.errorCount;
					}
				} else if (((RetryException) failure).code != 9 || !realCall.canceled) {
					conn.noNewExchanges = true;
					++conn.errorCount;
				}
			} else if (conn.owner == null || failure instanceof FailureException) {
				conn.noNewExchanges = true;
				if (conn.suppressed == 0) {
					Connection.connectFailed(realCall.client, conn.route, failure);
					++conn.errorCount;
				}
			}
		}
	}

	public void checkNotComplete() {
		// Does nothing while complete is false; otherwise it always throws.
		if (this.complete) {
			int marker = TaskException.initMarker;
			boolean done;
			synchronized (call) {
				done = complete;
			}

			IllegalStateException error;
			if (done) {
				Exception ex;
				synchronized (call) {
					ex = (Exception) connection;
				}

				// The detail is "failure" when a failure is stored, otherwise "result" plus
				// getResult's value, or "unknown issue".
				String detail = ex == null ? isSuccessful() ? "result ".concat(String.valueOf(getResult())) : "unknown issue" : "failure";
				error = new TaskException("Complete with: ".concat(detail), ex);
			} else {
				error = new IllegalStateException("DuplicateTaskCompletionException can only be created from completed Task.");
			}

			throw error;
		}
	}

	/**
	 * The unchecked generic cast lets a checked exception escape without a throws clause; the
	 * return type lets callers write throw at the call site.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
