/*
 * Checks how SearchableSimpleRecyclerViewListAdapter marks search matches in a row's TextView. A
 * minimal subclass exposes initTextViewAndApplySearchHighlight, and marks collects the
 * BackgroundColorSpans it leaves. The cases covered are: no search text; a case-insensitive search
 * with two hits; marking switched off; and a letter whose lowercase form is two characters long.
 */
package com.talsatra.common.views;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Searching a knowledge list marks every occurrence of the searched text, in any case, in the
 * descriptions the rows show; without a search, or where marking is off, the text stays plain.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchableSimpleRecyclerViewListAdapterTest {

    /**
     * Only what the abstract class requires: filter does nothing, every item has type 0, and
     * creating a holder throws, because these tests never bind through a RecyclerView.
     */
    private static class Adapter extends SearchableSimpleRecyclerViewListAdapter<String, RecyclerView.ViewHolder> {
        @Override
        public void filter(String filterString) {
        }

        @Override
        protected int getItemType(String item) {
            return 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            throw new UnsupportedOperationException();
        }
    }

    private static BackgroundColorSpan[] marks(TextView view) {
        CharSequence text = view.getText();
        // Unstyled text is not Spanned and has no marks, so it counts as an empty array.
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), BackgroundColorSpan.class) : new BackgroundColorSpan[0];
    }

    @Test
    public void marksEachOccurrenceOfTheSearchedText() {
        Adapter adapter = new Adapter();
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        String description = "Pump valve: close the Valve first";

        // No search text has been set yet, so even with marking on the text stays plain.
        adapter.initTextViewAndApplySearchHighlight(view, 0, description, true);
        assertEquals(0, marks(view).length);

        adapter.setSearchText("valve");
        adapter.initTextViewAndApplySearchHighlight(view, 0, description, true);
        BackgroundColorSpan[] spans = marks(view);
        // "valve" is found twice: at 5–10 as "valve" and at 22–27 as "Valve". The assertions below
        // expect the spans in that order.
        assertEquals(2, spans.length);
        Spanned text = (Spanned) view.getText();
        assertEquals("valve", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals("Valve", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());

        // With the last argument false, the same search leaves the text plain and unmarked.
        adapter.initTextViewAndApplySearchHighlight(view, 0, description, false);
        assertEquals(description, view.getText().toString());
        assertEquals(0, marks(view).length);
    }

    @Test
    public void marksTheSearchedTextAfterALetterWhoseLowerCaseIsLonger() {
        Adapter adapter = new Adapter();
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // U+0130 lowercases to two chars, so "valve" sits at 11 in the lowercase copy but 10 here;
        // the span must cover exactly "valve".
        String description = "\u0130zmir pump valve";

        adapter.setSearchText("valve");
        adapter.initTextViewAndApplySearchHighlight(view, 0, description, true);
        BackgroundColorSpan[] spans = marks(view);
        assertEquals(1, spans.length);
        Spanned text = (Spanned) view.getText();
        assertEquals("valve", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
    }
}
