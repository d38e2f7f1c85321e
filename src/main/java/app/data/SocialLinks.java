/*
 * Turns a profile's social fields into display labels and opens a chosen link in a suitable place:
 * an in-app web screen, the Twitter or YouTube app when installed, an email composer or the
 * dialer. The switch in openSocialLink follows the order in which getSocialLabels adds labels,
 * Facebook at 0 through mobile phone at 7. A position outside 0 to 7 opens nothing.
 */
package app.data;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Social;
import com.zendalix.enjoin.view.core.InternalWebviewScreen;

import java.util.ArrayList;

import youtube.YouTubeLinks;

public final class SocialLinks {
  /**
   * Labels come out in a fixed order and skip each null field, so the list has fewer than eight
   * entries whenever a field is missing.
   */
  public static ArrayList<String> getSocialLabels(Context context, Social social) {
    ArrayList<String> labels = new ArrayList<>();
    if (social.getFacebook() != null) {
      labels.add(context.getString(R.string.social_facebook));
    }

    if (social.getWebsite() != null) {
      labels.add(context.getString(R.string.social_website));
    }

    if (social.getTwitter() != null) {
      labels.add(context.getString(R.string.social_twitter));
    }

    if (social.getInstagram() != null) {
      labels.add(context.getString(R.string.social_instagram));
    }

    if (social.getYoutube() != null) {
      labels.add(context.getString(R.string.social_youtube));
    }

    if (social.getEmail() != null) {
      labels.add(context.getString(R.string.social_email));
    }

    if (social.getTelephone() != null) {
      labels.add(context.getString(R.string.social_telephone));
    }

    if (social.getMobilephone() != null) {
      labels.add(context.getString(R.string.social_mobilephone));
    }
    return labels;
  }

