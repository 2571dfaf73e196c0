/*
 * Holds fixed integer data in two forms: 275 int constants whose values run from 0 to 62, and 128
 * int arrays whose entries are in strictly ascending order with no repeats inside any one array.
 * Array entries fall into two numeric ranges, 16842752 to 16844165 and 2130903041 to 2130904059.
 * Because every array is sorted, any array that mixes the two ranges lists all its lower-range
 * values first. No code here reads or changes this data; callers choose a constant or an array by
 * field name. The constants are compile-time constants copied into callers by javac, while the
 * arrays are built once during class initialization and then shared.
 */
package app.resource.ids;

/**
 * Declared final, so it cannot be subclassed, and every member is static, so callers reach the
 * data through the class name alone. Only the array fields need class initialization. Reading one
 * of the int constants uses a value already copied into the calling class, so it does not run this
 * class's static initializer. The first read of any array field builds all 128 arrays at once.
 */
public final class StyleableIds {

    /**
     * Like every int field here, this is a compile-time constant because it is static, final and
     * set from a literal. Code that reads it keeps its own copy of 5, so changing the value here
     * has no effect on those classes until they are recompiled against this one.
     */
    public static final int styleableId1 = 5;

    public static final int styleableId2 = 19;

    /**
     * styleableId3 and styleableId4 both hold 0, as do styleableId9 and styleableId12 below, so a
     * comparison against these fields cannot tell them apart. Two of them used as case labels in
     * the same switch are rejected at compile time as duplicate case values.
     */
    public static final int styleableId3 = 0;

    public static final int styleableId4 = 0;

    public static final int styleableId5 = 9;

    public static final int styleableId6 = 6;

    public static final int styleableId7 = 20;

    public static final int styleableId8 = 1;

    public static final int styleableId9 = 0;

    public static final int styleableId10 = 1;

    public static final int styleableId11 = 10;

    public static final int styleableId12 = 0;

    public static final int styleableId13 = 21;

    public static final int styleableId14 = 1;

    public static final int styleableId15 = 2;

    public static final int styleableId16 = 11;

    public static final int styleableId17 = 1;

    public static final int styleableId18 = 22;

    public static final int styleableId19 = 2;

    public static final int styleableId20 = 3;

    public static final int styleableId21 = 12;

    public static final int styleableId22 = 2;

    public static final int styleableId23 = 23;

    public static final int styleableId24 = 0;

    public static final int styleableId25 = 4;

    public static final int styleableId26 = 13;

    public static final int styleableId27 = 0;

    public static final int styleableId28 = 24;

    public static final int styleableId29 = 1;

    public static final int styleableId30 = 5;

    public static final int styleableId31 = 14;

    public static final int styleableId32 = 1;

    public static final int styleableId33 = 25;

    public static final int styleableId34 = 0;

    public static final int styleableId35 = 2;

    public static final int styleableId36 = 6;

    public static final int styleableId37 = 15;

    public static final int styleableId38 = 2;

    public static final int styleableId39 = 26;

    public static final int styleableId40 = 1;

    public static final int styleableId41 = 3;

    public static final int styleableId42 = 7;

    public static final int styleableId43 = 16;

    public static final int styleableId44 = 3;

    public static final int styleableId45 = 27;

    public static final int styleableId46 = 4;

    public static final int styleableId47 = 8;

    public static final int styleableId48 = 17;

    public static final int styleableId49 = 4;

    public static final int styleableId50 = 28;

    public static final int styleableId51 = 6;

    public static final int styleableId52 = 0;

    public static final int styleableId53 = 9;

    public static final int styleableId54 = 18;

    public static final int styleableId55 = 5;

    public static final int styleableId56 = 29;

    public static final int styleableId57 = 7;

    public static final int styleableId58 = 10;

    public static final int styleableId59 = 19;

    public static final int styleableId60 = 6;

    public static final int styleableId61 = 30;

    public static final int styleableId62 = 0;

    public static final int styleableId63 = 8;

    public static final int styleableId64 = 11;

    public static final int styleableId65 = 20;

    public static final int styleableId66 = 7;

    public static final int styleableId67 = 31;

    public static final int styleableId68 = 1;

    public static final int styleableId69 = 9;

    public static final int styleableId70 = 12;

    public static final int styleableId71 = 21;

    public static final int styleableId72 = 8;

    /**
     * Used as an array index, 32 is in range only for arrays with at least 33 entries. In this
     * class those are styleableArray18, 26, 35, 36, 38, 60 and 118. On any other array here the
     * read throws ArrayIndexOutOfBoundsException.
     */
    public static final int styleableId73 = 32;

    public static final int styleableId74 = 2;

    public static final int styleableId75 = 13;

    public static final int styleableId76 = 22;

    public static final int styleableId77 = 9;

    public static final int styleableId78 = 33;

    public static final int styleableId79 = 0;

    public static final int styleableId80 = 14;

    public static final int styleableId81 = 23;

    public static final int styleableId82 = 10;

    public static final int styleableId83 = 34;

    public static final int styleableId84 = 1;

    public static final int styleableId85 = 0;

    public static final int styleableId86 = 15;

    public static final int styleableId87 = 24;

    public static final int styleableId88 = 11;

    public static final int styleableId89 = 35;

    public static final int styleableId90 = 2;

    public static final int styleableId91 = 16;

    public static final int styleableId92 = 25;

    public static final int styleableId93 = 36;

    public static final int styleableId94 = 3;

    public static final int styleableId95 = 17;

    public static final int styleableId96 = 26;

    public static final int styleableId97 = 0;

