/*
 * The share screen's server dropdown; the chosen server's row is shown activated. The field's
 * popup list takes its rows from getView.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public final class ServerDropdownAdapter extends ArrayAdapter<String> {
    public int selectedPosition;

    public ServerDropdownAdapter(Context context, int layout, int textId, List<String> names) {
        super(context, layout, textId, new ArrayList<>(names));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setActivated(position == selectedPosition);
        return view;
    }
}
