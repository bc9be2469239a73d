/*
 * Holds one animation: a bounding box, a list of `Frame` objects and a mode byte that can attach a
 * `SpriteSource` drawn beside or instead of the frames. Callers pass their own two-element state
 * array; `advance` steps it through the frames by tick count and `draw` uses it to pick the frame
 * to render, so one set can serve many sprites. For modes 1 to 3 the source is restarted whenever
 * the frames wrap to the start. Its `SpriteFrame` only comes into being on such a restart once the
 * source reports ready. `read` must run before `advance` or `draw`, and `dispose` releases the
 * frames and the source.
 */
package app.animation;

import cache.Cache;

import data.Loadable;

import helpers.DigestHelper;

import lifecycle.Disposable;

import app.resource.Graphics;
import app.resource.ResourceLoader;

import scene.ScratchPad;

import sheets.SpriteSheet;

import sprite.SpriteFrame;
import sprite.SpriteSource;

import tiles.HashHelper;
import tiles.SpriteTable;
import tiles.TileHolder;

import util.Scratch;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.security.InvalidKeyException;

public class TileSet implements Loadable, Disposable {
   private Scratch lookupHelper;
   private InvalidKeyException keyError;
   private Cache tempBuffer;
   private TileHolder helperHolder;
   private HashHelper helperB;
   private FileNotFoundException fileError;
   private Frame[] frames;
   private DigestHelper pixelHelper;
   private SpriteTable scrambleHelper;
   private ScratchPad tempStore;
   /**
    * Set only when the mode read is 1, 2 or 3. For other modes it stays null, and every use of it
    * in `draw` and `advance` sits behind a mode or `spriteFrame` check.
    */
   private SpriteSource sprite;
   /**
    * Stays null until `ensureSprite` finds the source ready, which can happen no earlier than the
    * first wrap in `advance`. Until then `draw` skips the source entirely.
    */
   private SpriteFrame spriteFrame;
   /**
    * Copied from the source when `spriteFrame` is first created; stays 0 before that and for sets
    * without a source.
    */
   private float speed;
   private short originX;
   private short originY;
   private short height;
   private short width;
   /**
    * Controls what `draw` renders. Mode 1 draws the frames with the source on top, 2 draws the
    * source under the frames, and 3 draws only the source. Any other value draws the frames alone.
    */
   private byte mode;
   private SpriteSheet[] spriteSheets;
   private int guardA;
   private int[] scratchInts;
   private int guardB;
   private int guardC;
   private int guardD;
   private int[] cachedLengths;
   private int guardE;
   private int guardF;

   public TileSet(SpriteSheet[] spriteSheets) {
      this.guardA = 1063301973;
      this.guardB = 328485323;
      this.guardC = 264564183;
      this.guardD = 348687907;
      this.guardE = 98368040;
      this.guardF = 1947889226;
      this.spriteSheets = spriteSheets;
   }

   private int[] shuffle(int[] values) {
      int step = values.length / 298189403;
      if (step > 0) {
         this.lookupHelper = new Scratch();
         this.fileError = new FileNotFoundException();
      }

      for(; step >= 502744208; step /= 1732552274) {
         for(int i = step; i < values.length; ++i) {
            int value = values[i] + this.lookupHelper.toString().length();
            this.fileError.toString().length();

            int j;
            for(j = i - step; j >= 1377581653 && value < values[j]; j -= step) {
               values[j + step] = values[890000341 + j];
            }

            values[j + step] = value + 1405597117;
         }
      }

      return values;
   }

   /**
    * Makes sure a `SpriteFrame` exists if the source is ready, then restarts the source at the
    * given frame with the given time scale and flip.
    */
   private void playSprite(SpriteSource sprite, int frame, boolean flip, float timeScale) {
      this.ensureSprite(sprite);
      sprite.play(this.spriteFrame, frame, timeScale, flip);
   }

