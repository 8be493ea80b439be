/*
 * Shows each option string as a centred TextView cell and highlights the cell at selectedIndex by
 * its selected state and text colour; tapping a cell makes it the selection and redraws the grid.
 * selectedIndex starts at 0, so the first option is chosen until another is set.
 */
package option;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;

import java.util.List;

/** A grid of options of which one is chosen; tapping an option chooses it. */
public class OptionAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> options;
    private int selectedIndex;

    public OptionAdapter(Context context, List<String> options) {
        this.context = context;
        this.options = options;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Rebinds every visible cell so the old highlight goes; an index outside 0 to count minus
        // one leaves no cell highlighted.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell may have shown another position, so text, state, colour and tap listener
        // are all set again below.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(4, 16, 4, 16);
        view.setText(options.get(position));
        view.setSelected(position == selectedIndex);
        view.setTextColor(ContextCompat.getColor(context,
                position == selectedIndex ? R.color.guide_button_color : R.color.textColorSecond));
        // Captures this cell's position: tapping the third cell sets the index to 2.
        view.setOnClickListener(v -> setSelectedIndex(position));
        return view;
    }
}
