package com.lanvotro.eclipse.coverage;

import java.io.IOException;
import java.io.Reader;

/**
 * Utility methods for building the text of hover messages.
 */
public class TextBuilder
  {
private static String[] strings = {decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))};
  
/** Private constructor makes class static. */
  private TextBuilder()
    {
    }

  /**
   * Internal utility function replaces one character with a replacement string.
   *
   * @param str String to search and replace
   * @param from Character to replace
   * @param to Replacement string
   * @return Resulting string
   */
  private static String replaceChar( String str, char from, String to )
    {
    // Quick abort if character not found.
    int start = 0;
    int found = str.indexOf(from,start);
    if ( found == -1 )
      return str;

    // Search and replace String using a string buffer.
    StringBuffer buffer = new StringBuffer();
    while ( found > -1 )
      {
      buffer.append(str.substring(start,found));
      buffer.append(to);
      start = found + 1;
      found = str.indexOf(from,start);
      }
    buffer.append(str.substring(start));

    // Return the result.
    return buffer.toString();
    }

  /**
   * Replaces the angle brackets in the given text.
   *
   * @param html Text to escape
   * @return Escaped text
   */
  public static String escapeAngleBrackets( String html )
    {
    return replaceChar(replaceChar(html,'<',strings[10]),'>',strings[9]);
    }

  /**
   * Loads a reader into a string.
   *
   * @param reader Reader to read
   * @return Text read from reader, or null if an error occurred
   */
  public static String readFully( Reader reader )
    {
    StringBuffer buffer = new StringBuffer();
    char[] buf = new char[2048];
    try
      {
      int read = reader.read(buf);
      while ( read > 0 )
        {
        buffer.append(buf,0,read);
        read = reader.read(buf);
        }
      return buffer.toString();
      }
    catch ( IOException ex )
      {
      return null;
      }
    }

  /**
   * Inserts a break marker in the buffer at the given index.
   *
   * @param buffer Buffer to insert the marker into
   * @param index Index to insert the marker at
   */
  public static void insertBreak( StringBuffer buffer, int index )
    {
    buffer.insert(index,strings[8]);
    }

  /**
   * Appends a break marker to the output buffer.
   *
   * @param buffer Buffer to append the marker
   */
  public static void appendBreak( StringBuffer buffer )
    {
    insertBreak(buffer,buffer.length());
    }

  /**
   * Appends the text that finishes the message.
   *
   * @param buffer Buffer to append the text
   */
  public static void appendEnd( StringBuffer buffer )
    {
    buffer.append(strings[0]);
    }

  /**
   * Appends the text that opens the detail section.
   *
   * @param buffer Buffer to append the text
   */
  public static void appendOpen( StringBuffer buffer )
    {
    buffer.append(strings[7]);
    }

  /**
   * Appends the text that closes the detail section.
   *
   * @param buffer Buffer to append the text
   */
  public static void appendClose( StringBuffer buffer )
    {
    buffer.append(strings[4]);
    }

  /**
   * Convienent routine adds a block of text.
   *
   * @param buffer Buffer to append the text
   * @param block Block of text to display
   */
  public static void appendBlock( StringBuffer buffer, String block )
    {
    if ( block != null )
      {
      buffer.append(strings[5]);
      buffer.append(block);
      buffer.append(strings[6]);
      }
    }

  /**
   * Convienent routine adds text inline.
   *
   * @param buffer Buffer to append the text
   * @param text Text to display
   */
  public static void appendInline( StringBuffer buffer, String text )
    {
    if ( text != null )
      {
      buffer.append(strings[1]);
      buffer.append(text);
      buffer.append(strings[2]);
      }
    }

  /**
   * Supports direct immediate text injection.
   *
   * @param buffer Buffer to append the text
   * @param text Text to inject in the stream.
   */
  public static void appendText( StringBuffer buffer, String text )
    {
    if ( text != null )
      {
      buffer.append(strings[3]);
      buffer.append(text);
      }
    }

  /**
   * Supports direct reader injection.
   *
   * @param buffer Buffer to append the text
   * @param reader Reader to inject in the stream.
   */
  public static void appendReader( StringBuffer buffer, Reader reader )
    {
    if ( reader != null )
      appendText(buffer,readFully(reader));
    }   private static char[] decodeChars(String encoded)
    {
        char[] store = encoded.toCharArray();
        if (store.length == 1)
        {
            store[0] ^= 31;
            return store;
        }
        return store;
    }

    private static String decodeString(char[] store)
    {
        int len = store.length;
        for (int i=0; i<len; i++)
        {
            int keyChar;
            switch (i%5)
            {
                case 0: keyChar = '^'; break;
                case 1: keyChar = 0x01; break;
                case 2: keyChar = 0x7F; break;
                case 3: keyChar = 'C'; break;
                default: keyChar = 31;
            }
            store[i] ^= keyChar;
        }
        return (new String(store)).intern();
    }

  }
