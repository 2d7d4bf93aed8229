/*
 * Unpacks the jar named by the first argument into the folder named by the second, skipping
 * directories and META-INF entries. Every other entry is written out under its own path, and only
 * .class entries are changed on the way. main streams each entry and hands class bytes to rename,
 * which rewrites the constant pool's UTF-8 strings and copies all other bytes unchanged.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step: unpacks a jar into a folder, renaming android/support/v4/app/ to
 * androidx/fragment/app/ in every class file's constant pool, as Jetifier does for a Gradle build.
 * Usage: java build/Jetify.java in.jar outFolder
 */
public class Jetify {
    public static void main(String[] args) throws IOException {
        try (ZipFile jar = new ZipFile(args[0])) {
            for (Enumeration<? extends ZipEntry> e = jar.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
                // The whole entry is read into memory because rename parses it as one byte array.
                byte[] bytes = jar.getInputStream(entry).readAllBytes();
                if (entry.getName().endsWith(".class")) bytes = rename(bytes);
                Path out = Paths.get(args[1], entry.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, bytes);
            }
        }
    }

    private static byte[] rename(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // The magic number (4 bytes) plus the minor and major versions (2 bytes each) make exactly
        // the 8 bytes of one long.
        out.writeLong(in.readLong()); // magic and version
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indexes run from 1 to count - 1. Tags 5 and 6 (long and double) take two slots,
        // hence the extra i++; every other tag fixes how many bytes follow it.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // The replace works anywhere inside a string, so descriptors such as
                // Landroid/support/v4/app/Fragment; change too. The prefix shrinks from 23 to 22
                // bytes per match, and writeUTF writes the new length.
                case 1: out.writeUTF(in.readUTF().replace("android/support/v4/app/", "androidx/fragment/app/")); break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                default: out.writeInt(in.readInt()); break;
            }
        }
        // Everything after the pool refers to pool entries only by index, and no index moves, so
        // it is copied as is.
        out.write(in.readAllBytes());
        return buffer.toByteArray();
    }
}
