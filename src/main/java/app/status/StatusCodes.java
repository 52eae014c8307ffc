/*
 * Defines a flat table of named int codes as public static final fields, with no methods and no
 * instance fields, so it is used only through its static members. Each name spells out the number
 * it holds, with MINUS standing for a minus sign. Every field is set from a literal, which makes
 * it a compile-time constant: the compiler copies the value into each class that reads it, and the
 * field may serve as a switch case label or an annotation value. Declarations run in rows of
 * eight, each taking one value from a different numeric band, so file order is not numeric order.
 */
package app.status;

/**
 * Integer code constants.
 */
public class StatusCodes {

    /**
     * Each position in a row forms its own ascending column going down the rows: the first
     * position reads 10123, 10124, 10125 and so on, and the second reads 10311, 10312, 10313. This
     * row carries on from the final row of the table, whose entries 10122, 10310, 10800, 11403,
     * 15007, 20999, 23130 and 25117 are followed here by 10123, 10311, 10801, 11404, 15008, 21001,
     * 23131 and 25118.
     */
    public static final int CODE_10123 = 10123;
    public static final int CODE_10311 = 10311;
    public static final int CODE_10801 = 10801;
    public static final int CODE_11404 = 11404;
    public static final int CODE_15008 = 15008;
    public static final int CODE_21001 = 21001;
    public static final int CODE_23131 = 23131;
    public static final int CODE_25118 = 25118;
    /**
     * Because a name repeats its value, changing only the number would leave CODE_10124 holding
     * some other value. A code with a new number needs a new field. Since these constants are
     * copied into callers at compile time, classes built against an old value keep that value
     * until they are recompiled.
     */
    public static final int CODE_10124 = 10124;
    public static final int CODE_10312 = 10312;
    public static final int CODE_10802 = 10802;
    public static final int CODE_11405 = 11405;
    public static final int CODE_15009 = 15009;
    public static final int CODE_21002 = 21002;
    public static final int CODE_23132 = 23132;
    public static final int CODE_25119 = 25119;
    public static final int CODE_10125 = 10125;
    public static final int CODE_10313 = 10313;
    public static final int CODE_10803 = 10803;
    public static final int CODE_11406 = 11406;
    public static final int CODE_15010 = 15010;
    public static final int CODE_21003 = 21003;
    public static final int CODE_23133 = 23133;
    public static final int CODE_25120 = 25120;
    public static final int CODE_10126 = 10126;
    public static final int CODE_10314 = 10314;
    /**
     * The third position steps from 10803 straight to 10900, and later from 10905 to 11000. The
     * columns skip numbers, so the next code after a given value cannot be found by adding 1 to
     * it.
     */
    public static final int CODE_10900 = 10900;
    public static final int CODE_11407 = 11407;
    public static final int CODE_15011 = 15011;
    public static final int CODE_21004 = 21004;
    public static final int CODE_23134 = 23134;
    public static final int CODE_25121 = 25121;
    public static final int CODE_10127 = 10127;
    public static final int CODE_10315 = 10315;
    public static final int CODE_10901 = 10901;
    public static final int CODE_11408 = 11408;
    public static final int CODE_15012 = 15012;
    public static final int CODE_21005 = 21005;
    public static final int CODE_23135 = 23135;
    /**
     * The eighth position leaves the 251xx run after 25121 and moves to 26000, 26001 and 26002. It
     * then runs from 27000 to 27019 and ends at 27099. After that, 24xxx values take over this
     * position once the grid realigns further down.
     */
    public static final int CODE_26000 = 26000;
    public static final int CODE_10128 = 10128;
    public static final int CODE_10316 = 10316;
    public static final int CODE_10902 = 10902;
    public static final int CODE_11501 = 11501;
    public static final int CODE_15013 = 15013;
    public static final int CODE_22001 = 22001;
    public static final int CODE_23300 = 23300;
    public static final int CODE_26001 = 26001;
    public static final int CODE_10129 = 10129;
    public static final int CODE_10317 = 10317;
    public static final int CODE_10903 = 10903;
    public static final int CODE_11502 = 11502;
    public static final int CODE_15014 = 15014;
    public static final int CODE_22002 = 22002;
    /**
     * The seventh position runs from 23131 to 23135, then 23300, then 24000 to 24009 and 24100
     * onward. Each band's values stay in one position until that band ends.
     */
    public static final int CODE_24000 = 24000;
    public static final int CODE_26002 = 26002;
    public static final int CODE_10130 = 10130;
    public static final int CODE_10318 = 10318;
    public static final int CODE_10904 = 10904;
    public static final int CODE_11503 = 11503;
    public static final int CODE_15015 = 15015;
    public static final int CODE_22003 = 22003;
    public static final int CODE_24001 = 24001;
    public static final int CODE_27000 = 27000;
    public static final int CODE_10131 = 10131;
    public static final int CODE_10319 = 10319;
    public static final int CODE_10905 = 10905;
    public static final int CODE_11600 = 11600;
    public static final int CODE_15016 = 15016;
    public static final int CODE_22004 = 22004;
    public static final int CODE_24002 = 24002;
    public static final int CODE_27001 = 27001;
    public static final int CODE_10132 = 10132;
    public static final int CODE_10320 = 10320;
    public static final int CODE_11000 = 11000;
    public static final int CODE_11601 = 11601;
    public static final int CODE_15017 = 15017;
    /**
     * The sixth position moves from 22004 to 23000 and runs to 23011 before reaching 23100. So the
     * 23xxx band appears in two columns: 23000 upward here, and 23131 to 23135 in the seventh
     * position near the top.
     */
    public static final int CODE_23000 = 23000;
    public static final int CODE_24003 = 24003;
    public static final int CODE_27002 = 27002;
    public static final int CODE_10133 = 10133;
    public static final int CODE_10321 = 10321;
    public static final int CODE_11001 = 11001;
    public static final int CODE_11602 = 11602;
    public static final int CODE_15018 = 15018;
    public static final int CODE_23001 = 23001;
    public static final int CODE_24004 = 24004;
    public static final int CODE_27003 = 27003;
    public static final int CODE_10136 = 10136;
    public static final int CODE_10322 = 10322;
    public static final int CODE_11002 = 11002;
    public static final int CODE_11603 = 11603;
    public static final int CODE_15019 = 15019;
    public static final int CODE_23002 = 23002;
    public static final int CODE_24005 = 24005;
    public static final int CODE_27004 = 27004;
    public static final int CODE_10137 = 10137;
    public static final int CODE_10323 = 10323;
    public static final int CODE_11003 = 11003;
    public static final int CODE_11604 = 11604;
    public static final int CODE_15020 = 15020;
    public static final int CODE_23003 = 23003;
    public static final int CODE_24006 = 24006;
    public static final int CODE_27005 = 27005;
    public static final int CODE_10138 = 10138;
    public static final int CODE_10324 = 10324;
    public static final int CODE_11004 = 11004;
    public static final int CODE_11605 = 11605;
    public static final int CODE_15021 = 15021;
    public static final int CODE_23004 = 23004;
    public static final int CODE_24007 = 24007;
    public static final int CODE_27006 = 27006;
    public static final int CODE_10140 = 10140;
    public static final int CODE_10325 = 10325;
    public static final int CODE_11005 = 11005;
    public static final int CODE_11606 = 11606;
    public static final int CODE_15022 = 15022;
    public static final int CODE_23005 = 23005;
    public static final int CODE_24008 = 24008;
    public static final int CODE_27007 = 27007;
    /**
     * On this row the first position jumps from 10140 to 10200, and the second jumps from 10325 to
     * 10400. The two columns then advance together, one step per row.
     */
    public static final int CODE_10200 = 10200;
    public static final int CODE_10400 = 10400;
    public static final int CODE_11006 = 11006;
    public static final int CODE_11607 = 11607;
    public static final int CODE_15023 = 15023;
    public static final int CODE_23006 = 23006;
    public static final int CODE_24009 = 24009;
    public static final int CODE_27008 = 27008;
    public static final int CODE_10201 = 10201;
    public static final int CODE_10401 = 10401;
    public static final int CODE_11099 = 11099;
    public static final int CODE_11608 = 11608;
    public static final int CODE_15024 = 15024;
    public static final int CODE_23007 = 23007;
    public static final int CODE_24100 = 24100;
    public static final int CODE_27009 = 27009;
    public static final int CODE_10202 = 10202;
    public static final int CODE_10402 = 10402;
    public static final int CODE_11100 = 11100;
    public static final int CODE_11610 = 11610;
    public static final int CODE_15025 = 15025;
    public static final int CODE_23008 = 23008;
    public static final int CODE_24100_2 = 24100;
    public static final int CODE_27010 = 27010;
    public static final int CODE_10203 = 10203;
    public static final int CODE_10403 = 10403;
    public static final int CODE_11101 = 11101;
    public static final int CODE_10031 = 10031;
    public static final int CODE_15026 = 15026;
    public static final int CODE_23009 = 23009;
    public static final int CODE_24101 = 24101;
    public static final int CODE_27011 = 27011;
    public static final int CODE_10204 = 10204;
    public static final int CODE_10404 = 10404;
    public static final int CODE_11102 = 11102;
    public static final int CODE_11700 = 11700;
    public static final int CODE_15027 = 15027;
    public static final int CODE_23010 = 23010;
    public static final int CODE_24102 = 24102;
    public static final int CODE_27012 = 27012;
    public static final int CODE_10205 = 10205;
    public static final int CODE_10405 = 10405;
    public static final int CODE_11103 = 11103;
    public static final int CODE_11701 = 11701;
    public static final int CODE_15028 = 15028;
    public static final int CODE_23011 = 23011;
    public static final int CODE_24103 = 24103;
    public static final int CODE_27013 = 27013;
    public static final int CODE_10206 = 10206;
    public static final int CODE_10406 = 10406;
    public static final int CODE_11104 = 11104;
    public static final int CODE_11702 = 11702;
    public static final int CODE_15029 = 15029;
    public static final int CODE_23100 = 23100;
    public static final int CODE_24104 = 24104;
    public static final int CODE_27014 = 27014;
    public static final int CODE_10207 = 10207;
    public static final int CODE_10407 = 10407;
    public static final int CODE_11105 = 11105;
    public static final int CODE_11703 = 11703;
    /**
     * The fifth position ends its 150xx run at 15029 and continues with 16000 to 16006.
     */
    public static final int CODE_16000 = 16000;
    public static final int CODE_23101 = 23101;
    public static final int CODE_24105 = 24105;
    public static final int CODE_27015 = 27015;
    public static final int CODE_10208 = 10208;
    public static final int CODE_10408 = 10408;
    public static final int CODE_11106 = 11106;
    public static final int CODE_11704 = 11704;
    public static final int CODE_16001 = 16001;
    public static final int CODE_23102 = 23102;
    public static final int CODE_24106 = 24106;
    public static final int CODE_27016 = 27016;
    public static final int CODE_10209 = 10209;
    public static final int CODE_10500 = 10500;
    public static final int CODE_11107 = 11107;
    public static final int CODE_11705 = 11705;
    public static final int CODE_16002 = 16002;
    public static final int CODE_23103 = 23103;
    public static final int CODE_24107 = 24107;
    public static final int CODE_27017 = 27017;
    public static final int CODE_10210 = 10210;
    public static final int CODE_10501 = 10501;
    public static final int CODE_11108 = 11108;
    public static final int CODE_11706 = 11706;
    public static final int CODE_16003 = 16003;
    public static final int CODE_23104 = 23104;
    public static final int CODE_24108 = 24108;
    public static final int CODE_27018 = 27018;
    /**
     * Zero does not belong to any band and breaks the eight-per-row pattern. It stands alone
     * between rows, as do the two negative codes below it. An int field or array slot that was
     * never assigned defaults to 0, so such a slot compares equal to CODE_0.
     */
    public static final int CODE_0 = 0;
    public static final int CODE_10211 = 10211;
    public static final int CODE_10502 = 10502;
    public static final int CODE_11109 = 11109;
    public static final int CODE_11707 = 11707;
    public static final int CODE_16004 = 16004;
    public static final int CODE_23105 = 23105;
    public static final int CODE_24109 = 24109;
    public static final int CODE_27019 = 27019;
    /**
     * CODE_MINUS_1 and CODE_MINUS_2 are the only negative values and the smallest in the class. A
     * test such as value < 0 therefore matches exactly these two, and a test such as value <= 0
     * also matches CODE_0.
     */
    public static final int CODE_MINUS_1 = -1;
    public static final int CODE_10212 = 10212;
    public static final int CODE_10503 = 10503;
    public static final int CODE_11110 = 11110;
    public static final int CODE_11708 = 11708;
    public static final int CODE_16005 = 16005;
    public static final int CODE_23106 = 23106;
    public static final int CODE_24110 = 24110;
    public static final int CODE_27099 = 27099;
    public static final int CODE_MINUS_2 = -2;
    /**
     * This row holds only seven entries and ends at 24111. That is why the grid realigns at the
     * next declaration.
     */
    public static final int CODE_10213 = 10213;
    public static final int CODE_10504 = 10504;
    public static final int CODE_11200 = 11200;
    public static final int CODE_11712 = 11712;
    public static final int CODE_16006 = 16006;
    public static final int CODE_23107 = 23107;
    public static final int CODE_24111 = 24111;
    /**
     * From here to the end, each row starts with a first-position value that climbs from 10100.
     * The seven values of the short row above carry on one position further right: 10213 becomes
     * 10214 in the second position, and 24111 becomes 24112 in the eighth.
     */
    public static final int CODE_10100 = 10100;
    public static final int CODE_10214 = 10214;
    public static final int CODE_10505 = 10505;
    public static final int CODE_11201 = 11201;
    public static final int CODE_11709 = 11709;
    public static final int CODE_17000 = 17000;
    public static final int CODE_23108 = 23108;
    public static final int CODE_24112 = 24112;
    public static final int CODE_10101 = 10101;
    public static final int CODE_10215 = 10215;
    public static final int CODE_10506 = 10506;
    public static final int CODE_11202 = 11202;
    public static final int CODE_11710 = 11710;
    public static final int CODE_18000 = 18000;
    public static final int CODE_23109 = 23109;
    public static final int CODE_24113 = 24113;
    public static final int CODE_10102 = 10102;
    public static final int CODE_10216 = 10216;
    public static final int CODE_10507 = 10507;
    public static final int CODE_11203 = 11203;
    public static final int CODE_11711 = 11711;
    /**
     * The sixth position jumps from 18000 to 20001. Here 17000 and 18000 are single values, not
     * runs.
     */
    public static final int CODE_20001 = 20001;
    public static final int CODE_23110 = 23110;
    public static final int CODE_24114 = 24114;
    public static final int CODE_10103 = 10103;
    public static final int CODE_10217 = 10217;
    public static final int CODE_10508 = 10508;
    public static final int CODE_11204 = 11204;
    /**
     * On successive rows the fifth position holds 10143, 10141, 10142 and 10144, then moves to
     * 12000. Codes just above 10140, which sits in the first position further up, are therefore
     * found in this column.
     */
    public static final int CODE_10143 = 10143;
    public static final int CODE_20002 = 20002;
    public static final int CODE_23111 = 23111;
    /**
     * The eighth position starts the 25xxx band here: 25000 to 25002, then 25101 upward. That run
     * continues past the end of the table into 25118 to 25121 in the top rows.
     */
    public static final int CODE_25000 = 25000;
    public static final int CODE_10104 = 10104;
    public static final int CODE_10218 = 10218;
    public static final int CODE_10509 = 10509;
    public static final int CODE_11205 = 11205;
    public static final int CODE_10141 = 10141;
    public static final int CODE_20003 = 20003;
    public static final int CODE_23112 = 23112;
    public static final int CODE_25001 = 25001;
    public static final int CODE_10105 = 10105;
    public static final int CODE_10219 = 10219;
    public static final int CODE_10510 = 10510;
    public static final int CODE_11206 = 11206;
    public static final int CODE_10142 = 10142;
    public static final int CODE_20004 = 20004;
    public static final int CODE_23113 = 23113;
    public static final int CODE_25002 = 25002;
    public static final int CODE_10106 = 10106;
    public static final int CODE_10220 = 10220;
    public static final int CODE_10511 = 10511;
    public static final int CODE_11207 = 11207;
    public static final int CODE_10144 = 10144;
    public static final int CODE_20005 = 20005;
    public static final int CODE_23114 = 23114;
    public static final int CODE_25101 = 25101;
    public static final int CODE_10107 = 10107;
    public static final int CODE_10221 = 10221;
    public static final int CODE_10600 = 10600;
    public static final int CODE_11208 = 11208;
    /**
     * The fifth position climbs in thousands here: 12000, 13000, then 14000 to 14006. It reaches
     * 15000 and runs to 15007, and the top rows carry it on from 15008.
     */
    public static final int CODE_12000 = 12000;
    public static final int CODE_20006 = 20006;
    public static final int CODE_23115 = 23115;
    public static final int CODE_25102 = 25102;
    public static final int CODE_10108 = 10108;
    public static final int CODE_10222 = 10222;
    public static final int CODE_10601 = 10601;
    public static final int CODE_11209 = 11209;
    public static final int CODE_13000 = 13000;
    public static final int CODE_20007 = 20007;
    public static final int CODE_23116 = 23116;
    public static final int CODE_25103 = 25103;
    public static final int CODE_10109 = 10109;
    public static final int CODE_10223 = 10223;
    public static final int CODE_10602 = 10602;
    public static final int CODE_11210 = 11210;
    public static final int CODE_14000 = 14000;
    public static final int CODE_20008 = 20008;
    public static final int CODE_23117 = 23117;
    public static final int CODE_25104 = 25104;
    public static final int CODE_10110 = 10110;
    public static final int CODE_10224 = 10224;
    public static final int CODE_10603 = 10603;
    public static final int CODE_11211 = 11211;
    public static final int CODE_14001 = 14001;
    public static final int CODE_20009 = 20009;
    public static final int CODE_23118 = 23118;
    public static final int CODE_25105 = 25105;
    public static final int CODE_10111 = 10111;
    public static final int CODE_10225 = 10225;
    public static final int CODE_10700 = 10700;
    public static final int CODE_11212 = 11212;
    public static final int CODE_14002 = 14002;
    public static final int CODE_20010 = 20010;
    public static final int CODE_23119 = 23119;
    public static final int CODE_25106 = 25106;
    public static final int CODE_10112 = 10112;
    /**
     * The second position reaches 10225 and resumes at 10300. Its run ends at 10310 on the last
     * row, and 10311 in the top row is the next entry in the same column.
     */
    public static final int CODE_10300 = 10300;
    public static final int CODE_10701 = 10701;
    public static final int CODE_11250 = 11250;
    public static final int CODE_14003 = 14003;
    public static final int CODE_20011 = 20011;
    public static final int CODE_23120 = 23120;
    public static final int CODE_25107 = 25107;
    public static final int CODE_10113 = 10113;
    public static final int CODE_10301 = 10301;
    public static final int CODE_10702 = 10702;
    public static final int CODE_11300 = 11300;
    public static final int CODE_14004 = 14004;
    public static final int CODE_20012 = 20012;
    public static final int CODE_23121 = 23121;
    public static final int CODE_25108 = 25108;
    public static final int CODE_10114 = 10114;
    public static final int CODE_10302 = 10302;
    public static final int CODE_10703 = 10703;
    public static final int CODE_11301 = 11301;
    public static final int CODE_14005 = 14005;
    public static final int CODE_20013 = 20013;
    public static final int CODE_23122 = 23122;
    public static final int CODE_25109 = 25109;
    public static final int CODE_10115 = 10115;
    public static final int CODE_10303 = 10303;
    public static final int CODE_10704 = 10704;
    public static final int CODE_11302 = 11302;
    public static final int CODE_14006 = 14006;
    public static final int CODE_20014 = 20014;
    public static final int CODE_23123 = 23123;
    public static final int CODE_25110 = 25110;
    public static final int CODE_10116 = 10116;
    public static final int CODE_10304 = 10304;
    public static final int CODE_10705 = 10705;
    public static final int CODE_11303 = 11303;
    public static final int CODE_15000 = 15000;
    public static final int CODE_20015 = 20015;
    public static final int CODE_23124 = 23124;
    public static final int CODE_25111 = 25111;
    public static final int CODE_10117 = 10117;
    public static final int CODE_10305 = 10305;
    public static final int CODE_10706 = 10706;
    public static final int CODE_11304 = 11304;
    public static final int CODE_15001 = 15001;
    public static final int CODE_20016 = 20016;
    public static final int CODE_23125 = 23125;
    public static final int CODE_25112 = 25112;
    public static final int CODE_10118 = 10118;
    public static final int CODE_10306 = 10306;
    public static final int CODE_10707 = 10707;
    public static final int CODE_11305 = 11305;
    public static final int CODE_15002 = 15002;
    public static final int CODE_20017 = 20017;
    public static final int CODE_23126 = 23126;
    public static final int CODE_25113 = 25113;
    public static final int CODE_10119 = 10119;
    public static final int CODE_10307 = 10307;
    public static final int CODE_10708 = 10708;
    public static final int CODE_11306 = 11306;
    public static final int CODE_15003 = 15003;
    public static final int CODE_20018 = 20018;
    public static final int CODE_23127 = 23127;
    public static final int CODE_25114 = 25114;
    public static final int CODE_10120 = 10120;
    public static final int CODE_10308 = 10308;
    public static final int CODE_10709 = 10709;
    public static final int CODE_11401 = 11401;
    public static final int CODE_15004 = 15004;
    /**
     * The sixth position runs from 20001 to 20018, then holds 20020, 20021 and 20999 on the last
     * rows before 21001 at the top. A range test such as 20001 to 20021 therefore also covers
     * numbers no field here holds, such as 20019.
     */
    public static final int CODE_20020 = 20020;
    public static final int CODE_23128 = 23128;
    public static final int CODE_25115 = 25115;
    public static final int CODE_10121 = 10121;
    public static final int CODE_10309 = 10309;
    public static final int CODE_10710 = 10710;
    public static final int CODE_11402 = 11402;
    public static final int CODE_15006 = 15006;
    public static final int CODE_20021 = 20021;
    public static final int CODE_23129 = 23129;
    public static final int CODE_25116 = 25116;
    public static final int CODE_10122 = 10122;
    public static final int CODE_10310 = 10310;
    public static final int CODE_10800 = 10800;
    /**
     * The fourth position starts its 114xx values at 11401, three rows up, and ends here at 11403.
     * It continues with 11404 at the top of the table.
     */
    public static final int CODE_11403 = 11403;
    public static final int CODE_15007 = 15007;
    public static final int CODE_20999 = 20999;
    public static final int CODE_23130 = 23130;
    public static final int CODE_25117 = 25117;
}