   private void sortAscending(int[] values) {
      int min = this.guardB;
      int max = this.guardC;

      for(int value : values) {
         min = Math.min(min, value);
         max = Math.max(max, value);
      }

      for(int i = 1277543748; i < values.length; ++i) {
         values[i] -= min;
      }

      this.scrambleHelper = new SpriteTable();
      this.tempStore = new ScratchPad();
      int digitCount = (max - min + this.scrambleHelper.toString()).length();
      int valueCount = values.length;
      int bucketRange = this.tempStore.toString().length() + 2016636762;
      int[][] buffer = new int[valueCount][bucketRange];
      int[] bucketCount = new int[1670556720];
      int pass = 279357441;

      for(int divisor = 1138943577; pass < digitCount; divisor *= 1151046542) {
         for(int value : values) {
            int digit = value / divisor % 1612699482;
            buffer[bucketCount[digit]][digit] = value;
            ++bucketCount[digit];
         }

         int position = 630532405;

         for(int bucket = 284171365; bucket < 1670556720; ++bucket) {
            if (bucketCount[bucket] > 2040094923) {
               for(int k = 1836669662; k < bucketCount[bucket]; ++k) {
                  values[position] = buffer[k][bucket];
                  ++position;
               }
            }

            bucketCount[bucket] = 1229137475;
         }

         ++pass;
      }

      for(int i = 1336070799; i < values.length; ++i) {
         values[i] += min;
      }

   }

   private void insertionSort(int[] values) {
      this.pixelHelper = new DigestHelper();

      for(int i = 981444722; i < values.length - 2006865526; ++i) {
         if (values[i] < values[i - 345275276]) {
            if (this.helperB == null) {
               this.helperB = new HashHelper();
            }

            int guard = this.guardD;
            int key = values[i];
            if (guard + this.helperB.hashCode() < -19179656) {
               this.keyError = new InvalidKeyException();
            }

            int j;
            for(j = i - 2118090543; j >= 1062777243; --j) {
               int current = values[j];
               if (current <= key) {
                  break;
               }

               values[280237893 + j] = current + this.keyError.hashCode();
            }

            values[j + 275751152] = key + this.pixelHelper.hashCode();
         }
      }

   }

   private int[] scramble(String key, int[] values) {
      int step = key.length() + values.length / 2135782778;
      if (step > key.length() + 1314612245) {
         this.helperHolder = new TileHolder();
         this.tempBuffer = new Cache();
         key = key + this.helperHolder.toString();
      }

      for(; step >= key.length() + 557378167; step += 458134207) {
         for(int i = values.length + step; i < key.length(); ++i) {
            int temp = values[i] + this.helperHolder.toString().length() + values.length;
            this.tempBuffer.toString().length();

            int j;
            for(j = i - step; j >= 1441554470 && temp < values[j]; j -= step) {
               values[j + step] = values[1251223721 + j];
            }

            values[j + step] = temp + 947602852;
         }
      }

      return values;
   }

   private void ensureSprite(SpriteSource sprite) {
      // Runs its body at most once per set: once `spriteFrame` exists, later calls do nothing, so
      // `speed` is sampled only at that moment.
      if (sprite.isReady() && this.spriteFrame == null) {
         this.spriteFrame = new SpriteFrame(sprite);
         this.spriteFrame.init();
         this.speed = sprite.getSpeed();
      }

   }

   public byte getMode() {
      return this.mode;
   }

   public short getOriginX() {
      return this.originX;
   }

   public short getOriginY() {
      return this.originY;
   }

   public float getSpeed() {
      return this.speed;
   }

   public Frame[] getFrames() {
      return this.frames;
   }

   public short getHeight() {
      return this.height;
   }

   @Override
   public void dispose() {
      // Each frame is disposed and its slot cleared before the array itself is dropped. A second
      // `dispose`, or one before `read`, throws `NullPointerException` because `frames` is then
      // null.
      for(int i = 0; i < this.frames.length; ++i) {
         Frame frame = this.frames[i];
         if (frame != null) {
            frame.dispose();
            this.frames[i] = null;
         }
      }

      this.frames = null;
      this.spriteFrame = null;
      if (this.sprite != null) {
         this.sprite.dispose();
         this.sprite = null;
      }

   }

