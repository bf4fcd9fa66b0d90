// Stand-in for Minecraft (not the game): reads and writes a compound tag file.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class NbtIo {
    public static void write(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // No root type byte or name comes first, unlike Minecraft's format.
            tag.write(out);
        }
    }

    public static CompoundTag read(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            return (CompoundTag) Tag.read((byte) 10, in);
        }
    }
}
