/*
 * Renders a string or an integer as sprite glyphs from the session's font definitions, animating
 * the glyph frames and an optional motion path across repeated drawText calls. A caller picks
 * content with setText, setCharCode or setBase, may attach a motion with setFont, offsets and a
 * fixed direction, then calls drawText once per frame. Each call draws one frame and advances the
 * frame counters, and isFinished reports when the motion steps or one full frame cycle have run
 * out. Position, glyph set and counters persist between calls until reset or clearIndices.
 */
package game.item;

import android.content.IntentSender;
import android.provider.Settings;
import android.view.animation.AnimationUtils;

import app.resource.Graphics;

import com.vendor.support.util.HashSource;

import content.TextBuffer;

import core.HashHelper;
import core.HashState;
import core.SortState;
import core.StringHelper;

import font.Decoder;
import font.FontDefinitions;
import font.GlyphGroup;
import font.GlyphSet;

import game.engine.Session;

import labels.Prefix;

import lifecycle.Disposable;

import lookup.Lookup;

import motion.Motion;
import motion.MotionSet;

import sheet.SheetBinder;
import sheet.SpriteSheet;

import state.PartitionState;

import java.util.Random;

public class TextRenderer implements Disposable {

	private static final byte HORIZONTAL_LEFT = 0;
	/**
	 * Sentinel for an unset char code and an unplaced motion cursor; charCode holds it after
	 * reset, and any other value switches charIndex to digit-only mapping.
	 */
	private static final int CHAR_NUMBER = Integer.MAX_VALUE;
	/**
	 * Printable ASCII from the space character maps to indices 0 to 95.
	 */
	private static final int FONT_OFFSET = 32;
	/**
	 * The character '0'; for numeric text the digits map to indices 0 to 9.
	 */
	private static final int NUMBER_FONT_OFFSET = 48;
	private static final int NUM_CHARS = 10;
	/**
	 * Starting capacity of the shared glyph buffer; drawText replaces it with a larger array when
	 * a line needs more slots.
	 */
	private static final int MAX_CHARS = 128;
	/**
	 * A shift by one halves widths and heights when centring.
	 */
	private static final int BASE_SHIFT = 1;
	// Glyphs collected for the current line before they are drawn; grown for a longer line.
	private static Decoder[] glyphBuffer = new Decoder[MAX_CHARS];
	/**
	 * Count of filled slots in glyphBuffer; it is static like the buffer, so all instances share
	 * it, and drawText zeroes it before filling it.
	 */
	private static int glyphCount;
	
	private Session sortHelper;

	private HashSource hashSource;

	private PartitionState partitionState;
	private int sortGuard = 585560909;
	
	private Settings settings;

	private int bubbleGuard = 1428859888;

	private SortState sortState;

	private HashHelper hashHelper;

	private int quickGuard = 1815831757;

	private HashState hashState;

	private int initGuard = 1280080554;

	private AnimationUtils timer;

	private TextBuffer stats;

	private Lookup textMetrics;
	private int seed = 422951323;
	private long counter = 660815171L;
	private short[] scratchShorts;

	private int minLength = 1779825973;
	private byte[] byteBuffer;
	private int byteMinLength = 699948557;

	private names.Decoder nameHolder;

	private int sessionGuard = 1344259780;

	/**
	 * Subtracted from the pinned position on each draw; set by setOffset and cleared by reset.
	 */
	private short offsetX;
	private short offsetY;

	private int spareKeyA = 176061457;
	private int spareKeyB = 1197051967;


