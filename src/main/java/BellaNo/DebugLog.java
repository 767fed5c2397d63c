/*
 * Static debug logging hub shared by the whole process. log prints a formatted line to standard
 * output while debugging is enabled. Independently of that flag, log also forwards every call to
 * the single registered listener, if one is set. The listener and the flag are plain static fields
 * with no synchronization.
 */
package BellaNo;

public class DebugLog {
   private static DebugListener listener = null;
   private static boolean debugEnabled = false;

   public static void log(String functionName, Object[] params) {
      if(debugEnabled) {
         // The function name is left-justified and padded to 30 characters, then a comma and the
         // parameters, e.g. "open" followed by 26 spaces, then ", [a, 1]".
         System.out.println(String.format("%1$-30s, %2$s", new Object[]{functionName, arrayToString(params)}));
      }

      // The listener receives the raw parameter array, not the formatted text, even when console
      // output is off.
      if(listener != null) {
         listener.log(functionName, params);
      }

   }

   /**
    * Formats like Arrays.toString: null gives "null", an empty array gives "[]", and {1, null}
    * gives "[1, null]". The last element is appended after the loop so no trailing separator is
    * written.
    */
   public static String arrayToString(Object[] array) {
      if(array == null) {
         return "null";
      } else {
         int iMax = array.length - 1;
         if(iMax == -1) {
            return "[]";
         } else {
            StringBuilder b = new StringBuilder();
            b.append('[');

            int i;
            for(i = 0; i < iMax; ++i) {
               b.append(array[i]);
               b.append(", ");
            }

            b.append(array[i]);
            b.append(']');
            return b.toString();
         }
      }
   }

   public static void setListener(DebugListener debugListener) {
      listener = debugListener;
   }

   public static void setDebugEnabled(boolean enabled) {
      debugEnabled = enabled;
   }
}
