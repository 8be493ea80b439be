/*
 * Builds a RecyclerView with a six-row adapter grouped in threes and the sticky header decoration,
 * lays it out at 300 by 1000 pixels, and checks each row's top offset, where row 3 lands and the
 * height of a header. The adapter gives the decoration both rows and headers through
 * HeaderAdapter. The final draw runs the decoration's drawing on a bitmap canvas.
 */
package com.fentalor.stock.module.quote.monitor.view.stickyRecyclerHeader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stickyheaders.HeaderAdapter;

@RunWith(RobolectricTestRunner.class)
public class StickyRecyclerHeadersDecorationTest {

    /** Six rows of 100px in groups of three; each group's header is 40px high. */
    static class GroupedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements HeaderAdapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            return 6;
        }

        @Override
        public long getHeaderId(int position) {
            // Integer division gives header ids 0, 0, 0, 1, 1, 1, so a new group starts at
            // positions 0 and 3.
            return position / 3;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            TextView header = new TextView(parent.getContext());
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            return new RecyclerView.ViewHolder(header) { };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("group " + getHeaderId(position));
        }
    }

    @Test
    public void firstRowOfEachGroupMakesRoomForItsHeader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        GroupedAdapter adapter = new GroupedAdapter();
        list.setAdapter(adapter);
        StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(adapter);
        list.addItemDecoration(decoration);
        // All rows fit: two 40px headers plus six 100px rows take 680 of the 1000 pixels, so every
        // row is attached as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 1000);

        assertEquals(6, list.getChildCount());
        // Only the first row of each group, at positions 0 and 3, gets room above it equal to the
        // 40px header.
        int[] expectedTop = {40, 0, 0, 40, 0, 0};
        for (int i = 0; i < 6; i++) {
            Rect offsets = new Rect();
            decoration.getItemOffsets(offsets, list.getChildAt(i), list, new RecyclerView.State());
            assertEquals("row " + i, expectedTop[i], offsets.top);
        }
        // Rows are laid out below their headers: row 3 starts after two headers and three rows.
        assertEquals(40 + 300 + 40, list.getChildAt(3).getTop());
        // Position 4 belongs to group 1, whose header must measure 40px high.
        assertEquals(40, decoration.getHeaderView(list, 4).getHeight());
        // Nothing about the drawing is asserted; the draw only has to pass through the
        // decoration's drawing hooks without throwing.
        list.draw(new Canvas(Bitmap.createBitmap(300, 1000, Bitmap.Config.ARGB_8888)));
    }
}
