/*
 * Holds a catalogue of int id arrays as public static final fields and nothing else. No method
 * runs, so the only behaviour is static initialization: each array is built once, in field order,
 * when the class is first initialized. Readers reach an array by field name and share that one
 * object. Each array written out literally lists its ids in strictly ascending order, and one id
 * often recurs in several arrays, since each array is an independent selection. The final modifier
 * fixes only each field's reference; array elements stay writable, so a change made through any
 * field is seen by every reader.
 */
package app.ids;

/**
 * Has only static fields and no methods, so there is no instance state and callers go through the
 * class name. The ascending order matters to any caller that searches or merges these arrays with
 * sorted-array routines such as java.util.Arrays.binarySearch. Every value here is a positive int,
 * so the signed order those routines use matches the hex order shown.
 */
public final class AttrIdTable {
    /**
     * Five of these ids also form attrIdSet5: 0x7f04003d, 0x7f040044, 0x7f0401a0, 0x7f04032e and
     * 0x7f04039e. The run 0x7f0400ed through 0x7f0400f2 recurs in attrIdSet146, as do 0x7f040247,
     * 0x7f0402c4, 0x7f04032b and 0x7f040394. Each array is still a separate object, so editing one
     * leaves the others unchanged.
     */
    public static final int[] attrIdSet1 = {                // 29 ids
        0x7f04003d, 0x7f040044, 0x7f040045,
        0x7f0400ed, 0x7f0400ee, 0x7f0400ef,
        0x7f0400f0, 0x7f0400f1, 0x7f0400f2,
        0x7f040118, 0x7f04012c, 0x7f04012d,
        0x7f04014a, 0x7f0401a0, 0x7f0401a7,
        0x7f0401ad, 0x7f0401ae, 0x7f0401b1,
        0x7f0401c1, 0x7f0401d3, 0x7f040247,
        0x7f040294, 0x7f0402c4, 0x7f0402cb,
        0x7f0402cc, 0x7f04032b, 0x7f04032e,
        0x7f040394, 0x7f04039e
    };

