// 番种判定辅助：读取 MahjongScreen 胡牌时拆分出的牌型（winningGroups：0-11 四组面子，12-13 将）
// 以及胡牌方（lastDiscardSeat）的手牌。achievementFlags 的下标即番种序号，某番成立时清除它所包含的番种。
// 牌值：0-8、10-18、20-28 为三门序数牌，30-33 为风牌，34-36 为箭牌。
public final class HandEvaluator {

    /**
     * Every check reads the screen's arrays at call time, so results reflect the winning split and
     * hand the screen holds when the check runs.
     */
    public MahjongScreen screen;

    public HandEvaluator(MahjongScreen screen) {
        this.screen = screen;
    }

    // ===== 牌型读取 =====

    private int[] split() {
        // Checks that look only at concealed groups start at handCounts[winner()]/3, so exposed
        // melds come first in this array.
        return screen.winningGroups;
    }

    private boolean isPung(int group) {
        int[] d = split();
        // All three tiles must be equal, so honour tiles form pungs too, while isChow rejects any
        // start of 30 or more because honours form no runs.
        return d[group * 3] == d[group * 3 + 1] && d[group * 3] == d[group * 3 + 2];
    }

    private boolean isChow(int group) {
        int[] d = split();
        return d[group * 3] < 30 && d[group * 3] + 1 == d[group * 3 + 1] && d[group * 3] + 2 == d[group * 3 + 2];
    }

    private static boolean isTerminal(int tile) {
        // A value with tile % 10 of 0 or 8 is the first or last of its suit, for example 10 and
        // 18.
        return tile < 30 && (tile % 10 == 0 || tile % 10 == 8);
    }

    private int winner() {
        return screen.lastDiscardSeat;
    }

    // 胡的那张牌
    private int winningTile() {
        // Row 13 holds the fourteenth tile, read from the winner's column.
        return screen.handTiles[13][winner()];
    }

    // 听牌方式：canWinWith 记在 discardWaitKind（点胡），checkSelfWin 记在 selfDrawWaitKind（自摸）
    private int waitKind() {
        return screen.selfDrawn ? screen.selfDrawWaitKind : screen.discardWaitKind;
    }

    // 副露中标记为 marker 的杠数：-11 为暗杠，-10 为明杠
    private int kongCount(int marker) {
        // Counts marker entries in the winner's first handCounts slots, where exposed melds are
        // stored.
        return screen.countInRange(winner(), marker, 0, screen.handCounts[winner()] - 1);
    }

    // 非暗杠的副露组数
    private int exposedMelds() {
        // Each meld takes three slots, so handCounts/3 is the number of melds, and concealed kongs
        // are subtracted because they keep the hand concealed. Example: 9 slots with one concealed
        // kong give 3 - 1 = 2.
        return screen.handCounts[winner()] / 3 - kongCount(-11);
    }

    private int pungCount(int from, int to) {
        int count = 0;
        for (int g = 0; g < 4; g++) {
            // Only the first tile is tested against the range, since all three tiles of a pung are
            // equal.
            if (isPung(g) && split()[g * 3] >= from && split()[g * 3] <= to) {
                count++;
            }
        }
        return count;
    }

    private int chowCount() {
        int count = 0;
        for (int g = 0; g < 4; g++) {
            if (isChow(g)) {
                count++;
            }
        }
        return count;
    }

    // 是否有以 start 开头的顺子（不计 skip 这一组）
    private int findChow(int start, int skip) {
        for (int g = 0; g < 4; g++) {
            // skip lets a caller find another chow without matching the group it started from; -1
            // means none was found.
            if (g != skip && isChow(g) && split()[g * 3] == start) {
                return g;
            }
        }
        return -1;
    }

    private boolean hasPung(int tile) {
        for (int g = 0; g < 4; g++) {
            if (isPung(g) && split()[g * 3] == tile) {
                return true;
            }
        }
        return false;
    }

    private boolean suitPresent(int suit) {
        for (int i = 0; i < 14; i++) {
            if (split()[i] / 10 == suit && split()[i] < 30) {
                return true;
            }
        }
        return false;
    }

