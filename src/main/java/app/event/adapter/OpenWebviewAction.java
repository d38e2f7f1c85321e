/*
 * From onDebouncedClick, opens the in-app web view screen with the stored title and URL as extras,
 * starting it from the owning ticket adapter's context.
 */
package app.event.adapter;

import android.content.Intent;

import app.data.DebouncedClickListener;
import com.zendalix.enjoin.view.core.InternalWebviewScreen;

final class OpenWebviewAction extends DebouncedClickListener {
	final TicketAdapter owner;
	final String title;
	final String url;

	OpenWebviewAction(TicketAdapter ticketAdapter, String title, String url) {
		this.owner = ticketAdapter;
		this.title = title;
		this.url = url;
	}

	@Override
	public final void onDebouncedClick() {
		Intent intent = new Intent(this.owner.context, InternalWebviewScreen.class);
		intent.putExtra("title", this.title);
		intent.putExtra("url", this.url);
		this.owner.context.startActivity(intent);
	}
}
