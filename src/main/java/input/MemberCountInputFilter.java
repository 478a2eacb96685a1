/*
 * Refuses any edit that would leave the field with more than two characters or with anything but
 * digits.
 */
package input;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets the member count be at most two digits.
 */
public final class MemberCountInputFilter implements InputFilter {

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would read after the edit, with dest's span from dstart to dend
        // replaced by the new characters.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // Null keeps the edit and an empty string drops it: typing 5 after 12 gives 125, which
        // fails and is refused.
        return result.matches("\\d{0,2}") ? null : "";
    }
}
