// Stand-in for AE2 15's MEStorage: insert into / extract from an ME inventory; SIMULATE changes nothing.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

public interface MEStorage {
    /** Returns the amount accepted (or that would be). */
    long insert(AEKey what, long amount, Actionable mode, IActionSource source);

    /** Returns the amount taken (or that would be). */
    long extract(AEKey what, long amount, Actionable mode, IActionSource source);
}
