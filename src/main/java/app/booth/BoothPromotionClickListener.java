/*
 * Opens a promotion's detail screen when an entry in the booth's promotion list is tapped. The tap
 * is ignored unless every guard holds: the fragment is attached, the booth, its promotion list and
 * the tapped entry exist, the entry type is "I", "R" or "F", and the event id, event name and
 * promotion id are all set.
 */
package app.booth;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.adapter.PromotionBrochureListAdapter;
import com.zendalix.enjoin.view.eventdetail.BoothScreen;

final class BoothPromotionClickListener implements PromotionBrochureListAdapter.PromotionBrochureListClickListener {
    final BoothDetailFragment fragment;

    BoothPromotionClickListener(BoothDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(int position) {

        // The size check runs before any get(position), so with 2 promotions a tap at position 2
        // stops here instead of throwing.
        if (fragment.isAdded()
                && fragment.booth != null && fragment.booth.getPromotions() != null
                && fragment.booth.getPromotions().size() > position
                && (fragment.booth.getPromotions().get(position).getType().equals("I")
                || fragment.booth.getPromotions().get(position).getType().equals("R")
                || fragment.booth.getPromotions().get(position).getType().equals("F"))
                && fragment.eventId != null
                && fragment.eventName != null
                && fragment.booth.getPromotions().get(position).getId() != null) {
            // Booth detail is passed as the source, and the last argument is always false. The
            // host activity is then cast to BoothScreen to show the fragment, so this listener
            // only works inside that activity.
            PromotionDetailFragment promotionDetailFragment = PromotionDetailFragment.newInstance(
                    fragment.getString(R.string.source_booth_detail),
                    fragment.eventId,
                    fragment.eventName,
                    fragment.booth.getPromotions().get(position).getId(),
                    false);

            ((BoothScreen) fragment.getActivity()).showFragment(promotionDetailFragment);
        }
    }
}
