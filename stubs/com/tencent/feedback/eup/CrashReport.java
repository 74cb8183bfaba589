/*
 * Stand-in for the Tencent crash-report SDK (com.tencent.feedback.eup), which no
 * registry serves. Crash reporting is an outside service: the stand-in only lets
 * the app's start run, and reports nothing.
 */
package com.tencent.feedback.eup;

import android.content.Context;

public final class CrashReport
{
  private CrashReport()
  {
  }

  public static void setLogAble(boolean logAble, boolean debugAble)
  {
  }

  public static void initCrashReport(Context context)
  {
  }
}
