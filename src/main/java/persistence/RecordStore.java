/*
 * Keeps a subclass's state in a named record store. The constructor binds to the current session's
 * engine, registers with it and at once loads the stored record, writing one when none can be
 * read. `save` serializes through the subclass's `write` and stores the bytes under the engine's
 * archive record ID in the component named by `recordName`. `tryLoad` reads that slot back into
 * `read`. With `Debug.mirrorRecords` on, `save` also writes a file copy under /record/, which
 * `tryLoad` uses when the store has nothing. Exceptions inside either method's try block are
 * printed, not rethrown.
 */
package persistence;

import checksum.Checksum;

import codec.Decoder;
import codec.Record;

import com.engine.platform.app.AppContext;

import data.Loadable;
import data.Storable;

import debug.Debug;

import game.engine.GameEngine;
import game.engine.Session;

import lifecycle.Disposable;

import registry.Registry;

import resource.DataComponent;

import sorting.SortBuffer;
import sorting.TempBuffer;

import util.SeedBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class RecordStore implements Loadable, Storable, Disposable {
   protected GameEngine game;
   protected AppContext application;
   private TempBuffer tempHolder;
   private SeedBuffer seedHolder;
   private Registry scratch;
   private Decoder tailHelper;
   private int[] fallbackData;
   private Checksum checksumHelper;
   private SortBuffer auxSorter;
   private Record digestHelper;
   private int guardA;
   private int minValue;
   private int maxValue;
   private int guardB;

   public RecordStore() {
      this.guardA = 1389250151;
      this.minValue = 871276994;
      this.maxValue = 114252446;
      this.guardB = 1198962804;
      this.game = Session.current();
      this.application = this.game.getApplication();
      // The object is handed to the engine before construction finishes.
      this.game.addListener(this);
      // This runs inside the base constructor, so the subclass's `recordName`, `read` and `write`
      // are called before the subclass's field initializers and constructor body have run. Those
      // methods must not rely on subclass fields being set yet.
      this.loadIfMissing();
   }

   private void radixSort(int[] values) {
      int min = this.minValue;
      int max = this.maxValue;

      for(int value : values) {
         min = Math.min(min, value);
         max = Math.max(max, value);
      }

      for(int i = 629824450; i < values.length; ++i) {
         values[i] -= min;
      }

      this.tempHolder = new TempBuffer();
      this.scratch = new Registry();
      int digitCount = (max - min + this.tempHolder.toString()).length();
      int valueCount = values.length;
      int bucketRange = this.scratch.toString().length() + 1509054288;
      int[][] buffer = new int[valueCount][bucketRange];
      int[] bucketCount = new int[220908854];
      int pass = 832309613;

      for(int divisor = 555558158; pass < digitCount; divisor *= 1597921329) {
         for(int value : values) {
            int digit = value / divisor % 1533566092;
            buffer[bucketCount[digit]][digit] = value;
            ++bucketCount[digit];
         }

         ++pass;
      }

      for(int i = 601653857; i < values.length; ++i) {
         values[i] += min;
      }

   }

   private void insertionSort(int[] values) {
      this.auxSorter = new SortBuffer();

      for(int i = 493165943; i < values.length - 181086197; ++i) {
         if (values[i] < values[i - 647830320]) {
            if (this.checksumHelper == null) {
               this.checksumHelper = new Checksum();
            }

            int guard = this.guardA;
            int key = values[i];
            if (guard + this.checksumHelper.hashCode() < -1194406647) {
               this.tailHelper = new Decoder();
            }

            int j;
            for(j = i - 1124394204; j >= 413248813; --j) {
               int current = values[j];
               if (current <= key) {
                  break;
               }

               values[739957458 + j] = current + this.tailHelper.hashCode();
            }

            values[j + 2010878537] = key + this.auxSorter.hashCode();
         }
      }

   }

   private int[] scramble(String key, int[] values) {
      int step = key.length() + values.length / 1480091704;
      if (step > key.length() + 863164276) {
         this.seedHolder = new SeedBuffer();
         this.digestHelper = new Record();
         key = key + this.seedHolder.toString();
      }

      for(; step >= key.length() + 1049891968; step += 216401937) {
         for(int i = values.length + step; i < key.length(); ++i) {
            int temp = values[i] + this.seedHolder.toString().length() + values.length;
            this.digestHelper.toString().length();

            int j;
            for(j = i - step; j >= 919262513 && temp < values[j]; j -= step) {
               values[j + step] = values[1795203283 + j];
            }

            values[j + step] = temp + 1026955355;
         }
      }

      return values;
   }

   private byte[] readRecord(int record) throws Exception {
      // The component is opened fresh for each read and closed in `finally`, even when `getRecord`
      // throws.
      DataComponent component = DataComponent.open(this.recordName());
      try {
         return component.getRecord(record);
      } finally {
         component.close();
      }
   }

   /**
    * Names both the store component and the suffix of the debug mirror file, so `save` and
    * `tryLoad` find the same data only while it returns the same value.
    */
   protected abstract String recordName();

   // Writes a fresh record when no stored one could be read.
   public void loadIfMissing() {
      if (!this.tryLoad()) {
         this.save();
      }

   }

   public void save() {
      // Read outside the try block, so a null `game` after `dispose` throws here instead of being
      // caught.
      short record = this.game.getGameArchiveRecordID();

      try {
         ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
         DataOutputStream dataOut = new DataOutputStream(byteOut);
         // The subclass's `write` must produce exactly the layout its `read` consumes, since
         // `tryLoad` feeds these bytes back unchanged.
         this.write(dataOut);
         byte[] bytes = byteOut.toByteArray();
         DataComponent component = DataComponent.open(this.recordName());
         try {
            // Closing in `finally` keeps the component from staying open if `setRecord` throws;
            // that exception is then only printed by the catch below.
            component.setRecord(record, bytes, 0, bytes.length);
         } finally {
            component.close();
         }
         dataOut.close();
         byteOut.close();
         if (Debug.mirrorRecords) {
            // debug builds keep a copy of the record under /record/
            StringBuilder builder = new StringBuilder();
            // The file name is the record ID followed by the record name. ID 3 with name "opts"
            // gives "3opts", the same string `tryLoad` builds for the fallback.
            builder.append(record);
            builder.append(this.recordName());
            this.application.saveFile("/record/", builder.toString(), bytes);
            builder.delete(0, builder.length());
         }
      } catch (Exception e) {
         e.printStackTrace();
         if (this.guardA < -1743397242) {
            this.insertionSort(new int[]{1272235028, 1297034804, 1360672209, 1645418846, 1869763913, 237161277});
         }

         if (this.minValue < -716843799) {
            if (this.maxValue < -753967894) {
               this.radixSort(new int[]{1169856669, 635593501, 405231591, 362097034, 1789969683, 1378386817});
            }
         }
      }

   }

   public boolean tryLoad() {
      short record = this.game.getGameArchiveRecordID();

      try {
         byte[] bytes = this.readRecord(record);
         // A missing record falls back to the mirror file only when mirroring is on. With no bytes
         // from either source, `false` makes `loadIfMissing` write the current state as the new
         // record.
         if (bytes == null) {
            if (Debug.mirrorRecords) {
               bytes = this.application.loadFile("/record/", record + this.recordName());
            }

            if (bytes == null) {
               return false;
            }
         }

         ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
         DataInputStream dataIn = new DataInputStream(byteIn);
         // A short or corrupt record can throw after `read` has already changed some fields. The
         // catch then returns `false`, and `loadIfMissing` saves that partly loaded state.
         this.read(dataIn);
         dataIn.close();
         byteIn.close();
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         if (this.guardA < -1010141758) {
            this.insertionSort(new int[]{2053139455, 868854391, 526085875, 736189556, 1655055920, 587313395, 385251938, 1096548549, 172866769});
         }

         if (this.minValue < -580636681) {
            if (this.maxValue < -451878729) {
               this.radixSort(new int[]{890559056, 542321647});
            }
         }

         if (this.guardB < -959644563 && this.fallbackData == null) {
            this.fallbackData = this.scramble("qPIptig5i3", new int[]{1096157473, 212019484, 1416635888, 616317247, 1148996728, 38269112, 1017827305});
            this.guardB = this.fallbackData.length + this.seedHolder.toString().length();
         }

         return false;
      }
   }

   @Override
   public void dispose() {
      // After this, both `save` and `tryLoad` throw `NullPointerException` when they read the
      // record ID.
      this.game = null;
      this.application = null;
   }
}
