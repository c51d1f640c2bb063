/*
 * Loads and caches game images by their position in IMAGE_NAMES, keeps map tiles in numbered
 * banks, and queues draw commands to paint later. Most add methods first test against a 240 by 320
 * view shifted by TileMapView.cameraX and cameraY. They then fill the slot at queueHead across the
 * parallel field arrays and record it through pushQueueEntry. paintEntry later paints one slot by
 * its kind: shapes, lines, text, image regions through drawCachedImage, or scaled images built
 * from a small ARGB pixel cache. Overlap tests treat y as the bottom edge, as the bottom-left
 * anchor does.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Renderer
{
    public static final int ROW_HEIGHT = 20;
    public static final short DEFAULT_TYPE = 5;
    /**
     * Image ids from this value up are tile ids: drawCachedImage sends them to getTileImage, which
     * splits them into bank id / 150 and position id % 150.
     */
    public static final int TILE_BANK_SIZE = 150;
    /**
     * An image's index is its position here, and loadImage turns the name into the resource path
     * /images/<name>.png.
     */
    public static final String[] IMAGE_NAMES = { "bg0", "bg1", "bg2", "bg3", "bg4", "bg5", "bg_cloud", "bg_cloud1", "bg_cloud3", "bg_cloud4", "boom", "box", "button", "cp", "dead", "defend", "door", "doorchar", "dragonfire", "dust", "dust2", "enemy2", "enemy2fire", "enemy3", "enemy6", "enemy8", "fire", "fish", "flower", "fu", "fuxian", "haidan", "haidao", "hit", "hit2", "icon3", "interface", "item", "item2", "jiu", "kj_char", "kj_f1", "kj_f2", "kj_f3", "kj_f4", "kj_f5", "kj_f6", "kj_l1", "kj_l2", "kj_l3", "kj_long1", "kj_long2", "kj_long3", "kj_role", "kj_w", "knife", "lei", "logo", "logo2", "long", "lu", "map", "map1", "mapname", "men", "menu", "menusel", "monternet", "npc", "npcname", "number", "number2", "paopao", "rim", "rock1", "rock2", "role", "shanda", "shanshen", "shen", "skillicon", "sp", "taizi", "talkicon", "tanzi", "tree", "tree1", "tree2", "tree3", "tree4", "up", "up2", "wall", "wuzei", "xia" };
    /**
     * These values run from 0 to 94, one for each position of IMAGE_NAMES.
     */
    public static final byte TYPE_0 = 0;
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_4 = 4;
    public static final byte TYPE_5 = 5;
    public static final byte TYPE_6 = 6;
    public static final byte TYPE_7 = 7;
    public static final byte TYPE_8 = 8;
    public static final byte TYPE_9 = 9;
    public static final byte TYPE_10 = 10;
    public static final byte TYPE_11 = 11;
    public static final byte TYPE_12 = 12;
    public static final byte TYPE_13 = 13;
    public static final byte TYPE_14 = 14;
    public static final byte TYPE_15 = 15;
    public static final byte TYPE_16 = 16;
    public static final byte TYPE_17 = 17;
    public static final byte TYPE_18 = 18;
    public static final byte TYPE_19 = 19;
    public static final byte TYPE_20 = 20;
    public static final byte TYPE_21 = 21;
    public static final byte TYPE_22 = 22;
    public static final byte TYPE_23 = 23;
    public static final byte TYPE_24 = 24;
    public static final byte TYPE_25 = 25;
    public static final byte TYPE_26 = 26;
    public static final byte TYPE_27 = 27;
    public static final byte TYPE_28 = 28;
    public static final byte TYPE_29 = 29;
    public static final byte TYPE_30 = 30;
    public static final byte TYPE_31 = 31;
    public static final byte TYPE_32 = 32;
    public static final byte TYPE_33 = 33;
    public static final byte TYPE_34 = 34;
    public static final byte TYPE_35 = 35;
    public static final byte TYPE_36 = 36;
    public static final byte TYPE_37 = 37;
    public static final byte TYPE_38 = 38;
    public static final byte TYPE_39 = 39;
    public static final byte TYPE_40 = 40;
    public static final byte TYPE_41 = 41;
    public static final byte TYPE_42 = 42;
    public static final byte TYPE_43 = 43;
    public static final byte TYPE_44 = 44;
    public static final byte TYPE_45 = 45;
    public static final byte TYPE_46 = 46;
    public static final byte TYPE_47 = 47;
    public static final byte TYPE_48 = 48;
    public static final byte TYPE_49 = 49;
    public static final byte TYPE_50 = 50;
    public static final byte TYPE_51 = 51;
    public static final byte TYPE_52 = 52;
    public static final byte TYPE_53 = 53;
    public static final byte TYPE_54 = 54;
    public static final byte TYPE_55 = 55;
    public static final byte TYPE_56 = 56;
    public static final byte TYPE_57 = 57;
    public static final byte TYPE_58 = 58;
    public static final byte TYPE_59 = 59;
    public static final byte TYPE_60 = 60;
    public static final byte TYPE_61 = 61;
    public static final byte TYPE_62 = 62;
    public static final byte TYPE_63 = 63;
    public static final byte TYPE_64 = 64;
    public static final byte TYPE_65 = 65;
    public static final byte TYPE_66 = 66;
    public static final byte TYPE_67 = 67;
    public static final byte TYPE_68 = 68;
    public static final byte TYPE_69 = 69;
    public static final byte TYPE_70 = 70;
    public static final byte TYPE_71 = 71;
    public static final byte TYPE_72 = 72;
    public static final byte TYPE_73 = 73;
    public static final byte TYPE_74 = 74;
    public static final byte TYPE_75 = 75;
    public static final byte TYPE_76 = 76;
    public static final byte TYPE_77 = 77;
    public static final byte TYPE_78 = 78;
    public static final byte TYPE_79 = 79;
    public static final byte TYPE_80 = 80;
    public static final byte TYPE_81 = 81;
    public static final byte TYPE_82 = 82;
    public static final byte TYPE_83 = 83;
    public static final byte TYPE_84 = 84;
    public static final byte TYPE_85 = 85;
    public static final byte TYPE_86 = 86;
    public static final byte TYPE_87 = 87;
    public static final byte TYPE_88 = 88;
    public static final byte TYPE_89 = 89;
    public static final byte TYPE_90 = 90;
    public static final byte TYPE_91 = 91;
    public static final byte TYPE_92 = 92;
    public static final byte TYPE_93 = 93;
    public static final byte TYPE_94 = 94;
    /**
     * Graphics.TOP | Graphics.LEFT (16 | 4): isInView and paintEntry take y as the top edge.
     */
    public static final int ANCHOR_TOP = 20;
    /**
     * Graphics.BOTTOM | Graphics.LEFT (32 | 4): y is the bottom edge, and every sequence draw uses
     * this anchor.
     */
    public static final int ANCHOR_BOTTOM = 36;
    /**
     * Filled lazily by getImage; a null slot means the image is not loaded yet, was cleared, or
     * failed to load.
     */
    private static Image[] imageCache;
    /**
     * Holds one transformed copy per image index, filled by getTransformedImage.
     */
    private static Image[] spareImages;
    /**
     * Ten banks, filled by loadMapTiles or sliceTiles; a tile id is bank * 150 + position.
     */
    private static Image[][] tileBanks;
    /**
     * These match the mode cases of getTransformedImage: 0 original, 1 mirrored, 2 flipped
     * vertically, 3 rotated 180 degrees.
     */
    public static final byte MODE_0 = 0;
    public static final byte MODE_1 = 1;
    public static final byte MODE_2 = 2;
    public static final byte MODE_3 = 3;
    public static final byte DIR_0 = 0;
    public static final byte DIR_1 = 1;
    public static final byte DIR_2 = 2;
    public static final byte DIR_3 = 3;
    public static final byte DIR_4 = 4;
    public static final byte DIR_5 = 5;
    public static final byte DIR_6 = 6;
    /**
     * Scratch ARGB buffer that drawScaledImage replaces on every call.
     */
    static int[] drawBuffer;
    /**
     * Ten ARGB pixel arrays; slot i belongs to cacheKeys[i].
     */
    static int[][] pixelCache;
    /**
     * A key of -1 marks a free slot.
     */
    static int[] cacheKeys;
    /**
     * The arrays below and pushQueueEntry use the literal 300, so they must change along with this
     * value.
     */
    public static final int QUEUE_SIZE = 300;
    /**
     * The slot the next add call writes. It wraps to 0 after 299, so the oldest slots are reused.
     */
    static int queueHead = 0;
    /**
     * Slot numbers in the order they were queued; queueCount is the number of entries recorded so
     * far.
     */
    public static int[] queueOrder = new int[300];
    public static short queueCount = 0;
    /**
     * For kind 5 entries, argA to argD hold the source region x, y, width and height. For kind 6
     * entries, argA holds the scale percentage.
     */
    static short[] argA = new short[300];
    static short[] argB = new short[300];
    static short[] argC = new short[300];
    static short[] argD = new short[300];
    /**
     * Coordinates are stored as short, so values outside -32768..32767 wrap when cast.
     */
    static short[] posX = new short[300];
    static short[] posY = new short[300];
    /**
     * For kind 3 lines these hold the end point instead of a size.
     */
    static short[] sizeW = new short[300];
    static short[] sizeH = new short[300];
    /**
     * Corner arc sizes for kind 0 rounded rectangles; start angle and arc angle for kind 2 arcs.
     */
    static short[] arcW = new short[300];
    static short[] arcH = new short[300];
    static short[] depth = new short[300];
    static short[] spriteId = new short[300];
    static int[] anchor = new int[300];
    /**
     * Flag values 0 to 3, which drawCachedImage translates to Sprite transforms.
     */
    static byte[] transform = new byte[300];
    static boolean[] filled = new boolean[300];
    static int[] color = new int[300];
    static String[] text = new String[300];
    /**
     * Selects the case in paintEntry: 0 rounded rectangle, 1 rectangle, 2 arc, 3 line, 4 text, 5
     * image region, 6 scaled image.
     */
    static byte[] kind = new byte[300];
    public static final byte LAYER_15 = 15;
    public static final byte LAYER_14 = 14;
    public static final byte LAYER_13 = 13;
    public static final byte LAYER_12 = 12;
    public static final byte LAYER_11 = 11;
    public static final byte LAYER_10 = 10;
    public static final byte LAYER_9 = 9;
    public static final byte LAYER_8 = 8;
    public static final byte LAYER_7 = 7;
    public static final byte LAYER_6 = 6;
    public static final byte LAYER_5 = 5;
    public static final byte LAYER_4 = 4;
    public static final byte LAYER_3 = 3;
    public static final byte LAYER_2 = 2;
    public static final byte LAYER_1 = 1;
    public static final byte LAYER_0 = 0;
    
    // Each part takes 5 bytes: frame index, x offset, y offset, mirrored x offset, transform.
    public static void drawByteSequence(final byte imageIndex, final int x, final int y, final boolean flipped, final byte[][] frames, final byte[] parts, final int layer) {
        // The frame index picks a row of frames holding region x, y, width and height, read
        // unsigned so values reach 255. When flipped, the code uses the mirrored x offset and
        // toggles bit 0 of the transform, which swaps 0 with 1 and 2 with 3. Example: part {2, 10,
        // -20, -14, 0} at x 100, y 200 draws frames[2] with its bottom at 180 and x 110, or at x
        // 86 with transform 1 when flipped.
        for (int i = 0; i < parts.length; i += 5) {
            addImageRegionSprite(imageIndex, x + parts[i + (flipped ? 3 : 1)], y + parts[i + 2], toUnsigned(frames[parts[i]][0]), toUnsigned(frames[parts[i]][1]), toUnsigned(frames[parts[i]][2]), toUnsigned(frames[parts[i]][3]), 36, flipped ? ((byte)(parts[i + 4] ^ 0x1)) : parts[i + 4], layer);
        }
    }
    
    /**
     * Same as drawByteSequence, but the image index is a short. Tile ids of 150 and above, which
     * drawCachedImage reads from the tile banks, can be passed here, while a byte stops at 127.
     */
    public static void drawShortSequence(final short imageIndex, final int x, final int y, final boolean flipped, final byte[][] frames, final byte[] parts, final int layer) {
        for (int i = 0; i < parts.length; i += 5) {
            addImageRegionSprite(imageIndex, x + parts[i + (flipped ? 3 : 1)], y + parts[i + 2], toUnsigned(frames[parts[i]][0]), toUnsigned(frames[parts[i]][1]), toUnsigned(frames[parts[i]][2]), toUnsigned(frames[parts[i]][3]), 36, flipped ? ((byte)(parts[i + 4] ^ 0x1)) : parts[i + 4], layer);
        }
    }
    
    /**
     * Frame regions come from shorts and are used as they are, with no unsigned conversion, so
     * they may exceed 255.
     */
    public static void drawShortSequenceAt(final byte imageIndex, final int x, final int y, final boolean flipped, final short[][] frames, final byte[] parts, final int layer) {
        for (int i = 0; i < parts.length; i += 5) {
            addImageRegionSprite(imageIndex, x + parts[i + (flipped ? 3 : 1)], y + parts[i + 2], frames[parts[i]][0], frames[parts[i]][1], frames[parts[i]][2], frames[parts[i]][3], 36, flipped ? ((byte)(parts[i + 4] ^ 0x1)) : parts[i + 4], layer);
        }
    }
    
    /**
     * Reads a byte as 0..255: -1 becomes 255 and -128 becomes 128, while 0..127 stay unchanged.
     */
    public static int toUnsigned(final byte value) {
        int result = value;
        if (value < 0) {
            result += 256;
        }
        return result;
    }
    
    /**
     * A failed load leaves the slot null, so the next call tries the resource again.
     */
    public static Image getImage(final int index) {
        Image image = Renderer.imageCache[index];
        if (image == null) {
            Renderer.imageCache[index] = loadImage(Renderer.IMAGE_NAMES[index]);
            image = Renderer.imageCache[index];
        }
        return image;
    }
    
    /**
     * Transform 2 is Sprite.TRANS_MIRROR, a left-right mirror.
     */
    public static Image mirrorImage(final Image image) {
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), 2);
    }
    
    /**
     * Transform 1 is Sprite.TRANS_MIRROR_ROT180, which amounts to an upside-down flip.
     */
    public static Image flipImageVertically(final Image image) {
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), 1);
    }
    
    /**
     * Transform 3 is Sprite.TRANS_ROT180.
     */
    public static Image rotateImage180(final Image image) {
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), 3);
    }
    
    /**
     * Only one transformed copy is kept per index. The call that first fills it decides its mode,
     * and later calls return it while it exists. A mode outside 0..3 leaves the slot empty and
     * returns null.
     */
    public static Image getTransformedImage(final int index, final int mode) {
        final Image image = getImage(index);
        if (Renderer.spareImages[index] == null) {
            switch (mode) {
                case 1: {
                    Renderer.spareImages[index] = mirrorImage(image);
                    break;
                }
                case 2: {
                    Renderer.spareImages[index] = flipImageVertically(image);
                    break;
                }
                case 3: {
                    Renderer.spareImages[index] = rotateImage180(image);
                    break;
                }
                case 0: {
                    // Returns the original without caching anything.
                    return image;
                }
            }
        }
        return Renderer.spareImages[index];
    }
    
    /**
     * Example: id 312 gives bank 2, position 12.
     */
    public static Image getTileImage(final int id) {
        return Renderer.tileBanks[id / TILE_BANK_SIZE][id % TILE_BANK_SIZE];
    }
    
    /**
     * Replaces the bank with a new array sized to names. A tile whose /images/map/<name>.png fails
     * to load stays null.
     */
    public static Image[] loadMapTiles(final String[] names, final int bank) {
        Renderer.tileBanks[bank] = null;
        Renderer.tileBanks[bank] = new Image[names.length];
        for (int i = 0; i < names.length; ++i) {
            try {
                Renderer.tileBanks[bank][i] = Image.createImage(new StringBuffer().append("/images/map/").append(names[i]).append(".png").toString());
            }
            catch (IOException ex) {}
        }
        // Always returns null; callers reach the tiles through getTileImage.
        return null;
    }
    
    /**
     * MIDP makes this a mutable image, first filled with white.
     */
    public static Image createBlankImage(final int width, final int height) {
        return Image.createImage(width, height);
    }
    
    /**
     * Any exception, such as a missing resource, prints the name and stack trace and yields null
     * instead of propagating.
     */
    public static Image loadImage(final String name) {
        Image image = null;
        try {
            final StringBuffer sb = new StringBuffer();
            sb.append("/images/").append(name).append(".png");
            image = Image.createImage(sb.toString());
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("imgName=").append(name).toString());
            ex.printStackTrace();
            image = null;
        }
        return image;
    }
    
    /**
     * Each region row is x, y, width and height within image index, and row i becomes position i
     * of the bank. The bytes are signed, so coordinates must stay within 0..127.
     */
    public static void sliceTiles(final int index, final byte[][] regions, final int bank) {
        Renderer.tileBanks[bank] = new Image[regions.length];
        for (int i = 0; i < regions.length; ++i) {
            Renderer.tileBanks[bank][i] = Image.createImage(getImage(index), regions[i][0], regions[i][1], regions[i][2], regions[i][3], 0);
        }
        // The tiles are separate images, so the source can leave the cache; a later getImage
        // reloads it from the resource.
        clearImage(index);
    }
    
    public static void clearImage(final int index) {
        Renderer.imageCache[index] = null;
    }
    
    /**
     * Drops every cached image and bank 1; the other banks, spareImages and the pixel cache
     * remain.
     */
    public static void clearAllImages() {
        for (int i = 0; i < Renderer.imageCache.length; ++i) {
            clearImage(i);
        }
        Renderer.tileBanks[1] = null;
    }
    
    /**
     * Queues text without a view test. paintEntry draws text only for kind 4 and clears the string
     * afterwards.
     */
    public static void addTextItem(final byte itemKind, final String str, final int x, final int y, final int anchorFlags, final int rgb, final int layer) {
        Renderer.text[queueHead] = str;
        Renderer.kind[queueHead] = itemKind;
        Renderer.posX[queueHead] = (short)x;
        Renderer.posY[queueHead] = (short)y;
        Renderer.anchor[queueHead] = anchorFlags;
        Renderer.color[queueHead] = rgb;
        Renderer.depth[queueHead] = (short)layer;
        pushQueueEntry();
    }
    
    /**
     * Tested against the view using width and height, and shapes outside it take no slot. Kind 0
     * uses the arc values as corner arcs, and kind 2 uses them as start and arc angles.
     */
    public static void addShape(final byte shapeKind, final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight, final boolean fill, final int anchorFlags, final int rgb, final int layer) {
        if (isInView(x, y, width, height, anchorFlags)) {
            Renderer.kind[queueHead] = shapeKind;
            Renderer.posX[queueHead] = (short)x;
            Renderer.posY[queueHead] = (short)y;
            Renderer.sizeW[queueHead] = (short)width;
            Renderer.sizeH[queueHead] = (short)height;
            Renderer.arcW[queueHead] = (short)arcWidth;
            Renderer.arcH[queueHead] = (short)arcHeight;
            Renderer.filled[queueHead] = fill;
            Renderer.anchor[queueHead] = anchorFlags;
            Renderer.color[queueHead] = rgb;
            Renderer.depth[queueHead] = (short)layer;
            pushQueueEntry();
        }
    }
    
    /**
     * Queued without a view test. regionX lands in argA, which kind 6 reads as the scale
     * percentage, and argB to argD keep whatever the slot held before.
     */
    public static void addIndexedSprite(final byte itemKind, final byte imageIndex, final int x, final int y, final int regionX, final int anchorFlags, final byte transformFlags, final int layer) {
        Renderer.spriteId[queueHead] = (short)imageIndex;
        Renderer.posX[queueHead] = (short)x;
        Renderer.posY[queueHead] = (short)y;
        Renderer.argA[queueHead] = (short)regionX;
        Renderer.anchor[queueHead] = anchorFlags;
        Renderer.transform[queueHead] = transformFlags;
        Renderer.depth[queueHead] = (short)layer;
        Renderer.kind[queueHead] = itemKind;
        pushQueueEntry();
    }
    
    /**
     * Sets no arc values; paintEntry reads arcW and arcH only for kinds 0 and 2.
     */
    public static void addBoolShape(final byte shapeKind, final int x, final int y, final int width, final int height, final boolean fill, final int anchorFlags, final int rgb, final int layer) {
        if (isInView(x, y, width, height, anchorFlags)) {
            Renderer.kind[queueHead] = shapeKind;
            Renderer.posX[queueHead] = (short)x;
            Renderer.posY[queueHead] = (short)y;
            Renderer.sizeW[queueHead] = (short)width;
            Renderer.sizeH[queueHead] = (short)height;
            Renderer.anchor[queueHead] = anchorFlags;
            Renderer.color[queueHead] = rgb;
            Renderer.filled[queueHead] = fill;
            Renderer.depth[queueHead] = (short)layer;
            pushQueueEntry();
        }
    }
    
    /**
     * Writes no filled flag or arc values, so for kinds 0 to 2 paintEntry reads those fields from
     * the slot's previous use.
     */
    public static void addFilledShape(final byte shapeKind, final int x, final int y, final int width, final int height, final int anchorFlags, final int rgb, final int layer) {
        if (isInView(x, y, width, height, anchorFlags)) {
            Renderer.kind[queueHead] = shapeKind;
            Renderer.posX[queueHead] = (short)x;
            Renderer.posY[queueHead] = (short)y;
            Renderer.sizeW[queueHead] = (short)width;
            Renderer.sizeH[queueHead] = (short)height;
            Renderer.anchor[queueHead] = anchorFlags;
            Renderer.color[queueHead] = rgb;
            Renderer.depth[queueHead] = (short)layer;
            pushQueueEntry();
        }
    }
    
    /**
     * Queues the whole image as a kind 5 region. The size comes from getImage, which loads the
     * image if needed, and the view test uses that full size.
     */
    public static void addImageSprite(final int imageIndex, final int x, final int y, final int anchorFlags, final byte transformFlags, final int layer) {
        if (isInView(x, y, getImage(imageIndex).getWidth(), getImage(imageIndex).getHeight(), anchorFlags)) {
            Renderer.spriteId[queueHead] = (short)imageIndex;
            Renderer.posX[queueHead] = (short)x;
            Renderer.posY[queueHead] = (short)y;
            Renderer.argA[queueHead] = 0;
            Renderer.argB[queueHead] = 0;
            Renderer.argC[queueHead] = (short)getImage(imageIndex).getWidth();
            Renderer.argD[queueHead] = (short)getImage(imageIndex).getHeight();
            Renderer.anchor[queueHead] = anchorFlags;
            Renderer.transform[queueHead] = transformFlags;
            Renderer.depth[queueHead] = (short)layer;
            Renderer.kind[queueHead] = 5;
            pushQueueEntry();
        }
    }
    
    /**
     * The general kind 5 entry; the sequence methods call it once per part.
     */
    public static void addImageRegionSprite(final int imageIndex, final int x, final int y, final int regionX, final int regionY, final int width, final int height, final int anchorFlags, final byte transformFlags, final int layer) {
        if (isInView(x, y, width, height, anchorFlags)) {
            Renderer.spriteId[queueHead] = (short)imageIndex;
            Renderer.posX[queueHead] = (short)x;
            Renderer.posY[queueHead] = (short)y;
            Renderer.argA[queueHead] = (short)regionX;
            Renderer.argB[queueHead] = (short)regionY;
            Renderer.argC[queueHead] = (short)width;
            Renderer.argD[queueHead] = (short)height;
            Renderer.anchor[queueHead] = anchorFlags;
            Renderer.transform[queueHead] = transformFlags;
            Renderer.depth[queueHead] = (short)layer;
            Renderer.kind[queueHead] = 5;
            pushQueueEntry();
        }
    }
    
    /**
     * Takes the region bytes signed, without toUnsigned, so values above 127 arrive negative.
     */
    public static void addImageRegionBytes(final int imageIndex, final int x, final int y, final byte[] region, final int anchorFlags, final byte transformFlags, final int layer) {
        if (isInView(x, y, region[2], region[3], anchorFlags)) {
            Renderer.spriteId[queueHead] = (short)imageIndex;
            Renderer.posX[queueHead] = (short)x;
            Renderer.posY[queueHead] = (short)y;
            Renderer.argA[queueHead] = (short)region[0];
            Renderer.argB[queueHead] = (short)region[1];
            Renderer.argC[queueHead] = (short)region[2];
            Renderer.argD[queueHead] = (short)region[3];
            Renderer.anchor[queueHead] = anchorFlags;
            Renderer.transform[queueHead] = transformFlags;
            Renderer.depth[queueHead] = (short)layer;
            Renderer.kind[queueHead] = 5;
            pushQueueEntry();
        }
    }
    
    /**
     * Stores the region shorts as they are.
     */
    public static void addImageRegionShorts(final int imageIndex, final int x, final int y, final short[] region, final int anchorFlags, final byte transformFlags, final int layer) {
        if (isInView(x, y, region[2], region[3], anchorFlags)) {
            Renderer.spriteId[queueHead] = (short)imageIndex;
            Renderer.posX[queueHead] = (short)x;
            Renderer.posY[queueHead] = (short)y;
            Renderer.argA[queueHead] = region[0];
            Renderer.argB[queueHead] = region[1];
            Renderer.argC[queueHead] = region[2];
            Renderer.argD[queueHead] = region[3];
            Renderer.anchor[queueHead] = anchorFlags;
            Renderer.transform[queueHead] = transformFlags;
            Renderer.depth[queueHead] = (short)layer;
            Renderer.kind[queueHead] = 5;
            pushQueueEntry();
        }
    }
    
    /**
     * Casts the region ints to short, which keeps only their low 16 bits.
     */
    public static void addImageRegionInts(final int imageIndex, final int x, final int y, final int[] region, final int anchorFlags, final byte transformFlags, final int layer) {
        if (isInView(x, y, region[2], region[3], anchorFlags)) {
            Renderer.spriteId[queueHead] = (short)imageIndex;
            Renderer.posX[queueHead] = (short)x;
            Renderer.posY[queueHead] = (short)y;
            Renderer.argA[queueHead] = (short)region[0];
            Renderer.argB[queueHead] = (short)region[1];
            Renderer.argC[queueHead] = (short)region[2];
            Renderer.argD[queueHead] = (short)region[3];
            Renderer.anchor[queueHead] = anchorFlags;
            Renderer.transform[queueHead] = transformFlags;
            Renderer.depth[queueHead] = (short)layer;
            Renderer.kind[queueHead] = 5;
            pushQueueEntry();
        }
    }
    
    /**
     * Ids of 150 and up come from the tile banks, lower ids from the image cache. The view is
     * tested again here, and the region is clipped to the image before drawRegion.
     */
    public static void drawCachedImage(final Graphics graphics, final int imageIndex, final int x, final int y, final int regionX, final int regionY, final int width, final int height, final int anchorFlags, final int transformFlags) {
        Image image;
        if (imageIndex >= TILE_BANK_SIZE) {
            image = getTileImage(imageIndex);
        }
        else {
            image = getImage(imageIndex);
        }
        if (isInView(x, y, width, height, anchorFlags)) {
            int drawTransform = 0;
            // Flag 1 becomes TRANS_MIRROR (2), flag 2 becomes TRANS_MIRROR_ROT180 (1), and flag 3
            // stays TRANS_ROT180; any other flag draws untransformed.
            switch (transformFlags) {
                case 2: {
                    drawTransform = 1;
                    break;
                }
                case 1: {
                    drawTransform = 2;
                    break;
                }
                case 3: {
                    drawTransform = 3;
                    break;
                }
            }
            int drawWidth = width;
            int drawHeight = height;
            // Example: a 100 pixel wide image with regionX 80 and width 30 gives 110 >= 100, so
            // drawWidth becomes 20.
            if (regionX + width >= image.getWidth()) {
                drawWidth = image.getWidth() - regionX;
            }
            if (regionY + height >= image.getHeight()) {
                drawHeight = image.getHeight() - regionY;
            }
            // An empty or negative region is skipped rather than passed to drawRegion, which
            // throws for a source region outside the image.
            if (drawWidth <= 0 || drawHeight <= 0 || regionX < 0 || regionY < 0) {
                return;
            }
            graphics.drawRegion(image, regionX, regionY, drawWidth, drawHeight, drawTransform, x, y, anchorFlags);
        }
    }
    
    /**
     * Turns world coordinates into view coordinates by subtracting the camera, then compares them
     * with a 240 by 320 view. The test depends on whether y is the top or the bottom edge.
     */
    public static final boolean isInView(final int x, final int y, final int width, final int height, final int anchorFlags) {
        switch (anchorFlags) {
            case 20: {
                // Top-left anchor: visible while the rectangle overlaps the view. Example: with
                // the camera at 0 and width 30, x -29 passes since -29 > -30, while x -30 fails.
                if (x - TileMapView.cameraX > -width && x - TileMapView.cameraX < 240 && y - TileMapView.cameraY > -height && y - TileMapView.cameraY < 320) {
                    return true;
                }
                break;
            }
            case 36: {
                // Bottom-left anchor: the bottom edge must lie below view row 0 and above 320 +
                // height, which means the top is above row 320. Example: with height 20, a bottom
                // at 330 passes because 330 < 340.
                if (x - TileMapView.cameraX > -width && x - TileMapView.cameraX < 240 && y - TileMapView.cameraY > 0 && y - TileMapView.cameraY < 320 + height) {
                    return true;
                }
                break;
            }
            // Any other anchor always counts as visible.
            default: {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Each y is a bottom edge, so the top is y - h. Touching edges count as overlap: boxes at x 0
     * and 10, both 10 wide, overlap since 10 <= 0 + 10.
     */
    public static boolean rectsOverlap(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
        final int top1 = y1 - h1;
        final int top2 = y2 - h2;
        return x1 <= x2 + w2 && x2 <= x1 + w1 && top1 <= top2 + h2 && top2 <= top1 + h1;
    }
    
    /**
     * Uses each actor's playerX, playerY, playerWidth and playerHeight, with playerY as the bottom
     * edge.
     */
    public static boolean spritesOverlap(final ActorState first, final ActorState second) {
        return rectsOverlap(first.playerX, first.playerY, first.playerWidth, first.playerHeight, second.playerX, second.playerY, second.playerWidth, second.playerHeight);
    }
    
    /**
     * Leaves this colour set on graphics for later drawing.
     */
    public static void drawText(final Graphics graphics, final String str, final int x, final int y, final int anchorFlags, final int color) {
        graphics.setColor(color);
        graphics.drawString(str, x, y, anchorFlags);
    }
    
    // Draws the image scaled to the given percentage, built pixel by pixel from its cached RGB data.
    static void drawScaledImage(final Graphics graphics, final int imageIndex, final int x, final int y, final int scale, final int anchorFlags, final int transformFlags) {
        // Loads the image's ARGB pixels into the pixel cache on first use; the slot and size come
        // back as {slot, width, height}.
        final int[] cachedImageInfo = getCachedImageInfo((byte)imageIndex);
        final int srcWidth = cachedImageInfo[1];
        final int srcHeight = cachedImageInfo[2];
        final int percent = 100;
        // Example: a 10 by 10 image at scale 200 gives 20 by 20, and at scale 50 gives 5 by 5.
        final int dstWidth = srcWidth * scale / percent;
        final int dstHeight = srcHeight * scale / percent;
        Renderer.drawBuffer = null;
        Renderer.drawBuffer = new int[dstWidth * dstHeight];
        for (int i = 0; i < dstHeight; ++i) {
            final int rowStart = i * dstWidth;
            // Picks the nearest source row. Example: at scale 200, destination row 5 reads source
            // row 5 * 100 / 200 = 2, and column 5 reads 5 * 10 / 20 = 2.
            final int srcRowStart = i * percent / scale * srcWidth;
            final int flippedRowStart = (dstHeight - i - 1) * dstWidth;
            for (int j = 0; j < dstWidth; ++j) {
                // Flag 1 mirrors left-right by writing from the row's end, 2 writes into the
                // opposite row, and 3 does both. Any other flag writes nothing and leaves zero
                // pixels, which drawRGB with alpha processing draws fully transparent.
                switch (transformFlags) {
                    case 0: {
                        Renderer.drawBuffer[rowStart + j] = Renderer.pixelCache[cachedImageInfo[0]][srcRowStart + j * srcWidth / dstWidth];
                        break;
                    }
                    case 1: {
                        Renderer.drawBuffer[rowStart + dstWidth - 1 - j] = Renderer.pixelCache[cachedImageInfo[0]][srcRowStart + j * srcWidth / dstWidth];
                        break;
                    }
                    case 2: {
                        Renderer.drawBuffer[flippedRowStart + j] = Renderer.pixelCache[cachedImageInfo[0]][srcRowStart + j * srcWidth / dstWidth];
                        break;
                    }
                    case 3: {
                        Renderer.drawBuffer[flippedRowStart + dstWidth - 1 - j] = Renderer.pixelCache[cachedImageInfo[0]][srcRowStart + j * srcWidth / dstWidth];
                        break;
                    }
                }
            }
        }
        // Drawn only when the size is non-empty and both the centred left edge and y - dstHeight
        // are above 0.
        if (x - dstWidth / 2 > 0 && y - dstHeight > 0 && dstWidth > 0 && dstHeight > 0) {
            // Centres the image on x; with anchor 20 y is its top, otherwise its bottom.
            graphics.drawRGB(Renderer.drawBuffer, 0, dstWidth, x - dstWidth / 2, (anchorFlags == 20) ? y : (y - dstHeight), dstWidth, dstHeight, true);
        }
    }
    
    // Returns {slot, width, height}; keys pack the image index, width and height as (index << 16) + (width << 8) + height.
    public static int[] getCachedImageInfo(final byte imageIndex) {
        // If the scan finds neither a match nor a free key, slot stays 0 and slot 0's pixels are
        // replaced.
        int slot = 0;
        for (int i = 0; i < Renderer.cacheKeys.length; ++i) {
            if (Renderer.cacheKeys[i] >> 16 == imageIndex) {
                return new int[] { i, Renderer.cacheKeys[i] >> 8 & 0xFF, Renderer.cacheKeys[i] & 0xFF };
            }
            // A free key of -1 shifts to -1, so it never matches a non-negative index. The scan
            // stops at the first free slot because i is forced past the end.
            if (Renderer.cacheKeys[i] == -1) {
                slot = i;
                i = Renderer.cacheKeys.length;
            }
        }
        // Loaded directly rather than through getImage, so this copy does not enter imageCache.
        final Image image = loadImage(Renderer.IMAGE_NAMES[imageIndex]);
        final int width = image.getWidth();
        final int height = image.getHeight();
        Renderer.pixelCache[slot] = new int[width * height];
        image.getRGB(Renderer.pixelCache[slot], 0, width, 0, 0, width, height);
        // Example: index 3, width 40 and height 50 give 196608 + 10240 + 50 = 206898. Width and
        // height are read back with & 0xFF, so both must stay below 256.
        Renderer.cacheKeys[slot] = (imageIndex << 16) + (width << 8) + height;
        return new int[] { slot, Renderer.cacheKeys[slot] >> 8 & 0xFF, Renderer.cacheKeys[slot] & 0xFF };
    }
    
    // Records the current slot in draw order; slots wrap around after QUEUE_SIZE entries.
    private static void pushQueueEntry() {
        // queueCount indexes queueOrder and is not wrapped here, unlike queueHead.
        Renderer.queueOrder[Renderer.queueCount++] = Renderer.queueHead;
        if (++Renderer.queueHead == 300) {
            Renderer.queueHead = 0;
        }
    }
    
    /**
     * Paints one queued slot using the fields its add method filled; a kind outside 0..6 draws
     * nothing.
     */
    public static void paintEntry(final Graphics graphics, final int index) {
        switch (Renderer.kind[index]) {
            case 0: {
                int top = Renderer.posY[index];
                // Any anchor other than 20 treats posY as the bottom edge, so the top is posY -
                // sizeH.
                if (Renderer.anchor[index] != 20) {
                    top = Renderer.posY[index] - Renderer.sizeH[index];
                }
                graphics.setColor(Renderer.color[index]);
                if (Renderer.filled[index]) {
                    graphics.fillRoundRect(Renderer.posX[index], top, Renderer.sizeW[index], Renderer.sizeH[index], Renderer.arcW[index], Renderer.arcH[index]);
                    break;
                }
                graphics.drawRoundRect(Renderer.posX[index], top, Renderer.sizeW[index], Renderer.sizeH[index], Renderer.arcW[index], Renderer.arcH[index]);
                break;
            }
            case 1: {
                int top = Renderer.posY[index];
                if (Renderer.anchor[index] != 20) {
                    top = Renderer.posY[index] - Renderer.sizeH[index];
                }
                graphics.setColor(Renderer.color[index]);
                if (Renderer.filled[index]) {
                    graphics.fillRect(Renderer.posX[index], top, Renderer.sizeW[index], Renderer.sizeH[index]);
                    break;
                }
                graphics.drawRect(Renderer.posX[index], top, Renderer.sizeW[index], Renderer.sizeH[index]);
                break;
            }
            case 2: {
                int top = Renderer.posY[index];
                if (Renderer.anchor[index] != 20) {
                    top = Renderer.posY[index] - Renderer.sizeH[index];
                }
                graphics.setColor(Renderer.color[index]);
                if (Renderer.filled[index]) {
                    graphics.fillArc(Renderer.posX[index], top, Renderer.sizeW[index], Renderer.sizeH[index], Renderer.arcW[index], Renderer.arcH[index]);
                    break;
                }
                graphics.drawArc(Renderer.posX[index], top, Renderer.sizeW[index], Renderer.sizeH[index], Renderer.arcW[index], Renderer.arcH[index]);
                break;
            }
            case 3: {
                graphics.setColor(Renderer.color[index]);
                // Lines run from posX, posY to sizeW, sizeH and ignore the anchor.
                graphics.drawLine(Renderer.posX[index], Renderer.posY[index], Renderer.sizeW[index], Renderer.sizeH[index]);
                break;
            }
            case 4: {
                drawText(graphics, Renderer.text[index], Renderer.posX[index], Renderer.posY[index], Renderer.anchor[index], Renderer.color[index]);
                // Clearing the slot's string releases it once drawn.
                Renderer.text[index] = null;
                break;
            }
            case 5: {
                drawCachedImage(graphics, Renderer.spriteId[index], Renderer.posX[index], Renderer.posY[index], Renderer.argA[index], Renderer.argB[index], Renderer.argC[index], Renderer.argD[index], Renderer.anchor[index], Renderer.transform[index]);
                break;
            }
            case 6: {
                // argA is the scale percentage, as stored by addIndexedSprite.
                drawScaledImage(graphics, Renderer.spriteId[index], Renderer.posX[index], Renderer.posY[index], Renderer.argA[index], Renderer.anchor[index], Renderer.transform[index]);
                break;
            }
        }
    }
    
    /**
     * Example: bits 0b1000 with bit 3 gives true, and with bit 2 gives false.
     */
    public static boolean testBit(final short bits, final byte bit) {
        return (bits >> bit & 0x1) == 0x1;
    }
    
    static {
        // Both image caches are sized to IMAGE_NAMES; there are ten tile banks and ten pixel
        // slots.
        Renderer.imageCache = new Image[Renderer.IMAGE_NAMES.length];
        Renderer.spareImages = new Image[Renderer.IMAGE_NAMES.length];
        Renderer.tileBanks = new Image[10][];
        Renderer.drawBuffer = null;
        Renderer.pixelCache = new int[10][];
        // All ten pixel slots start free.
        Renderer.cacheKeys = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    }
}
