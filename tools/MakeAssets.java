// Makes the placeholder assets in src/main/assets: the archives UI/res.xmf, Misc/misc.xmf and
// Rooms/<Room>.xmf with plain textures, fonts rendered from Debian's Liberation and DejaVu fonts,
// solid meshes, short tones and the opponents file, in the formats that app.archive, app.render,
// app.audio and PoolGame read. Nothing is drawn by hand or fetched. Run from the project root:
//   java tools/MakeAssets.java
import java.awt.*;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

public class MakeAssets {
    /**
     * ROOMS, VENUES, ROOM_RGB and HOUSE are parallel arrays indexed by room 0..5: ROOMS gives
     * archive names and texture prefixes, VENUES the names drawn on pictures and written into
     * opponent texts.
     */
    static final String[] ROOMS = {"Garage", "HawgPen", "PitStop", "DeepPockets", "HardTimes", "BeachHouse"};
    static final String[] VENUES = {"Garage", "Hawg Pen", "Pit Stop", "Deep Pockets", "Hard Times", "Beach House"};
    static final int[] ROOM_RGB = {0x7A6A5A, 0x8A4A3A, 0x4A5A7A, 0x3A6A4A, 0x6A4A6A, 0x3A8AAA};
    // PoolGame.standardBallColors
    static final int[] BALL_RGB = {15790320, 12632096, 2895043, 12783632, 10813605, 14250761, 27732,
            7289856, 0, 16777113, 2895043, 12783632, 10813605, 14250761, 27732, 7289856};
    /**
     * HOUSE[v] is the opponent index of room v's house player; venue() maps these six indices back
     * to their room, so they must be distinct and below 117.
     */
    static final int[] HOUSE = {4, 57, 100, 30, 81, 11};
    static final int BLUE = 0xFF2050A0, ORANGE = 0xFFE07000;
    /**
     * The archive being filled: ui, the misc block in main and room each start a fresh map, fill
     * it through put and write it with save, so every save writes only what was put since the last
     * reset.
     */
    static Map<String, byte[]> ar;

