// Stand-in for the store's API server (it can't be had): see the class comment below and README.md.
package com.fennodor.server;

import com.model.HoldBook;
import com.security.DecryptionProcess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the store's API server stand-in: makes the files it serves from the data. EPUBs (XHTML
 * entries encrypted the way com.security.DecryptionProcess reads them), plain PDFs, solid-colour PNG
 * covers and banners, and a short WAV tone.
 */
final class BookFiles {

    /** Fixed entry time, so a book's bytes and CRC are the same on every start. */
    private static final long TIME = 1700000000000L;

    private BookFiles() {
    }

    /** A chapter: its title and paragraphs (lines). */
    static final class Chapter {
        final String title;
        final List<String> lines = new ArrayList<>();

        Chapter(String title) {
            this.title = title;
        }
    }

    /** Chapters of a text where each chapter starts with a line "# title". */
    static List<Chapter> chapters(String text) {
        List<Chapter> list = new ArrayList<>();
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.startsWith("# "))
                list.add(new Chapter(line.substring(2).trim()));
            else if (line.length() > 0 && !list.isEmpty())
                list.get(list.size() - 1).lines.add(line);
        }
        return list;
    }

    /**
     * An EPUB 2 book: a title page and the chapters, each in the spine and the NCX table of
     * contents, and the cover (PNG) named by the OPF's cover meta. Every XHTML entry is encrypted with the book's password.
     */
    static byte[] epub(String id, String title, String author, boolean rtl, List<Chapter> chapters, String password, byte[] cover) {
        String lang = rtl ? "fa" : "en", dir = rtl ? "rtl" : "ltr";
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
        List<String[]> docs = new ArrayList<>();
        docs.add(new String[]{"title", title, "<h1>" + esc(title) + "</h1><p>" + esc(author) + "</p>"});
        for (int i = 0; i < chapters.size(); i++) {
            StringBuilder body = new StringBuilder("<h2>" + esc(chapters.get(i).title) + "</h2>");
            for (String line : chapters.get(i).lines)
                body.append("<p>").append(esc(line)).append("</p>");
            docs.add(new String[]{"ch" + (i + 1), chapters.get(i).title, body.toString()});
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry first = new ZipEntry("mimetype");
            first.setMethod(ZipEntry.STORED);
            first.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            first.setCrc(crc.getValue());
            put(zip, first, mimetype);
            put(zip, new ZipEntry("META-INF/container.xml"), utf8("<?xml version=\"1.0\"?>\n<container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" "
                    + "media-type=\"application/oebps-package+xml\"/></rootfiles></container>"));
            for (int i = 0; i < docs.size(); i++) {
                String name = docs.get(i)[0];
                manifest.append("<item id=\"").append(name).append("\" href=\"").append(name)
                        .append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"").append(name).append("\"/>");
                nav.append("<navPoint id=\"np").append(i + 1).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>")
                        .append(esc(docs.get(i)[1])).append("</text></navLabel><content src=\"").append(name).append(".xhtml\"/></navPoint>");
                String xhtml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\""
                        + lang + "\" dir=\"" + dir + "\"><head><title>" + esc(docs.get(i)[1]) + "</title></head><body>"
                        + docs.get(i)[2] + "</body></html>\n";
                put(zip, new ZipEntry("OEBPS/" + name + ".xhtml"), encrypt(utf8(xhtml), password));
            }
            put(zip, new ZipEntry("OEBPS/cover.png"), cover);
            put(zip, new ZipEntry("OEBPS/content.opf"), utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + esc(title) + "</dc:title><dc:creator>"
                    + esc(author) + "</dc:creator><dc:language>" + lang + "</dc:language><dc:identifier id=\"bookid\">store-" + id
                    + "</dc:identifier><meta name=\"cover\" content=\"cover\"/></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" "
                    + "media-type=\"application/x-dtbncx+xml\"/><item id=\"cover\" href=\"cover.png\" media-type=\"image/png\"/>"
                    + manifest + "</manifest><spine toc=\"ncx\" page-progression-direction=\"" + dir + "\">" + spine + "</spine></package>"));
            put(zip, new ZipEntry("OEBPS/toc.ncx"), utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\"store-"
                    + id + "\"/></head><docTitle><text>" + esc(title) + "</text></docTitle><navMap>" + nav + "</navMap></ncx>"));
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ZipOutputStream zip, ZipEntry entry, byte[] data) throws IOException {
        entry.setTime(TIME);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * The way DecryptionProcess reads an entry, reversed: the bytes as hex text, padded with spaces
     * to whole blocks, AES/CBC/NoPadding with the key PA(OOPP) + password and the IV PA(EFK), both
     * taken from the app's own classes.
     */
    static byte[] encrypt(byte[] plain, String password) {
        StringBuilder hex = new StringBuilder();
        for (byte b : plain)
            hex.append(String.format("%02x", b & 0xff));
        while (hex.length() % 16 != 0)
            hex.append(' ');
        try {
            Field efk = DecryptionProcess.class.getDeclaredField("EFK");
            efk.setAccessible(true);
            byte[] iv = HoldBook.PA((int[]) efk.get(null)).getBytes();
            byte[] key = (HoldBook.PA(HoldBook.OOPP) + password).getBytes();
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(hex.toString().getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The labels of an EPUB's NCX table of contents, in order. */
    static List<String> toc(byte[] epub) {
        List<String> labels = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(epub))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (!e.getName().endsWith(".ncx"))
                    continue;
                String ncx = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("<navLabel>\\s*<text>(.*?)</text>", Pattern.DOTALL).matcher(ncx);
                while (m.find())
                    labels.add(m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return labels;
    }

    /** A PDF with one page per chapter (Helvetica, so only the Latin characters of the text show). */
    static byte[] pdf(String title, List<Chapter> chapters) {
        List<String> objects = new ArrayList<>();
        int pages = chapters.size();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++)
            kids.append(5 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        objects.add("<< /Title (" + pdfText(title) + ") >>");
        for (int i = 0; i < pages; i++) {
            StringBuilder s = new StringBuilder("BT /F1 16 Tf 50 790 Td (" + pdfText(chapters.get(i).title) + ") Tj /F1 11 Tf");
            for (String line : chapters.get(i).lines)
                for (int p = 0; p < line.length(); p += 80)
                    s.append(" 0 -16 Td (").append(pdfText(line.substring(p, Math.min(line.length(), p + 80)))).append(") Tj");
            s.append(" 0 -30 Td (").append(i + 1).append(" / ").append(pages).append(") Tj ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (6 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets)
            pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R /Info 4 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String pdfText(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray())
            if (c >= 32 && c < 127)
                b.append(c == '(' || c == ')' || c == '\\' ? "\\" + c : String.valueOf(c));
        return b.toString().trim();
    }

    /** A PNG of one colour. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9));
            byte[] row = new byte[1 + 3 * width];
            for (int x = 0; x < width; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < height; y++)
                z.write(row);
            z.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", new byte[]{(byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
                    (byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32(data.length));
        out.write(t);
        out.write(data);
        out.write(int32((int) crc.getValue()));
    }

    /** Half a second of a 440 Hz tone, 8 kHz 8-bit mono WAV. */
    static byte[] wav() {
        int n = 4000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(le(36 + n));
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(le(16));
        out.writeBytes(new byte[]{1, 0, 1, 0});
        out.writeBytes(le(8000));
        out.writeBytes(le(8000));
        out.writeBytes(new byte[]{1, 0, 8, 0});
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(le(n));
        for (int i = 0; i < n; i++)
            out.write((int) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        return out.toByteArray();
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] le(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