    public static final int styleableId98 = 37;

    public static final int styleableId99 = 4;

    public static final int styleableId100 = 0;

    public static final int styleableId101 = 18;

    public static final int styleableId102 = 27;

    public static final int styleableId103 = 1;

    public static final int styleableId104 = 39;

    public static final int styleableId105 = 5;

    public static final int styleableId106 = 1;

    public static final int styleableId107 = 19;

    public static final int styleableId108 = 28;

    public static final int styleableId109 = 2;

    public static final int styleableId110 = 40;

    public static final int styleableId111 = 6;

    public static final int styleableId112 = 2;

    public static final int styleableId113 = 20;

    public static final int styleableId114 = 29;

    public static final int styleableId115 = 3;

    public static final int styleableId116 = 41;

    public static final int styleableId117 = 7;

    public static final int styleableId118 = 3;

    public static final int styleableId119 = 21;

    public static final int styleableId120 = 30;

    public static final int styleableId121 = 4;

    public static final int styleableId122 = 8;

    public static final int styleableId123 = 4;

    public static final int styleableId124 = 22;

    public static final int styleableId125 = 31;

    public static final int styleableId126 = 5;

    public static final int styleableId127 = 0;

    public static final int styleableId128 = 9;

    public static final int styleableId129 = 5;

    public static final int styleableId130 = 23;

    public static final int styleableId131 = 32;

    public static final int styleableId132 = 6;

    public static final int styleableId133 = 1;

    public static final int styleableId134 = 6;

    public static final int styleableId135 = 24;

    public static final int styleableId136 = 33;

    public static final int styleableId137 = 7;

    public static final int styleableId138 = 2;

    public static final int styleableId139 = 7;

    public static final int styleableId140 = 25;

    public static final int styleableId141 = 34;

    public static final int styleableId142 = 8;

    public static final int styleableId143 = 3;

    public static final int styleableId144 = 0;

    public static final int styleableId145 = 8;

    public static final int styleableId146 = 35;

    public static final int styleableId147 = 9;

    public static final int styleableId148 = 4;

    public static final int styleableId149 = 1;

    public static final int styleableId150 = 9;

    public static final int styleableId151 = 0;

    public static final int styleableId152 = 36;

    public static final int styleableId153 = 10;

    public static final int styleableId154 = 5;

    public static final int styleableId155 = 1;

    public static final int styleableId156 = 37;

    public static final int styleableId157 = 11;

    public static final int styleableId158 = 6;

    public static final int styleableId159 = 0;

    public static final int styleableId160 = 2;

    public static final int styleableId161 = 38;

    public static final int styleableId162 = 1;

    public static final int styleableId163 = 3;

    public static final int styleableId164 = 39;

    public static final int styleableId165 = 0;

    public static final int styleableId166 = 4;

    public static final int styleableId167 = 40;

    /**
     * styleableId168, styleableId169 and styleableId170 are three consecutive fields that all hold
     * 0. Index 0 is in range for every array in this class except the empty styleableArray4, where
     * any indexed read throws.
     */
    public static final int styleableId168 = 0;

    public static final int styleableId169 = 0;

    public static final int styleableId170 = 0;

    public static final int styleableId171 = 5;

    public static final int styleableId172 = 41;

    public static final int styleableId173 = 0;

    public static final int styleableId174 = 1;

    public static final int styleableId175 = 0;

    public static final int styleableId176 = 1;

    public static final int styleableId177 = 1;

    public static final int styleableId178 = 6;

    public static final int styleableId179 = 42;

    public static final int styleableId180 = 1;

    public static final int styleableId181 = 1;

    public static final int styleableId182 = 2;

    public static final int styleableId183 = 7;

    public static final int styleableId184 = 43;

    public static final int styleableId185 = 2;

    public static final int styleableId186 = 0;

    public static final int styleableId187 = 2;

    public static final int styleableId188 = 0;

    public static final int styleableId189 = 3;

    public static final int styleableId190 = 8;

    public static final int styleableId191 = 44;

    public static final int styleableId192 = 3;

    public static final int styleableId193 = 1;

    public static final int styleableId194 = 3;

    public static final int styleableId195 = 1;

    public static final int styleableId196 = 4;

    public static final int styleableId197 = 9;

    public static final int styleableId198 = 45;

    public static final int styleableId199 = 4;

    public static final int styleableId200 = 2;

    public static final int styleableId201 = 4;

    public static final int styleableId202 = 2;

    public static final int styleableId203 = 5;

    public static final int styleableId204 = 10;

    public static final int styleableId205 = 46;

    public static final int styleableId206 = 5;

    public static final int styleableId207 = 5;

    public static final int styleableId208 = 6;

    public static final int styleableId209 = 12;

    public static final int styleableId210 = 47;

    public static final int styleableId211 = 0;

    public static final int styleableId212 = 6;

    public static final int styleableId213 = 6;

    public static final int styleableId214 = 0;

    public static final int styleableId215 = 7;

    public static final int styleableId216 = 14;

    public static final int styleableId217 = 48;

    public static final int styleableId218 = 1;

    public static final int styleableId219 = 7;

    public static final int styleableId220 = 7;

    public static final int styleableId221 = 1;

    public static final int styleableId222 = 49;

    public static final int styleableId223 = 8;

    public static final int styleableId224 = 8;

    public static final int styleableId225 = 2;

    public static final int styleableId226 = 0;

    public static final int styleableId227 = 50;

    public static final int styleableId228 = 9;

    public static final int styleableId229 = 9;

    public static final int styleableId230 = 51;

    public static final int styleableId231 = 10;

