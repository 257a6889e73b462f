/*
 * Holds fixed tables of resource attribute ids as public static int arrays, one per attribute
 * group, with no methods and no instance state. The class is abstract and declares no constructor
 * of its own, so it is never instantiated and serves only as a namespace for these tables. Every
 * array lists its ids in strictly ascending order, with no repeats inside one array, so that order
 * fixes the index of each id within its array. Code that reads a styled attribute by position
 * depends on these exact orders, so inserting, removing or reordering an entry shifts the index of
 * every later entry. Many arrays share ids, and the same id can sit at a different index in each
 * array that holds it.
 */
package unnamed;

public abstract class StyleableAttrIds {
    /**
     * As in every array here, the smaller ids come first because of the ascending order, so they
     * take the lowest indexes.
     */
    public static final int[] attrsCommon = {16842964, 16843919, 16844096, 2130903484, 2130903513, 2130903798, 2130903799,
            2130903800, 2130904150};
    public static final int[] attrsGroupB = {2130903794, 2130903795, 2130903796};
    public static final int[] attrsGroupC = {2130903101, 2130903113, 2130903123, 2130903124, 2130903125, 2130903126, 2130903127,
            2130903128, 2130903130, 2130903131, 2130903132, 2130903133, 2130903134, 2130903135, 2130903136, 2130903137,
            2130903138, 2130903139, 2130903140, 2130903642, 2130903643, 2130903722, 2130903889, 2130903893, 2130903975,
            2130903977, 2130904388, 2130904389};
    public static final int[] attrsGroupD = {16843065, 2130903627, 2130903664, 2130903667, 2130903672, 2130903903, 2130904095,
            2130904097, 2130904350, 2130904353, 2130904370, 2130904398, 2130904404, 2130904406, 2130904407, 2130904408};
    public static final int[] attrsGroupE = {16843072, 2130903356, 2130903685, 2130904071, 2130904082};
    public static final int[] attrsGroupF = {16843039, 16843040, 16843840, 2130903121, 2130903147, 2130903148, 2130903149,
            2130903150, 2130903151, 2130903152, 2130903154, 2130903155, 2130903156, 2130903157, 2130903616, 2130903827,
            2130903828, 2130903829, 2130903989, 2130903991, 2130903992, 2130903996, 2130904071, 2130904082, 2130904094};
    public static final int[] attrsGroupG = {2130903206, 2130903207, 2130903208, 2130903209, 2130903210, 2130903211, 2130903212,
            2130903213, 2130903214, 2130903215, 2130903216};
    public static final int[] attrsGroupH = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903226,
            2130903227, 2130903231, 2130903232, 2130903235, 2130903236, 2130903237, 2130903239, 2130903240, 2130903241,
            2130903242, 2130903243, 2130903244, 2130903245, 2130903250, 2130903251, 2130903252, 2130903254, 2130903268,
            2130903269, 2130903270, 2130903271, 2130903272, 2130903273, 2130903274, 2130903501, 2130903628, 2130903646,
            2130903651, 2130904051, 2130904071, 2130904082, 2130904100, 2130904270, 2130904285};
    public static final int[] attrsGroupI = {2130903264, 2130903267};
    /**
     * Its middle id is the single entry of attrsGroupAg, where it sits at index 0 rather than 1.
     */
    public static final int[] attrsGroupJ = {2130903265, 2130903861, 2130904069};
    public static final int[] attrsGroupK = {2130903145, 2130903146};
    /**
     * Holds only the first id of attrsGroupK, so index 0 refers to the same id in both arrays.
     */
    public static final int[] attrsGroupL = {2130903145};
    public static final int[] attrsGroupM = {16843017, 16843264, 2130903613};
    public static final int[] attrsGroupN = {2130903662, 2130903669, 2130904366, 2130904368, 2130904369};
    public static final int[] attrsGroupO = {2130903114, 2130903115, 2130903116, 2130903117, 2130903121};
    public static final int[] attrsGroupP = {16843296, 16843916, 2130903476, 2130904107, 2130904108, 2130904109, 2130904110};
    public static final int[] attrsGroupQ = {16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903121,
            2130903122, 2130903406, 2130903484, 2130903645, 2130903647, 2130903649, 2130903650, 2130903652, 2130903653,
            2130903985, 2130904051, 2130904071, 2130904082, 2130904153, 2130904154, 2130904336};
    public static final int[] attrsGroupR = {16842766, 16843027, 2130903193, 2130903674, 2130904071, 2130904082};
    /**
     * Shares its first two ids with attrsGroupR, so both arrays use indexes 0 and 1 for the same
     * ids; the later shared ids sit at different indexes in each.
     */
    public static final int[] attrsGroupS = {16842766, 16843027, 2130903224, 2130903674, 2130904068, 2130904071, 2130904082,
            2130904113};
    public static final int[] attrsGroupT = {16843277, 2130903121, 2130903434, 2130903435, 2130903436, 2130903437, 2130903974,
            2130904036, 2130904420, 2130904421, 2130904422};
    /**
     * Its first four ids also appear in attrsGroupQ, but at indexes 2 to 5 there, so the same
     * attribute is read at a different position depending on the array.
     */
    public static final int[] attrsGroupU = {16843191, 16843192, 16843193, 16843194, 2130903682, 2130903696, 2130903697,
            2130903704, 2130903705, 2130903710};
    public static final int[] attrsGroupV = {16843015, 2130903186, 2130903188, 2130903190, 2130903191, 2130903196, 2130903217,
            2130903233, 2130903502, 2130903509, 2130904386};
    public static final int[] attrsGroupW = {2130903451, 2130903453, 2130903454, 2130903456, 2130903724};
    /**
     * Both ids also occur in attrsGroupV, at indexes 5 and 10 there rather than 0 and 1.
     */
    public static final int[] attrsGroupX = {2130903196, 2130904386};
    /**
     * This pair reappears near the end of many larger arrays, such as attrsGroupE, attrsGroupF,
     * attrsGroupQ and attrsGroupAn, at a different index in each.
     */
    public static final int[] attrsGroupY = {2130904071, 2130904082};
    public static final int[] attrsGroupZ = {2130903433, 2130904152};
    public static final int[] attrsGroupAa = {2130904295, 2130904296, 2130904297, 2130904298, 2130904355, 2130904356, 2130904357};
    public static final int[] attrsGroupAb = {16843958, 16844144, 16844159, 2130903609, 2130903802};
    /**
     * Its first id is also the first entry of attrsGroupAo, and its other two ids are the last two
     * entries of attrsGroupAb.
     */
    public static final int[] attrsGroupAc = {16842804, 16844159, 2130903802};
    public static final int[] attrsGroupAd = {2130903822, 2130903824, 2130903968, 2130904163, 2130904321};
    /**
     * Ends with the first id of the attrsGroupY pair but does not contain the second.
     */
    public static final int[] attrsGroupAe = {16843093, 16843097, 16843173, 2130903514, 2130903515, 2130903516, 2130903517,
            2130903518, 2130903521, 2130903535, 2130903826, 2130904071};
    public static final int[] attrsGroupAf = {2130903079, 2130903121, 2130903484, 2130903640, 2130903641, 2130903648, 2130903680,
            2130903681, 2130903683, 2130903686, 2130903688, 2130903689, 2130903693, 2130903694, 2130903695, 2130903707,
            2130903708, 2130903709, 2130903710, 2130903717, 2130903718, 2130903721, 2130903896, 2130903898};
    public static final int[] attrsGroupAg = {2130903861};
    public static final int[] attrsGroupAh = {2130903153};
    public static final int[] attrsGroupAi = {2130903401, 2130903402, 2130903403, 2130903404, 2130903405, 2130903407, 2130903408,
            2130903409, 2130903410, 2130903411};
    /**
     * Its first five ids match the first five of attrsGroupF in the same positions, so those
     * indexes agree between the two arrays.
     */
    public static final int[] attrsGroupAj = {16843039, 16843040, 16843840, 2130903121, 2130903147, 2130903400, 2130904071,
            2130904082};
    public static final int[] attrsGroupAk = {16843039, 2130903077, 2130903094, 2130903118, 2130903121, 2130903122, 2130903484,
            2130903887, 2130904071, 2130904082};
    public static final int[] attrsGroupAl = {2130904409};
    public static final int[] attrsGroupAm = {2130904275};
    /**
     * The largest table; with this many entries, any changed entry moves the index of every id
     * after it.
     */
    public static final int[] attrsGroupAn = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903169,
            2130903170, 2130903171, 2130903172, 2130903173, 2130903174, 2130903175, 2130903176, 2130903177, 2130903178,
            2130903179, 2130903412, 2130903413, 2130903414, 2130903415, 2130903416, 2130903417, 2130903420, 2130903421,
            2130903490, 2130903491, 2130903492, 2130903493, 2130903494, 2130903495, 2130903496, 2130903497, 2130903503,
            2130903504, 2130903505, 2130903506, 2130903507, 2130903508, 2130903510, 2130903511, 2130903519, 2130903623,
            2130903624, 2130903625, 2130903626, 2130903632, 2130903633, 2130903634, 2130903635, 2130903636, 2130904000,
            2130904001, 2130904002, 2130904003, 2130904004, 2130904013, 2130904014, 2130904015, 2130904022, 2130904023,
            2130904024, 2130904071, 2130904082, 2130904132, 2130904133, 2130904134, 2130904135, 2130904136, 2130904137,
            2130904138, 2130904168, 2130904169, 2130904170};
    public static final int[] attrsGroupAo = {16842804, 2130903499, 2130903500};
}
