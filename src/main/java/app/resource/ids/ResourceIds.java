/*
 * Holds fixed tables of int ids as public static arrays, each paired with int constants that name
 * positions inside that array, so callers can pick one entry by name instead of by a bare number.
 * No code here reads these fields; callers pass an array and then use the matching attrsNNIndexK
 * constant to address a slot. Every constant's value equals the number in its own name, entries in
 * every array run in ascending numeric order, and some positions have no constant at all.
 */
package app.resource.ids;

/**
 * Attribute id sets, each followed by the positions of its entries that are read.
 */
public final class ResourceIds {

    /**
     * The final modifier fixes only the reference, not the elements, and every reader shares this
     * one array object, so callers must treat its elements as read-only. Position constants belong
     * to one array only: 2130903354 sits at position 3 here but at 1 in attrs03, 4 in attrs12, 9
     * in attrs18 and 6 in attrs32, so attrs01Index3 must not be used with those.
     */
    public static final int[] attrs01 = new int[]{16842964, 16843919, 16844096, 2130903354, 2130903376, 2130903579,
            2130903580, 2130903825};
    /**
     * These are compile-time constants, so the Java compiler copies their values into the classes
     * that use them; changing one takes effect in a caller only after that caller is recompiled.
     */
    public static final int attrs01Index0 = 0;
    public static final int attrs01Index1 = 1;
    public static final int attrs01Index2 = 2;
    public static final int attrs01Index3 = 3;
    public static final int attrs01Index4 = 4;
    public static final int attrs01Index5 = 5;
    public static final int attrs01Index6 = 6;
    public static final int attrs01Index7 = 7;

    /**
     * Inserting an entry between these two would move 2130903578 to position 2, and attrs02Index1
     * would then select the new entry, so every insertion means renumbering the constants after
     * it.
     */
    public static final int[] attrs02 = new int[]{2130903577, 2130903578};
    public static final int attrs02Index0 = 0;
    public static final int attrs02Index1 = 1;

    /**
     * Twelve entries with a constant for each position from 0 through 11, so attrs03Index11
     * addresses the last entry and any index of 12 or more is out of bounds.
     */
    public static final int[] attrs03 = new int[]{2130903114, 2130903354, 2130903482, 2130903485, 2130903487,
            2130903488, 2130903491, 2130903503, 2130903504, 2130903505, 2130903511, 2130903642};
    public static final int attrs03Index0 = 0;
    public static final int attrs03Index1 = 1;
    public static final int attrs03Index2 = 2;
    public static final int attrs03Index3 = 3;
    public static final int attrs03Index4 = 4;
    public static final int attrs03Index5 = 5;
    public static final int attrs03Index6 = 6;
    public static final int attrs03Index7 = 7;
    public static final int attrs03Index8 = 8;
    public static final int attrs03Index9 = 9;
    public static final int attrs03Index10 = 10;
    public static final int attrs03Index11 = 11;

    /**
     * Thirteen entries, but constants cover only positions 0 to 11; the last entry, 2130903763 at
     * position 12, has no name here.
     */
    public static final int[] attrs04 = new int[]{16843840, 2130903114, 2130903125, 2130903126, 2130903127,
            2130903128, 2130903129, 2130903131, 2130903132, 2130903133, 2130903434, 2130903760, 2130903763};
    public static final int attrs04Index0 = 0;
    public static final int attrs04Index1 = 1;
    public static final int attrs04Index2 = 2;
    public static final int attrs04Index3 = 3;
    public static final int attrs04Index4 = 4;
    public static final int attrs04Index5 = 5;
    public static final int attrs04Index6 = 6;
    public static final int attrs04Index7 = 7;
    public static final int attrs04Index8 = 8;
    public static final int attrs04Index9 = 9;
    public static final int attrs04Index10 = 10;
    public static final int attrs04Index11 = 11;

