/*
 * Array helpers: copyInto is a null-checked System.arraycopy over the half-open range from
 * startIndex to endIndex, and joinToString renders elements separated by ", " with no prefix or
 * suffix, letting any thrown exception escape unchecked through rethrow.
 */
package app.text.split;

import checks.NullChecks;
import collections.CollectionHelpers;

public abstract class ArrayOps extends CollectionHelpers {
   public static void copyInto(Object[] $this$copyInto, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
      NullChecks.checkParameter($this$copyInto, "<this>");
      NullChecks.checkParameter(destination, "destination");
      // Copies endIndex - startIndex elements; for example start 2 and end 5 fill
      // destination[offset] through destination[offset + 2].
      System.arraycopy($this$copyInto, startIndex, destination, destinationOffset, endIndex - startIndex);
   }

   public static String joinToString(Object[] $this$joinToString) {
      try {
         StringBuilder sb = new StringBuilder();
         ((Appendable) sb).append((CharSequence) "");
         int count = 0;

         for (Object element : $this$joinToString) {
            // The separator goes only before the second and later elements, so [a, b, c] gives "a,
            // b, c" and an empty array gives "".
            if (++count > 1) {
               ((Appendable) sb).append((CharSequence) ", ");
            }

            appendElement(sb, element, null);
         }

         ((Appendable) sb).append((CharSequence) "");
         String result = sb.toString();
         NullChecks.checkExpression(result, "joinTo(StringBuilder(), \u2026ed, transform).toString()");
         return result;
      } catch (Throwable thrown) {
         // Appendable.append declares IOException; rethrow passes any such exception on without
         // the method declaring it.
         throw rethrow(thrown);
      }
   }

   protected ArrayOps() {
      super(0);
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
