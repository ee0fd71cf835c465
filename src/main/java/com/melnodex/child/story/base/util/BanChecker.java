/*
 * Treats a pair of beans as banned when either one's banlist has bit 0 set; a null bean counts as
 * not banned.
 */
package com.melnodex.child.story.base.util;

import com.melnodex.child.story.data.CommonBean;

public class BanChecker {
    private static final int FLAG_BAN_1 = 1 << 0;
    private static final int FLAG_BAN_2 = 1 << 1;

    public static boolean isBanned(CommonBean aBook, CommonBean bBook) {
        boolean aBan = false;
        boolean bBan = false;
        if (aBook != null) {
            aBan = hasBanFlag(aBook.banlist);
        }
        if (bBook != null) {
            bBan = hasBanFlag(bBook.banlist);
        }

        return aBan || bBan;
    }

    public static boolean hasBanFlag(int banlist) {
        // Only bit 0 is tested: banlist 3 gives true, banlist 2 gives false.
        return (banlist & FLAG_BAN_1) != 0;
    }
}
