package org.quarenix.cuiframework;

import java.io.Writer;

/**
 * A Writer that collects characters line by line and discards each line.
 */
class LogWriter extends Writer {
  public LogWriter() {
  }

  @Override
  public void close() {
    flushBuilder();
  }


  @Override
  public void flush() {
    flushBuilder();
  }


  /**
   * Characters are collected until a newline. The completed line is then discarded, so output
   * never goes anywhere.
   */
  @Override
  public void write(char[] buf, int offset, int count) {
    for (int i = 0; i < count; ++i) {
      char c = buf[offset + i];

      if (c == '\n') {
        flushBuilder();
      }
      else {
        buffer.append(c);
      }
    }

  }

  /**
   * Empties the buffer and keeps its capacity.
   */
  private void flushBuilder() {
    if (buffer.length() > 0) {
      buffer.delete(0, buffer.length());
    }
  }

  /**
   * The buffer which we use to flush.
   */
  private StringBuilder buffer = new StringBuilder();
}