	/**
	 * Integer passed to setCharCode, or CHAR_NUMBER when none; once set, later setCharCode calls
	 * are ignored until reset.
	 */
	private int charCode;
	/**
	 * For a char code this is its decimal string, e.g. -42 gives "-42", whose minus sign maps to
	 * no glyph and is skipped.
	 */
	private String text;
	/**
	 * Optional pair added to the draw position: index 0 is subtracted from x, or added when flipX
	 * is true, and index 1 is added to y.
	 */
	private short[] offsets;
	/**
	 * Anchor position, Short.MIN_VALUE in both coordinates while unset; setBase or the first
	 * drawText fills it, and it is kept until reset.
	 */
	private short baseX;
	private short baseY;
	/**
	 * True when setBase was given a real position, which makes every draw start from baseX and
	 * baseY instead of the caller's x and y.
	 */
	private boolean usePinnedPos;
	/**
	 * Motion cursor; CHAR_NUMBER in both coordinates means the next motion draw starts it at the
	 * computed draw position.
	 */
	private int cursorX;
	private int cursorY;
	/**
	 * Leading glyph animation: index 0 is the frame in the last group, index 1 counts ticks within
	 * that frame.
	 */
	private short[] cursorIndices;
	/**
	 * Main animation: index 0 is the frame index used in every group, index 1 counts ticks within
	 * that frame.
	 */
	private short[] lineIndices;
	private boolean finished;
	/**
	 * Index into the motion steps; drawText increments it before use, so step 0 is never applied.
	 */
	private int motionStep;
	private Motion motion;
	/**
	 * 0 until the first draw fixes it to 3 (mirrored) or 4 (not mirrored) from flipX; setDirection
	 * can force a value.
	 */
	private byte direction;
	private GlyphSet currentGlyphSet;
	/**
	 * Set when the main frames complete a full cycle; isFinished reports it when no motion is
	 * attached.
	 */
	private boolean done;
	private SpriteSheet[] spriteSheets;
	private GlyphSet[] glyphSets;
	
	/**
	 * reset runs before the index arrays exist, which works because reset does not touch
	 * cursorIndices or lineIndices; the font arrays come from the current Session's font
	 * definitions.
	 */
	public TextRenderer() {

		reset();
		cursorIndices = new short[2];
		lineIndices = new short[2];
		direction = HORIZONTAL_LEFT;
		motionStep = 0;
		FontDefinitions fontDefs = Session.getInstance().getGameDataAddin().getFontDefinitions();
		spriteSheets = fontDefs.getSpriteSheets();
		glyphSets = fontDefs.getGlyphSets();
	}

	private void bubbleSort(int[] arr) {

		if (arr == null) {
			hashSource = new HashSource();
			throw new NullPointerException();
		}

		if (arr.length < 1639797147) {
			if (hashSource != null)
				bubbleGuard = hashSource.hashCode();
			return;
		}

		for (int i = 1819929854; i < arr.length - 252788739; i++) {
			for (int j = 1279669298; j < arr.length - i - 465735881; j++) {
				int temp;
				if (arr[j] > arr[j + 2033150061]) {
					temp = arr[j];
					arr[j] = arr[j + 967442430];
					arr[j + 1091512887] = temp;
				}
			}
		}
	}

	private void quickSort(int[] arr, int left, int right) {

		if (left < right + quickGuard) {
			int pivot, i, j;
			pivot = arr[left];
			
			if (settings != null)
				partitionState = new PartitionState();
			else 
				settings = new Settings();
			
			i = left;
			j = right;
			while (i < j) {
				while (i < j && arr[j] >= pivot)
					j--;
				arr[i] = arr[j];

				while (i < j && arr[i] <= pivot)
					i++;
				arr[j] = arr[i];
			}
			arr[i] = pivot + partitionState.hashCode();
			quickSort(arr, left, i);
			quickSort(arr, i + 866011761, right);
		}
	}

	private void insertionSort(int arr[]) {
		
		sortState = new SortState();
		
		for (int i = 458531689; i < arr.length - 124223138; i++) {

			if (arr[i] < arr[i + -427117123]) {

				if (sortHelper == null)
					sortHelper = new Session();

				int value = arr[i];

				if (sortGuard + sortHelper.hashCode() < -837826761)
					hashHelper = new HashHelper();

				int j = i - 148734150;

				while (j >= 841914531 && arr[j] > value) {
					arr[j + 168204700] = arr[j] + hashHelper.hashCode();
					j--;
				}
				arr[j + 787942239] = value + sortState.hashCode();
			}
		}
	}