    public static final int styleableId232 = 10;

    public static final int styleableId233 = 0;

    public static final int styleableId234 = 52;

    public static final int styleableId235 = 11;

    public static final int styleableId236 = 11;

    public static final int styleableId237 = 0;

    public static final int styleableId238 = 1;

    public static final int styleableId239 = 55;

    public static final int styleableId240 = 12;

    public static final int styleableId241 = 12;

    public static final int styleableId242 = 2;

    public static final int styleableId243 = 56;

    public static final int styleableId244 = 13;

    public static final int styleableId245 = 13;

    public static final int styleableId246 = 3;

    public static final int styleableId247 = 57;

    public static final int styleableId248 = 0;

    public static final int styleableId249 = 14;

    public static final int styleableId250 = 14;

    public static final int styleableId251 = 4;

    public static final int styleableId252 = 58;

    public static final int styleableId253 = 1;

    public static final int styleableId254 = 15;

    public static final int styleableId255 = 15;

    public static final int styleableId256 = 0;

    public static final int styleableId257 = 5;

    public static final int styleableId258 = 59;

    public static final int styleableId259 = 2;

    public static final int styleableId260 = 16;

    public static final int styleableId261 = 16;

    public static final int styleableId262 = 1;

    public static final int styleableId263 = 6;

    public static final int styleableId264 = 60;

    public static final int styleableId265 = 3;

    public static final int styleableId266 = 17;

    public static final int styleableId267 = 19;

    public static final int styleableId268 = 2;

    public static final int styleableId269 = 7;

    public static final int styleableId270 = 61;

    public static final int styleableId271 = 4;

    public static final int styleableId272 = 18;

    public static final int styleableId273 = 20;

    public static final int styleableId274 = 8;

    /**
     * At 62, this is the largest value of any int constant in the class. As an index it needs an
     * array of at least 63 entries, which holds only for styleableArray18, 35, 36, 38, 60 and 118.
     * On styleableArray118, which has exactly 63 entries, it selects the last element.
     */
    public static final int styleableId275 = 62;

    /**
     * All 29 entries lie in the upper range, from 2130903101 to 2130903966. Because the order is
     * ascending, Arrays.binarySearch can locate a value here instead of a linear scan. Five of
     * these entries (2130903101, 2130903108, 2130903456, 2130903854 and 2130903966) also appear in
     * styleableArray5, which adds 2130903225.
     */
    public static final int[] styleableArray1 = new int[]{
            2130903101, 2130903108, 2130903109, 2130903277, 2130903278, 2130903279, 2130903280, 2130903281, 2130903282, 2130903320, 2130903340, 2130903341, 2130903370, 2130903456, 2130903463, 2130903469, 2130903470, 2130903473, 2130903489, 2130903507, 2130903623, 2130903700, 2130903748, 2130903755, 2130903756, 2130903851, 2130903854, 2130903956, 2130903966};

    /**
     * Single entry 16842931, which is also entry 0 of styleableArray40 and of styleableArray62.
     * These remain separate array objects, so comparing any two of them with == is false even
     * where they share values.
     */
    public static final int[] styleableArray2 = new int[]{
            16842931};

    /**
     * Single entry 16843071. The same value is entry 0 of styleableArray25, entry 3 of
     * styleableArray121, entry 9 of styleableArray36 and entry 11 of styleableArray35. This shows
     * that one value can sit at different positions in different arrays.
     */
    public static final int[] styleableArray3 = new int[]{
            16843071};

    /**
     * Length 0: a loop over it runs zero times, and any indexed read throws
     * ArrayIndexOutOfBoundsException. Arrays.binarySearch on it returns -1 for every key, because
     * the insertion point is 0 and the result is -(0) - 1.
     */
    public static final int[] styleableArray4 = new int[]{
    };

    /**
     * Worked lookup: Arrays.binarySearch(styleableArray5, 2130903456) returns 3, because
     * 2130903101, 2130903108 and 2130903225 come before it. A search for 2130903200 falls between
     * entries 1 and 2, so the insertion point is 2 and the result is -3.
     */
    public static final int[] styleableArray5 = new int[]{
            2130903101, 2130903108, 2130903225, 2130903456, 2130903854, 2130903966};

    /**
     * Only two entries, so valid indexes are 0 and 1; reading index 2 or higher throws.
     */
    public static final int[] styleableArray6 = new int[]{
            2130903391, 2130903495};

    /**
     * One lower-range value at index 0 is followed by seven upper-range values. Sorting puts the
     * lower-range entry first, the same layout every mixed array in the class follows.
     */
    public static final int[] styleableArray7 = new int[]{
            16842994, 2130903156, 2130903157, 2130903611, 2130903612, 2130903695, 2130903812, 2130903815};

