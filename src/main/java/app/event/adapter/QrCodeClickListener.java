/*
 * Click listener that opens the QR code ticket screen for one ticket, passing the owning adapter's
 * event, the ticket and a position string as extras.
 */
package app.event.adapter;

import android.content.Intent;
import android.view.View;

import com.zendalix.enjoin.model.EventTicket;
import com.zendalix.enjoin.view.core.QRCodeTicketScreen;

final class QrCodeClickListener implements View.OnClickListener {
	final TicketAdapter owner;
	final String position;
	final EventTicket ticket;

	QrCodeClickListener(TicketAdapter ticketAdapter, EventTicket eventTicket, String position) {
		this.owner = ticketAdapter;
		this.ticket = eventTicket;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(this.owner.context, QRCodeTicketScreen.class);
		// The owner's event is read when the click happens, not when the listener is made.
		intent.putExtra("eventListItem", this.owner.event);
		intent.putExtra("ticket", this.ticket);
		intent.putExtra("position", this.position);
		this.owner.context.startActivity(intent);
	}
}
