/*
 * Holds the text, start index, limit and delimiter matcher for one split; each iterator() call
 * returns a new SplitIterator built on this object, so every walk starts from a fresh iterator.
 */
package app.text.split;

import java.util.Iterator;

import functions.BinaryFunction;
import sequences.ItemSequence;

public final class SplitSequence implements ItemSequence {
   public final CharSequence input;
   public final int limit;
   public final BinaryFunction matcher;
   public final int startIndex;

   public SplitSequence(String input, int limit, int startIndex, DelimiterMatcher matcher) {
      this.input = input;
      this.limit = limit;
      this.startIndex = startIndex;
      this.matcher = matcher;
   }

   @Override
   public final Iterator iterator() {
      return new SplitIterator(this);
   }
}
