/*
 * Raw Comparator whose mode picks the element type and the field compared: 0 orders CalendarEntry
 * by title, 1 orders LabelledIcon by label, and any other value orders MethodPreset by name, each
 * by the field's own compareTo.
 */
package app.sunmoon;

import java.util.Comparator;

public final class SortComparator implements Comparator
{
    public final int mode;

    public SortComparator(final int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(final Object o, final Object o2) {
        // Both arguments must be of the mode's type or the cast throws ClassCastException; a null
        // field on the first argument throws NullPointerException.
        switch (this.mode)
        {
        case 0: {
            final CalendarEntry calendarEntry = (CalendarEntry)o;
            final CalendarEntry calendarEntry2 = (CalendarEntry)o2;
            return calendarEntry.title.compareTo(calendarEntry2.title);
        }
        case 1: {
            final LabelledIcon labelledIcon = (LabelledIcon)o;
            final LabelledIcon labelledIcon2 = (LabelledIcon)o2;
            return labelledIcon.label.compareTo(labelledIcon2.label);
        }
        default: {
            final MethodPreset methodPreset = (MethodPreset)o;
            final MethodPreset methodPreset2 = (MethodPreset)o2;
            return methodPreset.name.compareTo(methodPreset2.name);
        }
        }
    }
}
