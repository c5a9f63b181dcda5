/*
 * A tile layer that fills its grid from one of five built-in layouts, chosen by
 * GameState.difficulty. Each layout is a flat array of 48 tile indices that loadLevelLayout places
 * cell by cell, working out each column and row from the array index and the layer's column count.
 * fillCells sets every cell to one tile, for example to clear the grid.
 */
package singleplayer.loader;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

import singleplayer.GameState;

public final class LevelLayer extends TiledLayer {
  /**
   * Static, so it holds the GameState of the most recently built layer.
   */
  private static GameState gameContext;
  private int columns;
  private int rows;
  /**
   * Scratch values for the column and row of the cell being placed. After a load they hold the
   * last cell written.
   */
  private int cellX;
  private int cellY;
  /**
   * The last layout loaded, exposed for other code. It stays null until loadLevelLayout meets a
   * difficulty from 0 to 4.
   */
  public int[] cellData;

  public LevelLayer(int columns, int rows, Image image, int tileWidth, int tileHeight, GameState gameState) {
   super(columns, rows, image, tileWidth, tileHeight);
   gameContext = gameState;
   this.columns = columns;
   this.rows = rows;
  }

  /**
   * TiledLayer treats index 0 as an empty cell, so fillCells(0) blanks the whole grid.
   */
  public final void fillCells(int tileIndex) {
   for(int column = 0; column < this.columns; ++column) {
    for(int row = 0; row < this.rows; ++row) {
     this.setCell(column, row, tileIndex);
    }
   }
  }

  // Each layout lists tile indices row by row
  public final void loadLevelLayout() {
   // A difficulty outside 0 to 4 leaves both the grid and cellData unchanged.
   switch(GameState.difficulty) {
    case 0:
     this.cellData = new int[] { 0, 0, 0, 0, 0, 0, 26, 21, 14, 0, 0, 0, 10, 10, 9, 10, 10, 0, 10, 10, 9, 10, 10, 0, 20, 21, 19, 21, 14, 0, 23, 14, 9, 10, 26, 0, 9, 9, 9, 10, 10, 0, 0, 0, 0, 0, 0, 0 };
     for(int index = 0; index < this.cellData.length; ++index) {
      // Index i goes to column i % columns and row i / columns. For example, with 6 columns, index
      // 13 goes to column 1, row 2. setCell throws if a derived row or column falls outside the
      // grid.
      this.cellX = index % this.columns;
      this.cellY = index / this.columns;
      this.setCell(this.cellX, this.cellY, this.cellData[index]);
     }
     return;
    case 1:
     this.cellData = new int[] { 0, 0, 0, 0, 0, 0, 26, 21, 14, 10, 10, 10, 10, 10, 9, 10, 10, 10, 20, 21, 35, 21, 14, 10, 9, 10, 20, 14, 9, 10, 23, 21, 8, 9, 26, 0, 9, 20, 5, 8, 10, 10, 0, 0, 0, 0, 0, 0 };
     for(int index = 0; index < this.cellData.length; ++index) {
      this.cellX = index % this.columns;
      this.cellY = index / this.columns;
      this.setCell(this.cellX, this.cellY, this.cellData[index]);
     }
     return;
    case 2:
     this.cellData = new int[] { 0, 0, 0, 0, 0, 0, 26, 21, 14, 0, 0, 0, 20, 14, 9, 20, 14, 0, 9, 26, 35, 8, 9, 0, 26, 21, 14, 20, 33, 0, 20, 21, 19, 8, 26, 0, 23, 14, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
     for(int index = 0; index < this.cellData.length; ++index) {
      this.cellX = index % this.columns;
      this.cellY = index / this.columns;
      this.setCell(this.cellX, this.cellY, this.cellData[index]);
     }
     return;
    case 3:
     this.cellData = new int[] { 0, 0, 0, 0, 0, 0, 26, 21, 14, 0, 0, 0, 20, 21, 35, 21, 14, 0, 9, 20, 5, 21, 8, 0, 9, 9, 26, 21, 14, 0, 29, 16, 10, 20, 31, 0, 9, 9, 20, 8, 10, 0, 0, 0, 0, 0, 0, 0 };
     for(int index = 0; index < this.cellData.length; ++index) {
      this.cellX = index % this.columns;
      this.cellY = index / this.columns;
      this.setCell(this.cellX, this.cellY, this.cellData[index]);
     }
     return;
    case 4:
     this.cellData = new int[] { 0, 0, 0, 0, 0, 0, 26, 21, 14, 0, 0, 0, 20, 21, 35, 21, 14, 0, 23, 21, 14, 20, 16, 0, 9, 20, 25, 8, 9, 0, 29, 8, 10, 20, 31, 0, 9, 20, 17, 8, 10, 0, 0, 0, 0, 0, 0, 0 };
     for(int index = 0; index < this.cellData.length; ++index) {
      this.cellX = index % this.columns;
      this.cellY = index / this.columns;
      this.setCell(this.cellX, this.cellY, this.cellData[index]);
     }
     break;
    default:
     break;
   }
  }
}
