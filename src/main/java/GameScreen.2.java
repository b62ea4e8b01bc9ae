import javax.microedition.lcdui.game.GameCanvas;

/**
 * Every table here is static and built once, when the class is initialized, so all instances share
 * the same arrays.
 */
final class GameScreen extends GameCanvas implements Runnable {

    // character codes of digits
    private static final int[] codeDigits = {55, 51, 55, 52, 52};
    private static int[] enemyX;
    private static int[] enemyY;
    private static String[] menuItems;
    private static byte[] flags2;
    private static int menuCount;
    public static boolean soundOn;
    private static int counter;
    private static int[] levelThresholds;
    private static short[] bets;
    private static short[][] attackPower;
    private static short[] unitStats;
    private static short[] itemTypes;
    private static short[][] lengthTable;
    private static short[][] floorTiles;
    private static short[][][] animFrames;
    private static short[][] aiActionTable;
    private static short[] enemyHp;
    private static short[] enemyDamage;
    private static short[] enemySpeed;
    private static short[][] levelData;
    private static short[] capacity;
    private static short[][] eventTables;
    private static int[] dirX;
    private static int[] ammoCounts;
    private static int minLevel, level;
    private static byte[] unlockFlags;
    private static int[] objectPositions;
    private static int[] playerData;
    private static int[][] grid;
    private static int[] columnHeights;
    private static int[] columnCounts;
    private static int[] cooldowns2;

