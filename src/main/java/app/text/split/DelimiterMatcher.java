/*
 * A two-argument function whose behavior is chosen by kind. Kind 0 treats the receiver as text and
 * the argument as a start index and looks for a delimiter from that index onward. With exactly one
 * delimiter and ignoreCase false, the search goes to StringSearch.indexOf; otherwise each position
 * from the start is tried in turn against every delimiter in the list. Any other kind combines a
 * ContextChain receiver with a ContextElement argument. SplitSequence keeps an instance as its
 * matcher.
 */
package app.text.split;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import checks.NullChecks;
import contexts.ContextChain;
import contexts.ContextElement;
import functions.BinaryFunction;
import lambdas.ArityLambda;
import ranges.IndexProgression;
import ranges.IndexRange;
import tuples.ValuePair;

public final class DelimiterMatcher extends ArityLambda implements BinaryFunction {
   /**
    * For kind 0 this is read as a List<String>; the order of the list decides which delimiter wins
    * when several match at one position.
    */
   public final Object delimiters;
   /**
    * Selects the branch in invoke: 0 is the delimiter search, any other value the context combine.
    */
   public final int kind;
   public final boolean ignoreCase;

   public DelimiterMatcher(Object delimiters, boolean ignoreCase, int KIND) {
      super(2);
      this.kind = KIND;
      this.delimiters = delimiters;
      this.ignoreCase = ignoreCase;
   }

   // Kind 0: finds the first delimiter at or after the given index and returns (index, length), or null
   @Override
   public final Object invoke(Object $receiver, Object argument) {
      switch (this.kind) {
         case 0:
            CharSequence $this$$receiver = (CharSequence)$receiver;
            int currentIndex = ((Number)argument).intValue();
            NullChecks.checkParameter($this$$receiver, "$this$$receiver");

            ValuePair pair = null;

            List<String> delimitersList = (List<String>)this.delimiters;
            boolean ignore = this.ignoreCase;
            label52: {
               // The per-position scan runs unless there is exactly one delimiter and ignoreCase
               // is false; that single case goes to StringSearch.indexOf further down.
               if (ignore || delimitersList.size() != 1) {
                  int position;
                  // A negative start is clamped to 0; for example -3 starts the scan at position
                  // 0.
                  if (currentIndex < 0) {
                     position = 0;
                  } else {
                     position = currentIndex;
                  }

                  IndexProgression indices = new IndexRange(position, $this$$receiver.length());
                  // Strings are compared with regionMatchesString, other CharSequences with
                  // regionMatchesSequence; the two loops are otherwise the same.
                  boolean matches = $this$$receiver instanceof String;
                  int step = indices.step;
                  int last = indices.last;
                  if (matches)  {
                     // Leaves with pair still null when the progression is empty, for example step
                     // 1 with position 7 and last 4.
                     if ((step <= 0 || position > last) && (step >= 0 || last > position)) {
                        break label52;
                     }

                     while(true) {
                        Iterator iterator = delimitersList.iterator();

                        Object match;
                        while(true) {
                           if (!iterator.hasNext()) {
                              match = null;
                              break;
                           }

                           Object element = iterator.next();
                           String delimiter = (String)element;
                           if (StringSearch.regionMatchesString(0, position, delimiter.length(), delimiter, (String)$this$$receiver, ignore)) {
                              match = element;
                              break;
                           }
                        }

                        // The first delimiter in list order that matches wins: on "abc" at
                        // position 0, ["ab", "a"] yields "ab" while ["a", "ab"] yields "a".
                        String foundDelimiter = (String)match;
                        if (foundDelimiter != null) {
                           pair = new ValuePair(position, foundDelimiter);
                           break;
                        }

                        // Tested before stepping, so the scan ends right after checking last
                        // itself.
                        if (position == last) {
                           break;
                        }

                        position += step;
                     }
                  } else {
                     if ((step <= 0 || position > last) && (step >= 0 || last > position)) {
                        break label52;
                     }

                     while(true) {
                        Iterator iterator = delimitersList.iterator();

                        Object match;
                        while(true) {
                           if (!iterator.hasNext()) {
                              match = null;
                              break;
                           }

                           Object element = iterator.next();
                           match = element;
                           if (StringSearch.regionMatchesSequence((String)element, $this$$receiver, position, ((String)match).length(), ignore)) {
                              break;
                           }
                        }

                        String foundDelimiter = (String)match;
                        if (foundDelimiter != null) {
                           pair = new ValuePair(position, foundDelimiter);
                           break;
                        }

                        if (position == last) {
                           break;
                        }

                        position += step;
                     }
                  }

                  // Replaces the matched string with its length, so the result is (start index,
                  // delimiter length).
                  if (pair != null) {
                     Integer start = (Integer)pair.first;
                     String foundDelimiter = (String)pair.second;
                     return new ValuePair(start, foundDelimiter.length());
                  }

                  return pair;
               }

               // Reached only for a single delimiter with ignoreCase false.
               int size = delimitersList.size();
               if (size == 0) {
                  throw new NoSuchElementException("List is empty.");
               }

               if (size != 1) {
                  throw new IllegalArgumentException("List has more than one element.");
               }

               String delimiterString = delimitersList.get(0);
               int index = StringSearch.indexOf((CharSequence)$this$$receiver, delimiterString, currentIndex, false, 4);
               // A negative index means no occurrence at or after currentIndex, so null is
               // returned.
               if (index >= 0) {
                  pair = new ValuePair(index, delimiterString);
               }
            }

            if (pair != null) {
               Integer start = (Integer)pair.first;
               String foundDelimiter = (String)pair.second;
               return new ValuePair(start, foundDelimiter.length());
            }

            return pair;
         default:
            // Every kind other than 0 treats the receiver as a ContextChain and combines it with
            // the argument element.
            return ((ContextChain)$receiver).combine((ContextElement)argument);
      }
   }
}
