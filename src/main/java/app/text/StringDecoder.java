package app.text;

public class StringDecoder {

    private static final String[] charChunks = {""};

    private static final String[] indexChunks = {"",
            ""};

    private static final String[] offsetTable = {""};

    /**
     * Decode string by its table entry index.
     */
    public static String decodeString(int index) {
        int offsetChunk = index / 4096;
        int offsetIndex = index % 4096;
        int nextChunk = (index + 1) / 4096;
        int nextIndex = (index + 1) % 4096;

        // Two 32-bit metadata integers from offsetTable
        String offsetStr = offsetTable[offsetChunk];
        String nextStr = offsetTable[nextChunk];
        int offset = ((int) offsetStr.charAt(offsetIndex * 2)) |
                ((int) offsetStr.charAt(offsetIndex * 2 + 1) << 16);
        int nextOffset = ((int) nextStr.charAt(nextIndex * 2)) |
                ((int) nextStr.charAt(nextIndex * 2 + 1) << 16);
        int length = nextOffset - offset;
        char[] result = new char[length];
        // After reading entry offset, read indices from table
        for (int i = 0; i < length; i++) {
            int chunkIndex = offset / 8192;
            int indexChar = offset % 8192;
            int charIndex = (int) indexChunks[chunkIndex].charAt(indexChar);
            int charChunk = charIndex / 8192;
            int charOffset = charIndex % 8192;
            result[i] = charChunks[charChunk].charAt(charOffset);
            offset++;
        }
        return new String(result);
    }
}
