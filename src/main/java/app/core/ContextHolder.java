package app.core;

import android.content.Context;

/**
 * The Android context the client opens links with; the activity sets it when it starts.
 */
public final class ContextHolder {
   public static Context context;
}
