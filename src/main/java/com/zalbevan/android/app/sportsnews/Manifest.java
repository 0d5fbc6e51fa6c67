/*
 * Holds the app's permission name as a single string constant.
 */
package com.zalbevan.android.app.sportsnews;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.zalbevan.android.app.nba.mavericksnews.permission.C2D_MESSAGE";
  }
}
