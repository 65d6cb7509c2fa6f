/*
 * Pairs an int tile id with a Boundary, the value handed to NewTileSupplier.getTile. Both fields
 * are set once by the constructor and only read afterwards.
 */
package co.dalladex.locee;

public class TileInfo {
    private int tileId;
    private Boundary boundary;

    /**
     * Stores the boundary reference as given without a null check; toString then prints null for
     * it.
     */
    public TileInfo(int tileId, Boundary boundary) {
        this.tileId = tileId;
        this.boundary = boundary;
    }

    @Override
    public String toString() {
        return "TileInfo{" +
                "tileId=" + tileId +
                ", boundary=" + boundary +
                '}';
    }

    public Boundary getBoundary() {
        return boundary;
    }

    public int getTileId() {
        return tileId;
    }
}