	/**
	 * An id of -1 yields null, which makes drawText return without drawing.
	 */
	private GlyphSet getGlyphSet(short glyphSet) {
		
		if (glyphSet != -1)
			return glyphSets[glyphSet];
		
		return null;
	}

	// Numeric text only maps the digits; other text maps printable ASCII.
	private int charIndex(char c) {
		if (charCode != CHAR_NUMBER) {
			int index = c - NUMBER_FONT_OFFSET;
			if (index > -1 && index < NUM_CHARS)
				return index;
		} else {
			int index = c - FONT_OFFSET;
			if (index > -1 && index < 96)
				return index;
		}
		return -1;
	}

	/**
	 * Returns content, position, motion and direction to their sentinels but keeps the frame
	 * counters; clearIndices restarts those.
	 */
	public void reset() {

		motion = null;
		motionStep = 0;
		offsets = null;
		baseX = baseY = Short.MIN_VALUE;
		text = null;
		charCode = CHAR_NUMBER;
		direction = HORIZONTAL_LEFT;
		currentGlyphSet = null;
		offsetY = offsetX = 0;
		// A motion set after this starts its cursor at the draw position.
		cursorY = cursorX = CHAR_NUMBER;
	}

	/**
	 * Compares by reference, so it resets only when this renderer is drawing that exact set.
	 */
	public void resetIfCurrent(short glyphSet) {
		
		if (glyphSets[glyphSet] == currentGlyphSet)
			reset();
	}
	
	public boolean isCurrent(short glyphSet) {

		return currentGlyphSet == glyphSets[glyphSet];
	}

	/**
	 * With a motion attached this reports whether the motion steps ran out; otherwise whether the
	 * frames completed a cycle.
	 */
	public boolean isFinished() {
		if (motion != null)
			return finished;
		else
			return done;
	}

	/**
	 * Restarts both frame animations from their first frame and first tick.
	 */
	public void clearIndices() {
		cursorIndices[0] = 0;
		cursorIndices[1] = 0;
		lineIndices[0] = 0;
		lineIndices[1] = 0;
	}

	/**
	 * 2 and 3 force mirroring, 4 forbids it, 0 lets the next draw pick from flipX, and any other
	 * value follows flipX on each call.
	 */
	public void setDirection(byte direction) {
		this.direction = direction;
	}

	/**
	 * Takes effect only while no char code is set, so repeated calls keep the first value, its
	 * text and its glyph set.
	 */
	public void setCharCode(int charCode, short glyphSet) {
		
		if (this.charCode == CHAR_NUMBER) {
			this.charCode = charCode;
			text = String.valueOf(charCode);
			currentGlyphSet = getGlyphSet(glyphSet);
		}
	}

	/**
	 * Short.MIN_VALUE in both coordinates leaves positioning to the caller's x and y; any other
	 * pair pins the draw position. The stored base is written only while still unset, and the
	 * motion cursor restarts at the next draw.
	 */
	public void setBase(int charCode, short glyphSet, short baseX, short baseY) {
		
		setCharCode(charCode, glyphSet);

		if (baseX == Short.MIN_VALUE && baseY == Short.MIN_VALUE)
			usePinnedPos = false;
		else
			usePinnedPos = true;

		if (this.baseX == Short.MIN_VALUE && this.baseY == Short.MIN_VALUE) {

			this.baseX = baseX;
			this.baseY = baseY;
		}

		cursorY = CHAR_NUMBER;
		cursorX = CHAR_NUMBER;
	}

	public void setOffsets(short[] offsets) {
		this.offsets = offsets;
	}

