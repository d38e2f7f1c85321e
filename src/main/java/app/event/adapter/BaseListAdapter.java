/*
 * Base RecyclerView adapter that stores the list passed to its constructor and uses each row's
 * position as its item id.
 */
package app.event.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	private List<T> items;

	public BaseListAdapter(ArrayList<T> items) {
		this.items = items;
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}
}
