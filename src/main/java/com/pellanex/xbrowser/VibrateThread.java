/*
 * Runs a vibration pattern on its own thread so that its sleeps do not hold up the caller. A
 * positive mode gives one 2000 ms vibration, and any other value gives three 500 ms pulses
 * separated by 200 ms sleeps.
 */
package com.pellanex.xbrowser;

import javax.microedition.lcdui.Display;

final class VibrateThread extends Thread {
   private final int vibrationMode;

   VibrateThread(int vibrationMode) {
      this.vibrationMode = vibrationMode;
   }

   public final void run() {
      Display display = Display.getDisplay(XBrowser.self);
      if(this.vibrationMode > 0) {
         display.vibrate(2000);
      } else {
         // Three short pulses
         display.vibrate(500);

         try {
            // An interrupted sleep is ignored, and the next pulse starts at once.
            Thread.sleep(200L);
         } catch (Exception e) {
         }

         display.vibrate(500);

         try {
            Thread.sleep(200L);
         } catch (Exception e) {
         }

         display.vibrate(500);
      }
   }
}
