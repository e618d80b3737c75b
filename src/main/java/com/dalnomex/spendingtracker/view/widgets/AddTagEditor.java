package com.dalnomex.spendingtracker.view.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.text.Editable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Editable tag field that suggests the known tags of its adapter. The text is split into tags at
 * the separators it is given: a tag followed by a separator is complete, the text after the last
 * separator is a tag still being typed. An expense holds at most three tags, the tag count ones
 * it already has included.
 */
public class AddTagEditor extends AppCompatMultiAutoCompleteTextView {
    /**
     * Counts the tags set through setTagCount as well as those typed here.
     */
    private static final int MAX_TAGS = 3;
    private final ArrayList<Character> separators = new ArrayList<>();
    private int tagCount = 0;

    public AddTagEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                int start = cursor;
                // Walks back to just after the previous separator, or to 0 if there is none.
                while (start > 0 && !isSeparator(text.charAt(start - 1))) {
                    start--;
                }
                return start;
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                int end = cursor;
                // Walks forward to the next separator, or to the end of the text.
                while (end < text.length() && !isSeparator(text.charAt(end))) {
                    end++;
                }
                return end;
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                // Uses the first separator registered. With none, the token is left unterminated.
                return separators.isEmpty() ? text : text + String.valueOf(separators.get(0));
            }
        });
    }

    // The behaviour is the same for every separator: it completes the tag before it
    public void setTagSeparator(char separator, int behaviour) {
        // The behaviour is ignored. Adding a separator twice stores it twice.
        separators.add(separator);
    }

    public void setTagCount(int tagCount) {
        this.tagCount = tagCount;
    }

    // Complete tags, as many as the expense has room for
    public List<String> getChipValues() {
        List<String> tags = split(true);
        // A negative count counts as 0. With tagCount 1 and four complete tags, room is 2 and the
        // first two are returned. With tagCount 5, room is -2 and the list is empty.
        int room = MAX_TAGS - Math.max(tagCount, 0);
        return new ArrayList<>(tags.subList(0, Math.max(0, Math.min(room, tags.size()))));
    }

    // The tag still being typed, if any
    public List<String> getTokenValues() {
        // Holds at most one entry: the text after the last separator.
        return split(false);
    }

    // Completes the tag that ends at the given position
    public void formatTags(int start, int end) {
        Editable text = getText();
        // end is the tag's last character, inclusive. For "food" with start 0 and end 3, a
        // separator goes in at 4, unless one is already there or end lies outside the text.
        if (!separators.isEmpty() && end >= start && end < text.length() && !isSeparator(text.charAt(end))) {
            text.insert(end + 1, String.valueOf(separators.get(0)));
        }
    }

    private boolean isSeparator(char c) {
        return separators.contains(c);
    }

    private List<String> split(boolean complete) {
        ArrayList<String> tags = new ArrayList<>();
        String text = getText().toString();
        StringBuilder tag = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isSeparator(c)) {
                // Empty stretches between consecutive separators yield no tag.
                if (complete && tag.length() > 0) {
                    tags.add(tag.toString());
                }
                tag.setLength(0);
            } else {
                tag.append(c);
            }
        }
        // Text after the last separator is incomplete, so it is returned only when incomplete tags
        // are asked for.
        if (!complete && tag.length() > 0) {
            tags.add(tag.toString());
        }
        return tags;
    }
}