  /**
   * Does nothing for a null link. Positions 0 to 3 get the scheme fix below first; 4 to 7 get the
   * link untouched.
   */
  public static void openSocialLink(FragmentActivity activity, String link, int position) {
    if (link != null) {
      // A bare "host/path" web link gets "https://": scheme("https") alone would leave it without a host.
      if (position < 4 && Uri.parse(link).getScheme() == null) link = "https://" + link;
      Intent internalIntent = null;
      switch (position) {
        case 0: {
          Uri uri = Uri.parse(link);

          internalIntent = new Intent(activity, InternalWebviewScreen.class);

          if (uri.getScheme() != null) {
            if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
              internalIntent.putExtra("title", link);
              internalIntent.putExtra("url", link);
            } else {
              Uri https = uri.buildUpon().scheme("https").build();

              internalIntent.putExtra("title", https.toString());
              internalIntent.putExtra("url", https.toString());
            }
          } else {
            Uri https = uri.buildUpon().scheme("https").build();

            internalIntent.putExtra("title", https.toString());
            internalIntent.putExtra("url", https.toString());
          }
          break;
        }
        // Handled exactly as case 0.
        case 1: {
          Uri uri = Uri.parse(link);

          internalIntent = new Intent(activity, InternalWebviewScreen.class);

          if (uri.getScheme() != null) {
            if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
              internalIntent.putExtra("title", link);
              internalIntent.putExtra("url", link);
            } else {
              Uri https = uri.buildUpon().scheme("https").build();

              internalIntent.putExtra("title", https.toString());
              internalIntent.putExtra("url", https.toString());
            }
          } else {
            Uri https = uri.buildUpon().scheme("https").build();

            internalIntent.putExtra("title", https.toString());
            internalIntent.putExtra("url", https.toString());
          }
          break;
        }
        case 2: {
          PackageInfo twitter = null;

          // getPackageInfo throws NameNotFoundException when the package is absent. That leaves
          // twitter null and sends the link to the web screen instead.
          try {
            twitter = activity.getPackageManager().getPackageInfo("com.twitter.android", 0);
          } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
          }
          if (twitter != null && twitter.applicationInfo.enabled) {
            String username =
                link.substring(link.lastIndexOf("/") + 1, link.length());
            internalIntent =
                new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + username));
          } else {
            Uri uri = Uri.parse(link);

            internalIntent = new Intent(activity, InternalWebviewScreen.class);

            if (uri.getScheme() != null) {
              if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
                internalIntent.putExtra("title", link);
                internalIntent.putExtra("url", link);
              } else {
                Uri https = uri.buildUpon().scheme("https").build();

                internalIntent.putExtra("title", https.toString());
                internalIntent.putExtra("url", https.toString());
              }
            } else {
              Uri https = uri.buildUpon().scheme("https").build();

              internalIntent.putExtra("title", https.toString());
              internalIntent.putExtra("url", https.toString());
            }
          }
          break;
        }
        case 3: {
          Uri uri = Uri.parse(link);

          internalIntent = new Intent(activity, InternalWebviewScreen.class);

          if (uri.getScheme() != null) {
            if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
              internalIntent.putExtra("title", link);
              internalIntent.putExtra("url", link);
            } else {
              Uri https = uri.buildUpon().scheme("https").build();

              internalIntent.putExtra("title", https.toString());
              internalIntent.putExtra("url", https.toString());
            }
          } else {
            Uri https = uri.buildUpon().scheme("https").build();

            internalIntent.putExtra("title", https.toString());
            internalIntent.putExtra("url", https.toString());
          }
          break;
        }
        case 4: {
          Uri uri = Uri.parse(link);
          // A value with no slash that parses as nothing but a path, such as abc123, is treated as
          // a bare video id.
          if (uri.getPath().equals(link) && !link.contains("/")) {
            if (YouTubeLinks.canResolvePlayVideoIntent(activity)) {
              internalIntent = YouTubeLinks.createPlayVideoIntent(activity, link);
            } else {
              // Without an app able to play it, the id is opened as a watch URL in whatever
              // handles https links.
              internalIntent =
                  new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + link));
            }
          } else {
            if (uri.getScheme() == null) {
              uri = Uri.parse("https://" + link);
            }
            if (uri.getPathSegments().size() > 1) {
              if (uri.getPathSegments().get(0).equalsIgnoreCase("channel")) {
                if (YouTubeLinks.canResolveChannelIntent(activity)) {
                  internalIntent = YouTubeLinks.createChannelIntent(activity, uri.getPathSegments().get(1));
                } else {
                  internalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                }
              } else if (uri.getPathSegments().get(0).equalsIgnoreCase("user")) {
                if (YouTubeLinks.canResolveUserIntent(activity)) {
                  internalIntent = YouTubeLinks.createUserIntent(activity, uri.getPathSegments().get(1));
                } else {
                  internalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                }
              } else {
                internalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
              }
            } else if (uri.getPathSegments().isEmpty()) {
              internalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
            } else if (uri.getPathSegments().get(0).equalsIgnoreCase("watch")) {
              if (YouTubeLinks.canResolvePlayVideoIntent(activity)) {
                internalIntent = YouTubeLinks.createPlayVideoIntent(activity, uri.getQueryParameter("v"));
              } else {
                internalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
              }
            } else if (uri.getPathSegments().get(0).equalsIgnoreCase("playlist")) {
              if (YouTubeLinks.canResolvePlaylistIntent(activity)) {
                internalIntent = YouTubeLinks.createPlaylistIntent(activity, uri.getQueryParameter("list"));
              } else {
                internalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
              }
            } else {
              internalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
            }
          }
          break;
        }
        case 5:
          // fromParts encodes the address as the scheme-specific part, giving a mailto URI that
          // ACTION_SENDTO routes to email apps.
          internalIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", link, null));
          break;
        case 6: {
          // Both phone cases open a tel URI with ACTION_VIEW, which shows the number in the dialer
          // instead of calling directly.
          internalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel://" + link));
          break;
        }
        case 7: {
          internalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel://" + link));
          break;
        }
        default:
          break;
      }

      // A null intent from an unknown position starts nothing. When no installed app handles the
      // intent, the ActivityNotFoundException is dropped and the tap does nothing.
      if (internalIntent != null) {
        try {
          activity.startActivity(internalIntent);
        } catch (ActivityNotFoundException e) {
        }
      }
    }
  }
}