    /**
     * Holds exactly the same six values, in the same order, as styleableArray109. The two are
     * distinct objects: == between them is false, while Arrays.equals returns true.
     */
    public static final int[] styleableArray8 = new int[]{
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    /**
     * Two lower-range entries. The second, 16843161, is also entry 0 of styleableArray10 and the
     * only entry of styleableArray110.
     */
    public static final int[] styleableArray9 = new int[]{
            16842960, 16843161};

    /**
     * Four lower-range entries. The first is shared with styleableArray9 at a different position,
     * so an index into one array does not locate the same value in the other.
     */
    public static final int[] styleableArray10 = new int[]{
            16843161, 16843849, 16843850, 16843851};

    /**
     * Eight entries: three lower-range, then five upper-range. 2130903370 at index 3 also appears
     * in styleableArray1, 21, 22, 43, 45, 68, 89 and 106.
     */
    public static final int[] styleableArray11 = new int[]{
            16842964, 16843919, 16844096, 2130903370, 2130903392, 2130903601, 2130903602, 2130903845};

    /**
     * Four upper-range entries with a gap at 2130903840. That value is not here but does appear in
     * styleableArray72.
     */
    public static final int[] styleableArray12 = new int[]{
            2130903838, 2130903839, 2130903841, 2130903842};

    public static final int[] styleableArray13 = new int[]{
            2130903598, 2130903599};

    public static final int[] styleableArray14 = new int[]{
            16843033, 2130903828, 2130903954, 2130903955};

    public static final int[] styleableArray15 = new int[]{
            16843074, 2130903950, 2130903951, 2130903952};

    /**
     * All seven entries are in the lower range. Entry 0, 16842804, is the same value that opens
     * styleableArray17, 26, 77, 119 and 121.
     */
    public static final int[] styleableArray16 = new int[]{
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};

    /**
     * 21 entries: one lower-range value, then 20 upper-range values made of the runs
     * 2130903095–2130903099, 2130903350–2130903353 and 2130903355–2130903358, plus seven single
     * values. All four upper-range entries of styleableArray116 (2130903437, 2130903445,
     * 2130903906, 2130903934) occur here too.
     */
    public static final int[] styleableArray17 = new int[]{
            16842804, 2130903095, 2130903096, 2130903097, 2130903098, 2130903099, 2130903350, 2130903351, 2130903352, 2130903353, 2130903355, 2130903356, 2130903357, 2130903358, 2130903415, 2130903437, 2130903445, 2130903529, 2130903604, 2130903906, 2130903934};

    /**
     * The largest array in the class, with 125 entries, so valid indexes are 0 to 124, and index
     * 124 holds 2130904056. Only indexes 0 and 1 hold lower-range values. A binary search here
     * needs at most 7 probes, since 125 lies between 2^6 and 2^7.
     */
    public static final int[] styleableArray18 = new int[]{
            16842839, 16842926, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903075, 2130903076, 2130903077, 2130903078, 2130903079, 2130903094, 2130903131, 2130903149, 2130903150, 2130903151, 2130903152, 2130903153, 2130903159, 2130903160, 2130903179, 2130903188, 2130903233, 2130903234, 2130903235, 2130903236, 2130903237, 2130903238, 2130903239, 2130903246, 2130903247, 2130903254, 2130903292, 2130903337, 2130903338, 2130903339, 2130903342, 2130903344, 2130903360, 2130903361, 2130903367, 2130903368, 2130903369, 2130903469, 2130903485, 2130903607, 2130903608, 2130903609, 2130903610, 2130903613, 2130903614, 2130903615, 2130903616, 2130903617, 2130903618, 2130903619, 2130903620, 2130903621, 2130903722, 2130903723, 2130903724, 2130903747, 2130903749, 2130903763, 2130903765, 2130903766, 2130903767, 2130903794, 2130903795, 2130903796, 2130903797, 2130903825, 2130903826, 2130903873, 2130903917, 2130903919, 2130903920, 2130903921, 2130903923, 2130903924, 2130903925, 2130903926, 2130903929, 2130903930, 2130903969, 2130903970, 2130903971, 2130903972, 2130904038, 2130904047, 2130904048, 2130904049, 2130904050, 2130904051, 2130904052, 2130904053, 2130904054, 2130904055, 2130904056};

    public static final int[] styleableArray19 = new int[]{
            2130903102, 2130903112, 2130903114, 2130903471, 2130903658, 2130903705, 2130904037};

    public static final int[] styleableArray20 = new int[]{
            16843065, 2130903461, 2130903490, 2130903676, 2130903805, 2130903807, 2130903980, 2130903983, 2130903985};

    public static final int[] styleableArray21 = new int[]{
            2130903110, 2130903370, 2130903403, 2130903404, 2130903405, 2130903406, 2130903407, 2130903464, 2130903716, 2130903718, 2130903719};

    public static final int[] styleableArray22 = new int[]{
            2130903110, 2130903370, 2130903499, 2130903502, 2130903504, 2130903505, 2130903508, 2130903520, 2130903521, 2130903522, 2130903528, 2130903672};

    /**
     * 13 entries, with the lower-range value 16843840 at index 0. The last two entries, 2130903800
     * and 2130903803, are the whole of styleableArray75 and also close styleableArray26, 45, 68,
     * 72, 89, 103 and 118 or appear in them.
     */
    public static final int[] styleableArray23 = new int[]{
            16843840, 2130903110, 2130903121, 2130903122, 2130903123, 2130903124, 2130903125, 2130903127, 2130903128, 2130903129, 2130903450, 2130903800, 2130903803};

    public static final int[] styleableArray24 = new int[]{
            2130903080};

    /**
     * 13 entries. The upper-range tail 2130903283, 2130903284, 2130903286, 2130903287, 2130903289
     * is a subset of styleableArray103, which has the full run 2130903283–2130903289, including
     * 2130903285 and 2130903288.
     */
    public static final int[] styleableArray25 = new int[]{
            16843071, 16843072, 2130903170, 2130903171, 2130903172, 2130903174, 2130903175, 2130903176, 2130903283, 2130903284, 2130903286, 2130903287, 2130903289};

    /**
     * 42 entries: seven lower-range values at indexes 0 to 6, then 35 upper-range values. Any
     * index from 0 to 41 is valid here.
     */
    public static final int[] styleableArray26 = new int[]{
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903182, 2130903183, 2130903186, 2130903187, 2130903189, 2130903190, 2130903191, 2130903193, 2130903194, 2130903195, 2130903196, 2130903197, 2130903198, 2130903199, 2130903204, 2130903205, 2130903206, 2130903208, 2130903218, 2130903219, 2130903220, 2130903221, 2130903222, 2130903223, 2130903224, 2130903381, 2130903462, 2130903474, 2130903478, 2130903775, 2130903800, 2130903803, 2130903809, 2130903931, 2130903935};

    public static final int[] styleableArray27 = new int[]{
            2130903181, 2130903200, 2130903201, 2130903202, 2130903798, 2130903816, 2130903817};

    public static final int[] styleableArray28 = new int[]{
            2130903491, 2130903493, 2130903494};

    public static final int[] styleableArray29 = new int[]{
            2130903214, 2130903217};

    public static final int[] styleableArray30 = new int[]{
            2130903215, 2130903650, 2130903799};

    /**
     * 17 entries, all in the upper range, including the unbroken run 2130903394–2130903400 at
     * indexes 3 to 9.
     */
    public static final int[] styleableArray31 = new int[]{
            2130903229, 2130903230, 2130903290, 2130903394, 2130903395, 2130903396, 2130903397, 2130903398, 2130903399, 2130903400, 2130903661, 2130903789, 2130903791, 2130903846, 2130903956, 2130903957, 2130903968};

    public static final int[] styleableArray32 = new int[]{
            2130903542, 2130903543};

    /**
     * Entry 0, 16843173, is also entry 0 of styleableArray52.
     */
    public static final int[] styleableArray33 = new int[]{
            16843173, 16843551, 2130903081};

    public static final int[] styleableArray34 = new int[]{
            16843015, 2130903154, 2130903161, 2130903162};

    /**
     * 109 entries, with 27 lower-range values at indexes 0 to 26 and 82 upper-range values after
     * them. It includes the unbroken run 2130903544–2130903585 at indexes 52 to 93. The last
     * entry, 2130904039 at index 108, is also the last entry of styleableArray94.
     */
    public static final int[] styleableArray35 = new int[]{
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903085, 2130903116, 2130903117, 2130903118, 2130903178, 2130903271, 2130903349, 2130903417, 2130903418, 2130903419, 2130903420, 2130903421, 2130903422, 2130903423, 2130903424, 2130903425, 2130903426, 2130903427, 2130903428, 2130903429, 2130903431, 2130903432, 2130903433, 2130903434, 2130903435, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903575, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580, 2130903581, 2130903582, 2130903583, 2130903584, 2130903585, 2130903587, 2130903588, 2130903589, 2130903590, 2130903591, 2130903592, 2130903593, 2130903594, 2130903689, 2130903690, 2130903730, 2130903737, 2130903989, 2130903991, 2130904039};

    /**
     * 90 entries: 14 lower-range, then 76 upper-range. The last entry, 2130903597, is at index 89.
     * It shares with styleableArray35 and styleableArray38 the run 2130903544–2130903585 followed
     * by 2130903587–2130903594.
     */
    public static final int[] styleableArray36 = new int[]{
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130903116, 2130903117, 2130903118, 2130903178, 2130903268, 2130903271, 2130903417, 2130903418, 2130903419, 2130903420, 2130903421, 2130903422, 2130903423, 2130903424, 2130903425, 2130903426, 2130903427, 2130903428, 2130903429, 2130903431, 2130903432, 2130903433, 2130903434, 2130903435, 2130903536, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903575, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580, 2130903581, 2130903582, 2130903583, 2130903584, 2130903585, 2130903587, 2130903588, 2130903589, 2130903590, 2130903591, 2130903592, 2130903593, 2130903594, 2130903597};

    public static final int[] styleableArray37 = new int[]{
            2130903273, 2130903741};

    /**
     * 111 entries: the contents of styleableArray35 plus 16843189, 16843190 and 2130903335, and
     * without 2130904039. The two extra lower-range values come right after 16843072. As a result
     * 16843551 sits at index 15 here but at index 13 in styleableArray35, so positions are not
     * interchangeable between the two.
     */
    public static final int[] styleableArray38 = new int[]{
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903085, 2130903116, 2130903117, 2130903118, 2130903178, 2130903271, 2130903335, 2130903349, 2130903417, 2130903418, 2130903419, 2130903420, 2130903421, 2130903422, 2130903423, 2130903424, 2130903425, 2130903426, 2130903427, 2130903428, 2130903429, 2130903431, 2130903432, 2130903433, 2130903434, 2130903435, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903575, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580, 2130903581, 2130903582, 2130903583, 2130903584, 2130903585, 2130903587, 2130903588, 2130903589, 2130903590, 2130903591, 2130903592, 2130903593, 2130903594, 2130903689, 2130903690, 2130903730, 2130903737, 2130903989, 2130903991};

    public static final int[] styleableArray39 = new int[]{
            2130903525, 2130903844};

    /**
     * Includes 2130903586, a value that the 2130903544–2130903594 runs of styleableArray35, 36 and
     * 38 leave out.
     */
    public static final int[] styleableArray40 = new int[]{
            16842931, 2130903539, 2130903540, 2130903541, 2130903586, 2130903595, 2130903596};

    public static final int[] styleableArray41 = new int[]{
            2130903093, 2130903314, 2130903315, 2130903316, 2130903317, 2130903318, 2130903319, 2130903321, 2130903322};

    public static final int[] styleableArray42 = new int[]{
            2130903091, 2130903092, 2130903115, 2130903232, 2130903354, 2130903449, 2130903824, 2130903938};

    public static final int[] styleableArray43 = new int[]{
            2130903228, 2130903370, 2130903401, 2130903462, 2130903809, 2130903814};

    public static final int[] styleableArray44 = new int[]{
            2130903119, 2130903120};

    public static final int[] styleableArray45 = new int[]{
            16842766, 2130903110, 2130903111, 2130903130, 2130903370, 2130903381, 2130903408, 2130903409, 2130903462, 2130903472, 2130903660, 2130903754, 2130903775, 2130903800, 2130903803, 2130903809, 2130904033};

    public static final int[] styleableArray46 = new int[]{
            2130903119};

    public static final int[] styleableArray47 = new int[]{
            2130903516, 2130903605};

    public static final int[] styleableArray48 = new int[]{
            2130903438, 2130903439, 2130903440, 2130903441, 2130903442, 2130903443};

    /**
     * Ten entries: five lower-range values between 16844082 and 16844144, then five upper-range
     * values ending at 2130903998.
     */
    public static final int[] styleableArray49 = new int[]{
            16844082, 16844083, 16844095, 16844143, 16844144, 2130903436, 2130903444, 2130903445, 2130903446, 2130903998};

    public static final int[] styleableArray50 = new int[]{
            16843017, 16843264, 2130903447};

    /**
     * All 12 entries are in the lower range; the last four form the unbroken run
     * 16844048–16844051.
     */
    public static final int[] styleableArray51 = new int[]{
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int[] styleableArray52 = new int[]{
            16843173, 16844052};

    public static final int[] styleableArray53 = new int[]{
            2130903083, 2130903148, 2130903291, 2130903311, 2130903714, 2130903784, 2130903785, 2130903786, 2130904041};

    public static final int[] styleableArray54 = new int[]{
            2130903716, 2130903718, 2130903719};

    /**
     * 18 entries: 12 lower-range values (the run 16843551–16843560, then 16843770 and 16843840)
     * followed by six upper-range values. styleableArray122 equals entries 1 to 11 of this array.
     */
    public static final int[] styleableArray55 = new int[]{
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903313, 2130903448, 2130903689, 2130903691, 2130903989, 2130903991};

    /**
     * 20 entries. The first 16 match styleableArray58 exactly; only the tails differ, here
     * 2130904043–2130904046. Arrays.binarySearch for 2130904042 finds an insertion point of 16 and
     * returns -17.
     */
    public static final int[] styleableArray56 = new int[]{
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903313, 2130903448, 2130903689, 2130903691, 2130903989, 2130903991, 2130904043, 2130904044, 2130904045, 2130904046};

    public static final int[] styleableArray57 = new int[]{
            2130903313, 2130903349, 2130903448, 2130903523, 2130903691, 2130903730, 2130903732, 2130903733, 2130903734, 2130903735, 2130903818, 2130903989};

    /**
     * 20 entries, with the tail 2130904042–2130904045. Arrays.binarySearch for 2130904046 finds
     * every entry smaller, so the insertion point is 20 and the result is -21.
     */
    public static final int[] styleableArray58 = new int[]{
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903313, 2130903448, 2130903689, 2130903691, 2130903989, 2130903991, 2130904042, 2130904043, 2130904044, 2130904045};

    public static final int[] styleableArray59 = new int[]{
            2130903448, 2130903691, 2130903692, 2130903693, 2130903707, 2130903709, 2130903710, 2130903995, 2130903996, 2130903997};

    /**
     * 67 entries, so index 62 is the highest index any int constant here can reach, and it is in
     * range. Unlike styleableArray35, its run from 2130903544 to 2130903585 skips 2130903575, and
     * that value appears in styleableArray94 instead.
     */
    public static final int[] styleableArray60 = new int[]{
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130903116, 2130903117, 2130903118, 2130903178, 2130903271, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580, 2130903581, 2130903582, 2130903583, 2130903584, 2130903585, 2130903587, 2130903588, 2130903589, 2130903590, 2130903591, 2130903592, 2130903593, 2130903594, 2130903659, 2130903663, 2130903675, 2130903679};

    public static final int[] styleableArray61 = new int[]{
            16842927, 16842948, 16843046, 16843047, 16843048, 2130903341, 2130903343, 2130903671, 2130903808};

    public static final int[] styleableArray62 = new int[]{
            16842931, 16842996, 16842997, 16843137};

    public static final int[] styleableArray63 = new int[]{
            2130903488, 2130903492};

    public static final int[] styleableArray64 = new int[]{
            16843436, 16843437};

    public static final int[] styleableArray65 = new int[]{
            2130903103, 2130903104, 2130903105, 2130903106};

    public static final int[] styleableArray66 = new int[]{
            2130903627, 2130903628, 2130903629, 2130903630, 2130903631};

    public static final int[] styleableArray67 = new int[]{
            16843296};

    /**
     * 21 entries: six lower-range values, then 15 upper-range ones, ending with 2130903847 and
     * 2130903848, which also end styleableArray72 and styleableArray103.
     */
    public static final int[] styleableArray68 = new int[]{
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903110, 2130903111, 2130903299, 2130903370, 2130903473, 2130903475, 2130903476, 2130903477, 2130903479, 2130903480, 2130903775, 2130903800, 2130903803, 2130903847, 2130903848};

    public static final int[] styleableArray69 = new int[]{
            2130903180, 2130903798, 2130903817};

    public static final int[] styleableArray70 = new int[]{
            16843277, 2130903325, 2130903326, 2130903327, 2130903328, 2130903703, 2130903764, 2130904057, 2130904058, 2130904059};

    public static final int[] styleableArray71 = new int[]{
            16843191, 16843192, 16843193, 16843194, 2130903500, 2130903509, 2130903510, 2130903517, 2130903518, 2130903522};

    public static final int[] styleableArray72 = new int[]{
            16843237, 2130903173, 2130903182, 2130903184, 2130903185, 2130903186, 2130903775, 2130903800, 2130903803, 2130903840, 2130903847, 2130903848};

    /**
     * Holds the same two values as styleableArray74 as a separate object. The second value,
     * 2130904034, is the only entry of styleableArray113.
     */
    public static final int[] styleableArray73 = new int[]{
            2130903161, 2130904034};

    public static final int[] styleableArray74 = new int[]{
            2130903161, 2130904034};

    public static final int[] styleableArray75 = new int[]{
            2130903800, 2130903803};

    /**
     * Differs from styleableArray77 only in entry 0; entries 1 and 2 (16844159 and 2130903604) are
     * the same in both.
     */
    public static final int[] styleableArray76 = new int[]{
            16843958, 16844159, 2130903604};

    public static final int[] styleableArray77 = new int[]{
            16842804, 16844159, 2130903604};

    public static final int[] styleableArray78 = new int[]{
            2130903216, 2130903524};

    public static final int[] styleableArray79 = new int[]{
            2130903699};

    /**
     * Six lower-range entries; entry 0, 16842766, is also entry 0 of styleableArray45, 104 and
     * 118, and entry 1 of styleableArray81.
     */
    public static final int[] styleableArray80 = new int[]{
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

    /**
     * 23 entries: 13 lower-range values starting at 16842754, then 10 upper-range values ending at
     * 2130903974.
     */
    public static final int[] styleableArray81 = new int[]{
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903054, 2130903072, 2130903074, 2130903082, 2130903274, 2130903479, 2130903480, 2130903706, 2130903806, 2130903974};

    public static final int[] styleableArray82 = new int[]{
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903753, 2130903849};

    public static final int[] styleableArray83 = new int[]{
            2130903680, 2130903681, 2130903682, 2130903683, 2130903684, 2130903685};

    public static final int[] styleableArray84 = new int[]{
            2130903085, 2130903349, 2130903688, 2130903690, 2130903730, 2130903989};

    public static final int[] styleableArray85 = new int[]{
            2130903708, 2130903711};

    public static final int[] styleableArray86 = new int[]{
            2130903088, 2130903312, 2130903536, 2130903686, 2130903689, 2130903810};

    public static final int[] styleableArray87 = new int[]{
            2130903329, 2130903537};

    public static final int[] styleableArray88 = new int[]{
            2130903903, 2130903904, 2130903905};

    /**
     * 23 entries, with the unbroken upper-range run 2130903509–2130903515 in the middle.
     */
    public static final int[] styleableArray89 = new int[]{
            16842964, 16842973, 16843039, 2130903370, 2130903455, 2130903499, 2130903501, 2130903503, 2130903504, 2130903505, 2130903506, 2130903509, 2130903510, 2130903511, 2130903512, 2130903513, 2130903514, 2130903515, 2130903519, 2130903522, 2130903672, 2130903800, 2130903803};

    public static final int[] styleableArray90 = new int[]{
            2130903212, 2130903902};

    public static final int[] styleableArray91 = new int[]{
            2130903345, 2130903346, 2130903347, 2130903603, 2130903655, 2130903662, 2130903694, 2130903702, 2130903712, 2130903976, 2130903977, 2130903978};

    public static final int[] styleableArray92 = new int[]{
            16843126, 16843465, 2130903713};

    public static final int[] styleableArray93 = new int[]{
            2130903837};

    public static final int[] styleableArray94 = new int[]{
            16842972, 16843551, 2130903575, 2130903689, 2130904039};

    public static final int[] styleableArray95 = new int[]{
            2130903650};

    public static final int[] styleableArray96 = new int[]{
            2130903677, 2130904036};

    public static final int[] styleableArray97 = new int[]{
            2130903715, 2130903721};

    public static final int[] styleableArray98 = new int[]{
            16842948, 16842987, 16842993, 2130903410, 2130903411, 2130903412, 2130903413, 2130903414, 2130903538, 2130903773, 2130903823, 2130903829};

    public static final int[] styleableArray99 = new int[]{
            2130903496};

    public static final int[] styleableArray100 = new int[]{
            2130903126};

    /**
     * 17 entries: four lower-range, then 13 upper-range. Entry 2, 16843296, is the only entry of
     * styleableArray67.
     */
    public static final int[] styleableArray101 = new int[]{
            16842970, 16843039, 16843296, 16843364, 2130903218, 2130903267, 2130903331, 2130903451, 2130903482, 2130903535, 2130903761, 2130903762, 2130903792, 2130903793, 2130903850, 2130903858, 2130904040};

    public static final int[] styleableArray102 = new int[]{
            2130903294, 2130903295, 2130903296, 2130903297, 2130903298, 2130903300, 2130903301, 2130903302, 2130903303, 2130903304};

    public static final int[] styleableArray103 = new int[]{
            2130903283, 2130903284, 2130903285, 2130903286, 2130903287, 2130903288, 2130903289, 2130903800, 2130903803, 2130903847, 2130903848};

    /**
     * 22 entries: five lower-range values, then 17 upper-range values that include the runs
     * 2130903939–2130903943 and 2130903980–2130903982.
     */
    public static final int[] styleableArray104 = new int[]{
            16842766, 16842788, 16843078, 16843486, 16843487, 2130903453, 2130903454, 2130903526, 2130903527, 2130903939, 2130903940, 2130903941, 2130903942, 2130903943, 2130903947, 2130903948, 2130903949, 2130903953, 2130903980, 2130903981, 2130903982, 2130903984};

    public static final int[] styleableArray105 = new int[]{
            2130903820, 2130903821, 2130903822};

    public static final int[] styleableArray106 = new int[]{
            16843039, 2130903073, 2130903086, 2130903107, 2130903110, 2130903111, 2130903370, 2130903656};

    public static final int[] styleableArray107 = new int[]{
            16842930, 16843126, 16843131, 16843362, 2130903748};

    public static final int[] styleableArray108 = new int[]{
            16842960, 2130903272};

    /**
     * Same contents as styleableArray8 as a distinct object, so an element written in one array is
     * not seen through the other.
     */
    public static final int[] styleableArray109 = new int[]{
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    public static final int[] styleableArray110 = new int[]{
            16843161};

    public static final int[] styleableArray111 = new int[]{
            2130903332};

    public static final int[] styleableArray112 = new int[]{
            16843044, 16843045, 16843074, 2130903811, 2130903827, 2130903871, 2130903872, 2130903874, 2130903944, 2130903945, 2130903946, 2130903979, 2130903986, 2130903987};

    public static final int[] styleableArray113 = new int[]{
            2130904034};

    public static final int[] styleableArray114 = new int[]{
            16842754, 16842994, 16843087};

    /**
     * 26 upper-range entries: the run 2130903875–2130903897, then 2130903899–2130903901, leaving
     * out 2130903898.
     */
    public static final int[] styleableArray115 = new int[]{
            2130903875, 2130903876, 2130903877, 2130903878, 2130903879, 2130903880, 2130903881, 2130903882, 2130903883, 2130903884, 2130903885, 2130903886, 2130903887, 2130903888, 2130903889, 2130903890, 2130903891, 2130903892, 2130903893, 2130903894, 2130903895, 2130903896, 2130903897, 2130903899, 2130903900, 2130903901};

    /**
     * 16 entries: 12 lower-range values ending at 16844165, the largest lower-range value in the
     * class, then four upper-range values.
     */
    public static final int[] styleableArray116 = new int[]{
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903437, 2130903445, 2130903906, 2130903934};

    public static final int[] styleableArray117 = new int[]{
            2130903932};

    /**
     * Exactly 63 entries, so index 62 selects its last element, 2130903857, and index 63 would
     * throw. The three lower-range values sit at indexes 0 to 2.
     */
    public static final int[] styleableArray118 = new int[]{
            16842766, 16842906, 16843088, 2130903137, 2130903138, 2130903139, 2130903140, 2130903141, 2130903142, 2130903143, 2130903144, 2130903145, 2130903146, 2130903147, 2130903305, 2130903306, 2130903307, 2130903308, 2130903309, 2130903310, 2130903373, 2130903374, 2130903375, 2130903376, 2130903377, 2130903378, 2130903383, 2130903384, 2130903385, 2130903386, 2130903387, 2130903388, 2130903389, 2130903393, 2130903457, 2130903458, 2130903459, 2130903460, 2130903465, 2130903466, 2130903467, 2130903468, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903738, 2130903739, 2130903740, 2130903750, 2130903751, 2130903752, 2130903800, 2130903803, 2130903832, 2130903833, 2130903834, 2130903835, 2130903836, 2130903855, 2130903856, 2130903857};

    public static final int[] styleableArray119 = new int[]{
            16842804, 2130903379, 2130903380};

    /**
     * 30 entries: two lower-range values, then 28 upper-range ones, ending with the run
     * 2130903958–2130903965.
     */
    public static final int[] styleableArray120 = new int[]{
            16842927, 16843072, 2130903155, 2130903226, 2130903227, 2130903277, 2130903278, 2130903279, 2130903280, 2130903281, 2130903282, 2130903623, 2130903624, 2130903657, 2130903672, 2130903697, 2130903698, 2130903748, 2130903851, 2130903852, 2130903853, 2130903956, 2130903958, 2130903959, 2130903960, 2130903961, 2130903962, 2130903963, 2130903964, 2130903965};

    public static final int[] styleableArray121 = new int[]{
            16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903110};

    /**
     * All 11 entries are in the lower range, and they equal styleableArray55 without its first
     * entry, 16843551.
     */
    public static final int[] styleableArray122 = new int[]{
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840};

    public static final int[] styleableArray123 = new int[]{
            16842960, 2130903100, 2130903269, 2130903270, 2130903366, 2130903537, 2130903687, 2130903730, 2130903830, 2130903988, 2130903990};

    public static final int[] styleableArray124 = new int[]{
            2130903272, 2130903769, 2130903770, 2130903771, 2130903772};

    /**
     * Entry 0, 16842752, is the smallest value found in any array of the class.
     */
    public static final int[] styleableArray125 = new int[]{
            16842752, 16842970, 2130903717, 2130903720, 2130903936};

    public static final int[] styleableArray126 = new int[]{
            16842964, 2130903110, 2130903111};

    /**
     * Single entry 16842948, which is also entry 0 of styleableArray35, 36, 38, 60 and 98, and
     * entry 1 of styleableArray61.
     */
    public static final int[] styleableArray127 = new int[]{
            16842948};

    /**
     * Three lower-range entries; Arrays.binarySearch for 16842995 returns 2 and for 16842961
     * returns -2, since that value falls between entries 0 and 1.
     */
    public static final int[] styleableArray128 = new int[]{
            16842960, 16842994, 16842995};

}