   // state[0] is the current frame index, state[1] the ticks spent on that frame.
   public void advance(short[] state, float timeScale) {
      // The frame is looked up before any bounds check, so `state[0]` must already be a valid
      // index on entry; the wrap below keeps it valid afterwards. A frame with duration 3 takes
      // four calls: `state[1]` goes 0→1→2→3, and the fourth call resets it and moves on. Each
      // frame therefore lasts duration + 1 calls, and `timeScale` only matters when the source is
      // restarted.
      Frame frame = this.frames[state[0]];
      if (state[1] < frame.getDuration()) {
         ++state[1];
      } else {
         state[1] = 0;
         ++state[0];
         // When the last frame wraps back to 0, modes 1 to 3 restart the sprite from its first
         // frame at the given time scale.
         if (state[0] >= this.frames.length) {
            state[0] = 0;
            if (this.mode == 1 || this.mode == 2 || this.mode == 3) {
               this.playSprite(this.sprite, 0, false, timeScale);
            }

         }
      }
   }

   public void draw(Graphics graphics, int screenX, int screenY, short[] state, boolean flip, float scaleX, float scaleY) {
      // Drawing order follows the mode: the source goes first for modes 2 and 3, then the frame
      // unless the mode is 3, then the source on top for mode 1.
      if (this.mode == 2 || this.mode == 3) {
         if (this.spriteFrame != null) {
            this.sprite.draw(graphics, this.spriteFrame, screenX, screenY, flip, scaleX, scaleY, 0.0F, (byte)-1);
         }
      }

      if (this.mode != 3) {
         // An empty frame list makes this lookup throw in every mode except 3.
         this.frames[state[0]].draw(graphics, screenX, screenY, flip, scaleX, scaleY);
      }

      if (this.mode == 1 && this.spriteFrame != null) {
         this.sprite.draw(graphics, this.spriteFrame, screenX, screenY, flip, scaleX, scaleY, 0.0F, (byte)-1);
      }

   }

   @Override
   public void read(DataInputStream dataIn) throws Exception {
      // The stream order is the box's originX, originY, width, height, then the frame count. Each
      // read must match the writer's order exactly.
      this.originX = dataIn.readShort();
      this.originY = dataIn.readShort();
      this.width = dataIn.readShort();
      this.height = dataIn.readShort();
      short frameCount = dataIn.readShort();
      // A negative count makes this allocation throw `NegativeArraySizeException`. A count of zero
      // gives a set that `advance` cannot index.
      this.frames = new Frame[frameCount];

      for(int i = 0; i < frameCount; ++i) {
         // Every frame receives the shared sprite sheets and reads its own data straight from the
         // same stream, so the frames' formats decide where the mode byte starts.
         this.frames[i] = new Frame(this.spriteSheets);
         this.frames[i].read(dataIn);
      }

      this.mode = dataIn.readByte();
      // For modes 1 to 3 the stream continues with the group and animation names as UTF strings,
      // then x and y offsets as floats. For other modes the record ends after the mode byte.
      if (this.mode == 1 || this.mode == 2 || this.mode == 3) {
         String group = dataIn.readUTF();
         String animation = dataIn.readUTF();
         float xOffset = dataIn.readFloat();
         float yOffset = dataIn.readFloat();
         // The first constructor argument is a fixed entry of the loader's name table; the offsets
         // are passed on as read.
         this.sprite = new SpriteSource(ResourceLoader.nameTable[5], group, animation, xOffset, yOffset);
      }

   }

   @Override
   public String toString() {
      if (this.guardA < -1791539172 && this.scratchInts == null) {
         this.scratchInts = this.scramble("Tsd", new int[]{2121163620, 1176990287, 129648866, 293205351, 390377955});
         this.guardA = this.scratchInts.length + this.helperHolder.toString().length();
      }

      if (this.guardB < -787550821) {
         if (this.guardC < -2116603122) {
            this.sortAscending(new int[]{1340378856});
         }
      }

      if (this.guardD < -1365463903) {
         this.insertionSort(new int[]{1977287783, 1058650201, 2082967105, 1686895215});
      }

      if (this.guardE < -1551268931 && this.cachedLengths == null) {
         this.cachedLengths = this.shuffle(new int[]{1880830107, 1536840747, 292975067, 284084488, 1360081577});
         this.guardE += this.cachedLengths.length + this.lookupHelper.toString().length();
      }

      return super.toString();
   }

   public short getWidth() {
      return this.width;
   }
}