    static {
        // filled but never stored anywhere
        int[] offsets = new int[9];
        offsets[0] = 1;
        offsets[1] = 1;
        offsets[4] = 3;
        offsets[5] = 3;
        offsets[6] = 2;
        offsets[7] = 2;
        offsets[8] = -1;

        // Only indices 1, 2, 5 and 6 are set. At each of them enemyY holds the negation of enemyX,
        // so every pair (enemyX[i], enemyY[i]) is either (0, 0) or a diagonal step of one.
        enemyX = new int[8];
        enemyX[1] = -1;
        enemyX[2] = 1;
        enemyX[5] = 1;
        enemyX[6] = -1;
        enemyY = new int[8];
        enemyY[1] = 1;
        enemyY[2] = -1;
        enemyY[5] = -1;
        enemyY[6] = 1;

        menuItems = new String[6];
        flags2 = new byte[6];
        // These repeat the defaults that static fields already start with.
        menuCount = 0;
        soundOn = false;
        counter = 0;

        // The five values rise strictly from 21 to 8000.
        levelThresholds = new int[]{21, 210, 2000, 4000, 8000};

        // Four values in rising order.
        bets = new short[]{15, 25, 50, 100};

        // Cells not set below stay 0 from array creation. No row sets column 1 or columns 15 to
        // 17. Every value that is set lies between 60 and 100.
        attackPower = new short[8][18];
        attackPower[0][0] = 100;
        attackPower[0][2] = 100;
        attackPower[0][3] = 100;
        attackPower[0][4] = 100;
        attackPower[0][5] = 100;

        attackPower[1][0] = 100;
        attackPower[1][2] = 100;
        attackPower[1][3] = 100;
        attackPower[1][4] = 100;
        attackPower[1][5] = 100;

        attackPower[2][3] =  90;
        attackPower[2][4] = 100;
        attackPower[2][5] =  90;
        attackPower[2][6] =  85;
        attackPower[2][7] =  95;
        attackPower[2][8] =  85;
        attackPower[2][9] =  70;
        attackPower[2][10] = 80;
        attackPower[2][11] = 70;

        attackPower[3][3] =  90;
        attackPower[3][4] = 100;
        attackPower[3][5] =  90;
        attackPower[3][6] =  80;
        attackPower[3][7] = 100;
        attackPower[3][8] =  80;
        attackPower[3][9] =  70;
        attackPower[3][10] = 90;
        attackPower[3][11] = 70;

        attackPower[4][3] =  95;
        attackPower[4][4] = 100;
        attackPower[4][5] =  95;
        attackPower[4][6] =  90;
        attackPower[4][7] =  95;
        attackPower[4][8] =  90;
        attackPower[4][9] =  60;
        attackPower[4][10] = 70;
        attackPower[4][11] = 60;

        attackPower[5][0] =  90;
        attackPower[5][2] =  90;
        attackPower[5][3] = 100;
        attackPower[5][4] = 100;
        attackPower[5][5] = 100;
        attackPower[5][6] =  95;
        attackPower[5][7] = 100;
        attackPower[5][8] =  95;
        attackPower[5][9] =  60;
        attackPower[5][10] = 70;
        attackPower[5][11] = 60;

        attackPower[6][3] =  95;
        attackPower[6][4] = 100;
        attackPower[6][5] =  95;
        attackPower[6][6] =  95;
        attackPower[6][7] = 100;
        attackPower[6][8] =  95;
        attackPower[6][9] =  95;
        attackPower[6][10] = 100;
        attackPower[6][11] = 95;
        attackPower[6][12] = 85;
        attackPower[6][13] = 95;
        attackPower[6][14] = 85;

        attackPower[7][3] = 100;
        attackPower[7][4] = 100;
        attackPower[7][5] = 100;
        attackPower[7][6] = 100;
        attackPower[7][7] = 100;
        attackPower[7][8] = 100;
        attackPower[7][9] = 100;
        attackPower[7][10] = 100;
        attackPower[7][11] = 100;
        attackPower[7][12] = 100;
        attackPower[7][13] = 100;
        attackPower[7][14] = 100;

        // 17 records of 5 values
        unitStats = new short[85];
        unitStats[0] = 12;  unitStats[1] = 2;   unitStats[3] = 40;  unitStats[4] = 1;
        unitStats[5] = 12;  unitStats[6] = 3;   unitStats[7] = 13;  unitStats[8] = 8;   unitStats[9] = 2;
        unitStats[10] = 13; unitStats[11] = 2;  unitStats[12] = 17; unitStats[13] = 5;  unitStats[14] = 2;
        unitStats[15] = 16; unitStats[16] = 2;  unitStats[17] = 18; unitStats[18] = 30; unitStats[19] = 2;
        unitStats[20] = 18; unitStats[21] = 2;  unitStats[22] = 8;  unitStats[23] = 24; unitStats[24] = 2;
        unitStats[25] = 20; unitStats[26] = 2;  unitStats[27] = 15; unitStats[28] = 20; unitStats[29] = 2;
        unitStats[30] = 22; unitStats[31] = 2;  unitStats[32] = 8;  unitStats[33] = 10; unitStats[34] = 2;
        unitStats[35] = 60; unitStats[36] = 1;  unitStats[37] = 6;  unitStats[38] = 16; unitStats[39] = 4;
        unitStats[40] = 60; unitStats[41] = 1;  unitStats[42] = 5;  unitStats[43] = 5;  unitStats[44] = 5;
        unitStats[45] = 50; unitStats[46] = 1;  unitStats[47] = 5;  unitStats[48] = 10; unitStats[49] = 5;
        unitStats[50] = 16; unitStats[51] = 3;  unitStats[52] = 30; unitStats[53] = 10; unitStats[54] = 6;
        unitStats[55] = 16; unitStats[56] = 3;  unitStats[57] = 30; unitStats[58] = 12; unitStats[59] = 6;
        unitStats[60] = 18; unitStats[61] = 3;  unitStats[62] = 30; unitStats[63] = 30; unitStats[64] = 6;
        unitStats[65] = 20; unitStats[66] = 3;  unitStats[67] = 20; unitStats[68] = 10; unitStats[69] = 6;
        unitStats[70] = 150; unitStats[71] = 1; unitStats[72] = 6;  unitStats[73] = 1;  unitStats[74] = 7;
        unitStats[75] = 70; unitStats[76] = 1;  unitStats[77] = 6;  unitStats[78] = 60; unitStats[79] = 3;
        unitStats[80] = 45; unitStats[81] = 1;  unitStats[82] = 4;  unitStats[84] = 8;

        // 9 records of 7 values
        itemTypes = new short[63];
        itemTypes[0] = 80;    itemTypes[1] = 2;   itemTypes[2] = 4;   itemTypes[3] = 22;  itemTypes[4] = 60;   itemTypes[5] = 4;   itemTypes[6] = 2;
        itemTypes[7] = 100;   itemTypes[8] = 2;   itemTypes[9] = 2;   itemTypes[10] = 20; itemTypes[11] = 80;  itemTypes[12] = 3;  itemTypes[13] = 2;
        itemTypes[14] = 80;   itemTypes[15] = 3;  itemTypes[16] = 4;  itemTypes[17] = 18; itemTypes[18] = 50;  itemTypes[19] = 2;  itemTypes[20] = 1;
        itemTypes[21] = 100;  itemTypes[22] = 1;  itemTypes[23] = 2;  itemTypes[24] = 22; itemTypes[25] = 110; itemTypes[26] = 3;  itemTypes[27] = 3;
        itemTypes[28] = 200;  itemTypes[29] = 2;  itemTypes[30] = 4;  itemTypes[31] = 22; itemTypes[32] = 168; itemTypes[33] = 2;  itemTypes[34] = 2;
        itemTypes[35] = 1500; itemTypes[36] = 1;  itemTypes[37] = 10; itemTypes[38] = 24; itemTypes[39] = 650; itemTypes[40] = 4;  itemTypes[41] = 2;
        itemTypes[42] = 1200; itemTypes[43] = 1;  itemTypes[44] = 18; itemTypes[45] = 28; itemTypes[46] = 600; itemTypes[47] = 2;  itemTypes[48] = 1;
        itemTypes[51] = 12;   itemTypes[53] = 1;
        itemTypes[58] = 8;    itemTypes[60] = 1;

        // Six rows of 16, the same shape as floorTiles. Each row never decreases from left to
        // right.
        lengthTable = new short[][]{{8, 8, 8, 8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 10, 11},
                {8, 8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 10, 10, 11, 11},
                {8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 11, 11, 11, 13},
                {8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 11, 11, 11, 13, 13},
                {8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 11, 11, 11, 13, 13, 13},
                {9, 9, 10, 10, 10, 10, 10, 10, 11, 11, 11, 11, 13, 13, 13, 13}};

        // Each row never decreases from left to right. The run of leading -1 shrinks as the row
        // index grows: 9, 8, 6, 5, 4 and 3 entries.
        floorTiles = new short[6][];
        floorTiles[0] = new short[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 1};
        floorTiles[1] = new short[]{-1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 1, 1};
        floorTiles[2] = new short[]{-1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1};
        floorTiles[3] = new short[]{-1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2};
        floorTiles[4] = new short[]{-1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2};
        floorTiles[5] = new short[]{-1, -1, -1, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2};

        // Seven grids of 7 rows by 5 columns. In every grid the four corners are 0, and so is row
        // 4, column 2. All values lie between 0 and 5.
        animFrames = new short[7][][];
        animFrames[0] = new short[][]{
                {0, 5, 5, 5, 0},
                {5, 4, 3, 4, 5},
                {5, 4, 3, 4, 5},
                {5, 1, 1, 1, 5},
                {5, 2, 0, 2, 5},
                {5, 4, 4, 4, 5},
                {0, 5, 5, 5, 0}
        };
        animFrames[1] = new short[][]{
                {0, 2, 2, 2, 0},
                {3, 1, 1, 1, 3},
                {3, 1, 1, 1, 3},
                {3, 1, 1, 1, 3},
                {3, 2, 0, 2, 3},
                {3, 2, 2, 2, 3},
                {0, 3, 3, 3, 0}
        };
        animFrames[2] = new short[][]{
                {0, 4, 4, 4, 0},
                {3, 3, 3, 3, 3},
                {3, 2, 2, 2, 3},
                {3, 2, 1, 2, 3},
                {3, 2, 0, 2, 3},
                {3, 2, 2, 2, 3},
                {0, 4, 4, 4, 0}
        };
        animFrames[3] = new short[][]{
                {0, 1, 1, 1, 0},
                {3, 1, 1, 1, 3},
                {3, 1, 1, 1, 3},
                {3, 1, 1, 1, 3},
                {3, 2, 0, 2, 3},
                {3, 2, 2, 2, 3},
                {0, 3, 3, 3, 0}
        };
        animFrames[4] = new short[][]{
                {0, 3, 3, 3, 0},
                {3, 2, 2, 2, 3},
                {3, 2, 2, 2, 3},
                {3, 1, 1, 1, 3},
                {3, 1, 0, 1, 3},
                {3, 2, 2, 2, 3},
                {0, 3, 3, 3, 0}
        };
        animFrames[5] = new short[][]{
                {0, 3, 3, 3, 0},
                {3, 2, 2, 2, 3},
                {3, 2, 2, 2, 3},
                {3, 1, 1, 1, 3},
                {3, 2, 0, 2, 3},
                {3, 2, 2, 2, 3},
                {0, 4, 5, 4, 0}
        };
        animFrames[6] = new short[][]{
                {0, 2, 2, 2, 0},
                {3, 2, 2, 2, 3},
                {2, 2, 2, 2, 2},
                {2, 1, 1, 1, 2},
                {2, 2, 0, 2, 2},
                {3, 3, 3, 3, 3},
                {0, 3, 3, 3, 0}
        };

        // Each of the seven tables is 7 rows of 8, indexed row * 8 + column. In table 6, row 3,
        // column 5 is index 29, which holds 6. Every row starts with 0. Tables 1 and 3 are equal.
        // The last row is all 4, except the final entry of table 4.
        aiActionTable = new short[7][];
        aiActionTable[0] = new short[]{
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 2, 2, 2, 2,
                0, 0, 0, 0, 3, 3, 3, 3,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 2, 2, 2, 2, 2, 2,
                0, 0, 0, 0, 3, 3, 3, 3,
                4, 4, 4, 4, 4, 4, 4, 4};
        aiActionTable[1] = new short[]{
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 2, 2,
                0, 0, 0, 3, 3, 3, 3, 3,
                0, 0, 1, 1, 1, 1, 1, 1,
                0, 0, 1, 1, 1, 1, 2, 2,
                0, 0, 3, 3, 3, 3, 3, 3,
                4, 4, 4, 4, 4, 4, 4, 4};
        aiActionTable[2] = new short[]{
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 2, 2,
                0, 0, 0, 0, 3, 3, 3, 3,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 2, 2, 2, 2,
                0, 0, 3, 3, 3, 3, 3, 3,
                4, 4, 4, 4, 4, 4, 4, 4};
        aiActionTable[3] = new short[]{
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 2, 2,
                0, 0, 0, 3, 3, 3, 3, 3,
                0, 0, 1, 1, 1, 1, 1, 1,
                0, 0, 1, 1, 1, 1, 2, 2,
                0, 0, 3, 3, 3, 3, 3, 3,
                4, 4, 4, 4, 4, 4, 4, 4};
        aiActionTable[4] = new short[]{
                0, 0, 0, 0, 0, 0, 0, 5,
                0, 0, 0, 0, 2, 2, 5, 5,
                0, 0, 3, 3, 3, 5, 5, 5,
                0, 0, 0, 0, 0, 0, 5, 5,
                0, 0, 0, 0, 0, 1, 2, 5,
                0, 0, 0, 3, 3, 3, 5, 5,
                4, 4, 4, 4, 4, 4, 4, 5};
        aiActionTable[5] = new short[]{
                0, 0, 0, 0, 7, 7, 7, 7,
                0, 0, 0, 2, 2, 2, 7, 7,
                0, 0, 0, 0, 3, 3, 7, 7,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 7,
                0, 0, 0, 3, 3, 3, 3, 7,
                4, 4, 4, 4, 4, 4, 4, 4};
        aiActionTable[6] = new short[]{
                0, 0, 0, 6, 6, 6, 6, 6,
                0, 0, 0, 0, 2, 2, 2, 6,
                0, 0, 0, 0, 0, 3, 3, 3,
                0, 0, 0, 1, 1, 6, 6, 6,
                0, 0, 0, 0, 0, 2, 6, 6,
                0, 0, 0, 0, 3, 3, 3, 6,
                4, 4, 4, 4, 4, 4, 4, 4};

        // Six rows of 5, indexed row * 5 + column. Row 0 is all 0. Each row rises from left to
        // right. Below row 0, each column falls as the row grows, down to 0, 1, 2, 4, 6 in the
        // last row.
        enemyHp = new short[]{
                0, 0, 0, 0, 0,
                8, 10, 12, 14, 16,
                6, 8, 10, 12, 14,
                2, 6, 8, 10, 12,
                1, 2, 4, 6, 8,
                0, 1, 2, 4, 6};

        // Read together with enemySpeed at the same index, the 15 entries split an index i into
        // two parts: enemyDamage[i] is (i % 3) - 1 and enemySpeed[i] is -(i / 3). For i = 7 that
        // gives 0 and -2. Both arrays must stay 15 long and keep this pattern, or the pairing
        // breaks.
        enemyDamage = new short[]{-1, 0, 1, -1, 0, 1, -1, 0, 1, -1, 0, 1, -1, 0, 1};

        enemySpeed = new short[]{0, 0, 0, -1, -1, -1, -2, -2, -2, -3, -3, -3, -4, -4, -4};

        // two identical tables of 65 records of 7 values
        levelData = new short[2][];
        // Record r starts at index 7 * r. Field 3 is never 0. Each record fills either fields 0 to
        // 2 or fields 4 to 6, never both, and the rest stay 0. Only the last record has 18 in
        // field 3. Any edit here must be repeated in levelData[1] to keep the two tables equal.
        levelData[0] = new short[]{
                0, 0, 0, 5, 0, 0, 0,
                0, 0, 0, 6, 0, 0, 0,
                0, 0, 0, 7, 0, 0, 0,
                0, 0, 0, 8, 0, 0, 0,
                37, 7, 17, 5, 0, 0, 0,
                0, 0, 0, 6, 37, 1, 16,
                0, 0, 0, 7, 38, -12, 14,
                0, 0, 0, 8, 0, 0, 0,
                39, 8, 16, 5, 0, 0, 0,
                0, 0, 0, 6, 39, 2, 16,
                0, 0, 0, 7, 40, -8, 14,
                0, 0, 0, 8, 0, 0, 0,
                0, 0, 0, 13, 45, 3, 29,
                0, 0, 0, 14, 46, -7, 26,
                47, -16, 27, 15, 0, 0, 0,
                48, -12, 32, 16, 0, 0, 0,
                39, 8, 16, 5, 0, 0, 0,
                0, 0, 0, 6, 39, 2, 16,
                0, 0, 0, 7, 40, -8, 14,
                0, 0, 0, 8, 0, 0, 0,
                0, 0, 0, 13, 41, 6, 30,
                0, 0, 0, 14, 42, -3, 24,
                43, -16, 23, 15, 0, 0, 0,
                44, -13, 32, 16, 0, 0, 0,
                0, 0, 0, 13, 45, 3, 29,
                0, 0, 0, 14, 46, -7, 26,
                47, -16, 27, 15, 0, 0, 0,
                48, -12, 32, 16, 0, 0, 0,
                0, 0, 0, 13, 41, 6, 30,
                0, 0, 0, 14, 42, -3, 24,
                43, -16, 23, 15, 0, 0, 0,
                44, -13, 32, 16, 0, 0, 0,
                0, 0, 0, 5, 0, 0, 0,
                0, 0, 0, 6, 0, 0, 0,
                0, 0, 0, 7, 0, 0, 0,
                0, 0, 0, 8, 0, 0, 0,
                37, 7, 17, 5, 0, 0, 0,
                0, 0, 0, 6, 37, 1, 16,
                0, 0, 0, 7, 38, -12, 14,
                0, 0, 0, 8, 0, 0, 0,
                0, 0, 0, 9, 0, 0, 0,
                0, 0, 0, 10, 0, 0, 0,
                0, 0, 0, 11, 0, 0, 0,
                0, 0, 0, 12, 0, 0, 0,
                0, 0, 0, 13, 45, 3, 29,
                0, 0, 0, 14, 46, -7, 26,
                47, -16, 27, 15, 0, 0, 0,
                48, -12, 32, 16, 0, 0, 0,
                0, 0, 0, 9, 0, 0, 0,
                0, 0, 0, 10, 0, 0, 0,
                0, 0, 0, 11, 0, 0, 0,
                0, 0, 0, 12, 0, 0, 0,
                0, 0, 0, 13, 41, 6, 30,
                0, 0, 0, 14, 42, -3, 24,
                43, -16, 23, 15, 0, 0, 0,
                44, -13, 32, 16, 0, 0, 0,
                0, 0, 0, 13, 45, 3, 29,
                0, 0, 0, 14, 46, -7, 26,
                47, -16, 27, 15, 0, 0, 0,
                48, -12, 32, 16, 0, 0, 0,
                0, 0, 0, 13, 41, 6, 30,
                0, 0, 0, 14, 42, -3, 24,
                43, -16, 23, 15, 0, 0, 0,
                44, -13, 32, 16, 0, 0, 0,
                0, 0, 0, 18, 0, 0, 0};
        levelData[1] = new short[]{
                0, 0, 0, 5, 0, 0, 0,
                0, 0, 0, 6, 0, 0, 0,
                0, 0, 0, 7, 0, 0, 0,
                0, 0, 0, 8, 0, 0, 0,
                37, 7, 17, 5, 0, 0, 0,
                0, 0, 0, 6, 37, 1, 16,
                0, 0, 0, 7, 38, -12, 14,
                0, 0, 0, 8, 0, 0, 0,
                39, 8, 16, 5, 0, 0, 0,
                0, 0, 0, 6, 39, 2, 16,
                0, 0, 0, 7, 40, -8, 14,
                0, 0, 0, 8, 0, 0, 0,
                0, 0, 0, 13, 45, 3, 29,
                0, 0, 0, 14, 46, -7, 26,
                47, -16, 27, 15, 0, 0, 0,
                48, -12, 32, 16, 0, 0, 0,
                39, 8, 16, 5, 0, 0, 0,
                0, 0, 0, 6, 39, 2, 16,
                0, 0, 0, 7, 40, -8, 14,
                0, 0, 0, 8, 0, 0, 0,
                0, 0, 0, 13, 41, 6, 30,
                0, 0, 0, 14, 42, -3, 24,
                43, -16, 23, 15, 0, 0, 0,
                44, -13, 32, 16, 0, 0, 0,
                0, 0, 0, 13, 45, 3, 29,
                0, 0, 0, 14, 46, -7, 26,
                47, -16, 27, 15, 0, 0, 0,
                48, -12, 32, 16, 0, 0, 0,
                0, 0, 0, 13, 41, 6, 30,
                0, 0, 0, 14, 42, -3, 24,
                43, -16, 23, 15, 0, 0, 0,
                44, -13, 32, 16, 0, 0, 0,
                0, 0, 0, 5, 0, 0, 0,
                0, 0, 0, 6, 0, 0, 0,
                0, 0, 0, 7, 0, 0, 0,
                0, 0, 0, 8, 0, 0, 0,
                37, 7, 17, 5, 0, 0, 0,
                0, 0, 0, 6, 37, 1, 16,
                0, 0, 0, 7, 38, -12, 14,
                0, 0, 0, 8, 0, 0, 0,
                0, 0, 0, 9, 0, 0, 0,
                0, 0, 0, 10, 0, 0, 0,
                0, 0, 0, 11, 0, 0, 0,
                0, 0, 0, 12, 0, 0, 0,
                0, 0, 0, 13, 45, 3, 29,
                0, 0, 0, 14, 46, -7, 26,
                47, -16, 27, 15, 0, 0, 0,
                48, -12, 32, 16, 0, 0, 0,
                0, 0, 0, 9, 0, 0, 0,
                0, 0, 0, 10, 0, 0, 0,
                0, 0, 0, 11, 0, 0, 0,
                0, 0, 0, 12, 0, 0, 0,
                0, 0, 0, 13, 41, 6, 30,
                0, 0, 0, 14, 42, -3, 24,
                43, -16, 23, 15, 0, 0, 0,
                44, -13, 32, 16, 0, 0, 0,
                0, 0, 0, 13, 45, 3, 29,
                0, 0, 0, 14, 46, -7, 26,
                47, -16, 27, 15, 0, 0, 0,
                48, -12, 32, 16, 0, 0, 0,
                0, 0, 0, 13, 41, 6, 30,
                0, 0, 0, 14, 42, -3, 24,
                43, -16, 23, 15, 0, 0, 0,
                44, -13, 32, 16, 0, 0, 0,
                0, 0, 0, 18, 0, 0, 0};

        capacity = new short[]{30, 15, 20, 15, 30, 10};

        // Rows 0 to 5 each hold five consecutive values starting at 107 + 5 * row, and the fifth
        // value repeats through columns 4 to 7. Row 2, column 6 is 107 + 10 + 4 = 121. Rows 5 and
        // 6 are equal. Rows 7 and 8 hold one value across all eight columns.
        eventTables = new short[][]{{107, 108, 109, 110, 111, 111, 111, 111}, {112, 113, 114, 115, 116, 116, 116, 116},
                {117, 118, 119, 120, 121, 121, 121, 121}, {122, 123, 124, 125, 126, 126, 126, 126},
                {127, 128, 129, 130, 131, 131, 131, 131}, {132, 133, 134, 135, 136, 136, 136, 136},
                {132, 133, 134, 135, 136, 136, 136, 136}, {2, 2, 2, 2, 2, 2, 2, 2}, {3, 3, 3, 3, 3, 3, 3, 3}};

        // Taken with ammoCounts at the same index, the pairs (ammoCounts[i], dirX[i]) are (1, 0),
        // (0, 1), (-1, 0) and (0, -1) for i = 0 to 3.
        dirX = new int[4];
        dirX[1] = 1;
        dirX[3] = -1;
        ammoCounts = new int[4];
        ammoCounts[0] = 1;
        ammoCounts[2] = -1;

        // Both start at 2.
        minLevel = level = 2;
        unlockFlags = new byte[136];
        objectPositions = new int[160];
        playerData = new int[96];
        // The first dimension is 8, matching columnHeights and columnCounts.
        grid = new int[8][13];
        columnHeights = new int[8];
        columnCounts = new int[8];
        cooldowns2 = new int[94];
    }
}
