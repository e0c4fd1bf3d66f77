/*
 * Forwards single calls to platform APIs: setters on WindowInsets.Builder for several insets
 * types, builder construction, window bar contrast switches, RecyclerView styleable attribute
 * saving, and TLS session tickets on an SSLSocket. No method holds state, and each one is a single
 * call that passes its arguments through.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.net.ssl.SSLSockets;
import android.util.AttributeSet;
import android.view.Window;
import android.view.WindowInsets;

import androidx.recyclerview.widget.RecyclerView;

import javax.net.ssl.SSLSocket;

public abstract class WindowInsetsHelper {

   public static void setMandatoryGestureInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setMandatorySystemGestureInsets(insets);
   }

   public static void setTappableInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setTappableElementInsets(insets);
   }

   public static WindowInsets.Builder newInsetsBuilder() {
      return new WindowInsets.Builder();
   }

   /**
    * The new builder starts from the values of the given insets.
    */
   public static WindowInsets.Builder newInsetsBuilderFrom(WindowInsets insets) {
      return new WindowInsets.Builder(insets);
   }

   /**
    * Status bar contrast is switched off here, while enableNavBarContrast switches navigation bar
    * contrast on.
    */
   public static void disableStatusBarContrast(Window window) {
      window.setStatusBarContrastEnforced(false);
   }

   public static void setWindowSystemInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setSystemWindowInsets(insets);
   }

   /**
    * Passes 0 as the default style resource, so only defStyleAttr supplies style defaults.
    */
   public static void saveStyleableAttributes(RecyclerView view, Context context, int[] styleable, AttributeSet attrs, TypedArray array, int defStyleAttr) {
      view.saveAttributeDataForStyleable(context, styleable, attrs, array, defStyleAttr, 0);
   }

   /**
    * Turns on TLS session tickets for this socket through SSLSockets.
    */
   public static void enableSessionTickets(SSLSocket socket) {
      SSLSockets.setUseSessionTickets(socket, true);
   }

   public static void enableNavBarContrast(Window window) {
      window.setNavigationBarContrastEnforced(true);
   }

   public static void setLayoutStableInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setStableInsets(insets);
   }

   /**
    * Sets the ordinary system gesture insets; setMandatoryGestureInsets sets the mandatory ones
    * separately.
    */
   public static void setGestureInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setSystemGestureInsets(insets);
   }
}
