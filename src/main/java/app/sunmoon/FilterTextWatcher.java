/*
 * TextWatcher that reruns the SearchListAdapter's filter with the whole current text on every
 * change, while the before and after callbacks do nothing.
 */
package app.sunmoon;

import android.text.Editable;
import android.text.TextWatcher;

public final class FilterTextWatcher implements TextWatcher
{
    public final int mode;
    public final SearchListAdapter adapter;

    public FilterTextWatcher(final SearchListAdapter adapter, final int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
        // Both branches pass the same text, so the mode does not change behaviour; the full
        // sequence is filtered, not just the range given by the three int arguments.
        switch (this.mode)
        {
            case 0: {
                this.adapter.getFilter().filter(charSequence.toString());
                break;
            }
            default: {
                this.adapter.getFilter().filter(charSequence.toString());
                break;
            }
        }
    }
}
