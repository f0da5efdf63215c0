/*
 * Part of the local server (see LocalServer): writes the folder of sample media that the start
 * command serves, all made by code: tiny WAV tones, silent MP3 frames, MP4-ish files (ftyp, moov
 * with mvhd, mdat), PNG covers and an index.json with titles, channels, a login-only item and a
 * playlist of the others.
 */
package com.belritra.localserver;

import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class SampleMedia {
    /** file, title, seconds, tone (Hz) or cover colour[, login-only] */
    private static final Object[][] SAMPLES = {
            {"Morning Light/sunrise_theme.wav", "Sunrise Theme", 4, 440},
            {"Morning Light/quiet_piano.wav", "Quiet Piano", 3, 262},
            {"City Sounds/night_drive.mp3", "Night Drive", 5, 0x3366cc},
            {"City Sounds/rain_on_glass.mp3", "Rain on Glass", 3, 0x669999},
            {"Travel Films/harbour_walk.mp4", "Harbour Walk", 6, 0xcc6633},
            {"Travel Films/mountain_road.mp4", "Mountain Road", 4, 0x339966},
            {"Travel Films/sunset_ferry.mp3", "Sunset Ferry", 3, 0x993366, true},
    };

    public static void write(File folder) throws IOException {
        List<Object> items = new ArrayList<>(), files = new ArrayList<>();
        for (Object[] s : SAMPLES) {
            File file = new File(folder, (String) s[0]);
            file.getParentFile().mkdirs();
            int seconds = (Integer) s[2], value = (Integer) s[3];
            String name = (String) s[0];
            if (name.endsWith(".wav")) {
                wav(file, seconds, value);
            } else {
                if (name.endsWith(".mp3")) mp3(file, seconds);
                else mp4(file, seconds);
                png(new File(file.getParent(), file.getName().replaceAll("\\.\\w+$", ".png")), value);
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("file", name);
            item.put("title", s[1]);
            item.put("duration", seconds / 60 + ":" + String.format("%02d", seconds % 60));
            items.add(item);
            if (s.length > 4) item.put("login", true);
            else files.add(name);
        }
        Map<String, Object> playlist = new LinkedHashMap<>();
        playlist.put("id", "PLeveningmix");
        playlist.put("title", "Evening Mix");
        playlist.put("creator", "Local Radio");
        playlist.put("files", files);
        Map<String, Object> index = new LinkedHashMap<>();
        index.put("items", items);
        index.put("playlists", List.of(playlist));
        Files.write(new File(folder, "index.json").toPath(),
                new GsonBuilder().setPrettyPrinting().create().toJson(index).getBytes(StandardCharsets.UTF_8));
    }

    /** A sine tone: PCM WAV, 8 kHz, mono, 16 bits. */
    public static void wav(File file, int seconds, int hz) throws IOException {
        int rate = 8000, samples = rate * seconds;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + samples * 2));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeInt(Integer.reverseBytes(rate * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples * 2));
        for (int i = 0; i < samples; i++) {
            out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate))));
        }
        Files.write(file.toPath(), bytes.toByteArray());
    }

    /** Silent MPEG-1 Layer III frames: 128 kbps, 44.1 kHz, mono, 417 bytes and 1152 samples each. */
    public static void mp3(File file, int seconds) throws IOException {
        int frames = seconds * 44100 / 1152;
        byte[] data = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            data[i * 417] = (byte) 0xff;
            data[i * 417 + 1] = (byte) 0xfb;
            data[i * 417 + 2] = (byte) 0x90;
            data[i * 417 + 3] = (byte) 0xc4;
        }
        Files.write(file.toPath(), data);
    }

    /** An ISO media file with its duration in mvhd and a filler mdat. */
    public static void mp4(File file, int seconds) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(24);
        out.writeBytes("ftypisom");
        out.writeInt(0);
        out.writeBytes("isommp41");
        out.writeInt(116);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(1000);
        out.writeInt(seconds * 1000);
        out.writeInt(0x00010000);
        out.writeShort(0x0100);
        out.write(new byte[10]);
        for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) out.writeInt(m);
        out.write(new byte[24]);
        out.writeInt(2);
        int filler = seconds * 8000;
        out.writeInt(8 + filler);
        out.writeBytes("mdat");
        for (int i = 0; i < filler; i++) out.write(i * 31);
        Files.write(file.toPath(), bytes.toByteArray());
    }

    public static void png(File file, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) image.setRGB(x, y, new Color(rgb).brighter().getRGB() - (x + y < 64 ? 0 : 0x202020));
        }
        ImageIO.write(image, "png", file);
    }
}