    private boolean anyTile(int from, int to) {
        for (int i = 0; i < 14; i++) {
            // Scans all 14 tiles, including the pair.
            if (split()[i] >= from && split()[i] <= to) {
                return true;
            }
        }
        return false;
    }

    public static int countOf(int[] values, int value) {
        int count = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                count++;
            }
        }
        return count;
    }

    // 四组面子（withPair 时加上将）中属于 suit 这一门的牌的点数（tile % 10）
    public int[] suitTiles(int suit, boolean withPair) {
        // Counts the matching tiles first, then fills an array of exactly that size. Example: with
        // the pair, groups 10,11,12 and 14,14,14 plus a pair 15,15 in suit 1 give
        // [0,1,2,4,4,4,5,5].
        int end = withPair ? 14 : 12;
        int count = 0;
        for (int i = 0; i < end; i++) {
            if (split()[i] < 30 && split()[i] / 10 == suit) {
                count++;
            }
        }
        int[] values = new int[count];
        count = 0;
        for (int i = 0; i < end; i++) {
            if (split()[i] < 30 && split()[i] / 10 == suit) {
                values[count++] = split()[i] % 10;
            }
        }
        return values;
    }

    // ===== 特殊牌型 =====

    // 全不靠：无副露，14 张各不相同，字牌各至多一张，每门序数牌都在 147、258、369 之一中且三门各占一组
    public boolean isKnittedHand(int side) {
        // Any meld rules the hand out.
        if (screen.handCounts[side] != 0) {
            return false;
        }
        int[] runOfSuit = { -1, -1, -1 };
        for (int i = 0; i <= 13; i++) {
            int tile = screen.handTiles[i][side];
            // Each of the 14 tiles must be a valid value and appear exactly once in the hand.
            if (tile < 0 || tile > 36 || screen.countInRange(side, tile, 0, 13) != 1) {
                return false;
            }
            if (tile < 30) {
                int suit = tile / 10;
                // tile % 10 % 3 puts values 0, 3, 6 in run 0, values 1, 4, 7 in run 1 and values
                // 2, 5, 8 in run 2; every tile of a suit must share that suit's run.
                int run = tile % 10 % 3;
                if (runOfSuit[suit] == -1) {
                    runOfSuit[suit] = run;
                } else if (runOfSuit[suit] != run) {
                    return false;
                }
            }
        }
        // No two suits may share a run; a suit with no tiles (-1) is not compared.
        for (int a = 0; a < 3; a++) {
            for (int b = a + 1; b < 3; b++) {
                if (runOfSuit[a] != -1 && runOfSuit[a] == runOfSuit[b]) {
                    return false;
                }
            }
        }
        // The screen's specialHand flag is set only when the hand passes.
        screen.specialHand = true;
        return true;
    }

    // 暗刻数：拆分中手牌部分的刻子加上暗杠；点胡时胡的牌只在一个刻子里（discardWaitKind 3），这个刻子算明刻
    public int concealedPungCount() {
        // Starts from the concealed kongs and adds the pungs from the first concealed group on.
        // Example: one concealed kong and two concealed pungs give 3, or 2 when a discard
        // completed one of those pungs.
        int count = kongCount(-11);
        for (int g = screen.handCounts[winner()] / 3; g < 4; g++) {
            if (isPung(g)) {
                count++;
            }
        }
        // Only a discard win on a pung wait (discardWaitKind 3) makes one concealed pung count as
        // exposed, and it is subtracted once.
        if (!screen.selfDrawn && screen.discardWaitKind == 3) {
            for (int g = screen.handCounts[winner()] / 3; g < 4; g++) {
                if (isPung(g) && split()[g * 3] == winningTile()) {
                    return count - 1;
                }
            }
        }
        return count;
    }

    // ===== 16 番 =====

    // 三色双龙会：两门的老少副加第三门的 5 作将
    public boolean isThreeSuitedTerminalChows() {
        // The pair must be a number tile with tile % 10 == 4, which is the 5 of its suit.
        if (!screen.achievementFlags[29] || split()[12] >= 30 || split()[12] % 10 != 4) {
            return false;
        }
        int pairSuit = split()[12] / 10;
        for (int suit = 0; suit < 3; suit++) {
            // Each of the other two suits needs chows starting at values 0 and 6 of the suit, that
            // is 123 and 789.
            if (suit != pairSuit && (findChow(suit * 10, -1) == -1 || findChow(suit * 10 + 6, -1) == -1)) {
                return false;
            }
        }
        clear(new int[] { 63, 70, 72, 76 });
        return true;
    }

    // 一色三步高：同一门三组顺子，依次递增一位或依次递增两位
    public boolean isPureShiftedChows() {
        if (!screen.achievementFlags[30]) {
            return false;
        }
        for (int g = 0; g < 4; g++) {
            int start = split()[g * 3];
            // Steps of one need the start at point value 4 or less, so the third chow starts at 6
            // at most; steps of two need 2 or less for the same reason. Example: chows at 11, 12,
            // 13 pass, and so do 10, 12, 14.
            if (isChow(g) && (start % 10 <= 4 && findChow(start + 1, g) != -1 && findChow(start + 2, g) != -1
                    || start % 10 <= 2 && findChow(start + 2, g) != -1 && findChow(start + 4, g) != -1)) {
                return true;
            }
        }
        return false;
    }

    // ===== 12 番以上 =====

    // 三同刻：三门同点数的刻子
    public boolean isTriplePung() {
        if (!screen.achievementFlags[32]) {
            return false;
        }
        // value, value+10 and value+20 are the same point in each of the three suits.
        for (int value = 0; value < 9; value++) {
            if (hasPung(value) && hasPung(value + 10) && hasPung(value + 20)) {
                clear(new int[] { 65 });
                return true;
            }
        }
        return false;
    }

    // 大于五：全是 6-9 的序数牌
    public boolean isUpperFour() {
        if (!screen.achievementFlags[36]) {
            return false;
        }
        for (int i = 0; i < 14; i++) {
            // tile % 10 of 5 or more is the 6 to 9 of a suit, since point values start at 0.
            if (split()[i] >= 30 || split()[i] % 10 < 5) {
                return false;
            }
        }
        clear(new int[] { 76 });
        return true;
    }

    // 三风刻：三组风刻
    public boolean isBigThreeWinds() {
        // Winds are 30-33, and exactly three pungs among them are needed.
        return screen.achievementFlags[38] && pungCount(30, 33) == 3;
    }

    // ===== 8 番 =====

    // 花龙：三门各一组，分别是 123、456、789
    public boolean isMixedStraight() {
        if (!screen.achievementFlags[39]) {
            return false;
        }
        for (int a = 0; a < 3; a++) {
            for (int b = 0; b < 3; b++) {
                // c = 3 - a - b is the remaining suit when a and b differ, and the inequality
                // checks skip any repeated suit. Example: a = 0 and b = 2 give c = 1, needing
                // chows at 0, 23 and 16.
                int c = 3 - a - b;
                if (a != b && c != a && c != b && findChow(a * 10, -1) != -1 && findChow(b * 10 + 3, -1) != -1
                        && findChow(c * 10 + 6, -1) != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    // 推不倒：只有饼（20-28 门）1234589、条（10-18 门）245689 和白板
    public boolean isReversibleTiles() {
        if (!screen.achievementFlags[40]) {
            return false;
        }
        // Every one of the 14 tiles must be in this list; each value is its point minus one, so 20
        // is the 1 of that suit.
        int[] allowed = { 20, 21, 22, 23, 24, 27, 28, 11, 13, 14, 15, 17, 18, 36 };
        for (int i = 0; i < 14; i++) {
            if (countOf(allowed, split()[i]) == 0) {
                return false;
            }
        }
        clear(new int[] { 75 });
        return true;
    }

    // 三色三同顺：三门同样的顺子
    public boolean isMixedTripleChow() {
        if (!screen.achievementFlags[41]) {
            return false;
        }
        // value stops at 6 because a chow starting at 6 (789) is the highest one in a suit.
        for (int value = 0; value < 7; value++) {
            if (findChow(value, -1) != -1 && findChow(value + 10, -1) != -1 && findChow(value + 20, -1) != -1) {
                clear(new int[] { 70 });
                return true;
            }
        }
        return false;
    }

    // 三色三节高：三门刻子，点数依次递增一位
    public boolean isMixedShiftedPungs() {
        return screen.achievementFlags[42] && shiftedInSuits(true);
    }

    // 三门各一组（刻子或顺子），点数依次递增一位
    private boolean shiftedInSuits(boolean pungs) {
        // Tries every start value and every order of the three suits, so shifted pungs or shifted
        // chows match whichever suit holds the lowest. Example: pungs at 2, 13 and 24 match with
        // value 2, a = 0, b = 1, c = 2.
        for (int value = 0; value < 7; value++) {
            for (int a = 0; a < 3; a++) {
                for (int b = 0; b < 3; b++) {
                    int c = 3 - a - b;
                    if (a != b && c != a && c != b && (pungs
                            ? hasPung(a * 10 + value) && hasPung(b * 10 + value + 1) && hasPung(c * 10 + value + 2)
                            : findChow(a * 10 + value, -1) != -1 && findChow(b * 10 + value + 1, -1) != -1
                                    && findChow(c * 10 + value + 2, -1) != -1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ===== 6 番 =====

    // 碰碰和：四组都是刻子
    public boolean isAllPungs() {
        // The range 0-36 counts pungs of any tile, so all four groups must be pungs.
        return screen.achievementFlags[48] && pungCount(0, 36) == 4;
    }

    // 混一色：一门序数牌加字牌
    public boolean isHalfFlush() {
        // Needs at least one honour and exactly one number suit among all 14 tiles.
        if (!screen.achievementFlags[49] || !anyTile(30, 36)) {
            return false;
        }
        int suits = 0;
        for (int suit = 0; suit < 3; suit++) {
            if (suitPresent(suit)) {
                suits++;
            }
        }
        if (suits != 1) {
            return false;
        }
        clear(new int[] { 75 });
        return true;
    }

    // 三色三步高：三门顺子，依次递增一位
    public boolean isMixedShiftedChows() {
        return screen.achievementFlags[50] && shiftedInSuits(false);
    }

    // 五门齐：三门序数牌、风牌、箭牌都有
    public boolean isAllTypes() {
        // Winds (30-33) and dragons (34-36) are checked separately, so each kind needs at least
        // one tile.
        return screen.achievementFlags[51] && suitPresent(0) && suitPresent(1) && suitPresent(2) && anyTile(30, 33)
                && anyTile(34, 36);
    }

    // 全求人：四组都是吃碰明杠来的，点胡单钓
    public boolean isMeldedHand() {
        // All four groups must be exposed melds other than concealed kongs, and the win must be on
        // a discard.
        if (!screen.achievementFlags[52] || screen.selfDrawn || exposedMelds() != 4) {
            return false;
        }
        clear(new int[] { 79 });
        return true;
    }

    // 双暗杠
    public boolean isTwoConcealedKongs() {
        if (!screen.achievementFlags[53] || kongCount(-11) != 2) {
            return false;
        }
        clear(new int[] { 67 });
        return true;
    }

    // 双箭刻
    public boolean isTwoDragonPungs() {
        if (!screen.achievementFlags[54] || pungCount(34, 36) != 2) {
            return false;
        }
        clear(new int[] { 59 });
        return true;
    }

    // ===== 4 番 =====

    // 全带幺：每组面子和将都带幺九或字牌
    public boolean isOutsideHand() {
        if (!screen.achievementFlags[55]) {
            return false;
        }
        // i takes the values 0, 3, 6, 9 and 12, and the last step covers only the pair at 12 and
        // 13. A group passes if any of its tiles is an honour or a 1 or 9.
        for (int i = 0; i < 14; i += 3) {
            int last = i == 12 ? 13 : i + 2;
            boolean outside = false;
            for (int j = i; j <= last; j++) {
                outside |= split()[j] >= 30 || isTerminal(split()[j]);
            }
            if (!outside) {
                return false;
            }
        }
        return true;
    }

    // 不求人：没有吃碰明杠，自摸
    public boolean isFullyConcealedHand() {
        // Needs a self-draw, while isConcealedHand needs a discard, so the two never hold
        // together.
        if (!screen.achievementFlags[56] || !screen.selfDrawn || exposedMelds() != 0) {
            return false;
        }
        clear(new int[] { 62 });
        return true;
    }

    // 双明杠
    public boolean isTwoMeldedKongs() {
        if (!screen.achievementFlags[57] || kongCount(-10) != 2) {
            return false;
        }
        clear(new int[] { 74 });
        return true;
    }

    // 和绝张：牌墙和输家手里都没有这张，胡家手牌里也只有胡的这一张
    public boolean isLastTileWin() {
        int tile = winningTile();
        // The other seat is 1 - winner(), so seats here are 0 and 1. The loser's concealed tiles
        // are slots handCounts[other] to 12; the winner's run to 13, which holds the winning tile,
        // so a count of 1 means no other copy in the winner's hand.
        int other = 1 - winner();
        return screen.achievementFlags[58] && screen.countTile(tile) == 0
                && screen.countInRange(other, tile, screen.handCounts[other], 12) == 0
                && screen.countInRange(winner(), tile, screen.handCounts[winner()], 13) == 1;
    }

    // ===== 2 番 =====

    // 箭刻
    public boolean isDragonPung() {
        return screen.achievementFlags[59] && pungCount(34, 36) > 0;
    }

    // 门前清：没有吃碰明杠，点胡
    public boolean isConcealedHand() {
        return screen.achievementFlags[62] && !screen.selfDrawn && exposedMelds() == 0;
    }

    // 平和：四组顺子，序数牌作将
    public boolean isAllChows() {
        // Needs four chows and a pair below 30, a number tile.
        if (!screen.achievementFlags[63] || chowCount() != 4 || split()[12] >= 30) {
            return false;
        }
        clear(new int[] { 76 });
        return true;
    }

    // 四归一：同一张牌用了四张，但不是杠
    public boolean isTileHog() {
        if (!screen.achievementFlags[64]) {
            return false;
        }
        for (int tile = 0; tile <= 36; tile++) {
            if (screen.countInRange(5, tile, 0, 13) == 4) {
                return true;
            }
        }
        return false;
    }

    // 双同刻：两门同点数的刻子
    public boolean isDoublePung() {
        if (!screen.achievementFlags[65]) {
            return false;
        }
        // Counts the suits holding a pung of the same point, and passes with two or three suits.
        for (int value = 0; value < 9; value++) {
            int suits = 0;
            for (int suit = 0; suit < 3; suit++) {
                if (hasPung(suit * 10 + value)) {
                    suits++;
                }
            }
            if (suits >= 2) {
                return true;
            }
        }
        return false;
    }

    // 双暗刻
    public boolean isTwoConcealedPungs() {
        // Needs exactly two, so three concealed pungs do not score here.
        return screen.achievementFlags[66] && concealedPungCount() == 2;
    }

    // 暗杠
    public boolean isConcealedKong() {
        return screen.achievementFlags[67] && kongCount(-11) == 1;
    }

    // 断幺：没有幺九和字牌
    public boolean isAllSimples() {
        if (!screen.achievementFlags[68]) {
            return false;
        }
        for (int i = 0; i < 14; i++) {
            if (split()[i] >= 30 || isTerminal(split()[i])) {
                return false;
            }
        }
        clear(new int[] { 76 });
        return true;
    }

    // ===== 1 番 =====

    // 一般高：每两组一样的顺子 1 番
    public int pureDoubleChowFan() {
        return screen.achievementFlags[69] ? chowPairs(0) : 0;
    }

    // 喜相逢：两门同样的顺子，每对 1 番
    public int mixedDoubleChowFan() {
        if (!screen.achievementFlags[70]) {
            return 0;
        }
        int fan = 0;
        // Offsets 10 and 20 cover suit gaps of one and two; each call has its own used marks, so
        // one chow can pair in both calls.
        for (int suit = 1; suit < 3; suit++) {
            fan += chowPairs(suit * 10);
        }
        return fan;
    }

    // 顺子两两配对（每组只用一次），第二组比第一组大 offset 且同一点数
    private int chowPairs(int offset) {
        // Within one call each group pairs at most once. With offset 0 the two chows must be
        // equal, and a < b keeps each pair from being found twice; otherwise the second must be
        // offset/10 suits above the first with the same point. Example: chows at 3, 3 and 13 give
        // one pair at offset 0 and one pair at offset 10.
        boolean[] used = new boolean[4];
        int pairs = 0;
        for (int a = 0; a < 4; a++) {
            for (int b = 0; b < 4; b++) {
                int first = split()[a * 3];
                int second = split()[b * 3];
                if (a != b && !used[a] && !used[b] && isChow(a) && isChow(b) && second % 10 == first % 10
                        && (offset == 0 ? second == first && a < b : second / 10 - first / 10 == offset / 10)) {
                    used[a] = true;
                    used[b] = true;
                    pairs++;
                }
            }
        }
        return pairs;
    }

    // 连六：同一门相接的两组顺子
    public boolean isShortStraight() {
        if (!screen.achievementFlags[71]) {
            return false;
        }
        for (int g = 0; g < 4; g++) {
            // A chow at point value 0-3 must be followed by one starting three higher, for example
            // 0 and 3, that is 123 and 456 of the first suit.
            if (isChow(g) && split()[g * 3] % 10 <= 3 && findChow(split()[g * 3] + 3, g) != -1) {
                return true;
            }
        }
        return false;
    }

    // 老少副：同一门 123 和 789，每门 1 番
    public int twoTerminalChowsFan() {
        if (!screen.achievementFlags[72]) {
            return 0;
        }
        int fan = 0;
        for (int suit = 0; suit < 3; suit++) {
            if (findChow(suit * 10, -1) != -1 && findChow(suit * 10 + 6, -1) != -1) {
                fan++;
            }
        }
        return fan;
    }

    // 幺九刻：幺九牌和风牌的刻子，每组 1 番（箭刻另计）
    public int terminalPungFan() {
        if (!screen.achievementFlags[73]) {
            return 0;
        }
        // Wind pungs are counted first, then pungs of 1s or 9s; dragon pungs are not counted here.
        int fan = pungCount(30, 33);
        for (int g = 0; g < 4; g++) {
            if (isPung(g) && isTerminal(split()[g * 3])) {
                fan++;
            }
        }
        return fan;
    }

    // 明杠数
    public int meldedKongCount() {
        return screen.achievementFlags[74] ? kongCount(-10) : 0;
    }

    // 缺一门：恰好缺一门序数牌
    public boolean isOneVoidedSuit() {
        int missing = 0;
        for (int suit = 0; suit < 3; suit++) {
            if (!suitPresent(suit)) {
                missing++;
            }
        }
        // Exactly one suit must be missing; a hand with two missing suits does not count.
        return screen.achievementFlags[75] && missing == 1;
    }

    // 无字：没有字牌
    public boolean isNoHonors() {
        return screen.achievementFlags[76] && !anyTile(30, 36);
    }

    // 坎张：胡的牌只出现一次，且是手牌中一组顺子的中间一张
    public boolean isClosedWait() {
        // Needs wait kind 2 and the winning tile in the middle of a concealed chow; exposed chows
        // are skipped by starting at handCounts/3.
        if (!screen.achievementFlags[78] || waitKind() != 2) {
            return false;
        }
        for (int g = screen.handCounts[winner()] / 3; g < 4; g++) {
            if (isChow(g) && split()[g * 3 + 1] == winningTile()) {
                return true;
            }
        }
        return false;
    }

    // 单钓将：胡的牌只在将里
    public boolean isSingleWait() {
        // Needs wait kind 1 and the pair's first tile equal to the winning tile.
        return screen.achievementFlags[79] && waitKind() == 1 && split()[12] == winningTile();
    }

    /**
     * Sets each listed flag to false, and every check tests its own flag, so later checks of those
     * fans return false or 0; checks of the larger fans must run before the fans they include.
     */
    private void clear(int[] fans) {
        for (int i = 0; i < fans.length; i++) {
            screen.achievementFlags[fans[i]] = false;
        }
    }
}
