package standin;

import app.render.ByteReader;
import app.render.Crc32;
import app.render.SessionData;
import app.render.VarEntry;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in data for the game's server: the least cache the client's start needs to reach the title
 * screen (GameClient.processLoading stages 0 and 1, ViewHelper.setupTitleScreen) and to show the
 * world list, and a loc with a map element for the game's minimap, in GameServer's folder layout,
 * which GameServer writes when its folder is empty. Every group holds one file named "". Archives
 * the title does not use have no groups.
 */
public final class TestCache {

    public static void write(File folder) throws IOException {
        Map<Integer, Map<String, byte[]>> archives = new LinkedHashMap<>();
        for (int archive = 0; archive < 16; archive++) {
            archives.put(archive, new LinkedHashMap<>());
        }
        // one texture record (SpriteBank): id, flag, one frame of file 0, its weight, mode, speed
        archives.get(9).put("", new byte[] {0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        // the title music track is looked up by name; its data is never served
        archives.get(6).put("scape main", new byte[0]);
        // the fonts are copies of the machine's DejaVu Sans, at their sizes
        font(archives, (String) SessionData.fontP11Full.data, new Font("DejaVu Sans", Font.PLAIN, 11));
        font(archives, (String) SessionData.fontP12Full.data, new Font("DejaVu Sans", Font.PLAIN, 12));
        font(archives, (String) SessionData.fontB12Full.data, new Font("DejaVu Sans", Font.BOLD, 12));
        font(archives, (String) SessionData.fontVerdana11.data, new Font("DejaVu Sans", Font.PLAIN, 11));
        font(archives, (String) SessionData.fontVerdana13.data, new Font("DejaVu Sans", Font.PLAIN, 13));
        font(archives, (String) SessionData.fontVerdana15.data, new Font("DejaVu Sans", Font.PLAIN, 15));
        for (String name : new String[] {"logo", "options_radio_buttons,0"}) {
            archives.get(8).put(name, sprites(1, 16, 16, 0xC0A040));
        }
        // the login screen's buttons lie up to 341 px below the box's top (ClientState2)
        archives.get(8).put("titlebox", sprites(1, 360, 200, 0xC0A040));
        // the world list (WorldSelectScreen): its buttons (free, members), sort arrows and stars
        archives.get(8).put("sl_back", sprites(2, 88, 19, 0x807060));
        archives.get(8).put("sl_arrows", sprites(4, 15, 15, 0xC0A040));
        archives.get(8).put("sl_stars", sprites(2, 10, 10, 0xC0A040));
        // the in-game sprites (GameClient.processLoading, stage 1)
        archives.get(8).put("minimap_dots", sprites(7, 3, 3, 0xFFFF00));
        archives.get(8).put("minimap_markers", sprites(2, 10, 10, 0xFF0000));
        archives.get(8).put("scrollbar", sprites(2, 16, 16, 0x807060));
        archives.get(8).put("compass", sprites(1, 51, 51, 0xC0A040));
        archives.get(8).put("head_icons", sprites(8, 24, 24, 0xC0A040));
        archives.get(8).put("head_markers", sprites(8, 24, 24, 0xC0A040));
        // the cross at a click: four yellow frames for a walk, four red for an option
        byte[][] cross = new byte[8][16 * 16];
        for (int frame = 0; frame < 8; frame++) {
            Arrays.fill(cross[frame], (byte) (frame < 4 ? 1 : 2));
        }
        archives.get(8).put("cross", sprites(cross, 16, 16, 0xFFFF00, 0xFF0000));
        // Config groups go by id, not name: loc 0 (group 6), a ground decoration of model 0 (an
        // empty one, Model3.load's layout), shows map element 0 (group 35, the layout
        // ObjectDef.load reads), whose sprite is a cyan square.
        archives.get(7).put("", new byte[6]);
        archives.get(2).put("6", new byte[] {1, 1, 0, 0, 22, 82, 0, 0, 0});
        archives.get(2).put("35", new byte[] {1, 0, (byte) archives.get(8).size(), 0});
        archives.get(8).put("map_element", sprites(1, 8, 8, 0x00FFFF));
        byte[] lengths = new byte[256];
        Arrays.fill(lengths, (byte) 8);
        archives.get(10).put("huffman", lengths);
        archives.get(10).put("titlewide.jpg", titleImage());

        ByteReader master = new ByteReader(new byte[16 * 8]);
        for (int archive = 0; archive < 16; archive++) {
            Map<String, byte[]> groups = archives.get(archive);
            byte[] index = groups == null ? null : container(index(archive, groups, folder));
            master.writeIntBigEndian(index == null ? 0 : Crc32.compute(0, index.length, index));
            master.writeIntBigEndian(0);
            if (index != null) {
                save(folder, 255, archive, index);
            }
        }
        save(folder, 255, 255, container(master.buffer));
    }

    // Format 5 with names: ids, name hashes, CRCs, versions, file counts, file ids, file name hashes.
    private static byte[] index(int archive, Map<String, byte[]> groups, File folder) throws IOException {
        int n = groups.size();
        ByteReader out = new ByteReader(new byte[4 + n * 22]);
        out.writeByte(5);
        out.writeByte(1);
        out.writeShortOrderA(n);
        int[] ids = new int[n];
        int group = 0;
        for (String name : groups.keySet()) {
            ids[group] = archive == 2 ? Integer.parseInt(name) : group;
            out.writeShortOrderA(ids[group] - (group == 0 ? 0 : ids[group - 1]));
            group++;
        }
        for (String name : groups.keySet()) {
            out.writeIntBigEndian(VarEntry.hashName(name));
        }
        group = 0;
        for (byte[] file : groups.values()) {
            byte[] data = container(file);
            out.writeIntBigEndian(Crc32.compute(0, data.length, data));
            if (file.length > 0) {
                save(folder, archive, ids[group], data);
            }
            group++;
        }
        for (int i = 0; i < n; i++) {
            out.writeIntBigEndian(0);
        }
        for (int i = 0; i < n; i++) {
            out.writeShortOrderA(1);
        }
        for (int i = 0; i < n; i++) {
            out.writeShortOrderA(0);
        }
        for (int i = 0; i < n; i++) {
            out.writeIntBigEndian(VarEntry.hashName(""));
        }
        return out.buffer;
    }

    // A font as WorldMapArea.decode reads it: its glyphs drawn by java.awt, one 16 x 18 cell each
    // from the top of the ascent, and the metrics: 256 advance widths, then the ascent.
    private static void font(Map<Integer, Map<String, byte[]>> archives, String name, Font font) {
        BufferedImage cell = new BufferedImage(16, 18, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = cell.createGraphics();
        graphics.setFont(font);
        FontMetrics fontMetrics = graphics.getFontMetrics();
        byte[] metrics = new byte[257];
        byte[][] ink = new byte[256][16 * 18];
        for (int c = 0; c < 256; c++) {
            graphics.setBackground(new Color(0, true));
            graphics.clearRect(0, 0, 16, 18);
            graphics.drawString(String.valueOf((char) c), 0, fontMetrics.getAscent());
            metrics[c] = (byte) fontMetrics.charWidth(c);
            for (int p = 0; p < 16 * 18; p++) {
                ink[c][p] = (byte) (cell.getRGB(p % 16, p / 16) >>> 31);
            }
        }
        metrics[256] = (byte) fontMetrics.getAscent();
        archives.get(13).put(name, metrics);
        archives.get(8).put(name, sprites(ink, 16, 18, 0xFFFFFF));
    }

    private static byte[] sprites(int count, int width, int height, int rgb) {
        byte[][] ink = new byte[count][width * height];
        for (byte[] sprite : ink) {
            Arrays.fill(sprite, (byte) 1);
        }
        return sprites(ink, width, height, rgb);
    }

    // Sprites as TileOverlay.decodeArchive reads them: pixels (a palette index, from 1, where inked),
    // palette, then the trailer.
    private static byte[] sprites(byte[][] ink, int width, int height, int... palette) {
        int count = ink.length;
        ByteReader out = new ByteReader(new byte[count * (1 + width * height) + palette.length * 3 + 7 + count * 8]);
        for (byte[] sprite : ink) {
            out.writeByte(0);
            out.writeBytes(sprite.length, sprite);
        }
        for (int rgb : palette) {
            out.writeMediumBigEndian(rgb);
        }
        out.writeShortOrderA(width);
        out.writeShortOrderA(height);
        out.writeByte(palette.length);
        for (int field = 0; field < 4; field++) {
            for (int i = 0; i < count; i++) {
                out.writeShortOrderA(field == 2 ? width : field == 3 ? height : 0);
            }
        }
        out.writeShortOrderA(count);
        return out.buffer;
    }

    private static byte[] titleImage() throws IOException {
        BufferedImage image = new BufferedImage(765, 503, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 503; y++) {
            for (int x = 0; x < 765; x++) {
                image.setRGB(x, y, (x / 3) << 16 | (y / 2) << 8 | 0x40);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    // Uncompressed container: compression 0, length, data.
    private static byte[] container(byte[] data) {
        ByteReader out = new ByteReader(new byte[5 + data.length]);
        out.writeByte(0);
        out.writeIntBigEndian(data.length);
        out.writeBytes(data.length, data);
        return out.buffer;
    }

    private static void save(File folder, int archive, int group, byte[] data) throws IOException {
        File dir = new File(folder, Integer.toString(archive));
        dir.mkdirs();
        Files.write(new File(dir, group + ".dat").toPath(), data);
    }
}
