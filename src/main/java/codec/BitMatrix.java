/*
 * Stores a width-by-height grid of byte cells in rows indexed by y, and renders it as text with
 * two characters per cell.
 */
package codec;

public final class BitMatrix {
    public final byte[][] rows;
    public final int width;
    public final int height;

    public BitMatrix(int width, int height) {
        this.rows = new byte[height][width];
        this.width = width;
        this.height = height;
    }
    
    /**
     * Arguments come as x then y, but the array is indexed [y][x]. Coordinates outside the grid
     * throw ArrayIndexOutOfBoundsException.
     */
    public final byte get(int x, int y) {
        return rows[y][x];
    }

    /**
     * The int is cast to byte, so only its low 8 bits are kept; set(x, y, 257) stores 1.
     */
    public final void set(int x, int y, int b) {
        rows[y][x] = (byte) b;
    }

    public final void setBit(boolean bit, int x, int y) {
        rows[y][x] = (byte) (bit ? 1 : 0);
    }

    @Override
    public final String toString() {
        // 初始容量
        StringBuilder builder = new StringBuilder(this.width * 2 * this.height + 2);

        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                byte bit = rows[y][x];
                switch (bit) {
                    case 0:
                        builder.append(" 0");
                        break;
                    case 1:
                        builder.append(" 1");
                        break;
                    // Any value other than 0 or 1 prints as two spaces, so a 2x1 matrix holding 1
                    // and 5 renders as " 1  " followed by a newline.
                    default:
                        builder.append("  ");
                        break;
                }
            }
            builder.append('\n');
        }

        return builder.toString();
    }
}
