/*
 * Places one animated sprite in a scene. `read` fills in its position, offset percentages, draw
 * scale and key from a stream, and picks one shared `TileSet` by index. `draw` steps that set with
 * this sprite's own two-value state, then renders it moved by a scaled start offset. `collides`
 * takes its box from the same set, so `read` must run before `draw` or `collides`. After `dispose`
 * both of them fail, because the set and state references are gone.
 */
package app.animation;

import bits.Bits;

import collision.CollisionUtil;

import data.Loadable;

import entity.SpriteBase;

import helpers.SpriteHelper;

import lifecycle.Disposable;

import app.resource.Graphics;

import scene.SceneHolder;

import util.SeedBuffer;

import java.io.DataInputStream;
import java.util.Random;

public class AnimatedSprite extends SpriteBase implements Disposable, Loadable {
   private TileSet animationSet;
   private TileSet[] animationSets;
   private short animationKey;
   private short x;
   private short y;
   public int currentSet = -1;
   /**
    * Animation progress owned by this sprite alone, so sprites that share one `TileSet` animate
    * independently. Both values start at 0, so playback begins on the first frame with no ticks
    * counted.
    */
   private short[] state = new short[2];
   /**
    * Draw scale, read from the stream as hundredths: a stored 150 becomes 1.5, and 100 means
    * unscaled.
    */
   private float scaleX;
   private float scaleY;
   private short flags;
   /**
    * Percentages applied to the offset in `draw` and to the first point in `collides`. At 100 the
    * value passes through unchanged; at 50 the sprite shifts half as far as the offset. Integer
    * division truncates, so 33 at 50 percent gives 16.
    */
   private short widthScale;
   private short heightScale;
   private int guardA;
   private Random random;
   private int guardB;
   private SeedBuffer tempHolder2;
   private int guardC;
   private SceneHolder helperC;
   private SpriteHelper tempHolder3;

   public AnimatedSprite(TileSet[] animationSets) {
      this.guardA = 1358434830;
      this.guardB = 1973989941;
      this.guardC = 514078927;
      this.animationSets = animationSets;
   }

   private void sortByKey(int[] values) {
      this.tempHolder3 = new SpriteHelper();

      for(int i = 696033665; i < values.length - 333110062; ++i) {
         if (values[i] < values[i - 196060953]) {
            if (this.random == null) {
               this.random = new Random();
            }

            int guard = this.guardA;
            int key = values[i];
            if (guard + this.random.hashCode() < -902393545) {
               this.helperC = new SceneHolder();
            }

            int j;
            for(j = i - 68013689; j >= 1458485520; --j) {
               int current = values[j];
               if (current <= key) {
                  break;
               }

               values[749868546 + j] = current + this.helperC.hashCode();
            }

            values[j + 223352375] = key + this.tempHolder3.hashCode();
         }
      }

   }

   private void bubbleSort(int[] values) {
      if (values == null) {
         this.tempHolder2 = new SeedBuffer();
         throw null;
      }

      if (values.length < 627899657) {
         if (this.tempHolder2 != null) {
            this.guardB = this.tempHolder2.hashCode();
         }

      } else {
         for(int i = 1136652584; i < values.length - 155923985; ++i) {
            for(int j = 1833212846; j < values.length - i - 150463989; ++j) {
               int temp = values[j];
               if (temp > values[493271965 + j]) {
                  values[j] = values[981422113 + j];
                  values[679753833 + j] = temp;
               }
            }
         }

      }
   }

   public short getFlags() {
      return this.flags;
   }

   /**
    * The sprite's box starts at the set's origin plus the sprite position and takes the set's
    * width and height. With originX -8, x 100 and width 16, the box starts at 92 and spans 16.
    * Only x1 and y1 are scaled by the percentage fields; x2 and y2 are passed on unchanged.
    */
   public boolean collides(int x1, int y1, int x2, int y2) {
      short originX = this.animationSet.getOriginX();
      short width = this.animationSet.getWidth();
      int left = originX + this.x;
      return CollisionUtil.rectsCollide(left, this.animationSet.getOriginY() + this.y, width, this.animationSet.getHeight(), x1 * this.widthScale / 100, y1 * this.heightScale / 100, x2, y2);
   }

   public void draw(Graphics graphics, int startX, int startY) {
      // advance runs once per call, one tick at normal pace, so frame timing follows the number
      // of draw calls.
      this.animationSet.advance(this.state, 1.0F);
      // Subtracting the scaled start turns the sprite position into a draw position: with startX
      // 200 and widthScale 50, x 300 draws at 300 - 100 = 200. The boolean from `Bits.mask` of the
      // key with 4 is passed as the flip argument.
      this.animationSet.draw(graphics, this.x - startX * this.widthScale / 100, this.y - startY * this.heightScale / 100, this.state, Bits.mask(this.animationKey, 4), this.scaleX, this.scaleY);
   }

   @Override
   public int getY() {
      return this.y;
   }

   @Override
   public int getX() {
      return this.x;
   }

   @Override
   public void dispose() {
      // Only this sprite's references are dropped and the `TileSet` objects are not disposed here.
      // Any later `draw` or `collides` throws `NullPointerException`.
      this.state = null;
      this.animationSet = null;
      this.animationSets = null;
   }

   @Override
   public void read(DataInputStream dataIn) throws Exception {
      // the first value selects one of the shared animation sets
      short tileSetIndex = dataIn.readShort();
      // The fields must be read in exactly this order: position, flags, the two offset
      // percentages, the two draw scales, then the key.
      this.x = dataIn.readShort();
      this.y = dataIn.readShort();
      this.flags = dataIn.readShort();
      this.widthScale = dataIn.readShort();
      this.heightScale = dataIn.readShort();
      this.scaleX = (float)dataIn.readShort() / 100.0F;
      this.scaleY = (float)dataIn.readShort() / 100.0F;
      this.animationKey = dataIn.readShort();
      // The index is resolved only after the whole record is read, so the stream is fully consumed
      // even when a negative or too large index then throws `ArrayIndexOutOfBoundsException`.
      this.animationSet = this.animationSets[tileSetIndex];
   }

   @Override
   public String toString() {
      if (this.guardA < -1098881702) {
         this.sortByKey(new int[]{213382201, 1953015574, 1912279166});
      }

      if (this.guardB < -1771276631) {
         if (this.tempHolder2 != null) {
            this.bubbleSort(new int[]{922245940, 2021519535, 1342861040, 253729298, 777151312});
         }
      }

      return super.toString();
   }
}