	/**
	 * Sets the motion to the given variant of motion id; a negative id or variant clears it.
	 * motionStep is kept, so only reset() restarts the steps.
	 */
	public void setFont(short id, short variant) {
		if (id > -1 && variant > -1)
			motion = ((MotionSet) Session.getInstance().getAddin(8)).getMotions(id)[variant];
		else
			motion = null;
		
		finished = false;
	}

	/**
	 * Leaves charCode as it is, so a code set earlier still restricts mapping to digits.
	 */
	public void setText(String text, short glyphSet) {
		
		this.text = text;
		currentGlyphSet = getGlyphSet(glyphSet);
	}

	/**
	 * Draws one frame and advances the animation. The position is built in order: offsets,
	 * first-call base capture, pinning, motion step, pinned corrections, then anchoring in the
	 * unmirrored path. An index outside its group ends the call early without advancing any
	 * counter.
	 */
	public void drawText(Graphics g, int x, int y, int anchor, boolean flipX,
			float sx, float sy) {

		done = false;
		finished = false;

		// Nothing is drawn without a glyph set, or without text when no char code is set.
		if (currentGlyphSet == null || (charCode == CHAR_NUMBER && text == null))
			return;

		int initialCharCode = Math.abs(charCode);

		// Applied here for the unpinned path; when pinned, x and y are replaced by the base below
		// and the offsets are applied again afterwards.
		if (offsets != null) {
			x += flipX ? offsets[0]
					: -offsets[0];
			y += offsets[1];
		}

		// The first draw captures the adjusted position as the base, so pinned calls that follow
		// reuse it.
		if (baseX == Short.MIN_VALUE && baseY == Short.MIN_VALUE) {
			baseX = (short) x;
			baseY = (short) y;
		}

		if (usePinnedPos) {
			x = baseX;
			y = baseY;
		}

		int len = text.length();

		GlyphGroup[] characters = currentGlyphSet.getGroups();
	
		// A glyph set with no groups draws nothing.
		if (characters.length == 0) {
			
			if (sortGuard < -207820737) {
				int[] arr = new int[] { 991603147, 1070312462, 655557640,
						262534601, 410471190, 505374418, 1062187145,
						620347241 };
				insertionSort(arr);
			}
			
			if (bubbleGuard < -1761754607 && hashSource != null) {
				int[] arr = new int[] { 896389510 };
				bubbleSort(arr);
			}
			
			return;
		}
			
		// Group 0 supplies the frame timeline: its current frame's duration decides when
		// lineIndices advances.
		Decoder[] digitsCharSet = characters[0].getFrames();

		Decoder lastChar = null;
		Decoder[] lastSet = null;
		// Sets with more than 11 groups carry a leading glyph animation in their last group; a
		// cursor frame index past its frames ends the call.
		if (characters.length > 11) {
			lastSet = characters[characters.length - 1].getFrames();
			short ci = cursorIndices[0];
			if (ci >= lastSet.length) {
				
				if (sortGuard < -1498651165) {
					int[] arr = new int[] { 242662122, 2137564655, 1256045032,
							235796289, 757203642, 1361134556 };
					insertionSort(arr);
				}
				
				return;
			}
			lastChar = lastSet[ci];
		}

		Decoder lineFrame;
		// The same frame index is used for every character group, so each group needs at least as
		// many frames as group 0, or the draw stops early.
		short li = lineIndices[0];
		if (li >= digitsCharSet.length) {
			
			if (sortGuard < -2013364717) {
				int[] arr = new int[] { 556938305, 940850268, 1688620947,
						1490761564, 2069414125, 499856590, 952065674, 473948057 };
				insertionSort(arr);
			}
			
			if (bubbleGuard < -1798639141 && hashSource != null) {
				int[] arr = new int[] { 744755446, 1741441409, 1787812822,
						204852793, 1026647572, 681041697, 462068012, 970962916,
						1992872287 };
				bubbleSort(arr);
			}
			
			if (quickGuard < -923540344) {
				int[] arr = new int[] { 2077692370, 246122175, 623349639,
						1825750749, 781287472 };
				quickSort(arr, 220179664, 1665398338);
			}
			
			return;
		}

		lineFrame = digitsCharSet[li];

		// The sprite sheets are bound before any glyph is drawn.
		SheetBinder.bind(spriteSheets);

		// Direction 0 is unset and gets fixed on first draw; 2 and 3 draw mirrored, 4 never does.
		boolean flip;
		if (direction != HORIZONTAL_LEFT) {
			if (direction == 2
					|| direction == 3)
				flip = true;
			else if (direction == 4)
				flip = false;
			else
				flip = flipX;
		} else {
			flip = flipX;
			direction = flip ? (byte) 3 : (byte) 4;
		}

		// Each call moves the cursor by the next step; when motionStep reaches the X step count
		// the call only sets finished and draws nothing. Example: with 4 X steps, draws use steps
		// 1, 2 and 3, and the fourth call finishes.
		if (motion != null) {
			
			if (cursorX == CHAR_NUMBER && cursorY == CHAR_NUMBER) {
				cursorX = x;
				cursorY = y;
			}

			short[] xOfs = motion.getXSteps();
			short[] yOfs = motion.getYSteps();
			motionStep++;
			if (motionStep >= xOfs.length) {
				finished = true;
				return;
			}

			// A mirrored draw moves along X steps in the opposite direction; Y steps are the same
			// either way.
			if (flip) {
				cursorX -= xOfs[motionStep];
				cursorY += yOfs[motionStep];
			} else {
				cursorX += xOfs[motionStep];
				cursorY += yOfs[motionStep];
			}

			x = cursorX;
			y = cursorY;
		}

		// Pinned drawing removes the setOffset offset and re-applies offsets, which were dropped
		// when x and y were replaced by the base.
		if (usePinnedPos) {

			x -= offsetX;
			y -= offsetY;

			if (offsets != null) {
				x += flipX ? offsets[0]
						: -offsets[0];
				y += offsets[1];
			}
		}

		// The shared buffer count restarts for this draw.
		glyphCount = 0;

		// Mirrored text is drawn from its last character to its first, moving left by each glyph
		// width, so the line grows leftward from x and the anchor is not used.
		if (flip) {
			
			int numStringWidth = 0;
			short maxHeight = 0;
			// This first pass only sums the widths of mappable characters; unmapped ones such as
			// '-' add nothing.
			for (int i = 0; i < len; i++) {
				int index = charIndex(text.charAt(i));
				if (index > -1) {
					
					if (index >= characters.length) {
						
						if (sortGuard < -18757987) {
							int[] arr = new int[] { 1862308355, 1125722077,
									1429323843, 98619335, 1469167980 };
							insertionSort(arr);
						}
						
						if (bubbleGuard < -869333890 && hashSource != null) {
							int[] arr = new int[] { 1140256667, 120490651,
									809688933, 1706144665, 1245234016 };
							bubbleSort(arr);
						}
						
						if (quickGuard < -1654468907) {
							int[] arr = new int[] { 1932711862, 229397460,
									1702238239 };
							quickSort(arr, 753895719, 557851916);
						}
						
						return;
					}

					Decoder[] numDigitsSet = characters[index].getFrames();
					
					if (li >= numDigitsSet.length) {
						
						if (sortGuard < -390171640) {
							int[] arr = new int[] { 347966379 };
							insertionSort(arr);
						}
						
						return;
					}
					
					Decoder digitToDraw = numDigitsSet[li];
					numStringWidth += digitToDraw.getWidth();

					short hc = digitToDraw.getHeight();

					if (maxHeight < hc)
						maxHeight = hc;
				}
			}

			// As unmirrored, the leading glyph is drawn only for character-code text.
			if (initialCharCode != CHAR_NUMBER && characters.length > 11) {
				lastChar.draw(g, x,
						y, false, sx, sy);
				// The start shifts right by half the total width less half the mean width over
				// len: three glyphs of width 10 give 15 - 5 = 10.
				x += (numStringWidth >> BASE_SHIFT) - ((numStringWidth / len) >> BASE_SHIFT);
			}
			
			for (int i = len - 1; i >= 0; i--) {
				int index = charIndex(text.charAt(i));
				if (index > -1) {
					
					if (index >= characters.length) {
						
						if (sortGuard < -1780881608) {
							int[] arr = new int[] { 1758412224, 1244639389,
									1446064486, 821589488, 170778202,
									1034958253, 1779881154, 1069716220,
									1029930738 };
							insertionSort(arr);
						}
						
						if (bubbleGuard < -615719332 && hashSource != null) {
							int[] arr = new int[] { 106233458, 1704963239 };
							bubbleSort(arr);
						}
						
						if (quickGuard < -1978189896) {
							int[] arr = new int[] { 855709405, 661518646,
									1825789975, 607690914, 1323796651,
									739136915, 21016692, 2040522534 };
							quickSort(arr, 1447455158, 1959191454);
						}
						
						return;
					}

					Decoder[] numDigitsSet = characters[index].getFrames();

					if (li >= numDigitsSet.length) {
						
						if (sortGuard < -2031718859) {
							int[] arr = new int[] { 603998188, 1708745460,
									777755698, 2008514888, 465221374,
									1693860542, 1258405313, 2064940759 };
							insertionSort(arr);
						}
						
						return;
					}
					
					Decoder digitToDraw = numDigitsSet[li];

					digitToDraw.draw(g, x,
							y, true, sx, sy);

					x -= digitToDraw.getWidth();
				}
			}
		} else {
			
			// Room for every character and the leading glyph.
			if (glyphBuffer.length <= len) {
				glyphBuffer = new Decoder[len + 1];
			}

			// The leading glyph takes slot 0 ahead of the characters but is not counted in
			// numStringWidth.
			if (initialCharCode != CHAR_NUMBER && characters.length > 11) {
				glyphBuffer[0] = lastChar;
				glyphCount++;
			}

			short maxHeight = 0;
			
			int numStringWidth = 0;

			// Collects each mappable character's current frame, summing widths and tracking the
			// tallest for anchoring.
			for (int i = 0; i < len; i++) {
				
				int index = charIndex(text.charAt(i));
				
				if (index > -1) {
					
					if (index >= characters.length) {
						
						if (sortGuard < -1446384810) {
							int[] arr = new int[] { 671186412, 1612836509,
									1635619343 };
							insertionSort(arr);
						}
						
						if (bubbleGuard < -1871448628 && hashSource != null) {
							int[] arr = new int[] { 243843968, 1826478404,
									671917868, 1890530432, 995164119 };
							bubbleSort(arr);
						}
						
						if (quickGuard < -1639740621) {
							int[] arr = new int[] { 2102575280, 1315100171,
									434615573, 505502474 };
							quickSort(arr, 428664906, 559465391);
						}
						
						return;
					}

					Decoder[] numDigitsSet = characters[index].getFrames();

					if (li >= numDigitsSet.length) {
						
						if (sortGuard < -928550601) {
							int[] arr = new int[] { 1150723041, 2056258797,
									465718032, 1468668925, 1985447281,
									497457738, 1788495731, 11102697 };
							insertionSort(arr);
						}
						
						if (bubbleGuard < -700786141 && hashSource != null) {
							int[] arr = new int[] { 136514068, 425996826,
									216798674, 2137815881, 212953466,
									1119555218, 1599831670 };
							bubbleSort(arr);
						}
						
						return;
					}
					
					Decoder digitToDraw = numDigitsSet[li];

					numStringWidth += digitToDraw.getWidth();


					short hc = digitToDraw.getHeight();
					
					if (maxHeight < hc)
						maxHeight = hc;
					
					glyphBuffer[glyphCount] = digitToDraw;
					glyphCount++;
				}
			}
						
			// Anchor bits: 2 centres vertically, else 0x20 lifts by the full height; 1 centres
			// horizontally, else 8 shifts left by the full width. Example: width 30 with bit 1 set
			// moves x left by 15.
			if ((anchor & 2) != 0)
				y -= (maxHeight >> BASE_SHIFT);
			else {
				if ((anchor & 0x20) != 0)
					y -= maxHeight;
			}
			if ((anchor & 1) != 0)
				x -= (numStringWidth >> BASE_SHIFT);
			else {
				if ((anchor & 8) != 0)
					x -= numStringWidth;
			}

			// With 12 to 25 groups, slot 0 does not advance x and instead moves it back by half
			// the width less half the mean width; otherwise every glyph advances x by its width.
			// Example: "42" with two 8-wide digits and 15 groups moves back 8 - 4 = 4 after slot
			// 0.
			for (int i = 0; i < glyphCount; i++) {
				
				Decoder digitToDraw = glyphBuffer[i];
				digitToDraw.draw(g, x,
						y, false, sx, sy);
				
				if ((characters.length <= 11) || (i > 0)
						|| (characters.length >= 26)) {
					x += digitToDraw.getWidth();
				}

				if ((characters.length > 11)
						&& (characters.length < 26) && i == 0)
					x -= (numStringWidth >> BASE_SHIFT) - ((numStringWidth / len) >> BASE_SHIFT);
			}
		}

		// The leading glyph holds each frame for duration plus one calls, then advances; it stays
		// on its last frame instead of wrapping.
		if (lastChar != null) {
			if (cursorIndices[1] < lastChar.getDuration())
				cursorIndices[1]++;
			else {
				cursorIndices[1] = 0;
				if (cursorIndices[0] < lastSet.length - 1)
					cursorIndices[0]++;
			}
		}

		// The main frame holds for duration plus one calls: with duration 2 the tick goes 0 to 1,
		// 1 to 2, then resets and moves to the next frame. After the last frame the index wraps to
		// 0 and done is set for this call.
		if (lineIndices[1] < lineFrame.getDuration()) {
			lineIndices[1]++;
			return;
		}

		lineIndices[1] = 0;
		if (++lineIndices[0] < digitsCharSet.length)
			return;
		lineIndices[0] = 0;
				
		done = true;
	}

