/*
 * Cursor adapter for booth suggestions that shows column 1 of each cursor row in a single text
 * view, keeping that view in a holder stored as the row's tag.
 */
package app.event.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.zendalix.enjoin.R;

public final class BoothSuggestionCursorAdapter extends CursorAdapter {
	public BoothSuggestionCursorAdapter(Context context, MatrixCursor matrixCursor) {
		// The false flag turns off automatic requery, so the adapter shows only what the given
		// cursor holds.
		super(context, matrixCursor, false);
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		((BoothViewHolder) view.getTag()).name.setText(cursor.getString(1));
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		BoothViewHolder boothViewHolder = new BoothViewHolder();
		View inflate = layoutInflater.inflate(R.layout.booth_suggestion_item, viewGroup, false);
		boothViewHolder.name = (TextView) inflate.findViewById(R.id.booth_suggestion_name);
		// The tag lets bindView reach the text view on recycled rows without another lookup.
		inflate.setTag(boothViewHolder);
		boothViewHolder.name.setText(cursor.getString(1));
		return inflate;
	}

	private static final class BoothViewHolder {
		TextView name;

		private BoothViewHolder() {
		}
	}
}
