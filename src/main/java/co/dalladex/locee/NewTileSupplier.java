/*
 * Callback with one void method taking a TileInfo; @Keep stops Android code shrinking from
 * removing or renaming it.
 */
package co.dalladex.locee;

import androidx.annotation.Keep;

@Keep
public interface NewTileSupplier {
     void getTile(TileInfo tileInfo);
}