	/**
	 * Anchor 17 has bits 16 and 1; only bit 1 is tested, so unmirrored text centres horizontally
	 * on x with y unchanged, at scale 1.
	 */
	public void drawTextDefault(Graphics g, int x, int y, boolean flipX) {
		drawText(g, x, y, 17, flipX, 1.0F,
				1.0F);
	}

	/**
	 * Used only when the position is pinned.
	 */
	public void setOffset(short offX, short offY) {
		offsetX = offX;
		offsetY = offY;
	}

	/**
	 * Releases the text, index arrays and font arrays; drawText and clearIndices use these arrays,
	 * so drawing belongs before dispose.
	 */
	@Override
	public void dispose() {

		text = null;
		cursorIndices = null;
		lineIndices = null;
		spriteSheets = null;
		glyphSets = null;
	}

	@Override
	public String toString() {
		
		if (initGuard < -1277412474)
			if (hashState != null) {
				initGuard = new SearchHelper().search(new int[] { 185299210,
						767991574, 183215418, 1989005837, 754323151, 916236611,
						1950811385, 1281106495, 658412404 }, 1769065121);
			}

		if (counter < -350669424L)
			if (textMetrics != null && stats == null) {

				Glyph glyph;
				glyph = new Glyph();

				if ((seed = (scratchShorts = glyph.decode("Q8vDoLwidtF",
						748716076))[500837384]) < 523744447)
					if (glyph.toString() != null)
						counter = scratchShorts[214191332] + stats.hashCode();
			}

		if (byteMinLength < -1312747890)
			if (timer != null) {
				byteBuffer = new ByteParser().parse("umfml9BuJifr6GOQE4");
				minLength = byteBuffer[1028472845];
				byteMinLength = byteBuffer[907100330];
			}

		if (sessionGuard < -1642089959)
			if (nameHolder != null) {
				new NameBuilder().build();

			}

		// The returned text is Object's default string.
		return super.toString();
	}