    /**
     * Holds one id, so index 0 is its only valid position and length is 1. The same id opens
     * attrIdSet43 and attrIdSet71.
     */
    public static final int[] attrIdSet2 = { 0x010100b3 };
    /**
     * Its single id is also the first element of attrIdSet28 and appears in attrIdSet38,
     * attrIdSet39, attrIdSet41 and attrIdSet147.
     */
    public static final int[] attrIdSet3 = { 0x0101013f };
    /**
     * A zero-length array: a loop over it runs no times, length reports 0, and reading index 0
     * throws ArrayIndexOutOfBoundsException. Each {} initializer creates its own array. So this
     * field and the three empty fields further down compare unequal with == yet equal under
     * Arrays.equals.
     */
    public static final int[] attrIdSet4 = {};
    /**
     * Shares five ids with attrIdSet1 and adds 0x7f0400b9, which that array lacks. Positions
     * differ between the two: 0x7f0401a0 is index 3 here but index 13 in attrIdSet1. An index
     * taken from one array therefore cannot be used on the other.
     */
    public static final int[] attrIdSet5 = {                // 6 ids
        0x7f04003d, 0x7f040044, 0x7f0400b9,
        0x7f0401a0, 0x7f04032e, 0x7f04039e
    };
    /**
     * Worked search: Arrays.binarySearch(attrIdSet6, 0x7f0401c7) returns 1. Searching for the
     * absent 0x7f040160 returns -2, because its insertion point between the two elements is 1 and
     * the method returns -(1) - 1.
     */
    public static final int[] attrIdSet6 = { 0x7f04015f, 0x7f0401c7 };
    /**
     * Opens with the only id of attrIdSet55, which is also the first element of attrIdSet102.
     * Every 0x0101 value is numerically smaller than every 0x7f04 value, so in any array mixing
     * the two prefixes the 0x0101 ids sort to the front, as they do here.
     */
    public static final int[] attrIdSet7 = { 0x01010003, 0x7f040000, 0x7f04011b, 0x7f04011c };
    public static final int[] attrIdSet8 = {                // 8 ids
        0x010100f2, 0x7f040074, 0x7f040075,
        0x7f04023b, 0x7f04023c, 0x7f04028f,
        0x7f040304, 0x7f040307
    };
    /**
     * Lists the same six ids in the same order as attrIdSet132. The two fields hold separate array
     * objects, so == between them is false and a write to one does not reach the other.
     */
    public static final int[] attrIdSet9 = {
        0x0101011c, 0x01010194, 0x01010195, 0x01010196,
        0x0101030c, 0x0101030d
    };
    /**
     * Its last id, 0x01010199, is also the first element of attrIdSet11 and the sole element of
     * attrIdSet133.
     */
    public static final int[] attrIdSet10 = { 0x010100d0, 0x01010199 };
    public static final int[] attrIdSet11 = {
        0x01010199, 0x01010449, 0x0101044a, 0x0101044b
    };
    /**
     * Begins with 0x010100d4, which also opens attrIdSet79, attrIdSet107 and attrIdSet153. Its
     * 0x7f04014a also appears in attrIdSet1, attrIdSet23, attrIdSet24, attrIdSet47, attrIdSet49,
     * attrIdSet79, attrIdSet107 and attrIdSet129.
     */
    public static final int[] attrIdSet12 = {               // 8 ids
        0x010100d4, 0x0101048f, 0x01010540,
        0x7f04014a, 0x7f040160, 0x7f040231,
        0x7f040232, 0x7f040325
    };
    /**
     * The four ids break after the second: 0x7f04031e and 0x7f04031f, then 0x7f040321 and
     * 0x7f040322. The id 0x7f040320 sits in attrIdSet84 instead. So id equals 0x7f04031e plus
     * index only for indices 0 and 1, and index 2 holds 0x7f040321.
     */
    public static final int[] attrIdSet13 = { 0x7f04031e, 0x7f04031f, 0x7f040321, 0x7f040322 };
    public static final int[] attrIdSet14 = { 0x7f04022e, 0x7f04022f };
    public static final int[] attrIdSet15 = {
        0x01010119, 0x7f040314, 0x7f040392, 0x7f040393
    };
    public static final int[] attrIdSet16 = {
        0x01010142, 0x7f04038e, 0x7f04038f, 0x7f040390
    };
    /**
     * Contains only 0x0101 ids. Its first id, 0x01010034, also begins attrIdSet18, attrIdSet29,
     * attrIdSet89, attrIdSet144 and attrIdSet147.
     */
    public static final int[] attrIdSet17 = {               // 7 ids
        0x01010034, 0x0101016d, 0x0101016e,
        0x0101016f, 0x01010170, 0x01010392,
        0x01010393
    };
    /**
     * The stretch from 0x7f040136 to 0x7f04013e skips 0x7f04013a, which is held by attrIdSet46.
     * Its ids 0x7f04018d, 0x7f040195, 0x7f040362 and 0x7f04037e also close attrIdSet141.
     */
    public static final int[] attrIdSet18 = {               // 21 ids
        0x01010034, 0x7f040037, 0x7f040038,
        0x7f040039, 0x7f04003a, 0x7f04003b,
        0x7f040136, 0x7f040137, 0x7f040138,
        0x7f040139, 0x7f04013b, 0x7f04013c,
        0x7f04013d, 0x7f04013e, 0x7f040177,
        0x7f04018d, 0x7f040195, 0x7f0401e9,
        0x7f040234, 0x7f040362, 0x7f04037e
    };
    /**
     * The two 0x0101 ids come first, so the 0x7f04 ids start at index 2 with 0x7f040001. The early
     * run passes from 0x7f04000d straight to 0x7f04000f; the skipped 0x7f04000e is found in
     * attrIdSet93.
     */
    public static final int[] attrIdSet19 = {               // 125 ids
        0x01010057, 0x010100ae, 0x7f040001,
        0x7f040002, 0x7f040003, 0x7f040004,
        0x7f040005, 0x7f040006, 0x7f040007,
        0x7f040008, 0x7f040009, 0x7f04000a,
        0x7f04000b, 0x7f04000c, 0x7f04000d,
        0x7f04000f, 0x7f040010, 0x7f040011,
        0x7f040012, 0x7f040013, 0x7f040014,
        0x7f040015, 0x7f040016, 0x7f040017,
        0x7f040018, 0x7f040019, 0x7f04001a,
        0x7f04001b, 0x7f04001c, 0x7f04001d,
        0x7f04001e, 0x7f04001f, 0x7f040023,
        0x7f040024, 0x7f040025, 0x7f040026,
        0x7f040027, 0x7f040036, 0x7f04005b,
        0x7f04006d, 0x7f04006e, 0x7f04006f,
        0x7f040070, 0x7f040071, 0x7f040077,
        0x7f040078, 0x7f04008b, 0x7f040094,
        0x7f0400c1, 0x7f0400c2, 0x7f0400c3,
        0x7f0400c4, 0x7f0400c5, 0x7f0400c6,
        0x7f0400c7, 0x7f0400ce, 0x7f0400cf,
        0x7f0400d6, 0x7f0400fc, 0x7f040129,
        0x7f04012a, 0x7f04012b, 0x7f04012e,
        0x7f040130, 0x7f040140, 0x7f040141,
        0x7f040147, 0x7f040148, 0x7f040149,
        0x7f0401ad, 0x7f0401bd, 0x7f040237,
        0x7f040238, 0x7f040239, 0x7f04023a,
        0x7f04023d, 0x7f04023e, 0x7f04023f,
        0x7f040240, 0x7f040241, 0x7f040242,
        0x7f040243, 0x7f040244, 0x7f040245,
        0x7f0402aa, 0x7f0402ab, 0x7f0402ac,
        0x7f0402c3, 0x7f0402c5, 0x7f0402d3,
        0x7f0402d5, 0x7f0402d6, 0x7f0402d7,
        0x7f0402f2, 0x7f0402f3, 0x7f0402f4,
        0x7f0402f5, 0x7f040311, 0x7f040312,
        0x7f040341, 0x7f04036d, 0x7f04036f,
        0x7f040370, 0x7f040371, 0x7f040373,
        0x7f040374, 0x7f040375, 0x7f040376,
        0x7f040379, 0x7f04037a, 0x7f0403a1,
        0x7f0403a2, 0x7f0403a3, 0x7f0403a4,
        0x7f0403e6, 0x7f0403ef, 0x7f0403f0,
        0x7f0403f1, 0x7f0403f2, 0x7f0403f3,
        0x7f0403f4, 0x7f0403f5, 0x7f0403f6,
        0x7f0403f7, 0x7f0403f8
    };
    /**
     * Its two ids, 0x7f0403c2 and 0x7f0403c3, fall exactly in the gap that attrIdSet159 leaves
     * between 0x7f0403c1 and 0x7f0403c4. The two arrays share no id.
     */
    public static final int[] attrIdSet20 = { 0x7f0403c2, 0x7f0403c3 };
    public static final int[] attrIdSet21 = {               // 7 ids
        0x7f04003e, 0x7f040048, 0x7f04004a,
        0x7f0401af, 0x7f04026a, 0x7f040299,
        0x7f0403e5
    };
    /**
     * Shares 0x7f0403ac with attrIdSet127. That array's 0x7f0403ad, 0x7f0403ae and 0x7f0403b0 fall
     * between this array's 0x7f0403ac, 0x7f0403af and 0x7f0403b1, without overlapping them.
     */
    public static final int[] attrIdSet22 = {
        0x01010139, 0x7f0401a5, 0x7f0401c2, 0x7f04027c,
        0x7f0402fd, 0x7f0402ff, 0x7f0403ac, 0x7f0403af,
        0x7f0403b1
    };
    /**
     * Its last three ids, at indices 8 to 10, are exactly attrIdSet60 in the same order. Its first
     * two ids match the first two of attrIdSet24.
     */
    public static final int[] attrIdSet23 = {               // 11 ids
        0x7f040046, 0x7f04014a, 0x7f04016b,
        0x7f04016c, 0x7f04016d, 0x7f04016e,
        0x7f04016f, 0x7f0401a8, 0x7f0402a4,
        0x7f0402a6, 0x7f0402a7
    };
    /**
     * It and attrIdSet107 both hold 0x7f0401cb, 0x7f0401d0, 0x7f0401d1 and 0x7f0401e2. Its last
     * id, 0x7f040278, also appears in attrIdSet107 and attrIdSet146.
     */
    public static final int[] attrIdSet24 = {               // 12 ids
        0x7f040046, 0x7f04014a, 0x7f0401cb,
        0x7f0401ce, 0x7f0401d0, 0x7f0401d1,
        0x7f0401d4, 0x7f0401e0, 0x7f0401e1,
        0x7f0401e2, 0x7f0401e8, 0x7f040278
    };
    /**
     * Starts with 0x01010440, an id shared with attrIdSet38, attrIdSet39, attrIdSet41,
     * attrIdSet61, attrIdSet62, attrIdSet67 and attrIdSet148. It ends with 0x7f0402f8 and
     * 0x7f0402fb, the pair that makes up attrIdSet87. That pair recurs in attrIdSet29,
     * attrIdSet49, attrIdSet79, attrIdSet84, attrIdSet107, attrIdSet125 and attrIdSet143.
     */
    public static final int[] attrIdSet25 = {
        0x01010440, 0x7f040046, 0x7f040051, 0x7f040052,
        0x7f040053, 0x7f040054, 0x7f040055, 0x7f040057,
        0x7f040058, 0x7f040059, 0x7f04019a, 0x7f0402f8,
        0x7f0402fb
    };
    public static final int[] attrIdSet26 = { 0x7f040279, 0x7f04027a };
    public static final int[] attrIdSet27 = { 0x7f040028 };
    /**
     * Begins with attrIdSet3's id, followed by 0x01010140. Of the range 0x7f0400f3 to 0x7f0400f9
     * it holds f3, f4, f6, f7 and f9. attrIdSet125 holds that whole range, f3 through f9.
     */
    public static final int[] attrIdSet28 = {               // 13 ids
        0x0101013f, 0x01010140, 0x7f040082,
        0x7f040083, 0x7f040084, 0x7f040086,
        0x7f040087, 0x7f040088, 0x7f0400f3,
        0x7f0400f4, 0x7f0400f6, 0x7f0400f7,
        0x7f0400f9
    };
    /**
     * Seven 0x0101 ids come first, so the first 0x7f04 id, 0x7f04008e, sits at index 7. That id
     * also appears in attrIdSet84.
     */
    public static final int[] attrIdSet29 = {               // 42 ids
        0x01010034, 0x01010095, 0x01010098,
        0x010100ab, 0x0101011f, 0x0101014f,
        0x010101e5, 0x7f04008e, 0x7f04008f,
        0x7f040092, 0x7f040093, 0x7f040095,
        0x7f040096, 0x7f040097, 0x7f040099,
        0x7f04009a, 0x7f04009b, 0x7f04009c,
        0x7f04009d, 0x7f04009e, 0x7f04009f,
        0x7f0400a4, 0x7f0400a5, 0x7f0400a6,
        0x7f0400a8, 0x7f0400b2, 0x7f0400b3,
        0x7f0400b4, 0x7f0400b5, 0x7f0400b6,
        0x7f0400b7, 0x7f0400b8, 0x7f040155,
        0x7f0401a6, 0x7f0401b2, 0x7f0401b6,
        0x7f0402df, 0x7f0402f8, 0x7f0402fb,
        0x7f040301, 0x7f04037b, 0x7f04037f
    };
    /**
     * Shares 0x7f0402f6 and 0x7f040309 with attrIdSet80. Where attrIdSet80 has 0x7f04008c, this
     * array has 0x7f04008d.
     */
    public static final int[] attrIdSet30 = {
        0x7f04008d, 0x7f0400a0, 0x7f0400a1,
        0x7f0400a2, 0x7f0402f6, 0x7f040308,
        0x7f040309
    };
    /**
     * Its ids and those of attrIdSet72 (0x7f0401c0, 0x7f0401c4) are disjoint. Together they cover
     * five of the seven values from 0x7f0401c0 to 0x7f0401c6.
     */
    public static final int[] attrIdSet31 = { 0x7f0401c3, 0x7f0401c5, 0x7f0401c6 };
    public static final int[] attrIdSet32 = { 0x7f0400ae, 0x7f0400b1 };
    /**
     * Its middle id, 0x7f040262, is the single element of attrIdSet116.
     */
    public static final int[] attrIdSet33 = { 0x7f0400af, 0x7f040262, 0x7f0402f7 };
    /**
     * Indices 3 to 9 hold 0x7f040162 through 0x7f040168 without gaps, so within that stretch the
     * id is 0x7f04015f plus the index. For example, index 5 holds 0x7f040164.
     */
    public static final int[] attrIdSet34 = {               // 17 ids
        0x7f0400bd, 0x7f0400be, 0x7f0400fa,
        0x7f040162, 0x7f040163, 0x7f040164,
        0x7f040165, 0x7f040166, 0x7f040167,
        0x7f040168, 0x7f04026d, 0x7f0402ed,
        0x7f0402ef, 0x7f040326, 0x7f040394,
        0x7f040395, 0x7f0403a0
    };
    public static final int[] attrIdSet35 = { 0x7f0401f6, 0x7f0401f7 };
    /**
     * Its first id, 0x010101a5, also opens attrIdSet57, and its second, 0x0101031f, recurs in the
     * long arrays that follow.
     */
    public static final int[] attrIdSet36 = {
        0x010101a5, 0x0101031f, 0x7f040029
    };
    public static final int[] attrIdSet37 = {
        0x01010107, 0x7f040072, 0x7f040079, 0x7f04007a
    };
    /**
     * attrIdSet41 equals this array with 0x010101b5, 0x010101b6 and 0x7f040127 added and
     * 0x7f0403e7 left out. Within this array, the run from 0x7f0401f8 to 0x7f04022a skips only
     * 0x7f040222, which attrIdSet43 holds.
     */
    public static final int[] attrIdSet38 = {               // 109 ids
        0x010100c4, 0x010100d0, 0x010100dc,
        0x010100f4, 0x010100f5, 0x010100f7,
        0x010100f8, 0x010100f9, 0x010100fa,
        0x0101011f, 0x01010120, 0x0101013f,
        0x01010140, 0x0101031f, 0x01010320,
        0x01010321, 0x01010322, 0x01010323,
        0x01010324, 0x01010325, 0x01010326,
        0x01010327, 0x01010328, 0x010103b5,
        0x010103b6, 0x010103fa, 0x01010440,
        0x7f04002d, 0x7f04004c, 0x7f04004d,
        0x7f04004e, 0x7f04008a, 0x7f0400e7,
        0x7f040135, 0x7f040179, 0x7f04017a,
        0x7f04017b, 0x7f04017c, 0x7f04017d,
        0x7f04017e, 0x7f04017f, 0x7f040180,
        0x7f040181, 0x7f040182, 0x7f040183,
        0x7f040184, 0x7f040185, 0x7f040187,
        0x7f040188, 0x7f040189, 0x7f04018a,
        0x7f04018b, 0x7f0401f8, 0x7f0401f9,
        0x7f0401fa, 0x7f0401fb, 0x7f0401fc,
        0x7f0401fd, 0x7f0401fe, 0x7f0401ff,
        0x7f040200, 0x7f040201, 0x7f040202,
        0x7f040203, 0x7f040204, 0x7f040205,
        0x7f040206, 0x7f040207, 0x7f040208,
        0x7f040209, 0x7f04020a, 0x7f04020b,
        0x7f04020c, 0x7f04020d, 0x7f04020e,
        0x7f04020f, 0x7f040210, 0x7f040211,
        0x7f040212, 0x7f040213, 0x7f040214,
        0x7f040215, 0x7f040216, 0x7f040217,
        0x7f040218, 0x7f040219, 0x7f04021a,
        0x7f04021b, 0x7f04021c, 0x7f04021d,
        0x7f04021e, 0x7f04021f, 0x7f040220,
        0x7f040221, 0x7f040223, 0x7f040224,
        0x7f040225, 0x7f040226, 0x7f040227,
        0x7f040228, 0x7f040229, 0x7f04022a,
        0x7f040289, 0x7f04028a, 0x7f0402b2,
        0x7f0402b9, 0x7f0403b5, 0x7f0403b7,
        0x7f0403e7
    };
    /**
     * Shares the 0x7f040179 to 0x7f04018b and 0x7f0401f8 to 0x7f04022a runs with attrIdSet38 and
     * attrIdSet41. It adds 0x010100d5 to 0x010100d9, 0x010103b3, 0x010103b4, 0x7f0400e4,
     * 0x7f0401f0 and 0x7f04022d. It lacks their 0x01010320 to 0x01010328 run.
     */
    public static final int[] attrIdSet39 = {               // 90 ids
        0x010100c4, 0x010100d5, 0x010100d6,
        0x010100d7, 0x010100d8, 0x010100d9,
        0x010100dc, 0x0101011f, 0x01010120,
        0x0101013f, 0x01010140, 0x010103b3,
        0x010103b4, 0x01010440, 0x7f04004c,
        0x7f04004d, 0x7f04004e, 0x7f04008a,
        0x7f0400e4, 0x7f0400e7, 0x7f040179,
        0x7f04017a, 0x7f04017b, 0x7f04017c,
        0x7f04017d, 0x7f04017e, 0x7f04017f,
        0x7f040180, 0x7f040181, 0x7f040182,
        0x7f040183, 0x7f040184, 0x7f040185,
        0x7f040187, 0x7f040188, 0x7f040189,
        0x7f04018a, 0x7f04018b, 0x7f0401f0,
        0x7f0401f8, 0x7f0401f9, 0x7f0401fa,
        0x7f0401fb, 0x7f0401fc, 0x7f0401fd,
        0x7f0401fe, 0x7f0401ff, 0x7f040200,
        0x7f040201, 0x7f040202, 0x7f040203,
        0x7f040204, 0x7f040205, 0x7f040206,
        0x7f040207, 0x7f040208, 0x7f040209,
        0x7f04020a, 0x7f04020b, 0x7f04020c,
        0x7f04020d, 0x7f04020e, 0x7f04020f,
        0x7f040210, 0x7f040211, 0x7f040212,
        0x7f040213, 0x7f040214, 0x7f040215,
        0x7f040216, 0x7f040217, 0x7f040218,
        0x7f040219, 0x7f04021a, 0x7f04021b,
        0x7f04021c, 0x7f04021d, 0x7f04021e,
        0x7f04021f, 0x7f040220, 0x7f040221,
        0x7f040223, 0x7f040224, 0x7f040225,
        0x7f040226, 0x7f040227, 0x7f040228,
        0x7f040229, 0x7f04022a, 0x7f04022d
    };
    public static final int[] attrIdSet40 = { 0x7f0400e9, 0x7f0402bd };
    /**
     * Because of its three extra early ids, positions shift against attrIdSet38. Worked case:
     * 0x0101031f is index 13 in attrIdSet38 but index 15 here, since 0x010101b5 and 0x010101b6 sit
     * at 13 and 14.
     */
    public static final int[] attrIdSet41 = {               // 111 ids
        0x010100c4, 0x010100d0, 0x010100dc,
        0x010100f4, 0x010100f5, 0x010100f7,
        0x010100f8, 0x010100f9, 0x010100fa,
        0x0101011f, 0x01010120, 0x0101013f,
        0x01010140, 0x010101b5, 0x010101b6,
        0x0101031f, 0x01010320, 0x01010321,
        0x01010322, 0x01010323, 0x01010324,
        0x01010325, 0x01010326, 0x01010327,
        0x01010328, 0x010103b5, 0x010103b6,
        0x010103fa, 0x01010440, 0x7f04002d,
        0x7f04004c, 0x7f04004d, 0x7f04004e,
        0x7f04008a, 0x7f0400e7, 0x7f040127,
        0x7f040135, 0x7f040179, 0x7f04017a,
        0x7f04017b, 0x7f04017c, 0x7f04017d,
        0x7f04017e, 0x7f04017f, 0x7f040180,
        0x7f040181, 0x7f040182, 0x7f040183,
        0x7f040184, 0x7f040185, 0x7f040187,
        0x7f040188, 0x7f040189, 0x7f04018a,
        0x7f04018b, 0x7f0401f8, 0x7f0401f9,
        0x7f0401fa, 0x7f0401fb, 0x7f0401fc,
        0x7f0401fd, 0x7f0401fe, 0x7f0401ff,
        0x7f040200, 0x7f040201, 0x7f040202,
        0x7f040203, 0x7f040204, 0x7f040205,
        0x7f040206, 0x7f040207, 0x7f040208,
        0x7f040209, 0x7f04020a, 0x7f04020b,
        0x7f04020c, 0x7f04020d, 0x7f04020e,
        0x7f04020f, 0x7f040210, 0x7f040211,
        0x7f040212, 0x7f040213, 0x7f040214,
        0x7f040215, 0x7f040216, 0x7f040217,
        0x7f040218, 0x7f040219, 0x7f04021a,
        0x7f04021b, 0x7f04021c, 0x7f04021d,
        0x7f04021e, 0x7f04021f, 0x7f040220,
        0x7f040221, 0x7f040223, 0x7f040224,
        0x7f040225, 0x7f040226, 0x7f040227,
        0x7f040228, 0x7f040229, 0x7f04022a,
        0x7f040289, 0x7f04028a, 0x7f0402b2,
        0x7f0402b9, 0x7f0403b5, 0x7f0403b7
    };
    public static final int[] attrIdSet42 = { 0x7f0401e5, 0x7f040324 };
    /**
     * Opens with attrIdSet2's only id. Its 0x7f040222 fills the one gap in attrIdSet38's run from
     * 0x7f0401f8 to 0x7f04022a. Its 0x7f04022b and 0x7f04022c follow directly after the end of
     * that run.
     */
    public static final int[] attrIdSet43 = {               // 7 ids
        0x010100b3, 0x7f0401f3, 0x7f0401f4,
        0x7f0401f5, 0x7f040222, 0x7f04022b, 0x7f04022c
    };
    /**
     * Indices 1 to 6 hold 0x7f040112 to 0x7f040117. 0x7f040118 is absent here but present in
     * attrIdSet1, so index 7 holds 0x7f040119 rather than 0x7f040118.
     */
    public static final int[] attrIdSet44 = {               // 9 ids
        0x7f040035, 0x7f040112, 0x7f040113,
        0x7f040114, 0x7f040115, 0x7f040116,
        0x7f040117, 0x7f040119, 0x7f04011a
    };
    public static final int[] attrIdSet45 = {
        0x7f040142, 0x7f040143, 0x7f040144, 0x7f040145
    };
    public static final int[] attrIdSet46 = {               // 8 ids
        0x7f040033, 0x7f040034, 0x7f04004b,
        0x7f0400c0, 0x7f04013a, 0x7f040199,
        0x7f040310, 0x7f040382
    };
    public static final int[] attrIdSet47 = {               // 6 ids
        0x7f0400bc, 0x7f04014a, 0x7f040169,
        0x7f0401a6, 0x7f040301, 0x7f040306
    };
    /**
     * Its first element, 0x7f04004f, is the sole element of attrIdSet50.
     */
    public static final int[] attrIdSet48 = { 0x7f04004f, 0x7f040050 };
    public static final int[] attrIdSet49 = {               // 17 ids
        0x0101000e, 0x7f040046, 0x7f040047,
        0x7f04005a, 0x7f04014a, 0x7f040155,
        0x7f040170, 0x7f040171, 0x7f0401a6,
        0x7f0401b0, 0x7f04026c, 0x7f0402ca,
        0x7f0402df, 0x7f0402f8, 0x7f0402fb,
        0x7f040301, 0x7f0403e1
    };
    public static final int[] attrIdSet50 = { 0x7f04004f };
    public static final int[] attrIdSet51 = { 0x7f0401dc, 0x7f040235 };
    /**
     * Six consecutive ids, so id equals 0x7f04018e plus index for every index from 0 to 5.
     * attrIdSet53 holds 0x7f04018c and 0x7f040194 to 0x7f040196 on either side of this run.
     */
    public static final int[] attrIdSet52 = {
        0x7f04018e, 0x7f04018f, 0x7f040190, 0x7f040191, 0x7f040192,
        0x7f040193
    };
    public static final int[] attrIdSet53 = {               // 10 ids
        0x01010532, 0x01010533, 0x0101053f,
        0x0101056f, 0x01010570, 0x7f04018c,
        0x7f040194, 0x7f040195, 0x7f040196,
        0x7f0403be
    };
    public static final int[] attrIdSet54 = {
        0x01010109, 0x01010200, 0x7f040197
    };
    /**
     * Its single id also leads attrIdSet7 and attrIdSet102.
     */
    public static final int[] attrIdSet55 = { 0x01010003 };
    public static final int[] attrIdSet56 = {               // 12 ids
        0x0101019d, 0x0101019e, 0x010101a1,
        0x010101a2, 0x010101a3, 0x010101a4,
        0x01010201, 0x0101020b, 0x01010510,
        0x01010511, 0x01010512, 0x01010513
    };
    public static final int[] attrIdSet57 = {
        0x010101a5, 0x01010514
    };
    public static final int[] attrIdSet58 = {               // 9 ids
        0x7f04002b, 0x7f04006c, 0x7f0400fb,
        0x7f04010f, 0x7f0402a2, 0x7f0402e8,
        0x7f0402e9, 0x7f0402ea, 0x7f0403e9
    };
    public static final int[] attrIdSet59 = { 0x7f0401be };
    /**
     * Matches, element for element, the last three ids of attrIdSet23.
     */
    public static final int[] attrIdSet60 = { 0x7f0402a4, 0x7f0402a6, 0x7f0402a7 };
    /**
     * Elements 1 through 11 are exactly attrIdSet148. Unlike attrIdSet62 and attrIdSet67, it keeps
     * 0x01010320 and 0x01010321 and has none of the 0x7f0403ea to 0x7f0403ee ids.
     */
    public static final int[] attrIdSet61 = {               // 18 ids
        0x0101031f, 0x01010320, 0x01010321,
        0x01010322, 0x01010323, 0x01010324,
        0x01010325, 0x01010326, 0x01010327,
        0x01010328, 0x010103fa, 0x01010440,
        0x7f040111, 0x7f040198, 0x7f040289,
        0x7f04028b, 0x7f0403b5, 0x7f0403b7
    };
    /**
     * Its first 16 elements equal the first 16 of attrIdSet67. After them this array holds
     * 0x7f0403eb to 0x7f0403ee, while attrIdSet67 holds 0x7f0403ea to 0x7f0403ed. Index 16
     * therefore differs between the two: 0x7f0403eb here, 0x7f0403ea there.
     */
    public static final int[] attrIdSet62 = {               // 20 ids
        0x0101031f, 0x01010322, 0x01010323,
        0x01010324, 0x01010325, 0x01010326,
        0x01010327, 0x01010328, 0x010103fa,
        0x01010440, 0x7f040111, 0x7f040198,
        0x7f040289, 0x7f04028b, 0x7f0403b5,
        0x7f0403b7, 0x7f0403eb, 0x7f0403ec,
        0x7f0403ed, 0x7f0403ee
    };
    /**
     * Three more zero-length arrays, each a distinct object. Like attrIdSet4, any loop over them
     * does nothing and any index access throws.
     */
    public static final int[] attrIdSet63 = {};
    public static final int[] attrIdSet64 = {};
    public static final int[] attrIdSet65 = {};
    public static final int[] attrIdSet66 = {               // 12 ids
        0x7f040111, 0x7f040135, 0x7f040198,
        0x7f0401e3, 0x7f04028b, 0x7f0402b2,
        0x7f0402b4, 0x7f0402b5, 0x7f0402b6,
        0x7f0402b7, 0x7f04030a, 0x7f0403b5
    };
    public static final int[] attrIdSet67 = {               // 20 ids
        0x0101031f, 0x01010322, 0x01010323,
        0x01010324, 0x01010325, 0x01010326,
        0x01010327, 0x01010328, 0x010103fa,
        0x01010440, 0x7f040111, 0x7f040198,
        0x7f040289, 0x7f04028b, 0x7f0403b5,
        0x7f0403b7, 0x7f0403ea, 0x7f0403eb,
        0x7f0403ec, 0x7f0403ed
    };
    public static final int[] attrIdSet68 = {               // 10 ids
        0x7f040198, 0x7f04028b, 0x7f04028c,
        0x7f04028d, 0x7f04029b, 0x7f04029d,
        0x7f04029e, 0x7f0403bb, 0x7f0403bc,
        0x7f0403bd
    };
    /**
     * Its run from 0x7f0401f8 to 0x7f04022a skips 0x7f040217 as well as 0x7f040222. 0x7f040217
     * appears in attrIdSet38, attrIdSet39, attrIdSet41 and attrIdSet115.
     */
    public static final int[] attrIdSet69 = {               // 67 ids
        0x010100c4, 0x010100f4, 0x010100f5,
        0x010100f7, 0x010100f8, 0x010100f9,
        0x010100fa, 0x010103b5, 0x010103b6,
        0x7f04004c, 0x7f04004d, 0x7f04004e,
        0x7f04008a, 0x7f0400e7, 0x7f0401f8,
        0x7f0401f9, 0x7f0401fa, 0x7f0401fb,
        0x7f0401fc, 0x7f0401fd, 0x7f0401fe,
        0x7f0401ff, 0x7f040200, 0x7f040201,
        0x7f040202, 0x7f040203, 0x7f040204,
        0x7f040205, 0x7f040206, 0x7f040207,
        0x7f040208, 0x7f040209, 0x7f04020a,
        0x7f04020b, 0x7f04020c, 0x7f04020d,
        0x7f04020e, 0x7f04020f, 0x7f040210,
        0x7f040211, 0x7f040212, 0x7f040213,
        0x7f040214, 0x7f040215, 0x7f040216,
        0x7f040218, 0x7f040219, 0x7f04021a,
        0x7f04021b, 0x7f04021c, 0x7f04021d,
        0x7f04021e, 0x7f04021f, 0x7f040220,
        0x7f040221, 0x7f040223, 0x7f040224,
        0x7f040225, 0x7f040226, 0x7f040227,
        0x7f040228, 0x7f040229, 0x7f04022a,
        0x7f04026b, 0x7f04026f, 0x7f04027b,
        0x7f04027f
    };
    public static final int[] attrIdSet70 = {
        0x010100af, 0x010100c4, 0x01010126,
        0x01010127, 0x01010128, 0x7f04012d,
        0x7f04012f, 0x7f040277, 0x7f040300
    };
    public static final int[] attrIdSet71 = {
        0x010100b3, 0x010100f4, 0x010100f5, 0x01010181
    };
    public static final int[] attrIdSet72 = { 0x7f0401c0, 0x7f0401c4 };
    public static final int[] attrIdSet73 = { 0x010102ac, 0x010102ad };
    public static final int[] attrIdSet74 = {               // 3 ids
        0x7f0400a9, 0x7f0401bb, 0x7f0401bc
    };
    /**
     * Its 0x7f0403d8 to 0x7f0403df run starts right after attrIdSet161's last id, 0x7f0403d7.
     */
    public static final int[] attrIdSet75 = {               // 26 ids
        0x7f04002c, 0x7f04003e, 0x7f04007b,
        0x7f04007c, 0x7f04007d, 0x7f04007e,
        0x7f04007f, 0x7f040080, 0x7f040081,
        0x7f0401ea, 0x7f0401eb, 0x7f0401ec,
        0x7f0401ed, 0x7f040246, 0x7f040249,
        0x7f04024a, 0x7f0403d8, 0x7f0403d9,
        0x7f0403da, 0x7f0403db, 0x7f0403dc,
        0x7f0403dd, 0x7f0403de, 0x7f0403df,
        0x7f0403e3, 0x7f0403fc
    };
    public static final int[] attrIdSet76 = {               // 4 ids
        0x7f04003f, 0x7f040040, 0x7f040041, 0x7f040042
    };
    public static final int[] attrIdSet77 = {
        0x7f04024b, 0x7f04024c, 0x7f04024d, 0x7f04024e, 0x7f04024f
    };
    public static final int[] attrIdSet78 = { 0x01010220 };
    /**
     * Contains all three ids of attrIdSet153 (0x010100d4, 0x7f040046 and 0x7f040047) at indices 0,
     * 6 and 7.
     */
    public static final int[] attrIdSet79 = {               // 21 ids
        0x010100d4, 0x010101b7, 0x010101b8,
        0x010101b9, 0x010101ba, 0x010101e5,
        0x7f040046, 0x7f040047, 0x7f040103,
        0x7f04014a, 0x7f0401b1, 0x7f0401b3,
        0x7f0401b4, 0x7f0401b5, 0x7f0401b7,
        0x7f0401b8, 0x7f0402df, 0x7f0402f8,
        0x7f0402fb, 0x7f040327, 0x7f040328
    };
    public static final int[] attrIdSet80 = { 0x7f04008c, 0x7f0402f6, 0x7f040309 };
    public static final int[] attrIdSet81 = {
        0x7f040270, 0x7f040271, 0x7f040272, 0x7f040273,
        0x7f040274, 0x7f040275, 0x7f040276
    };
    public static final int[] attrIdSet82 = {               // 10 ids
        0x0101020d, 0x7f04011d, 0x7f04011e,
        0x7f04011f, 0x7f040120, 0x7f040297,
        0x7f0402d4, 0x7f0403f9, 0x7f0403fa,
        0x7f0403fb
    };
    public static final int[] attrIdSet83 = {               // 10 ids
        0x010101b7, 0x010101b8, 0x010101b9,
        0x010101ba, 0x7f0401cc, 0x7f0401d5,
        0x7f0401d6, 0x7f0401dd, 0x7f0401de,
        0x7f0401e2
    };
    public static final int[] attrIdSet84 = {               // 12 ids
        0x010101e5, 0x7f040085, 0x7f04008e,
        0x7f040090, 0x7f040091, 0x7f040092,
        0x7f0402df, 0x7f0402f8, 0x7f0402fb,
        0x7f040320, 0x7f040327, 0x7f040328
    };
    /**
     * Holds the same two ids in the same order as attrIdSet86. Its second id is also the sole
     * element of attrIdSet138.
     */
    public static final int[] attrIdSet85 = { 0x7f040079, 0x7f0403e2 };
    public static final int[] attrIdSet86 = { 0x7f040079, 0x7f0403e2 };
    public static final int[] attrIdSet87 = { 0x7f0402f8, 0x7f0402fb };
    /**
     * Differs from attrIdSet89 only in its first element, 0x010104b6 against 0x01010034. Indices 1
     * and 2 match between the two.
     */
    public static final int[] attrIdSet88 = { 0x010104b6, 0x0101057f, 0x7f040234 };
    public static final int[] attrIdSet89 = { 0x01010034, 0x0101057f, 0x7f040234 };
    public static final int[] attrIdSet90 = { 0x7f0400b0, 0x7f0401e4 };
    public static final int[] attrIdSet91 = { 0x7f040293 };
    public static final int[] attrIdSet92 = {
        0x0101000e, 0x010100d0, 0x01010194, 0x010101de,
        0x010101df, 0x010101e0
    };
    /**
     * Contains five of attrIdSet92's six ids, all but 0x010101e0, and continues with 0x010101e1 to
     * 0x010101e5 instead.
     */
    public static final int[] attrIdSet93 = {
        0x01010002, 0x0101000e, 0x010100d0,
        0x01010106, 0x01010194, 0x010101de,
        0x010101df, 0x010101e1, 0x010101e2,
        0x010101e3, 0x010101e4, 0x010101e5,
        0x0101026f, 0x7f04000e, 0x7f040020,
        0x7f040022, 0x7f04002a, 0x7f0400ea,
        0x7f0401b7, 0x7f0401b8, 0x7f04029a,
        0x7f0402fe, 0x7f0403a6
    };
    public static final int[] attrIdSet94 = {
        0x010100ae, 0x0101012c, 0x0101012d,
        0x0101012e, 0x0101012f, 0x01010130,
        0x01010131, 0x7f0402c9, 0x7f040329
    };
    public static final int[] attrIdSet95 = {
        0x7f040280, 0x7f040281, 0x7f040282, 0x7f040283,
        0x7f040284, 0x7f040285
    };
    public static final int[] attrIdSet96 = {               // 6 ids
        0x7f04002d, 0x7f040135, 0x7f040288,
        0x7f04028a, 0x7f0402b2, 0x7f0403b5
    };
    public static final int[] attrIdSet97 = { 0x7f04029c, 0x7f04029f };
    public static final int[] attrIdSet98 = {
        0x7f040030, 0x7f040110, 0x7f0401f0,
        0x7f040286, 0x7f040289, 0x7f040302
    };
    public static final int[] attrIdSet99 = { 0x7f040121, 0x7f0401f1 };
    public static final int[] attrIdSet100 = { 0x7f04035f, 0x7f040360, 0x7f040361 };
    public static final int[] attrIdSet101 = {              // 9 ids
        0x010100d0, 0x7f040128, 0x7f040156,
        0x7f04015e, 0x7f0401ee, 0x7f0402be,
        0x7f0402bf, 0x7f0402c0, 0x7f0402c1
    };
    public static final int[] attrIdSet102 = { 0x01010003, 0x010101ed, 0x7f040032, 0x7f040298 };
    public static final int[] attrIdSet103 = { 0x010104ee, 0x7f0403e0 };
    public static final int[] attrIdSet104 = { 0x7f040317 };
    public static final int[] attrIdSet105 = { 0x7f040122, 0x7f040290 };
    public static final int[] attrIdSet106 = { 0x7f04019c };
    /**
     * Three 0x0101 ids come first, so 0x7f04014a sits at index 3. The array closes with the
     * attrIdSet87 pair at indices 21 and 22.
     */
    public static final int[] attrIdSet107 = {               // 23 ids
        0x010100d4, 0x010100dd, 0x0101011f,
        0x7f04014a, 0x7f04019f, 0x7f0401cb,
        0x7f0401cd, 0x7f0401cf, 0x7f0401d0,
        0x7f0401d1, 0x7f0401d2, 0x7f0401d5,
        0x7f0401d6, 0x7f0401d7, 0x7f0401d8,
        0x7f0401d9, 0x7f0401da, 0x7f0401db,
        0x7f0401df, 0x7f0401e2, 0x7f040278,
        0x7f0402f8, 0x7f0402fb
    };
    public static final int[] attrIdSet108 = { 0x01010001, 0x010100d0 };
    public static final int[] attrIdSet109 = { 0x7f0400ac, 0x7f04035e };
    public static final int[] attrIdSet110 = {            // 12 ids
        0x7f040131, 0x7f040132, 0x7f040133,
        0x7f040233, 0x7f040267, 0x7f04026e,
        0x7f04028e, 0x7f040296, 0x7f0402a0,
        0x7f0403a8, 0x7f0403a9, 0x7f0403aa
    };
    public static final int[] attrIdSet111 = {               // 3 ids
        0x01010176, 0x010102c9, 0x7f0402a1
    };
    public static final int[] attrIdSet112 = { 0x7f04031d };
    public static final int[] attrIdSet113 = { 0x7f0401bf, 0x7f0402eb };
    public static final int[] attrIdSet114 = { 0x01010119, 0x7f0402cd, 0x7f0402ce, 0x7f0402cf, 0x7f0402d0 };
    /**
     * Holds 0x7f040217, the id that attrIdSet69 leaves out of its long run. It also shares
     * 0x0101031f, 0x7f040289 and 0x7f0403e7 with attrIdSet38.
     */
    public static final int[] attrIdSet115 = {              // 5 ids
        0x010100dc, 0x0101031f, 0x7f040217, 0x7f040289, 0x7f0403e7
    };
    public static final int[] attrIdSet116 = { 0x7f040262 };
    public static final int[] attrIdSet117 = { 0x7f04027d, 0x7f0403e4 };
    public static final int[] attrIdSet118 = { 0x7f0402a3, 0x7f0402a9 };
    public static final int[] attrIdSet119 = {              // 12 ids
        0x010100c4, 0x010100eb, 0x010100f1,
        0x7f040172, 0x7f040173, 0x7f040174,
        0x7f040175, 0x7f040176, 0x7f0401f2,
        0x7f0402dd, 0x7f04030f, 0x7f040315
    };
    public static final int[] attrIdSet120 = {              // 10 ids
        0x0101011d, 0x7f0401b9, 0x7f0402e0,
        0x7f0402e1, 0x7f0402e2, 0x7f0402e3,
        0x7f0402e4, 0x7f0402e5, 0x7f0402e6,
        0x7f0402e7
    };
    public static final int[] attrIdSet121 = { 0x7f0401c8 };
    public static final int[] attrIdSet122 = { 0x7f040056 };
    public static final int[] attrIdSet123 = {               // 17 ids
        0x010100da, 0x0101011f, 0x01010220,
        0x01010264, 0x7f0400b2, 0x7f0400e3,
        0x7f040123, 0x7f04019b, 0x7f0401ba,
        0x7f0401ef, 0x7f0402d1, 0x7f0402d2,
        0x7f0402f0, 0x7f0402f1, 0x7f04032a,
        0x7f040332, 0x7f0403e8
    };
    public static final int[] attrIdSet124 = {              // 10 ids
        0x7f0400fe, 0x7f0400ff, 0x7f040100,
        0x7f040101, 0x7f040102, 0x7f040104,
        0x7f040105, 0x7f040106, 0x7f040107,
        0x7f040108
    };
    /**
     * Indices 0 to 6 hold 0x7f0400f3 through 0x7f0400f9 without gaps, so id equals 0x7f0400f3 plus
     * index there. Its last four ids also appear in attrIdSet79.
     */
    public static final int[] attrIdSet125 = {              // 11 ids
        0x7f0400f3, 0x7f0400f4, 0x7f0400f5,
        0x7f0400f6, 0x7f0400f7, 0x7f0400f8,
        0x7f0400f9, 0x7f0402f8, 0x7f0402fb,
        0x7f040327, 0x7f040328
    };
    public static final int[] attrIdSet126 = { 0x7f040076, 0x7f0400d2, 0x7f0402ec };
    public static final int[] attrIdSet127 = {               // 22 ids
        0x0101000e, 0x01010024, 0x01010146,
        0x010102de, 0x010102df, 0x7f04019d,
        0x7f04019e, 0x7f0401e6, 0x7f0401e7,
        0x7f040383, 0x7f040384, 0x7f040385,
        0x7f040386, 0x7f040387, 0x7f04038b,
        0x7f04038c, 0x7f04038d, 0x7f040391,
        0x7f0403ac, 0x7f0403ad, 0x7f0403ae,
        0x7f0403b0
    };
    public static final int[] attrIdSet128 = { 0x7f04030c, 0x7f04030d, 0x7f04030e };
    public static final int[] attrIdSet129 = {               // 8 ids
        0x0101011f, 0x7f040021, 0x7f04002e,
        0x7f040043, 0x7f040046, 0x7f040047,
        0x7f04014a, 0x7f040268
    };
    public static final int[] attrIdSet130 = {
        0x010100b2, 0x01010176, 0x0101017b,
        0x01010262, 0x7f0402c4
    };
    public static final int[] attrIdSet131 = {       // 2 ids
        0x010100d0, 0x7f0400e8
    };
    /**
     * Same six ids, same order as attrIdSet9, in a separate array object.
     */
    public static final int[] attrIdSet132 = {
        0x0101011c, 0x01010194, 0x01010195, 0x01010196,
        0x0101030c, 0x0101030d
    };
    public static final int[] attrIdSet133 = { 0x01010199 };
    public static final int[] attrIdSet134 = { 0x7f040124 };
    public static final int[] attrIdSet135 = {              // 7 ids
        0x7f04005d, 0x7f0400ad, 0x7f040134,
        0x7f040230, 0x7f0402de, 0x7f040305,
        0x7f0403a7
    };
    public static final int[] attrIdSet136 = {              // 12 ids
        0x7f040333, 0x7f040334, 0x7f040335,
        0x7f040336, 0x7f040337, 0x7f040338,
        0x7f040339, 0x7f04033a, 0x7f04033b,
        0x7f04033c, 0x7f04033d, 0x7f04033e
    };
    public static final int[] attrIdSet137 = {              // 14 ids
        0x01010124, 0x01010125, 0x01010142,
        0x7f040303, 0x7f040313, 0x7f04033f,
        0x7f040340, 0x7f040342, 0x7f040388,
        0x7f040389, 0x7f04038a, 0x7f0403ab,
        0x7f0403b2, 0x7f0403b3
    };
    public static final int[] attrIdSet138 = { 0x7f0403e2 };
    public static final int[] attrIdSet139 = {
        0x01010002, 0x010100f2, 0x0101014f
    };
    /**
     * Runs from 0x7f040343 to 0x7f040359 without gaps, then continues at 0x7f04035b. So id equals
     * 0x7f040343 plus index only for indices 0 to 22, and index 23 holds 0x7f04035b.
     */
    public static final int[] attrIdSet140 = {              // 26 ids
        0x7f040343, 0x7f040344, 0x7f040345,
        0x7f040346, 0x7f040347, 0x7f040348,
        0x7f040349, 0x7f04034a, 0x7f04034b,
        0x7f04034c, 0x7f04034d, 0x7f04034e,
        0x7f04034f, 0x7f040350, 0x7f040351,
        0x7f040352, 0x7f040353, 0x7f040354,
        0x7f040355, 0x7f040356, 0x7f040357,
        0x7f040358, 0x7f040359, 0x7f04035b,
        0x7f04035c, 0x7f04035d
    };
    public static final int[] attrIdSet141 = {              // 16 ids
        0x01010095, 0x01010096, 0x01010097,
        0x01010098, 0x0101009a, 0x0101009b,
        0x01010161, 0x01010162, 0x01010163,
        0x01010164, 0x010103ac, 0x01010585,
        0x7f04018d, 0x7f040195, 0x7f040362,
        0x7f04037e
    };
    public static final int[] attrIdSet142 = { 0x7f04037c };
    /**
     * Three 0x0101 ids lead, so indices 3 to 13 hold the unbroken run 0x7f040061 to 0x7f04006b.
     * Its 0x0101009a also appears in attrIdSet141.
     */
    public static final int[] attrIdSet143 = {              // 63 ids
        0x0101000e, 0x0101009a, 0x01010150,
        0x7f040061, 0x7f040062, 0x7f040063,
        0x7f040064, 0x7f040065, 0x7f040066,
        0x7f040067, 0x7f040068, 0x7f040069,
        0x7f04006a, 0x7f04006b, 0x7f040109,
        0x7f04010a, 0x7f04010b, 0x7f04010c,
        0x7f04010d, 0x7f04010e, 0x7f04014d,
        0x7f04014e, 0x7f04014f, 0x7f040150,
        0x7f040151, 0x7f040152, 0x7f040157,
        0x7f040158, 0x7f040159, 0x7f04015a,
        0x7f04015b, 0x7f04015c, 0x7f04015d,
        0x7f040161, 0x7f0401a1, 0x7f0401a2,
        0x7f0401a3, 0x7f0401a4, 0x7f0401a9,
        0x7f0401aa, 0x7f0401ab, 0x7f0401ac,
        0x7f0402ad, 0x7f0402ae, 0x7f0402af,
        0x7f0402b0, 0x7f0402b1, 0x7f0402ba,
        0x7f0402bb, 0x7f0402bc, 0x7f0402c6,
        0x7f0402c7, 0x7f0402c8, 0x7f0402f8,
        0x7f0402fb, 0x7f040318, 0x7f040319,
        0x7f04031a, 0x7f04031b, 0x7f04031c,
        0x7f04032f, 0x7f040330, 0x7f040331
    };
    public static final int[] attrIdSet144 = {               // 3 ids
        0x01010034, 0x7f040153, 0x7f040154
    };
    public static final int[] attrIdSet145 = {               // 4 ids
        0x7f0400eb, 0x7f0400ec, 0x7f040323,
        0x7f04039f
    };
    /**
     * Its tail holds 0x7f040394 and then 0x7f040396 to 0x7f04039d. The skipped 0x7f040395 is found
     * in attrIdSet34.
     */
    public static final int[] attrIdSet146 = {               // 30 ids
        0x010100af, 0x01010140, 0x7f040073,
        0x7f0400ba, 0x7f0400bb, 0x7f0400ed,
        0x7f0400ee, 0x7f0400ef, 0x7f0400f0,
        0x7f0400f1, 0x7f0400f2, 0x7f040247,
        0x7f040248, 0x7f040269, 0x7f040278,
        0x7f040291, 0x7f040292, 0x7f0402c4,
        0x7f04032b, 0x7f04032c, 0x7f04032d,
        0x7f040394, 0x7f040396, 0x7f040397,
        0x7f040398, 0x7f040399, 0x7f04039a,
        0x7f04039b, 0x7f04039c, 0x7f04039d
    };
    public static final int[] attrIdSet147 = {              // 7 ids
        0x01010034, 0x010100d5, 0x010100f6,
        0x0101013f, 0x01010140, 0x0101014f,
        0x7f040046
    };
    /**
     * Equal, in content and order, to elements 1 to 11 of attrIdSet61, but stored as its own
     * array.
     */
    public static final int[] attrIdSet148 = {              // 11 ids
        0x01010320, 0x01010321, 0x01010322,
        0x01010323, 0x01010324, 0x01010325,
        0x01010326, 0x01010327, 0x01010328,
        0x010103fa, 0x01010440
    };
    public static final int[] attrIdSet149 = {              // 11 ids
        0x010100d0, 0x7f04003c, 0x7f0400e5,
        0x7f0400e6, 0x7f040146, 0x7f0401f1,
        0x7f040287, 0x7f0402b2, 0x7f040316,
        0x7f0403b4, 0x7f0403b6
    };
    /**
     * Its two ids sit just below attrIdSet68's 0x7f0403bb to 0x7f0403bd, with no overlap.
     */
    public static final int[] attrIdSet150 = { 0x7f0403b9, 0x7f0403ba };
    public static final int[] attrIdSet151 = {              // 5 ids
        0x7f0400e8, 0x7f0402d9, 0x7f0402da,
        0x7f0402db, 0x7f0402dc
    };
    public static final int[] attrIdSet152 = {
        0x01010000, 0x010100da, 0x7f0402a5,
        0x7f0402a8, 0x7f040380
    };
    public static final int[] attrIdSet153 = {
        0x010100d4, 0x7f040046, 0x7f040047
    };
    /**
     * Its one id leads attrIdSet38, attrIdSet39, attrIdSet41, attrIdSet69 and attrIdSet119, and is
     * the second element of attrIdSet70.
     */
    public static final int[] attrIdSet154 = { 0x010100c4 };
    public static final int[] attrIdSet155 = {
        0x010100d0, 0x010100f2, 0x010100f3
    };
    /**
     * This array, attrIdSet157 and attrIdSet158 share no id. Together their 6, 4 and 2 ids cover
     * each of the 12 values from 0x7f0400d7 to 0x7f0400e2 exactly once.
     */
    public static final int[] attrIdSet156 = {
        0x7f0400d7, 0x7f0400d9, 0x7f0400da,
        0x7f0400de, 0x7f0400df, 0x7f0400e1
    };
    public static final int[] attrIdSet157 = {
        0x7f0400d8, 0x7f0400dc, 0x7f0400dd, 0x7f0400e2
    };
    public static final int[] attrIdSet158 = {
        0x7f0400db, 0x7f0400e0
    };
    public static final int[] attrIdSet159 = {
        0x7f0403bf, 0x7f0403c0, 0x7f0403c1,
        0x7f0403c4, 0x7f0403c5, 0x7f0403c6
    };
    public static final int[] attrIdSet160 = {
        0x7f0403c8, 0x7f0403c9, 0x7f0403ca
    };
    /**
     * Thirteen consecutive ids, so id equals 0x7f0403cb plus index for indices 0 to 12. It shares
     * no id with attrIdSet159, attrIdSet20 or attrIdSet160.
     */
    public static final int[] attrIdSet161 = {
        0x7f0403cb, 0x7f0403cc, 0x7f0403cd,
        0x7f0403ce, 0x7f0403cf, 0x7f0403d0,
        0x7f0403d1, 0x7f0403d2, 0x7f0403d3,
        0x7f0403d4, 0x7f0403d5, 0x7f0403d6,
        0x7f0403d7
    };
    /** RoundedProgressImage's attributes (res/values/attrs.xml). */
    public static final int[] roundedProgressImageAttrs = com.jeunesseglobal.JMobile.R.styleable.RoundedProgressImage;
    /** ImageWithLoader's attributes (res/values/attrs.xml). */
    public static final int[] imageWithLoaderAttrs = com.jeunesseglobal.JMobile.R.styleable.ImageWithLoader;
}
