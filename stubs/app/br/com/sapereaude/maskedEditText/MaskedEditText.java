// Stand-in for br.com.sapereaude.maskedEditText.MaskedEditText (the "MaskedEditText" Android
// library), written because that library is not served by the Maven registry here.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * EditText that lays typed characters into a mask read from the "mask" layout attribute
 * (app namespace). In the mask '#' is a slot for one typed character; any other character is
 * a literal inserted automatically. Characters beyond the number of slots are dropped.
 * {@link #getRawText()} returns the typed characters without the literals.
 */
public class MaskedEditText extends AppCompatEditText {
    private static final char SLOT = '#';

    private String mask;
    private boolean reformatting;

    public MaskedEditText(Context context) {
        this(context, null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mask = readMask(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                reformat(s);
            }
        });
        Editable current = getText();
        if (current != null && current.length() > 0) {
            reformat(current);
        }
    }

    private static String readMask(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return null;
        }
        int attr = context.getResources().getIdentifier("mask", "attr", context.getPackageName());
        if (attr == 0) {
            return null;
        }
        TypedArray values = context.obtainStyledAttributes(attrs, new int[] {attr});
        try {
            String value = values.getString(0);
            return value == null || value.isEmpty() ? null : value;
        } finally {
            values.recycle();
        }
    }

    /** The typed characters, without the mask's literals. */
    public String getRawText() {
        CharSequence text = getText();
        String shown = text == null ? "" : text.toString();
        return mask == null ? shown : toRaw(shown);
    }

    private void reformat(Editable s) {
        if (reformatting || mask == null) {
            return;
        }
        String shown = s.toString();
        String masked = toMasked(toRaw(shown));
        if (!masked.equals(shown)) {
            reformatting = true;
            try {
                s.replace(0, s.length(), masked);
            } finally {
                reformatting = false;
            }
        }
        Selection.setSelection(s, s.length());
    }

    /**
     * Extracts the typed characters. Text that lines up with the mask (every literal position
     * holds its literal) yields the characters at the slots; anything else (raw input, or text
     * edited out of line) is taken as raw characters with the mask's literal characters removed.
     */
    private String toRaw(String text) {
        StringBuilder raw = new StringBuilder();
        boolean aligned = text.length() <= mask.length();
        for (int i = 0; aligned && i < text.length(); i++) {
            char m = mask.charAt(i);
            if (m == SLOT) {
                raw.append(text.charAt(i));
            } else if (text.charAt(i) != m) {
                aligned = false;
            }
        }
        if (!aligned) {
            raw.setLength(0);
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (!isLiteral(c)) {
                    raw.append(c);
                }
            }
        }
        int slots = slotCount();
        if (raw.length() > slots) {
            raw.setLength(slots);
        }
        return raw.toString();
    }

    /** Lays raw characters into the mask; literals are added only up to the last filled slot. */
    private String toMasked(String raw) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < raw.length(); i++) {
            char m = mask.charAt(i);
            out.append(m == SLOT ? raw.charAt(next++) : m);
        }
        return out.toString();
    }

    private boolean isLiteral(char c) {
        return c != SLOT && mask.indexOf(c) >= 0;
    }

    private int slotCount() {
        int count = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == SLOT) {
                count++;
            }
        }
        return count;
    }
}
