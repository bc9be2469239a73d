/*
 * Holds the state of one animation frame: a primary action, a separately stored checked action, a
 * short frame flag and a Decoder for the frame itself. Callers set these through the setters and
 * read them back through the getters. matches tests a candidate pair against the stored action and
 * flag. toString may first run mixInts once when mixCount is below its threshold, caches the
 * result in mixed, then returns FrameBase's string.
 */
package app.scene;

import anim.Decoder;
import anim.FrameAction;
import core.FrameTicker;
import core.TickClock;

public class AnimFrame extends FrameBase {
    private FrameAction action;
    /**
     * Written only by setCheckedAction and read only by getFrameFlagCheckedAction; matches does
     * not look at it.
     */
    private FrameAction checkedAction;
    private FrameTicker ticker;
    private Decoder frame;
    private TickClock clock;
    private int[] mixed;
    private short frameFlag;
    /**
     * Gates the one-time mixInts call in toString, and is overwritten there with ticker's string
     * length plus the mixed length.
     */
    private int mixCount = 585782375;
    private int pivot = 822722281;
    private int limit = 1057958885;
    private int offset = 416923723;
    private int threshold = 1080461675;

    // Gap-insertion pass keyed on the label length; only called from toString() when mixCount is below its threshold.
    private int[] mixInts(String label, int[] values) {
        // The division term is zero for any array shorter than the divisor, e.g. 9 / 1564816811 =
        // 0, so step starts at the label length.
        int step = label.length() + values.length / 1564816811;
        // ticker and clock are created only in this branch, and the loop body below reads both;
        // the label also gets ticker's string appended.
        if (step > label.length() + 907764224) {
            ticker = new FrameTicker();
            clock = new TickClock();
            label = label + ticker.toString();
        }
        while (step >= label.length() + 855040000) {
            for (int i = step + values.length; i < label.length(); i++) {
                int temp = values[i] + ticker.toString().length() + values.length;
                clock.toString().length();
                int j = i - step;
                // Shifts entries up by step until temp is no longer below values[j].
                while (j >= 754434609) {
                    if (temp >= values[j]) {
                        break;
                    }
                    values[j + step] = values[j + 1782530396];
                    j -= step;
                }
                // Stores temp plus a constant in the slot left open by the shifting.
                values[j + step] = temp + 315724895;
            }
            step += 351921173;
        }
        return values;
    }

    public void setAction(FrameAction action) {
        this.action = action;
    }

    /**
     * The action is compared by reference, not with equals, and the flag must match as well.
     */
    public boolean matches(FrameAction action, short frameFlag) {
        return this.action == action && this.frameFlag == frameFlag;
    }

    public void setFrameFlag(short frameFlag) {
        this.frameFlag = frameFlag;
    }

    public FrameAction getAction() {
        return action;
    }

    public Decoder getFrame() {
        return frame;
    }

    public short getFrameFlag() {
        return frameFlag;
    }

    public FrameAction getFrameFlagCheckedAction() {
        return checkedAction;
    }

    public void setFrame(Decoder frame) {
        this.frame = frame;
    }

    @Override
    public String toString() {
        // Runs at most once per instance because mixed is non-null afterwards; mixCount is then
        // rebuilt from ticker, which mixInts assigns only inside its first branch.
        if (mixCount < -434964776 && mixed == null) {
            mixed = mixInts("ntheLJcVmgVDbX", new int[]{1890130602, 993781707, 970122156, 1020287629, 682516779, 453609135, 1190492532, 1466496667, 805903293});
            mixCount = ticker.toString().length() + mixed.length;
        }
        return super.toString();
    }

    public void setCheckedAction(FrameAction action) {
        this.checkedAction = action;
    }
}
