/*
 * Slices byte arrays and decodes them as unsigned integers, scaled decimals, IEEE floats, hex text
 * or zero-terminated characters. Query classes cut fields out of reply datagrams with subbytes,
 * then apply one of the decoders.
 */
package FenraVan;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * provides some functions to work with byte[] / subbytes
 */
public class ByteUtils {

  public static byte[] subbytes(byte[] ba, int start) {
    return subbytes(ba, start, ba.length);
  }

  public static byte subbyte(byte[] ba, int start) {
    return ba[start];
  }

  /**
   * end is exclusive, so subbytes(ba, 5, 7) yields two bytes; an end before start throws on the
   * negative array size, and a range past ba makes System.arraycopy throw.
   */
  public static byte[] subbytes(byte[] ba, int start, int end) {
    byte[] bytes = new byte[end - start];
    getBytes(ba, start, end, bytes, 0);

    return bytes;
  }

  public static void getBytes(byte[] ba, int start, int end, byte[] target, int targetStart) {
    System.arraycopy(ba, start, target, targetStart, end - start);
  }

  /**
   * Reads the bytes as an unsigned integer; little-endian {0x34, 0x12} gives 0x1234 = 4660, and
   * big-endian gives 0x3412. A null bigEndian throws on unboxing.
   */
  public static long toLong(byte[] bytes, Boolean bigEndian) {
    long val = 0;
    if (bigEndian) {
      for (int i = 0; i < bytes.length; i++) {
        val = (val << 8) + (bytes[i] & 0xFF);
      }
    } else {
      for (int i = 0; i < bytes.length; i++) {
        val = val + ((bytes[i] & 0xFFL) << (i * 8));
      }
    }
    return val;
  }

  /**
   * Scales the integer down by 10^digits; little-endian {0xE8, 0x03} with 2 digits gives 1000 /
   * 100 = 10.0.
   */
  public static double toDouble(byte[] bytes, Boolean bigEndian, int digits) {
    return (double) toLong(bytes, bigEndian) / Math.pow(10, digits);
  }

  /**
   * getFloat reads the first four bytes as an IEEE float and throws BufferUnderflowException when
   * fewer than four are given.
   */
  public static float toFloat(byte[] bytes, Boolean bigEndian) {
    if (bigEndian) {
      return ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).getFloat();
    } else {
      return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }
  }


  protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

  /**
   * Each byte becomes two uppercase hex digits, high nibble first; for example 0x3A gives "3A".
   */
  public static String bytesToHex(byte[] bytes) {
    char[] hexChars = new char[bytes.length * 2];
    for (int j = 0; j < bytes.length; j++) {
      int v = bytes[j] & 0xFF; // to get a value (int)  max 255
      hexChars[j * 2] = hexArray[v >>> 4]; // get the first half byte
      hexChars[j * 2 + 1] = hexArray[v & 0x0F]; // get the second half byte
    }
    return new String(hexChars);
  }

  /**
   * x receives the high nibble and y the low one; masking after the shift removes the sign bits,
   * so (byte) 0xA5 gives (10, 5).
   */
  public static Tuple<Integer, Integer> getNibblesFromByte(byte input) {
    Tuple<Integer, Integer> tuple = new Tuple<Integer, Integer>(0, 0);

    tuple.x = (input >> 4) & 0xF;
    tuple.y = input & 0xF;

    return tuple;
  }
  
  /**
   * Return string from byte array, up to the first 0 byte
   */
  public static String toString(byte[] bytes) {
    // Each byte is cast to one char; when there is no zero byte, the whole array is used.
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < bytes.length; i++) {
      if (bytes[i] != 0) {
        sb.append((char) bytes[i]);
      } else {
        break;
      }
    }
    return sb.toString();
  }
}
