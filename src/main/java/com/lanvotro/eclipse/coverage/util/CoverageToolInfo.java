package com.lanvotro.eclipse.coverage.util;

import com.lanvotro.common.util.IOUtility;
import com.lanvotro.eclipse.core.PluginException;
import com.lanvotro.eclipse.core.util.PluginUtils;

import java.io.File;
import java.util.HashMap;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.jdt.launching.IVMInstall;

/**
 * Shared info about a particular VM's installation of the coverage
 * tool.
 */
public class CoverageToolInfo {
  private final static String[] strings;

  static {
    String[] s = new String[11];
    UNKNOWN = decodeString(toXorChars(""));
    s[0] = decodeString(toXorChars(""));
    s[1] = decodeString(toXorChars(""));
    s[2] = decodeString(toXorChars(""));
    s[3] = decodeString(toXorChars(""));
    s[4] = decodeString(toXorChars(""));
    s[5] = decodeString(toXorChars(""));
    s[6] = decodeString(toXorChars(""));
    s[7] = decodeString(toXorChars(""));
    s[8] = decodeString(toXorChars(""));
    s[9] = decodeString(toXorChars(""));
    s[10] = decodeString(toXorChars(""));
    strings = s;
  }

  private String vendor;
  private String home;
  private String bootClassPath;
  private String classPath;
  private String extraArgs;
  private String installPath;

  private static final String UNKNOWN;

  private CoverageToolInfo() {}

  private static HashMap cache = new HashMap();

  public static CoverageToolInfo forInstall(IVMInstall install) {
    File installLocation = install.getInstallLocation();
    return create(installLocation, findAgentJar(installLocation));
  }
  
  private static final String[] jarPaths = new String[] {
    new StringBuffer().append(decodeString(toXorChars(""))).append(File.separatorChar).append(decodeString(toXorChars(""))).toString(),
    new StringBuffer().append(decodeString(toXorChars(""))).append(File.separatorChar).append(decodeString(toXorChars(""))).toString(),
    new StringBuffer().append(decodeString(toXorChars(""))).append(File.separatorChar).append(decodeString(toXorChars(""))).append(File.separatorChar).append(decodeString(toXorChars(""))).toString(),
    new StringBuffer().append(decodeString(toXorChars(""))).append(File.separatorChar).append(decodeString(toXorChars(""))).append(File.separatorChar).append(decodeString(toXorChars(""))).toString()
  };
  
  public static File findAgentJar(File installLocation) {
    for (int i = 0; i < jarPaths.length; i++) {
      File toTest = new File(installLocation, jarPaths[i]);
      if (toTest.isFile()) {
        return toTest; 
      }
    }
    return null;
  }
  
  public static CoverageToolInfo create(File installLocation, File javaBinary) {
    CoverageToolInfo toReturn = null;
    try {
      if (javaBinary == null) {
         throw new PluginException(strings[3]);
      }
      String installName = IOUtility.getCanonicalPath(installLocation);
      if (cache.containsKey(installName)) {
        return (CoverageToolInfo) cache.get(installName);
      }
      File agentJar = PluginUtils.findFileInPlugin(strings[2], strings[8]).toFile();
      if (agentJar.exists()) {
        String javaLocation = javaBinary.getAbsolutePath();
        String agentJarPath = agentJar.getAbsolutePath();
        String[] cmd = new String[] {javaLocation, strings[5], agentJarPath, strings[0]};
        Process process = null;
        try {
          process = Runtime.getRuntime().exec(cmd);
          IProcess proc = DebugPlugin.newProcess(
              new Launch(null, strings[6], null), process, strings[4]);
          for (int i = 0; i < 200 && !proc.isTerminated(); i++) {
            try {
              Thread.sleep(50);
            } catch (InterruptedException ie) {
              //no-op
            }
          }
          toReturn = parseOutput(proc);
        } finally {
          if (process != null) {
            process.destroy();
          }
        }
      }
      if (toReturn == null) {
        throw new PluginException(strings[1] + installName);
      }
      cache.put(installName, toReturn);
    } catch (Exception e) {
      PluginUtils.logExceptionInfo(e, strings[2]);
      toReturn = new CoverageToolInfo();
      toReturn.home = strings[7];
      toReturn.vendor = UNKNOWN;
      toReturn.extraArgs = "";
      toReturn.classPath = "";
      toReturn.bootClassPath = "";
      toReturn.installPath = installLocation.getAbsolutePath();
    }
    return toReturn;
  }

  public boolean isUnknown() {
    return UNKNOWN.equals(vendor);
  }

  private static CoverageToolInfo parseOutput(IProcess proc)
      throws PluginException {
    CoverageToolInfo toReturn = new CoverageToolInfo();
    IStreamsProxy streamsProxy = proc.getStreamsProxy();
    String fileContents = null;
    if (streamsProxy != null) {
      fileContents = streamsProxy.getOutputStreamMonitor().getContents();
    }
    String[] fields = fileContents.split(strings[10]);
    if (fields.length != 6) {
      throw new PluginException(strings[9] + fileContents);
    }

    int fieldIndex = 0;
    toReturn.installPath = fields[fieldIndex++];
    toReturn.vendor = fields[fieldIndex++];
    toReturn.home = fields[fieldIndex++];
    toReturn.bootClassPath = fields[fieldIndex++];
    toReturn.classPath = fields[fieldIndex++];
    toReturn.extraArgs = fields[fieldIndex++];
    return toReturn;
  }

  public String getHome() {
    return home;
  }

  public String getVendor() {
    return vendor;
  }

  public String getBootClassPath() {
    return bootClassPath;
  }

  public String getExtraArgs() {
    return extraArgs;
  }

  public String getClassPath() {
    return classPath;
  }

  public String getInstallPath() {
    return installPath;
  }
  
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 1;
    }
    return chars;
  }
  
  private static String decodeString(char[] chars) {
    for (int i = 0, max = chars.length; max > i; ++i) {
      switch (i % 5) {
        case 0: chars[i] ^= 'X';
          break;
        case 1: chars[i] ^= '\u0004';
          break;
        case 2: chars[i] ^= 'W';
          break;
        case 3: chars[i] ^= 'F';
          break;
        default: chars[i] ^= '\u0001';
          break;
      }
    }
    return new String(chars).intern();
  }
}
