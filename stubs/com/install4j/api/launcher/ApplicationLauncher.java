/*
 * Stand-in for the update launcher of the install4j installer, which is not served by any
 * registry. It offers no update: the update check ends at once, telling the callback so.
 */
package com.install4j.api.launcher;

import java.io.IOException;

public class ApplicationLauncher {

  public interface Callback {
    void exited(int exitValue);

    void prepareShutdown();
  }

  public enum WindowMode {
    FRAME
  }

  public static void launchApplicationInProcess(String applicationId, String[] arguments,
      Callback callback, WindowMode windowMode, Object progressListener) throws IOException {
    if (callback != null)
      callback.exited(0);
  }
}