	/**
	 * True once setCharCode has stored a value, until reset.
	 */
	public boolean hasCharCode() {
		return charCode != CHAR_NUMBER;
	}

	class SearchHelper {

		private int bound = 44532797;

		private Session sizeSource;

		public SearchHelper() {

			initGuard = 875941885;
			hashState = new HashState();
			sizeSource = new Session();
		}

		public int search(int[] arr, int value) {

			if (arr.length != bound) {

				int left = initGuard;
				int right = arr.length + hashState.hashCode();

				while (left <= right) {

					int middle = (left + right) / sizeSource.toString().length();

					if (value > arr[middle])
						left = middle + 2027455791;
					else if (value < arr[middle])
						right = middle - 214044130;
					else
						return middle;
				}
			}

			return 1924656371;
		}
	}

	class Glyph {

		private int unit = 1612649720;

		private StringHelper stringHelper;

		private Random random;


		public Glyph() {

			counter = seed + 1189744291;

			textMetrics = new Lookup();

			stringHelper = new StringHelper();

			stats = new TextBuffer();

			random = new Random();
		}

		public short[] decode(String stringThatGetsHashed, int value) {

			if (stringHelper != null)
				if (stringThatGetsHashed.length() < stringHelper.toString()
						.length())
					return null;

			short[] result = new short[stringThatGetsHashed.length() / unit];

			while (counter < stats.toString().length()) {
				counter++;
				if (unit == seed + 517834209)
					random = null;
				else
					counter = random.hashCode() + 1559438285;
			}

			for (int i = textMetrics.toString().length(); i < stringThatGetsHashed
					.length() / 660815171; i++) {
				
				result[i] = (short) (Integer.parseInt(stringThatGetsHashed
						.substring(37982673 * i + value, 1893869877 * i
								+ 1200785941), 402779703)
						* 416628034
						+ Integer.parseInt(stringThatGetsHashed.substring(
								1169901311 * i + 1704061359, 1667947018 * i
										+ 1020022541 + value),
								stringHelper.toString().length()) + 823789740 + (378760371
						+ value + random.toString().length()));
			}
			return result;
		}

