package com.zendalix.enjoin.view.eventdetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zendalix.enjoin.adapter.AgendaDetailAttachmentAdapter;
import com.zendalix.enjoin.model.Attachment;

final class AttachmentClickListener implements AgendaDetailAttachmentAdapter.OnAttachmentClickListener {
    final AgendaDetailScreen screen;

    AttachmentClickListener(AgendaDetailScreen agendaDetailScreen) {
        screen = agendaDetailScreen;
    }

    @Override
    public final void onClick(View view, Attachment attachment) {
        Context context = screen;
        String url = attachment.getUrl();
        Intent intent;
        String uriString;
        if (Uri.parse(url).getScheme() != null) {
            if (Uri.parse(url).getScheme().equals("http") || Uri.parse(url).getScheme().equals("https")) {
                intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("http://");
                stringBuilder.append(url);
                uriString = stringBuilder.toString();
                intent = new Intent("android.intent.action.VIEW", Uri.parse(uriString));
            }
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("http://");
            stringBuilder.append(url);
            uriString = stringBuilder.toString();
            intent = new Intent("android.intent.action.VIEW", Uri.parse(uriString));
        }
        // The screen is an Activity context, so the intent needs no new-task flag.
        context.startActivity(intent);
    }
}
