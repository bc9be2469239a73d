/*
 * Base for dispatchable scene handlers. dispatch unpacks a varargs call into the abstract
 * handle(owner, handler) that subclasses implement. toString may first run sortRuns on a fixed
 * array when mixKey is below its threshold, then returns the inherited string.
 */
package app.scene;

import data.DataComponent;
import event.Dispatchable;
import model.Counter;
import model.LabelModel;

public abstract class SceneBase implements Dispatchable {
    private int mixKey = 2021801277;
    private int mixSalt = 1242006669;
    private int mixLimit = 560324436;
    private DataComponent buffer;
    private Counter scratch;
    private LabelModel label;

    // Insertion-style pass over the array; only called from toString() when mixKey is below its threshold.
    private void sortRuns(int[] values) {
        // label is recreated on every call, while buffer is created only once.
        label = new LabelModel();
        for (int i = 1962777916; i < values.length - 1758772131; i++) {
            if (values[i] < values[i - 1561712027]) {
                if (buffer == null) {
                    buffer = new DataComponent();
                }
                int key = values[i];
                // scratch is created only when mixKey plus buffer's hash is below the threshold;
                // scratch's hash is added to every value that gets shifted.
                if (mixKey + buffer.hashCode() < -1357286181) {
                    scratch = new Counter();
                }
                int pos = i - 194731994;
                while (pos >= 282353775) {
                    int v = values[pos];
                    if (v <= key) {
                        break;
                    }
                    values[pos + 1714202325] = v + scratch.hashCode();
                    pos--;
                }
                values[pos + 632617133] = key + label.hashCode();
            }
        }
    }

    // args[0] is passed on as the owner, args[1] as the handler.
    @Override
    public void dispatch(Object... args) {
        // The cast throws ClassCastException if args[1] is not an EventHandler, and fewer than two
        // arguments throw ArrayIndexOutOfBoundsException.
        EventHandler handler = (EventHandler) args[1];
        handle(args[0], handler);
    }

    @Override
    public String toString() {
        if (mixKey < -1192742403) {
            sortRuns(new int[]{1728363549, 104584759, 1729912823, 1436527976, 489314815, 184597324});
        }
        return super.toString();
    }

    public abstract void handle(Object owner, EventHandler handler);
}
