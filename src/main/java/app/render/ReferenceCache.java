package app.render;

import java.io.EOFException;
import java.io.IOException;

/**
 * A BoundedFile read through a buffer of the given size. Writes go straight to the file and drop
 * any buffered bytes they overlap, so a read never returns stale data.
 */
public final class ReferenceCache {
   public final BoundedFile file;
   public final byte[] readBuffer;
   /** file offset of readBuffer[0]; -1 while nothing is buffered */
   public long bufferOffset = -1L;
   public int bufferLength;
   /** logical read/write position */
   public long offset;
   public long length;

   public ReferenceCache(BoundedFile file, int bufferSize) {
      this.file = file;
      this.readBuffer = new byte[bufferSize];
      try {
         this.length = file.length();
      } catch (IOException e) {
         throw new RuntimeException(e);
      }

      this.offset = 0L;
   }

   public final void seek(long offset) throws IOException {
      if (offset < 0L) {
         throw new IOException("Invalid seek to " + offset);
      }

      this.offset = offset;
   }

   public final long length() {
      return this.length;
   }

   public final void read(byte[] data) throws IOException {
      this.read(data, 0, data.length);
   }

   /**
    * Fills data[off, off + len) from the current position, or throws EOFException at end of file.
    */
   public final void read(byte[] data, int off, int len) throws IOException {
      while (len > 0) {
         long end = this.bufferOffset + this.bufferLength;
         if (this.bufferOffset != -1L && this.offset >= this.bufferOffset && this.offset < end) {
            int count = (int) Math.min((long) len, end - this.offset);
            System.arraycopy(this.readBuffer, (int) (this.offset - this.bufferOffset), data, off, count);
            this.offset += count;
            off += count;
            len -= count;
         } else if (len >= this.readBuffer.length) {
            // Large reads bypass the buffer.
            this.file.seek(this.offset);
            int count = this.file.readBytes(data, off, len);
            if (count <= 0) {
               throw new EOFException();
            }

            this.offset += count;
            off += count;
            len -= count;
         } else {
            this.fill();
            if (this.bufferLength == 0) {
               throw new EOFException();
            }
         }
      }
   }

   public final void fill() throws IOException {
      this.file.seek(this.offset);
      this.bufferOffset = this.offset;
      this.bufferLength = 0;

      while (this.bufferLength < this.readBuffer.length) {
         int count = this.file.readBytes(this.readBuffer, this.bufferLength, this.readBuffer.length - this.bufferLength);
         if (count <= 0) {
            break;
         }

         this.bufferLength += count;
      }
   }

   public final void write(byte[] data, int off, int len) throws IOException {
      this.file.seek(this.offset);
      this.file.writeBytes(data, off, len);
      // Buffered bytes overlapping the write are stale now.
      if (this.bufferOffset != -1L && this.offset < this.bufferOffset + this.bufferLength && this.offset + len > this.bufferOffset) {
         this.bufferOffset = -1L;
         this.bufferLength = 0;
      }

      this.offset += len;
      if (this.offset > this.length) {
         this.length = this.offset;
      }
   }

   public final void close() throws IOException {
      this.file.closeFile(false);
   }
}
