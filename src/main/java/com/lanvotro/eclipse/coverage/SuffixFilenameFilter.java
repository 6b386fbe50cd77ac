package com.lanvotro.eclipse.coverage;

import java.io.File;
import java.io.FilenameFilter;

class SuffixFilenameFilter implements FilenameFilter {
private static String extension  = decodeString(decodeChars("")) ;

/**
               * Bridges a CoverageRuler with a suffix detection algorithm.
               *
               * @param ruler CoverageRuler being updated.
               * @param className Prefix that accepted file names must start with.
               */
              SuffixFilenameFilter( CoverageRuler ruler, String className )
                {
                this.ruler = ruler;
                this.prefix = className;
                }

              /**
               * Accepts files that start with the prefix, end with the extension, and are not directories.
               *
               * @param dir Directory of the file
               * @param name Name of the file
               * @return boolean
               */
              public boolean accept( File dir, String name )
                {
                if ( new File(dir,name).isDirectory() )
                  return false;

                if ( ! name.endsWith(extension) )
                  return false;

                if ( name.startsWith(prefix+"") )
                  return true;

                return false;
                }

              private final CoverageRuler ruler;
              private final String prefix;
              private static char[] decodeChars(String encoded)
              {
                  char[] store = encoded.toCharArray();
                  if (store.length == 1)
                  {
                      store[0] ^= '6';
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
                          case 0: keyChar = 'h'; break;
                          case 1: keyChar = 0x03; break;
                          case 2: keyChar = 'R'; break;
                          case 3: keyChar = 0x54; break;
                          default: keyChar = '6';
                      }
                      store[i] ^= keyChar;
                  }
                  return (new String(store)).intern();
              }
}
