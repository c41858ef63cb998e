// Stand-in for the astickyheader library's SimpleSectionedGridAdapter (not served by a registry).
// It wraps a grid's adapter and puts a header cell, filling its own row, before the first item
// of each section.
package dev.dworks.libs.astickyheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Flattens the wrapped adapter into cells. Before each section's first item, it pads the current
 * row with invisible filler cells, adds the header, and pads again so the header stands alone in
 * its row. rebuild recomputes this when the data, the sections or the grid change, and getCount
 * recomputes it when the grid's column count differs from the one used last.
 */
public class SimpleSectionedGridAdapter extends BaseAdapter {

    public static class Section {
        int firstPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    private static final int HEADER = -1;
    private static final int FILLER = -2;

    private final BaseAdapter mBaseAdapter;
    private final LayoutInflater mInflater;
    private final int mSectionResourceId;
    private final int mHeaderLayoutResId;
    private final int mHeaderTextViewResId;
    private GridView mGridView;
    private Section[] mSections = new Section[0];
    private int mColumns = 0;
    // Each cell: the wrapped position (>= 0), HEADER or FILLER; mCellSection holds the header's section.
    private final ArrayList<Integer> mCells = new ArrayList<Integer>();
    private final ArrayList<Section> mCellSection = new ArrayList<Section>();

    public SimpleSectionedGridAdapter(Context context, BaseAdapter baseAdapter, int sectionResourceId,
                                      int headerLayoutResId, int headerTextViewResId) {
        mBaseAdapter = baseAdapter;
        mInflater = LayoutInflater.from(context);
        mSectionResourceId = sectionResourceId;
        mHeaderLayoutResId = headerLayoutResId;
        mHeaderTextViewResId = headerTextViewResId;
        mBaseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                rebuild();
                notifyDataSetInvalidated();
            }
        });
    }

    public void setGridView(GridView gridView) {
        mGridView = gridView;
        rebuild();
    }

    public void setSections(Section[] sections) {
        mSections = sections.clone();
        Arrays.sort(mSections, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return Integer.compare(a.firstPosition, b.firstPosition);
            }
        });
        rebuild();
        notifyDataSetChanged();
    }

    private int columns() {
        int n = (mGridView == null) ? 1 : mGridView.getNumColumns();
        return n < 1 ? 1 : n;
    }

    private void rebuild() {
        mColumns = columns();
        mCells.clear();
        mCellSection.clear();
        int count = mBaseAdapter.getCount();
        int s = 0;
        for (int item = 0; item < count; item++) {
            while (s < mSections.length && mSections[s].firstPosition <= item) {
                while (mCells.size() % mColumns != 0) add(FILLER, null);
                add(HEADER, mSections[s]);
                while (mCells.size() % mColumns != 0) add(FILLER, null);
                s++;
            }
            add(item, null);
        }
    }

    private void add(int cell, Section section) {
        mCells.add(cell);
        mCellSection.add(section);
    }

    @Override
    public int getCount() {
        // The grid knows its column count only once measured; it asks for the count right after.
        if (columns() != mColumns) rebuild();
        return mCells.size();
    }

    @Override
    public Object getItem(int position) {
        int cell = mCells.get(position);
        return cell >= 0 ? mBaseAdapter.getItem(cell) : null;
    }

    @Override
    public long getItemId(int position) {
        int cell = mCells.get(position);
        return cell >= 0 ? mBaseAdapter.getItemId(cell) : Integer.MAX_VALUE - position;
    }

    @Override
    public boolean hasStableIds() {
        return mBaseAdapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return mBaseAdapter.getViewTypeCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        int cell = mCells.get(position);
        if (cell >= 0) return mBaseAdapter.getItemViewType(cell);
        return mBaseAdapter.getViewTypeCount() + (cell == HEADER ? 0 : 1);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int cell = mCells.get(position);
        return cell >= 0 && mBaseAdapter.isEnabled(cell);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int cell = mCells.get(position);
        if (cell >= 0) return mBaseAdapter.getView(cell, convertView, parent);
        if (cell == FILLER) {
            View filler = convertView != null ? convertView : new View(parent.getContext());
            filler.setVisibility(View.INVISIBLE);
            return filler;
        }
        View header = convertView != null ? convertView : mInflater.inflate(mSectionResourceId, parent, false);
        View layout = header.findViewById(mHeaderLayoutResId);
        TextView title = (TextView) (layout != null ? layout : header).findViewById(mHeaderTextViewResId);
        if (title != null) title.setText(mCellSection.get(position).title);
        return header;
    }
}