    /** Little-endian writer. */
    static class B extends ByteArrayOutputStream {
        /**
         * write(int) keeps only the low 8 bits, so shifting without masks gives the bytes low
         * first, e.g. i(0x102) writes 02 01 00 00; s does the same for 16 bits.
         */
        B i(int v) { write(v); write(v >> 8); write(v >> 16); write(v >> 24); return this; }
        B s(int v) { write(v); write(v >> 8); return this; }
        /**
         * Inches as 16.16 fixed point, e.g. 1.125 becomes 73728 (0x00012000).
         */
        B x(double inches) { return i((int) Math.round(inches * 65536)); }
        /**
         * Writes exactly n bytes: shorter text is padded with zero bytes, longer text is cut at n,
         * and characters outside ISO-8859-1 become '?'.
         */
        B str(String t, int n) { byte[] b = Arrays.copyOf(t.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), n); write(b, 0, n); return this; }
        B all(byte[] b) { write(b, 0, b.length); return this; }
    }

    public static void main(String[] args) throws Exception {
        // AWT drawing and font loading then work without a display.
        System.setProperty("java.awt.headless", "true");
        ui();
        ar = new LinkedHashMap<>();
        // Three ball meshes of falling detail: 24 slices by 12 stacks, 17 by 9, and 10 by 6.
        for (int i = 0; i < 3; i++) ball(new String[] {"ball1104.msh", "ball612.msh", "ball264.msh"}[i], 24 - 7 * i, 12 - 3 * i);
        put("ghostBall.tga", tex(pic(64, 64, 0, 0x80FFFFFF, null)));
        put("GlowBall.tga", tex(pic(64, 64, 0, 0xA0FFE000, null)));
        save("Misc/misc.xmf");
        for (int r = 0; r < 6; r++) room(r);
    }

    static void put(String name, byte[] data) { ar.put(name, data); }

    static void save(String path) throws IOException {
        // Header of three ints (0, 0x102, entry count), then one 40-byte directory entry per name:
        // a 32-byte name, the data offset from the start of the file and the data length.
        B b = new B().i(0).i(0x102).i(ar.size());
        // Data begins after the directory, e.g. 12 + 120 = 132 for three entries; the
        // LinkedHashMap keeps insertion order, so the offsets summed here match the order the data
        // is written below.
        int off = 12 + 40 * ar.size();
        for (Map.Entry<String, byte[]> e : ar.entrySet()) { b.str(e.getKey(), 32).i(off).i(e.getValue().length); off += e.getValue().length; }
        for (byte[] d : ar.values()) b.all(d);
        // Relative path, so the tool only writes to the right place when run from the project
        // root.
        Path p = Paths.get("src/main/assets", path);
        Files.createDirectories(p.getParent());
        Files.write(p, b.toByteArray());
        System.out.println(path + ": " + ar.size() + " entries, " + b.size() + " bytes");
    }

    // ---- the UI archive ----
    static void ui() throws Exception {
        ar = new LinkedHashMap<>();
        // Each call renders one .fnt family from the named TrueType file at the listed pixel
        // sizes.
        fam("Arial", "LiberationSans-Regular", 8, 10, 14, 16, 20, 24, 25, 28);
        fam("ArialB", "LiberationSans-Bold", 10, 12, 14, 18);
        fam("Arial Baltic", "LiberationSans-Regular", 8, 10);
        fam("Arial BalticB", "LiberationSans-Bold", 10);
        fam("Trajan Pro", "LiberationSerif-Regular", 12, 18, 20, 22, 24, 26, 30, 32, 34, 36, 40);
        fam("Lithos Pro Regular", "DejaVuSans", 20);
        fam("Journal", "LiberationSerif-Italic", 22, 36);
        // screen backgrounds: dark under light text, light under dark text
        String[] bgs = {"GreenFelt", "FF2E6B3A", "ZalriTix", "FFD8C8A0", "QuickPlay", "FF243C5C", "MainMenu", "FF1C2E4A",
                "Map", "FF34506E", "MsgBack", "FFF0E6C8", "KeyUX", "FF7A8CA8", "About", "FF3A2A4A", "FeltBox", "FF1F5A2A",
                "SkillLevel", "FF4A3020", "GameRulesPaper", "FFF4ECD8"};
        // Pairs of name and colour; Long.parseLong is needed because values like FF2E6B3A overflow
        // int, and the cast keeps the low 32 bits as the ARGB int.
        for (int i = 0; i < bgs.length; i += 2) put(bgs[i] + ".tga", tex(pic(64, 64, 0, (int) Long.parseLong(bgs[i + 1], 16), null)));
        put("careerCard.tga", tex(pic(64, 64, 1, 0xFFF0E8D0, null)));
        put("BetCard.tga", tex(pic(64, 64, 1, 0xFFE8E0F0, null)));
        put("Glow.tga", tex(pic(64, 64, 1, 0xE0FFD700, null)));
        // buttons whose image holds the normal (blue) and pressed (orange) states
        put("ClearButton.tga", tex(states(64, 64, true, BLUE, ORANGE, null)));
        put("BigClearButton.tga", tex(states(64, 64, true, BLUE, ORANGE, null)));
        put("ButtonBack.tga", tex(states(64, 64, true, BLUE, ORANGE, null)));
        put("keyboard-button.tga", tex(states(64, 32, false, 0xFF404858, ORANGE, null)));
        put("keyboard_shift_button.tga", tex(states(64, 64, true, 0xFF404858, ORANGE, "Shift")));
        put("keyboard_back_button.tga", tex(states(64, 64, true, 0xFF404858, ORANGE, "Delete")));
        put("keyboard_spacebar_button.tga", tex(states(64, 64, true, 0xFF404858, ORANGE, "Space")));
        put("keyboard_done_button.tga", tex(states(64, 64, true, 0xFF2E8B3E, ORANGE, "Done")));
        // pictures: one shape with the word they stand for
        String[] pics = {"keyboard_clear", "FFB02020", "Clear", "MsgYes", "FF2E8B3E", "Yes", "MsgNo", "FFB02828", "No",
                "MsgOk", "FF2050A0", "OK", "Cancel", "FF606060", "Cancel", "Practice", "FF207070", "Practice",
                "TwoPlayer", "FF207070", "Two Player", "1player", "FF207070", "1 Player", "2player", "FF207070", "2 Player",
                "Padlock", "FF505050", "Locked", "Polaroid", "FFF0F0F0", "Photo", "6Ball", "FF8A5A1A", "6-Ball",
                "8Ball", "FF8A5A1A", "8-Ball", "9Ball", "FF8A5A1A", "9-Ball", "10Ball", "FF8A5A1A", "10-Ball",
                "Rotation", "FF8A5A1A", "Rotation", "Straight", "FF8A5A1A", "Straight"};
        // Triples of name, colour and label; word() puts each space-separated part of the label on
        // its own line.
        for (int i = 0; i < pics.length; i += 3) put(pics[i] + ".tga", tex(pic(64, 64, 1, (int) Long.parseLong(pics[i + 1], 16), pics[i + 2])));
        for (int r = 0; r < 6; r++) put("Select" + ROOMS[r] + ".tga", tex(pic(64, 64, 1, 0xFF000000 | ROOM_RGB[r], VENUES[r])));
        // Gives "1 Game" but "2 Games" and so on.
        for (int n : new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 11}) put(n + "Games.tga", tex(pic(64, 64, 1, 0xFF6A3A8A, n + (n > 1 ? " Games" : " Game"))));
        for (int n : new int[] {15, 25, 30, 45, 50, 60, 75, 90, 100, 125, 150, 175, 200, 225, 250, 275, 300})
            put(n + "Points.tga", tex(pic(64, 64, 1, 0xFF3A6A8A, n + " Points")));
        for (String n : new String[] {"Big T", "Fair Banks", "Albinario", "Dank", "Pete", "Action", "Curly"}) put(n + ".tga", tex(pic(64, 64, 2, 0xFF806040, n)));
        // the table buttons: on green, off grey
        String[] hud = {"Overhead", "Top", "Zoom", "Zoom", "AdjustSpin", "Spin", "CallShot", "Call", "MoveBall", "Move",
                "StepBack", "Undo", "TrackLines", "Lines", "AimAid", "Aim", "Shoot", "Shoot", "Menu", "Menu"};
        // Each pair yields an On and an Off texture with the same label, differing only in colour.
        for (int i = 0; i < hud.length; i += 2) {
            put(hud[i] + "On.tga", tex(pic(64, 64, 1, 0xFF2E9E3E, hud[i + 1])));
            put(hud[i] + "Off.tga", tex(pic(64, 64, 1, 0xFF505A64, hud[i + 1])));
        }
        // Two sizes of the 4 by 4 ball grid, 48 by 48 and 96 by 96, small one first as tex
        // expects.
        put("balls.tga", tex(ballIcons(12), ballIcons(24)));
        // Each kind must be a key of the map in wav, otherwise get returns null and unboxing it
        // throws.
        for (String s : new String[] {"Cue", "Rail", "Pocket", "Rack", "Ball"}) put(s + "Med.wav", wav(s));
        put("vpCO.dat", opponents());
        // Each portrait takes the colour of the room venue(i) assigns, matching the venue written
        // for that opponent in vpCO.dat.
        for (int i = 0; i < 117; i++) put("Opponent " + i + ".tga", tex(pic(64, 64, 2, 0xFF000000 | ROOM_RGB[venue(i)], "Opponent " + i)));
        save("UI/res.xmf");
    }

    /**
     * Ball i sits at column i % 4, row i / 4, e.g. ball 6 with 12-pixel cells at (24, 12); the cue
     * ball 0 gets no number.
     */
    static BufferedImage ballIcons(int cell) {
        BufferedImage im = new BufferedImage(cell * 4, cell * 4, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = gfx(im);
        for (int i = 0; i < 16; i++) {
            int x = i % 4 * cell, y = i / 4 * cell, c = 0xFF000000 | BALL_RGB[i];
            g.setColor(new Color(c, true));
            g.fillOval(x + 1, y + 1, cell - 2, cell - 2);
            if (i > 0) word(g, "" + i, x, y, cell, cell, c);
        }
        return im;
    }

    /** 117 opponents: the house player of each room at its index, the rest regulars spread over the rooms. */
    static byte[] opponents() {
        B b = new B().i(257).i(117);
        for (int i = 0; i < 117; i++) {
            // Because venue(i) returns v whenever HOUSE[v] == i, the test is true for exactly the
            // six house indices, giving their room, and -1 for all others.
            int venue = venue(i), house = HOUSE[venue] == i ? venue : -1;
            String name = "Opponent " + i, at = VENUES[venue];
            String nick = house >= 0 ? "House player of the " + at : "Regular at the " + at;
            String bio = name + " is a placeholder. " + nick + ".";
            // Each string is written as an int length followed by its bytes, with no padding or
            // terminator.
            for (String s : new String[] {name, nick, bio}) b.i(s.length()).str(s, s.length());
            // the three ints read as aggression, accuracy and safety: the venue (0..5) and base bet that
            // the bet board reads, and a style value 20..80; then the rating and the skill level 0..5
            b.i(venue).i((house >= 0 ? 50 : 25) << venue).i(20 + i * 37 % 61);
            // Ratings: house players 1100 + 150 * venue (1100..1850); regulars 900 + 120 * venue
            // plus 0..99, e.g. i = 1 at venue 1 gives 900 + 120 + 53 = 1073 with skill 1; house
            // skill is venue + 1 capped at 5.
            b.i(house >= 0 ? 1100 + 150 * venue : 900 + 120 * venue + i * 53 % 100).i(house >= 0 ? Math.min(5, venue + 1) : venue);
        }
        return b.toByteArray();
    }

    /**
     * House indices go to their own room, every other index to i % 6, e.g. 57 gives 1 and 58 gives
     * 4.
     */
    static int venue(int i) {
        for (int v = 0; v < 6; v++) if (HOUSE[v] == i) return v;
        return i % 6;
    }

    /** A short decaying tone of its own pitch, 16-bit mono PCM at 22050 Hz. */
    static byte[] wav(String kind) {
        double hz = Map.of("Cue", 330.0, "Rail", 220.0, "Pocket", 110.0, "Rack", 550.0, "Ball", 880.0).get(kind);
        // 22050 * 15 / 100 truncates to 3307 samples, about 0.15 s.
        int rate = 22050, n = rate * 15 / 100;
        // Standard 44-byte WAV header: RIFF size 36 plus data bytes; the int 1 | 1 << 16 packs PCM
        // format 1 and one channel as two little-endian shorts, 2 | 16 << 16 packs block align 2
        // and 16 bits per sample; data size 2 * 3307 = 6614.
        B b = new B().str("RIFF", 4).i(36 + n * 2).str("WAVE", 4).str("fmt ", 4).i(16).i(1 | 1 << 16).i(rate).i(rate * 2).i(2 | 16 << 16).str("data", 4).i(n * 2);
        // Peak 12000 fits a signed short; the envelope falls by e^-20 per second, so the last
        // sample is about e^-3, roughly 5 % of the start.
        for (int k = 0; k < n; k++) b.s((int) (12000 * Math.exp(-k * 20.0 / rate) * Math.sin(2 * Math.PI * hz * k / rate)));
        return b.toByteArray();
    }

    // ---- fonts ----
    static Map<String, Font> fonts = new HashMap<>();

    /**
     * Fonts are cached by file name; only the Debian liberation and dejavu folders are searched,
     * and a missing file stops the whole run with the package hint.
     */
    static Font ttf(String file) throws Exception {
        if (fonts.containsKey(file)) return fonts.get(file);
        for (String d : new String[] {"liberation", "dejavu"}) {
            File f = new File("/usr/share/fonts/truetype/" + d + "/" + file + ".ttf");
            if (f.exists()) { fonts.put(file, Font.createFont(Font.TRUETYPE_FONT, f)); return fonts.get(file); }
        }
        throw new FileNotFoundException(file + ".ttf (apt-get install fonts-liberation fonts-dejavu-core)");
    }

    /** A family file: 257, the size count, the sizes, each sub-font's offset, then the sub-fonts (version 257). */
    static void fam(String family, String file, int... sizes) throws Exception {
        Font base = ttf(file);
        B head = new B().i(257), body = new B();
        // Count and sizes are single bytes, so a family holds under 256 sizes, each under 256
        // pixels.
        head.write(sizes.length);
        for (int s : sizes) head.write(s);
        // Header is 4 bytes of version, 1 count byte, one byte per size and one int offset per
        // size, so 5 + 5 * count; e.g. Arial's 8 sizes put its first sub-font at 45 and the next
        // at 45 plus the first one's length, measured from the start of the file.
        int start = 5 + 5 * sizes.length;
        for (int s : sizes) { head.i(start + body.size()); body.all(subFont(base, s, file)); }
        put(family + ".fnt", head.all(body.toByteArray()).toByteArray());
    }

    /** Glyphs 32..255 side by side in one strip of s rows, each as wide as its advance. */
    static byte[] subFont(Font base, int s, String file) {
        // The 1 by 1 image exists only for its font render context.
        Graphics2D m = gfx(new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY));
        Font f = base.deriveFont((float) s);
        // Rescales so the line height equals s pixels: measured at s points, the size becomes s *
        // s / height, e.g. a height of 23 at 20 points gives about 17.4 points.
        f = base.deriveFont(s * s / f.getLineMetrics("Xg", m.getFontRenderContext()).getHeight());
        FontMetrics fm = m.getFontMetrics(f);
        int[] w = new int[224], x = new int[224];
        int stride = 0;
        for (int i = 0; i < 224; i++) {
            char c = (char) (32 + i);
            // Every slot is at least 1 pixel; control characters 127..159 and glyphs the font
            // lacks get the width of a space and stay blank below.
            w[i] = Math.max(1, Character.isISOControl(c) || !f.canDisplay(c) ? fm.charWidth(' ') : fm.charWidth(c));
            x[i] = stride;
            stride += w[i];
        }
        // The strip is as wide as all advances together and s rows high.
        BufferedImage im = new BufferedImage(stride, s, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = gfx(im);
        g.setFont(f);
        g.setColor(Color.WHITE);
        // The rounded ascent serves as the baseline row and is also written to the header.
        int ascent = Math.round(f.getLineMetrics("Xg", g.getFontRenderContext()).getAscent());
        for (int i = 0; i < 224; i++) {
            char c = (char) (32 + i);
            if (Character.isISOControl(c) || !f.canDisplay(c)) continue;
            // The clip keeps a glyph's overhang from spilling into its neighbour's slot.
            g.setClip(x[i], 0, w[i], s);
            g.drawString("" + c, x[i], ascent);
        }
        // Header: version 257, a 128-byte name, then shorts for glyph count 224, first code 32,
        // height s, strip width and ascent.
        B b = new B().i(257).str(file + " " + s, 128).s(224).s(32).s(s).s(stride).s(ascent);
        // The table has 256 (x, width) slots; the last 32 are zero.
        for (int i = 0; i < 256; i++) b.s(i < 224 ? x[i] : 0).s(i < 224 ? w[i] : 0);
        b.i(0).s(0);
        // Only alpha is stored, one byte per pixel row by row, since every glyph is drawn white.
        for (int y = 0; y < s; y++) for (int i = 0; i < stride; i++) b.write(im.getRGB(i, y) >>> 24);
        return b.toByteArray();
    }

    // ---- textures ----
    static Graphics2D gfx(BufferedImage im) {
        // Antialiasing gives edges and text partial alpha, which the grey alpha PNGs and font
        // strips keep.
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    /** One solid shape filling the image (0 rectangle, 1 rounded rectangle, 2 oval), with a word on it. */
    static BufferedImage pic(int w, int h, int shape, int argb, String word) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        shape(gfx(im), 0, 0, w, h, shape, argb, word);
        return im;
    }

    /** Two states of a button, top and bottom (stacked) or left and right. */
    static BufferedImage states(int w, int h, boolean stacked, int normal, int pressed, String word) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = gfx(im);
        // Each state gets half of the image: half the height when stacked, half the width
        // otherwise.
        int hw = stacked ? w : w / 2, hh = stacked ? h / 2 : h;
        shape(g, 0, 0, hw, hh, 1, normal, word);
        shape(g, stacked ? 0 : hw, stacked ? hh : 0, hw, hh, 1, pressed, word);
        return im;
    }

    static void shape(Graphics2D g, int x, int y, int w, int h, int shape, int argb, String word) {
        g.setColor(new Color(argb, true));
        // Rounded and oval shapes are inset by 1 pixel; the corner arc is a third of the shape's
        // height.
        if (shape == 0) g.fillRect(x, y, w, h);
        else if (shape == 1) g.fill(new RoundRectangle2D.Float(x + 1, y + 1, w - 2, h - 2, h / 3f, h / 3f));
        else g.fillOval(x + 1, y + 1, w - 2, h - 2);
        if (word != null) word(g, word, x, y, w, h, argb);
    }

    /** The word centred, one line per space-separated part, black or white against the colour under it. */
    static void word(Graphics2D g, String word, int x, int y, int w, int h, int under) {
        // Splits on single spaces, so two spaces in a row give an empty line; its width 0 makes
        // the fitting ratio infinite, which min then ignores.
        String[] lines = word.split(" ");
        Font f;
        try { f = ttf("LiberationSans-Bold"); } catch (Exception e) { f = new Font(Font.SANS_SERIF, Font.BOLD, 1); }
        // Start at 70 % of the height shared among the lines, then shrink so each line fits 80 %
        // of the width, using that width grows in step with size; e.g. at h = 64 one line starts
        // at 44.8, and a 180-pixel-wide line shrinks it to 44.8 * 51.2 / 180, about 12.7.
        float size = h * 0.7f / lines.length;
        for (String l : lines) size = Math.min(size, w * 0.8f * size / g.getFontMetrics(f.deriveFont(size)).stringWidth(l));
        g.setFont(f = f.deriveFont(size));
        FontMetrics fm = g.getFontMetrics();
        // Weights 3, 6 and 1 give 0..2550, alpha ignored, and 1300 splits near the middle:
        // 0xFF2E9E3E gives 138 + 948 + 62 = 1148, so white text; -1 gives 2550, so black.
        int lum = (under >> 16 & 255) * 3 + (under >> 8 & 255) * 6 + (under & 255);
        g.setColor(lum > 1300 ? Color.BLACK : Color.WHITE);
        // The block of lines is centred vertically; top is the first baseline.
        int top = y + (h - fm.getHeight() * lines.length) / 2 + fm.getAscent();
        for (int i = 0; i < lines.length; i++) g.drawString(lines[i], x + (w - fm.stringWidth(lines[i])) / 2, top + i * fm.getHeight());
    }

    static byte[] png(BufferedImage im, boolean alpha) throws IOException {
        // With alpha the output is a grey image of the alpha channel; without it setRGB into an
        // RGB image drops alpha, so each texture yields one colour and one alpha PNG.
        BufferedImage out = new BufferedImage(im.getWidth(), im.getHeight(), alpha ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < im.getHeight(); y++)
            for (int x = 0; x < im.getWidth(); x++) {
                int p = im.getRGB(x, y);
                if (alpha) out.getRaster().setSample(x, y, 0, p >>> 24);
                else out.setRGB(x, y, p);
            }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(out, "png", b);
        return b.toByteArray();
    }

    /**
     * The texture container: 13 ints (width and height at 2 and 3, 4 = a separate alpha image,
     * two sizes when [5] is set, image lengths at 6 and 7), then each colour PNG followed by the
     * length of its grey alpha PNG and that PNG. Every texture carries alpha, which also keeps
     * the loader off the RGB565 path. With two sizes the small one comes first.
     */
    static byte[] tex(BufferedImage... im) throws IOException {
        // The header's size is taken from the last image, the larger one when two are given.
        BufferedImage big = im[im.length - 1];
        byte[][] c = new byte[im.length][], a = new byte[im.length][];
        for (int k = 0; k < im.length; k++) { c[k] = png(im[k], false); a[k] = png(im[k], true); }
        // Only colour PNG lengths go in the header; each alpha PNG's length is written just before
        // it below.
        B b = new B().i(0).i(0).i(big.getWidth()).i(big.getHeight()).i(4).i(im.length - 1).i(c[0].length).i(im.length > 1 ? c[1].length : 0);
        for (int k = 0; k < 5; k++) b.i(0);
        for (int k = 0; k < im.length; k++) b.all(c[k]).i(a[k].length).all(a[k]);
        return b.toByteArray();
    }

    // ---- meshes ----
    /** Vertices in GL space (x, y up, z) in inches: position, normal, shade, u, v; triangles per part. */
    static class Mesh {
        /**
         * Each vertex is nine doubles: position, normal, shade, u and v.
         */
        List<double[]> v = new ArrayList<>();
        List<List<Integer>> parts = new ArrayList<>();

        int vert(double[] p, double[] n, double shade, double u, double t) {
            v.add(new double[] {p[0], p[1], p[2], n[0], n[1], n[2], shade, u, t});
            // Indices are later written as shorts, so only the low 16 bits of an index above 65535
            // survive; the largest mesh here, 25 by 13 ball vertices, stays far below.
            return v.size() - 1;
        }

        /**
         * Grows the list with empty parts so any index can be filled in any order.
         */
        List<Integer> part(int i) { while (parts.size() <= i) parts.add(new ArrayList<>()); return parts.get(i); }

        /** A triangle turned so that its front (counter-clockwise) side faces along out (null: away from the origin). */
        void tri(int part, int a, int b, int c, double[] out) {
            // The cross product of (b - a) and (c - a) points out of the counter-clockwise side.
            double[] n = normal(v.get(a), v.get(b), v.get(c));
            // Without out, the sum of the corners (three times the centroid) stands in, which
            // points outward only for shapes around the origin such as the ball.
            if (out == null) out = new double[] {v.get(a)[0] + v.get(b)[0] + v.get(c)[0], v.get(a)[1] + v.get(b)[1] + v.get(c)[1], v.get(a)[2] + v.get(b)[2] + v.get(c)[2]};
            List<Integer> p = part(part);
            // A normal already along out keeps the order; otherwise swapping b and c turns the
            // triangle round.
            if (n[0] * out[0] + n[1] * out[1] + n[2] * out[2] >= 0) Collections.addAll(p, a, b, c);
            else Collections.addAll(p, a, c, b);
        }

        /** A flat quad p0 p1 p2 p3 (in order round its edge) facing along out. */
        void quad(int part, double[][] p, double[] out, double shade) {
            double[] n = normal(p[0], p[1], p[2]);
            // The stored normal is flipped to face out, and each corner gets its own vertex with
            // uv (0,0), (1,0), (1,1), (0,1) in edge order.
            if (n[0] * out[0] + n[1] * out[1] + n[2] * out[2] < 0) n = new double[] {-n[0], -n[1], -n[2]};
            int a = vert(p[0], n, shade, 0, 0), b = vert(p[1], n, shade, 1, 0), c = vert(p[2], n, shade, 1, 1), d = vert(p[3], n, shade, 0, 1);
            tri(part, a, b, c, out);
            tri(part, a, c, d, out);
        }

        /** A flat disc of n triangles lying face up. */
        void disc(int part, double x, double y, double z, double r, int n) {
            // Centre index c, rim vertices c + 1 .. c + n, all with normal UP and the texture
            // centre as uv; the last triangle wraps from c + n back to c + 1.
            int c = vert(new double[] {x, y, z}, UP, 1, 0.5, 0.5);
            for (int k = 0; k < n; k++) vert(new double[] {x + r * Math.cos(2 * Math.PI * k / n), y, z + r * Math.sin(2 * Math.PI * k / n)}, UP, 1, 0.5, 0.5);
            for (int k = 0; k < n; k++) tri(part, c, c + 1 + k, c + 1 + (k + 1) % n, UP);
        }
    }

    static final double[] UP = {0, 1, 0};

    static double[] normal(double[] a, double[] b, double[] c) {
        double ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2], vx = c[0] - a[0], vy = c[1] - a[1], vz = c[2] - a[2];
        double x = uy * vz - uz * vy, y = uz * vx - ux * vz, z = ux * vy - uy * vx, l = Math.sqrt(x * x + y * y + z * z);
        return new double[] {x / l, y / l, z / l};
    }

    /** Model coordinates: the loaders scale by 58254/65536 and turn (x, y, z) into (x, z, -y). */
    static B pos(B b, double[] p) {
        // Dividing by 58254/65536 cancels the loader's scale, and writing (x, -z, y) turns back
        // into (x, y, z) under its (x, z, -y) swap, so positions arrive in inches.
        double k = 65536.0 / 58254;
        return b.x(p[0] * k).x(-p[2] * k).x(p[1] * k);
    }

    static B head(List<String> textures) {
        // Header: 257, a 128-byte name, the texture count, then per texture 19 zero ints, 128 zero
        // bytes and the 128-byte texture name.
        B b = new B().i(257).str("placeholder", 128).i(textures.size());
        for (String t : textures) { for (int k = 0; k < 19; k++) b.i(0); b.str("", 128).str(t, 128); }
        return b;
    }

    /** A Model file (tables, table beds, balls): part p is drawn with texture p. */
    static byte[] model(Mesh m, String... textures) {
        B b = head(Arrays.asList(textures)).i(1).str("mesh", 128).i(m.v.size());
        // Normals are swapped like positions; the shade fills the three colour channels, then 1, u
        // and v, all 16.16.
        for (double[] v : m.v) pos(b, v).x(v[3]).x(-v[5]).x(v[4]).x(v[6]).x(v[6]).x(v[6]).x(1).x(v[7]).x(v[8]);
        b.i(m.parts.size());
        int off = 0;
        // Each part records where its indices start in the shared index list and how many there
        // are, then the indices as shorts.
        for (List<Integer> p : m.parts) { b.i(off).i(p.size()); for (int i : p) b.s(i); off += p.size(); }
        for (int k = 0; k < 16; k++) b.i(0);
        return b.toByteArray();
    }

    static void ball(String name, int slices, int stacks) {
        Mesh m = new Mesh();
        double r = 1.125;
        for (int j = 0; j <= stacks; j++)
            for (int i = 0; i <= slices; i++) {
                // Angle th runs from the top pole (y = r) to the bottom, ph round the axis; the
                // seam column is repeated so u can reach 1, giving (stacks + 1) * (slices + 1)
                // vertices.
                double th = Math.PI * j / stacks, ph = 2 * Math.PI * i / slices;
                double[] n = {Math.sin(th) * Math.cos(ph), Math.cos(th), -Math.sin(th) * Math.sin(ph)};
                m.vert(new double[] {r * n[0], r * n[1], r * n[2]}, n, 1, (double) i / slices, (double) j / stacks);
            }
        // top to bottom, so that the first half of the indices (the environment pass) is the upper half
        for (int j = 0; j < stacks; j++)
            for (int i = 0; i < slices; i++) {
                // a is on ring j and b directly below it on ring j + 1.
                int a = j * (slices + 1) + i, b = a + slices + 1;
                // All of ring 0 and of the last ring sit on a pole, so these tests skip the
                // triangles that would collapse to a line; 24 by 12 gives 24 * 22 = 528 triangles.
                if (j > 0) m.tri(0, a, a + 1, b, null);
                if (j < stacks - 1) m.tri(0, a + 1, b + 1, b, null);
            }
        put(name, model(m, "ghostBall.tga"));
    }

    // ---- a room ----
    static void room(int r) throws Exception {
        ar = new LinkedHashMap<>();
        String name = ROOMS[r];
        // Half-width and half-length in inches: 16.875 by 33.75 for the first three rooms,
        // 22.28125 by 44.5 for the rest.
        double w = r < 3 ? 1105920 / 65536.0 : 1460224 / 65536.0, l = r < 3 ? 2211840 / 65536.0 : 2916352 / 65536.0;
        int hue = 0xFF000000 | ROOM_RGB[r];
        put("Stick.tga", tex(stick(0xFFE0C080, 0xFF5A3010)));
        put("StickShoot.tga", tex(stick(0xFFFFF080, 0xFFC08000)));
        put("StickTip.tga", tex(stick(0xFF80C0FF, 0xFF2040A0)));
        put("Stick.msh", stickMesh());
        put("_BallShadow.tga", tex(pic(32, 32, 2, 0x70000000, null)));
        put("_envMap.tga", tex(envMap()));
        for (int i = 0; i < 16; i++) put(i + "ball.tga", tex(ballTex(i)));
        // Walls 0..3 at 1, 0.9, 0.8 and 0.7 of the room colour with its venue name, floor 4 at 0.5
        // and ceiling 5 at 1.3, clamped by shade.
        for (int i = 0; i < 6; i++) put(name + "Wall" + i + ".tga", tex(pic(64, 64, 0, i < 4 ? shade(hue, 1 - 0.1 * i) : shade(hue, i == 4 ? 0.5 : 1.3), i < 4 ? VENUES[r] : null)));
        put("TableFelt.tga", tex(pic(64, 64, 0, 0xFF1E7A3C, null)));
        put("TableRail.tga", tex(pic(64, 64, 0, shade(hue, 0.8), null)));
        put("TablePocket.tga", tex(pic(64, 64, 0, 0xFF101010, null)));
        // The last room's corner pocket discs use 9 triangles, the others 13.
        table(name, w, l, r == 5 ? 9 : 13);
        Mesh bed = new Mesh();
        // The bed extends 1 inch past the table's half-extents at height 0, facing up.
        bed.quad(0, new double[][] {{-w - 1, 0, -l - 1}, {w + 1, 0, -l - 1}, {w + 1, 0, l + 1}, {-w - 1, 0, l + 1}}, UP, 1);
        put(name + "TableBed.msh", model(bed, "TableFelt.tga"));
        roomMesh(name, w, l);
        save("Rooms/" + name + ".xmf");
    }

    static int shade(int argb, double k) {
        int c = 0xFF000000;
        // Alpha is forced to FF and each channel scaled and capped at 255, e.g. shade(0xFF7A6A5A,
        // 0.5) gives 0xFF3D352D.
        for (int s = 0; s < 24; s += 8) c |= Math.min(255, (int) ((argb >> s & 255) * k)) << s;
        return c;
    }

    /**
     * The table: part 0 the corner pocket discs (chunks of 3*n indices in the order of pockets 0, 2, 3
     * and 1 that the pocket highlight draws), part 1 the side pocket discs (11 triangles each,
     * pockets 4 and 5), part 2 the body: a block from the floor to the rail top around the bed.
     * The bed is at height 0, the floor 29 inches below it.
     */
    static void table(String name, double w, double l, int n) {
        Mesh m = new Mesh();
        double[][] corner = {{w, l}, {-w, l}, {w, -l}, {-w, -l}}; // engine pockets 0..3 at (x, -y)
        // Drawing the discs in this order makes the chunks of part 0 follow pockets 0, 2, 3 and 1.
        for (int p : new int[] {0, 2, 3, 1}) m.disc(0, corner[p][0], 0.02, corner[p][1], 2.6, n);
        m.disc(1, w, 0.02, 0, 2.4, 11);
        m.disc(1, -w, 0.02, 0, 2.4, 11);
        // Rails rise 1.6 inches above the bed and reach 5 inches beyond it; the body goes down to
        // the floor at -29.
        double rail = 1.6, floor = -29, o = 5;
        double[][] in = {{-w, -l}, {w, -l}, {w, l}, {-w, l}}, out = {{-w - o, -l - o}, {w + o, -l - o}, {w + o, l + o}, {-w - o, l + o}};
        for (int k = 0; k < 4; k++) {
            // For side k, a and b are the inner edge, c and d the outer edge; the edge midpoint
            // serves as the outward direction and its negation as the inward one.
            double[] a = in[k], b = in[(k + 1) % 4], c = out[(k + 1) % 4], d = out[k];
            double[] side = {(a[0] + b[0]) / 2, 0, (a[1] + b[1]) / 2}, inward = {-side[0], 0, -side[2]};
            // Top strip at rail height, then the cushion face from rail to bed facing the centre
            // at shade 0.8, then the outer skirt from rail to floor facing out at shade 0.6.
            m.quad(2, new double[][] {{a[0], rail, a[1]}, {b[0], rail, b[1]}, {c[0], rail, c[1]}, {d[0], rail, d[1]}}, UP, 1);
            m.quad(2, new double[][] {{a[0], rail, a[1]}, {b[0], rail, b[1]}, {b[0], 0, b[1]}, {a[0], 0, a[1]}}, inward, 0.8);
            m.quad(2, new double[][] {{d[0], rail, d[1]}, {c[0], rail, c[1]}, {c[0], floor, c[1]}, {d[0], floor, d[1]}}, side, 0.6);
        }
        // Parts 0 and 1 take the pocket texture and part 2 the rail texture, matching model's
        // part-to-texture rule.
        put(name + "Table.msh", model(m, "TablePocket.tga", "TablePocket.tga", "TableRail.tga"));
    }

    /** The room for the detailed room setting: a MeshModel box seen from inside, walls 0-3, floor 4, ceiling 5. */
    static void roomMesh(String name, double w, double l) {
        // The box is 4l by 5l in half-extents, its floor level with the table's at -29 and its
        // ceiling 4.5w above that, e.g. Garage: 135 by 168.75 with the ceiling at about 46.9.
        double x = 4 * l, z = 5 * l, lo = -29, hi = lo + 4.5 * w;
        double[][] c = {{-x, -z}, {x, -z}, {x, z}, {-x, z}};
        List<String> tex = new ArrayList<>();
        B body = new B().i(6);
        for (int f = 0; f < 6; f++) {
            tex.add(name + "Wall" + f + ".tga");
            Mesh m = new Mesh();
            if (f < 4) {
                double[] a = c[f], b = c[(f + 1) % 4];
                // Passing the negated edge midpoint turns each wall's front toward the inside of
                // the box.
                m.quad(0, new double[][] {{a[0], hi, a[1]}, {b[0], hi, b[1]}, {b[0], lo, b[1]}, {a[0], lo, a[1]}}, new double[] {-(a[0] + b[0]), 0, -(a[1] + b[1])}, 1);
            } else {
                double y = f == 4 ? lo : hi;
                // Floor faces up and ceiling down, both into the box.
                m.quad(0, new double[][] {{-x, y, -z}, {x, y, -z}, {x, y, z}, {-x, y, z}}, new double[] {0, f == 4 ? 1 : -1, 0}, 1);
            }
            // One batch per face, each holding a single quad; face f uses texture f from the
            // header list built alongside.
            body.i(1).str("batch", 128);
            for (int k = 0; k < 19; k++) body.i(0);
            // 1000 << 16 is 1000.0 in the 16.16 format.
            body.i(1000 << 16).i(0).i(m.v.size());
            // Batch vertices carry no normal: position, shade as colour, 1, u and v.
            for (double[] v : m.v) pos(body, v).x(v[6]).x(v[6]).x(v[6]).x(1).x(v[7]).x(v[8]);
            body.i(m.parts.get(0).size()).i(2);
            for (int i : m.parts.get(0)) body.s(i);
        }
        put(name + ".msh", head(tex).all(body.toByteArray()).toByteArray());
    }

    /** The cue stick: 9 tapered square segments along +z (tip near the ball, butt 58 inches away), textured. */
    static byte[] stickMesh() {
        // Header: 257, the 128-byte name and the segment count 9.
        B b = new B().i(257).str("Stick", 128).i(9);
        double z0 = 1.3, len = 57;
        for (int s = 0; s < 9; s++) {
            b.i(8).i(3);
            // Each segment covers a ninth of the 57-inch length, about 6.33 inches, from z = 1.3
            // to 58.3.
            double[] z = {z0 + len * s / 9, z0 + len * (s + 1) / 9};
            for (int e = 0; e < 2; e++) {
                // Half-thickness grows linearly from 0.25 at the tip to 0.6 at the butt, e.g. 0.25
                // + 0.35 / 9, about 0.289, at the end of segment 0.
                double r = 0.25 + 0.35 * (z[e] - z0) / len;
                // Corners k = 0..3 go (-r, r), (r, r), (r, -r), (-r, -r) round the square; the
                // near end's four come first, then the far end's.
                for (int k = 0; k < 4; k++) b.x(k == 1 || k == 2 ? r : -r).x(k < 2 ? r : -r).x(z[e]);
            }
            // u is the fraction along the stick, so the texture's right-hand columns land at the
            // butt; v alternates 0 and 1 between corners.
            for (int e = 0; e < 2; e++) for (int k = 0; k < 4; k++) b.x((z[e] - z0) / len).x(k % 2);
            // Two triangles per end cap, with the far cap in reverse order so both face outward,
            // then two per side: 12 triangles, 36 indices.
            int[] idx = {0, 1, 2, 0, 2, 3, 4, 6, 5, 4, 7, 6, 0, 4, 5, 0, 5, 1, 1, 5, 6, 1, 6, 2, 2, 6, 7, 2, 7, 3, 3, 7, 4, 3, 4, 0};
            b.i(36);
            for (int i : idx) b.s(i);
        }
        return b.toByteArray();
    }

    static BufferedImage stick(int wood, int butt) {
        BufferedImage im = pic(64, 16, 0, wood, null);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(butt, true));
        // Columns 40..63 take the butt colour, so u near 1 shows it.
        g.fillRect(40, 0, 24, 16);
        return im;
    }

    /** Added over every ball: black (adds nothing) with one grey highlight at the centre, the top of the ball. */
    static BufferedImage envMap() {
        BufferedImage im = pic(64, 64, 0, 0xFF000000, null);
        Graphics2D g = gfx(im);
        g.setColor(new Color(0x707070));
        // Only the centre grey oval adds light; the black elsewhere adds nothing.
        g.fillOval(24, 24, 16, 16);
        return im;
    }

    /** Solids 1-8 in their colour, stripes 9-15 a band of it on white, each with its number. */
    static BufferedImage ballTex(int i) {
        int c = 0xFF000000 | BALL_RGB[i];
        // 64 by 32; stripes start white and get a colour band over rows 8..23.
        BufferedImage im = pic(64, 32, 0, i > 8 ? 0xFFF0F0F0 : c, null);
        Graphics2D g = gfx(im);
        if (i > 8) { g.setColor(new Color(c)); g.fillRect(0, 8, 64, 16); }
        // Balls 1..15 get a white 16-pixel disc with their number; passing -1 (white) as the
        // colour under it makes the number black; the cue ball 0 stays plain.
        if (i > 0) { g.setColor(Color.WHITE); g.fillOval(24, 8, 16, 16); word(g, "" + i, 24, 8, 16, 16, -1); }
        return im;
    }
}
