/*
 * Opens the full-screen brochure pager at the tapped page, taking the event name and promotion id
 * from the fragment that owns the adapter.
 */
package app.booth;

import android.content.Intent;
import android.view.View;

import com.zendalix.enjoin.view.eventdetail.BrochurePagerScreen;

final class BrochureClickListener implements View.OnClickListener {
    final PromotionDetailFragment.BrochureAdapter adapter;
    final int position;

    BrochureClickListener(PromotionDetailFragment.BrochureAdapter a, int p) {
        adapter = a;
        position = p;
    }

    @Override
    public final void onClick(final View v) {
        // Skipped once the fragment is detached, because getActivity would then give no context
        // for the Intent.
        if (adapter.fragment.isAdded()) {
            Intent i = new Intent(adapter.fragment.getActivity(), BrochurePagerScreen.class);
            i.putExtra("eventName", adapter.fragment.eventName);
            i.putExtra("brochureSetId", adapter.fragment.promotionDetail.getId());
            i.putExtra("startPage", position);
            adapter.fragment.startActivity(i);
        }
    }
}
