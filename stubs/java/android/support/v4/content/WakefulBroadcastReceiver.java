// Stand-in for support-v4's WakefulBroadcastReceiver (the served support-v4 r7 is too old to have
// it). The app only extends it, so it is a plain BroadcastReceiver base here.
package android.support.v4.content;

import android.content.BroadcastReceiver;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