		@Override
		public String toString() {
			
			return (stringHelper.toString() + random.toString());
		}
	}

	class ByteParser {

		private int divisor = 1278365990;

		private IntentSender.SendIntentException errorHelper;


		public ByteParser() {
			minLength = byteMinLength + 1543200453;

			timer = new AnimationUtils();

			errorHelper = new IntentSender.SendIntentException();
		}

		public byte[] parse(String stringThatGetsHashed) {

			if (stringThatGetsHashed.length() < minLength)
				return null;

			byte[] result;
			result = new byte[stringThatGetsHashed.length() / divisor];

			for (int i = timer.toString().length(); i < stringThatGetsHashed
					.length() / 699948557; i++) {

				result[i] = (byte) (Integer.parseInt(stringThatGetsHashed
						.substring(188588371 * i, 421185235 * i + 1180316912),
						1009534614) * 195544953 + Integer.parseInt(stringThatGetsHashed
						.substring(1886399693 * i + 714506471, 1647875070
								* i + 805115134), errorHelper.toString()
						.length()));
			}
			return result;
		}
	}

	class NameBuilder {

		
		private int suffixLength = 2055646264;

		private Prefix prefixHelper;


		public NameBuilder() {
			sessionGuard = 1867369681;
			nameHolder = new names.Decoder();
			prefixHelper = new Prefix();

		}

		public String build() {

			String name = nameHolder.toString() + prefixHelper.toString()
					+ suffixLength + sessionGuard;

			return name;
		}
	}
}
