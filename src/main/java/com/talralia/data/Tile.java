/*
 * Holds one map tile as plain mutable data: a full image and a thumbnail bitmap, a string key, a
 * row and column, an Envelope extent and an integer index. Each field is read and written through
 * its own getter and setter, with no checks.
 */
package com.talralia.data;

import android.graphics.Bitmap;

import com.talralia.overlay.geo.Envelope;

public class Tile {
  private Bitmap image;
  private Bitmap thumbnail;
  private String key;
  private int row, column;
  private Envelope extent = null;
  /**
   * Starts at -1, so getIndex returns -1 for a tile whose index was never set; extent likewise
   * stays null until setExtent is called.
   */
  private int index = -1;

  public Tile() {
  }

  public final Envelope getExtent() {
    return this.extent;
  }

  public final void setExtent(Envelope extent) {
    this.extent = extent;
  }

  public final Bitmap getImage() {
    return this.image;
  }

  public final void setImage(Bitmap image) {
    this.image = image;
  }

  public final void setThumbnail(Bitmap thumbnail){
    this.thumbnail = thumbnail;
  }

  public final Bitmap getThumbnail(){
    return this.thumbnail;
  }

  public final int getIndex() {
    return this.index;
  }

  public final void setIndex(int index) {
    this.index = index;
  }

  public final String getKey() {
    return this.key;
  }

  public final void setKey(String key) {
    this.key = key;
  }

  public final int getRow(){
    return this.row;
  }

  public final void setRow(int row) {
    this.row = row;
  }

  public final int getColumn(){
    return this.column;
  }

  public final void setColumn(int column) {
    this.column = column;
  }
}