    /**
     * Forty-two entries with constants for 41 of them. The source lines hold 6, 8, 8, 8, 8 and 4
     * entries in turn, so the last line starts at position 38, which is handy when counting
     * positions by eye.
     */
    public static final int[] attrs05 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
            16843237, 2130903182, 2130903183, 2130903186, 2130903187, 2130903189, 2130903190, 2130903191,
            2130903193, 2130903194, 2130903195, 2130903196, 2130903197, 2130903198, 2130903199, 2130903204,
            2130903205, 2130903206, 2130903208, 2130903217, 2130903218, 2130903219, 2130903220, 2130903221,
            2130903222, 2130903223, 2130903365, 2130903446, 2130903458, 2130903462, 2130903744, 2130903760,
            2130903763, 2130903791, 2130903900, 2130903904};
    public static final int attrs05Index0 = 0;
    public static final int attrs05Index1 = 1;
    public static final int attrs05Index2 = 2;
    public static final int attrs05Index3 = 3;
    public static final int attrs05Index4 = 4;
    public static final int attrs05Index5 = 5;
    public static final int attrs05Index6 = 6;
    public static final int attrs05Index7 = 7;
    public static final int attrs05Index8 = 8;
    public static final int attrs05Index9 = 9;
    public static final int attrs05Index10 = 10;
    public static final int attrs05Index11 = 11;
    public static final int attrs05Index12 = 12;
    public static final int attrs05Index13 = 13;
    public static final int attrs05Index14 = 14;
    public static final int attrs05Index15 = 15;
    public static final int attrs05Index16 = 16;
    public static final int attrs05Index17 = 17;
    public static final int attrs05Index18 = 18;
    public static final int attrs05Index19 = 19;
    public static final int attrs05Index20 = 20;
    public static final int attrs05Index21 = 21;
    public static final int attrs05Index22 = 22;
    public static final int attrs05Index23 = 23;
    public static final int attrs05Index24 = 24;
    public static final int attrs05Index25 = 25;
    public static final int attrs05Index26 = 26;
    public static final int attrs05Index27 = 27;
    public static final int attrs05Index28 = 28;
    public static final int attrs05Index29 = 29;
    public static final int attrs05Index30 = 30;
    public static final int attrs05Index31 = 31;
    public static final int attrs05Index32 = 32;
    public static final int attrs05Index33 = 33;
    public static final int attrs05Index34 = 34;
    public static final int attrs05Index35 = 35;
    public static final int attrs05Index36 = 36;
    public static final int attrs05Index37 = 37;
    /**
     * Position 38 is skipped: the constants jump from 37 to 39, so 2130903763, the first entry of
     * the last source line, has no name, while attrs05Index39 still selects the 40th entry,
     * 2130903791.
     */
    public static final int attrs05Index39 = 39;
    public static final int attrs05Index40 = 40;
    public static final int attrs05Index41 = 41;

    /**
     * Shares 2130903758 and 2130903798 with attrs19, but here they sit at positions 4 and 6, and
     * there at 1 and 2.
     */
    public static final int[] attrs06 = new int[]{2130903181, 2130903200, 2130903201, 2130903202, 2130903758,
            2130903797, 2130903798};
    public static final int attrs06Index0 = 0;
    public static final int attrs06Index1 = 1;
    public static final int attrs06Index2 = 2;
    public static final int attrs06Index3 = 3;
    public static final int attrs06Index4 = 4;
    public static final int attrs06Index5 = 5;
    public static final int attrs06Index6 = 6;

    /**
     * This array, like attrs02, attrs10, attrs11, attrs14, attrs22, attrs23, attrs24 and attrs27,
     * holds two entries, so only positions 0 and 1 are valid.
     */
    public static final int[] attrs07 = new int[]{2130903213, 2130903216};
    public static final int attrs07Index0 = 0;
    public static final int attrs07Index1 = 1;

    public static final int[] attrs08 = new int[]{2130903214, 2130903627, 2130903759};
    public static final int attrs08Index0 = 0;
    public static final int attrs08Index1 = 1;
    public static final int attrs08Index2 = 2;

    /**
     * Seventeen entries with no gap in the constants, so attrs09Index16 is the last; the source
     * lines hold 6, 7 and 4 entries, putting position 13 at the start of the third line.
     */
    public static final int[] attrs09 = new int[]{2130903228, 2130903229, 2130903276, 2130903378, 2130903379,
            2130903380, 2130903381, 2130903382, 2130903383, 2130903384, 2130903638, 2130903749, 2130903751,
            2130903826, 2130903925, 2130903926, 2130903936};
    public static final int attrs09Index0 = 0;
    public static final int attrs09Index1 = 1;
    public static final int attrs09Index2 = 2;
    public static final int attrs09Index3 = 3;
    public static final int attrs09Index4 = 4;
    public static final int attrs09Index5 = 5;
    public static final int attrs09Index6 = 6;
    public static final int attrs09Index7 = 7;
    public static final int attrs09Index8 = 8;
    public static final int attrs09Index9 = 9;
    public static final int attrs09Index10 = 10;
    public static final int attrs09Index11 = 11;
    public static final int attrs09Index12 = 12;
    public static final int attrs09Index13 = 13;
    public static final int attrs09Index14 = 14;
    public static final int attrs09Index15 = 15;
    public static final int attrs09Index16 = 16;

    public static final int[] attrs10 = new int[]{2130903521, 2130903522};
    public static final int attrs10Index0 = 0;
    public static final int attrs10Index1 = 1;

    /**
     * 2130903123 at position 0 is also the only entry of attrs13, so attrs11Index0 and
     * attrs13Index0 select the same value, but only attrs11 has a position 1.
     */
    public static final int[] attrs11 = new int[]{2130903123, 2130903124};
    public static final int attrs11Index0 = 0;
    public static final int attrs11Index1 = 1;

    /**
     * Seventeen entries, but positions 13 and 14, holding 2130903760 and 2130903763, have no
     * constants; the names resume with attrs12Index15 for 2130903791 and end with attrs12Index16
     * for 2130903981.
     */
    public static final int[] attrs12 = new int[]{16842766, 2130903114, 2130903115, 2130903137, 2130903354,
            2130903365, 2130903392, 2130903393, 2130903446, 2130903456, 2130903637, 2130903728, 2130903744,
            2130903760, 2130903763, 2130903791, 2130903981};
    public static final int attrs12Index0 = 0;
    public static final int attrs12Index1 = 1;
    public static final int attrs12Index2 = 2;
    public static final int attrs12Index3 = 3;
    public static final int attrs12Index4 = 4;
    public static final int attrs12Index5 = 5;
    public static final int attrs12Index6 = 6;
    public static final int attrs12Index7 = 7;
    public static final int attrs12Index8 = 8;
    public static final int attrs12Index9 = 9;
    public static final int attrs12Index10 = 10;
    public static final int attrs12Index11 = 11;
    public static final int attrs12Index12 = 12;
    public static final int attrs12Index15 = 15;
    public static final int attrs12Index16 = 16;

    public static final int[] attrs13 = new int[]{2130903123};
    public static final int attrs13Index0 = 0;

    public static final int[] attrs14 = new int[]{2130903499, 2130903585};
    public static final int attrs14Index0 = 0;
    public static final int attrs14Index1 = 1;

    public static final int[] attrs15 = new int[]{16843017, 16843264, 2130903431};
    public static final int attrs15Index0 = 0;
    public static final int attrs15Index1 = 1;
    public static final int attrs15Index2 = 2;

    /**
     * The four values run from 2130903107 to 2130903110 without a gap, so attrs16Index2 selects
     * 2130903109.
     */
    public static final int[] attrs16 = new int[]{2130903107, 2130903108, 2130903109, 2130903110};
    public static final int attrs16Index0 = 0;
    public static final int attrs16Index1 = 1;
    public static final int attrs16Index2 = 2;
    public static final int attrs16Index3 = 3;

    public static final int[] attrs17 = new int[]{16843296};
    public static final int attrs17Index0 = 0;

    /**
     * Twenty-one entries; positions 17 and 18, again 2130903760 and 2130903763, have no constants,
     * so the names jump from attrs18Index16 to attrs18Index19, which selects 2130903827.
     */
    public static final int[] attrs18 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
            2130903114, 2130903115, 2130903285, 2130903354, 2130903457, 2130903459, 2130903460, 2130903461,
            2130903463, 2130903464, 2130903744, 2130903760, 2130903763, 2130903827, 2130903828};
    public static final int attrs18Index0 = 0;
    public static final int attrs18Index1 = 1;
    public static final int attrs18Index2 = 2;
    public static final int attrs18Index3 = 3;
    public static final int attrs18Index4 = 4;
    public static final int attrs18Index5 = 5;
    public static final int attrs18Index6 = 6;
    public static final int attrs18Index7 = 7;
    public static final int attrs18Index8 = 8;
    public static final int attrs18Index9 = 9;
    public static final int attrs18Index10 = 10;
    public static final int attrs18Index11 = 11;
    public static final int attrs18Index12 = 12;
    public static final int attrs18Index13 = 13;
    public static final int attrs18Index14 = 14;
    public static final int attrs18Index15 = 15;
    public static final int attrs18Index16 = 16;
    public static final int attrs18Index19 = 19;
    public static final int attrs18Index20 = 20;

    public static final int[] attrs19 = new int[]{2130903180, 2130903758, 2130903798};
    public static final int attrs19Index0 = 0;
    public static final int attrs19Index1 = 1;
    public static final int attrs19Index2 = 2;

    /**
     * Ten entries, but no constant for position 0 (16843277) or position 5 (2130903672); this is
     * the only array here whose first entry has no named position, so attrs20Index6 selects
     * 2130903734 and attrs20Index9 the last entry.
     */
    public static final int[] attrs20 = new int[]{16843277, 2130903311, 2130903312, 2130903313, 2130903314,
            2130903672, 2130903734, 2130904005, 2130904006, 2130904007};
    public static final int attrs20Index1 = 1;
    public static final int attrs20Index2 = 2;
    public static final int attrs20Index3 = 3;
    public static final int attrs20Index4 = 4;
    public static final int attrs20Index6 = 6;
    public static final int attrs20Index7 = 7;
    public static final int attrs20Index8 = 8;
    public static final int attrs20Index9 = 9;

    /**
     * The first four entries, 16843191 through 16843194, are the same run that fills positions 1
     * to 4 of attrs18; here they sit at 0 to 3, so the two arrays' constants for them differ by
     * one.
     */
    public static final int[] attrs21 = new int[]{16843191, 16843192, 16843193, 16843194, 2130903483, 2130903492,
            2130903493, 2130903500, 2130903501, 2130903505};
    public static final int attrs21Index0 = 0;
    public static final int attrs21Index1 = 1;
    public static final int attrs21Index2 = 2;
    public static final int attrs21Index3 = 3;
    public static final int attrs21Index4 = 4;
    public static final int attrs21Index5 = 5;
    public static final int attrs21Index6 = 6;
    public static final int attrs21Index7 = 7;
    public static final int attrs21Index8 = 8;
    public static final int attrs21Index9 = 9;

    /**
     * attrs22 and attrs23 hold the same two values in the same order but are separate array
     * objects, so comparing them with == gives false while java.util.Arrays.equals gives true, and
     * writing into one leaves the other unchanged.
     */
    public static final int[] attrs22 = new int[]{2130903168, 2130903982};
    public static final int attrs22Index0 = 0;
    public static final int attrs22Index1 = 1;

    public static final int[] attrs23 = new int[]{2130903168, 2130903982};
    public static final int attrs23Index0 = 0;
    public static final int attrs23Index1 = 1;

    /**
     * The pair 2130903760, 2130903763 also appears in attrs04, attrs05, attrs12, attrs18 and
     * attrs36, each time at other positions (for example 53 and 54 in attrs36), so attrs24Index0
     * and attrs24Index1 are valid only against this array.
     */
    public static final int[] attrs24 = new int[]{2130903760, 2130903763};
    public static final int attrs24Index0 = 0;
    public static final int attrs24Index1 = 1;

    /**
     * attrs25 and attrs26 differ only at position 0, which holds 16843958 here and 16842804 there;
     * positions 1 and 2 hold the same values in both.
     */
    public static final int[] attrs25 = new int[]{16843958, 16844159, 2130903584};
    public static final int attrs25Index0 = 0;
    public static final int attrs25Index1 = 1;
    public static final int attrs25Index2 = 2;

    public static final int[] attrs26 = new int[]{16842804, 16844159, 2130903584};
    public static final int attrs26Index0 = 0;
    public static final int attrs26Index1 = 1;
    public static final int attrs26Index2 = 2;

    public static final int[] attrs27 = new int[]{2130903215, 2130903507};
    public static final int attrs27Index0 = 0;
    public static final int attrs27Index1 = 1;

    /**
     * Like attrs13, attrs17, attrs29, attrs30, attrs33 and attrs35, this array has one entry, so 0
     * is its only valid position.
     */
    public static final int[] attrs28 = new int[]{2130903668};
    public static final int attrs28Index0 = 0;

    public static final int[] attrs29 = new int[]{2130903627};
    public static final int attrs29Index0 = 0;

    public static final int[] attrs30 = new int[]{2130903130};
    public static final int attrs30Index0 = 0;

    /**
     * Runs from 2130903280 to 2130903290 with 2130903285 left out, so positions 0 to 4 hold
     * 2130903280 plus the position and from position 5 on each entry is 2130903281 plus the
     * position; 2130903285 appears instead at position 8 of attrs18.
     */
    public static final int[] attrs31 = new int[]{2130903280, 2130903281, 2130903282, 2130903283, 2130903284,
            2130903286, 2130903287, 2130903288, 2130903289, 2130903290};
    public static final int attrs31Index0 = 0;
    public static final int attrs31Index1 = 1;
    public static final int attrs31Index2 = 2;
    public static final int attrs31Index3 = 3;
    public static final int attrs31Index4 = 4;
    public static final int attrs31Index5 = 5;
    public static final int attrs31Index6 = 6;
    public static final int attrs31Index7 = 7;
    public static final int attrs31Index8 = 8;
    public static final int attrs31Index9 = 9;

    /**
     * Positions 4 and 5 hold 2130903114 and 2130903115, the same pair found at positions 1 and 2
     * of attrs12 and 6 and 7 of attrs18.
     */
    public static final int[] attrs32 = new int[]{16843039, 2130903073, 2130903090, 2130903111, 2130903114,
            2130903115, 2130903354, 2130903633};
    public static final int attrs32Index0 = 0;
    public static final int attrs32Index1 = 1;
    public static final int attrs32Index2 = 2;
    public static final int attrs32Index3 = 3;
    public static final int attrs32Index4 = 4;
    public static final int attrs32Index5 = 5;
    public static final int attrs32Index6 = 6;
    public static final int attrs32Index7 = 7;

    public static final int[] attrs33 = new int[]{2130903982};
    public static final int attrs33Index0 = 0;

    /**
     * Sixteen entries with constants for 0 to 10, 12 and 14 only; positions 11, 13 and 15, holding
     * 16844165, 2130903429 and 2130903903, have no names.
     */
    public static final int[] attrs34 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903421, 2130903429, 2130903875,
            2130903903};
    public static final int attrs34Index0 = 0;
    public static final int attrs34Index1 = 1;
    public static final int attrs34Index2 = 2;
    public static final int attrs34Index3 = 3;
    public static final int attrs34Index4 = 4;
    public static final int attrs34Index5 = 5;
    public static final int attrs34Index6 = 6;
    public static final int attrs34Index7 = 7;
    public static final int attrs34Index8 = 8;
    public static final int attrs34Index9 = 9;
    public static final int attrs34Index10 = 10;
    public static final int attrs34Index12 = 12;
    public static final int attrs34Index14 = 14;

    public static final int[] attrs35 = new int[]{2130903901};
    public static final int attrs35Index0 = 0;

    /**
     * The largest table: 63 entries with constants for 0 through 52 and 55 through 62, so
     * attrs36Index62 selects its last entry, 2130903837.
     */
    public static final int[] attrs36 = new int[]{16842766, 16842906, 16843088, 2130903143, 2130903144, 2130903145,
            2130903146, 2130903147, 2130903148, 2130903149, 2130903150, 2130903151, 2130903152, 2130903153,
            2130903291, 2130903292, 2130903293, 2130903294, 2130903295, 2130903296, 2130903357, 2130903358,
            2130903359, 2130903360, 2130903361, 2130903362, 2130903367, 2130903368, 2130903369, 2130903370,
            2130903371, 2130903372, 2130903373, 2130903377, 2130903441, 2130903442, 2130903443, 2130903444,
            2130903449, 2130903450, 2130903451, 2130903452, 2130903694, 2130903695, 2130903696, 2130903697,
            2130903698, 2130903712, 2130903713, 2130903714, 2130903724, 2130903725, 2130903726, 2130903760,
            2130903763, 2130903813, 2130903814, 2130903815, 2130903816, 2130903817, 2130903835, 2130903836,
            2130903837};
    public static final int attrs36Index0 = 0;
    public static final int attrs36Index1 = 1;
    public static final int attrs36Index2 = 2;
    public static final int attrs36Index3 = 3;
    public static final int attrs36Index4 = 4;
    public static final int attrs36Index5 = 5;
    public static final int attrs36Index6 = 6;
    public static final int attrs36Index7 = 7;
    public static final int attrs36Index8 = 8;
    public static final int attrs36Index9 = 9;
    public static final int attrs36Index10 = 10;
    public static final int attrs36Index11 = 11;
    public static final int attrs36Index12 = 12;
    public static final int attrs36Index13 = 13;
    public static final int attrs36Index14 = 14;
    public static final int attrs36Index15 = 15;
    public static final int attrs36Index16 = 16;
    public static final int attrs36Index17 = 17;
    public static final int attrs36Index18 = 18;
    public static final int attrs36Index19 = 19;
    public static final int attrs36Index20 = 20;
    public static final int attrs36Index21 = 21;
    public static final int attrs36Index22 = 22;
    public static final int attrs36Index23 = 23;
    public static final int attrs36Index24 = 24;
    public static final int attrs36Index25 = 25;
    public static final int attrs36Index26 = 26;
    public static final int attrs36Index27 = 27;
    public static final int attrs36Index28 = 28;
    public static final int attrs36Index29 = 29;
    public static final int attrs36Index30 = 30;
    public static final int attrs36Index31 = 31;
    public static final int attrs36Index32 = 32;
    public static final int attrs36Index33 = 33;
    public static final int attrs36Index34 = 34;
    public static final int attrs36Index35 = 35;
    public static final int attrs36Index36 = 36;
    public static final int attrs36Index37 = 37;
    public static final int attrs36Index38 = 38;
    public static final int attrs36Index39 = 39;
    public static final int attrs36Index40 = 40;
    public static final int attrs36Index41 = 41;
    public static final int attrs36Index42 = 42;
    public static final int attrs36Index43 = 43;
    public static final int attrs36Index44 = 44;
    public static final int attrs36Index45 = 45;
    public static final int attrs36Index46 = 46;
    public static final int attrs36Index47 = 47;
    public static final int attrs36Index48 = 48;
    public static final int attrs36Index49 = 49;
    public static final int attrs36Index50 = 50;
    public static final int attrs36Index51 = 51;
    public static final int attrs36Index52 = 52;
    /**
     * The names skip 53 and 54, where 2130903760 and 2130903763 sit, so attrs36Index55 selects
     * 2130903813, the entry right after that pair.
     */
    public static final int attrs36Index55 = 55;
    public static final int attrs36Index56 = 56;
    public static final int attrs36Index57 = 57;
    public static final int attrs36Index58 = 58;
    public static final int attrs36Index59 = 59;
    public static final int attrs36Index60 = 60;
    public static final int attrs36Index61 = 61;
    public static final int attrs36Index62 = 62;

    /**
     * 16842804 at position 0 is also the first entry of attrs05 and attrs26, so attrs37Index0,
     * attrs05Index0 and attrs26Index0 all select it, but each constant still belongs to its own
     * array.
     */
    public static final int[] attrs37 = new int[]{16842804, 2130903363, 2130903364};
    public static final int attrs37Index0 = 0;
    public static final int attrs37Index1 = 1;
    public static final int attrs37Index2 = 2;
}
